/*
 * Holds the data for one contact row plus a mutable highlight range. It is built only through
 * ContactListItemBuilder, whose build passes the collected fields to the private constructor. The
 * constructor derives the index letter from the name, and the list decoration groups rows by that
 * letter and by the favourite flag.
 */
package ru.meldator.vipnetcomm.tabs.contacts;

public class ContactItem {
    final long id;
    final String name;
    final String avatarPath;
    final String letter;
    final boolean favorite;

    /**
     * -1 means no highlight; ContactItemVH checks only the start against -1, so end must be set
     * whenever start is.
     */
    private int highlightingStart = -1;
    private int highlightingEnd = -1;

    private ContactItem(long id, String avatarPath, String name, boolean favorite) {
        this.id = id;
        this.avatarPath = avatarPath;
        this.name = name;
        this.favorite = favorite;
        // name must be non-null here because getLetter calls isEmpty on it, so a builder used
        // without withName fails at build.
        this.letter = getLetter(name);
    }

    static ContactListItemBuilder builder() {
        return new ContactListItemBuilder();
    }

    public int getHighlightingStart() {
        return highlightingStart;
    }

    public void setHighlightingStart(int highlightingStart) {
        this.highlightingStart = highlightingStart;
    }

    public int getHighlightingEnd() {
        return highlightingEnd;
    }

    public void setHighlightingEnd(int highlightingEnd) {
        this.highlightingEnd = highlightingEnd;
    }

    private static String getLetter(String name) {
        if (name.isEmpty()) {
            return "";
        }

        char[] letter;
        // A leading surrogate pair is kept whole as two chars and not upper-cased, so the letter
        // remains one valid code point; an empty name gives an empty letter above.
        if (name.length() > 1 && Character.isSurrogatePair(name.charAt(0), name.charAt(1))) {
            letter = new char[]{name.charAt(0), name.charAt(1)};
        } else {
            // Otherwise the first char is upper-cased, e.g. "anna" gives "A".
            letter = new char[]{Character.toUpperCase(name.charAt(0))};
        }

        return new String(letter);
    }

    public static final class ContactListItemBuilder {
        private long id;
        private String name;
        private String avatarPath;
        private boolean favorite;

        private ContactListItemBuilder() {
        }

        public ContactListItemBuilder withId(long id) {
            this.id = id;
            return this;
        }

        public ContactListItemBuilder withAvatarPath(String avatarPath) {
            this.avatarPath = avatarPath;
            return this;
        }

        public ContactListItemBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public ContactListItemBuilder withFavorite(boolean favorite) {
            this.favorite = favorite;
            return this;
        }

        public ContactItem build() {
            return new ContactItem(id, avatarPath, name, favorite);
        }
    }
}
