/*
 * Builds and drives the keyboard's layered GL effects from a Theme. The constructor creates effect
 * contexts for the base, core, click, overlay and extra layer groups and records them in
 * layerEffects for bulk pause, resume and reset. It also decides whether a black background and a
 * shader wrapper are needed. Touch events pass through onTouchEvent to each layer and then into
 * IconsXmlReader's touch state. Drawing is split between drawBackground for the overlay,
 * drawCoreLayer, and drawAll for the scene update followed by the base and click layers. Core and
 * click contexts are always built; base, overlay and extra may stay null.
 */
package com.android.inputmethod.keyboard.glEffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.base.effect.ShaderEffect;
import com.android.inputmethod.keyboard.glEffect.layer.EmptyLayerList;
import com.android.inputmethod.keyboard.glEffect.view.EffectView;
import com.android.inputmethod.theme.Layer;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.dalravik.scene.engine.theme.IconsXmlReader;
import com.elbelix.engine.scene.render.SceneRenderer;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.keyboard.settings.KeyboardSettings;

import java.util.ArrayList;

public class GlEffectManager {
    private KeyEffectContext baseLayer;
    private TouchController touchController;
    private ThemeLayerGlRenderer renderer;
    private KeyClickEffect clickLayer;
    private SceneRenderer sceneRenderer;
    private Context context;
    private EffectContext extraLayer;
    private EffectContext coreLayer;
    private EffectContext overlayLayer;
    /**
     * Set only by finish(), which the constructor itself calls for an overlay without a black
     * background.
     */
    private boolean finished = false;
    /**
     * True when a type-28 overlay exists, when the black-background wrapper is added, or when an
     * overlay has no black background. finish() releases the ThemeManager only in that case.
     */
    private boolean layered = false;
    /**
     * When set, drawBackground fills the canvas black before drawing the overlay.
     */
    private boolean blackBackground = false;
    /**
     * Clears IconsXmlReader's running flag when run.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            IconsXmlReader.setRunning(false);
        }
    };
    private ShaderEffect wrapperEffect;
    private GlEffectHost renderHelper;
    private EffectView effectView;
    private MotionTracker motionTracker;
    private boolean active = true;
    /**
     * Filled in construction order: base if present, core, click, overlay if present, extra if
     * present. pause, resume and reset walk it in that order.
     */
    private ArrayList<EffectContext> layerEffects = new ArrayList<>();

    private void addLayer(EffectContext effectContext) {
        this.layerEffects.add(effectContext);
    }

    public ThemeLayerGlRenderer getRenderer() {
        return this.renderer;
    }

    public void startTouch() {
        this.touchController.start();
    }

    public GlEffectManager(Context context, Theme theme) {
        this.touchController = new TouchController(this);
        this.renderHelper = new GlEffectHost(this);
        this.renderer = new ThemeLayerGlRenderer(theme);
        this.renderer.setRenderHost(this);
        this.context = context;
        this.sceneRenderer = new SceneRenderer(context);
        // Local copy that a type-28 overlay layer can later switch to true; the check before
        // finish() reads the updated value.
        boolean hasBlackBackground = theme.hasBlackBackground();
        boolean hasOverlayLayers = theme.getOverlayLayers() != null && theme.getOverlayLayers().layers.lists.size() > 0;
        if (theme.getBaseLayers() != null && theme.getBaseLayers().layers.lists.size() > 0) {
            this.baseLayer = new KeyEffectContext(this, theme, theme.getBaseLayers().layers.lists);
            addLayer(this.baseLayer);
        }
        if (theme.getCoreLayers() == null || theme.getCoreLayers().layers.lists.size() <= 0) {
            // An empty layer list still produces a context, so coreLayer is never null.
            this.coreLayer = new EffectContext(this, theme, new EmptyLayerList());
        } else {
            this.coreLayer = new EffectContext(this, theme, theme.getCoreLayers().layers.lists);
        }
        addLayer(this.coreLayer);
        if (theme.getClickLayers() == null || theme.getClickLayers().layers.lists.size() <= 0) {
            // Without click layers the two-argument constructor is used, which still yields a
            // click context.
            this.clickLayer = new KeyClickEffect(this, theme);
        } else {
            this.clickLayer = new KeyClickEffect(this, theme, theme.getClickLayers().layers.lists);
        }
        addLayer(this.clickLayer);
        // The overlay context exists only when there are overlay layers or the theme asks for a
        // black background.
        if (hasOverlayLayers || hasBlackBackground) {
            boolean frameOverlayKept = false;
            if (hasOverlayLayers) {
                // Only the first overlay layer of type 28 is kept; it is drawn over a black background.
                ArrayList<Layer> laterFrameLayers = new ArrayList<>();
                // Later type-28 layers are only collected here and removed after the loop, so the
                // indexed walk never sees the list shrink. For types [28, 5, 28] the list becomes
                // [28, 5].
                for (int i = 0; i < theme.getOverlayLayers().layers.lists.size(); i++) {
                    Layer layer = theme.getOverlayLayers().layers.lists.get(i);
                    if (layer.getEffectConfig().type == 28) {
                        this.layered = true;
                        if (frameOverlayKept) {
                            laterFrameLayers.add(layer);
                        } else {
                            this.blackBackground = true;
                            frameOverlayKept = true;
                        }
                        hasBlackBackground = true;
                    }
                }
                for (int i = 0; i < laterFrameLayers.size(); i++) {
                    theme.getOverlayLayers().layers.lists.remove(laterFrameLayers.get(i));
                }
                laterFrameLayers.clear();
                // Built from the list after removal, so it holds at most one type-28 layer.
                this.overlayLayer = new EffectContext(this, theme, theme.getOverlayLayers().layers.lists);
            } else {
                // A null list is passed when only a black background was requested.
                this.overlayLayer = new EffectContext(this, theme, null);
            }
            addLayer(this.overlayLayer);
            // A black background with no type-28 layer gets a default-config ShaderEffect added to
            // the overlay, and that effect is exposed through getWrapperEffect.
            if (!frameOverlayKept && hasBlackBackground) {
                this.layered = true;
                this.wrapperEffect = new ShaderEffect(this.overlayLayer, new EffectConfig());
                this.overlayLayer.addHandler(this.wrapperEffect);
                this.blackBackground = true;
            }
        }
        if (theme.getExtraLayers() != null && theme.getExtraLayers().layers.lists.size() > 0) {
            this.extraLayer = new EffectContext(this, theme, theme.getExtraLayers().layers.lists);
            addLayer(this.extraLayer);
        }
        this.motionTracker = new MotionTracker(this);
        // Overlay layers with no type 28 on a theme without a black background mark the manager
        // layered and finished at once, which releases the ThemeManager.
        if (this.overlayLayer != null && !hasBlackBackground) {
            this.layered = true;
            finish();
        }
    }

    /**
     * Resumes every layer context first, then the scene renderer.
     */
    public void resumeLayers() {
        for (int i = 0; i < this.layerEffects.size(); i++) {
            this.layerEffects.get(i).resume();
        }
        this.sceneRenderer.resume();
    }

    public KeyEffectContext getBaseLayer() {
        return this.baseLayer;
    }

    public EffectContext getCoreLayer() {
        return this.coreLayer;
    }

    /**
     * Pauses in the same order as resumeLayers: layers first, then the scene renderer.
     */
    public void pauseLayers() {
        for (int i = 0; i < this.layerEffects.size(); i++) {
            this.layerEffects.get(i).pause();
        }
        this.sceneRenderer.pause();
    }

    public void drawRenderer(Canvas canvas) {
        if (this.renderer != null) {
            this.renderer.drawOnCanvas(canvas);
        }
    }

    public void releaseKeyEvent(Key key) {
        // Does nothing when there is no renderer or draw queue; mirrors dispatchKeyEvent.
        if (this.renderer != null && this.renderer.getDrawQueue() != null) {
            this.renderer.getDrawQueue().releaseKey(key);
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void release() {

    }

    public ShaderEffect getWrapperEffect() {
        return this.wrapperEffect;
    }

    public void drawCoreLayer(Canvas canvas) {
        if (this.coreLayer != null) {
            this.coreLayer.drawWithBatch(canvas);
        }
    }

    /**
     * Every layer sees the event before IconsXmlReader is updated. Cancel ends the touch the same
     * way as up.
     */
    public void onTouchEvent(MotionEvent motionEvent, boolean overlap) {
        // The tracker sees the event before any layer.
        this.motionTracker.track(motionEvent);
        // Dispatch order is core, base, overlay, extra, click, which differs from the layerEffects
        // order. Each present layer gets the same event and overlap flag.
        if (this.coreLayer != null) {
            this.coreLayer.dispatchTouch(motionEvent, overlap);
        }
        if (this.baseLayer != null) {
            this.baseLayer.dispatchTouch(motionEvent, overlap);
        }
        if (this.overlayLayer != null) {
            this.overlayLayer.dispatchTouch(motionEvent, overlap);
        }
        if (this.extraLayer != null) {
            this.extraLayer.dispatchTouch(motionEvent, overlap);
        }
        if (this.clickLayer != null) {
            this.clickLayer.dispatchTouch(motionEvent, overlap);
        }
        // getAction() is not masked, so secondary-pointer actions fall to default and leave
        // IconsXmlReader unchanged.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                IconsXmlReader.setTouching(true);
                // x is view-relative from getX() while y is screen-relative from getRawY().
                IconsXmlReader.setTouchStart((int) motionEvent.getX(), (int) motionEvent.getRawY());
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                IconsXmlReader.setTouching(false);
                IconsXmlReader.setTouchEnd((int) motionEvent.getX(), (int) motionEvent.getRawY());
                return;
            case MotionEvent.ACTION_MOVE:
                IconsXmlReader.setTouchMove((int) motionEvent.getX(), (int) motionEvent.getRawY());
                return;
            default:
                return;
        }
    }

    public void attachView(EffectView effectView) {
        this.effectView = effectView;
        // The view is stored before it attaches back, so getEffectView already returns it during
        // attach.
        effectView.attach(this);
    }

    /** The view the effects show in; null before attachView. */
    public EffectView getEffectView() {
        return effectView;
    }

    public void drawAll(BatchPool batchPool, ShapeClipItem shapeClipItem) {
        // Once a frame, before reset() stops it: the sensor's newest values go to the layers.
        this.sceneRenderer.render();
        if (getBaseLayer() != null) {
            getBaseLayer().draw(batchPool, shapeClipItem);
        }
        // Drawn after the base layer so clicks sit on top. No null check is needed because
        // clickLayer is always built.
        getClickLayer().draw(batchPool, shapeClipItem);
    }

    public boolean handleKey(Key key) {
        // Returns true only when a base layer exists to take the key.
        if (this.baseLayer != null) {
            this.baseLayer.handleKey(key);
            return true;
        }
        return false;
    }

    public void onDrawDone(BatchPool batchPool, ShapeClipItem shapeClipItem) {

    }

    public GlEffectHost getRenderHelper() {
        return this.renderHelper;
    }

    public void startEffects() {
        if (getBaseLayer() != null) {
            getBaseLayer().start();
        }
        // The click layer is always activated, even when there is no base layer.
        getClickLayer().activate();
    }

    public void resetLayers() {
        // Calls reset on every layer context; unlike reset() below, the scene renderer and touch
        // controller are not stopped.
        for (int i = 0; i < this.layerEffects.size(); i++) {
            this.layerEffects.get(i).reset();
        }
    }

    public boolean isLayered() {
        return this.layered;
    }

    public TouchController getTouchController() {
        return this.touchController;
    }

    public KeyClickEffect getClickLayer() {
        return this.clickLayer;
    }

    public SceneRenderer getSceneRenderer() {
        return this.sceneRenderer;
    }

    public void stopEffects() {
        // Stops scene rendering and touch tracking but leaves the layer contexts untouched.
        this.sceneRenderer.stop();
        this.touchController.stop();
    }

    public void finish() {
        this.finished = true;
        // Theme resources are released only for layered setups.
        if (this.layered) {
            ThemeManager.getInstance().release();
        }
    }

    public void drawBackground(Canvas canvas) {
        // Stays 0 when KeyboardSettings has no instance.
        int offset = 0;
        if (KeyboardSettings.getInstance() != null) {
            offset = KeyboardSettings.getInstance().getOffset();
        }
        if (this.overlayLayer != null) {
            // The black fill goes down first so the overlay draws over it.
            if (this.blackBackground) {
                canvas.drawColor(Color.BLACK);
            }
            // Negated so the overlay moves against the keyboard offset; an offset of 40 gives
            // setOffset(-40).
            this.overlayLayer.setOffset(-offset);
            this.overlayLayer.drawWithBatch(canvas);
        }
    }

    /**
     * Stops the base layer, clears the extra layer, then stops the scene renderer and touch
     * controller through stopEffects.
     */
    public void reset() {
        if (getBaseLayer() != null) {
            getBaseLayer().stop();
        }
        if (this.extraLayer != null) {
            this.extraLayer.clear();
        }
        stopEffects();
    }

    public void dispatchKeyEvent(Key key) {
        if (this.renderer != null && this.renderer.getDrawQueue() != null) {
            // Sends the key to the renderer's draw queue only when both the renderer and its queue
            // exist.
            this.renderer.getDrawQueue().sendKey(key);
        }
    }

    public Context getContext() {
        return this.context;
    }
}
