/*
 * Base for Scene and Overlay. Subclasses call drawFrame from their host callback; drawFrame sets
 * up the camera and calls render. Sprites join through addSprite, as SceneComponentFactory.build
 * does.
 */
package com.elbelix.engine.scene.layer;

import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.objects.RenderContext;
import com.cmcm.gl.engine.matrix.MatrixState;
import com.dalravik.scene.ThemeScene;
import com.engine.sprite.BaseSprite;
import com.engine.sprite.SpriteGroup;

import java.util.ArrayList;

import theme_engine.model.ModelNode;

/**
 * One layer of a theme scene: its sprites, drawn in the order added (a sprite inside a group is
 * drawn by its group), seen through the theme's camera. stop pauses the drawing, start resumes it,
 * release destroys the sprites.
 */
public class SceneLayer {
	protected ThemeScene theme;
	protected ModelNode model;
	protected final ArrayList<BaseSprite> sprites = new ArrayList<>();
	/**
	 * Starts out running, so a new layer draws without a call to start.
	 */
	private boolean running = true;

	public SceneLayer(ThemeScene theme) {
		this.theme = theme;
	}

	public void setModel(ModelNode model) {
		this.model = model;
	}

	public void addSprite(BaseSprite sprite) {
		sprites.add(sprite);
	}

	/** A group is also attached and detached with the scene. */
	public void addListener(SpriteGroup group) {
		// Registration goes to the theme's event manager, not to the sprite list.
		theme.getEventManager().addListener(group);
	}

	/** The prepare pass before drawing. */
	public void prepare(RenderContext context) {
		for (int i = 0; i < sprites.size(); i++) {
			sprites.get(i).prepare(context);
		}
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public void release() {
		running = false;
		for (int i = 0; i < sprites.size(); i++) {
			// Sprites without a node are not destroyed, but clear still drops them from the list.
			if (sprites.get(i).getNode() != null) {
				sprites.get(i).destroy();
			}
		}
		// After release the layer is empty and stopped; start would only resume drawing once
		// sprites are added again.
		sprites.clear();
	}

	/** Draws the layer's sprites that no group draws. */
	public void render(int width, int height) {
		for (int i = 0; i < sprites.size(); i++) {
			// Only top-level sprites are drawn here. A grouped sprite is in the list too, but its
			// group draws it.
			if (sprites.get(i).getParent() == null) {
				sprites.get(i).dispatchDraw();
			}
		}
	}

	/** A frame: render, seen through the theme camera, while the layer runs. */
	protected void drawFrame(int width, int height) {
		if (!running) {
			return;
		}
		// A copy of the current projection, so later changes to MatrixState's array do not reach
		// the saved value.
		float[] engine = MatrixState.projectionMatrix.clone();
		MatrixState.applyMatrix(engine, 255f);
		// The camera gets its own copy, so anything it does to that array leaves engine intact for
		// the call after render.
		theme.getCamera().draw(engine.clone());
		render(width, height);
		// The saved projection is applied again after render, so the next layer starts from the
		// same matrix.
		MatrixState.applyMatrix(engine, 255f);
	}
}
