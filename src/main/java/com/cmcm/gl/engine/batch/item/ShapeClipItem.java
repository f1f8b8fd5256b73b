/*
 * Render item whose clip behaviour comes from a BatchPool. updateFlags copies forceClip and
 * skipClip from clipBatch, and ClipUtil.applyClip reads them when testing bounds. reset clears
 * these flags and clipBatch, recycles any clipper, then runs RenderItem's reset.
 */
package com.cmcm.gl.engine.batch.item;

import com.cmcm.gl.engine.EngineCounters;
import com.cmcm.gl.engine.pool.ObjectPool;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.ClipProgram;

/**
 * RenderItem clipped by a shape; its clip flags come from clipBatch.
 */
public class ShapeClipItem extends RenderItem {
	public BatchPool clipBatch;
	public ClipProgram clipper;
	public boolean enabled = false;
	public boolean skipClip = false;
	public boolean forceClip = false;
	private static ShapeClipItemPool pool = new ShapeClipItemPool();

	public static void release(ShapeClipItem item) {
		item.reset();
		pool.release(item);
	}

	public static ShapeClipItem obtain() {
		return (ShapeClipItem) pool.obtain();
	}

	@Override
	public void recycle() {
		release(this);
	}

	/**
	 * Replaces RenderItem's texture release with a call to clipBatch.prepare, and does nothing
	 * when no clipBatch is set.
	 */
	@Override
	public void recycleTextures(int flags) {
		if (clipBatch != null) {
			clipBatch.prepare(this);
		}
	}

	/**
	 * clipBatch must be set before this is called.
	 */
	public void updateFlags() {
		this.forceClip = this.clipBatch.forceClip();
		this.skipClip = this.clipBatch.skipClip();
	}

	@Override
	public void reset() {
		enabled = false;
		forceClip = false;
		skipClip = false;
		clipBatch = null;
		if (clipper != null) {
			clipper.recycle();
			clipper = null;
		}

		super.reset();
	}

	static class ShapeClipItemPool extends ObjectPool {
		public ShapeClipItem create() {
			EngineCounters.shapeClipItemCount++;
			return new ShapeClipItem();
		}

		@Override
		public Object newInstance() {
			return create();
		}
	}
}
