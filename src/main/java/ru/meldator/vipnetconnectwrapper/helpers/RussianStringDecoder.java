/*
 * Rewrites a byte array by replacing each recognized two-byte pair with the UTF-8 bytes of a
 * mapped Cyrillic character and copying all other bytes unchanged. The constructor fills the
 * lookup table through add, and decode scans the input left to right, consuming both bytes of a
 * matched pair. Input in which no pair matches is rejected. After remapping, every U+0001
 * character in the UTF-8 text is turned into 'Ъ'.
 */
package ru.meldator.vipnetconnectwrapper.helpers;

import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes wrongly encoded russian strings to the correct form.
 */
@Deprecated
class RussianStringDecoder {
    /**
     * Maps a 16-bit key built from two consecutive input bytes (first byte high) to the UTF-8
     * bytes of a character. The field is static, so each constructor call replaces the table that
     * every instance uses.
     */
    private static SparseArray<byte[]> codeCharMap;

    /**
     * Each add call registers one key. SparseArray.put replaces an existing entry, so a repeated
     * key keeps only its last mapping.
     */
    RussianStringDecoder(){
        codeCharMap = new SparseArray<>();
        add(0xc381, 'а');
        add(0xc382, 'б');
        add(0xc397, 'в');
        add(0xc387, 'г');
        add(0xc384, 'д');
        add(0xc3a1, 'А');
        add(0xc3a2, 'Б');
        add(0xc3b7, 'В');
        add(0xc3a7, 'Г');
        add(0xc3a4, 'Д');
        add(0xc385, 'е');
        add(0xc2a3, 'ё');
        add(0xc396, 'ж');
        add(0xc39a, 'з');
        add(0xc389, 'и');
        add(0xc3a5, 'Е');
        add(0xc2b3, 'Ё');
        add(0xc3b6, 'Ж');
        add(0xc3ba, 'З');
        add(0xc3a9, 'И');
        add(0xc38a, 'й');
        add(0xc38b, 'к');
        add(0xc38c, 'л');
        add(0xc38d, 'м');
        add(0xc38e, 'н');
        add(0xc3aa, 'Й');
        add(0xc3ab, 'К');
        add(0xc3ac, 'Л');
        add(0xc3ad, 'М');
        add(0xc3ae, 'Н');
        add(0xc38f, 'о');
        add(0xc390, 'п');
        add(0xc392, 'р');
        add(0xc393, 'с');
        add(0xc394, 'т');
        add(0xc3af, 'О');
        add(0xc3b0, 'П');
        add(0xc3b2, 'Р');
        add(0xc3b3, 'С');
        add(0xc3b4, 'Т');
        add(0xc395, 'у');
        add(0xc386, 'ф');
        add(0xc388, 'х');
        add(0xc383, 'ц');
        add(0xc39e, 'ч');
        add(0xc3b5, 'У');
        add(0xc3a6, 'Ф');
        add(0xc3a8, 'Х');
        add(0xc3a3, 'Ц');
        add(0xc3be, 'Ч');
        add(0xc39b, 'ш');
        add(0xc39d, 'щ');
        add(0xc398, 'ь');
        add(0xc399, 'ы');
        add(0xc39c, 'э');
        add(0xc3bb, 'Ш');
        add(0xc3bd, 'Щ');
        add(0xc3b8, 'Ь');
        add(0xc3b9, 'Ы');
        add(0xc3bc, 'Э');
        add(0xc39f, 'ъ');
        add(0xc3bf, 'Ъ');
        add(0xc3a0, 'Ю');
        add(0xc3b1, 'Я');
        add(0xc380, 'ю');
        add(0xc391, 'я');
    }

    /**
     * Returns the remapped bytes, or throws RuntimeException when no pair matched. This includes
     * an empty array.
     */
    byte[] decode(byte[] encodedBytes){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int countSpecialChars = 0;
        for(int i = 0; i<encodedBytes.length; i++){
            // The last byte has no successor to pair with, so it is copied as is.
            if(i < encodedBytes.length - 1){
                // Example: for the bytes 0xC3 0x81, the signed byte -61 shifted left by 8 gives
                // 0xFFFFC300. The mask keeps 0xC300, and OR with 0x81 gives the key 0xC381.
                // Without both masks, sign extension would produce keys that never match.
                int val = ((encodedBytes[i] << 8) & 0x0000FF00) | (encodedBytes[i + 1] & 0x000000FF);
                byte[] mappedBytes = codeCharMap.get(val);
                if(mappedBytes != null){
                    // Skips the second byte of the matched pair so it is not paired again with the
                    // byte after it.
                    i++;
                    countSpecialChars++;
                    baos.write(mappedBytes, 0, mappedBytes.length);
                }else {
                    // Only this byte is written. The next iteration tries the following byte as
                    // the start of a new pair.
                    baos.write(encodedBytes[i]);
                }
            }else {
                baos.write(encodedBytes[i]);
            }
        }
        if(countSpecialChars < 1) {
            throw new RuntimeException("This not a russian string");
        }

        byte[] decodedBytes = baos.toByteArray();

        try {
            // Round-trips through a String. If decoding or encoding throws, the empty catch keeps
            // the remapped bytes from the loop.
            String decodedBytesAsString = new String(decodedBytes, "UTF-8");
            int startPos = decodedBytesAsString.indexOf('\1');
            if(startPos != -1){
                // replace changes every occurrence. The indexOf check only avoids the call when
                // none is present.
                decodedBytesAsString = decodedBytesAsString.replace(Character.toString('\1'), Character.toString('Ъ'));
            }
            decodedBytes = decodedBytesAsString.getBytes("UTF-8");
        }catch (Exception ignore){
        }
        return decodedBytes;
    }

    /**
     * Stores the character as UTF-8 bytes, which are two bytes long for these Cyrillic letters.
     * The checked encoding exception is rethrown unchecked.
     */
    private void add(int encodedCode, char realChar){
        try {
            byte[] mappedToBytes = Character.toString(realChar).getBytes("UTF-8");
            codeCharMap.put(encodedCode, mappedToBytes);
        }catch (UnsupportedEncodingException err){
            throw new RuntimeException(err);
        }
    }
}
