/*
 * Bitmap helpers: rotation into a new bitmap, reading only a picture's size, and a blur that
 * replaces the editor's shared photo.
 */
package de.Selnonia.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import de.Selnonia.layer.DragActivity;

public class BitmapUtils {

	public static Bitmap rotateImage(Bitmap source, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// The new bitmap takes the rotated bounds, e.g. 90 degrees turns 400x300 into 300x400.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
	}

	/** Only the size of the picture at the path: outWidth and outHeight. */
	public static BitmapFactory.Options getBitmapSize(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// Reads only the header, so no pixel memory is used; for an unreadable file outWidth and
		// outHeight stay -1.
		BitmapFactory.decodeFile(path, o);
		return o;
	}

	/** One pass of a 3x3 box blur over the editor's photo, DragActivity.mBitmap. */
	public static void processingBitmap_Blur() {
		Bitmap src = DragActivity.mBitmap;
		int w = src.getWidth(), h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx, yy = y + dy;
						// Neighbours outside the picture are skipped, so n is 9 inside, 6 on an
						// edge and 4 in a corner; e.g. corner reds 0, 0, 0 and 255 average 255 / 4
						// = 63.
						if (xx >= 0 && yy >= 0 && xx < w && yy < h) {
							int c = in[yy * w + xx];
							// Unsigned shift, so alpha comes out as 0 to 255 instead of a negative
							// number.
							a += c >>> 24;
							r += (c >> 16) & 0xFF;
							g += (c >> 8) & 0xFF;
							b += c & 0xFF;
							n++;
						}
					}
				}
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		// The blurred copy replaces the editor's photo in DragActivity.mBitmap.
		DragActivity.mBitmap = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}
}
