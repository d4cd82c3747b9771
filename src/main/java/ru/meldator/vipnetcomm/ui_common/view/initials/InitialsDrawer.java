/*
 * Draws up to two initials of a name, centered and in white, over whatever the canvas already
 * holds. The initials are the first letter or digit of each of the first two words and are kept in
 * an LRU cache of 100 names. One static Paint is shared by every call, and its text size is reset
 * on each draw.
 */
package ru.meldator.vipnetcomm.ui_common.view.initials;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.LruCache;

public class InitialsDrawer {

    private static InitialsCache initialsCache = new InitialsCache(100);

    private static Paint textPaint = new Paint();
    static {
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static void draw(Canvas canvas, String name) {
        if (TextUtils.isEmpty(name))
            return;

        // The clip's right and bottom edges are taken as the size, so a 100 by 100 view gives a
        // text size of 40.
        float width = canvas.getClipBounds().right;
        float height = canvas.getClipBounds().bottom;

        float textSize = Math.min(width, height) / 2.5f;
        textPaint.setTextSize(textSize);

        // The baseline is shifted by half of descent plus ascent, ascent being negative, so the
        // glyphs sit centered on the middle line instead of resting on it.
        canvas.drawText(initialsCache.getInitials(name),
                width / 2.0f,
                height / 2.0f - (textPaint.descent() + textPaint.ascent()) / 2.0f,
                textPaint);
    }

    private static class InitialsCache extends LruCache<String, String> {

        InitialsCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected String create(String name) {
            // LruCache.get calls this on a miss; draw never passes a null or empty name here.
            return getInitials(name);
        }

        /**
         * Words are runs of letters or digits, so "anna-maria smith" yields "AM". A single word
         * such as "Ivan" leaves the second slot 0, which trim removes, yielding "I". A name with
         * no letters or digits yields an empty string.
         */
        private String getInitials(final String name) {
            char[] result = new char[2];

            boolean isWord = false;
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);

                if (Character.isLetterOrDigit(c)) {
                    if (!isWord) {
                        isWord = true;

                        //Если нашли первый символ в первом слове…
                        if (result[0] == 0) {
                            result[0] = c;
                        } else {
                            result[1] = c;
                            //Больше ничего интересного не осталось
                            break;
                        }
                    }
                } else {
                    isWord = false;
                }
            }

            return String.valueOf(result).trim().toUpperCase();
        }
    }
}
