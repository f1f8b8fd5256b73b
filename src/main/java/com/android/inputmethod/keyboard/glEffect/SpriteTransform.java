/*
 * A marker item for the display list that carries a type code and the key it belongs to;
 * BaseKeyboardView records types 9, 8, 2 and 0.
 */
package com.android.inputmethod.keyboard.glEffect;

import com.android.inputmethod.keyboard.Key;
import com.cmcm.gl.source.ItemSource;

/**
 * A marker the keyboard view records into its display list before a key's drawings: type 8
 * starts the key, 0 and 1 its label, 2 its body, 3 a fallback body, 9 ends it.
 */
public class SpriteTransform implements ItemSource {
    public int type;
    public Key key;

    public SpriteTransform(int type, Key key) {
        this.type = type;
        this.key = key;
    }

    @Override
    public void recycle() {
        // Recycling clears only the key, dropping the reference; type keeps its value.
        key = null;
    }
}
