package com.cmcm.keyboard.keyboard;

/**
 * The user's keyboard size: width and height scales, and the enlarged (x1.25 height) mode.
 */
public class KeyboardSizeState {
    private float heightScale = 1f;
    private float widthScale = 1f;
    private boolean enlargeSupported;
    private boolean enlargeEnabled;

    public float getHeightScale() {
        return heightScale;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public boolean isEnlargeSupported() {
        return enlargeSupported;
    }

    public boolean isEnlargeEnabled() {
        return enlargeEnabled;
    }
}
