/*
 * Hooks the stop_editing button inside an EditingView to stop() with a debouncing click listener.
 * The button is kept so unbind can detach it. The one-argument constructor searches the
 * EditingView itself.
 */
package ru.meldator.vipnetcomm.chats.editing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class EditingView_ViewBinding implements Unbinder {
  private EditingView target;

  private View view7f0a02c3;

  public EditingView_ViewBinding(EditingView target) {
    this(target, target);
  }

  public EditingView_ViewBinding(final EditingView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.stop_editing, "method 'stop'");
    view7f0a02c3 = view;
    // Debouncing guards against rapid repeat clicks calling stop several times in quick
    // succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stop();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener releases the anonymous class's reference to the EditingView.
    view7f0a02c3.setOnClickListener(null);
    view7f0a02c3 = null;
  }
}
