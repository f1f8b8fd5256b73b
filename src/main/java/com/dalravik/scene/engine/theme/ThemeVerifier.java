/*
 * The digest and the copy happen in a single pass over the stream, so the package is read only
 * once. The result decides whether the written file stays.
 */
package com.dalravik.scene.engine.theme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Checks a theme package before it is installed. The asset is copied to destZipPath; it passes only
 * when the MD5 digest of key1 followed by the package's bytes, in upper-case hex, equals key2. A
 * package that does not pass is deleted again, with the folder made for it, so that no unverified
 * folder is left for a later load to take as installed.
 */
public class ThemeVerifier {

	public static boolean verify(InputStream asset, String destZipPath, String key1, String key2) {
		File dest = new File(destZipPath);
		boolean passed = false;
		boolean madeFolder = false;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// key1 is hashed first, as a prefix to the content, and must not be null.
			digest.update(key1.getBytes("UTF-8"));
			// mkdirs returns true only when it created a folder, so a folder that already existed
			// is never removed on failure.
			madeFolder = dest.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = asset.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					digest.update(buffer, 0, n);
				}
			} finally {
				// Both streams are closed even when copying fails. The asset is closed here, so
				// callers must not reuse it.
				out.close();
				asset.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Two upper-case hex digits per byte; Locale.ROOT keeps the output independent of
				// the device locale.
				hex.append(String.format(Locale.ROOT, "%02X", b));
			}
			// The comparison ignores case, so a lower-case key2 matches too; a null key2 gives
			// false.
			passed = hex.toString().equalsIgnoreCase(key2);
		} catch (IOException | java.security.NoSuchAlgorithmException e) {
			passed = false;
		}
		if (!passed) {
			// Removing the parent succeeds only if it is empty, since File.delete does not remove
			// a folder with contents.
			dest.delete();
			if (madeFolder) {
				dest.getParentFile().delete();
			}
		}
		return passed;
	}
}
