/*
 * Wires the stop_citation button inside a CitationView to its stop method through a debouncing
 * click listener. The button is kept so that unbind can detach the listener. The one-argument
 * constructor uses the CitationView itself as the root of the lookup.
 */
package ru.meldator.vipnetcomm.chats.citation;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class CitationView_ViewBinding implements Unbinder {
  private CitationView target;

  private View view7f0a02c2;

  public CitationView_ViewBinding(CitationView target) {
    this(target, target);
  }

  public CitationView_ViewBinding(final CitationView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.stop_citation, "method 'stop'");
    // Held only so unbind can reach the button again without a second lookup.
    view7f0a02c2 = view;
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

    // Clearing the listener drops the anonymous class, which holds a reference to the target view.
    view7f0a02c2.setOnClickListener(null);
    view7f0a02c2 = null;
  }
}
