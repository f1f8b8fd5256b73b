/*
 * Declares what the host supplies to the keyboard engine: settings, scales, resources, threading
 * and change notices. KeyboardSettings forwards getContext, isSoundEnabled and runAsync to it, and
 * its init reads getScale once to build the size state.
 */
package com.cmcm.keyboard.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.inputmethod.InputMethodSubtype;

import java.io.File;

/**
 * The host's settings handed to the keyboard engine through KeyboardSettings.init.
 */
public interface KeyboardConfig {
    int getCornerRadius();

    int getRowCount();

    boolean isAnimationEnabled();

    void reset();

    boolean isHapticEnabled();

    boolean isSoundEnabled();

    /**
     * Read once by KeyboardSettings.init; a later change reaches the size state only through
     * another init.
     */
    float getScale();

    int getKeyboardHeight();

    String getLabel(int index);

    float getMinScale();

    float getScaleFor(float width);

    /** The keyboard layout resource of one element of a keyboard layout set. */
    int getElementResourceId(Resources res, TypedArray keyboardAttr, Context context, int index);

    /**
     * Also the context that KeyboardSettings.getSoundVolume takes the AudioManager from.
     */
    Context getContext();

    Drawable tintDrawable(Drawable drawable, ColorStateList tint);

    Handler getHandler(int key);

    InputMethodSubtype createDefaultSubtype(String mode, String locale);

    String getFilePath(File dir);

    void recycleBitmap(Bitmap bitmap);

    /**
     * KeyboardSettings.runOnWorker and playSoundPool pass their tasks here unchanged; how they run
     * is up to the host.
     */
    void runAsync(Runnable runnable);

    void onStyleSelected(String id);

    void notifyChange(boolean restart, String action, String... extras);

    boolean isTouchEnabled();

    boolean isShowingPopup();

    int getVisibleState();

    float getDensityScale();

    boolean hasSuggestions();

    String getPackageName();

    float getAlpha();

    boolean isFullscreen();

    boolean isInitialized();

    boolean isKeyEnabled(int keyId);
}
