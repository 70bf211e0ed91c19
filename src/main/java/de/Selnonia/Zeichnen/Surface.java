/*
 * A drawing view that keeps its picture in its own bitmap: each touch goes to the current Style,
 * which draws on that bitmap's canvas with the shared paint. Before each stroke and each clear a
 * copy goes into a history of at most 20, which undo restores newest first. A picture given before
 * the view has a size is kept and drawn in once onSizeChanged creates the bitmap.
 */
package de.Selnonia.Zeichnen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.Selnonia.style.Style;
import de.Selnonia.style.StylesFactory;

import java.util.ArrayList;

/**
 * The drawing area: touch strokes are drawn with the current brush, paint and width onto a
 * bitmap of the view's size; each stroke can be undone.
 */
public class Surface extends View {

	private Bitmap bitmap;
	private Canvas canvas;
	private Bitmap initialBitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Style style = StylesFactory.getStyle(StylesFactory.SIMPLE);
	private final ArrayList<Bitmap> history = new ArrayList<Bitmap>();

	public Surface(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Bitmap old = bitmap;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		// On a resize the old drawing is stretched into the new size; on the first layout the
		// initial picture is drawn instead.
		setBitmap(old != null ? old : initialBitmap);
	}

	@Override
	protected void onDraw(Canvas c) {
		if (bitmap != null) {
			c.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// No canvas exists before the first size, so touches are ignored until then.
		if (canvas == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// One snapshot per finger-down, so undo takes back a whole stroke at once.
			remember();
			style.strokeStart(event.getX(), event.getY());
		}
		style.stroke(canvas, event.getX(), event.getY(), paint);
		invalidate();
		return true;
	}

	private void remember() {
		history.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
		// Beyond 20 the oldest snapshot is dropped, e.g. the 21st stroke removes the first one.
		if (history.size() > 20) {
			history.remove(0);
		}
	}

	public void setStroke(int width) {
		paint.setStrokeWidth(width);
	}

	public void setPaintColor(Paint color) {
		paint.setColor(color.getColor());
	}

	public Paint getPaintColor() {
		// A copy, so the caller can't change the brush through it.
		return new Paint(paint);
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public void undo() {
		if (!history.isEmpty()) {
			// Erased first, so transparent parts of the snapshot don't keep the newer lines.
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas.drawBitmap(history.remove(history.size() - 1), 0, 0, null);
			invalidate();
		}
	}

	public void clearBitmap() {
		if (bitmap != null) {
			remember();
			bitmap.eraseColor(Color.TRANSPARENT);
			invalidate();
		}
	}

	/** The drawing to start from once the view has its size; may be null. */
	public void setInitialBitmap(Bitmap initial) {
		initialBitmap = initial;
		if (bitmap != null && initial != null) {
			setBitmap(initial);
		}
	}

	/** Replaces the drawing by the given picture, fitted to the view. */
	public void setBitmap(Bitmap picture) {
		if (bitmap == null || picture == null) {
			return;
		}
		bitmap.eraseColor(Color.TRANSPARENT);
		// Scaled to fill the whole bitmap, without keeping the picture's aspect ratio.
		canvas.drawBitmap(picture, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
