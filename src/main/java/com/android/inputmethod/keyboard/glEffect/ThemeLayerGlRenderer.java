/*
 * Renders a keyboard theme's layer display list through an OpenGL texture atlas and a batched
 * effect queue. drawOnCanvas records three BatchPool commanders in a fixed order: base, then alpha
 * (carrying the layer in a LayerHolder), then overlay. Their prepare and draw callbacks call into
 * the GlEffectManager set by setRenderHost. The alpha commander packs every textured item of the
 * layer into one atlas, which is static and shared by all instances, as is the Commander queue. It
 * builds the effect list once per holder, then uploads the atlas and draws the queue.
 */
package com.android.inputmethod.keyboard.glEffect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES10;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.EffectState;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeLayerViewConfig;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ClippedItem;
import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.batch.item.VertexBatch;
import com.cmcm.gl.engine.batch.list.RenderEntry;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.text.element.TextElement;
import com.cmcm.gl.engine.texture.TextureRegion;
import com.cmcm.gl.engine.texture.atlas.Quad;
import com.cmcm.gl.engine.texture.atlas.TextureAtlas;
import com.cmcm.gl.engine.util.GlStateUtil;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.elbelix.animation.DpConverter;

public class ThemeLayerGlRenderer {
    /**
     * Created lazily by the first alpha prepare, then bound and cleared on each later prepare, so
     * every build starts with an empty atlas.
     */
    private static TextureAtlas sharedTexture;
    /**
     * Starts with a size of 1 and is replaced by a larger Commander whenever a layer needs more
     * effects than its current size.
     */
    private static Commander drawQueue = new Commander(1);

    /**
     * Set only when the theme has more than one layer and at least one of them has effect type 21.
     */
    private boolean hasSpecialLayer = false;
    private String errorMessage = null;
    private BatchPool baseCommander;
    private BatchPool overlayCommander;
    private BatchPool alphaCommander;
    /**
     * Each commander callback dereferences this, so setRenderHost must run before the first
     * recorded commander executes.
     */
    private GlEffectManager renderHost;

    public ThemeLayerGlRenderer(Theme theme) {
        ThemeLayerViewConfig cfg = theme.getLayerViewConfig();
        if (cfg != null && cfg.layers.lists.size() > 1) {
            for (int i = 0; i < cfg.layers.lists.size(); i++) {
                if (cfg.layers.lists.get(i).getEffectConfig().type == 21) {
                    hasSpecialLayer = true;
                }
            }
        }

        // Drawn first: prepare hands the clip to the host's drawAll, and draw applies the clip
        // color and resets the host.
        baseCommander = new BatchPool() {
            @Override
            public void prepare(ShapeClipItem clip) {
                renderHost.drawAll(this, clip);
            }

            @Override
            public void draw(ShapeClipItem item) {
                GlStateUtil.setColor(item.color);
                renderHost.reset();
            }
        };

        // Drawn last: prepare reports the finished clip to the host, and draw applies the clip
        // color and starts the effects.
        overlayCommander = new BatchPool() {
            @Override
            public void prepare(ShapeClipItem clip) {
                renderHost.onDrawDone(this, clip);
            }

            @Override
            public void draw(ShapeClipItem item) {
                GlStateUtil.setColor(item.color);
                renderHost.startEffects();
            }
        };

        // Drawn between base and overlay; its clip's clipper is the LayerHolder that drawOnCanvas
        // passed in.
        alphaCommander = new BatchPool() {
            @Override
            public void prepare(ShapeClipItem clip) {
                LayerHolder holder = (LayerHolder) clip.clipper;

                if (sharedTexture == null) {
                    int[] maxSize = new int[1];
                    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

                    // The side is the GL maximum texture size capped at 1.5 times the display
                    // dimension, and never below 1024. For example, a 4096 limit and a 1920
                    // dimension give min(4096, 2880) = 2880.
                    int size = Math.min(Math.max(1024, maxSize[0]), Math.max(1024, (int) (DpConverter.getDisplayDimension() * 1.5f)));
                    sharedTexture = new TextureAtlas(size, size, 1, false);
                }

                sharedTexture.bind();
                sharedTexture.clear();

                if (!holder.built) {
                    RenderLayer renderLayer = holder.getLayer();
                    int itemCount = countDrawableItems(renderLayer);

                    int usedCount = drawQueue != null ? drawQueue.size() : 0;
                    // Capacity comes from countDrawableItems, so the queue holds every effect that
                    // buildRenderList obtains for the layer.
                    if (usedCount < itemCount) {
                        drawQueue = new Commander(itemCount, drawQueue);
                    }

                    // The queue is begun and bound to the atlas before the build, because
                    // buildRenderList obtains effects from it and renders regions into that atlas.
                    drawQueue.begin();
                    drawQueue.setTexture(sharedTexture);
                    drawQueue.setViewport(clip.x, clip.y);
                    // The batch takes the keyboard view's size, the key shader's u_resolution.
                    drawQueue.getSprite().width(clip.width);
                    drawQueue.getSprite().height(clip.height);

                    // A false result means the atlas had no room for some item. The atlas was
                    // emptied before the build, so building again could not differ: the atlas is
                    // released and the failure thrown with the size description of the item.
                    if (!buildRenderList(drawQueue, renderLayer)) {
                        sharedTexture.release();
                        throw new RuntimeException(errorMessage);
                    }

                    // Set only after a successful build, so a thrown failure leaves the holder
                    // unbuilt.
                    holder.built = true;

                    if (renderHost.getRenderHelper().hasPendingStart()) {
                        renderHost.getRenderHelper().flush();
                    }

                }

                // Runs on every prepare, built or not, while the atlas is still bound.
                prepareTexture(sharedTexture);
                sharedTexture.unbind();

                if (renderHost.getRenderHelper().hasPendingFinish()) {
                    renderHost.getRenderHelper().flush();
                }
            }

            @Override
            public void draw(ShapeClipItem item) {
                // The clip alpha arrives as a fraction and is scaled to the 0 to 255 range, e.g.
                // 0.5 gives 127.5.
                GlStateUtil.setColor(item.color, item.alpha * 255.0f);
                // Emits the effects queued by buildRenderList, so this relies on prepare having
                // run for the same clip.
                drawQueue.end();
            }
        };
    }

    /**
     * Gives the queue capacity for a layer by walking it with the same slot rules as
     * buildRenderList. SpriteTransform clips set the current slot. Textured items count in slots 0
     * and 2, and in slot 3 only while no slot 2 item has appeared since the last slot 8 transform.
     */
    private int countDrawableItems(final RenderLayer layer) {
        int itemCount = 0;
        int slot = 0;
        boolean hasSlotWhole = false;
        for (int ii = 0; ii < layer.size(); ii++) {
            RenderEntry node = layer.get(ii);
            if (node.item instanceof ClippedItem) {
                ClippedItem clip = (ClippedItem) node.item;
                if (clip.source instanceof SpriteTransform) {
                    SpriteTransform tran = (SpriteTransform) clip.source;
                    slot = tran.type;
                    // A slot 8 transform starts a new tile, so the record of a slot 2 item is
                    // cleared.
                    if (slot == 8) {
                        hasSlotWhole = false;
                    }
                }
            } else if (node.item instanceof RenderItem) {
                RenderItem item = (RenderItem) node.item;
                if (item.texture instanceof TextureRegion) {
                    boolean isLayerItem = true;
                    if (slot != 0) {
                        switch (slot) {
                            case 2:
                                hasSlotWhole = true;
                                break;
                            case 3:
                                // With a slot 2 item already present, a slot 3 item falls through
                                // to the default case and is not counted.
                                if (!hasSlotWhole) {
                                    break;
                                }
                                // falls through
                            default:
                                isLayerItem = false;
                                break;
                        }
                    }

                    if (isLayerItem) {
                        if (item instanceof VertexBatch) {
                            // A VertexBatch holds flags / 6 quads, each drawn with its own effect;
                            // flags 24 counts as 4.
                            itemCount += ((VertexBatch) item).flags / 6;
                        } else {
                            itemCount++;
                        }
                    }
                }
            }
        }
        return itemCount;
    }

    /**
     * Fills one absolute effect from a single item. The four atlas frame corners become offset,
     * margin, padding and inset. The item's x, y, size, alpha and matrix translation set the rest.
     */
    private void drawLayerItem(EffectState eff, final int slot, final RenderItem item, final Quad frame, final KeyTile tile, final TextureRegion region, int color) {
        eff.setX(item.x);
        eff.setY(item.y);
        eff.setWidth(item.width);
        eff.setHeight(item.height);

        eff.setRelative(false);
        eff.setOffset(frame.topRight.x, frame.topRight.y);
        eff.setMargin(frame.topLeft.x, frame.topLeft.y);
        eff.setPadding(frame.bottomLeft.x, frame.bottomLeft.y);
        eff.setInset(frame.bottomRight.x, frame.bottomRight.y);
        eff.setPivot(0, 0, 0);
        // Called after the setters above, unlike drawTiledItem, which resets first.
        eff.resetState();

        if (region instanceof TextElement) {
            TextElement textElement = (TextElement) region;
            // Only the first text element of a tile sets its text; later ones keep it.
            if (tile.getText().length() == 0) {
                tile.setText(textElement.text);
            }
            eff.setColor(color);
        } else {
            eff.setColor(item.paint.color);
            // Non-text items are tinted with their own paint color, while text uses the color
            // saved before it was rendered white.
            color = item.paint.color;
        }

        eff.getColor().setColor(color);
        eff.setAlpha(item.alpha * 255);
        // Indices 12 and 13 hold the x and y translation of the column-major 4x4 matrix.
        eff.setTranslation(item.matrix[12], item.matrix[13], 0);

        // Slot 0 and 1 effects go through addEffect; every other slot is appended with
        // addEffectLast.
        switch (slot) {
            case 1:
            case 0:
                tile.addEffect(eff);
                break;
            default:
                tile.addEffectLast(eff);
                break;
        }
    }

    /**
     * Reads quad idx from vertices of five floats each, six vertices per quad. For idx 2, vertex 0
     * starts at 60, vertex 1 at 65, vertex 2 at 70 and vertex 4 at 80. The fourth and fifth floats
     * of each vertex, scaled by the frame's cell size, set offset, margin, padding and inset.
     */
    private void drawTiledItem(EffectState eff, int idx, float[] vertices, final Quad frame, final RenderItem item) {
        int frindex = idx * 6 * 5;
        int tlindex = frindex + 5;

        int blindex = tlindex + 5;
        int brindex = blindex + 10;

        float brx = vertices[tlindex] - vertices[blindex];
        float bry = vertices[blindex + 1] - vertices[frindex + 1];

        // Cell width and height are taken from the frame's corners, so a frame 40 wide scales a
        // float of 0.25 to 10.
        float cellwidth = frame.topRight.x - frame.topLeft.x;
        float cellheight = frame.topRight.y - frame.bottomLeft.y;

        eff.resetState();
        eff.setX(brx);
        eff.setY(bry);
        eff.offset.set(vertices[brindex + 3] * cellwidth, vertices[brindex + 4] * cellheight, 0);
        eff.margin.set(vertices[frindex + 3] * cellwidth, vertices[frindex + 4] * cellheight, 0);
        eff.padding.set(vertices[tlindex + 3] * cellwidth, vertices[tlindex + 4] * cellheight, 0);
        eff.inset.set(vertices[blindex + 3] * cellwidth, vertices[blindex + 4] * cellheight, 0);
        eff.applyQuad(frame);
        eff.setPivot(vertices[blindex], vertices[blindex + 1], 0);
        eff.setTranslation(item.matrix[12], item.matrix[13], 0);
    }

    /**
     * Turns the layer into effects on the tiles of manager and renders each textured region into
     * the shared atlas. It returns false, with errorMessage set, at the first region the atlas
     * cannot place.
     */
    private boolean buildRenderList(final Commander manager, final RenderLayer layer) {
        // Starts at -1, so textured items before any SpriteTransform match no slot and are
        // skipped.
        int slot = -1;
        for (int ii = 0; ii < layer.size(); ii++) {
            RenderEntry node = layer.get(ii);
            if (node.item instanceof ClippedItem) {
                ClippedItem clip = (ClippedItem) node.item;

                if (clip.source instanceof SpriteTransform) {
                    SpriteTransform tran = (SpriteTransform) clip.source;

                    slot = tran.type;
                    Key key = tran.key;

                    switch (tran.type) {
                        case 1:
                        case 2:
                        case 3:
                            break;
                        case 8:
                            manager.getTile().setKey(key);
                            break;
                        case 9:
                            // A slot 9 transform resets the queue's state before the items that
                            // follow.
                            manager.reset();
                            break;
                        default:
                            break;
                    }
                }
            } else if (node.item instanceof RenderItem) {
                RenderItem item = (RenderItem) node.item;
                if (item.texture instanceof TextureRegion) {
                    Quad frame;

                    int textColor = 0;
                    TextureRegion region = (TextureRegion) item.texture;
                    boolean isText = region instanceof TextElement;
                    if (isText) {
                        TextElement textElement = (TextElement) region;

                        // render the text in white, then restore its paint color
                        textColor = textElement.paint.getColor();
                        textElement.paint.setColor(Color.WHITE);
                        frame = sharedTexture.renderTexture(region);
                        // The paint is restored right after rendering, so the element keeps its
                        // color outside the atlas.
                        textElement.paint.setColor(textColor);
                    } else {
                        frame = sharedTexture.renderTexture(region);
                    }

                    // A null frame means the atlas could not place the region. The message records
                    // its size for the failure prepare throws.
                    if (frame == null) {
                        if (region instanceof TextElement) {
                            TextElement tx = (TextElement) region;
                            errorMessage = "Text " + tx.text + ";l " + (tx.text == null ? "0" : tx.text.length()) + ";w " + tx.getWidth() + ";h " + tx.getHeight() + ";s " + tx.style;
                        } else errorMessage = "Bitmap w " + region.getWidth() + ";h " + region.getHeight();
                        return false;
                    }

                    KeyTile tile = manager.getTile();

                    switch (slot) {
                        case 0:
                            tile.setSlot0(frame);
                            break;
                        case 1:
                            tile.setSlot1(frame);
                            break;
                        case 2:
                            tile.setSlot2(frame);
                            break;
                        case 3:
                            tile.setSlot3(frame);
                            break;
                        default:
                            break;
                    }

                    // A slot 3 item (fallback body) of a tile with no slot 2 frame yet is laid out
                    // like a slot 2 item, using the whole atlas quad as its frame.
                    boolean force = slot == 3 && tile.getSlot2() == null;

                    if (slot == 2 || force) {
                        tile.setX(item.x);
                        tile.setY(item.y);

                        // A forced slot 3 item uses the whole atlas quad to size its cells; its
                        // own frame was still stored as slot 3 above.
                        Quad batchFrame = frame;
                        if (force) {
                            batchFrame = sharedTexture.getQuad();
                        }

                        if (item instanceof VertexBatch) {
                            VertexBatch vb = (VertexBatch) item;
                            // Six vertices per quad, matching countDrawableItems, e.g. flags 12
                            // gives two effects.
                            int itemCount = vb.flags / 6;

                            for (int quad = 0; quad < itemCount; quad++) {
                                EffectState eff = manager.obtainEffect();
                                eff.setRelative(true);
                                eff.setAlpha(item.alpha * 255f);
                                drawTiledItem(eff, quad, vb.vertices, batchFrame, item);
                                tile.addEffectLast(eff);
                            }
                            // The batch's quads are complete, so the single-item path below is
                            // skipped.
                            continue;
                        }
                    } else if (slot != 0) {
                        // Slot 1 items, slot 3 items once a slot 2 frame exists, and items in
                        // unknown slots get no effect, though their regions are still rendered
                        // into the atlas.
                        continue;
                    }

                    EffectState eff = manager.obtainEffect();
                    drawLayerItem(eff, slot, item, frame, tile, region, textColor);
                }
            }
        }

        // Reached only when every region fitted, so a failed build never finishes the queue.
        manager.finish();

        return true;
    }

    public Commander getDrawQueue() {
        return drawQueue;
    }

    public void drawOnCanvas(Canvas canvas) {
        // Requires a GLES20RecordingCanvas; any other canvas fails the cast.
        GLES20RecordingCanvas recorder = (GLES20RecordingCanvas) canvas;
        RenderLayer layer = recorder.getDisplayList();
        // Marks the display list as updated before it is wrapped in a LayerHolder from the holder
        // pool.
        layer.markUpdate();
        LayerHolder holder = LayerHolder.obtain();
        holder.setDisplayList(layer);

        // Recording order sets the callback order: base, then alpha, then overlay.
        recorder.drawCommander(baseCommander);
        recorder.drawCommander(alphaCommander, holder);
        recorder.drawCommander(overlayCommander);
    }

    /** Uploads the regions rendered into the atlas since the last upload. */
    private void prepareTexture(TextureAtlas atlas) {
        atlas.onUpdate();
    }

    /**
     * Must be called before drawOnCanvas's commanders run, since every callback uses the host.
     */
    public void setRenderHost(GlEffectManager renderHost) {
        this.renderHost = renderHost;
    }
}
