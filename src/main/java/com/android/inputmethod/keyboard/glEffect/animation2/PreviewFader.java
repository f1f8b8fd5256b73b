/*
 * Draws a hardware-rendered texture as a sprite placed on the keyboard and plays a fade-in for the
 * keyboard's preview keys. The draw callback binds the texture id it receives to the sprite and
 * redraws it, and places the sprite again only when its size changes. playFadeIn grows the sprite
 * from zero scale and alpha over 600ms, and separately keeps the preview keys hidden until a
 * delayed 500ms tween brings their alpha up. When the grow finishes, the host view's layer type is
 * reset to none, if a host view is set.
 */
package com.android.inputmethod.keyboard.glEffect.animation2;

import android.view.View;

import com.android.inputmethod.keyboard.glEffect.GlEffectHost;
import com.android.inputmethod.keyboard.glEffect.key.PreviewKey;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.c3dengine.objects.Shape2;
import com.cmcm.gl.engine.c3dengine.tween.Ease;
import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.c3dengine.tween.Tweener;
import com.cmcm.gl.engine.c3dengine.tween.target.EmptyTarget;
import com.cmcm.gl.engine.data.TextureInfo;
import com.cmcm.gl.engine.render.RenderState;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.callbacks.HardwareDrawCallback;

import java.util.ArrayList;

public class PreviewFader {

	private GlEffectHost host;
    private final Shape2 sprite;
    private HardwareDrawCallback drawCallback;
    private GLView hostView;

	public PreviewFader(GlEffectHost host) {
		this.host = host;
		
		// The sprite is read when a draw happens, not here, so it can be assigned after this
		// callback is created.
		drawCallback = new HardwareDrawCallback() {
			@Override
			public void onHardwareDraw(RenderState rt, int tex, int width, int height) {
				RenderState.update(null, rt.alpha * 255);
                PreviewFader.this.sprite.texture().setId(tex);
                // The vertices are moved and the sprite is placed only when resize reports that
                // the size changed, not on every frame. If there is no keyboard, both keyboard
                // sizes stay 0.
                if (PreviewFader.this.sprite.resize(width, height)) {
                	float keyboardWidth = 0, keyboardHeight = 0;
                	if(PreviewFader.this.host.getScene().getKeyboardLayer().getKeyboard() != null) {
                		keyboardWidth = PreviewFader.this.host.getScene().getKeyboardLayer().getKeyboard().getWidth();
                		keyboardHeight = PreviewFader.this.host.getScene().getKeyboardLayer().getKeyboard().getHeight();
                	}
                    // The point shift plus the position below add up to (width/2, -height/2). For
                    // example, a 1080x600 texture on a 1080x600 keyboard gives a zero shift and a
                    // position of (540,-300).
                    PreviewFader.this.sprite.moveAllPoints(width/2f - keyboardWidth/2,
                    		-height/2f + keyboardHeight/2, 0);
                    PreviewFader.this.sprite.position().set(keyboardWidth/2, -keyboardHeight/2, 0);
                }
                PreviewFader.this.sprite.prepare(null);
                PreviewFader.this.sprite.dispatchDraw();
			}
		};
		
		// use 0,0 as the initial size
		sprite = new Shape2(0, 0);
        sprite.flipVerticalUV();
        // Texture id 0 is only a starting value; each draw replaces it with the id passed to the
        // callback.
        sprite.texture(new TextureInfo(0, false));
	}
	
	private void applyAlpha(float alpha) {
		ArrayList<PreviewKey> previewKeys = host.getScene().getPreviewLayer().getPreviewKeys();
		for (int i = 0; i < previewKeys.size(); i++) {
			previewKeys.get(i).getSprite().alpha(alpha);
		}
	}
	
	public void playFadeIn(){
		// Without a preview layer, nothing is animated or reset.
		if (host.getScene().getPreviewLayer() == null){
			return;
		}
		
		// The grow tween runs from this zero state to scale 1 and alpha 255.
		sprite.scale().set(0.0f, 0.0f, 0.0f);
		sprite.alpha(0.0f);
		Tween previewGrow = new Tween() {
			@Override
			public void onComplete() {
				GLEngine.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						if(hostView != null) {
							hostView.setLayerType(View.LAYER_TYPE_NONE, null);
						}
					}
				});
			}
			
			@Override
			public void onUpdate(float f) {}
		};
		previewGrow.setAlpha(255);
		previewGrow.setScaleX(1.0f);
		previewGrow.setScaleY(1.0f);
		previewGrow.setScaleZ(1.0f);
		previewGrow.setEase(Ease.DEFAULT);

		// Stopping any running tween on the sprite lets a repeated call start over from zero.
		Tweener.stop(sprite);
		Tweener.to(sprite, 600, previewGrow);
		
		// Keys are hidden at once, so they stay invisible through the 500ms delay; showKeys then
		// maps f from 0..1 to an alpha of 0..255.
		applyAlpha(0.0f);
		Tween showKeys = new Tween() {
			@Override
			public void onUpdate(float f) {
				applyAlpha(f*255);
			}
		};
		// The keys fade in from 500ms to 1000ms, which overlaps the last 100ms of the 600ms sprite
		// grow.
		showKeys.setDelay(500);
		Tweener.to(new EmptyTarget(), 500, showKeys);
	}

}
