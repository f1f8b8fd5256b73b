/*
 * Plays an entrance animation in which every key tile of the current keyboard starts offset toward
 * the keyboard's center, hidden, and tweens back to its home position while scaling up from zero
 * and fading in. Single-character keys flicker through the label textures of all single-character
 * keys and get their own texture back when their tween completes. Each key's tween target is kept
 * in a shared list, and allFinished scans that list, so the listener fires from whichever key
 * completes while no other key tween is still running.
 */
package com.android.inputmethod.keyboard.glEffect.animation2;

import com.android.inputmethod.keyboard.glEffect.KeyTile;
import com.android.inputmethod.keyboard.glEffect.GlEffectHost;
import com.android.inputmethod.keyboard.glEffect.key.label.texture.LabelTexture;
import com.cmcm.gl.engine.c3dengine.tween.Ease;
import com.cmcm.gl.engine.c3dengine.tween.Tween;
import com.cmcm.gl.engine.c3dengine.tween.Tweener;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.math.Vector3;
import com.cmcm.gl.engine.util.ObjectList;

import java.util.ArrayList;

public class KeysGatherAnimator {

	private GlEffectHost host;
	private ObjectList tweens = new ObjectList();
	
	public KeysGatherAnimator(GlEffectHost host) {
		this.host = host;
	}
	
	public void gather(final AnimationEndListener listener) {
		final ArrayList<KeyTile> tiles = host.getScene().getKeyboardLayer().getKeyboard().getKeyTiles();
		
		float keyboardWidth = host.getScene().getKeyboardLayer().getKeyboard().getWidth();
		float keyboardHeight =  host.getScene().getKeyboardLayer().getKeyboard().getHeight();

		Vector3 targetPos = new Vector3(
				keyboardWidth / 2.0f,
				-keyboardHeight / 2.0f,
				0.0f);
		// Only targets from the latest gather are checked by allFinished, so earlier runs cannot
		// hold back the listener.
		tweens.clear();
		
		// The pool is collected before any texture is swapped, so it holds the keys' own textures.
		// It is only read for single-character keys, so it always has at least one entry when it
		// is used.
		final ArrayList<LabelTexture> alphabets = new ArrayList<LabelTexture>(); 
		for (KeyTile keyTile : tiles) {
			if(keyTile.getLabel().length()==1){
				alphabets.add(keyTile.getLabelView().getTexture());
			}
		}
		
		for (final KeyTile keyTile : tiles) {
			final Vector3 startPos = keyTile.getHomePosition();
			final Vector3 travel = new Vector3(targetPos.x - startPos.x, targetPos.y - startPos.y,
					targetPos.z - startPos.z);
			// The offset starts as the full vector from home to the center, e.g. home (100,-50)
			// and center (540,-150) give (440,-100).
			keyTile.getOffset().copyFrom(travel);
			
			// Hiding the tile right away keeps it invisible during its start delay.
			keyTile.setAlpha(0.0f);
			keyTile.update();
			
			final Tween tween = new Tween() {
				int updates = 0;
				@Override
				public void onUpdate(float f) {
					// The offset shrinks from travel at f=0 to zero at f=1; with the example
					// above, f=0.5 gives (220,-50).
					float currProgress = 1.0f - f;
					keyTile.getOffset().set(travel.x*currProgress, travel.y*currProgress, travel.z*currProgress);
					keyTile.getScale().set(f,f,f);
					keyTile.setAlpha(f);
					// single-character keys flicker through random letters on every other frame
					if(keyTile.getLabel().length()==1 && updates % 2 == 0) {
						keyTile.setAlpha((float)Math.random());
						int index = (int) (Math.random() * alphabets.size());
						keyTile.getLabelView().setTexture(alphabets.get(index));
					}
					keyTile.update();
					updates++;
				}
				
				@Override
				public void onComplete() {
					// Flicker frames may have left a borrowed texture on the label, so the key's
					// own texture is put back.
					if(keyTile.getLabel().length()==1){
						keyTile.getLabelView().restoreTexture();
					}
					
					keyTile.setAlpha(1f);
					keyTile.update();
					// The listener is reached only through the completion of the key whose
					// completion leaves no other tween running.
					if(allFinished() && listener != null){
						listener.onFinished();
					}
				}
			};

			// With a home y of -120 on a 240-high keyboard the delay is |(-120/240)*300| = 150ms,
			// so the lowest keys end about 800ms after the call.
			tween.setEase(Ease.DEFAULT);
			// delay grows with the key's distance from the top, up to 300ms at the bottom
			tween.setDelay((int) Math.abs((startPos.y/keyboardHeight * 300)));

			// Stopping the target first lets a new gather restart a key that is still moving.
			Tweener.stop(keyTile.getTweenTarget());
			Tweener.to(keyTile.getTweenTarget(), 500, tween);
			tweens.add(keyTile.getTweenTarget());
		}
	}
	
	// true once no key tween is still running
	public boolean allFinished(){
		// A target whose tween child is set still has a tween in progress; null entries are
		// skipped.
		for (TweenTarget child : (Iterable<TweenTarget>) tweens){
			if(child != null){
				if(child.getTweenChild() != null){
					return false;
				}
			}
		}
		
		return true;
	}
}
