/*
 * A static store of screen, canvas and scene metrics, plus dp conversions. Every field except the
 * scene box and DEFAULT_SCALE is 0 until setScreenSize runs. That call fills them all at once and
 * also updates DisplayInfo's window size and Projection.
 */
package com.cmcm.gl.engine.c3dengine.scene;

import android.content.res.Resources;

import com.cmcm.gl.engine.c3dengine.display.DisplayInfo;
import com.cmcm.gl.engine.math.Projection;

/**
 * The screen and scene metrics that the whole engine reads, set from the GL surface size by
 * setScreenSize. Sizes are pixels; the canvas is the part of the screen drawn on.
 */
public class SceneConstants {
    /** Densities are given for xxhdpi art (3 pixels a dp). */
    private static final float XXHDPI = 3f;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * Equal to screenWidth and screenHeight after setScreenSize.
     */
    public static int mainScreenWidth;
    public static int mainScreenHeight;
    public static float centerX;
    public static float centerY;
    public static float CENTER_X;
    public static float SCREEN_HEIGHT;
    public static float canvasLeft;
    public static float canvasTop;
    public static float canvasRight;
    public static float canvasBottom;
    public static float canvasWidth;
    public static float canvasHeight;
    public static float DEFAULT_SCALE = 1f;

    /** The 3-D scene box and camera distance, in xxhdpi pixels until scaled. */
    public static float sceneWidth = 1080f;
    public static float sceneHeight = 1920f;
    public static float sceneDepth = 1080f;
    public static float cameraZ = 1080f;
    public static float unitSize = 1f;

    public static void setScreenSize(int width, int height) {
        screenWidth = mainScreenWidth = width;
        screenHeight = mainScreenHeight = height;
        centerX = CENTER_X = width / 2f;
        centerY = height / 2f;
        SCREEN_HEIGHT = height;
        // The canvas covers the whole screen. A 1080 x 1920 surface gives a canvas from (0, 0) to
        // (1080, 1920) and a centre of (540, 960).
        canvasLeft = canvasTop = 0;
        canvasRight = canvasWidth = width;
        canvasBottom = canvasHeight = height;
        DisplayInfo.windowWidth = width;
        DisplayInfo.windowHeight = height;
        Projection.setSize(width, height);
    }

    private static float density() {
        // Uses the system display metrics, not an activity's resources.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dpToPx(float dp) {
        return dp * density();
    }

    public static float scaleXxhdpi(float value) {
        // Converts sizes measured on xxhdpi art: 30 px on a density-2 device becomes 30 * 2 / 3 =
        // 20 px.
        return value * density() / XXHDPI;
    }

    public static int scaledSize(float dp) {
        // Rounds to whole pixels: 10 dp at density 2.625 is 26.25 px, returned as 26.
        return Math.round(dpToPx(dp));
    }

    public static int scale(int dp) {
        return scaledSize(dp);
    }
}
