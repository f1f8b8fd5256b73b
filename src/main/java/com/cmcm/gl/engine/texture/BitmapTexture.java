package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

public class BitmapTexture extends BaseTexture {
    public static abstract class BitmapSource {
        private boolean available = true;

        public boolean isAvailable() {
            return available;
        }

        public abstract Bitmap loadBitmap();

        public void release() {
        }
    }


    private Bitmap bitmap;
    private BitmapSource source;
    private int lastGenerationId;
    private boolean dirty = false;

    public BitmapTexture() {
        super(2);
    }
    public BitmapTexture(BitmapSource source) {
        super(2);
        setSource(source);
    }

    @Override
    public void onUpdate() {
        // A reload requested through dirty takes priority over re-uploading the current bitmap.
        if (bitmap != null && !dirty) {
            if (getGlTexture().getId() != 0) {
                //the GL texture already exists; upload the bitmap again if it changed since the last upload.
                if (!bitmap.isRecycled() && bitmap.getGenerationId() != lastGenerationId) {
                    // Bitmap.getGenerationId changes whenever the pixels are modified, so an
                    // unchanged bitmap is not uploaded again.
                    lastGenerationId = bitmap.getGenerationId();
                    BitmapUploader.upload(glTexture, bitmap);
                }
            }
            //no GL texture yet: size it from the bitmap and upload it.
            else if (!bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                updateSize(bitmap);
                BitmapUploader.upload(glTexture, bitmap);
                lastGenerationId = bitmap.getGenerationId();
            }
        }
        else if (dirty || (getGlTexture().getId() == 0 && source != null)) {
            //load the bitmap data from the source
            bitmap = source.loadBitmap();
            // Cleared even when loadBitmap returns null; the load is retried while the GL texture
            // id is still 0.
            dirty = false;
            if (bitmap != null) {
                updateSize(bitmap);
                BitmapUploader.upload(glTexture, bitmap, source.isAvailable());
                // The source is released only after its bitmap was uploaded.
                source.release();
            }
        }
    }

    public void setSource(BitmapSource source) {
        this.source = source;
        markDirty();
    }

    /**
     * Without a source there is nothing to reload, so dirty is cleared.
     */
    public void markDirty() {
        if (source != null) {
            //reload from the source on the next update.
            dirty = true;
        } else {
            dirty = false;
        }
    }
}
