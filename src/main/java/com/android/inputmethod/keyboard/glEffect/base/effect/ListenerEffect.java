package com.android.inputmethod.keyboard.glEffect.base.effect;

import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.AnimatedSprite;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

public class ListenerEffect extends TouchHandler{

	public ListenerEffect(EffectContext context , EffectConfig config){
		super(context , config);
		// The sprite is taken from the owner's root, not created. Every target it binds is handed
		// to applyUniforms.
		AnimatedSprite sprite = context.getRoot().getSprite();
		
		sprite.setListener(new AnimatedSprite.Listener(){

			@Override
			public void onBind(HitTarget target) {
				ListenerEffect.this.applyUniforms(target);
			}});

		setView(sprite);
	}
}
