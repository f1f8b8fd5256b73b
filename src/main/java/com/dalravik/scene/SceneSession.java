/*
 * Wraps one ThemeScene, built from a Context and a ResourceLoader, and forwards each lifecycle,
 * model and variable call to it. The touch controller comes from the scene's overlay and the event
 * dispatcher from its primary script. Settings is an inner view that reads the scene's clip and
 * sleep flags when it is asked, so it always reflects the scene's current model.
 */
package com.dalravik.scene;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalravik.scene.core.EventDispatcher;
import com.dalravik.scene.core.TouchController;

import java.util.HashMap;

import theme_engine.model.SceneModel;
import theme_engine.script.ScriptTarget;

public class SceneSession {

    /**
     * Created in the constructor and never replaced, so every call in this class goes to the same
     * scene.
     */
    private ThemeScene provider;

    public SceneSession(Context context, ResourceLoader resourceLoader) {
        provider = new ThemeScene(context, resourceLoader);
    }

    public TouchController getTouchController() {
        return provider.getOverlay();
    }

    public ScriptTarget getScriptEngine() {
        return provider.getScriptEngine();
    }

    public EventDispatcher getEventDispatcher() {
        // Scroll and prepare events reach the scene through its primary script, not through the
        // overlay.
        return provider.getPrimaryScript();
    }


    public void pause() {
        provider.pause();
    }


    public void onStateChanged() {
        provider.onStateChanged();
    }


    /** What the scene asks of its host, from its model's flags. */
    public Settings getSettings() {
        // A new view is made on each call; it holds no copied values, so its answers follow later
        // changes to the scene's flags.
        return new Settings();
    }

    public class Settings {
        /** A scene not clipped to the keyboard stays put when the keyboard moves. */
        public boolean isDetachRequired() {
            return !provider.isForceClip();
        }

        /** A scene that sleeps on its own has the effects restarted once it is loaded. */
        public boolean isResetRequired() {
            return provider.isAutoSleep();
        }
    }

    public ThemeScene getProvider() {
        return provider;
    }

    public void setVariables(HashMap<String, Object> variables) {
        provider.setVariables(variables);
    }

    public boolean initialize(boolean defLoad) {
        return provider.initialize(defLoad);
    }

    public void setModel(SceneModel model) {
        provider.setModel(model);
    }


    public void release() {
        provider.release();
    }


    public void resume() {
        provider.resume();
    }

    /**
     * Supplied by the host so the scene can read strings and bitmaps from a theme without knowing
     * where the theme is stored.
     */
    public interface ResourceLoader {

        void clear();

        String getPackageName();


        String loadString(String relPath, String fileName);


        Bitmap loadBitmap(String relPath, String fileName);
    }
}
