/*
 * Binds MainActivity's toolbar, content, container and image views and its stylized name string
 * from a source view. Each findRequired call throws if its view is missing. unbind nulls the four
 * view fields once and throws on a second call, while the string field keeps its value.
 */
package ru.meldator.vipnetcomm.main;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Defaults the source to the window's decor view, so the layout must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.content = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.content, "field 'content'");
    target.rootContainerView = Utils.findRequiredView(source, ru.meldator.vipnetcomm.R.id.fragment_container, "field 'rootContainerView'");
    target.fakeView = Utils.findRequiredViewAsType(source, ru.meldator.vipnetcomm.R.id.fakeView, "field 'fakeView'", ImageView.class);
    // Resolved through the source view's context resources rather than the activity's.
    target.appNameHtml = source.getContext().getResources().getString(ru.meldator.vipnetcomm.R.string.application_name_stylized_html);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A cleared target marks the binding as already released; a repeat unbind throws instead of
    // silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.content = null;
    target.rootContainerView = null;
    target.fakeView = null;
  }
}
