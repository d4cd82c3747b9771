/*
 * Fills ParticipantViewHolder's avatar and name fields from views under the row view and reads its
 * self-name alias string. unbind nulls the two view fields and throws if called twice.
 */
package ru.meldator.vipnetcomm.chats.group_chat_profile;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vipnet.connect.R;

import ru.meldator.vipnetcomm.ui_common.view.Avatar;

public class ParticipantViewHolder_ViewBinding implements Unbinder {
    private ParticipantViewHolder target;


    @UiThread
    public ParticipantViewHolder_ViewBinding(ParticipantViewHolder target, View source) {
        this.target = target;

        target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", Avatar.class);
        target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);

        Context context = source.getContext();
        Resources resources = context.getResources();
        // The alias is read once here; unbind clears only the view fields, so this string stays
        // set.
        target.selfNameAlias = resources.getString(ru.meldator.vipnetcomm.R.string.self_user_name_alias);
    }

    @Override
    @CallSuper
    public void unbind() {
        ParticipantViewHolder target = this.target;
        // A repeated unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.avatarView = null;
        target.nameView = null;

    }
}
