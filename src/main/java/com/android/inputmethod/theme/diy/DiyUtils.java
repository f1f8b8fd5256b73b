/*
 * Reads the path and name query parameters of a theme URI, finds the theme's zip inside the path
 * folder, and tests URI strings by prefix or substring.
 */
package com.android.inputmethod.theme.diy;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONObject;

public class DiyUtils {
    private static JSONObject jsonCache = new JSONObject();
    private static boolean initialized;
    private static final Object lock = new Object();

    static String findZipPath(String uri) {
        String path = DiyUtils.getPathParam(uri);
        if (TextUtils.isEmpty(path)) return null;
        File folder = new File(path);
        if (!folder.exists()) return null;
        File[] files = folder.listFiles(new FilenameFilter(){

            @Override
            public boolean accept(File dir, String name) {
                // Any name ending in zip matches, with or without a dot.
                return name != null && name.endsWith("zip");
            }
        });
        if (files == null) return null;
        if (files.length <= 0) return null;
        // Returns the first match in listFiles order; null comes back when the path, the folder,
        // the listing or any match is missing.
        return files[0].getAbsolutePath();
    }

    public static boolean isPreviewName(String name) {
        // The substring may appear anywhere in the string.
        return name != null && name.contains("name=preview");
    }

    public static String getNameParam(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        return Uri.parse(uri).getQueryParameter("name");
    }

    public static boolean isDiyUri(String uri) {
        return uri != null && uri.startsWith("diy:");
    }

    public static String getPathParam(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        return Uri.parse(uri).getQueryParameter("path");
    }
}
