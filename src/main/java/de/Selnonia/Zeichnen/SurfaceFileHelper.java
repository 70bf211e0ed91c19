/*
 * saveBitmap writes the drawing to signatur_arbeit.png in the app cache, and getSavedBitmap reads
 * it back and deletes the file, so a saved state can be restored once. isSaved records whether the
 * last write succeeded.
 */
package de.Selnonia.Zeichnen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;

import de.Selnonia.Hilfe.Textfile;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the signature drawing over pause and resume in a working file, and writes the finished
 * signature as PNG to SurfaceZeichnen.getPfad().
 */
public class SurfaceFileHelper {

	boolean isSaved = false;
	private final SurfaceZeichnen context;

	SurfaceFileHelper(SurfaceZeichnen context) {
		this.context = context;
	}

	private File working() {
		return new File(context.getCacheDir(), "signatur_arbeit.png");
	}

	private boolean write(File file) {
		Bitmap bitmap = context.getSurface().getBitmap();
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (Exception e) {
			Textfile.logText(e.toString() + "--> SurfaceFileHelper.write");
			return false;
		}
	}

	void saveBitmap() {
		// False when the view has no bitmap yet or the write failed.
		isSaved = write(working());
	}

	Bitmap getSavedBitmap() {
		File file = working();
		// Null when no working file exists, e.g. on a second call after the first one deleted it.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		file.delete();
		return bitmap;
	}

	void saveBitmapforBackside() {
		File file = new File(SurfaceZeichnen.getPfad());
		if (write(file)) {
			isSaved = true;
			// The scan makes the new file visible to galleries and other apps.
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
		}
	}
}
