/*
 * Connects a ContactListFragment to its inflated layout. The constructor finds the list and the
 * placeholder in the given root view and stores them in the fragment, and unbind clears them
 * again.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class ContactListFragment_ViewBinding implements Unbinder {
  private ContactListFragment target;

  public ContactListFragment_ViewBinding(ContactListFragment target, View source) {
    this.target = target;

    target.contactList = Utils.findRequiredViewAsType(source, R.id.list, "field 'contactList'", RecyclerView.class);
    target.placeholder = Utils.findRequiredView(source, com.vipnet.connect.R.id.placeholder, "field 'placeholder'");
  }

  @Override
  public void unbind() {
    ContactListFragment target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contactList = null;
    target.placeholder = null;
  }
}
