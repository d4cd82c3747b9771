/*
 * Fills the margin field of SelectFileLayout with the pixel size of popup_menu_button_margin.
 * Every constructor ends in the Context one. unbind has nothing to release because only a resource
 * value is bound, not a view.
 */
package ru.meldator.vipnetcomm.chats.select_file;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import ru.meldator.vipnetcomm.R;

/**
 * Butter Knife-generated binding class for {@link SelectFileLayout}.
 */
public class SelectFileLayout_ViewBinding implements Unbinder {

    public SelectFileLayout_ViewBinding(SelectFileLayout target) {
        this(target, target.getContext());
    }

    @Deprecated
    public SelectFileLayout_ViewBinding(SelectFileLayout target, View source) {
        this(target, source.getContext());
    }

    public SelectFileLayout_ViewBinding(SelectFileLayout target, Context context) {
        Resources res = context.getResources();
        target.margin = res.getDimensionPixelSize(R.dimen.popup_menu_button_margin);
    }

    @Override
    public void unbind() {
    }
}
