/*
 * Binds an already inflated select-contacts screen to its activity: it looks up each required view
 * by id and stores it in the activity's fields, wires the next button to onNextButtonClicked, and
 * copies a color and several strings from resources into the activity. The binding holds the
 * activity until unbind, which nulls the view fields and detaches the click listener so the
 * activity no longer references the view tree. Resource values are left in place because they are
 * plain values, not views.
 */
package ru.meldator.vipnetcomm.chats.group_chat_contacts;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

public class SelectContactsActivity_ViewBinding implements Unbinder {
  private SelectContactsActivity target;

  /**
   * Kept only so unbind can remove the click listener set on the next button.
   */
  private View view7f0a0208;

  /**
   * Binds against the window's decor view, so the content view must already be set when this runs.
   */
  public SelectContactsActivity_ViewBinding(SelectContactsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectContactsActivity_ViewBinding(final SelectContactsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error that quotes the given description when the id is
    // absent or the view has the wrong type, so a layout without one of these ids fails at bind
    // time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.root_layout, "field 'rootLayout'", LinearLayout.class);
    target.unsupportedCount = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.unsupported_count, "field 'unsupportedCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.contactsListView, "field 'recyclerView'", RecyclerView.class);
    target.participantsHeader = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.chat_members_header, "field 'participantsHeader'", TextView.class);
    target.participantsList = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.chat_members_list, "field 'participantsList'", RecyclerView.class);
    target.bottomSheet = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.chat_members_bottom_sheet, "field 'bottomSheet'");
    view = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.next_fab, "field 'nextFab' and method 'onNextButtonClicked'");
    target.nextFab = view;
    view7f0a0208 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap calls onNextButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextButtonClicked();
      }
    });
    target.emptyPlaceholder = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.empty_placeholder, "field 'emptyPlaceholder'");

    // Colors and strings are resolved through the view's context, so they follow that context's
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.secondaryColor = ContextCompat.getColor(context, ru.meldator.vipnetcomm.R.color.c_secondary);
    target.searchHint = res.getString(ru.meldator.vipnetcomm.R.string.search_contact_hint);
    target.unsupportedCountFormat = res.getString(ru.meldator.vipnetcomm.R.string.contacts_dont_have_group_chat);
    target.participantsCountFormat = res.getString(ru.meldator.vipnetcomm.R.string.participantsFormatter);
    target.newParticipantsCountFormat = res.getString(ru.meldator.vipnetcomm.R.string.new_participants_formatter);
    target.recentHeader = res.getString(ru.meldator.vipnetcomm.R.string.list_header_recent);
    target.allHeader = res.getString(ru.meldator.vipnetcomm.R.string.list_header_all);
  }

  @Override
  public void unbind() {
    SelectContactsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.toolbar = null;
    target.rootLayout = null;
    target.unsupportedCount = null;
    target.recyclerView = null;
    target.participantsHeader = null;
    target.participantsList = null;
    target.bottomSheet = null;
    target.nextFab = null;
    target.emptyPlaceholder = null;

    // Detaching the listener breaks the reference from the view to the anonymous listener, which
    // holds the activity.
    view7f0a0208.setOnClickListener(null);
    view7f0a0208 = null;
  }
}
