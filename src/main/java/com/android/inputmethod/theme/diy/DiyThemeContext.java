/*
 * Acts as a Context for a user-made keyboard theme: the constructor loads the theme's zip into its
 * own AssetManager and Resources, and the getters build key background drawables from it. Each
 * background getter calls loadDrawable either with a null path, which reads the drawable from the
 * zip's resources, or with a folder path, which reads an image file chosen by name prefix from
 * that folder. Images are made for 640 dpi, and loadDrawable rescales them and their nine-patch
 * metadata to the device density. Drawables built from the zip stay in a soft-reference cache
 * until clearCache, while opacity, font color, typeface and the parsed config file are kept in
 * fields.
 */
package com.android.inputmethod.theme.diy;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;

import com.android.inputmethod.theme.ninepatch.NinePatchChunk;
import com.android.inputmethod.theme.ninepatch.PatchSpan;
import com.cmcm.keyboard.app.KeyStateHolder;
import com.cmcm.keyboard.settings.KeyboardSettings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyThemeContext extends ContextThemeWrapper{
    private AssetManager assets = null;
    private Resources resources = null;
    private Resources.Theme theme = null;
    private String themeUri = null;
    /**
     * Theme folder taken from the path query parameter; the config file, font.ttf, the index file
     * and the default sounds folder are all read from it.
     */
    private String diyRoot = null;
    /**
     * Taken from the name query parameter; used only to name the index file.
     */
    private String themeId = null;
    private JSONObject config = null;
    /**
     * -1 marks opacity as not yet read from config.
     */
    private int opacity = -1;
    /**
     * -100 marks the font color as not yet read from config.
     */
    private int fontColor = -100;
    private int reserved = -1;
    private Boolean reservedFlag = null;
    private Typeface typeface = null;
    private String soundDir = null;
    /**
     * Last key-preview drawable built; null-path calls return it before the soft cache is checked.
     */
    private StateListDrawable previewBackground = null;

    /**
     * Each getter uses its own fixed key. Soft references let the garbage collector drop entries
     * under memory pressure, after which the getter rebuilds the drawable.
     */
    private HashMap<String, SoftReference<Drawable>> drawableCache;

    /**
     * The uri's query holds "path" (the theme folder) and "name" (the theme id); a missing path
     * throws before any assets are loaded.
     */
    public DiyThemeContext(String uri) throws Exception {
        diyRoot = DiyUtils.getPathParam(uri);
        themeId = DiyUtils.getNameParam(uri);
        if (TextUtils.isEmpty(this.diyRoot)) throw new RuntimeException("diy root is null for " + uri);
        this.themeUri = uri;
        // Load the theme package through the hidden AssetManager.addAssetPath
        this.assets = AssetManager.class.newInstance();
        // addAssetPath returns a cookie, and 0 means the package was not added, so construction
        // fails instead of leaving empty resources.
        if ((Integer) AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(this.assets, DiyUtils.findZipPath(uri)) == 0) throw new RuntimeException("cookie == 0 for " + uri);
        Resources r = KeyboardSettings.getInstance().getContext().getResources();
        // Built from the host app context's display metrics and configuration, so theme resources
        // resolve for the same screen as the keyboard.
        this.resources = new Resources(this.assets, r.getDisplayMetrics(), r.getConfiguration());
        this.theme = this.resources.newTheme();
        this.drawableCache = new HashMap<String, SoftReference<Drawable>>();
    }

    private Drawable getCachedDrawable(String key) {
        // Returns null when the key was never stored or its referent has been collected; every
        // getter treats that as a cache miss.
        if (this.drawableCache.containsKey(key) && this.drawableCache.get(key) != null && this.drawableCache.get(key).get() != null) {
            return this.drawableCache.get(key).get();
        }
        return null;
    }

    private int getDrawableId(String name) {
        // Names are resolved under the fixed package name from getPackageName; 0 means not found,
        // and loadDrawable returns null for any id of 0 or less.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private JSONObject loadConfig() {
        String content;
        // The config is parsed once. A missing config file or invalid JSON leaves an empty object,
        // so every optInt lookup falls back to its default.
        if (this.config != null) {
            return this.config;
        }
        File configFile = new File(this.diyRoot, "config");
        if (!configFile.exists()) {
            this.config = new JSONObject();
            return this.config;
        }
        content = KeyboardSettings.getInstance().readFile(configFile);
        try {
            this.config = new JSONObject(content);
            return this.config;
        }
        catch (JSONException e) {
            this.config = new JSONObject();
        }
        return this.config;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // Rebuild the resources when the screen size configuration changed
        if (overrideConfiguration != null && this.resources != null && this.resources.getConfiguration() != null && (overrideConfiguration.diff(getResources().getConfiguration()) & ActivityInfo.CONFIG_SCREEN_SIZE) == ActivityInfo.CONFIG_SCREEN_SIZE) {
            Resources r = KeyboardSettings.getInstance().getContext().getResources();
            this.resources = new Resources(this.assets, r.getDisplayMetrics(), r.getConfiguration());
            this.theme = this.resources.newTheme();
        }
        return this;
    }

    @Override
    public AssetManager getAssets() {
        return this.assets;
    }

    @Override
    public Context getBaseContext() {
        // Delegates to the host app context instead of a wrapped base context.
        return KeyboardSettings.getInstance().getContext();
    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    @Override
    public String getPackageName() {
        return "keyboard.theme.k820003228";
    }

    @Override
    public Resources getResources() {
        return this.resources;
    }

    @Override
    public Resources.Theme getTheme() {
        return this.theme;
    }

    public StateListDrawable getFunctionalBackground() {
        return getFunctionalBackground(null);
    }

    public StateListDrawable getKeyBackground(String path) {
        Drawable state_checkable_checked_pressed = getCachedDrawable("KeyBackgroundStateListDrawable");
        // The cached list is used only when no folder path is given; lists built from a folder
        // path are rebuilt on every call and never cached.
        if (state_checkable_checked_pressed != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)state_checkable_checked_pressed;
        }
        state_checkable_checked_pressed = this.loadDrawable(path, "btn_keyboard_key_pressed_off");
        Drawable pressed = this.loadDrawable(path, "btn_keyboard_key_pressed");
        StateListDrawable ret = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so the more specific sets
        // come first and the catch-all empty set comes last. Checkable keys that are checked or
        // pressed share the pressed_off image.
        ret.addState(new int[]{android.R.attr.state_checkable, android.R.attr.state_checked, android.R.attr.state_pressed}, state_checkable_checked_pressed);
        ret.addState(new int[]{android.R.attr.state_checkable, android.R.attr.state_pressed}, state_checkable_checked_pressed);
        ret.addState(new int[]{android.R.attr.state_checkable, android.R.attr.state_checked}, state_checkable_checked_pressed);
        ret.addState(new int[]{android.R.attr.state_checkable}, this.loadDrawable(path, "btn_keyboard_key_normal_off"));
        ret.addState(new int[]{android.R.attr.state_empty, android.R.attr.state_pressed}, pressed);
        // state_empty keys show nothing when idle but still get the pressed image through the
        // entry above.
        ret.addState(new int[]{android.R.attr.state_empty}, new ColorDrawable(Color.TRANSPARENT));
        ret.addState(new int[]{android.R.attr.state_pressed}, pressed);
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("KeyBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public Drawable getCommaBackground() {
        return getCommaBackground(null);
    }

    public StateListDrawable getSpaceBackground(String path) {
        Drawable background = getCachedDrawable("SpaceBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_spacebar_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_spacebar"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("SpaceBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public Drawable getToSymbolBackground() {
        return getToSymbolBackground(null);
    }

    public StateListDrawable getActionBackground(String path) {
        Drawable background = getCachedDrawable("ActionBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_action_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_action_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("ActionBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public StateListDrawable getActionBackground() {
        return getActionBackground(null);
    }

    public StateListDrawable getKeyPreviewBackground(String path) {
        // previewBackground wins over the soft cache for null paths. Any call with a path also
        // replaces it, so a later null-path call returns the drawable built from that folder.
        if (path == null && this.previewBackground != null) {
            return this.previewBackground;
        }
        Drawable background = getCachedDrawable("KeyPreviewBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)background;
        }
        Drawable drawable = this.loadDrawable(path, "keyboard_key_feedback_background");
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Every edge and more-keys state maps to the same image; the separate entries only make
        // those states match explicitly.
        stateListDrawable.addState(new int[]{KeyStateHolder.KeyStates.state_left_edge, KeyStateHolder.KeyStates.state_has_morekeys}, drawable);
        stateListDrawable.addState(new int[]{KeyStateHolder.KeyStates.state_left_edge}, drawable);
        stateListDrawable.addState(new int[]{KeyStateHolder.KeyStates.state_right_edge, KeyStateHolder.KeyStates.state_has_morekeys}, drawable);
        stateListDrawable.addState(new int[]{KeyStateHolder.KeyStates.state_right_edge}, drawable);
        stateListDrawable.addState(new int[]{KeyStateHolder.KeyStates.state_has_morekeys}, drawable);
        stateListDrawable.addState(new int[0], drawable);
        this.previewBackground = stateListDrawable;
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("KeyPreviewBackgroundStateListDrawable", new SoftReference<Drawable>(stateListDrawable));
        }
        return this.previewBackground;
    }

    public StateListDrawable getMoreKeyBackground() {
        return getMoreKeyBackground(null);
    }

    public Drawable getPeriodBackground() {
        return getPeriodBackground(null);
    }

    public StateListDrawable getDelBackground(String path) {
        Drawable background = getCachedDrawable("DelBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "sym_keyboard_delete_press"));
        ret.addState(new int[0], this.loadDrawable(path, "sym_keyboard_delete"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("DelBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public int getOpacity() {
        if (this.opacity != -1) {
            return this.opacity;
        }
        // 255 is used when the config has no opacity entry or could not be parsed.
        this.opacity = this.loadConfig().optInt("opacity", 255);
        return this.opacity;
    }

    public Drawable getPeriodBackground(String path) {
        Drawable background = getCachedDrawable("PeriodBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_period_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_period_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("PeriodBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public Drawable getLandSwitchBackground() {
        return getLandSwitchBackground(null);
    }

    public Drawable getToSymbolBackground(String path) {
        Drawable background = getCachedDrawable("ToSymbolBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_tosymbol_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_tosymbol_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("ToSymbolBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    // Theme images are made for 640 dpi; scale a size to the device density
    public int scaleDp(int x) {
        // Adding 320, half of 640, before the integer division rounds to the nearest pixel: x =
        // 101 at 480 dpi gives (48480 + 320) / 640 = 76, where exact scaling gives 75.75.
        return (x * this.getResources().getDisplayMetrics().densityDpi + 320) / DisplayMetrics.DENSITY_XXXHIGH;
    }

    /**
     * Returns null when the resource is not found, when the folder cannot be listed or has no
     * matching file, or when decoding fails on the resource or nine-patch route.
     */
    public Drawable loadDrawable(String path, final String fileName) {
        Bitmap bitmap = null;
        // A null path reads the named drawable from the theme zip's resources; any other path, an
        // empty one included, lists that folder.
        if (path == null) {
            int id = this.getDrawableId(fileName);
            if (id <= 0) return null;
            InputStream in = this.getResources().openRawResource(id);
            bitmap = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
                // The bitmap is already decoded; only the close failed.
            }
        } else {
            File dir = new File(path);
            File[] files = dir.listFiles(new FilenameFilter(){

                @Override
                public boolean accept(File dir, String name) {
                    // Matching the name plus a dot keeps btn_keyboard_key_pressed from picking up
                    // btn_keyboard_key_pressed_off.png.
                    if (!name.startsWith(fileName + ".")) return false;
                    return true;
                }
            });
            if (files == null) return null;
            if (files.length <= 0) return null;
            // When several files match, the first in listFiles order is used. Files without .9. in
            // the name are scaled by BitmapFactory itself from 640 dpi to the device density, for
            // example halved at 320 dpi, and skip the nine-patch handling below.
            if (!files[0].getName().contains(".9.")) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDensity = DisplayMetrics.DENSITY_XXXHIGH;
                opts.inTargetDensity = this.getResources().getDisplayMetrics().densityDpi;
                opts.inScaled = true;
                bitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath(), opts);
                return new BitmapDrawable(this.getResources(), bitmap);
            }
            // Nine-patch files are decoded unscaled so that their border pixels stay intact for
            // parsing.
            bitmap = BitmapFactory.decodeFile(files[0].getAbsolutePath());
        }
        if (bitmap == null) {
            return null;
        }
        // Resource bitmaps, and .9. files without valid nine-patch borders, are scaled here with
        // scaleDp instead.
        if (!NinePatchChunk.isNinePatch(bitmap)) {
            Bitmap resizeBitmap = bitmap;
            if (DisplayMetrics.DENSITY_XXXHIGH != this.getResources().getDisplayMetrics().densityDpi) {
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, this.scaleDp(bitmap.getWidth()), this.scaleDp(bitmap.getHeight()), false);
            }
            return new BitmapDrawable(this.getResources(), resizeBitmap);
        }
        NinePatchChunk chunk = NinePatchChunk.parse(bitmap);
        // Strip the one pixel nine-patch border
        Bitmap patchBitmap = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        if (DisplayMetrics.DENSITY_XXXHIGH != this.getResources().getDisplayMetrics().densityDpi) {
            patchBitmap = Bitmap.createScaledBitmap(patchBitmap, this.scaleDp(patchBitmap.getWidth()), this.scaleDp(patchBitmap.getHeight()), false);
            // Keep every stretch region at least one pixel wide after scaling
            for (PatchSpan span : chunk.xDivs) {
                span.start = this.scaleDp(span.start);
                span.end = this.scaleDp(span.end);
                // At 160 dpi a span from 0 to 1 scales to 0 to 0 and is widened back to 0 to 1. A
                // collapsed span at the right or bottom edge grows backward instead, so it stays
                // inside the bitmap.
                if (span.end != span.start) continue;
                if (span.end >= patchBitmap.getWidth()) {
                    span.start = span.start - 1;
                    continue;
                }
                span.end = span.end + 1;
            }
            for (PatchSpan span : chunk.yDivs) {
                span.start = this.scaleDp(span.start);
                span.end = this.scaleDp(span.end);
                if (span.end != span.start) continue;
                if (span.end >= patchBitmap.getHeight()) {
                    span.start = span.start - 1;
                    continue;
                }
                span.end = span.end + 1;
            }
            // Padding uses the same rounding, so content insets match the resized image.
            chunk.padding.set(this.scaleDp(chunk.padding.left), this.scaleDp(chunk.padding.top), this.scaleDp(chunk.padding.right), this.scaleDp(chunk.padding.bottom));
        }
        try {
            // The chunk is written into the bitmap's private field through reflection. If that
            // fails, the image is returned as a plain BitmapDrawable with no stretch regions.
            Field field = Bitmap.class.getDeclaredField("mNinePatchChunk");
            field.setAccessible(true);
            field.set(patchBitmap, chunk.getChunk());
        }
        catch (Exception e) {
            return new BitmapDrawable(this.getResources(), patchBitmap);
        }
        // NinePatchDrawable receives the chunk bytes and the scaled padding rectangle.
        return new NinePatchDrawable(this.getResources(), patchBitmap, chunk.getChunk(), chunk.padding, null);
    }

    public File getIndexFile() {
        // Returns null when the index file does not exist in the theme folder.
        File index = new File(this.diyRoot, this.themeId + ".index");
        if (index.exists()) return index;
        return null;
    }

    public File getSoundFile(String name) {
        // Sounds come from soundDir when it is set, otherwise from assets/sounds under the theme
        // folder; a missing .wav file gives null.
        File file = this.soundDir != null ? new File(this.soundDir, name + ".wav") : new File(this.diyRoot + "/assets/sounds", name + ".wav");
        if (!file.exists()) return null;
        return file;
    }

    public StateListDrawable getKeyPreviewBackground() {
        return this.getKeyPreviewBackground(null);
    }

    public Drawable getPopupPanelBackground(String path) {
        return this.loadDrawable(path, "keyboard_popup_panel_background");
    }

    public StateListDrawable getDelBackground() {
        return this.getDelBackground(null);
    }

    public Typeface getTypeface() {
        // Only a successful load is cached, so a missing or unreadable font.ttf is looked up again
        // on every call.
        if (this.typeface != null) {
            return this.typeface;
        }
        File ttf = new File(this.diyRoot, "font.ttf");
        if (!ttf.exists()) return null;
        try {
            this.typeface = Typeface.createFromFile(ttf);
            return this.typeface;
        }
        catch (Exception e) {
            return null;
        }
    }

    public Drawable getCommaBackground(String path) {
        Drawable background = getCachedDrawable("CommaBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_comma_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_comma_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("CommaBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public void clearCache() {
        // Only the soft-reference drawables are dropped; previewBackground, the parsed config,
        // opacity, font color and typeface keep their values.
        if (this.drawableCache == null) return;
        this.drawableCache.clear();
    }

    public Drawable getPopupPanelBackground() {
        return this.getPopupPanelBackground(null);
    }

    public StateListDrawable getMoreKeyBackground(String path) {
        Drawable background = getCachedDrawable("MoreKeyBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)background;
        }
        Drawable selected = this.loadDrawable(path, "btn_keyboard_key_popup_selected");
        // Idle more-keys entries are transparent; only pressed ones show the popup-selected image.
        Drawable normal = new ColorDrawable(Color.TRANSPARENT);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_empty, android.R.attr.state_pressed}, selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_empty}, normal);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, selected);
        stateListDrawable.addState(new int[0], normal);
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("MoreKeyBackgroundStateListDrawable", new SoftReference<Drawable>(stateListDrawable));
        }
        return stateListDrawable;
    }

    public StateListDrawable getKeyBackground() {
        return this.getKeyBackground(null);
    }

    public StateListDrawable getSpaceBackground() {
        return this.getSpaceBackground(null);
    }

    public StateListDrawable getFunctionalBackground(String path) {
        Drawable background = getCachedDrawable("FunctionalBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return (StateListDrawable)background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_functional_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_functional_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("FunctionalBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

    public int getFontColor() {
        if (this.fontColor != -100) {
            return this.fontColor;
        }
        // The built-in default applies when the config has no fontColor entry or could not be
        // parsed.
        this.fontColor = this.loadConfig().optInt("fontColor", -10658467);
        return this.fontColor;
    }

    public Drawable getLandSwitchBackground(String path) {
        Drawable background = getCachedDrawable("LandSwitchBackgroundStateListDrawable");
        if (background != null && TextUtils.isEmpty(path)) {
            return background;
        }
        StateListDrawable ret = new StateListDrawable();
        ret.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(path, "btn_keyboard_key_lanswitch_press"));
        ret.addState(new int[0], this.loadDrawable(path, "btn_keyboard_key_lanswitch_normal"));
        if (TextUtils.isEmpty(path)) {
            this.drawableCache.put("LandSwitchBackgroundStateListDrawable", new SoftReference<Drawable>(ret));
        }
        return ret;
    }

}
