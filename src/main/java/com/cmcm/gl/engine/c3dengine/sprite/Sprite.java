/*
 * Holds one quad's centre, size, scale, rotation, pivot, colour and alpha, plus corner and UV
 * fields that SpriteBatch fills in during layout. The first addSprite call gives the sprite its
 * batch and its four vertex indices, and later refresh calls lay it out again in the same slots.
 * It also stores the TweenChild that the tween system hands it.
 */
package com.cmcm.gl.engine.c3dengine.sprite;

import com.cmcm.gl.engine.math.PaintState;
import com.cmcm.gl.engine.math.Vector2;
import com.cmcm.gl.engine.math.Vector3;

public class Sprite implements com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget {
	/**
	 * SpriteBatch recomputes the corner positions on every addSprite or refresh, so values written
	 * here directly are lost at the next layout.
	 */
	public Vector3 bottomLeft;
	public Vector3 bottomRight;
	public Vector3 topLeft;
	public Vector3 topRight;

	/**
	 * Derived during layout from the scaled corner positions, each multiplied per axis by its
	 * custom factor or by defaultScale, then rotated and offset like the corners.
	 */
	public Vector3 uvBottomLeft;
	public Vector3 uvBottomRight;
	public Vector3 uvTopLeft;
	public Vector3 uvTopRight;
	
	public Vector3 scale;
	public Vector3 defaultScale;

	public PaintState color;
	public float alpha;
	public Vector2 pivot;
	public Vector3 rotation;
	
	/**
	 * Null makes that corner use defaultScale instead; only x and y are read.
	 */
	public Vector3 customUvBottomLeft;
	public Vector3 customUvBottomRight;
	public Vector3 customUvTopLeft;
	public Vector3 customUvTopRight;
	
	/**
	 * Set on first attach: the sprite at list position n gets 4n to 4n+3, in bottomRight,
	 * bottomLeft, topRight, topLeft order.
	 */
	public int bottomLeftIndex;
	public int bottomRightIndex;
	public int topLeftIndex;
	public int topRightIndex;
	
	/**
	 * Centre and size have no setters, so after construction layout can only change through scale,
	 * rotation, pivot, visibility and the UV factors.
	 */
	private float x;
	private float y;
	private float width;
	private float height;
	public boolean visible;
	public com.cmcm.gl.engine.c3dengine.event.ClickListener clickHandler;
	/**
	 * Only SpriteBatch.attach sets this, so refresh needs the sprite to have been passed to
	 * addSprite first.
	 */
	SpriteBatch batch;
	
	@Override
	public com.cmcm.gl.engine.c3dengine.tween.core.TweenChild getTweenChild() {
		return tweenChild;
	}
	@Override
	public void setTweenChild(com.cmcm.gl.engine.c3dengine.tween.core.TweenChild child) {
		tweenChild = child;
	}
	
	private com.cmcm.gl.engine.c3dengine.tween.core.TweenChild tweenChild;

	/**
	 * A visible white sprite of the given size centred on (x, y), unscaled and unrotated; it is
	 * drawn once added to a SpriteBatch.
	 */
	public Sprite(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		bottomLeft = new Vector3();
		bottomRight = new Vector3();
		topLeft = new Vector3();
		topRight = new Vector3();
		uvBottomLeft = new Vector3();
		uvBottomRight = new Vector3();
		uvTopLeft = new Vector3();
		uvTopRight = new Vector3();
		rotation = new Vector3();
		scale = new Vector3(1, 1, 1);
		defaultScale = new Vector3(1, 1, 1);
		color = new PaintState();
		alpha = 1;
		pivot = new Vector2();
		visible = true;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}
	
	public void refresh() {
		this.batch.addSprite(this);
	}

	public float getHeight() {
		return height;
	}

	public boolean isVisible() {
		return visible;
	}
	
}
