package de.Selnonia.style;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A brush: a stroke starts at a point and goes on to each next point, drawn on the canvas with
 * the given paint.
 */
public interface Style {

	void strokeStart(float x, float y);

	void stroke(Canvas canvas, float x, float y, Paint paint);
}
