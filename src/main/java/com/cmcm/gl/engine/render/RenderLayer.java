/*
 * Keeps one node's draw entries and runs its frame pass in two steps. updateState merges the
 * parent's dirty flag, always-draw flag and alpha into the owner's RenderState. It also rebuilds
 * the world matrix when needed and sets needsDraw, visible and hardwareLayer. draw then replays
 * the entries, and for a hardware layer it wraps them in the SpriteRenderer's prepare and release.
 * After that it hands the layer texture to a listener or to the SpriteRenderer. Layers come from a
 * shared ObjectPool through obtain and go back through recycle, which drops the owner and releases
 * every entry.
 */
package com.cmcm.gl.engine.render;

import android.opengl.Matrix;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.c3dengine.display.DisplayInfo;
import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.draw.texture.TextureDrawer;
import com.cmcm.gl.engine.math.MatrixUtils;
import com.cmcm.gl.engine.math.Projection;
import com.cmcm.gl.engine.recycle.Recyclable;
import com.cmcm.gl.engine.recycle.RecycleQueue;
import com.cmcm.gl.engine.pool.ObjectPool;

import java.util.ArrayList;

/**
 * A pooled list of draw entries for one node. updateState decides the frame's visibility and layer
 * use, and draw acts on those decisions.
 */
public class RenderLayer extends ArrayList<DrawBatch.Entry> implements Recyclable {
    /**
     * Shared by all layers: each obtain stamps the current value as the new layer's order and then
     * increments it, so orders rise in obtain sequence.
     */
    private static int layerCount;// 渲染层个数
    private static ArrayList<Object> cache = new ArrayList<>();

    private int order;
    private EffectNode owner;
    private boolean visible;
    private boolean hardwareLayer;
    /**
     * Makes recycle run once per use: a second call, such as onRecycle after an explicit recycle,
     * neither clears nor pools the layer again; obtain resets it.
     */
    private boolean recycled = false;
    private boolean needsDraw;
    private static RenderLayerFactory pool = new RenderLayerFactory();
    /**
     * One shared instance that every createViewportState call rewrites, so a returned state holds
     * only until the next call.
     */
    private static RenderState viewportState = new RenderState();
    private int width;
    private int height;

    /**
     * Only the pool's factory constructs layers, and each construction bumps the engine's layer
     * counter.
     */
    private RenderLayer() {
        EngineCounters.renderLayerCount++;
    }

    /**
     * With a parent, world = parent world × local, recomputed only when either side is dirty or
     * the parent object changed. The item is then marked dirty, so its own children see a dirty
     * parent and recompute too. A root always recomputes from the projection matrix and stays
     * clean. The matrix counter is bumped only on a recompute.
     */
    private void applyTransform(RenderState parentState) {
        RenderState itemState = this.owner.state;
        if (parentState != null) {
            if (itemState.matrixDirty || parentState.matrixDirty || itemState.parent != parentState) {
                itemState.matrixDirty = true;
                itemState.parent = parentState;
                Matrix.multiplyMM(itemState.worldMatrix, 0, parentState.worldMatrix, 0, itemState.localMatrix, 0);
                // The cached offsets belong to the old matrix, so they are zeroed whenever the
                // world matrix changes.
                itemState.cachedX = 0.0f;
                itemState.cachedY = 0.0f;
            } else {
                itemState.matrixDirty = false;
                return;
            }
        } else {
            itemState.matrixDirty = false;
            Matrix.multiplyMM(itemState.worldMatrix, 0, Projection.matrix, 0, itemState.localMatrix, 0);
        }
        EngineCounters.countMatrixUpdate();
    }

    /**
     * Resets the recycled guard before reuse and gives each obtained layer the next global order.
     */
    public static RenderLayer obtain(EffectNode owner) {
        RenderLayer layer = (RenderLayer) pool.obtain();
        layer.recycled = false;
        layer.setOwner(owner);
        layer.setOrder(layerCount);
        ++layerCount;
        return layer;
    }

    private static boolean tryRecycle(RenderLayer layer) {
        return !pool.recycle(layer);
    }

    @Override
    public void onRecycle() {
        this.recycle();
    }

    /**
     * Example: with a window height of 1920 and h of 1080, offsetY is 840. Content is translated
     * by -840 in y before the projection is applied, the clip spans y 840 to 1920, and the clip
     * offset is (0, 840) at unit scale.
     */
    public static RenderState createViewportState(int w, int h) {
        Matrix.setIdentityM(viewportState.worldMatrix, 0);
        int offsetY = DisplayInfo.windowHeight - h;
        MatrixUtils.translate(viewportState.worldMatrix, 0f, -offsetY, .0f);
        Matrix.multiplyMM(viewportState.worldMatrix, 0, Projection.matrix, 0, viewportState.worldMatrix, 0);
        viewportState.clip.set(0.0f, offsetY, w, offsetY + h);
        viewportState.clip.offset[0] = 0f;
        viewportState.clip.offset[1] = offsetY;
        viewportState.clip.scaleX = 1;
        viewportState.clip.scaleY = 1;
        return viewportState;
    }

    /**
     * Tests the same bit that markUpdate sets and ignores all other bits of flag.
     */
    public static boolean hasUpdateFlag(int flag) {
        return (flag & 2) == 2;
    }

    /**
     * Queues the layer on RecycleQueue instead of recycling it at once.
     */
    public void returnToPool() {
        RecycleQueue.add(this);
    }

    public boolean isHardwareLayer() {
        return hardwareLayer;
    }

    public boolean isNeedsDraw() {
        return needsDraw;
    }

    public boolean isVisible() {
        return visible;
    }

    private void setOwner(EffectNode owner) {
        this.owner = owner;
    }

    /**
     * Updates the owner's clip from its state, the parent's state and this layer's size, so it has
     * a side effect. updateState calls it only when always-draw is off.
     */
    public boolean isInView(RenderState parentState) {
        RenderState itemState = this.owner.state;
        itemState.clip.update(itemState, parentState, this.width, this.height);
        return itemState.clip.visible;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Passed to every drawer in draw; markUpdate sets bit 2 and clearItems resets all bits.
     */
    private int flags = 0;

    public void markUpdate() {
        flags |= 2;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * The size feeds both the clip test and the layer surface created in updateState.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void addEntry(DrawBatch.Entry entry) {
        this.add(entry);
    }

    /**
     * Releasing an idle transform drawer comes first and happens even when nothing is drawn. For a
     * visible hardware layer, prepare runs before the entries so they draw between the
     * SpriteRenderer's prepare and release.
     */
    public void draw(LayerCallback callback) {
        this.owner.spriteRenderer.releaseIfIdle(this.owner.state);
        int surfaceId;
        if (this.needsDraw) {
            if (this.hardwareLayer && this.visible) {
                this.owner.spriteRenderer.prepare();
                if (callback != null) {
                    callback.onPrepare(this.width, this.height);
                }
            }

            if (this.visible) {
                for (int i = 0; i < this.size(); ++i) {
                    DrawBatch.Entry entry = this.get(i);
                    entry.drawer.draw(this.flags, entry.item);
                }

                // With a callback, onDraw sees the layer before release and onFinish runs after
                // it.
                if (this.hardwareLayer) {
                    if (callback != null) {
                        callback.onDraw(this.width, this.height);
                        this.owner.spriteRenderer.release();
                        callback.onFinish(this.width, this.height);
                    } else {
                        this.owner.spriteRenderer.release();
                    }
                }
            }

            // Compositing runs even when the layer is hidden. A hardware draw listener takes the
            // texture id and ends the call. Otherwise the SpriteRenderer draws the texture only
            // when no callback was given, receiving visible as its hasHardwareDraw flag.
            if (this.hardwareLayer) {
                if (this.owner.state.hardwareDrawListener != null) {
                    surfaceId = this.owner.spriteRenderer.getSurfaceId();
                    this.owner.state.hardwareDrawListener.onHardwareDraw(this.owner.state, surfaceId, this.width, this.height);
                    EngineCounters.countTextureDraw(TextureDrawer.counterKey, surfaceId, this.width, this.height);
                    return;
                }

                if (callback == null) {
                    this.owner.spriteRenderer.draw(this.owner.state, this.visible);
                }
            }
        }

    }

    public void drawDefault() {
        this.draw(null);
    }

    /**
     * Releases each item and returns each entry to its pool before emptying the list, then clears
     * the flags.
     */
    public void clearItems() {
        for (int i = 0; i < this.size(); ++i) {
            DrawBatch.Entry entry = get(i);
            entry.item.release();
            DrawBatch.Entry.recycle(entry);
        }
        this.clear();
        this.flags = 0;
    }

    /**
     * Must run before draw each frame, because draw reads needsDraw, visible and
     * hardwareLayer. Dirty and always-draw propagate from the parent, and always-draw skips the
     * clip test. For alpha, a parent at 0.5 and an item at 0.8 give 0.4, while a root always gets
     * 1.0.
     */
    public boolean updateState(RenderState parentState) {
        RenderState itemState = this.owner.state;
        itemState.alwaysDraw = parentState == null ? itemState.isAlwaysDraw() : parentState.alwaysDraw || itemState.isAlwaysDraw();
        itemState.dirty = (parentState == null ? false : parentState.dirty) || itemState.isDirty();
        this.applyTransform(parentState);
        this.needsDraw = itemState.alwaysDraw ? true : this.isInView(parentState);
        if (this.needsDraw) {
            this.visible = true;
            // Only nodes with a transform or hardware render mode use a layer surface. For them,
            // visibility follows the SpriteRenderer, and the surface is checked against the layer
            // size every frame.
            this.hardwareLayer = SpriteRenderer.hasTransform(itemState);
            if (this.hardwareLayer) {
                this.visible = !this.owner.spriteRenderer.isHidden();
                this.owner.spriteRenderer.updateSurface(this.width, this.height, itemState);
            }
            itemState.combinedAlpha = parentState != null ? parentState.combinedAlpha * itemState.alpha : 1.0f;
        }

        return this.needsDraw;
    }

    public void recycle() {
        if (!this.recycled) {
            this.recycled = true;
            this.owner = null;
            this.clearItems();
            tryRecycle(this);
        }
    }

    /**
     * Lets the shared ObjectPool create fresh layers through the private constructor when it has
     * none to reuse.
     */
    static class RenderLayerFactory extends ObjectPool {
        public RenderLayer createLayer() {
            return new RenderLayer();
        }

        @Override
        public Object createInstance() {
            return this.createLayer();
        }
    }

    /**
     * Every hook is a no-op, so subclasses override only what they need. For a visible hardware
     * layer drawn with a callback, the order is onPrepare, then the entries, then onDraw, release
     * and onFinish.
     */
    public static class LayerCallback {
        public void onPrepare(int width, int height) {
        }

        public void onDraw(int width, int height) {
        }

        public void onFinish(int width, int height) {
        }
    }
}
