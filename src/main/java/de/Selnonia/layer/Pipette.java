/*
 * Picks a colour from DragActivity.mBitmap, which must be set before this screen starts. A touch
 * point is mapped through the inverse of the ImageView's image matrix into bitmap pixels. That
 * pixel is read as fully opaque and passed to farbe, and the activity finishes with RESULT_OK.
 * farbe is the step a subclass overrides to send the colour elsewhere; here it sets the card's
 * background paint and its hex string.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.Selnonia.Note.R;

/**
 * Eyedropper: shows the photo; the colour under a touch becomes the card's background colour.
 */
public class Pipette extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pipette);
		final ImageView bild = new ImageView(this);
		((ViewGroup) findViewById(R.id.Frame01)).addView(bild, 0);
		bild.setImageBitmap(DragActivity.mBitmap);
		bild.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				float[] p = { event.getX(), event.getY() };
				Matrix inverse = new Matrix();
				// The inverse undoes the view's scaling and offset, turning view coordinates into
				// bitmap coordinates.
				bild.getImageMatrix().invert(inverse);
				inverse.mapPoints(p);
				// Clamping moves a touch outside the picture onto its nearest edge pixel: with a
				// bitmap 400 wide, x = -12 becomes 0 and x = 431 becomes 399.
				int x = Math.max(0, Math.min(DragActivity.mBitmap.getWidth() - 1, (int) p[0]));
				int y = Math.max(0, Math.min(DragActivity.mBitmap.getHeight() - 1, (int) p[1]));
				// OR-ing 0xFF000000 sets alpha to 255, so even a transparent pixel gives an opaque
				// colour.
				farbe(DragActivity.mBitmap.getPixel(x, y) | 0xFF000000);
				setResult(RESULT_OK, new Intent());
				finish();
				return true;
			}
		});
	}

	/** Takes the picked colour. */
	void farbe(int color) {
		DragActivity.backpaint.setColor(color);
		// The mask drops alpha so the string always has six hex digits: 0xFF12AB34 gives
		// "#12ab34".
		DragActivity.Backpaint = String.format("#%06x", color & 0xFFFFFF);
	}
}
