/*
 * Text object that counts a number up toward a target over frames. updateLayout loads the target
 * from the shared settings' progress, startCounting derives a per-frame step, and each onDrawStart
 * advances the value and redraws it. reset restores the default message.
 */
package com.elbelix.animation;

import java.text.DecimalFormat;

import com.cmcm.gl.engine.c3dengine.objects.TextObject;

public class NumberCounter extends TextObject {
    private boolean counting = false;
    private float increment = 0.0f;
    private float currentValue = 0.0f;
    public float targetValue = 0.0f;
    public float value = 0.0f;

    public NumberCounter() {
        setTypeface(ThemeSettings.getInstance().getFont());
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();
        if (this.counting) {
            if (this.currentValue < this.targetValue) {
                this.currentValue += this.increment;
                // Formats with one decimal digit, so 12.34 shows as 12.3.
                setText(new DecimalFormat(".0").format(this.currentValue));
            }
        }
    }

    public void startCounting(int total) {
        if (this.targetValue > 0.0f) {
            this.counting = true;
            setText("0");
            // Spreads the gap over total frames: target 80 from value 20 with total 30 gives 2 per
            // frame.
            this.increment = (this.targetValue - this.value) / total;
            this.currentValue = this.value;
            return;
        }
        this.counting = false;
    }

    public void updateLayout() {
        this.targetValue = ThemeSettings.getInstance().getProgress();
    }

    public void reset() {
        this.counting = false;
        this.targetValue = 0.0f;
        setText(ThemeSettings.getInstance().getDefaultMessage());
        this.increment = 0.0f;
        this.value = 0.0f;
        this.currentValue = 0.0f;
    }

    public void setCurrentValue(float value) {
        this.value = value;
    }
}
