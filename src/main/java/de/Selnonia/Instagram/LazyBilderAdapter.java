package de.Selnonia.Instagram;

import android.app.Activity;

/**
 * Instagram photos as rows of their thumbnail and size, as the Facebook photos are shown.
 */
public class LazyBilderAdapter extends de.Selnonia.Facebook.LazyBilderAdapter {

	public LazyBilderAdapter(Activity a, String[] thumbs, String[] bilder, String[] hoch, String[] weit) {
		super(a, thumbs, hoch, weit);
	}
}
