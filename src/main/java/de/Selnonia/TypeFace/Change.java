package de.Selnonia.TypeFace;

import android.content.Context;
import android.graphics.Typeface;

public class Change {
	
	/**
	 * The context argument is not read, so every call returns an italic variant of the default
	 * typeface.
	 */
	@SuppressWarnings("static-access")
	public static Typeface getTypeFace(Context context) {
		/* Creates an italic variant of the default typeface */
		return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	}
}
