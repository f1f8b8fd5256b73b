package com.android.inputmethod.theme;

import com.lantavel.common.utils.AppContext;

/**
 * Holds the keyboard theme in use: the one the app ships (assets folder THEME_FOLDER), loaded on
 * first use. The theme counts as loading until its effects release it (GlEffectManager.finish).
 */
public class ThemeManager {
    public static final String THEME_FOLDER = "keyboard_theme";

    private static final ThemeManager instance = new ThemeManager();
    private Theme theme;
    private boolean loading = true;

    public static ThemeManager getInstance() {
        return instance;
    }

    public Theme getTheme() {
        if (theme == null && AppContext.getInstance().getContext() != null) {
            theme = new Theme(AppContext.getInstance().getContext(), THEME_FOLDER, true);
        }
        return theme;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The theme's effects have what they need (the 3-D scene is loaded, or there is none): the
     * theme is no longer loading.
     */
    public void release() {
        loading = false;
    }
}
