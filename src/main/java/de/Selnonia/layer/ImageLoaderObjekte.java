package de.Selnonia.layer;

import de.Selnonia.PullToRefresh.ImageLoaderOffline;

/**
 * The image loader of the frame lists; clearMEM empties its cache.
 */
public class ImageLoaderObjekte extends ImageLoaderOffline {

	public void clearMEM() {
		memoryCache.clear();
	}
}
