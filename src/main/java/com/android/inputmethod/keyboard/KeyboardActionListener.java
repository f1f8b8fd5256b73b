/*
 * Callback for key presses. KeyListenerAdapter ignores every press, for callers that need a
 * listener but take no action.
 */
package com.android.inputmethod.keyboard;

/**
 * Told of each key the user (or a simulated press) presses.
 */
public interface KeyboardActionListener {
    /**
     * x is the touch's x in the view, or the key's centre for a simulated press; the view always
     * passes a repeatCount of 0.
     */
    void onKeyPress(int x, int primaryCode, int repeatCount, boolean fromUI);

    class KeyListenerAdapter implements KeyboardActionListener {
        @Override
        public void onKeyPress(int x, int primaryCode, int repeatCount, boolean fromUI) {
        }
    }
}
