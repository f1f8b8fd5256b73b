/*
 * Lazily created shared holder for the font, progress and default message that other classes read;
 * its script entry point returns null for every method.
 */
package com.elbelix.animation;

import android.graphics.Typeface;

import java.util.ArrayList;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class ThemeSettings implements PathDataParser {
    private static ThemeSettings mInstance;
    private Typeface mFont = Typeface.SANS_SERIF;
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * Starts at 0, and NumberCounter.startCounting only counts when the target taken from here is
     * above 0.
     */
    private float mProgress = 0.0f;

    private String mDefaultMessage = "Your phone is optimized now";

    public static ThemeSettings getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeSettings();
        }
        return mInstance;
    }

    public float getProgress() {
        return this.mProgress;
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        return null;
    }

    public String getDefaultMessage() {
        return this.mDefaultMessage;
    }

    public Typeface getFont() {
        return this.mFont;
    }
}
