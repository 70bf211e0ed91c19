package de.Selnonia.Date;

import android.content.Context;

import java.util.Calendar;

/**
 * The date picker as the cart uses it, starting at the given day.
 */
public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initial) {
		super(context, listener, initial);
	}
}
