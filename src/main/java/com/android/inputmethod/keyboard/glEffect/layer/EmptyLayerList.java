package com.android.inputmethod.keyboard.glEffect.layer;

import com.android.inputmethod.theme.Layer;

import java.util.ArrayList;

/**
 * The layers of a group that the theme leaves empty.
 */
public class EmptyLayerList extends ArrayList<Layer> {
}
