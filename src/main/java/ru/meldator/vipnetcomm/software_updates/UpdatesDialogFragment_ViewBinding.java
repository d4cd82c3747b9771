/*
 * Binds the list and title views of UpdatesDialogFragment from a root view, and clears them again.
 * The constructor fills the fragment's fields at once. unbind must follow at most once: it nulls
 * both fields, and a second call finds the target already cleared and throws.
 */
package ru.meldator.vipnetcomm.software_updates;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class UpdatesDialogFragment_ViewBinding implements Unbinder {
  private UpdatesDialogFragment target;

  public UpdatesDialogFragment_ViewBinding(UpdatesDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type.
    target.updatesList = Utils.findRequiredViewAsType(source, R.id.updatesList, "field 'updatesList'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    UpdatesDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.updatesList = null;
    target.title = null;
  }
}
