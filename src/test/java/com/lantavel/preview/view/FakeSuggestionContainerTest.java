/*
 * Tests FakeSuggestionContainer built from an empty attribute set. After onFinishInflate the strip
 * holds three children, the third an image view that has a drawable. setScale multiplies the
 * toolbar height dimension into the strip's layout height.
 */
package com.lantavel.preview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.cmcm.gl.widget.GLImageView;
import com.lantavel.preview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FakeSuggestionContainerTest {

    @Test
    public void stripHoldsThreeButtonsAndScalesItsHeight() {
        Context context = RuntimeEnvironment.getApplication();
        FakeSuggestionContainer strip = new FakeSuggestionContainer(context, Robolectric.buildAttributeSet().build());
        // Nothing inflated the strip, so the test calls onFinishInflate itself to make the
        // children.
        strip.onFinishInflate();
        assertEquals(3, strip.getChildCount());
        assertNotNull(((GLImageView) strip.getChildAt(2)).getDrawable());

        strip.setScale(1.5f);
        int toolbar = context.getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_toolbar_height);
        // The product is truncated to int: a 41 px toolbar at 1.5 gives 61.5, asserted as 61.
        assertEquals((int) (toolbar * 1.5f), strip.getLayoutParams().height);
    }
}
