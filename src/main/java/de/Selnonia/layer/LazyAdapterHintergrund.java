package de.Selnonia.layer;

import android.app.Activity;

import de.Selnonia.LazyAdapter;

/**
 * The list of background pictures, shown as the picture templates are.
 */
public class LazyAdapterHintergrund extends LazyAdapter {

	public LazyAdapterHintergrund(Activity a, String[] bilder, String[] ids) {
		super(a, bilder, ids);
	}
}
