package com.cmcm.gl.engine.util;

import java.util.ArrayList;

/**
 * A list of objects of any type, iterated in the order they were added.
 */
@SuppressWarnings("rawtypes")
public class ObjectList extends ArrayList {
}
