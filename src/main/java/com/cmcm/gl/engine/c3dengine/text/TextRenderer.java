/*
 * Renders a string into an ARGB_8888 bitmap from public style fields. render builds a paint, calls
 * measure to set actualWidth and actualHeight, and passes those sizes to drawTextBitmap. That
 * method either wraps the text with a StaticLayout or draws one line, shortened with "..." when it
 * is too wide. All paints come from one shared static TextPaint that is reset on each request.
 */
package com.cmcm.gl.engine.c3dengine.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextRenderer {
    /**
     * One instance reused by every renderer; obtainPaint resets it each time, so a paint held from
     * an earlier call changes under a later one.
     */
    private static TextPaint sharedPaint;
    public int actualWidth;
    public int backgroundColor;
    public boolean bold;
    public boolean centered;
    public float cornerRadius;
    public int actualHeight;
    // Fixed height; 0 means the height is measured from the text
    public int fixedHeight = 0;
    public int maxWidth;
    public boolean roundedBackground;
    public Paint.Style style;
    public Typeface typeface;
    // Fixed width; 0 means the width is measured from the text
    public int fixedWidth = 0;
    public int offsetX;
    public int offsetY;
    public int paddingX;
    public int paddingY;
    public int textColor;
    public int textSize;
    public boolean verticalCenter;
    public boolean autoWidth;

    public TextRenderer() {
        this.textSize = 12;
        this.textColor = Color.WHITE;
        this.centered = false;
        this.verticalCenter = true;
        this.bold = false;
        this.roundedBackground = false;
        this.cornerRadius = 0.0f;
        this.backgroundColor = -1475276527;
        this.autoWidth = false;
    }

    public static int lineHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: top -11.2 and descent 2.9 give ceil(14.1) = 15, plus 2 is 17.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    public static Bitmap drawTextBitmap(String text, int theWidth, int theHeight, int paddingX, int paddingY, TextPaint paint, boolean centered, boolean verticalCenter, int offsetX, int offsetY, boolean roundedBackground, int backgroundColor, float cornerRadius) {
        // Null text is drawn as a single space.
        String shown = text == null ? " " : text;
        boolean enableWordWrap = false;
        StaticLayout textLayout = null;
        // A height of 0 selects wrapping: the layout, theWidth + paddingX wide, decides the
        // height, and truncation is skipped.
        if (theHeight == 0) {
            Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
            if (centered) {
                align = Layout.Alignment.ALIGN_CENTER;
            }
            enableWordWrap = true;
            textLayout = new StaticLayout(shown, paint, theWidth + paddingX, align, 1.0f, 0.0f, false);
            theHeight = textLayout.getHeight();
        }
        // Padding widens and heightens the bitmap, but the rounded box below only fills theWidth
        // by theHeight from the top-left.
        Bitmap bitmap = Bitmap.createBitmap(theWidth + paddingX, theHeight + paddingY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int maxWidth = theWidth;
        if (roundedBackground) {
            Rect rect = new Rect(0, 0, theWidth, theHeight);
            RectF rectF = new RectF(rect);
            Paint boxPaint = new Paint();
            boxPaint.setAntiAlias(true);
            boxPaint.setColor(backgroundColor);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, boxPaint);
            // Truncation width leaves room for both corners: width 200 with radius 10 allows 180.
            maxWidth = (int) (theWidth - cornerRadius * 2.0f);
        }
        if (!enableWordWrap && paint.measureText(shown, 0, shown.length()) > maxWidth) {
            // Keep the longest prefix that still fits once "..." is appended
            String endingDot = "";
            String fitting;
            int length = shown.length();
            int i = 0;
            // Trace: for "Hello world" where "Hello..." fits but "Hello ..." does not, the result
            // is "Hello..."; if even the first letter plus "..." is too wide, the result is empty.
            while (true) {
                fitting = endingDot;
                if (i >= length) {
                    break;
                }
                i++;
                endingDot = shown.substring(0, i) + "...";
                if (paint.measureText(endingDot, 0, endingDot.length()) > maxWidth) {
                    break;
                }
            }
            shown = fitting;
        }
        if (enableWordWrap) {
            float multiStartY;
            if (verticalCenter) {
                // theHeight was set to the layout height above, so the centring term is 0 and only
                // offsetY shifts the text.
                multiStartY = (theHeight - textLayout.getHeight()) / 2.0f + offsetY;
            } else {
                multiStartY = offsetY;
            }
            canvas.translate(0.0f, multiStartY);
            textLayout.draw(canvas);
            return bitmap;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Baseline for a top-aligned line: bottom - top, since top is negative.
        float posY = fm.bottom - fm.top;
        if (verticalCenter) {
            float boxHeight = theHeight;
            // Centres the line box: height 40 with top -12 and bottom 4 gives 40 - 12 - 4 - 1 =
            // 23.
            posY = boxHeight - (boxHeight - posY) / 2.0f - fm.bottom - 1.0f;
        }
        float posX;
        if (centered) {
            // This changes the shared paint's alignment; obtainPaint sets it back to LEFT on the
            // next request.
            paint.setTextAlign(Paint.Align.CENTER);
            // Integer halving: width 101 gives 50 before offsetX.
            posX = theWidth / 2 + offsetX;
        } else {
            posX = offsetX;
        }
        canvas.drawText(shown, posX, posY + offsetY, paint);
        return bitmap;
    }

    private static TextPaint obtainPaint(float textSize, int textColor, Typeface typeface) {
        if (sharedPaint == null) {
            sharedPaint = new TextPaint();
        }
        // Reset clears every earlier setting, including style and fake bold, so each request
        // starts from defaults.
        sharedPaint.reset();
        sharedPaint.setColor(textColor);
        if (typeface != null) {
            sharedPaint.setTypeface(typeface);
        }
        sharedPaint.setTextSize(textSize);
        sharedPaint.setAntiAlias(true);
        sharedPaint.setTextAlign(Paint.Align.LEFT);
        return sharedPaint;
    }

    protected TextPaint createPaint() {
        TextPaint paint = obtainPaint(this.textSize, this.textColor, this.typeface);
        // With no style set, the paint keeps the default from reset.
        if (this.style != null) {
            paint.setStyle(this.style);
        }
        paint.setFakeBoldText(this.bold);
        return paint;
    }

    public void setTextSize(float size) {
        // Truncates, so 12.9 becomes 12.
        this.textSize = (int) size;
    }

    public void setHeight(int height) {
        this.fixedHeight = height;
    }

    /**
     * Sets actualWidth and actualHeight. When both fixedWidth and fixedHeight are set they are used
     * as they are. In autoWidth mode the width is the fixed width, else maxWidth, else the text
     * width + 2, and the height comes from the wrapped layout. Otherwise the width is the text
     * width + 2 and the height is one lineHeight.
     */
    public void measure(String text) {
        TextPaint paint = createPaint();
        if (this.fixedWidth == 0 || this.fixedHeight == 0) {
            if (this.autoWidth) {
                int theWidth = this.fixedWidth;
                if (theWidth == 0) {
                    if (this.maxWidth == 0) {
                        theWidth = (int) (paint.measureText(text, 0, text.length()) + 2.0f);
                    } else {
                        theWidth = this.maxWidth;
                    }
                }
                this.actualWidth = theWidth;
                Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
                if (this.centered) {
                    align = Layout.Alignment.ALIGN_CENTER;
                }
                StaticLayout textLayout = new StaticLayout(text, paint, this.actualWidth, align, 1.0f, 0.0f, false);
                // theWidth is reused here to hold the height.
                theWidth = this.fixedHeight;
                if (this.fixedHeight == 0) {
                    theWidth = textLayout.getHeight();
                }
                this.actualHeight = theWidth;
            } else {
                int theWidth2 = this.fixedWidth;
                if (this.fixedWidth == 0) {
                    theWidth2 = (int) (paint.measureText(text, 0, text.length()) + 2.0f);
                }
                this.actualWidth = theWidth2;
                theWidth2 = this.fixedHeight;
                if (this.fixedHeight == 0) {
                    theWidth2 = lineHeight(paint);
                }
                this.actualHeight = theWidth2;
            }
            // The cap applies to both branches: measured width 300 with maxWidth 200 gives 200. It
            // is not applied when both fixed sizes are set.
            if (this.maxWidth != 0) {
                this.actualWidth = this.actualWidth > this.maxWidth ? this.maxWidth : this.actualWidth;
                return;
            }
            return;
        }
        this.actualWidth = this.fixedWidth;
        this.actualHeight = this.fixedHeight;
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public Bitmap render(String text) {
        Bitmap bitmap = null;
        TextPaint paint = createPaint();
        // measure calls createPaint again, which resets the same shared paint to the same
        // settings.
        measure(text);
        // Returns null when either measured size is 0.
        if (!(this.actualWidth == 0 || this.actualHeight == 0)) {
            int width = this.actualWidth;
            // In autoWidth mode a set maxWidth is the bitmap width, and height 0 makes
            // drawTextBitmap wrap and measure the height itself.
            if (this.autoWidth && this.maxWidth != 0) {
                width = this.maxWidth;
            }
            int height = this.autoWidth ? 0 : this.actualHeight;
            bitmap = drawTextBitmap(text, width, height, this.paddingX, this.paddingY, paint, this.centered, this.verticalCenter, this.offsetX, this.offsetY, this.roundedBackground, this.backgroundColor, this.cornerRadius);
        }
        return bitmap;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
