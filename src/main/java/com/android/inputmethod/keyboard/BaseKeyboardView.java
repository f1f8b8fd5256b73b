/*
 * Renders a Keyboard as a GL view and routes presses to the listener and to the current theme's
 * effects. onDraw walks the keys in list order and records marker entries around each key's
 * rectangle and label, so the theme's renderer can tell which drawing belongs to which key; it
 * then asks the effects to draw. A press comes either from onTouchEvent, as a down inside a key,
 * or from simulateKeyPress on the main looper, and both go through onKeyPressed and onKeyReleased.
 * Those methods look the effects up afresh on every event, so a theme change applies from the next
 * event. Until setKeyboard is called, the view measures like a plain view and draws nothing.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.glEffect.GlEffectManager;
import com.android.inputmethod.keyboard.glEffect.SpriteTransform;
import com.android.inputmethod.theme.Theme;
import com.android.inputmethod.theme.ThemeManager;
import com.cmcm.gl.engine.batch.item.ClippedItem;
import com.cmcm.gl.engine.draw.DrawBatch;
import com.cmcm.gl.engine.node.RenderNodePool;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.view.GLView;

/**
 * The keyboard's GL view. It draws each key, a plain key shape with its label, between the markers
 * the theme's key renderer reads (glEffect.SpriteTransform: 9 ends the key before, 8 starts a key, 2
 * its body, 0 its label), then hands the frame to the renderer. It tells the listener and the
 * theme's effects of each press: a touch on a key, or a press simulated after a delay, during
 * which isSimulatingInput is true. Its touches go to the theme's effects as well.
 */
public class BaseKeyboardView extends GLView {
    private static final String TAG = "BaseKeyboardView";
    private static final int KEY_COLOR = Color.rgb(0x45, 0x5a, 0x64);
    private static final int LABEL_COLOR = Color.WHITE;
    /** Gap between neighbouring keys, in pixels. */
    private static final int KEY_GAP = 4;
    /** Markers only guide the renderer; they draw nothing themselves. */
    private static final DrawBatch.Drawer MARKER = new DrawBatch.Drawer() {
        @Override
        public void draw(int flags, RenderNodePool item) {
        }
    };

    /**
     * Bound to the main looper, so simulated presses run on the UI thread like touches do,
     * whichever thread calls simulateKeyPress.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint keyPaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Keyboard keyboard;
    private KeyboardActionListener listener;
    private boolean previewMode;
    private boolean touchEnabled;
    /**
     * True only while a simulated press runs; onKeyPressed logs it, and isSimulatingInput exposes
     * it to the listener during its callback.
     */
    private boolean simulating;
    private boolean baseEffectsEnabled;
    private boolean clickEffectsEnabled;
    private boolean overlayEffectsEnabled;
    /**
     * The key that a down landed on, kept until the matching up so that the release goes to that
     * key even if the finger has moved off it. It is null when the down missed every key.
     */
    private Key pressedKey;

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyPaint.setColor(KEY_COLOR);
        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * requestLayout is needed because onMeasure sizes the view from the keyboard; invalidate
     * redraws its keys.
     */
    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /** Which of the theme's effects run: the base (key) layer, the click layer, the overlay. */
    public void setEffectsEnabled(boolean base, boolean click, boolean overlay) {
        this.baseEffectsEnabled = base;
        this.clickEffectsEnabled = click;
        this.overlayEffectsEnabled = overlay;
        // Redraws so that a change to the base layer, which gates the drawRenderer call in onDraw,
        // shows at once.
        invalidate();
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public boolean isSimulatingInput() {
        return simulating;
    }

    /** Presses the key after delayMs on the main thread, as if from the keyboard itself. */
    public void simulateKeyPress(final Key key, int delayMs) {
        // A null key is ignored and nothing is posted.
        if (key == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set around both calls and cleared in finally, so it cannot stay true
                // if the listener or an effect throws.
                simulating = true;
                try {
                    // x is the key's centre in integer pixels: a key at x 0 with width 108 gives
                    // 54.
                    onKeyPressed(key, key.getX() + key.getWidth() / 2, false);
                    onKeyReleased(key);
                } finally {
                    simulating = false;
                }
            }
        }, delayMs);
    }

    /**
     * Base effects react through handleKey and click effects through dispatchKeyEvent, each only
     * when enabled and when the theme has effects. The listener is told in every case, with repeat
     * count 0, and fromUI is true only for real touches.
     */
    private void onKeyPressed(Key key, int x, boolean fromUI) {
        Log.d(TAG, (simulating ? "simulated press " : "press ") + key.getLabel());
        GlEffectManager effects = getEffects();
        if (effects != null) {
            if (baseEffectsEnabled) {
                effects.handleKey(key);
            }
            if (clickEffectsEnabled) {
                effects.dispatchKeyEvent(key);
            }
        }
        if (listener != null) {
            listener.onKeyPress(x, key.getCode(), 0, fromUI);
        }
    }

    /**
     * Only the click layer hears releases; the listener is not told.
     */
    private void onKeyReleased(Key key) {
        GlEffectManager effects = getEffects();
        if (effects != null && clickEffectsEnabled) {
            effects.releaseKeyEvent(key);
        }
    }

    /** The current theme's effects, or null when it has none. */
    private GlEffectManager getEffects() {
        Theme theme = ThemeManager.getInstance().getTheme();
        return theme == null ? null : theme.getEffectManager();
    }

    private void mark(Canvas canvas, int type, Key key) {
        // Markers go only into a GL recording canvas. On any other canvas the keys still draw, but
        // without markers, so the renderer gets no per-key boundaries.
        if (canvas instanceof GLES20RecordingCanvas) {
            ClippedItem marker = ClippedItem.obtain();
            // Each marker gets a new SpriteTransform, while the entry and the item come from their
            // pools through obtain.
            marker.source = new SpriteTransform(type, key);
            ((GLES20RecordingCanvas) canvas).getDisplayList().addEntry(DrawBatch.Entry.obtain(MARKER, marker));
        }
    }

    /** The key under a point of this view, or null. */
    private Key keyAt(float x, float y) {
        if (keyboard != null) {
            // Keys are tested in list order, so where rectangles overlap the earlier key wins.
            // Edges are inclusive on the top and left and exclusive on the bottom and right, so a
            // point on a shared border belongs to exactly one key.
            for (Key key : keyboard.getKeys()) {
                if (x >= key.getX() && x < key.getX() + key.getWidth()
                        && y >= key.getY() && y < key.getY() + key.getHeight()) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            // While disabled, returning false declines the gesture, and the effects do not see it
            // either.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressedKey = keyAt(event.getX(), event.getY());
            if (pressedKey != null) {
                onKeyPressed(pressedKey, (int) event.getX(), true);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pressedKey != null) {
            onKeyReleased(pressedKey);
            pressedKey = null;
        }
        // Every event reaches the effects, including moves and touches that hit no key.
        GlEffectManager effects = getEffects();
        if (effects != null && effects.getEffectView() != null) {
            // The theme's effects take the touch too, in their view's coordinates.
            int[] from = new int[2], to = new int[2];
            getLocationInWindow(from);
            effects.getEffectView().getLocationInWindow(to);
            // Subtracting the effect view's window position shifts the event from this view's
            // coordinates into the effect view's: if this view sits at y 1200 in the window and
            // the effect view at 0, a touch at y 30 becomes 1230.
            event.offsetLocation(from[0] - to[0], from[1] - to[1]);
            effects.onTouchEvent(event, false);
            // The shift is undone so the event goes back to the caller as it arrived.
            event.offsetLocation(to[0] - from[0], to[1] - from[1]);
        }
        // Always consumed while enabled, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The measure specs are ignored: the view is exactly the keyboard's size plus padding.
        setMeasuredDimension(keyboard.getWidth() + getPaddingLeft() + getPaddingRight(),
                keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        for (Key key : keyboard.getKeys()) {
            // Each key opens with an end marker, with a null key, for whatever came before, then
            // its start and body markers. The label marker follows the rectangle, so what lies
            // between 2 and 0 is the body and what follows 0 is the label.
            mark(canvas, 9, null);
            mark(canvas, 8, key);
            mark(canvas, 2, key);
            // Half the gap comes off each side, so neighbours end up KEY_GAP apart: a key at x 0
            // with width 108 fills 2 to 106, and its right neighbour starts at 110.
            float left = key.getX() + KEY_GAP / 2f;
            float top = key.getY() + KEY_GAP / 2f;
            float right = key.getX() + key.getWidth() - KEY_GAP / 2f;
            float bottom = key.getY() + key.getHeight() - KEY_GAP / 2f;
            canvas.drawRect(left, top, right, bottom, keyPaint);
            mark(canvas, 0, key);
            // Text size is 40% of the key height, for example 40 px on a 100 px key. It is set per
            // key because heights can differ between keyboards.
            labelPaint.setTextSize(key.getHeight() * 0.4f);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down just enough to centre the glyphs on the key's middle.
            canvas.drawText(key.getLabel(), (left + right) / 2,
                    (top + bottom) / 2 - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
        }
        GlEffectManager effects = getEffects();
        // The renderer draws last, after every marker has been recorded, and only while the base
        // layer is on.
        if (effects != null && baseEffectsEnabled) {
            effects.drawRenderer(canvas);
        }
    }
}
