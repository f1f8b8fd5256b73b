/*
 * Holds the Drawer callback and a static free list of Entry objects, each linking a Drawer to the
 * record it draws.
 */
package com.cmcm.gl.engine.draw;

import com.cmcm.gl.engine.batch.list.RenderEntry;
import com.cmcm.gl.engine.node.RenderNodePool;

import java.util.ArrayList;

/**
 * Display-list entries and the drawers they go through.
 */
public class DrawBatch {

    /** Draws one kind of record; flags are the display list's flags (bit 2: update). */
    public interface Drawer {
        void draw(int flags, RenderNodePool item);
    }

    /** A pooled entry: obtain takes a free one, recycle returns it. */
    public static class Entry extends RenderEntry {
        private static final ArrayList<Entry> free = new ArrayList<>();

        public static Entry obtain(Drawer drawer, RenderNodePool item) {
            // Takes the last free entry, so the most recently recycled one is reused first.
            Entry entry = free.isEmpty() ? new Entry() : free.remove(free.size() - 1);
            entry.drawer = drawer;
            entry.item = item;
            return entry;
        }

        public static void recycle(Entry entry) {
            // Clearing both links keeps pooled entries from holding drawers or records. recycle
            // does not check for duplicates, so each entry must be recycled once per obtain.
            entry.drawer = null;
            entry.item = null;
            free.add(entry);
        }
    }
}
