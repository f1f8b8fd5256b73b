/*
 * Process-wide static counters that engine code bumps while rendering. The updates are
 * unsynchronized, so values read from another thread can lag.
 */
package com.cmcm.gl.engine;

/**
 * Debug counters of the engine: objects made by the pools, matrix updates and texture draws.
 */
public class EngineCounters {
    public static int renderItemCount;
    public static int shapeClipItemCount;
    public static int clipStateCount;
    public static int effectItemCount;
    public static int batchCount;
    public static int renderLayerCount;
    public static int matrixUpdateCount;
    public static int textureDrawCount;
    /** Pixels drawn from textures since start, by width times height. */
    public static long texturePixels;

    public static void countMatrixUpdate() {
        matrixUpdateCount++;
    }

    public static void countTextureDraw(String key, int textureId, int width, int height) {
        textureDrawCount++;
        // Widening to long before multiplying keeps large sizes from overflowing int.
        texturePixels += (long) width * height;
    }
}
