package com.samsung.spen.lib.image;

import android.graphics.Bitmap;

/**
 * Stand-in for the S Pen SDK's image filter library, which can't be had here: it filters
 * nothing, so the app falls back to its own filters.
 */
public class SPenImageFilter {

	public static Bitmap filterImageCopy(Bitmap source, int filter, int level) {
		throw new UnsupportedOperationException("S Pen image filters are not available");
	}
}
