/*
 * Stand-in for the GL UI toolkit's recording canvas, which no registry serves: the Canvas a GL view
 * draws into. It records bitmaps, colours and text as RenderItems, and batch commanders as
 * ShapeClipItems, into the RenderLayer display list of the view's EffectNode.
 */
package com.cmcm.gl.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.ClipProgram;
import com.cmcm.gl.engine.batch.item.ClipState;
import com.cmcm.gl.engine.batch.item.RenderItem;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.data.TextureInfo;
import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.draw.texture.TextureDrawer;
import com.cmcm.gl.engine.math.Projection;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.engine.render.EffectNode;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.engine.text.element.TextElement;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.texture.Texture;
import com.cmcm.gl.engine.texture.TextureRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Turns a GL view's Canvas calls into entries in its EffectNode's display list. begin empties the
 * list. Each drawBitmap, drawRect, drawColor or drawText becomes a RenderItem holding its texture,
 * rectangle and paint alpha, plus the current save/translate/scale/concat matrix rewritten as a
 * 4x4 GL matrix with y negated. drawCommander adds a ShapeClipItem that its pool draws. At frame
 * time drawItem multiplies that matrix by the node's world matrix, or by layerFrame's projection
 * for a hardware layer. Bitmaps and colours share static textures, with colours as cached 1x1
 * bitmaps stretched over the rectangle; the next begin recycles the text textures.
 */
public class GLES20RecordingCanvas extends Canvas {

    /** A commander entry hands its item to the pool (prepare), then has the pool draw it. */
    private static final DrawBatch.Drawer COMMANDER = new DrawBatch.Drawer() {
        @Override
        public void draw(int flags, RenderNodePool record) {
            ShapeClipItem item = (ShapeClipItem) record;
            item.recycleTextures(flags);
            item.clipBatch.draw(item);
        }
    };
    private static final WeakHashMap<Bitmap, BitmapRegion> bitmapTextures = new WeakHashMap<>();
    private static final HashMap<Integer, Bitmap> colorBitmaps = new HashMap<>();

    private final EffectNode node;
    private final Matrix matrix = new Matrix();
    private final ArrayList<Matrix> saved = new ArrayList<>();
    private final ArrayList<TextRegion> texts = new ArrayList<>();
    private final float[] mvp = new float[16];
    private final float[] values = new float[9];
    private final DrawBatch.Drawer itemDrawer = new DrawBatch.Drawer() {
        @Override
        public void draw(int flags, RenderNodePool record) {
            drawItem((RenderItem) record);
        }
    };
    /** A hardware layer's own frame: its pixels (y up from its top-left) onto the whole layer. */
    private final RenderState layerFrame = new RenderState();

    GLES20RecordingCanvas(EffectNode node) {
        this.node = node;
    }

    /**
     * Draws a recorded item's texture as a quad at its place, through its matrix and the node's
     * world matrix or its layer's frame. The quad (y 0 down to -height) has the texture's first row
     * at the bottom, so it is flipped onto the item's rectangle.
     */
    private void drawItem(RenderItem item) {
        item.texture.prepare();
        RenderState frame = node.getDisplayList().isHardwareLayer() ? layerFrame : node.state;
        android.opengl.Matrix.multiplyMM(mvp, 0, frame.worldMatrix, 0, item.matrix, 0);
        android.opengl.Matrix.translateM(mvp, 0, item.x, item.y - item.height, 0);
        android.opengl.Matrix.scaleM(mvp, 0, 1, -1, 1);
        TextureDrawer.draw(mvp, frame.combinedAlpha * item.alpha, item.texture.getData().getId(),
                (int) item.width, (int) item.height);
    }

    /** A layered view's children are drawn inside its layer, after its content, in the layer's frame. */
    void drawChildren(final GLView view) {
        getDisplayList().addEntry(DrawBatch.Entry.obtain(new DrawBatch.Drawer() {
            @Override
            public void draw(int flags, RenderNodePool item) {
                view.dispatchDraw(layerFrame);
            }
        }, ClipState.obtain()));
    }

    /** The list being recorded. */
    public RenderLayer getDisplayList() {
        return node.getDisplayList();
    }

    /** Starts a new recording: the list is emptied and the last one's text textures freed. */
    void begin(int width, int height) {
        getDisplayList().clearItems();
        getDisplayList().setSize(width, height);
        for (TextRegion text : texts) {
            text.recycle();
        }
        texts.clear();
        matrix.reset();
        saved.clear();
        Projection.ortho(layerFrame.worldMatrix, width, height);
        layerFrame.clip.set(0, 0, width, height);
    }

    public void drawCommander(BatchPool pool) {
        drawCommander(pool, null);
    }

    public void drawCommander(BatchPool pool, ClipProgram clipper) {
        ShapeClipItem item = ShapeClipItem.obtain();
        item.clipBatch = pool;
        item.clipper = clipper;
        item.width = getDisplayList().getWidth();
        item.height = getDisplayList().getHeight();
        item.updateFlags();
        getDisplayList().addEntry(DrawBatch.Entry.obtain(COMMANDER, item));
    }

    @Override
    public int save() {
        saved.add(new Matrix(matrix));
        return saved.size();
    }

    @Override
    public void restore() {
        matrix.set(saved.remove(saved.size() - 1));
    }

    @Override
    public int getSaveCount() {
        return saved.size() + 1;
    }

    @Override
    public void restoreToCount(int saveCount) {
        while (saved.size() >= saveCount) {
            restore();
        }
    }

    @Override
    public void translate(float dx, float dy) {
        matrix.preTranslate(dx, dy);
    }

    @Override
    public void scale(float sx, float sy) {
        matrix.preScale(sx, sy);
    }

    @Override
    public void concat(Matrix other) {
        matrix.preConcat(other);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        record(bitmapTexture(bitmap), left, top, left + bitmap.getWidth(), top + bitmap.getHeight(), paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        // This stub ignores src, so the whole bitmap is stretched over dst; Android's Canvas draws
        // only the src part of the bitmap there.
        record(bitmapTexture(bitmap), dst.left, dst.top, dst.right, dst.bottom, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        record(bitmapTexture(bitmap), dst.left, dst.top, dst.right, dst.bottom, paint);
    }

    /** A colour fills the whole view. */
    @Override
    public void drawColor(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        drawRect(0, 0, getDisplayList().getWidth(), getDisplayList().getHeight(), paint);
    }

    @Override
    public void drawRect(Rect rect, Paint paint) {
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    @Override
    public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        // Only the paint's colour is read here, so every rectangle is filled and the paint's style
        // and shader play no part; Android's Canvas would outline a rectangle drawn with a STROKE
        // paint.
        int color = paint.getColor();
        if (Color.alpha(color) != 0) {
            Bitmap pixel = colorBitmaps.get(color);
            if (pixel == null) {
                pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                pixel.eraseColor(color);
                colorBitmaps.put(color, pixel);
            }
            record(bitmapTexture(pixel), left, top, right, bottom, null);
        }
    }

    /** Text as a TextElement; x is placed by the paint's alignment and y is the baseline. */
    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        TextRegion region = new TextRegion(text, paint);
        texts.add(region);
        float width = region.getWidth();
        float left = x - (paint.getTextAlign() == Paint.Align.CENTER ? width / 2
                : paint.getTextAlign() == Paint.Align.RIGHT ? width : 0);
        float top = y + paint.ascent();
        record(region, left, top, left + width, top + region.getHeight(), paint);
    }

    /** A bitmap drawable's bitmap fills its bounds, as BitmapDrawable.draw does on a phone. */
    public void drawDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            drawBitmap(bitmapDrawable.getBitmap(), null, bitmapDrawable.getBounds(), bitmapDrawable.getPaint());
        } else {
            drawable.draw(this);
        }
    }

    private static BitmapRegion bitmapTexture(Bitmap bitmap) {
        BitmapRegion texture = bitmapTextures.get(bitmap);
        if (texture == null) {
            texture = new BitmapRegion(bitmap);
            bitmapTextures.put(bitmap, texture);
        }
        return texture;
    }

    /**
     * In the view's GL space (y up): an item is the canvas rectangle's top-left (x, y) and size,
     * under its matrix, the canvas's transform (translation at 12 and 13).
     */
    private void record(Texture texture, float left, float top, float right, float bottom, Paint paint) {
        RenderItem item = RenderItem.obtain();
        item.texture = texture;
        item.alpha = paint == null ? 1f : paint.getAlpha() / 255f;
        item.width = right - left;
        item.height = bottom - top;
        matrix.getValues(values);
        item.x = left;
        item.y = -top;
        float[] m = item.matrix;
        android.opengl.Matrix.setIdentityM(m, 0);
        m[0] = values[0];
        m[4] = -values[1];
        m[12] = values[2];
        m[1] = -values[3];
        m[5] = values[4];
        m[13] = -values[5];
        getDisplayList().addEntry(DrawBatch.Entry.obtain(itemDrawer, item));
    }

    /** A bitmap's texture, which a TextureAtlas may also take as a region. */
    private static final class BitmapRegion extends BitmapTexture implements TextureRegion {
        private final Bitmap bitmap;

        BitmapRegion(final Bitmap bitmap) {
            super(new BitmapSource() {
                @Override
                public Bitmap loadBitmap() {
                    return bitmap;
                }
            });
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public boolean isReloadable() {
            return false;
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }
    }

    /** A line of text with the GL texture it is drawn from. */
    private static final class TextRegion extends TextElement implements Texture {
        private final BitmapTexture texture = new BitmapTexture(new BitmapTexture.BitmapSource() {
            @Override
            public Bitmap loadBitmap() {
                return getBitmap();
            }
        });

        TextRegion(String text, Paint paint) {
            super(text, paint);
        }

        @Override
        public void prepare() {
            texture.prepare();
        }

        @Override
        public void onUpdate() {
            texture.onUpdate();
        }

        @Override
        public void onDetach() {
            texture.onDetach();
        }

        @Override
        public int getProgress() {
            return texture.getProgress();
        }

        @Override
        public void setNodePool(RenderNodePool pool) {
            texture.setNodePool(pool);
        }

        @Override
        public void recycle() {
            texture.recycle();
        }

        @Override
        public TextureInfo getData() {
            return texture.getData();
        }

        @Override
        public void setWrapS(int mode) {
            texture.setWrapS(mode);
        }

        @Override
        public void setWrapT(int mode) {
            texture.setWrapT(mode);
        }
    }
}
