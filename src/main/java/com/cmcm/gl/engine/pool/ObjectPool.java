/*
 * Keeps released objects in a list and hands the last one back from obtain, making new ones only
 * when the list is empty; recycle refuses an object already held.
 */
package com.cmcm.gl.engine.pool;

import java.util.ArrayList;

/**
 * A free list of reusable objects. Subclasses make new instances by overriding newInstance or
 * createInstance.
 */
public abstract class ObjectPool {
    private final ArrayList<Object> free = new ArrayList<>();

    public Object newInstance() {
        return createInstance();
    }

    public Object createInstance() {
        return newInstance();
    }

    /** A released instance when there is one, otherwise a new one. */
    public Object obtain() {
        return free.isEmpty() ? newInstance() : free.remove(free.size() - 1);
    }

    public void release(Object item) {
        // The refusal result is dropped here.
        recycle(item);
    }

    /** Takes the item back; false when the pool holds it already. */
    public boolean recycle(Object item) {
        // Compares by identity (==), not equals, in a linear scan, so each recycle costs more as
        // the list grows.
        for (int i = 0; i < free.size(); i++) {
            if (free.get(i) == item) {
                return false;
            }
        }
        return free.add(item);
    }
}
