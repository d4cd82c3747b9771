package ru.meldator.vipnetcomm.profiles.personal;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Фильтр, позволяющий печатать только печатные символы.
 * Этот фильтр не пропускает непечатные символы.
 */
class PrintedSymbolInputFilter implements InputFilter {
    private static final int STARTING_SYMBOL_CODE = 0x20;
    private static final int ENDING_SYMBOL_CODE = 0x7e;
    private static final int NEW_LINE_SYMBOL_CODE = 0xa;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Stays true only if every character in the range passes the check.
        boolean keepOriginal = true;
        // The result can only be shorter than the source range, so this capacity is enough.
        final StringBuilder sb = new StringBuilder(end - start);
        for (int index = start; index < end; index++) {
            char type = source.charAt(index);
            if (isCharAllowed(type)) {
                sb.append(type);
            } else {
                keepOriginal = false;
            }
        }

        // Returning null tells the framework to accept the source text unchanged.
        if (keepOriginal) {
            return null;
        } else {
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(sb);
                // Keeps the styling spans of a spanned source on the filtered text.
                TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                return sp;
            } else {
                return sb;
            }
        }
    }

    /**
     * Order matters: the Letterlike Symbols block is rejected before the letter test, which would
     * accept letters such as U+2102. Tab and carriage return fail every check; line feed is the
     * only control character allowed.
     */
    private boolean isCharAllowed(char type) {
        //Проверяем, что символ - простой ASCII.
        if (STARTING_SYMBOL_CODE <= type && type <= ENDING_SYMBOL_CODE) return true;
        //Проверяем, что это символ разрыва строки: он тоже нам нужен
        if (type == NEW_LINE_SYMBOL_CODE) return true;
        //Явно разрешаем типографские кавычки.
        if (type == '\u201C' || type == '\u201D') return true;
        //Символы из блока Letterlike Symbols не пропускаем.
        if ('\u2100' <= type && type <= '\u214F') return false;
        //Если ничего не подошло, то просто проверяем, что это буква, цифра или пробел:
        return Character.isLetterOrDigit(type) || Character.isSpaceChar(type);
    }
}
