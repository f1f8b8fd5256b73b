/*
 * Supplies preview-time settings to the keyboard engine through the KeyboardConfig interface. Most
 * getters return constants. Only scale varies: setScale stores it, and getScale, getMinScale,
 * getDensityScale and getKeyboardHeight read it back. The context comes from AppContext once, at
 * construction, so AppContext must be initialized before this object is created.
 * createDefaultSubtype builds its input method subtype through a static helper that picks the
 * platform API by SDK level, and callbacks such as reset, onStyleSelected and notifyChange do
 * nothing.
 */
package com.lantavel.preview.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodSubtype;

import com.cmcm.keyboard.config.KeyboardConfig;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.R;

import java.io.File;
import java.lang.reflect.Field;

public class KeyboardPreviewConfig implements KeyboardConfig 
{
    /**
     * Created when the class is first initialized, so it binds to that thread's Looper; the
     * Android Handler constructor throws if that thread has none.
     */
    private static Handler handler = new Handler();
    /**
     * Uses the widest API the running SDK offers: the builder with a language tag on N and up, the
     * builder without one on KitKat through M, and the legacy constructors below that. languageTag
     * is used only on N and up.
     */
    private static InputMethodSubtype createInputMethodSubtype(
        String languageTag, int subtypeId, int subtypeIconResId,
        int subtypeNameResId, String subtypeExtraValue, String subtypeMode,
        boolean isAsciiCapable, boolean isAuxiliary,
        boolean overridesImplicitlyEnabledSubtype, String subtypeLocale) {
        InputMethodSubtype subtype;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setIsAsciiCapable(isAsciiCapable)
                .setSubtypeExtraValue(subtypeExtraValue)
                .setIsAuxiliary(isAuxiliary)
                .setOverridesImplicitlyEnabledSubtype(
                        overridesImplicitlyEnabledSubtype)
                .setSubtypeNameResId(subtypeNameResId)
                .setSubtypeIconResId(subtypeIconResId)
                .setLanguageTag(languageTag)
                .setSubtypeLocale(subtypeLocale).setSubtypeMode(subtypeMode)
                .setSubtypeId(subtypeId).build();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                subtype = new InputMethodSubtype.InputMethodSubtypeBuilder()
                    .setIsAsciiCapable(isAsciiCapable)
                    .setSubtypeExtraValue(subtypeExtraValue)
                    .setIsAuxiliary(isAuxiliary)
                    .setOverridesImplicitlyEnabledSubtype(
                            overridesImplicitlyEnabledSubtype)
                    .setSubtypeNameResId(subtypeNameResId)
                    .setSubtypeIconResId(subtypeIconResId)
                    .setSubtypeLocale(subtypeLocale).setSubtypeMode(subtypeMode)
                    .setSubtypeId(subtypeId).build();
            }
            else
            {
                // API 17 and 18 take the subtype id directly in the constructor, but
                // isAsciiCapable has no place here and is dropped.
                subtype = new InputMethodSubtype(subtypeNameResId,
                        subtypeIconResId, subtypeLocale, subtypeMode,
                        subtypeExtraValue, isAuxiliary,
                        overridesImplicitlyEnabledSubtype, subtypeId);
            }
        }
        else
        {
            // Below API 17 the constructor takes neither the id nor isAsciiCapable.
            subtype = new InputMethodSubtype(subtypeNameResId,
                    subtypeIconResId, subtypeLocale, subtypeMode,
                    subtypeExtraValue, isAuxiliary,
                    overridesImplicitlyEnabledSubtype);
            // Older platforms have no constructor taking the subtype id, so it is set by reflection
            try
            {
                try
                {
                    // Writes the private mSubtypeId field. Each reflection exception is logged
                    // under the InputSubType tag, and the subtype is still returned, carrying no
                    // id.
                    Field field = Class.forName("android.view.inputmethod.InputMethodSubtype")
                            .getDeclaredField("mSubtypeId");
                    field.setAccessible(true);
                    field.set(subtype, subtypeId);
                }
                catch (ClassNotFoundException e)
                {
                    Log.e("InputSubType", e.getMessage());
                }
                catch (NoSuchFieldException e)
                {
                    Log.e("InputSubType", e.getMessage());
                }
                catch (IllegalAccessException e)
                {
                    Log.e("InputSubType", e.getMessage());
                }
            }
            catch (Throwable ignored)
            {
            }
        }

        return subtype;
    }

    /**
     * Starts at 1 and changes only through setScale, with no range check.
     */
    private float scale = 1f;
    private Context context = null;
    public KeyboardPreviewConfig()
    {
        // Taken once here, so AppContext must already be initialized; the preview activity calls
        // init before building its preview.
        context = AppContext.getInstance().getContext();
    }
    @Override
    public int getCornerRadius() {
        return 0;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public void reset() 
    {

    }

    @Override
    public boolean isHapticEnabled() {
        return false;
    }

    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public int getKeyboardHeight() {
        // Scales a base of 86 and truncates toward zero: scale 1.5 gives 129, and scale 1.25 gives
        // 107.5, returned as 107.
        return (int) (scale * 86);
    }

    @Override
    public String getLabel(int index) {
        return null;
    }

    @Override
    public float getMinScale() {
        return scale;
    }

    @Override
    public float getScaleFor(float width) {
        // Returns 1.0 for any width and ignores the scale field, so after setScale it can differ
        // from getScale.
        return 1.0f;
    }

    @Override
    public int getElementResourceId(Resources res, TypedArray keyboardAttr,
                                    Context context, int index) {
        // Reads the elementKeyboard resource id from the given attributes, or 0 when the attribute
        // is absent; res, context and index are unused.
        return keyboardAttr.getResourceId(R.styleable.KeyboardLayoutSet_Element_elementKeyboard, 0);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        // Hands back the same drawable without applying the tint.
        return drawable;
    }

    @Override
    public Handler getHandler(int key) 
    {
        // Every key id gets the same static handler.
        return handler;
    }

    @Override
    public InputMethodSubtype createDefaultSubtype(String mode, String locale) 
    {
       // Ignores mode and locale. Each call builds a new en-US subtype with the same fixed id, the
       // generic name and the switcher icon; it is ASCII-capable, not auxiliary, and does not
       // override implicitly enabled subtypes.
       return createInputMethodSubtype("en-US",
               -921088104,
               R.drawable.ic_ime_switcher_dark, 
               R.string.subtype_generic,
               "TrySuppressingImeSwitcher,AsciiCapable,SupportTouchPositionCorrection,EmojiCapable", 
               "keyboard", 
               true,
               false, 
               false,
               "en_US");
    }

    @Override
    public String getFilePath(File dir) 
    {

        return null;
    }

    @Override
    public void recycleBitmap(Bitmap bitmap) {

    }

    @Override
    public void runAsync(Runnable runnable) 
    {
       // Passes the runnable to AsyncTask's default executor and returns at once; the runnable
       // runs on a background thread.
       AsyncTask.execute(runnable);
    }

    @Override
    public void onStyleSelected(String id) 
    {
        
    }

    @Override
    public void notifyChange(boolean restart, String action, String... extras) 
    {
        
    }

    
    @Override
    public boolean isTouchEnabled() {
        return false;
    }

    @Override
    public boolean isShowingPopup() {
        return false;
    }

    @Override
    public int getVisibleState() {
        return 0;
    }

    @Override
    public float getDensityScale() 
    {
        return scale;
    }

    @Override
    public boolean hasSuggestions() 
    {
        return true;
    }

    @Override
    public String getPackageName() 
    {
        // Uses the context taken at construction; if AppContext had none then, this throws
        // NullPointerException.
        return context.getPackageName();
    }

    @Override
    public float getAlpha() 
    {
        return 0.5f;
    }

    @Override
    public boolean isFullscreen() 
    {
        return false;
    }

	/**
	 * Changes only the stored value; getScaleFor still returns 1.0 and nothing else is
	 * recalculated.
	 */
	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	public boolean isInitialized() {

		return false;
	}

	@Override
	public boolean isKeyEnabled(int keyId) {

		// Reports every key id as disabled.
		return false;
	}

}
