/*
 * Renders an emoticon drawable inline, bottom-aligned and scaled into a square as tall as the
 * current font line.
 */
package ru.meldator.vipnetcomm.custom_smiles;

import android.content.Context;
import android.graphics.Paint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

public class EmoticSpan extends ImageSpan {

    public EmoticSpan(Context context, EmoticItem type) {
        super(context.getDrawable(type.getResId()), DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final Paint.FontMetricsInt metricsValues = paint.getFontMetricsInt();
        final int height = metricsValues.descent - metricsValues.ascent;
        // The size follows the font on every measure; for example, ascent -30 and descent 8 give
        // 38x38. This must happen before super.getSize, which reads the drawable's bounds.
        getDrawable().setBounds(0, 0, height, height);
        return super.getSize(paint, text, start, end, fm);
    }
}
