package com.android.inputmethod.keyboard.glEffect.element;

import com.android.inputmethod.theme.ThemeEntry;
import com.cmcm.gl.engine.math.Vector3;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Data for one layer effect, read by LayerEffectFactory and the effects it creates.
 */
public class EffectConfig {
    public int type;
    public String id;
    public String sourceName;
    public String assetName;
    public String vertexShaderName;
    public String fragmentShaderName;
    public String textureName;
    public String extra;
    public String typeName;
    public String texture1Name;
    public int texture1WrapS;
    public int texture1WrapT;
    public int textureWrapS;
    public int textureWrapT;
    public String extraName;
    public int[] ids;
    public float[] values;
    public int index;
    public boolean wrapFlag;
    public JsonObject json;
    public int loop;

    public Vector3 position;
    public Vector3 rotation;
    public Vector3 scale;

    public float startX;
    public float startY;
    public float duration;
    public float spin;
    public float speed;
    public float[] color;

    public EffectTrigger trigger;

    public int mode;
    public boolean[] enabledFlags;
    public String drawMode;
    public String mask;
    public int tag;
    public int count;
    public int zOrder;
    public float delay;
    public int repeat;
    public ArrayList<EffectConfig> children;
    public ThemeEntry themeEntry;

    /**
     * The draw mode defaults to TRIANGLES, so toDrawMode never gets null for a fresh config.
     * Shader and texture names stay null, which the factory treats as absent. The trigger starts
     * at mode 0 with no flags.
     */
    public EffectConfig() {
        position = new Vector3();
        rotation = new Vector3();
        scale = new Vector3();
        startX = 0;
        startY = 0;

        trigger = new EffectTrigger();
        enabledFlags = new boolean[] {
                true, true
        };
        drawMode = "TRIANGLES";
        mask = "";
        useTextureWrap = false;
        assetName = "";
        useTexture1Wrap = false;
        extraName = "";

        wrapFlag = false;
        delay = 0;
    }

    /**
     * Both are false by default, so the factory leaves texture wrap modes untouched unless a
     * config sets them.
     */
    public boolean useTextureWrap, useTexture1Wrap;

}
