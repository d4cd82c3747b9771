/*
 * Produces circular avatar bitmaps for chat notifications. A builder takes a context, then an
 * optional path and id. The build methods first try to decode and circle-crop the image at the
 * path. Otherwise they draw a colored circle sized by a dimension resource, topped with initials
 * for one-to-one chats or a group icon for group chats.
 */
package ru.meldator.vipnetcomm.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.ui_common.view.AvatarColorizer;
import ru.meldator.vipnetcomm.ui_common.view.initials.InitialsDrawer;

public class ChatAvatarBuilder {

    private Context context;
    private String avatarPath;
    private long id;
    private int size;

    public static ChatAvatarBuilder context(Context context) {
        // Rejects null early because the constructor reads resources from the context.
        if (context == null) throw new IllegalArgumentException("{context} is null");
        return new ChatAvatarBuilder(context);
    }

    private ChatAvatarBuilder(Context context) {
        this.context = context;
        // This size applies only to generated avatars. Decoded images are cropped to a square of their shorter side.
        size = context.getResources().getDimensionPixelSize(R.dimen.notification_avatar_size);
    }

    public ChatAvatarBuilder path(String avatarPath) {
        this.avatarPath = avatarPath;
        return this;
    }

    /**
     * The id only picks the background color of generated avatars; if it is never set, it stays 0.
     */
    public ChatAvatarBuilder id(long id) {
        this.id = id;
        return this;
    }

    public Bitmap buildForP2PChat(String initials) {
        Bitmap realBitmap = getRealBitmap();

        if (realBitmap != null)
            return realBitmap;

        return createWithInitials(initials);
    }

    public Bitmap buildForGroupChat() {
        Bitmap realBitmap = getRealBitmap();

        if (realBitmap != null)
            return realBitmap;

        return createWithIcon(R.drawable.ic_group_chat_avatar);
    }

    /**
     * Returns null when no path is set or decoding fails, for example on a missing or unreadable
     * file, which sends the caller to a generated avatar.
     */
    private Bitmap getRealBitmap() {
        if (avatarPath != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
            if (bitmap != null) {
                return circleTransform(bitmap, true);
            }
        }
        return null;
    }

    private Bitmap circleTransform(Bitmap source, boolean recycle) {
        int dim = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(dim, dim,
                source.getConfig());
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so that its center lands in the square: a 300x200 image gives dim 200
        // and a translation of -50 horizontally and 0 vertically.
        matrix.setTranslate(-(source.getWidth() - dim) / 2f, -(source.getHeight() - dim) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        // The output is a square of the shorter side, with the source centered in it, so the
        // circle fills the whole output.
        canvas.drawCircle(dim / 2f, dim / 2f, dim / 2f, paint);

        // The source is recycled only after drawing, because the shader reads from it; callers
        // must not use it afterwards.
        if (recycle) source.recycle();

        return output;
    }

    private Bitmap createWithInitials(String initials) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawCircleBackground(canvas);

        InitialsDrawer.draw(canvas, initials);

        return bitmap;
    }

    private Bitmap createWithIcon(int resId) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawCircleBackground(canvas);

        Drawable drawable = context.getDrawable(resId);
        drawable.setBounds(0,0, size, size);
        drawable.draw(canvas);

        return bitmap;
    }

    private void drawCircleBackground(Canvas canvas) {
        // The colorizer is keyed by the id's hex form, so id 255 is looked up as "ff".
        int color = AvatarColorizer.with(context).getColor(Long.toHexString(id));

        Paint paint = new Paint();
        paint.setColor(color);

        // Half the height serves as both center and radius, which fits because both generators
        // create square bitmaps.
        float halfHeight = canvas.getHeight() / 2f;
        canvas.drawCircle(
                halfHeight, halfHeight, halfHeight, paint);
    }
}
