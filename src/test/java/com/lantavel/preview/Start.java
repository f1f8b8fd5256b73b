/*
 * Drives one headless run of the app under Robolectric and writes what it finds to standard
 * output. start() calls installTheme, launch, startSurface and runFrames in that order, because
 * launch waits on the theme load that reads the folder installTheme fills, and the surface size is
 * only known once launch has laid the views out. Everything GL-related is reached through the
 * GlEngine singleton, which nothing in this class creates, so the launched activity must have made
 * it before startSurface runs. The two print overloads walk a view tree depth first, one for
 * Android views and one for GL views, adding two spaces of indent per level.
 */
package com.lantavel.preview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.theme.Layer;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeLayerViewConfig;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.dalravik.scene.engine.theme.ThemeLoader;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: does the phone's part only. The 3-D theme is already installed (unpacked
 * at ThemeLoader's cache folder, as after a verified install); the launcher activity is started
 * through its launcher intent; the main looper runs for five seconds while the GL thread's
 * renderer calls are made once a frame; then it prints what the activity shows: its views, the
 * GL views, the keyboard, the keys pressed and the theme's effect layers. Run it with
 * {@code mvn -q -B test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Simulated frame period; runFrames(5000) therefore draws 5000 / 100 = 50 frames.
     */
    private static final long FRAME_MS = 100;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        installTheme(context);
        Activity activity = launch(context);
        startSurface();
        runFrames(5000);
        System.out.println("started " + activity.getClass().getName());
        print(activity.findViewById(android.R.id.content), "");
        // Root of the GL view tree, the content the activity handed to the engine; the GL dump is
        // indented one step deeper than the Android dump above it.
        GLView root = GlEngine.getInstance().getViewRoot().getView();
        print(root, "  ");
        // Throws NullPointerException if no GL view has this id, and ClassCastException if the
        // view found is not a BaseKeyboardView.
        BaseKeyboardView keyboard = (BaseKeyboardView) root.findViewById(R.id.keyboard_view);
        StringBuilder keys = new StringBuilder("keyboard " + keyboard.getKeyboard().getWidth() + "x"
                + keyboard.getKeyboard().getHeight() + ":");
        // A key at x 0 starts a new printed row, so rows show only if each row's first key sits at
        // the left edge; for example, keys at x 0, 36, 72, 0 print as "\n  q w e\n  a".
        for (Key key : keyboard.getKeyboard().getKeys()) {
            keys.append(key.getX() == 0 ? "\n  " : " ").append(key.getLabel());
        }
        System.out.println(keys);
        // ShadowLog keeps what the code logged under this tag during the run, so these are
        // messages written while the frames ran.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseKeyboardView")) {
            System.out.println(item.msg);
        }
        Theme theme = ThemeManager.getInstance().getTheme();
        // groups and configs are parallel arrays: groups[i] labels configs[i], so both must be
        // reordered together.
        String[] groups = {"base", "core", "click", "overlay", "extra"};
        ThemeLayerViewConfig[] configs = {theme.getBaseLayers(), theme.getCoreLayers(),
                theme.getClickLayers(), theme.getOverlayLayers(), theme.getExtraLayers()};
        for (int i = 0; i < groups.length; i++) {
            StringBuilder line = new StringBuilder("effect layers " + groups[i] + ":");
            // Index 3 is the "overlay" group, so the wrapper-effect note is tied to that position
            // in the arrays.
            if (i == 3 && theme.getEffectManager().getWrapperEffect() != null) {
                line.append(" 3-D theme scene over black");
            }
            // A null group still prints its label with no layers after it.
            if (configs[i] != null) {
                for (Layer layer : configs[i].layers.lists) {
                    line.append(" ").append(layer.getEffectConfig().name).append("(type ")
                            .append(layer.getEffectConfig().type).append(")");
                }
            }
            System.out.println(line);
        }
    }

    /** Unpacks the shipped theme package where a verified install leaves it. */
    public static void installTheme(Context context) throws Exception {
        File dir = ThemeLoader.getThemeCacheDir(context.getFilesDir(), context);
        // The asset opens as a stream, but unzip takes file paths, so the package is copied to a
        // temporary file first.
        File zip = File.createTempFile("theme", ".cmt");
        InputStream in = context.getAssets().open("theme.cmt");
        // The finally closes the asset stream even when the copy fails.
        try {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
        ThemeLoader.unzip(zip.getPath(), dir.getPath());
    }

    /**
     * Starts the launcher activity through its launcher intent, as a phone does, then waits in
     * real time, with the looper's clock standing still, for the theme's load on its worker
     * thread, which a phone finishes within its first frames.
     */
    public static Activity launch(Context context) throws Exception {
        // Returns null when the manifest declares no launcher activity, and then the next line
        // throws NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached and laid out on return.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Waits at most 1000 × 10 ms = 10 s of real time, then returns even if the theme is still
        // loading.
        for (int i = 0; i < 1000 && ThemeManager.getInstance().isLoading(); i++) {
            Thread.sleep(10);
        }
        return activity;
    }

    /** The GL thread's first calls: the surface is made, at the host view's size. */
    public static void startSurface() {
        // The surface view's size comes from the layout done during launch; before that layout it
        // would be 0x0.
        View surface = GlEngine.getInstance().getRootView();
        // Same order as a GLSurfaceView renderer: surface created, then surface changed with the
        // size, then frames.
        GlEngine.getInstance().onSurfaceCreated(null, null);
        GlEngine.getInstance().onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
    }

    /** Runs the main looper for ms, drawing a frame every FRAME_MS as the GL thread does. */
    public static void runFrames(long ms) {
        for (long t = 0; t < ms; t += FRAME_MS) {
            // Advances the main looper's clock by one frame and runs the tasks that fall due, such
            // as posted layouts, before each draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            GlEngine.getInstance().onDrawFrame(null);
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void print(GLView view, String indent) {
        // Views with an id of 0 or below print without a name, because only a positive id is
        // looked up as a resource entry.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof GLViewGroup) {
            for (int i = 0; i < ((GLViewGroup) view).getChildCount(); i++) {
                print(((GLViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
