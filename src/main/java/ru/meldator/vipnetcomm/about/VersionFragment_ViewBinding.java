/*
 * Binds the version dialog's message text view to its fragment field and clears it again in
 * unbind, which throws if called a second time.
 */
package ru.meldator.vipnetcomm.about;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.meldator.vipnetcomm.R;

public class VersionFragment_ViewBinding implements Unbinder {
  private VersionFragment target;

  @UiThread
  public VersionFragment_ViewBinding(VersionFragment target, View source) {
    this.target = target;

    // Throws if the layout has no text view with this id.
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VersionFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any later unbind call fail with the exception above.
    this.target = null;

    target.message = null;
  }
}
