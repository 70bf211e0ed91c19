package de.Selnonia.layer;

import android.app.Activity;

import de.Selnonia.PullToRefresh.LazyAdapterOffline;

/**
 * The server's frames over the user's photo, as the bundled frames are shown.
 */
public class LazyAdapterObjekte extends LazyAdapterOffline {

	public LazyAdapterObjekte(Activity a, String[] bilder, String[] ids) {
		super(a, bilder);
		imageLoader = new ImageLoaderObjekte();
	}
}
