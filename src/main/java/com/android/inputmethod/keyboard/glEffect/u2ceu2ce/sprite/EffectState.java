/*
 * A per-sprite transform that lays out its four corners from its size and position. It saves and
 * restores its layout values through one reusable Snapshot. applyQuad sets those values from an
 * atlas quad, either taken directly or added to the quad's position. It also carries a paint
 * colour that FrameAnimator blends frame by frame.
 */
package com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite;

import com.cmcm.gl.engine.c3dengine.particles.SpriteTransform;
import com.cmcm.gl.engine.texture.atlas.Quad;
import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector3;

public class EffectState extends SpriteTransform {

	/**
	 * An inner class, so capture reads the getters of the EffectState that owns it.
	 */
	public class Snapshot {
		public float width, height;
		public Vector3 offsetPoint = new Vector3();
		public Vector3 marginPoint = new Vector3();
		public Vector3 paddingPoint = new Vector3();
		public Vector3 insetPoint = new Vector3();

		public void capture() {
			this.width = getWidth();
			this.height = getHeight();
			this.offsetPoint.set(getOffsetPoint());
			this.marginPoint.set(getMarginPoint());
			this.paddingPoint.set(getPaddingPoint());
			this.insetPoint.set(getInsetPoint());
		}
	}

	private Snapshot snapshot;

	/**
	 * Every call refills the same Snapshot object, so a reference kept from an earlier call
	 * changes too.
	 */
	public Snapshot takeSnapshot() {
		snapshot.capture();
		return snapshot;
	}

	public EffectState() {
		snapshot = new Snapshot();
		color = new PaintState();
	}
	
	private PaintState color;
	/**
	 * False by default, so applyQuad takes the quad's own points unless a frame switches this on.
	 */
	private boolean relative = false;
	/**
	 * These four vectors are read only in relative mode, where each is added to the quad's
	 * position.
	 */
	public Vector3 offset = new Vector3();
	public Vector3 margin = new Vector3();
	public Vector3 padding = new Vector3();
	public Vector3 inset = new Vector3();
	
	/**
	 * The top edge sits at position.y and the box extends down by its height. Example: width 10
	 * and height 4 at (2, 3) give x from 2 to 12 and y from -1 to 3.
	 */
	@Override
	public void reset() {
		float width = getWidth();
		float height = getHeight();
		{
			bottomRight.x = 0 + width + position.x;
			bottomRight.y = 0 + -height + position.y;
			bottomRight.z = 0;

			bottomLeft.x = 0 + position.x;
			bottomLeft.y = 0 + -height + position.y;
			bottomLeft.z = 0;

			topRight.x = 0 + width + position.x;
			topRight.y = 0 + position.y;
			topRight.z = 0;

			topLeft.x = 0 + position.x;
			topLeft.y = 0 + position.y;
			topLeft.z = 0;
		}
	}
	
	public void applyFrame(Snapshot snapshot) {
		setWidth(snapshot.width);
		setHeight(snapshot.height);
		setOffset(snapshot.offsetPoint.x, snapshot.offsetPoint.y);
		setMargin(snapshot.marginPoint.x, snapshot.marginPoint.y);
		setPadding(snapshot.paddingPoint.x, snapshot.paddingPoint.y);
		setInset(snapshot.insetPoint.x, snapshot.insetPoint.y);
	}

	/**
	 * Example in relative mode: a quad at (5, 5) with offset (1, 2) gives an offset of (6, 7). In
	 * absolute mode the inset comes from quad.position rather than from a point of its own.
	 */
	public void applyQuad(Quad quad) {
		if (relative) {
			setOffset(quad.position.x + offset.x, quad.position.y + offset.y);
			setMargin(quad.position.x + margin.x, quad.position.y + margin.y);
			setPadding(quad.position.x + padding.x, quad.position.y
					+ padding.y);
			setInset(quad.position.x + inset.x, quad.position.y + inset.y);
		} else {
			setOffset(quad.offsetPoint.x, quad.offsetPoint.y);
			setMargin(quad.marginPoint.x, quad.marginPoint.y);
			setPadding(quad.paddingPoint.x, quad.paddingPoint.y);
			setInset(quad.position.x,  quad.position.y);
		}
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}
	
	/**
	 * Reapplies the values from the last takeSnapshot. If takeSnapshot was never called, it
	 * applies the snapshot's initial values.
	 */
	public void restore() {
		applyFrame(snapshot);
	}
	public void setColor(int color) {
		this.color.setColor(color);
	}

	public PaintState getColor() {
		return color;
	}
	
}
