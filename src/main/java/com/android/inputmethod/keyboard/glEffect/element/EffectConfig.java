/*
 * Holds the settings for one keyboard effect layer as public fields that callers fill in directly.
 * The constructor and field initializers set the defaults: unit scale, triangle drawing, both
 * enabled flags on, wrap overrides off and an empty child list. LayerEffectFactory reads the type,
 * shader and texture names, wrap settings, position, rotation, scale and draw mode to build and
 * set up an effect. Nested configurations go in children.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import com.android.inputmethod.theme.ThemeEntry;
import com.cmcm.gl.engine.math.Vector3;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class EffectConfig {
    /**
     * Chooses the effect class in LayerEffectFactory.create; an id it does not handle produces no
     * effect.
     */
    public int type;
    public String name;
    public String sourceName;
    public String alphaWrap;
    /**
     * The shader names are used only when both of them are non-empty.
     */
    public String vertexShaderName;
    public String fragmentShaderName;
    /**
     * Looked up through the theme; a null or empty name leaves the view without this texture.
     */
    public String textureName;
    public String extra;
    public String typeName;
    public String texture1Name;
    public int texture1WrapS;
    public int texture1WrapT;
    /**
     * The wrap values are applied only when useTextureWrap (or useTexture1Wrap for texture1) is
     * true.
     */
    public int textureWrapS;
    public int textureWrapT;
    public String blend;
    public int[] colorsSource;
    public float[] floatParams;
    public int index;
    public boolean blendValid;
    public JsonObject json;
    public int loop;

    /**
     * The factory copies position onto the view and negates y, so a configured y of 10 becomes
     * -10.
     */
    public Vector3 position;
    public Vector3 rotation;
    public Vector3 scale;

    public float startX;
    public float startY;
    public float duration;
    public float spin;
    public float speed;
    public float[] colors;

    public EffectTrigger trigger;

    public int mode;
    public boolean[] enabledFlags;
    /**
     * The factory compares this with "POINTS" exactly, so "points" still draws triangles; a null
     * value would make that String switch throw NullPointerException.
     */
    public String drawMode;
    public String colorWrap;
    public int tag;
    public int count;
    public int zOrder;
    public float delay;
    public int repeat;
    public ArrayList<EffectConfig> children;
    public ThemeEntry themeEntry;

    /**
     * Field initializers such as columns, width and offset have already run when this body starts.
     */
    public EffectConfig() {
        position = new Vector3();
        rotation = new Vector3();
        // Scale defaults to 1 on every axis, so an unset scale leaves the view at its own size.
        scale = new Vector3(1, 1, 1);
        startX = 0;
        startY = 0;

        trigger = new EffectTrigger();
        enabledFlags = new boolean[] {
                true, true
        };
        drawMode = "TRIANGLES";
        colorWrap = "";
        useTextureWrap = false;
        alphaWrap = "";
        useTexture1Wrap = false;
        blend = "";

        blendValid = false;
        children = new ArrayList<EffectConfig>();
        delay = 0;
    }

    /**
     * These flags are declared below the constructor but are still set to false in it, so a
     * texture's own wrap modes stay unless a caller turns them on.
     */
    public boolean useTextureWrap, useTexture1Wrap;

    public String path;
    public String resourceName;
    public String fileName;
    public String text;
    public int[] textureIds;
    public int blendSrc;
    public int blendDst;
    public int gravity;
    /**
     * Columns and rows default to 1 rather than 0.
     */
    public int columns = 1;
    public int rows = 1;
    public int particleWidth;
    public int particleHeight;
    /** -1 fills the clip or parent on that axis. */
    public float width = -1;
    public float height = -1;
    public float size;
    public float minDistance;
    public float trailLength;
    public Vector3 offset = new Vector3();
    public ParticleParams particleParams = new ParticleParams();

    /**
     * Falling particles (type 6): amplitude, fallSpeed and size are dimensions such as "30dp";
     * spinSpeed is degrees per update, halved.
     */
    public static class ParticleParams {
        public String amplitude = "30";
        public String fallSpeed = "0.7";
        public String size = "40";
        public float spinSpeed = 1f;
    }

}
