/*
 * Checks that DimensionUtil.parseDimension multiplies a dp value by the system display density,
 * returns px and unit-less numbers unchanged, and gives 0 for an empty string.
 */
package com.cmcm.gl.engine.c3dengine.physics;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.cmcm.gl.engine.c3dengine.physics.scene.DimensionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DimensionUtilTest {

    @Test
    public void dpIsScaledByTheDensityWhilePxAndPlainNumbersStay() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Only the dp case needs a tolerance, because the float product may round.
        assertEquals(12 * density, DimensionUtil.parseDimension("12dp"), 1e-4);
        assertEquals(12, DimensionUtil.parseDimension("12px"), 0);
        assertEquals(12.5f, DimensionUtil.parseDimension("12.5"), 0);
        assertEquals(0, DimensionUtil.parseDimension(""), 0);
    }
}
