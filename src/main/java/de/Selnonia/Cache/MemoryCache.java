/*
 * Keeps bitmaps by string id behind soft references, so the garbage collector may reclaim them
 * under memory pressure and a later get then returns null.
 */
package de.Selnonia.Cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public void PutfromPath(String id, String BitmapPath) {
		// lade Bild
		Bitmap bitmap = BitmapFactory.decodeFile(BitmapPath);
		// lege Bild ab
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Returns null both for an unknown id and for an entry whose bitmap was already reclaimed or
	 * was stored as null.
	 */
	public Bitmap get(String id) {
		Bitmap bitmap = null;
		if (!cache.containsKey(id)) {
			return null;
		}

		SoftReference<Bitmap> ref = cache.get(id);
		bitmap =ref.get();
		return bitmap;
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}
