/*
 * Combines several touch handlers into one effect. The constructor builds a child for each child
 * entry of the config, in order. Attach, detach, touch, frame-preparation and draw calls then
 * reach every child, after the group's own handling. The group's scene and its children draw
 * inside one pushed matrix, so the children share the group's transform.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.LayerEffectFactory;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.cmcm.gl.engine.batch.BatchPool;
import com.cmcm.gl.engine.batch.item.ShapeClipItem;
import com.cmcm.gl.engine.c3dengine.objects.BaseScene;
import com.cmcm.gl.engine.render.RenderState;

import java.util.ArrayList;

public class EffectGroup extends TouchHandler{

	private float innerRotation;
	private float width;
	private float height;

	private ArrayList<TouchHandler> children ;
	
	public EffectGroup(EffectContext owner, EffectConfig config) {
		super(owner, config);
		BaseScene scene = new BaseScene();
		setView(scene);
		children = new ArrayList<TouchHandler>();
		for(int i=0;i<config.children.size();i++){
			addChild(config.children.get(i));
		}
	}
	
	@Override
	public void onAttached() {
		for(int i=0 ; i<children.size();i++){
			children.get(i).onAttached();
		}
	}
	
	@Override
	public void onDetached() {
		for(int i=0 ; i<children.size();i++){
			children.get(i).onDetached();
		}
	}
	
	
	@Override
	public void drawWithBlend() {
		RenderState.pushMatrix();
		// width and height are copied in prepareFrame, so a frame must be prepared before drawing.
		// The scene is shifted to (width/2, -height/2) and the shift is undone before the children
		// draw.
		RenderState.translate(width/2, -height/2, 0);
		getView().draw();
		RenderState.translate(-width/2, height/2, 0);

		// The color is set from the group view's alpha and default color just before the children
		// draw.
		RenderState.setColor(getView().alpha(),getView().getDefaultColor());


		for(int i=0;i<children.size();i++){
			children.get(i).drawWithBlend();
		}
		RenderState.popMatrix();
	}
	
	@Override
	public void onTouchEvent(MotionEvent event, boolean overlap) {
		// The group handles the event first, then every child gets the same event and overlap
		// flag.
		super.onTouchEvent(event, overlap);
		for(int i=0;i<children.size();i++){
			children.get(i).onTouchEvent(event, overlap);
		}
	}
	
	public void addChild(TouchHandler child){
		// Null children are ignored, so a config entry that yields null adds nothing.
		if(child != null)
			children.add(child);
	}
	
	public void addChild(EffectConfig config){
		addChild(LayerEffectFactory.create(getOwner(), getOwner().getTheme(), config));
	}
	
	@Override
	public void prepareFrame(BatchPool pool, ShapeClipItem parent) {
		width = parent.width;
		height = parent.height;
		// The z rotation eases 30% of the remaining gap toward innerRotation each frame: from 10
		// toward 0 it goes 7, then 4.9.
		getView().rotation().z += (innerRotation - getView().rotation().z)*0.3f;
		super.prepareFrame(pool, parent);
		for(int i=0 ; i<children.size();i++){
			children.get(i).prepareFrame(pool, parent);
		}
	}

}
