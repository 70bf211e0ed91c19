package de.Selnonia.PullToRefresh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.ImageLoader;
import de.Selnonia.Selnonia;

import java.io.InputStream;

/**
 * The image loader for pictures bundled in the app's assets (paths such as
 * "frames/rahmen01.png"); web addresses it loads as the ImageLoader does.
 */
public class ImageLoaderOffline extends ImageLoader {

	@Override
	protected Bitmap getBitmap(String path) {
		if (path.startsWith("http")) {
			return super.getBitmap(path);
		}
		try {
			InputStream is = Selnonia.mContext.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Throwable t) {
			Textfile.logText(t.toString() + "--> ImageLoaderOffline.getBitmap");
			return null;
		}
	}
}
