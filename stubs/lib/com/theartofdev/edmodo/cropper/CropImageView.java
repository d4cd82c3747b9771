/*
 * Stand-in for the option enums of com.theartofdev.edmodo:android-image-cropper's CropImageView, a
 * library that no repository serves. Only the constants SelectAvatarDialog passes are here.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /** When the crop window shows its guide lines (display only). */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** Shape of the crop window; the saved image is the window's bounding rectangle. */
    public enum CropShape {
        RECTANGLE, OVAL
    }
}
