/*
 * A horizontal toolbar row standing in for the suggestion strip, holding settings, skin and smiley
 * icons built in code once the view is inflated. setScale sets the row height from the toolbar
 * height dimension and scales each icon. The stored scale is applied again when the icons are
 * created, so setScale may run before or after inflation. Each instance registers with the
 * ThemeManager singleton when constructed and drops its background when clearBackground is called.
 */
package com.lantavel.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.widget.GLImageView;
import com.cmcm.gl.widget.GLLinearLayout;
import com.cmcm.gl.widget.GLRelativeLayout;
import com.lantavel.common.depends.DisplayUtils;
import com.lantavel.preview.R;

public class FakeSuggestionContainer extends GLLinearLayout implements ThemeManager.ThemeChangeListener {
    /**
     * Last value given to setScale, or 1 until then; used for both icon scale and row height.
     */
    private float scale = 1f;
    private GLImageView settingsButton;
    private GLImageView skinButton;
    private GLImageView smileyButton;

    /**
     * Inflation constructor; passes a defStyle of 0.
     */
    public FakeSuggestionContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeSuggestionContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registration happens at construction, before any icons exist.
        ThemeManager.getInstance().addListener(this);
    }
    /**
     * The null checks cover setScale calls made before onFinishInflate has created the buttons.
     */
    private void updateButtonScale() {
        if (skinButton != null) {
            skinButton.setScaleX(scale);
            skinButton.setScaleY(scale);
        }
        if (settingsButton != null) {
            settingsButton.setScaleX(scale);
            settingsButton.setScaleY(scale);
        }
        if (smileyButton != null) {
            smileyButton.setScaleX(scale);
            smileyButton.setScaleY(scale);
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(LinearLayout.HORIZONTAL);
        // Three dp of left and right padding on each icon; vertical padding is zero.
        int padding = DisplayUtils.dpToPx(3);
        settingsButton = new GLImageView(getContext());
        skinButton = new GLImageView(getContext());
        smileyButton = new GLImageView(getContext());
        // Icons are looked up by name in this app's package, and getIdentifier returns 0 when no
        // drawable of that name exists.
        int settingsResId = this.getResources().getIdentifier(
                "sym_keyboard_settings", "drawable", this.getContext().getPackageName());
        int skinResId = this.getResources().getIdentifier(
                "btn_keyboard_skin", "drawable", this.getContext().getPackageName());
        int smileyResId = this.getResources().getIdentifier(
                "sym_keyboard_smiley", "drawable", this.getContext().getPackageName());
        settingsButton.setImageResource(settingsResId);
        settingsButton.setPadding(padding,0,padding,0);
        skinButton.setImageResource(skinResId);
        skinButton.setPadding(padding,0,padding,0);
        smileyButton.setImageResource(smileyResId);
        smileyButton.setPadding(padding,0,padding,0);
        // The add order fixes the left-to-right order: settings, skin, smiley.
        addView(settingsButton);
        addView(skinButton);
        addView(smileyButton);
        // Applies any scale stored before inflation.
        updateButtonScale();
    }

    @Override
    public void clearBackground() {
        setBackground(null);
    }
    public void setScale(float scale) {
        this.scale = scale;
        // The cast assumes the view holds GLRelativeLayout parameters; any other type throws
        // ClassCastException.
        GLRelativeLayout.LayoutParams layoutParams = (GLRelativeLayout.LayoutParams) getLayoutParams();
        if(layoutParams == null){
            // With no parameters yet, width is MATCH_PARENT and height is the toolbar dimension
            // times scale, truncated: 40 px at scale 1.5 gives 60.
            layoutParams = new GLRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (getResources().getDimensionPixelSize(
                    R.dimen.config_suggestions_strip_toolbar_height) * scale));
        }else{
            // Existing parameters keep their width; only the height is recomputed.
            layoutParams.height = (int) (scale *getResources().getDimensionPixelSize(
                    R.dimen.config_suggestions_strip_toolbar_height));
        }
        setLayoutParams(layoutParams);
        updateButtonScale();
    }
}
