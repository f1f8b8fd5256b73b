/*
 * Keeps the current Theme as a process-wide singleton and tracks whether its effects are still
 * loading. init, or the first getTheme, installs the bundled asset theme; setTheme marks it
 * loading and checks for a sounds folder. Listeners registered while loading are queued and told
 * by release, and later ones are told immediately. The listeners list is the lock for loading, and
 * callbacks always run outside it.
 */
package com.android.inputmethod.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.lantavel.common.utils.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the keyboard theme in use: the one the app ships (assets folder THEME_FOLDER), loaded by
 * init or on first use. The theme counts as loading until its effects release it
 * (GlEffectManager.finish); then the listeners are told. A theme with a SOUNDS_FOLDER plays its own
 * key sounds, named by getSoundName.
 */
public class ThemeManager {
    public static final String THEME_FOLDER = "keyboard_theme";
    public static final String SOUNDS_FOLDER = "sounds";

    private static final ThemeManager instance = new ThemeManager();
    private final ArrayList<ThemeChangeListener> listeners = new ArrayList<>();
    private Context context;
    private Theme theme;
    /**
     * Starts true, so listeners added before any theme is set wait for the first release.
     */
    private volatile boolean loading = true;
    /** Whether the theme's own key sounds are played instead of the system clicks. */
    public boolean customSoundEnabled;

    /** Told when the theme is ready; each listener takes the callback it needs. */
    public interface ThemeChangeListener {
        /** The theme has loaded and shows. */
        default void showGreeting() {
        }

        /** The theme draws the background, so views drop their own. */
        default void clearBackground() {
        }
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        setTheme(new Theme(this.context, THEME_FOLDER, true));
    }

    /** Makes the theme current; it loads until its effects release it. */
    public void setTheme(Theme theme) {
        this.theme = theme;
        // Each new theme starts loading again; release notifies only while this flag is true, so a
        // second release for the same theme does nothing.
        loading = true;
        String[] sounds = null;
        try {
            // Assets list an absent folder as an empty array, while File.list returns null; both
            // count as no custom sound below.
            sounds = theme.isFromAssets() ? context.getAssets().list(theme.getPath() + "/" + SOUNDS_FOLDER)
                    : new File(theme.getPath(), SOUNDS_FOLDER).list();
        } catch (IOException e) {
            sounds = null;
        }
        customSoundEnabled = sounds != null && sounds.length > 0;
    }

    public Theme getTheme() {
        // Covers callers that run before init: it installs the asset theme when the app context is
        // known, and otherwise returns null.
        if (theme == null && AppContext.getInstance().getContext() != null) {
            init(AppContext.getInstance().getContext());
        }
        return theme;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A listener added once the theme has loaded is told at once, so one that checks isLoading
     * first and registers after cannot miss a release made in between on the loading thread.
     */
    public void addListener(ThemeChangeListener listener) {
        synchronized (listeners) {
            if (loading) {
                // Registering the same listener twice while loading still gets it told only once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                return;
            }
        }
        // Runs outside the lock, so a callback that calls back into this manager cannot deadlock.
        tell(listener);
    }

    /**
     * The theme's effects have what they need (the 3-D scene is loaded, or there is none): the
     * theme is no longer loading, and the listeners are told.
     */
    public void release() {
        ArrayList<ThemeChangeListener> told;
        synchronized (listeners) {
            if (!loading) {
                return;
            }
            loading = false;
            // Listeners are copied under the lock and told outside it; the list is kept, so after
            // setTheme starts loading again, the next release tells the same listeners again.
            told = new ArrayList<>(listeners);
        }
        for (ThemeChangeListener listener : told) {
            tell(listener);
        }
    }

    private static void tell(ThemeChangeListener listener) {
        // clearBackground always runs before showGreeting.
        listener.clearBackground();
        listener.showGreeting();
    }

    /** The name of a key's sound: space, return and delete have their own, other keys share one. */
    public static String getSoundName(int code) {
        // Codes 32 and 10 are the space and newline character codes; e.g. getSoundName(32) is
        // "space", and any code without a case, such as 0, gives "standard".
        switch (code) {
            case 32:
                return "space";
            case 10:
                return "return";
            case -5:
                return "delete";
            default:
                return "standard";
        }
    }

    /** Whether the sounds are files of a theme on disk rather than assets. */
    public boolean isSoundFromTheme() {
        return theme != null && !theme.isFromAssets();
    }

    /**
     * The theme's sound file for a key, or null when it has none; with fallback, a key without its
     * own sound takes the standard one.
     */
    public File getSoundFile(int code, boolean fallback) {
        // E.g. code 32 looks for <theme>/sounds/space.wav; if that file is absent and fallback is
        // set, the call repeats with code 0 (standard.wav) and fallback off, so it stops after one
        // retry.
        File file = new File(theme.getPath(), SOUNDS_FOLDER + "/" + getSoundName(code) + ".wav");
        if (!file.exists() && fallback) {
            return getSoundFile(0, false);
        }
        return file.exists() ? file : null;
    }

    /** The theme's sound asset for a key, or null when it has none; fallback as getSoundFile. */
    public AssetFileDescriptor getSoundDescriptor(int code, boolean fallback) {
        try {
            return theme.openAssetFd(SOUNDS_FOLDER + "/" + getSoundName(code) + ".wav");
        } catch (IOException e) {
            // A failed open, such as a missing asset, retries once with the standard sound and no
            // further fallback.
            return fallback ? getSoundDescriptor(0, false) : null;
        }
    }
}
