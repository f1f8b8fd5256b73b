/*
 * Mutable start and end pair that NinePatchChunk stores for each border run and serializes in that
 * order.
 */
package com.android.inputmethod.theme.ninepatch;

/** One stretchable range of a nine-patch image, start inclusive, end exclusive, in pixels. */
public class PatchSpan {
    public int start;
    public int end;

    public PatchSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
