package com.elbelix.engine.scene.sprite;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.dalravik.scene.ThemeScene;

import java.util.HashMap;

/**
 * The theme textures that sprites draw with, loaded once by name through the theme's resources,
 * and the texture and blending state a sprite binds before it draws (blend mode 1 adds light).
 */
public class SpriteUtils {
    private static final HashMap<String, Integer> textures = new HashMap<>();

    /** The GL texture of the theme image name; 0 when the theme has none. */
    public static synchronized int texture(ThemeScene theme, String name) {
        Integer id = textures.get(name);
        if (id == null) {
            Bitmap bitmap = theme.getResourceLoader().loadBitmap(name);
            int[] ids = new int[1];
            if (bitmap != null) {
                GLES20.glGenTextures(1, ids, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
            id = ids[0];
            textures.put(name, id);
        }
        return id;
    }

    public static void bind(int texture, int blendMode) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, blendMode == 1 ? GLES20.GL_ONE : GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** Frees the textures; the next use loads them again. */
    public static synchronized void clear() {
        for (int id : textures.values()) {
            if (id != 0) {
                GLES20.glDeleteTextures(1, new int[] { id }, 0);
            }
        }
        textures.clear();
    }
}
