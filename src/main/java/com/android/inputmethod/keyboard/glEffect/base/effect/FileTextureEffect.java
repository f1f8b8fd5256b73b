/*
 * Shows a theme file's content on a View2 sized from the config, and acts as that view's
 * descriptor provider. openFileDescriptor opens the file named by config.fileName in the owner's
 * theme, through an asset descriptor when the theme is from assets and through a FileInputStream
 * otherwise. It keeps whichever object it opened so closeDescriptors can close it later. Attaching
 * starts the view, detaching stops it and releasing releases it, and the view takes this handler's
 * shader uniforms each time it binds its shader.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import android.content.res.AssetFileDescriptor;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.theme.Theme;
import com.cmcm.gl.engine.c3dengine.widget.media.View2;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileTextureEffect extends TouchHandler implements View2.DescriptorProvider {

    /**
     * A successful openFileDescriptor sets the one of these two that matches the theme's source,
     * and it is held here until closeDescriptors closes it.
     */
    private FileInputStream inputStream;
    private AssetFileDescriptor assetDescriptor;

    public FileTextureEffect(EffectContext context, EffectConfig config) {
        super(context, config);
        markDirty();
        View2 textureView = new View2(config.width, config.height) {
            @Override
            public boolean elementVisible() {
                return true;
            }

            @Override
            public void onBindShader() {
                super.onBindShader();
                // Runs after the base binding, so the handler's uniforms go to the shader the view
                // has just bound.
                FileTextureEffect.this.applyUniforms(this);
            }
        };
        textureView.setDescriptorProvider(this);
        setView(textureView);
    }

    @Override
    public void onAttached() {
        ((View2) getView()).start();
    }

    @Override
    public void onDetached() {
        ((View2) getView()).stop();
    }

    @Override
    public AssetFileDescriptor getAssetFileDescriptor() {
        return assetDescriptor;
    }

    @Override
    public void prepareFrame(BatchPool batchPool, ShapeClipItem clip) {
        super.prepareFrame(batchPool, clip);
        View2 view = (View2) getView();
        // A width or height of -1 means auto size: the view follows the clip and is re-centred
        // only when resize reports a change. For a 1080 by 300 clip the position becomes (540,
        // -150), the clip's centre, with scene y negative downward.
        if ((getConfig().width == -1.0F || getConfig().height == -1.0F) &&   // auto resize
                view.resize(clip.width, clip.height)) {
            view.position().x = clip.width / 2f;
            view.position().y = -clip.height / 2f;
        }
    }

    @Override
    public void onRelease() {
        ((View2) getView()).release();
    }

    @Override
    public void closeDescriptors() {
        // Each object is closed, any error printed, then nulled, so a repeat call does nothing and
        // a later open can set it again.
        if (assetDescriptor != null) {
            try {
                assetDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            assetDescriptor = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
    }

    @Override
    public FileDescriptor openFileDescriptor() {
        Theme theme = getOwner().getTheme();
        // Any failure in this branch returns null without printing, including a stream that is not
        // a FileInputStream; a null stream also gives null.
        if (!theme.isFromAssets()) {
            try {
                InputStream stream = theme.openStream(getConfig().fileName);
                if (stream != null) {
                    inputStream = (FileInputStream) stream;
                    return inputStream.getFD();
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                // A failure to open the asset is printed and gives null.
                assetDescriptor = theme.openAssetFd(getConfig().fileName);
                return assetDescriptor.getFileDescriptor();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
