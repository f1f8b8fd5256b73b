/*
 * Returns the angle reached from a current angle by the shorter turn toward a target, and exposes
 * it to scripts as "nextAngle" with two float arguments; any other method yields null.
 */
package com.elbelix.animation;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.PathDataParser;

public class AngleUtils implements PathDataParser {
    // Returns the angle equal to targetAngle (mod 360) that is reached by the shortest turn from currentAngle
    public static float nearestAngle(float currentAngle, float targetAngle) {
        float difference = (targetAngle - currentAngle) % 360.0f;
        // Java's % keeps the dividend's sign, so a difference beyond half a turn gets a full turn
        // added or removed. Example: current 350 and target 10 give -340, which becomes 20, for a
        // result of 370.
        if (difference != difference % 180.0f) {
            if (difference < 0.0f) {
                difference += 360.0f;
            } else {
                difference -= 360.0f;
            }
        }
        return currentAngle + difference;
    }

    @Override
    public ParameterObject execute(String method, ParameterObject... args) {
        if ("nextAngle".equals(method)) {
            return new ParameterObject(nearestAngle(args[0].mFValue, args[1].mFValue));
        }
        return null;
    }
}
