/*
 * Builds a nine-patch chunk from a bitmap that still carries its one-pixel marker border.
 * isNinePatch checks the border first. parse turns the black runs of the top and left edges into
 * xDivs and yDivs, and those of the bottom and right edges into padding, all in coordinates of the
 * image inside the border. getChunk then writes these into the byte layout NinePatchDrawable
 * expects.
 */
package com.android.inputmethod.theme.ninepatch;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Reads the one-pixel border of a raw ".9" image: black marks on the top and left edges are the
 * stretchable spans, those on the bottom and right edges the content padding. getChunk serializes
 * them in the Res_png_9patch layout that NinePatchDrawable takes.
 */
public class NinePatchChunk {
    private static final int NO_COLOR = 1;
    public final ArrayList<PatchSpan> xDivs = new ArrayList<>();
    public final ArrayList<PatchSpan> yDivs = new ArrayList<>();
    public final Rect padding = new Rect();

    /** True when every border pixel is transparent or black and some top and left ones are black. */
    public static boolean isNinePatch(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // At least one inner pixel plus the border on each side is needed.
        if (w < 3 || h < 3) {
            return false;
        }
        for (int x = 0; x < w; x++) {
            // Color.BLACK is opaque black only, so a partly transparent dark pixel makes the
            // bitmap fail the test.
            if (!isBorderPixel(bitmap.getPixel(x, 0)) || !isBorderPixel(bitmap.getPixel(x, h - 1))) {
                return false;
            }
        }
        for (int y = 0; y < h; y++) {
            if (!isBorderPixel(bitmap.getPixel(0, y)) || !isBorderPixel(bitmap.getPixel(w - 1, y))) {
                return false;
            }
        }
        return !spans(bitmap, true, 0).isEmpty() && !spans(bitmap, false, 0).isEmpty();
    }

    public static NinePatchChunk parse(Bitmap bitmap) {
        NinePatchChunk chunk = new NinePatchChunk();
        // The border takes one pixel on each side, e.g. a 7-pixel-wide bitmap has an inner width w
        // of 5.
        int w = bitmap.getWidth() - 2;
        int h = bitmap.getHeight() - 2;
        chunk.xDivs.addAll(spans(bitmap, true, 0));
        chunk.yDivs.addAll(spans(bitmap, false, 0));
        ArrayList<PatchSpan> padX = spans(bitmap, true, bitmap.getHeight() - 1);
        ArrayList<PatchSpan> padY = spans(bitmap, false, bitmap.getWidth() - 1);
        if (!padX.isEmpty()) {
            chunk.padding.left = padX.get(0).start;
            // Padding spans from the first run's start to the last run's end; e.g. with w = 5 and
            // one bottom run (1, 4), left is 1 and right is 5 - 4 = 1. With no marks, the padding
            // stays 0.
            chunk.padding.right = w - padX.get(padX.size() - 1).end;
        }
        if (!padY.isEmpty()) {
            chunk.padding.top = padY.get(0).start;
            chunk.padding.bottom = h - padY.get(padY.size() - 1).end;
        }
        return chunk;
    }

    private static boolean isBorderPixel(int color) {
        return Color.alpha(color) == 0 || color == Color.BLACK;
    }

    /** The black runs along one border line, in coordinates of the image without its border. */
    private static ArrayList<PatchSpan> spans(Bitmap bitmap, boolean horizontal, int line) {
        ArrayList<PatchSpan> result = new ArrayList<>();
        // length is the index of the last border pixel, which is never read: the loop forces black
        // to false there, so a run reaching the end is still closed.
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 1;
        int start = -1;
        for (int i = 1; i <= length; i++) {
            boolean black = i < length
                    && (horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i)) == Color.BLACK;
            if (black && start < 0) {
                // i - 1 converts the bitmap index to inner coordinates; e.g. black pixels at x = 2
                // and 3 of the top row give the span (1, 3).
                start = i - 1;
            } else if (!black && start >= 0) {
                result.add(new PatchSpan(start, i - 1));
                start = -1;
            }
        }
        return result;
    }

    public byte[] getChunk() {
        // Each span adds a start and an end boundary, so n x spans cut the width into 2n + 1
        // columns; e.g. one x span and one y span give 3 * 3 = 9 regions and a buffer of 32 + 16 +
        // 36 = 84 bytes.
        int regions = (xDivs.size() * 2 + 1) * (yDivs.size() * 2 + 1);
        // The 32 header bytes are four count bytes, two offset ints, four padding ints and one
        // colour offset int; each span then takes two ints and each region one colour int, in the
        // device's native byte order.
        ByteBuffer buffer = ByteBuffer.allocate(32 + (xDivs.size() + yDivs.size()) * 8 + regions * 4)
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        // The counts are of boundaries, not spans, and are stored as single bytes.
        buffer.put((byte) (xDivs.size() * 2));
        buffer.put((byte) (yDivs.size() * 2));
        buffer.put((byte) regions);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (PatchSpan span : xDivs) {
            buffer.putInt(span.start).putInt(span.end);
        }
        for (PatchSpan span : yDivs) {
            buffer.putInt(span.start).putInt(span.end);
        }
        for (int i = 0; i < regions; i++) {
            // Every region gets NO_COLOR, so none is treated as a solid colour.
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
