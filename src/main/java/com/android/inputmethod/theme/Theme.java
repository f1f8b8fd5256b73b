/*
 * Loads one keyboard theme from an assets folder or a directory on disk and gives access to its
 * files. The constructor reads layers.json once, parsing each present group into a
 * ThemeLayerViewConfig of Layer objects. When the file cannot be opened, the groups stay null and
 * blackBackground stays false. Every file access goes through open or openAssetFd, which choose
 * the asset manager or the file system by fromAssets. Textures, shaders and the GlEffectManager,
 * built on first request, all read through them.
 */
package com.android.inputmethod.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.base.effect.ImageEffect;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.texture.Texture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A keyboard theme: a folder, in the app's assets or on disk, holding LAYERS_FILE (its effect
 * layers grouped as base, core, click, overlay and extra, and "blackBackground") and the shaders,
 * textures and effect files the layers name. A theme without the file has no effect layers.
 */
public class Theme {
    public static final String LAYERS_FILE = "layers.json";

    private final Context context;
    private final String path;
    private final boolean fromAssets;
    private boolean blackBackground;
    private ThemeLayerViewConfig baseLayers;
    private ThemeLayerViewConfig coreLayers;
    private ThemeLayerViewConfig clickLayers;
    private ThemeLayerViewConfig overlayLayers;
    private ThemeLayerViewConfig extraLayers;
    private GlEffectManager effectManager;

    public Theme(Context context, String path, boolean fromAssets) {
        this.context = context;
        this.path = path;
        this.fromAssets = fromAssets;
        InputStream in = null;
        try {
            in = open(LAYERS_FILE);
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing flag means no black background.
            blackBackground = root.has("blackBackground") && root.get("blackBackground").getAsBoolean();
            baseLayers = readGroup(root, "base");
            coreLayers = readGroup(root, "core");
            clickLayers = readGroup(root, "click");
            overlayLayers = readGroup(root, "overlay");
            extraLayers = readGroup(root, "extra");
        } catch (IOException e) {
            // Only the log records the failure: the theme is still usable, just without effect
            // layers.
            Log.w("Theme", "no effect layers in " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w("Theme", "no effect layers in " + path, e);
                }
            }
        }
    }

    private static ThemeLayerViewConfig readGroup(JsonObject root, String group) {
        // An absent group gives null, while a present but empty array gives a config with no
        // layers, so callers can tell the two apart.
        if (!root.has(group)) {
            return null;
        }
        ThemeLayerViewConfig config = new ThemeLayerViewConfig();
        for (JsonElement layer : root.getAsJsonArray(group)) {
            config.layers.lists.add(new Layer(layer.getAsJsonObject()));
        }
        return config;
    }

    public boolean hasBlackBackground() {
        return blackBackground;
    }

    public ThemeLayerViewConfig getBaseLayers() {
        return baseLayers;
    }

    public ThemeLayerViewConfig getCoreLayers() {
        return coreLayers;
    }

    public ThemeLayerViewConfig getClickLayers() {
        return clickLayers;
    }

    public ThemeLayerViewConfig getOverlayLayers() {
        return overlayLayers;
    }

    public ThemeLayerViewConfig getExtraLayers() {
        return extraLayers;
    }

    /**
     * The layers the keyboard view draws itself: the core group.
     */
    public ThemeLayerViewConfig getLayerViewConfig() {
        return coreLayers;
    }

    /** The theme's folder: an asset path, or a path on disk. */
    public String getPath() {
        return path;
    }

    /** The theme's effect layers, built on first use. */
    public GlEffectManager getEffectManager() {
        // Built lazily and then reused, so every caller shares one manager for this theme.
        if (effectManager == null) {
            effectManager = new GlEffectManager(context, this);
        }
        return effectManager;
    }

    /** An image of the theme as a texture, decoded when the texture is uploaded. */
    public Texture getTexture(final String name) {
        // Nothing is read here: the stream is opened and decoded only when the texture calls
        // loadBitmap, and a missing or undecodable image yields a null bitmap.
        return new BitmapTexture(new BitmapTexture.BitmapSource() {
            @Override
            public Bitmap loadBitmap() {
                InputStream in = null;
                try {
                    in = open(name);
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.w("Theme", "no texture " + name + " in " + path, e);
                    return null;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.w("Theme", "no texture " + name + " in " + path, e);
                        }
                    }
                }
            }
        });
    }

    public boolean isFromAssets() {
        return fromAssets;
    }

    /**
     * A file of the theme, by its path inside the theme folder.
     */
    public InputStream open(String name) throws IOException {
        if (fromAssets) {
            // Asset paths are joined with "/"; e.g. folder "keyboard_theme" and name "a.png" open
            // "keyboard_theme/a.png".
            return context.getAssets().open(path + "/" + name);
        }
        return new FileInputStream(new File(path, name));
    }

    public InputStream openStream(String name) throws IOException {
        return open(name);
    }

    /** A file of the theme as a descriptor, as open does. */
    public AssetFileDescriptor openAssetFd(String name) throws IOException {
        if (fromAssets) {
            return context.getAssets().openFd(path + "/" + name);
        }
        File file = new File(path, name);
        // On disk, the descriptor spans the whole file, from offset 0 for file.length() bytes; for
        // assets, openFd throws when the asset is stored compressed.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, file.length());
    }

    /**
     * The sources of a vertex and a fragment shader of the theme: [0] vertex, [1] fragment.
     */
    public String[] getShaderSources(String vertexName, String fragmentName) {
        // Vertex is read before fragment, and if either file is missing the call aborts with
        // IllegalArgumentException instead of returning a partial pair.
        return new String[] {readText(vertexName), readText(fragmentName)};
    }

    private String readText(String name) {
        try {
            return ImageEffect.readStreamToString(open(name));
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception that keeps the cause, so shader
            // loading need not declare it.
            throw new IllegalArgumentException("no shader " + name + " in theme " + path, e);
        }
    }
}
