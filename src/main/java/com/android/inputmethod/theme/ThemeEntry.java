package com.android.inputmethod.theme;

/**
 * The theme an effect config came from (EffectConfig.themeEntry); nothing reads it yet.
 */
public class ThemeEntry {
}
