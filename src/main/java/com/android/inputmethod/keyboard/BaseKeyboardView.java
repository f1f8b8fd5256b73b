package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cmcm.gl.view.GLView;

/**
 * The keyboard's GL view. It draws each key, a plain key shape with its label, and tells the
 * listener of each press: a touch on a key, or a press simulated after a delay, during which
 * isSimulatingInput is true.
 */
public class BaseKeyboardView extends GLView {
    private static final int KEY_COLOR = Color.rgb(0x45, 0x5a, 0x64);
    private static final int LABEL_COLOR = Color.WHITE;
    /** Gap between neighbouring keys, in pixels. */
    private static final int KEY_GAP = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint keyPaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Keyboard keyboard;
    private KeyboardActionListener listener;
    private boolean previewMode;
    private boolean touchEnabled;
    private boolean simulating;
    private boolean baseEffectsEnabled;
    private boolean clickEffectsEnabled;
    private boolean overlayEffectsEnabled;

    public BaseKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        keyPaint.setColor(KEY_COLOR);
        labelPaint.setColor(LABEL_COLOR);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        requestLayout();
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
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public boolean isSimulatingInput() {
        return simulating;
    }

    /** Presses the key after delayMs on the main thread, as if from the keyboard itself. */
    public void simulateKeyPress(final Key key, int delayMs) {
        if (key == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                simulating = true;
                try {
                    onKeyPressed(key, key.getX() + key.getWidth() / 2, false);
                } finally {
                    simulating = false;
                }
            }
        }, delayMs);
    }

    private void onKeyPressed(Key key, int x, boolean fromUI) {
        if (listener != null) {
            listener.onKeyPress(x, key.getCode(), 0, fromUI);
        }
    }

    /** The key under a point of this view, or null. */
    private Key keyAt(float x, float y) {
        if (keyboard != null) {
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
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Key key = keyAt(event.getX(), event.getY());
            if (key != null) {
                onKeyPressed(key, (int) event.getX(), true);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (keyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(keyboard.getWidth() + getPaddingLeft() + getPaddingRight(),
                keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (keyboard == null) {
            return;
        }
        for (Key key : keyboard.getKeys()) {
            float left = key.getX() + KEY_GAP / 2f;
            float top = key.getY() + KEY_GAP / 2f;
            float right = key.getX() + key.getWidth() - KEY_GAP / 2f;
            float bottom = key.getY() + key.getHeight() - KEY_GAP / 2f;
            canvas.drawRect(left, top, right, bottom, keyPaint);
            labelPaint.setTextSize(key.getHeight() * 0.4f);
            canvas.drawText(key.getLabel(), (left + right) / 2,
                    (top + bottom) / 2 - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
        }
    }
}
