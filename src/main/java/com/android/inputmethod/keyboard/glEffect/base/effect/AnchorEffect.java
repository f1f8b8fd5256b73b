/*
 * Builds a grid box view for a touch effect and, on each frame, sizes and places it inside the
 * clip shape according to the configured gravity and offset. The constructor moves the box's
 * origin to its top-left corner. prepareFrame then fills in any -1 size from the shape and sets
 * the position. Y grows upward, so lower placements get negative values.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import android.view.Gravity;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.objects.Shape2;

public class AnchorEffect extends TouchHandler {

	public AnchorEffect(EffectContext context, EffectConfig config) {
		super(context, config);

		// Shifting by half the width and by minus half the height moves the origin from the box's
		// centre to its top-left corner, which the gravity arithmetic in prepareFrame expects.
		Shape2 view = createBox(config.width, config.height, config.columns,
				config.rows);
		view.moveAllPoints(config.width / 2, 0, 0);
		view.moveAllPoints(0, -config.height / 2, 0);
		setView(view);
	}

	/**
	 * A resize rebuilds the points around the centre, so both half-size shifts are applied again
	 * to keep the top-left anchor. An unchanged width skips both steps.
	 */
	private void adjustWidth(float width) {
		Shape2 view = (Shape2) getView();
		if (view.width() != width) {
			view.width(width);
			view.moveAllPoints(width / 2, -view.height() / 2, 0);
		}
	}

	/**
	 * Uses the same re-anchoring as adjustWidth, but is triggered by a change in height.
	 */
	private void adjustHeight(float height) {
		Shape2 view = (Shape2) getView();
		if (view.height() != height) {
			view.height(height);
			view.moveAllPoints(view.width() / 2, -height / 2, 0);
		}
	}

	public Shape2 createBox(float width, float height, int columns, int rows) {
		// The box always reports itself visible and pushes this effect's uniforms whenever its
		// shader is bound.
		return new Shape2(width, height, columns, rows) {
			@Override
			public boolean elementVisible() {
				return true;
			}

			@Override
			public void onBindShader() {
				applyUniforms(this);
			}
		};
	}

	@Override
	public void prepareFrame(BatchPool pool, ShapeClipItem shape) {
		super.prepareFrame(pool, shape);

		Shape2 view = (Shape2) getView();

		// A size of -1 stretches the view over the whole shape
		if (getConfig().width == -1) {
			adjustWidth(shape.width);
			view.position().x = 0;
		}

		if (getConfig().height == -1) {
			adjustHeight(shape.height);
			view.position().y = 0;
		}

		int horizontal = (getConfig().gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		int vertical = (getConfig().gravity & Gravity.VERTICAL_GRAVITY_MASK);

		// Gravities other than these three leave x as it is. Example: a shape 100 wide, a view 20
		// wide and offset.x 5 give x = 50 - 10 + 5 = 45.
		if (horizontal == Gravity.CENTER_HORIZONTAL) {
			view.position().x = shape.width / 2 - view.width() / 2
					+ getConfig().offset.x;
		} else if (horizontal == Gravity.LEFT) {
			view.position().x = 0 + getConfig().offset.x;
		} else if (horizontal == Gravity.RIGHT) {
			view.position().x = shape.width - view.width()
					+ getConfig().offset.x;
		}

		// Example: a shape 60 high and a view 20 high give y = -30 + 10 = -20 before offset.y is
		// added, which leaves 20 units above and below the view.
		if (vertical == Gravity.CENTER_VERTICAL) {
			view.position().y = -shape.height / 2 + view.height() / 2
					+ getConfig().offset.y;
		} else if (vertical == Gravity.TOP) {
			view.position().y = 0 + getConfig().offset.y;
		} else if (vertical == Gravity.BOTTOM) {
			// This puts the view's bottom edge at -shape.height, the bottom of the shape.
			view.position().y = -shape.height + view.height()
					+ getConfig().offset.y;
		}
	}
}
