/*
 * Turns comma-separated GL constant names in an EffectConfig into GL enum values and writes them
 * back to the config, each pair with its own validity flag. colorWrap fills textureWrapS/T,
 * alphaWrap fills texture1WrapS/T, and blend fills blendSrc/Dst. A string that is empty or has
 * fewer than two parts clears the flag, and any parts past the second are ignored.
 */
package com.android.inputmethod.keyboard.glEffect.base.texparam;

import android.opengl.GLES20;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;

import javax.microedition.khronos.opengles.GL10;

public class GlStateParser {

    public static void parseWrap(EffectConfig config) {
        if (config.colorWrap.length() > 0) {
            try {
                // Names must match exactly, so "GL_REPEAT, GL_REPEAT" gives repeat for S but clamp
                // to edge for T, because of the leading space.
                String sWrap[] = config.colorWrap.split(",");
                config.textureWrapS = parseWrapMode(sWrap[0]);
                config.textureWrapT = parseWrapMode(sWrap[1]);
                // textureWrapS may already be set when index 1 throws, so readers must check the
                // valid flag, not the S/T values.
                config.useTextureWrap = true;
            } catch (Exception e) {
                config.useTextureWrap = false;
            }
        } else {
            config.useTextureWrap = false;
        }
        // The alpha texture's pair is parsed the same way, independently of colorWrap.
        if (config.alphaWrap.length() > 0) {
            try {
                String sWrap[] = config.alphaWrap.split(",");
                config.texture1WrapS = parseWrapMode(sWrap[0]);
                config.texture1WrapT = parseWrapMode(sWrap[1]);
                config.useTexture1Wrap = true;
            } catch (Exception e) {
                config.useTexture1Wrap = false;
            }
        } else {
            config.useTexture1Wrap = false;
        }
    }

    public static void parseBlend(EffectConfig config) {
        if (config.blend.length() > 0) {
            try {
                String sBlend[] = config.blend.split(",");
                config.blendSrc = parseBlendFactor(sBlend[0]);
                config.blendDst = parseBlendFactor(sBlend[1]);
                // parseBlendFactor returns -1 for an unknown name and nothing here checks it, so
                // blendValid only says that two parts were present.
                config.blendValid = true;
            } catch (Exception e) {
                config.blendValid = false;
            }
        } else {
            config.blendValid = false;
        }
    }

    public static int parseWrapMode(String name) {
        switch (name) {
            case "GL_CLAMP_TO_EDGE":
                return GL10.GL_CLAMP_TO_EDGE;
            case "GL_REPEAT":
                return GL10.GL_REPEAT;
            case "GL_MIRRORED_REPEAT":
                return GLES20.GL_MIRRORED_REPEAT;
            default:
                // Unknown names fall back to clamp to edge instead of failing.
                return GL10.GL_CLAMP_TO_EDGE;
        }
    }

    public static int parseBlendFactor(String name) {
        switch (name) {
            case "GL_ZERO":
                return GL10.GL_ZERO;
            case "GL_ONE":
                return GL10.GL_ONE;
            case "GL_SRC_COLOR":
                return GL10.GL_SRC_COLOR;
            case "GL_SRC_ALPHA":
                return GL10.GL_SRC_ALPHA;
            case "GL_DST_ALPHA":
                return GL10.GL_DST_ALPHA;
            case "GL_ONE_MINUS_SRC_ALPHA":
                return GL10.GL_ONE_MINUS_SRC_ALPHA;
            case "GL_ONE_MINUS_DST_ALPHA":
                return GL10.GL_ONE_MINUS_DST_ALPHA;
            default:
                return -1;
        }
    }
}
