/*
 * A render node of sprite states that uses count as a cursor. takeNextState hands out the state at
 * the cursor and advances it, and getFaceBufferLimit sizes drawing from it. reset and recycle set
 * the cursor back to zero and clean the texture. An optional extra texture is prepared before the
 * base node and bound to texture unit 1 after the base draw. Shader binds are forwarded to the
 * listener.
 */
package com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite;

import android.opengl.GLES20;

import com.cmcm.gl.engine.batch.ClipProgram;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;
import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.cmcm.gl.engine.c3dengine.particles.RenderNode;
import com.cmcm.gl.engine.c3dengine.particles.SpriteTransform;
import com.cmcm.gl.engine.texture.Texture;

public class AnimatedSprite extends RenderNode implements ClipProgram {
	private int count = 0;
	private float width, height;
	private Texture texture;
	private Listener listener;

	/**
	 * The empty default body lets callers override only onBind.
	 */
	public static class Listener {
		public void onBind(HitTarget target) {
		}
	}

	public AnimatedSprite(int count) {
		this(count, true);
	}

	public AnimatedSprite(int count, boolean walkable) {
		super(count, walkable);

	}

	public EffectState createState() {
		return new EffectState();
	}

	/**
	 * Returns the state at the cursor before advancing it, so the first call after reset gives
	 * state 0.
	 */
	public EffectState takeNextState() {
		EffectState effect = (EffectState) getState(count);
		count++;
		return effect;
	}

	@Override
	public SpriteTransform createTransform() {
		// Transforms built through this hook are EffectState instances, which the cast in
		// takeNextState relies on.
		return createState();
	}

	@Override
	public void reset() {
		count = 0;
		cleanTexture();
	}

	@Override
	public int getFaceBufferLimit() {
		// Each handed-out state takes two triangles of three indices, so 4 states give 24.
		return count * 2 * 3;
	}

	@Override
	public void drawTexture() {
		super.drawTexture();
		if (texture != null) {
			// The extra texture goes to texture unit 1
			int textureId = texture.getData().getId();
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		}
	}

	@Override
	public void prepare(RenderContext scene) {
		// The extra texture is prepared before the base node prepares its own resources.
		if (texture != null) {
			prepareTexture(scene, texture);
		}
		super.prepare(scene);
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Width and height are plain fields on the node, not taken from any state.
	 */
	@Override
	public float width() {
		return width;
	}

	@Override
	public void width(float width) {
		this.width = width;
	}

	@Override
	public float height() {
		return height;
	}

	@Override
	public void height(float height) {
		this.height = height;
	}

	@Override
	public void onBindShader() {
		// Without a listener, a shader bind does nothing here.
		if (listener != null) {
			listener.onBind(this);
		}
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void recycle() {
		reset();
	}
}
