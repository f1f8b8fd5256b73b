/*
 * Supplies the size an atlas reserves; the atlas copies the bitmap at its own size, so it should
 * fit that size.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

/**
 * A picture packed into a TextureAtlas. A reloadable one can give its bitmap again, so the atlas
 * recycles it after the upload.
 */
public interface TextureRegion {
    Bitmap getBitmap();

    boolean isReloadable();

    int getWidth();

    int getHeight();
}
