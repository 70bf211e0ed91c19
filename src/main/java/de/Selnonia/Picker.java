/*
 * Contract for a colour picker: callers set its colour and register a listener, which is handed a
 * Paint when the colour changes.
 */
package de.Selnonia;

import android.graphics.Paint;

public interface Picker {

	public interface OnColorChangedListener {
		public void colorChanged(Paint paint);
	}

	public void setColor(int color);

	public void setOnColorChangedListener(OnColorChangedListener l);

}
