/*
 * Owns at most one loaded SceneSession and forwards pause, resume, touch, scroll and render
 * preparation to it while it exists. load builds a ResourceProvider and a new session, then parses
 * or loads the theme folder into a SparseArray. Only when that array is non-null does it hand the
 * resources to the provider, set the variables, initialize the session, start its sounds and keep
 * the session. resize writes the shared static viewport size first, then sends it as a scroll and
 * a touch before telling the session its state changed.
 */
package com.dalravik.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ViewConfiguration;

import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.dalravik.scene.sprite.SpriteBatch;
import com.elbelix.animation.ProductIdHolder;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.dalravik.scene.engine.theme.ThemeLoader;

import java.io.File;
import java.util.HashMap;

public final class SoundSceneManager {

    private SceneSession session;

    /**
     * Returns null from both loaders until setResources is called, and falls back to the package
     * name "default" once clear has removed the context.
     */
    class ResourceProvider implements SceneSession.ResourceLoader{

        private Context context;

        private SparseArray<Object> resources;

        @Override
        public String getPackageName() {
            if (context != null) {
                return context.getPackageName();
            }
            return "default";
        }

        @Override
        public Bitmap loadBitmap(String relPath, String fileName) {
            if (resources != null) {
                // Icons are always decoded for the extra-high density bucket, whatever the device
                // density is.
                return ThemeLoader.loadIconBitmap(context, relPath, fileName, DisplayMetrics.DENSITY_XHIGH, resources);
            }
            return null;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setResources(SparseArray<Object> resources) {
            this.resources = resources;
        }

        @Override
        public String loadString(String relPath, String fileName) {
            if (resources != null) {
                return ThemeLoader.getIconPath(relPath, fileName, resources);
            }
            return null;
        }

        @Override
        public void clear() {
            context = null;
            resources = null;
        }
    }


    public void pause(){
        if (session != null) {
            session.pause();
        }
    }


    /**
     * Dropping the reference makes isLoaded false and turns every forwarding method into a no-op.
     */
    public void destroy(){
        if (session != null) {
            session.release();
            session = null;
        }
    }


    public SceneSession getSession() {
        return session;
    }


    /**
     * Only sets the static product id; the current session is not reloaded here.
     */
    public void selectScene(int productId) {
        ProductIdHolder.setProductId(productId);
    }


    public void dispatchTouch(int width, int height) {
        if (session != null && session.getTouchController() != null) {
            // The size is delivered as a touch at point (0, 0) with no event object.
            session.getTouchController().onTouch(width, height, 0.0f, 0.0f, null);
        }
    }

    public void dispatchScroll(int width, int height, float position) {
        if (session != null && session.getEventDispatcher() != null) {
            session.getEventDispatcher().onScroll(width, height, position, null);
        }
    }


    public void load(Context context, File themeDir, boolean preParsedTheme) {
        ResourceProvider resourceProvider = new ResourceProvider();
        resourceProvider.setContext(context);
        // Touch slop is stored statically, so the value read from this context applies to all
        // readers.
        IconsXmlReader.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // This local shadows the field, which is assigned only after a successful load. If the
        // theme yields no resources, any earlier session stays in place and isLoaded is unchanged.
        SceneSession session = new SceneSession(context, resourceProvider);
        // The theme folder's absolute path is the base of its files.
        session.getProvider().getResourceLoader().setBasePath(themeDir.getAbsolutePath());

        SparseArray<Object> resources;
        // Chooses between parseTheme and loadTheme, depending on whether the folder was already
        // parsed.
        if (preParsedTheme) {
            resources = ThemeLoader.parseTheme(themeDir, session);
        } else {
            resources = ThemeLoader.loadTheme(context, themeDir, session);
        }
        if (resources != null) {
            // Resources are given to the provider before initialize, so loads made through it
            // during initialization can resolve.
            resourceProvider.setResources(resources);
            // entry 2 holds the theme variables
            HashMap<String, Object> variables = (HashMap<String, Object>) resources.get(2);
            session.setVariables(variables);
            session.initialize(false);
            // Sound loading starts after initialize, using the same variables map that holds the
            // "3DSounds" group.
            session.getProvider().getSoundManager().init(variables);
            this.session = session;
        }
    }


    public void prepare(RenderContext renderContext) {
        if (session != null) {
            // Sprites are prepared between the batch begin and end calls.
            SpriteBatch.begin();
            if (session.getEventDispatcher() != null) {
                session.getEventDispatcher().prepare(renderContext);
            }
            if (session.getTouchController() != null) {
                session.getTouchController().prepare(renderContext);
            }
            SpriteBatch.end();
        }
    }


    public void resume() {
        if (session != null) {
            session.resume();
        }
    }

    public boolean isLoaded() {
        return session != null;
    }

    public void resize(int width, int height, float position ) {
        // Static viewport, so the size applies to every session. It is then sent as a scroll and a
        // touch before the session's state is updated.
        IconsXmlReader.Viewport.width = width;
        IconsXmlReader.Viewport.height = height;

        dispatchScroll(width, height, position);
        dispatchTouch(width, height);

        // With no session loaded, only the viewport is updated; both dispatch calls above also
        // skip.
        if (session != null) {
            session.onStateChanged();
        }
    }

}
