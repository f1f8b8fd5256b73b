/*
 * Uses the animated sprite from the context's root as this touch effect's view. It installs a
 * listener so the sprite applies this effect's uniforms whenever it binds its shader. The listener
 * replaces any listener set on that sprite earlier, so the most recently constructed TextureEffect
 * receives the binds.
 */
package com.android.inputmethod.keyboard.glEffect.base.effect;

import com.android.inputmethod.keyboard.glEffect.element.EffectConfig;
import com.android.inputmethod.keyboard.glEffect.element.EffectContext;
import com.android.inputmethod.keyboard.glEffect.element.TouchHandler;
import com.android.inputmethod.keyboard.glEffect.u2ceu2ce.sprite.AnimatedSprite;
import com.cmcm.gl.engine.c3dengine.objects.HitTarget;

public class TextureEffect extends TouchHandler {
	public TextureEffect(EffectContext context, EffectConfig config) {
		super(context, config);
		AnimatedSprite sprite = context.getRoot().getSprite();
		sprite.setListener(new AnimatedSprite.Listener() {
			@Override
			public void onBind(HitTarget target) {
				applyUniforms(target);
			}
		});
		setView(sprite);
	}
}
