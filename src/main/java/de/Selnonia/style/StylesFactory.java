package de.Selnonia.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Makes the drawing brushes: SIMPLE draws a line in the paint's width, RIBBON a feather of thin
 * parallel lines, ERASER clears along the line in the paint's width.
 */
public class StylesFactory {

	public static final int RIBBON = 4104;
	public static final int SIMPLE = 4113;
	public static final int ERASER = 4114;

	public static Style getStyle(int id) {
		switch (id) {
		case RIBBON:
			return new Line(false, 5);
		case ERASER:
			return new Line(true, 1);
		default:
			return new Line(false, 1);
		}
	}

	static class Line implements Style {
		final boolean erase;
		final int lines;
		float lastX, lastY;

		Line(boolean erase, int lines) {
			this.erase = erase;
			this.lines = lines;
		}

		public void strokeStart(float x, float y) {
			lastX = x;
			lastY = y;
		}

		public void stroke(Canvas canvas, float x, float y, Paint paint) {
			Paint p = new Paint(paint);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			if (erase) {
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			if (lines > 1) {
				p.setStrokeWidth(1);
			}
			for (int i = 0; i < lines; i++) {
				float d = (i - lines / 2) * 3;
				canvas.drawLine(lastX + d, lastY - d, x + d, y - d, p);
			}
			lastX = x;
			lastY = y;
		}
	}
}
