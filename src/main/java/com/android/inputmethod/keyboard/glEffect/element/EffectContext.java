/*
 * Holds the effects built from a theme's layers and draws them through a BatchPool that a
 * GLES20RecordingCanvas calls. On each frame the pool's prepare step records the clip item's
 * translation and size, with the y shift added, and then prepares every handler. Its draw step
 * advances the fade, sets the render alpha from the item and draws the handlers. An eased fade
 * value attaches the handlers when it starts and detaches them when it stops. setEnabled only
 * stores a pending state, which is copied into the live flag at the start of the next frame and
 * then gates touch dispatch and drawing.
 */
package com.android.inputmethod.keyboard.glEffect.element;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.animation.EasedValue;
import com.android.inputmethod.theme.Layer;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.android.inputmethod.keyboard.glEffect.Commander;
import com.dalravik.scene.SceneManager.Transformable;

import java.util.ArrayList;

public class EffectContext {
    private Theme theme;
    private ArrayList<TouchHandler> handlers;
    private BatchPool batch;
    private float scale;
    private float offsetX;
    private float offsetY;
    private float width, height;
    private int shift;
    private boolean hasHandlers = false;
    /**
     * Pending value from setEnabled; enabled below is the value in force for the current frame.
     */
    private boolean enabledSetting = true;
    private boolean enabled = true;
    /**
     * Tracks whether the handlers were last told onAttached or onDetached.
     */
    private boolean attached = false;
    private EasedValue fade;
    private GlEffectManager manager;

    public EffectContext(GlEffectManager manager, Theme theme) {
        this(manager, theme, null);
    }

    public EffectContext(GlEffectManager manager, Theme theme,
            ArrayList<Layer> layers) {
        this.manager = manager;
        this.theme = theme;
        initialize();
        if (null != layers) {
            addLayers(layers);
        }
    }

    private void initialize() {
        // Starting the fade attaches the handlers and stopping it detaches them, so fadeIn and
        // fadeOut also control attachment.
        fade = new EasedValue() {
            @Override
            public void onStart() {
                attachHandlers();
            }

            @Override
            public void onStop() {
                detachHandlers();
            }
        };

        handlers = new ArrayList<TouchHandler>();
        batch = new BatchPool() {

            @Override
            public void prepare(ShapeClipItem item) {
                // These are stored before prepareFrame runs, so handlers that read the offsets or
                // size while preparing get the values for this frame.
                offsetX = item.translateX;
                offsetY = item.translateY + shift;
                width = item.width;
                height = item.height;

                prepareFrame(this, item);
            }

            @Override
            public void draw(ShapeClipItem item) {
                updateFade();

                // The item's alpha is scaled to the 0–255 range; for example, 0.5 gives 127.5.
                RenderState.update(item.transform, 255.0f * item.alpha);

                drawHandlers();
            }
        };

        // Clipping is off by default; enableClip turns it on.
        batch.setSkipClip(true);
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void fadeIn() {
        fade.fadeIn();
    }

    public ArrayList<TouchHandler> getHandlers() {
        return handlers;
    }

    public void releaseHandlers() {
        for (int index = 0; index < handlers.size(); index++) {
            handlers.get(index).onRelease();
        }
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * The attached flag makes each transition notify handlers once; repeated calls do nothing.
     */
    public void detachHandlers() {
        if (attached) {
            attached = false;
            for (int i = 0; i < handlers.size(); i++) {
                handlers.get(i).onDetached();
            }
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Any other kind of canvas draws nothing.
     */
    public final void drawWithBatch(Canvas canvas) {
        if (canvas instanceof GLES20RecordingCanvas) {
            ((GLES20RecordingCanvas) canvas).drawCommander(batch);
        }
    }

    /**
     * This checks the flag applied at the last frame start, so a setEnabled call during a frame
     * only changes touch handling from the next prepare.
     */
    public final void dispatchTouch(MotionEvent ev, boolean inside) {
        if (enabled) {
            for (int i = 0; i < handlers.size(); i++) {
                handlers.get(i).onTouchEvent(ev, inside);
            }
        }
    }

    public void addHandler(TouchHandler handler) {
        // Null is ignored, so a layer the factory cannot build does not add an entry.
        if (null != handler) {
            handlers.add(handler);
            onHandlerAdded(handler);
            hasHandlers = true;
        }
    }

    /**
     * Empty here and called after each non-null handler is added; subclasses can override it.
     */
    public void onHandlerAdded(TouchHandler handler) {

    }

    public void addEffect(EffectConfig info) {
        TouchHandler handler = LayerEffectFactory.create(this, theme, info);
        addHandler(handler);
    }

    public void prepareFrame(BatchPool batch, ShapeClipItem item) {
        // The pending enabled state takes effect at the start of a frame
        enabled = enabledSetting;
        if (enabled) {
            for (int i = 0; i < getHandlers().size(); i++) {
                getHandlers().get(i).prepareFrame(batch, item);
            }
        }
    }

    public void addLayered(Transformable item, int layer) {
        // The layer is set before the item is registered with the scene renderer.
        item.layer = layer;
        getManager().getSceneRenderer().addTransformable(item);
    }

    public void setEnabled(boolean enabled) {
        // Only the pending value changes here; drawing and touch dispatch see it after the next
        // prepareFrame.
        if (enabled != enabledSetting) {
            enabledSetting = enabled;
        }
    }

    public void addLayers(ArrayList<Layer> layers) {
        // An exception ends the loop, so earlier layers stay added and later ones are skipped; if
        // the third layer throws, only the first two have effects.
        try {
            for (int i = 0; i < layers.size(); i++) {
                addEffect(layers.get(i).getEffectConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFade() {
        fade.update();
    }

    public EasedValue getFade() {
        return fade;
    }

    public void enableClip() {
        batch.setForceClipEnabled(true);
        batch.setSkipClip(false);
    }

    /**
     * Guarded like detachHandlers, so handlers are notified only on a real change of state.
     */
    public void attachHandlers() {
        if (!attached) {
            attached = true;
            for (int i = 0; i < handlers.size(); i++) {
                handlers.get(i).onAttached();
            }
        }
    }

    public GlEffectManager getManager() {
        return manager;
    }

    public void fadeOut() {
        fade.fadeOut();
    }

    public ArrayList<TouchHandler> getTouchHandlers() {
        return handlers;
    }

    public void drawHandlers() {
        if (enabled) {
            for (int i = 0; i < handlers.size(); i++) {
                handlers.get(i).drawWithBlend();
            }
        }
    }

    /** Prepares the handlers for this frame and draws them, as the batch pool would. */
    public void draw(BatchPool batch, ShapeClipItem item) {
        prepareFrame(batch, item);
        drawHandlers();
    }

    /** The keyboard's key sprite batch that key effects attach to. */
    public Commander getRoot() {
        return manager.getRenderer().getDrawQueue();
    }

    public void resume() {
        // Attachment happens through the fade's onStart callback, not directly here.
        fadeIn();
    }

    public void pause() {
        fadeOut();
    }

    /** Restarts every effect: each handler is detached and attached again. */
    public void reset() {
        // This calls the handlers directly and leaves the attached flag unchanged, so each handler
        // is notified even if it is already detached.
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).onDetached();
            handlers.get(i).onAttached();
        }
    }

    /** Drops touches and drawing from the next frame on. */
    public void clear() {
        setEnabled(false);
    }

    public void activate() {
        setEnabled(true);
    }

    /** Shifts the layer by offset pixels in y, on top of its item's translation. */
    public void setOffset(int offset) {
        // Stored and added to the item's y translation at the next prepare step.
        shift = offset;
    }

    /** The width of the area the layer was last drawn in. */
    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
