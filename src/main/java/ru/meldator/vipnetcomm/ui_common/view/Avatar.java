/*
 * A circular avatar view that shows either initials or an icon over a tinted circle. When a file
 * path is given, it replaces them with a circle-cropped image loaded by Glide. Both load methods
 * reset the view, set the tint through AvatarColorizer from a color code and then call loadByPath.
 * A successful image load removes the initials and the tint.
 */
package ru.meldator.vipnetcomm.ui_common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import ru.meldator.vipnetcomm.ui_common.view.initials.InitialsImageView;

public class Avatar extends InitialsImageView {

    public static final int GROUP_ICON = ru.meldator.vipnetcomm.ui_common.R.drawable.ic_group_chat_avatar;

    public Avatar(Context context) {
        this(context, null);
    }

    public Avatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Avatar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // AvatarColorizer tints this circle background, so every constructor path sets it before
        // any load.
        setBackgroundResource(ru.meldator.vipnetcomm.ui_common.R.drawable.circle);
    }

    public void loadForInitials(String path, String initialsSrc, @Nullable Long colorCode) {
        loadForInitials(path, null, initialsSrc, colorCode);
    }

    public void loadForInitials(@Nullable String path, @Nullable String thumbnailPath,
                                String initialsSrc, @Nullable Long colorCode) {
        setImageDrawable(null);
        setName(initialsSrc);

        // The tint key is the color code in hex, not the name, so code 255 becomes the key "ff"; a
        // null code gets the colorizer's null color.
        AvatarColorizer.with(getContext())
                .colorizeBackground(this, colorCode != null ?
                        Long.toHexString(colorCode) : null);

        loadByPath(path, thumbnailPath, 0);
    }

    public void loadForIcon(@Nullable String path, @DrawableRes int placeholder,
                            @Nullable Long colorCode) {
        setImageResource(placeholder);
        setName(null);

        // A code of -1 is treated like null here, so it also gets the null color.
        AvatarColorizer.with(getContext())
                .colorizeBackground(this, colorCode != null && colorCode != -1L ?
                        Long.toHexString(colorCode) : null);

        loadByPath(path, null, placeholder);
    }

    private void loadByPath(@Nullable String path, @Nullable String thumbnailPath,
                            @DrawableRes int placeholder) {
        // With no path, an earlier load is cleared and the initials or placeholder set above stay.
        if (TextUtils.isEmpty(path)) {
            Glide.with(getContext().getApplicationContext()).clear(this);
            // A placeholder of 0 comes from loadForInitials, so the view is left empty and only
            // the drawn initials show.
            if (placeholder != 0) {
                setImageResource(placeholder);
            } else {
                setImageDrawable(null);
            }
            return;
        }

        File pathFile = new File(path);

        File thumbnailFile;
        // With no thumbnail path, the thumbnail request gets a null model, and only the full image
        // supplies a picture.
        if (TextUtils.isEmpty(thumbnailPath)) {
            thumbnailFile = null;
        } else {
            thumbnailFile = new File(thumbnailPath);
        }

        // The signature from getAvatarSignature becomes part of Glide's cache key for each file.
        Glide.with(this)
                .load(pathFile)
                .signature(AvatarSignatureKt.getAvatarSignature(pathFile))
                .placeholder(placeholder)
                .thumbnail(
                        Glide.with(this)
                                .load(thumbnailFile)
                                .signature(AvatarSignatureKt.getAvatarSignature(thumbnailFile))
                                .circleCrop()
                )
                .circleCrop()
                .addListener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        // Once an image arrives, the initials would still be drawn over it and the
                        // tint would stay around it, so both are removed; returning false lets
                        // Glide set the drawable into the view.
                        setName(null);
                        AvatarColorizer.with(Avatar.this.getContext())
                                .disableColorizing(Avatar.this);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                                Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and the initials and
                        // tint set earlier stay in place.
                        return false;
                    }
                })
                .into(this);
    }
}
