package ru.meldator.vipnetcomm.contact_mention_selector.base;

/**
 * A contact offered for a mention: its id, display name and avatar preview path.
 */
class ContactItem {
    private final long id;
    private final String name;
    private final String avatarPath;

    ContactItem(long id, String name, String avatarPath) {
        this.id = id;
        this.name = name;
        this.avatarPath = avatarPath;
    }

    long getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getAvatarPath() {
        return avatarPath;
    }
}
