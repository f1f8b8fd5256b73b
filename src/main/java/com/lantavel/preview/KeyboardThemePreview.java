/*
 * Shows a preview-mode keyboard, rendered through a GL engine, inside a host view group, using the
 * current theme's background and effects. attachTo builds a fresh container and background image,
 * reuses one engine, and waits for the parent's first layout. That callback runs setupPreview,
 * which scales the shared scene constants to the parent width and initializes settings, sound and
 * theme. It then inflates the keyboard layout, wires the theme's effect manager and the key
 * listener, and simulates greeting key presses once the theme is not loading. setShown acts only
 * after that setup, pausing or resuming the effect layers.
 */
package com.lantavel.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.BaseKeyboardView;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.KeyboardBuilder;
import com.android.inputmethod.keyboard.editor.KeyboardResourceUtils;
import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.view.EffectView;
import com.android.inputmethod.sound.InputSettings;
import com.android.inputmethod.sound.SoundManager;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.GlEngine;
import com.cmcm.gl.engine.c3dengine.scene.SceneConstants;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.LayoutInflater;
import com.cmcm.gl.widget.GLImageView;
import com.cmcm.gl.widget.GLRelativeLayout;
import com.cmcm.keyboard.settings.KeyboardSettings;
import com.lantavel.common.utils.AppContext;
import com.lantavel.preview.keyboard.KeyboardPreviewConfig;
import com.lantavel.preview.view.FakeSuggestionContainer;

public final class KeyboardThemePreview implements ThemeManager.ThemeChangeListener {

	/**
	 * This is a process-wide guard: the SceneConstants values are multiplied only by the scale of
	 * the first setup, so later previews in a parent of a different width keep that first scale.
	 */
	private static boolean scaleApplied = false;

	private GLRelativeLayout container;

	private Context context;
	private GlEngine glEngine;
	private BaseKeyboardView keyboardView;
	private FakeSuggestionContainer suggestionContainer;

	private GLImageView backgroundImage;

	/**
	 * Reset to false by each attachTo and set by the parent's first layout afterwards. While it is
	 * false, setShown does nothing.
	 */
	private boolean layoutReady = false;

	public KeyboardThemePreview(Context context) {
		this.context = context;
	}

	/**
	 * Builds a keyboard for a plain text field with a Go action, sized from resources and using
	 * the current subtype. The voice key is on, and the language switch and split layout are off.
	 * The keyboard for the given mode is then installed on the view.
	 */
	private void applyKeyboardConfig(Context context, int mode, BaseKeyboardView view) {
		EditorInfo editorInfo = new EditorInfo();
		editorInfo.imeOptions = EditorInfo.IME_ACTION_GO;
		editorInfo.inputType = EditorInfo.TYPE_CLASS_TEXT;

		KeyboardBuilder.KeyboardBuilderHelper builder = new KeyboardBuilder.KeyboardBuilderHelper(context, editorInfo);

		Resources res = AppContext.getInstance().getContext().getResources();

		builder.setKeyboardSize(KeyboardResourceUtils.getKeyboardWidth(res),
				KeyboardResourceUtils.getKeyboardHeight(res));
		builder.setVoiceKeyEnabled(true);
		builder.setLanguageSwitchKeyEnabled(false);
		builder.setSplitLayoutEnabled(false);
		builder.setSubtype(InputSettings.getSubtype());
		view.setKeyboard(builder.build().getKeyboard(mode));
	}

	private void setupPreview(ViewGroup layout, GLRelativeLayout container) {
		KeyboardPreviewConfig config = new KeyboardPreviewConfig();
		// Ratio of the parent width to the screen width: a 540-pixel parent on a 1080-pixel screen
		// gives 0.5, which scales the config, the scene and the suggestion strip.
		float scale = (float) layout.getWidth()
				/ context.getResources().getDisplayMetrics().widthPixels;
		config.setScale(scale);
		// The scene dimensions are shared statics, so they are scaled only once
		if (!scaleApplied) {
			SceneConstants.sceneWidth *= scale;
			SceneConstants.sceneHeight *= scale;
			SceneConstants.sceneDepth *= scale;
			SceneConstants.cameraZ *= scale;
			SceneConstants.unitSize *= scale;
			scaleApplied = true;
		}
		KeyboardSettings.init(config);
		SoundManager.initialize(context);
		ThemeManager.getInstance().init(context);
		GLView root = LayoutInflater.from(this.context).inflate(
				R.layout.virtual_keyboard, container);
		Theme theme = ThemeManager.getInstance().getTheme();
		final EffectView effectView = (EffectView) root
				.findViewById(R.id.bg_view);
		effectView.addOnLayoutChangeListener(new GLView.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(GLView layoutView, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// The listener is removed first, so the sizing below runs only on the effect
				// view's first layout.
				effectView.removeOnLayoutChangeListener(this);
				// The background image takes the container height left after the effect view, e.g.
				// 1920 - 700 = 1220.
				int bgHeight = KeyboardThemePreview.this.container.getHeight() - effectView.getMeasuredHeight();
				KeyboardThemePreview.this.backgroundImage.setLayoutParams(new GLRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bgHeight));
				if (backgroundImage.getScaleType() == GLImageView.ScaleType.MATRIX) {
					Matrix matrix = new Matrix();
					if(backgroundImage.getDrawable() instanceof BitmapDrawable){
						Bitmap bitmap = ((BitmapDrawable) backgroundImage.getDrawable()).getBitmap();
						// Only the MATRIX case, chosen when the full-size drawable is used, is
						// rescaled. A 540-pixel-wide bitmap in a 1080-pixel container is scaled by
						// 2 from the top-left corner, so its aspect ratio is kept.
						float scale = (float) KeyboardThemePreview.this.container.getWidth()/ bitmap.getWidth();
						matrix.setScale(scale, scale, 0, 0);
						backgroundImage.setImageMatrix(matrix);
					}
					
				}
			}
		});
		keyboardView = (BaseKeyboardView) root
				.findViewById(R.id.keyboard_view);
		suggestionContainer = (FakeSuggestionContainer) root
				.findViewById(R.id.suggestion_strip_view_group);
		// This needs suggestionContainer, so it runs after the lookup above.
		setupSuggestionBackground(root);

		suggestionContainer.setScale(scale);

		if (theme != null) {
			GlEffectManager effectManager = theme.getEffectManager();
			if (effectManager != null) {
				effectManager.attachView(effectView);
				if (effectManager.getWrapperEffect() != null) {
					int top = layout.getTop();
					// The wrapper effect gets the parent's top offset negated: a parent at top 200
					// gives -200.
					effectManager.getWrapperEffect().setIntensity(-top);
				}
				effectManager.getTouchController().reset();
			}
		}
		applyKeyboardConfig(context, 0,
				keyboardView);
		keyboardView.setPreviewMode(true);
		keyboardView.setTouchEnabled(true);
		keyboardView.setEffectsEnabled(true, true, true);
		keyboardView.setKeyboardActionListener(keyListener);
		// While the theme is loading, this object registers as a theme change listener instead;
		// showGreeting is the listener method it implements.
		if (!ThemeManager.getInstance().isLoading()) {
			showGreeting();
		} else {
			ThemeManager.getInstance().addListener(this);
		}
	}

	private void setupSuggestionBackground(GLView root) {
		container.setBackgroundColor(Color.BLACK);

		// 获取云键盘与普通键盘的id
		int cloudSuggestionBgId = context.getResources().getIdentifier(
				"btn_keyboard_cloud_suggest_strip", "drawable",
				AppContext.getInstance().getPackageName());
		// getIdentifier returns 0 when no such drawable exists. If the cloud strip exists, the
		// suggestion bar gets the regular strip drawable. Otherwise the bar is transparent, and
		// the root gets the input background drawable when that one exists.
		if (cloudSuggestionBgId != 0) {
			int suggestionBgId = context.getResources().getIdentifier(
					"btn_keyboard_suggest_strip", "drawable",
					AppContext.getInstance().getPackageName());
			suggestionContainer.setBackgroundResource(suggestionBgId);
		} else {
			suggestionContainer.setBackgroundColor(Color.TRANSPARENT);
			int inputIMEBackground = AppContext.getInstance().getContext().getResources()
					.getIdentifier("input_ime_background", "drawable",
							AppContext.getInstance().getPackageName());
			if (inputIMEBackground != 0) {
				root.setBackgroundResource(inputIMEBackground);
			}
		}
	}

	private KeyboardActionListener keyListener = new KeyboardActionListener.KeyListenerAdapter() {

		@Override
		public void onKeyPress(int x, int primaryCode, int repeatCount, boolean fromUI) {

			// While the view reports simulated input, key presses give neither haptic feedback nor
			// sound.
			if (keyboardView != null && keyboardView.isSimulatingInput())
				return;

			// Haptic feedback ignores the global setting and fires only for the first press, not
			// for repeats. The key sound plays on every call.
			if (repeatCount == 0) {
				keyboardView.performHapticFeedback(
						HapticFeedbackConstants.KEYBOARD_TAP,
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
			SoundManager.getInstance().playKeySound(primaryCode);

		}

	};

	@Override
	public void showGreeting() {
		String greeting = "heyalice";
		for (int i = 0; i < greeting.length(); i++) {
			int codePoint = greeting.codePointAt(i);
			// Each character is looked up as a key by its code point. The second argument starts
			// at 1000 and grows by 300 per character, e.g. 1600 for the third.
			keyboardView.simulateKeyPress(keyboardView.getKeyboard().getKey(codePoint), 1000 + 300 * i);
		}
	}

	/**
	 * Called as the preview's activity shows and hides: once the preview is set up, its theme's
	 * effect layers resume or pause with it.
	 */
	public void setShown(boolean shown) {
		if (!layoutReady) {
			return;
		}
		GlEffectManager effectManager = ThemeManager.getInstance().getTheme().getEffectManager();
		if (shown) {
			effectManager.resumeLayers();
		} else {
			effectManager.pauseLayers();
		}
	}

	/**
	 * Attach preview.
	 * 
	 * @param parent
	 *            Parent view, in which preview container will be added
	 */
	public void attachTo(final ViewGroup parent) {
		// Created first because the layout callback passes it to setupPreview; each attach builds
		// the preview again in its new container.
		container = new GLRelativeLayout(context);
		layoutReady = false;
		// Setup waits for the parent's layout because the scale needs the parent's laid-out width.
		parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				parent.removeOnLayoutChangeListener(this);
				// setupPreview runs once per attach.
				if (!layoutReady) {
					layoutReady = true;
					setupPreview(parent, container);
				}
			}
		});
		// The engine is reused on later attaches; its surface leaves the previous parent first.
		if (glEngine == null) {
			glEngine = GlEngine.create(AppContext.getInstance().getContext(), false);
		} else if (glEngine.getRootView().getParent() != null) {
			((ViewGroup) glEngine.getRootView().getParent()).removeView(glEngine.getRootView());
		}
		parent.addView(glEngine.getRootView());

		backgroundImage = new GLImageView(context);
		container.addView(backgroundImage);
		int bgDrawableId = context.getResources().getIdentifier(
				"keyboard_theme_preview_small", "drawable",
				AppContext.getInstance().getPackageName());
		// The small preview drawable is stretched with FIT_XY. When it is absent, the full preview
		// drawable is used with MATRIX scaling, which the effect view's layout callback scales to
		// the container width.
		if (bgDrawableId == 0) {
			bgDrawableId = context.getResources().getIdentifier(
					"keyboard_theme_preview", "drawable",
					AppContext.getInstance().getPackageName());
			backgroundImage.setScaleType(GLImageView.ScaleType.MATRIX);
		} else {
			backgroundImage.setScaleType(GLImageView.ScaleType.FIT_XY);
		}

		backgroundImage.setImageResource(bgDrawableId);

		// The container holds only the background image at this point; setupPreview later inflates
		// the keyboard layout into it.
		glEngine.setContentView(container);
	}

}
