/*
 * Shows a string as a textured quad held in a child shape. Setters change the paint, text or
 * alignment and only mark the object dirty. refresh, called from prepare, copies the text,
 * measures it with the paint, flags the texture for reload and recomputes the quad's placement and
 * bounds. When the texture loads, its bitmap source calls renderBitmap, which resizes the quad to
 * the measured size and draws the text into a new ARGB bitmap.
 */
package com.cmcm.gl.engine.c3dengine.objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.shader.program.ShaderProgram;
import com.cmcm.gl.engine.math.PaintState;

public class TextObject extends BaseScene {
	private Shape2 shape;
	private BitmapTexture texture;
	private BitmapTexture.BitmapSource bitmapSource;
	private Paint paint;
	private String drawnText = "";
	private String text = "";
	protected int textWidth;
	protected int textHeight;
	protected int textOffsetX;
	protected int textOffsetY;
	private Rect textBounds = new Rect();
	private RectF bounds = new RectF();
    private static Shape2 sharedShape = new Shape2(100f, 100f);
    private int bitmapWidth;
    private int bitmapHeight;
    private int alignment = 0;
    private float leftMargin = 0;
    private float rightMargin = 0;
    private float halfHeight = 0;
    private float bottomMargin = 0;

	private boolean dirty = false;

    public TextObject() {
        sharedShape.useVBO(false);
        sharedShape.setDefaultColor(new PaintState(0x22FF0000));
        init();
    }

    /**
     * Alignment 0 centres the quad on x = 0; for a width of 100 it starts at -50. Alignment 1
     * starts it at leftMargin, and alignment 2 ends it at -rightMargin. Any other value leaves x
     * as it was.
     */
    private void updateLayout() {
        switch (alignment) {
            case 0:
                shape.position().x = -textWidth / 2f;
                break;
            case 1:
                shape.position().x = leftMargin;
                break;
            case 2:
                shape.position().x = -textWidth - rightMargin;
                break;
        }

        // Bounds cover the quad plus the margins; the quad extends downward from its y position by
        // textHeight.
        this.minX(shape.position().x - leftMargin);
        this.maxX(shape.position().x + textWidth + rightMargin);
        this.shape.position().y = -halfHeight + textOffsetY;
        this.minY(shape.position().y - textHeight - bottomMargin);
        this.maxY(shape.position().y + halfHeight);
    }

    /**
     * The shader and default color are forwarded to the child quad, which is what actually draws.
     */
    @Override
    public ShaderProgram getCustomShader() {
        return shape.getCustomShader();
    }

    @Override
    public float height() {
        return textHeight;
    }

    @Override
    public void prepare(RenderContext context) {
        refresh();
        bitmapWidth = textWidth;
        bitmapHeight = textHeight;
        // The y bounds are negated and swapped for layout, so its top is -maxY and its bottom is
        // -minY.
        layout(minX(), -maxY(), maxX(), -minY());
        super.prepare(context);
    }

    @Override
    public void setCustomShader(ShaderProgram customShader) {
        shape.setCustomShader(customShader);
    }

    @Override
    public void setDefaultColor(PaintState paintState) {
        shape.setDefaultColor(paintState);
    }

    @Override
    public float width() {
        return textWidth;
    }

    protected void markDirty() {
		dirty = true;
	}

    public String getText() {
        return text;
    }

    public Shape2 createShape() {
        // Overriding this lets a subclass supply a different quad; init calls it before anything
        // uses shape.
        return new Shape2(0f, 0f) {
            @Override
            public void prepare(RenderContext context) {
                super.prepare(context);
            }
        };
    }

    protected void measureText() {
		// Empty text gives a zero size, which later hides the quad and yields no bitmap.
		if (drawnText.length() == 0) {
			textWidth = 0;
			textHeight = 0;
			return;
		}
		paint.getTextBounds(drawnText, 0, drawnText.length(), textBounds);
		int w = textBounds.width();
		int h = textBounds.height();
		if (w > 0 && h > 0) {
			//we need to account for font antialias and use 1 pixel to each side
			w += 2;
			h += 2;
			//and invert values because they express the opposite view 
			textOffsetX = -textBounds.left + 1;
			textOffsetY = -textBounds.top + 1;
		}  
		textWidth = w;
		textHeight = h;
	}

	protected void updatePoints() {
        boolean visible = false;
		if (bitmapWidth > 0 && bitmapHeight > 0) {
            visible = true;
            // Corners run from (0, 0) to (width, -height), so the quad hangs down and to the right
            // of the shape's position.
            shape.points().set(0,  bitmapWidth,  -bitmapHeight, 0);
            shape.points().set(1,  0,  -bitmapHeight, 0);
            shape.points().set(2,  bitmapWidth,  0, 0);
            shape.points().set(3,  0,  0, 0);
            shape.updatePointsVBO();
		}
        shape.visible(visible);
	}

    public void init() {
        shape = createShape();

		paint = new Paint();
		paint.setAntiAlias(true);
		
		//create image source for bitmap texture
		bitmapSource = new BitmapTexture.BitmapSource() {
			@Override
			public Bitmap loadBitmap() {
				return renderBitmap();
			}
		};
        texture = new BitmapTexture(bitmapSource);
        shape.texture(texture);

        addChild(shape);
    }
	
	public void setTextSize(float size) {
        paint.setTextSize(size);
		markDirty();
	}
	
	public void setTextColor(int color) {
		paint.setColor(color);
		markDirty();
	}

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
        markDirty();
    }

	public void setText(String text) {
        // Null and unchanged text are ignored, so repeated identical calls do not force a
        // re-render.
        if (!this.text.equals(text) && text != null) {
            this.text = text;
            markDirty();
        }
	}
	
	public void setFakeBold(boolean isFakeBold) {
		paint.setFakeBoldText(isFakeBold);
		markDirty();
	}
	
	//draws the measured text into a new bitmap
	protected Bitmap renderBitmap() {
		updatePoints();
		if (bitmapWidth > 0 && bitmapHeight > 0) {
            Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            new Canvas(b).drawText(drawnText, textOffsetX, textOffsetY, paint);
            return b;
		}
        return null;//can't allocate a 0 sized bitmap
	}

	//call this if you need an immediate result, to avoid multiple refresh during the same frame
	public void refresh() {
		// Copying text into drawnText here keeps measuring and rendering on the same string, even
		// if setText runs again before the texture reloads.
		if (dirty) {
			dirty = false;
			drawnText = text;
			measureText();
			texture.markDirty();
            updateLayout();
		}
	}

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        markDirty();
    }

}
