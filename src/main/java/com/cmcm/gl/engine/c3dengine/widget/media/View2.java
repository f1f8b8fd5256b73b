/*
 * Plays video onto a quad. On first use, start() builds the MediaPlayer, a GL texture and a
 * SurfaceTexture on that texture, then prepares the player; later calls resume playback.
 * onDrawStart pulls the newest frame into the texture on each draw, and stop() pauses. release()
 * frees the player, the SurfaceTexture and the provider's descriptors, after which start() builds
 * everything again.
 */
package com.cmcm.gl.engine.c3dengine.widget.media;

import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.view.Surface;

import com.cmcm.gl.engine.c3dengine.objects.Shape2;
import com.cmcm.gl.engine.data.TextureInfo;

import java.io.FileDescriptor;

/**
 * A quad showing a looping video: a MediaPlayer decodes the file the provider opens into a
 * SurfaceTexture, whose image the quad draws. The player is made on start and kept until release.
 */
public class View2 extends Shape2 {

    public interface DescriptorProvider {
        AssetFileDescriptor getAssetFileDescriptor();

        FileDescriptor openFileDescriptor();

        void closeDescriptors();
    }

    private DescriptorProvider provider;
    private MediaPlayer player;
    private SurfaceTexture surfaceTexture;

    public View2(float width, float height) {
        super(width, height);
    }

    public void setDescriptorProvider(DescriptorProvider provider) {
        this.provider = provider;
    }

    /** Starts or resumes playing; false when the video can't be opened. */
    public boolean start() {
        try {
            if (player == null) {
                // Both descriptors are requested; when the asset one is present it wins and also
                // supplies the offset and length.
                FileDescriptor fd = provider.openFileDescriptor();
                AssetFileDescriptor afd = provider.getAssetFileDescriptor();
                MediaPlayer mp = new MediaPlayer();
                if (afd != null) {
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } else {
                    mp.setDataSource(fd);
                }
                int[] ids = new int[1];
                // GL calls need the GL thread with a current context, so start() must run there.
                GLES20.glGenTextures(1, ids, 0);
                texture(new TextureInfo(ids[0], false));
                surfaceTexture = new SurfaceTexture(ids[0]);
                mp.setSurface(new Surface(surfaceTexture));
                mp.setLooping(true);
                // prepare() blocks until the player is ready. Any failure lands in the catch,
                // which returns false and leaves player null.
                mp.prepare();
                player = mp;
            }
            player.start();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            // Pausing keeps the player, so the next start() resumes where it stopped.
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (provider != null) {
            provider.closeDescriptors();
        }
    }

    /** Takes the newest video frame before drawing. */
    @Override
    public void onDrawStart() {
        super.onDrawStart();
        if (surfaceTexture != null) {
            // This must run on the thread that owns the GL context that made the texture.
            surfaceTexture.updateTexImage();
        }
    }
}
