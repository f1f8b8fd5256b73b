/*
 * Reads theme files straight from the file system. decodeText builds on openStream and closes the
 * stream itself.
 */
package com.dalravik.scene.engine.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads theme files: bitmaps drawn for a given density, raw streams and UTF-8 text. Each returns
 * null when the file cannot be read.
 */
public class IconDecoder {

	/** The bitmap at path, scaled from densityDpi to the display's density. */
	public static Bitmap decode(Context context, String path, int densityDpi) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = densityDpi;
		// Without a context the target density equals the source, so nothing is rescaled. With a
		// context, a 160 dpi asset on a 480 dpi display is scaled up three times.
		options.inTargetDensity = context != null ? context.getResources().getDisplayMetrics().densityDpi : densityDpi;
		options.inScaled = true;
		// decodeFile returns null when the file is missing or is not a decodable image.
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeBitmap(Context context, String path, int densityDpi) {
		return decode(context, path, densityDpi);
	}

	public static InputStream openStream(String path) {
		try {
			// A missing file raises FileNotFoundException, an IOException, which becomes null
			// here.
			return path != null ? new FileInputStream(path) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public static String decodeText(String path) {
		InputStream in = openStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read returns -1; the whole file is held in memory.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Bytes are decoded only after the full read, so a multi-byte UTF-8 character split
			// across chunks is never cut.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on every path, and a failure to close is ignored.
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
