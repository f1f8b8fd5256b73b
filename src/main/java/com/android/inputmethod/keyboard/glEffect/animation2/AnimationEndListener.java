/*
 * Callback invoked with no arguments when an animation has run to its end.
 */
package com.android.inputmethod.keyboard.glEffect.animation2;

public interface AnimationEndListener {
	void onFinished();
}
