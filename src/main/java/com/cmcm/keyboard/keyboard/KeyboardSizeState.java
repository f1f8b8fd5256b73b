/*
 * Stores fixed width and height scales taken from one value, plus two enlarge flags read through
 * getters.
 */
package com.cmcm.keyboard.keyboard;

/**
 * The user's keyboard size: width and height scales (the host's scale), and the enlarged (x1.25
 * height) mode.
 */
public class KeyboardSizeState {
    private final float heightScale;
    private final float widthScale;
    private boolean enlargeSupported;
    private boolean enlargeEnabled;

    /**
     * Example: a host scale of 0.9 gives 0.9 for both width and height.
     */
    public KeyboardSizeState(float scale) {
        heightScale = scale;
        widthScale = scale;
    }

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
