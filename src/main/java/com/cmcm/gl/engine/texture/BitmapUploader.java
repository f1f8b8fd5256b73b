/*
 * Copies a bitmap into level 0 of a GL texture with linear filtering, getting the texture's name
 * through TextureInfo.generate.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cmcm.gl.engine.data.TextureInfo;

/**
 * Uploads a bitmap into a GL texture, generating the texture name the first time.
 */
public class BitmapUploader {

    public static void upload(TextureInfo texture, Bitmap bitmap) {
        upload(texture, bitmap, true);
    }

    /** A bitmap whose source is no longer available is not uploaded. */
    public static void upload(TextureInfo texture, Bitmap bitmap, boolean sourceAvailable) {
        // Returns before any GL call, so the texture keeps its old contents.
        if (!sourceAvailable || bitmap.isRecycled()) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.generate());
        // Set explicitly because the default GL minification filter uses mipmaps; without mipmaps
        // the texture would be incomplete and sample as black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
