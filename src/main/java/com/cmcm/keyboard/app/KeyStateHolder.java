/*
 * Exposes three custom drawable state attribute ids from the keyboard's R class as public
 * constants under KeyStates.
 */
package com.cmcm.keyboard.app;

import com.cmcm.keyboard.keyboard.R;

public class KeyStateHolder {
    /** The keyboard's own drawable states, as attr ids for state lists. */
    public static class KeyStates {
        public static final int state_left_edge = R.attr.state_left_edge;
        public static final int state_right_edge = R.attr.state_right_edge;
        public static final int state_has_morekeys = R.attr.state_has_morekeys;
    }
}
