package de.Selnonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import de.Selnonia.Hilfe.Textfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads web images into list rows off the UI thread and keeps them in a MemoryCache. A recycled
 * row shows only the image of the URL it was last asked for.
 */
public class ImageLoader {

	protected MemoryCache memoryCache = new MemoryCache();
	Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	ExecutorService executorService = Executors.newFixedThreadPool(3);
	Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader() {
	}

	/** The context is not needed: the images come from the web. */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** The stream of the picture at that address. */
	protected InputStream open(String url) throws IOException {
		return new URL(url).openStream();
	}

	Bitmap getBitmap(String url) {
		try {
			InputStream is = open(url);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Throwable t) {
			Textfile.logText(t.toString() + "--> ImageLoader.getBitmap");
			return null;
		}
	}
}
