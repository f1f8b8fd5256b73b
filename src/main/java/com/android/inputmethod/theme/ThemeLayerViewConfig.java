/*
 * Holds one layer group as a list of Layer objects, filled in file order by Theme.readGroup.
 */
package com.android.inputmethod.theme;

import java.util.ArrayList;

/**
 * One group of a theme's effect layers (base, core, click, overlay or extra), in file order.
 */
public class ThemeLayerViewConfig {
    public final LayerList layers = new LayerList();

    public static class LayerList {
        public final ArrayList<Layer> lists = new ArrayList<Layer>();
    }
}
