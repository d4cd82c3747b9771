/*
 * Fills the activity's @BindString field from resources; no views are bound, so unbind has nothing
 * to release.
 */
package ru.meldator.vipnetcomm.chats.send_file;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import ru.meldator.vipnetcomm.R;

public class SendFileActivity_ViewBinding implements Unbinder {

    public SendFileActivity_ViewBinding(SendFileActivity activity) {
        // The activity itself serves as the Context for reading resources.
        this(activity, activity);
    }

    @Deprecated
    public SendFileActivity_ViewBinding(SendFileActivity activity, View source) {
        this(activity, source.getContext());
    }

    public SendFileActivity_ViewBinding(SendFileActivity activity, Context context) {
        Resources res = context.getResources();
        activity.maxFileSizeFormat = res.getString(R.string.message_max_filesize);
    }

    @Override
    public void unbind() {}
}
