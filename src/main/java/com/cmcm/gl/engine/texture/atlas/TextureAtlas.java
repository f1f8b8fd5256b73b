/*
 * Packs regions into one GL texture in rows: place reserves pixels left to right, starts a new row
 * when a region won't fit, and returns the region's texture coordinates. Regions and their pixel
 * corners sit in parallel lists, and uploaded counts how many are already copied, so onUpdate
 * copies only the newer ones. Creating a new GL texture resets that count, so every region is
 * copied again.
 */
package com.cmcm.gl.engine.texture.atlas;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cmcm.gl.engine.texture.BaseTexture;
import com.cmcm.gl.engine.texture.TextureRegion;

import java.util.ArrayList;

/**
 * One GL texture that regions are packed into, row by row with padding pixels between them. Each
 * placed region gets the Quad of its texture coordinates; null when it does not fit.
 * addTexture uploads at the next onUpdate, renderTexture at once into the bound atlas.
 */
public class TextureAtlas extends BaseTexture {
    private static final int KIND_ATLAS = 3;
    private final int padding;
    private final boolean linear;
    private final ArrayList<TextureRegion> regions = new ArrayList<>();
    /**
     * places.get(i) is the pixel corner {x, y} of regions.get(i).
     */
    private final ArrayList<int[]> places = new ArrayList<>();
    /**
     * Regions before this index are already in the GL texture.
     */
    private int uploaded;
    private int cursorX;
    private int cursorY;
    private int rowHeight;

    public TextureAtlas(int width, int height, int padding, boolean linear) {
        super(KIND_ATLAS);
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.linear = linear;
    }

    /** Makes the GL texture on first use and binds it. */
    public void bind() {
        if (glTexture.getId() == 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture.generate());
            // Null data allocates width by height pixels; regions are copied in later with
            // texSubImage2D.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
            // The fresh texture is empty, so every placed region must be uploaded again.
            uploaded = 0;
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture.getId());
        }
    }

    public void unbind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Empties the atlas; the GL texture stays. */
    public void clear() {
        // Keeps the GL texture and its old pixels; new regions are placed from the top left over
        // them.
        regions.clear();
        places.clear();
        uploaded = 0;
        cursorX = cursorY = rowHeight = 0;
    }

    /** Deletes the GL texture and empties the atlas. */
    public void release() {
        recycle();
        clear();
    }

    /** The whole atlas. */
    public Quad getQuad() {
        return new Quad(0, 0, 1, 1);
    }

    public Quad addTexture(TextureRegion region) {
        return place(region);
    }

    public Quad renderTexture(TextureRegion region) {
        Quad quad = place(region);
        // Uploads at once, so it runs on the GL thread with the atlas bound; a region that doesn't
        // fit uploads nothing.
        if (quad != null) {
            onUpdate();
        }
        return quad;
    }

    /** Uploads the regions added since the last upload, or all of them into a new GL texture. */
    @Override
    public void onUpdate() {
        // Without a GL texture, bind creates and binds one and resets uploaded; otherwise the
        // uploads go to whatever texture is bound, which must be this atlas.
        if (glTexture.getId() == 0) {
            bind();
        }
        for (; uploaded < regions.size(); uploaded++) {
            upload(uploaded);
        }
    }

    private Quad place(TextureRegion region) {
        int w = region.getWidth();
        int h = region.getHeight();
        // Example: width 256, padding 2, cursorX 200 and w 64 give 264, more than 256, so the row
        // wraps and cursorY grows by rowHeight 30 plus 2, to 32.
        if (cursorX + w > width) {
            cursorX = 0;
            cursorY += rowHeight + padding;
            rowHeight = 0;
        }
        // A region wider than the atlas fails even on a new row; when null is returned, the row
        // wrap above stays.
        if (w > width || cursorY + h > height) {
            return null;
        }
        regions.add(region);
        places.add(new int[]{cursorX, cursorY});
        // Continuing the example with height 256, the corner (0, 32) becomes u 0, v 0.125.
        Quad quad = new Quad((float) cursorX / width, (float) cursorY / height, (float) (cursorX + w) / width, (float) (cursorY + h) / height);
        // Padding is added after each region but isn't needed at the right edge, so a region may
        // end exactly at width.
        cursorX += w + padding;
        rowHeight = Math.max(rowHeight, h);
        return quad;
    }

    private void upload(int index) {
        TextureRegion region = regions.get(index);
        Bitmap bitmap = region.getBitmap();
        // The index still counts as uploaded, so a missing bitmap is retried only when a new GL
        // texture is made.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int[] place = places.get(index);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, place[0], place[1], bitmap);
        // Only a reloadable region can give its bitmap again, so only its bitmap is recycled.
        if (region.isReloadable()) {
            bitmap.recycle();
        }
    }
}
