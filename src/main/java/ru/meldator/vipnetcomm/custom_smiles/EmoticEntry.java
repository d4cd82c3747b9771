/*
 * Immutable record of one emoticon code found in text: its item and half-open character range.
 */
package ru.meldator.vipnetcomm.custom_smiles;

public class EmoticEntry {
    final EmoticItem type;
    final int start;
    final int end;

    public EmoticEntry(EmoticItem type, int start, int end) {
        this.type = type;
        this.start = start;
        this.end = end;
    }
}
