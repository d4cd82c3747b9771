/*
 * Picks avatar background tints. A key string is hashed with SHA-256, and its first two bytes
 * select one color from a resource array; a null key gets a separate color. The color is applied
 * as a LightingColorFilter on a view's background. One lazily created, process-wide instance holds
 * the colors read at first use and a map caching each key's index.
 */
package ru.meldator.vipnetcomm.ui_common.view;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.widget.ImageView;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import ru.meldator.vipnetcomm.ui_common.R;

public class AvatarColorizer {

    private static volatile AvatarColorizer INSTANCE;

    /**
     * Resources are read from the Context of the first call, and contexts passed later are
     * ignored.
     */
    public static AvatarColorizer with(Context context) {
        if (INSTANCE == null)
            synchronized (AvatarColorizer.class) {
                if (INSTANCE == null)
                    INSTANCE = new AvatarColorizer(context);
            }

        return INSTANCE;
    }

    private int nullColor;
    private int[] rainbowColors;
    private Map<String, Integer> nameIndexMap;

    private AvatarColorizer(Context context) {
        nullColor = context.getResources().getColor(R.color.avatar_color_null);
        rainbowColors = context.getResources().getIntArray(R.array.avatar_colors);
        nameIndexMap = new HashMap<>();
    }

    public void colorizeBackground(ImageView imageBackground, String initialsSrc) {
        int color = getColor(initialsSrc);
        // The view must have a background; a LightingColorFilter with an add value of 0 multiplies
        // each of its channels by the chosen color.
        imageBackground.getBackground().setColorFilter(
                new LightingColorFilter(color, 0));
    }

    public int getColor(String initialsSrc) {
        if (initialsSrc != null) {
            int i = getIndex(initialsSrc);
            return rainbowColors[i];
        } else return nullColor;
    }

    public void disableColorizing(ImageView imageBackground) {
        imageBackground.clearColorFilter();
        imageBackground.getBackground().clearColorFilter();
    }

    private int getIndex(String initialsSrc) {
        Integer cached = nameIndexMap.get(initialsSrc);
        if (cached != null)
            return cached;

        Integer result;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(initialsSrc.getBytes());
            byte[] hash = digest.digest();
            // Two hash bytes give a value from 0 to 65535; for example, bytes 0x01 and 0x02 give
            // 258, and with 8 colors 258 % 8 selects index 2.
            result = ((hash[0] << 8) & 0xff00 | (hash[1] & 0xff)) % rainbowColors.length;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Cached, so each distinct key is hashed only once.
        nameIndexMap.put(initialsSrc, result);

        return result;
    }
}
