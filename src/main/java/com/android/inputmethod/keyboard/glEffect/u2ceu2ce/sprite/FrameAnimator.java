/*
 * Animates key tiles with frames loaded from a stream, and loadFrames must run before any update.
 * animate attaches a particle to a tile, always on the GL thread. updateParticle applies the
 * current frame to every effect state of the tile, either toggling relative layout or blending the
 * colour. A particle stays alive until its tile reports finished, and releasing it marks the tile
 * inactive.
 */
package com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite;

import android.graphics.Color;

import com.android.inputmethod.keyboard.glEffect.KeyTile;
import com.cmcm.gl.engine.c3dengine.GLEngine;
import com.cmcm.gl.engine.c3dengine.animation.frame.FrameLoader;
import com.cmcm.gl.engine.c3dengine.animation.particle.Particle;
import com.cmcm.gl.engine.c3dengine.animation.particle.ParticleAnimator;
import com.cmcm.gl.engine.math.PaintState;

import java.io.InputStream;

public class FrameAnimator extends ParticleAnimator {

	private FrameLoader.FrameData frameData;

	public void loadFrames(InputStream is) {
		frameData = FrameLoader.load(is);
		setFrameCount(frameData.frames.size());
		// For example, 25 fps gives an interval of 0.04.
		setInterval(1.0F / frameData.fps);
	}

	public void animate(final KeyTile tile) {
		// Tiles without a state list are ignored.
		if (tile != null && tile.getStates() != null) {
			// Particles are only added on the GL thread
			if (GLEngine.getInstance().isGlThread()) {
				Particle particle = Particle.obtain();
				particle.setTarget(tile);
				tile.setActive(true);
				addParticle(particle);
			} else {
				// Off the GL thread the call posts itself to the GL queue, so the same checks run
				// again there.
				Runnable animate = new Runnable() {
					@Override
					public void run() {
						animate(tile);
					}
				};
				GLEngine.getInstance().queueEvent(animate);
			}
		}

	}

	@Override
	public void updateParticle(Particle particle, int frameIndex) {
		// frameIndex indexes the list filled by loadFrames.
		final FrameLoader.Frame frame = frameData.frames.get(frameIndex);
		KeyTile tile = (KeyTile) particle.getTarget();
		float blend = frame.blend;
		// A blend of -1 means the frame's color is not interpolated
		if (blend == -1) {
			for (int i = 0; i < tile.getStates().size(); i++) {
				EffectState state = tile.getStates().get(i);
				state.setRelative(frame.color.relative);
			}
		} else {
			PaintState paint = frame.color;
			for (int i = 0; i < tile.getStates().size(); i++) {
				EffectState state = tile.getStates().get(i);
				PaintState current = state.getColor();
				// Each channel moves linearly from the state's current value toward the frame's
				// value and is then truncated. Example: alpha 0 toward 255 at blend 0.5 gives 127.
				// The result becomes the next frame's starting colour.
				int alpha = (int) (current.alpha + (paint.alpha - current.alpha) * blend);
				int red = (int) (current.red + (paint.red - current.red) * blend);
				int green = (int) (current.green + (paint.green - current.green) * blend);
				int blue = (int) (current.blue + (paint.blue - current.blue) * blend);
				int color = Color.argb(alpha, red, green, blue);
				state.setColor(color);
			}
		}
	}

	@Override
	public boolean isAlive(Particle particle) {
		KeyTile tile = (KeyTile) particle.getTarget();
		// The tile alone decides the particle's lifetime.
		return !tile.isFinished();
	}

	@Override
	public void onRelease(Particle particle) {
		KeyTile tile = (KeyTile) particle.getTarget();
		// Clears the active flag that animate set when the particle was attached.
		tile.setActive(false);
	}

}
