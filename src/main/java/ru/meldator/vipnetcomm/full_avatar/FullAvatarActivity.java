/*
 * Displays an avatar image full screen, opened through one of two intent builders: one for a
 * contact, with a name, and one for the user's own photo, without a name. onCreate reads both
 * extras and titles the toolbar with the name, or with the own-photo title when no name was given.
 * It then loads the image file with Glide. The shared-element enter transition is held back until
 * loading finishes or fails, and then the image view plays its open animation.
 * finishAfterTransition plays the close animation before the exit transition.
 */
package ru.meldator.vipnetcomm.full_avatar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.ui_common.view.AvatarSignatureKt;

public class FullAvatarActivity extends BaseActivity {

    private static final String KEY_NAME = "name";
    private static final String KEY_AVATAR_PATH = "avatar_path";

    @BindView(com.vipnet.connect.R.id.avatar)
    FullAvatarImageView avatar;
    @BindView(com.vipnet.connect.R.id.rootView)
    View rootView;
    @BindView(com.vipnet.connect.R.id.toolbar)
    Toolbar toolbar;
    @BindString(ru.meldator.vipnetcomm.R.string.title_my_photo)
    String titleMy;

    /**
     * The shared-element transition name that onCreate sets on the avatar view.
     */
    public static final String AVATAR_TRANSITION_NAME = "avatar";

    public static Intent constructForContact(Context context, String name, String avatarPath) {
        return new Intent(context, FullAvatarActivity.class)
                .putExtra(KEY_NAME, name)
                .putExtra(KEY_AVATAR_PATH, avatarPath);
    }

    /**
     * Omits KEY_NAME, so onCreate sees a null name and uses titleMy.
     */
    public static Intent constructForMe(Context context, String avatarPath) {
        return new Intent(context, FullAvatarActivity.class)
                .putExtra(KEY_AVATAR_PATH, avatarPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ru.meldator.vipnetcomm.R.layout.activity_full_avatar);
        ButterKnife.bind(this);
        avatar.setTransitionName(AVATAR_TRANSITION_NAME);
        initToolbar(toolbar);
        Intent intent = getIntent();
        String name = intent.getStringExtra(KEY_NAME);
        String avatarPath = intent.getStringExtra(KEY_AVATAR_PATH);

        // An empty but non-null name is shown as is; only null selects titleMy.
        getSupportActionBar().setTitle(name == null ? titleMy : name);
        // With no path nothing is loaded and the enter transition is never postponed, so it runs
        // at once.
        if (!TextUtils.isEmpty(avatarPath)) {
            postponeEnterTransition();
            File newImage = new File(avatarPath);
            RequestBuilder<Drawable> rb = Glide
                    .with(avatar)
                    .load(newImage)
                    .signature(AvatarSignatureKt.getAvatarSignature(newImage));
            // Both callbacks resume the postponed transition, so a failed load does not leave the
            // screen waiting; returning false lets Glide still put the result or error on the
            // view.
            rb.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    startPostponedEnterTransition();
                    avatar.startOpenAnimation();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    startPostponedEnterTransition();
                    avatar.startOpenAnimation();
                    return false;
                }
            }).into(avatar);
        }
    }

    @Override
    public void finishAfterTransition() {
        avatar.animateToInitialState();
        avatar.startCloseAnimation();
        super.finishAfterTransition();
    }
}
