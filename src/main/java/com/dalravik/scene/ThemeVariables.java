/*
 * Exposes canvas bounds, drag-icon positions and dp conversion to theme scripts, both as getters
 * and by name through execute, plus a nested math helper bound by ThemeScene as "Math". Each
 * execute call compares funcName exactly against a fixed set of names, computes a float and wraps
 * it in a ParameterObject; unknown names return null. Canvas values are read from SceneConstants
 * fields and drag-icon values from static ScreenMetrics calls, so every call reflects the current
 * values rather than a copy.
 */
package com.dalravik.scene;

import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.elbelix.engine.scene.resource.ScreenMetrics;
import com.elbelix.animation.DpConverter;

import java.util.Random;

import theme_engine.script.CommandParser;
import theme_engine.script.PathDataParser;

/**
 * Exposes canvas and drag-icon metrics to scripts, both as getters and by name through execute.
 */
public class ThemeVariables implements PathDataParser {
    public float getDragIconX(){
        return ScreenMetrics.dragIconX();
    }

    public float getDragIconStartX(){
        return ScreenMetrics.dragIconStartX();
    }

    public float getCanvasHeight(){
        return SceneConstants.canvasHeight;
    }

    public float getCanvasLeft(){
        return SceneConstants.canvasLeft;
    }

    public float getCanvasWidth(){
        return SceneConstants.canvasWidth;
    }

    public float getCanvasTop(){
        return SceneConstants.canvasTop;
    }

    /**
     * Exposed to scripts under the shorter name "xxhdpi".
     */
    public float scaleXxhdpi(float value){
        return SceneConstants.scaleXxhdpi(value);
    }

    public float getDragIconY(){
        return ScreenMetrics.dragIconY();
    }

    public float getCanvasRight(){
        return SceneConstants.canvasRight;
    }

    public float getDragIconStartY(){
        return ScreenMetrics.dragIconStartY();
    }

    public float getCanvasBottom(){
        return SceneConstants.canvasBottom;
    }

    @Override
    public CommandParser.ParameterObject execute(String funcName, CommandParser.ParameterObject... params) {
        // Names are case-sensitive; the functions that take an argument read only
        // params[0].mFValue, so scripts must pass at least one parameter to them.
        if(funcName.equals("xxhdpi")){
            return new CommandParser.ParameterObject(scaleXxhdpi(params[0].mFValue));
        }else if(funcName.equals("getCanvasRight")){
            return new CommandParser.ParameterObject(getCanvasRight());
        }else if(funcName.equals("getCanvasLeft")){
            return new CommandParser.ParameterObject(getCanvasLeft());
        }else if(funcName.equals("getCanvasBottom")){
            return new CommandParser.ParameterObject(getCanvasBottom());
        }else if(funcName.equals("getCanvasTop")){
            return new CommandParser.ParameterObject(getCanvasTop());
        }else if(funcName.equals("getDragIconX")){
            return new CommandParser.ParameterObject(getDragIconX());
        }else if(funcName.equals("getDragIconY")){
            return new CommandParser.ParameterObject(getDragIconY());
        }else if(funcName.equals("getDragIconStartX")){
            return new CommandParser.ParameterObject(getDragIconStartX());
        }else if(funcName.equals("getDragIconStartY")){
            return new CommandParser.ParameterObject(getDragIconStartY());
        }else if(funcName.equals("getCanvasWidth")){
            return new CommandParser.ParameterObject(getCanvasWidth());
        }else if(funcName.equals("getCanvasHeight")){
            return new CommandParser.ParameterObject(getCanvasHeight());
        }else if(funcName.equals("getDPfromPX")){
            // Converts the first parameter from pixels with DpConverter.toDp.
            return new CommandParser.ParameterObject(DpConverter.toDp(params[0].mFValue));
        }

        // Any other name gives null, so callers must handle unknown functions themselves.
        return null;
    }

    /**
     * Wraps java.lang.Math for scripts and converts double results to float, so values such as
     * Math.PI lose precision beyond float.
     */
    public static class MathFunctions implements PathDataParser{
        /**
         * One generator is shared by all instances, because randomInt is static.
         */
        private static final Random random = new Random();

        public static final float randomInt(int range){
            // Returns a whole number in [0, range) as a float; Random.nextInt throws
            // IllegalArgumentException when range is zero or negative.
            return random.nextInt(range);
        }

        @Override
        public CommandParser.ParameterObject execute(String funcName, CommandParser.ParameterObject... params) {
            // The trigonometric functions take and return radians, as java.lang.Math does;
            // toDegrees and toRadians convert for scripts that work in degrees.
            if(funcName.equals("sin")){
                return new CommandParser.ParameterObject((float)Math.sin(params[0].mFValue));
            }else if(funcName.equals("cos")){
                return new CommandParser.ParameterObject((float)Math.cos(params[0].mFValue));
            }else if(funcName.equals("tan")){
                return new CommandParser.ParameterObject((float)Math.tan(params[0].mFValue));
            }else if(funcName.equals("arcsin")){
                // As in java.lang.Math, arcsin and arccos give NaN for arguments outside -1 to 1.
                return new CommandParser.ParameterObject((float)Math.asin(params[0].mFValue));
            }else if(funcName.equals("arccos")){
                return new CommandParser.ParameterObject((float)Math.acos(params[0].mFValue));
            }else if(funcName.equals("arctan")){
                return new CommandParser.ParameterObject((float)Math.atan(params[0].mFValue));
            }else if("getPI".equals(funcName)){
                // getPI ignores any parameters.
                return new CommandParser.ParameterObject((float)Math.PI);
            }else if("abs".equals(funcName)){
                return new CommandParser.ParameterObject(Math.abs(params[0].mFValue));
            }else if("toDegrees".equals(funcName)){
                return new CommandParser.ParameterObject((float)Math.toDegrees(params[0].mFValue));
            }else if("toRadians".equals(funcName)){
                return new CommandParser.ParameterObject((float)Math.toRadians(params[0].mFValue));
            }else if("getRandom".equals(funcName)){
                // The float argument is cast to int, which truncates toward zero: 5.9 gives range
                // 5, so results 0 to 4, and 0.5 gives range 0, which throws.
                return new CommandParser.ParameterObject(randomInt((int)params[0].mFValue));
            }

            // Unknown names give null, the same as in ThemeVariables.execute.
            return null;
        }
    }
}
