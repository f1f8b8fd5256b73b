/*
 * Draws many sprites as one mesh, where each sprite owns four consecutive vertex slots and two
 * faces given to it on its first addSprite. addSprite computes the corners by centring, scaling,
 * rotating about X then Y then Z, and offsetting by the pivot. It then writes the positions into
 * the points buffer, either marking them dirty for onDrawStart to upload or invalidating the mesh
 * directly. When colour is enabled, onDrawStart reapplies every sprite's premultiplied colour each
 * frame. Touch hits are tested sprite by sprite, and only sprites with click handlers count.
 */
package com.cmcm.gl.engine.c3dengine.sprite;

import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.c3dengine.utils.QuadHelper;

import java.util.ArrayList;

public class SpriteBatch extends BaseScene {
	/**
	 * List order is attach order and decides each sprite's vertex slots; spriteCount is kept equal
	 * to its size.
	 */
	private ArrayList<Sprite> sprites = new ArrayList<>();
	private int spriteCount;
	private boolean touchDisabled;
	/**
	 * With VBOs, addSprite sets this and onDrawStart clears it after uploading, so many changes in
	 * one frame cost one upload.
	 */
	private boolean pointsDirty;
	private boolean uvsDirty;
	private boolean colorEnabled;

	private Sprite findSpriteAt(float x, float y) {
		Sprite sprite;
		for (int i = 0; i < this.spriteCount; i++) {
			sprite = this.sprites.get(i);
			// Reuses the batch's own box for each test, so after the loop the box holds the last
			// sprite tested.
			setAABB(sprite.topRight.x, sprite.topRight.y, sprite.topRight.z, sprite.bottomLeft.x,
					sprite.bottomLeft.y, sprite.bottomLeft.z);
			if (!super.calTouchCollision(x, y))
				continue;
			// A hit sprite without a click handler is skipped and later sprites are still tested;
			// the first match in list order wins.
			if (sprite.clickHandler != null)
				return sprite;
		}
		return null;
	}
	
	private void applyColor(Sprite sprite, float parentAlpha) {
		if (this.colorEnabled) {
			// Colour alpha is divided by 255 and scaled by both alphas, so colour alpha 255,
			// sprite alpha 0.5 and parent 1 give 0.5; red, green and blue are then premultiplied
			// by it.
			float alpha = parentAlpha * (sprite.color.alpha * sprite.alpha / 255f);
			float red = alpha *  sprite.color.red;
			float green = alpha *  sprite.color.green;
			float blue = alpha *  sprite.color.blue;
			vertices().colors().set(sprite.bottomRightIndex, red, green, blue, alpha);
			vertices().colors().set(sprite.bottomLeftIndex, red, green, blue, alpha);
			vertices().colors().set(sprite.topRightIndex, red, green, blue, alpha);
			vertices().colors().set(sprite.topLeftIndex, red, green, blue, alpha);
		}
	}

	private void layoutSprite(Sprite sprite) {
		// For x=10, y=20, width=4, height=6 the corners become bottomRight (12,17), bottomLeft
		// (8,17), topRight (12,23) and topLeft (8,23).
		float halfWidth = sprite.getWidth() / 2;
		float halfHeight = sprite.getHeight() / 2;

		sprite.bottomRight.x = sprite.getX() + halfWidth;
		sprite.bottomRight.y = sprite.getY() - halfHeight;
		sprite.bottomRight.z = 0;
		sprite.bottomLeft.x = sprite.getX() - halfWidth;
		sprite.bottomLeft.y = sprite.getY() - halfHeight;
		sprite.bottomLeft.z = 0;
		sprite.topRight.x = sprite.getX() + halfWidth;
		sprite.topRight.y = sprite.getY() + halfHeight;
		sprite.topRight.z = 0;
		sprite.topLeft.x = sprite.getX() - halfWidth;
		sprite.topLeft.y = sprite.getY() + halfHeight;
		sprite.topLeft.z = 0;
		
		// Scale multiplies the positioned coordinates rather than offsets from the centre, so
		// scale.x 2 turns 12 and 8 into 24 and 16 and moves the centre to 20.
		if (sprite.isVisible()) {
			sprite.bottomRight.x *= sprite.scale.x;
			sprite.bottomLeft.x *= sprite.scale.x;
			sprite.topRight.x *= sprite.scale.x;
			sprite.topLeft.x *= sprite.scale.x;
			
			sprite.bottomRight.y *= sprite.scale.y;
			sprite.bottomLeft.y *= sprite.scale.y;
			sprite.topRight.y *= sprite.scale.y;
			sprite.topLeft.y *= sprite.scale.y;
		} else {
			sprite.bottomRight.x = 0;
			sprite.bottomLeft.x = 0;
			sprite.topRight.x = 0;
			sprite.topLeft.x = 0;
			
			sprite.bottomRight.y = 0;
			sprite.bottomLeft.y = 0;
			sprite.topRight.y = 0;
			sprite.topLeft.y = 0;
			
			sprite.bottomRight.z = 0;
			sprite.bottomLeft.z = 0;
			sprite.topRight.z = 0;
			sprite.topLeft.z = 0;
		}
		
		// UV corners copy the positions after scaling but before rotation, and their z is never
		// scaled.
		sprite.uvBottomRight.set(sprite.bottomRight);
		sprite.uvBottomLeft.set(sprite.bottomLeft);
		sprite.uvTopRight.set(sprite.topRight);
		sprite.uvTopLeft.set(sprite.topLeft);
		if (sprite.customUvBottomRight != null) {
			sprite.uvBottomRight.x *= sprite.customUvBottomRight.x;
			sprite.uvBottomRight.y *= sprite.customUvBottomRight.y;
		} else {
			sprite.uvBottomRight.x *= sprite.defaultScale.x;
			sprite.uvBottomRight.y *= sprite.defaultScale.y;
		}
		if (sprite.customUvBottomLeft != null) {
			sprite.uvBottomLeft.x *= sprite.customUvBottomLeft.x;
			sprite.uvBottomLeft.y *= sprite.customUvBottomLeft.y;
		} else {
			sprite.uvBottomLeft.x *= sprite.defaultScale.x;
			sprite.uvBottomLeft.y *= sprite.defaultScale.y;
		}
		if (sprite.customUvTopRight != null) {
			sprite.uvTopRight.x *= sprite.customUvTopRight.x;
			sprite.uvTopRight.y *= sprite.customUvTopRight.y;
		} else {
			sprite.uvTopRight.x *= sprite.defaultScale.x;
			sprite.uvTopRight.y *= sprite.defaultScale.y;
		}
		if (sprite.customUvTopLeft != null) {
			sprite.uvTopLeft.x *= sprite.customUvTopLeft.x;
			sprite.uvTopLeft.y *= sprite.customUvTopLeft.y;
		} else {
			sprite.uvTopLeft.x *= sprite.defaultScale.x;
			sprite.uvTopLeft.y *= sprite.defaultScale.y;
		}
		
		// Rotation is stored in degrees and applied X, then Y, then Z; changing this order changes
		// the result for combined rotations.
		float rotationXRadians = (float) (sprite.rotation.x * Math.PI / 180);
		float rotationYRadians = (float) (sprite.rotation.y * Math.PI / 180);
		float rotationZRadians = (float) (sprite.rotation.z * Math.PI / 180);
		
		sprite.bottomRight.rotateX(rotationXRadians);
		sprite.bottomLeft.rotateX(rotationXRadians);
		sprite.topRight.rotateX(rotationXRadians);
		sprite.topLeft.rotateX(rotationXRadians);

		sprite.uvBottomRight.rotateX(rotationXRadians);
		sprite.uvBottomLeft.rotateX(rotationXRadians);
		sprite.uvTopRight.rotateX(rotationXRadians);
		sprite.uvTopLeft.rotateX(rotationXRadians);
		
		sprite.bottomRight.rotateY(rotationYRadians);
		sprite.bottomLeft.rotateY(rotationYRadians);
		sprite.topRight.rotateY(rotationYRadians);
		sprite.topLeft.rotateY(rotationYRadians);

		sprite.uvBottomRight.rotateY(rotationYRadians);
		sprite.uvBottomLeft.rotateY(rotationYRadians);
		sprite.uvTopRight.rotateY(rotationYRadians);
		sprite.uvTopLeft.rotateY(rotationYRadians);
		
		sprite.bottomRight.rotateZ(rotationZRadians);
		sprite.bottomLeft.rotateZ(rotationZRadians);
		sprite.topRight.rotateZ(rotationZRadians);
		sprite.topLeft.rotateZ(rotationZRadians);

		sprite.uvBottomRight.rotateZ(rotationZRadians);
		sprite.uvBottomLeft.rotateZ(rotationZRadians);
		sprite.uvTopRight.rotateZ(rotationZRadians);
		sprite.uvTopLeft.rotateZ(rotationZRadians);
		
		// The pivot is applied last, after all three rotations.
		sprite.bottomRight.offset(sprite.pivot);
		sprite.bottomLeft.offset(sprite.pivot);
		sprite.topRight.offset(sprite.pivot);
		sprite.topLeft.offset(sprite.pivot);

		sprite.uvBottomRight.offset(sprite.pivot);
		sprite.uvBottomLeft.offset(sprite.pivot);
		sprite.uvTopRight.offset(sprite.pivot);
		sprite.uvTopLeft.offset(sprite.pivot);
	}

	@Override
	public boolean calTouchCollision(float x, float y) {
		// With touch disabled, the batch falls back to the base class test.
		if (this.touchDisabled) {
			return super.calTouchCollision(x, y);
		}
		return findSpriteAt(x, y) != null;
	}
	@Override
	public void onDrawStart() {
		if (this.pointsDirty) {
			updatePointsVBO();
			this.pointsDirty = false;
		}
		if (this.uvsDirty) {
			updateUvsVBO();
			this.uvsDirty = false;
		}
		// Colours are rewritten every frame with parent alpha 1, so changes to colour or alpha
		// show without calling addSprite.
		if (this.colorEnabled) {
			for (Sprite sprite : this.sprites) {
				this.applyColor(sprite, 1f);
			}
		}
	}
	public void addSprite(Sprite sprite) {
		// A sprite already in this batch keeps its slots, so calling addSprite again only re-lays
		// it out instead of adding faces.
		if (sprite.batch != this) {
			attach(sprite);
		}
		layoutSprite(sprite);
		points().set(sprite.bottomRightIndex, sprite.bottomRight);
		points().set(sprite.bottomLeftIndex, sprite.bottomLeft);
		points().set(sprite.topRightIndex, sprite.topRight);
		points().set(sprite.topLeftIndex, sprite.topLeft);
		
		// Without VBOs, the mesh is invalidated right away instead of waiting for onDrawStart.
		if (useVBO()) {
			this.pointsDirty = true;
		} else {
			invalidate();
		}
	
	}

	/**
	 * Gives a sprite new to this batch the next four slots, their texture corners and two faces.
	 */
	private void attach(Sprite sprite) {
		// The third sprite (spriteCount 2) gets slots 8 to 11.
		int slot = this.spriteCount * 4;
		sprite.batch = this;
		sprite.bottomRightIndex = slot;
		sprite.bottomLeftIndex = slot + 1;
		sprite.topRightIndex = slot + 2;
		sprite.topLeftIndex = slot + 3;
		// Texture corners are fixed here: u is 1 on the right, and v is 1 at the bottom and 0 at
		// the top.
		vertices().uvs().set(slot, 1, 1);
		vertices().uvs().set(slot + 1, 0, 1);
		vertices().uvs().set(slot + 2, 1, 0);
		vertices().uvs().set(slot + 3, 0, 0);
		// Passes bottomRight, bottomLeft, topLeft, topRight, walking around the quad's edge rather
		// than in index order.
		QuadHelper.addQuad(this, slot, slot + 1, slot + 3, slot + 2);
		this.sprites.add(sprite);
		this.spriteCount = this.sprites.size();
		// New UVs reach the GPU at the next onDrawStart.
		this.uvsDirty = true;
	}
}
