package de.Selnonia.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * Reads a picture file scaled to the given width, keeping its aspect ratio; it decodes at the
 * largest power-of-two reduction that stays at least that wide.
 */
public class BitmapScaler {

	private final Bitmap scaled;

	public BitmapScaler(File file, int newWidth) throws IOException {
		BitmapFactory.Options o = BitmapUtils.getBitmapSize(file.getPath());
		if (o.outWidth <= 0) {
			throw new IOException("no picture: " + file);
		}
		BitmapFactory.Options d = new BitmapFactory.Options();
		d.inSampleSize = 1;
		while (o.outWidth / (d.inSampleSize * 2) >= newWidth) {
			d.inSampleSize *= 2;
		}
		Bitmap b = BitmapFactory.decodeFile(file.getPath(), d);
		scaled = Bitmap.createScaledBitmap(b, newWidth, Math.max(1, b.getHeight() * newWidth / b.getWidth()), true);
	}

	public Bitmap getScaled() {
		return scaled;
	}
}
