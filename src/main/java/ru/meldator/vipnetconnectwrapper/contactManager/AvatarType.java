/*
 * Avatar sizes in dp; -1 means use the screen width.
 */
package ru.meldator.vipnetconnectwrapper.contactManager;

enum AvatarType {
    NORMAL(-1),
    PREVIEW(90);

    final int sizeInDp;

    AvatarType(int sizeInDp) {
        this.sizeInDp = sizeInDp;
    }
}
