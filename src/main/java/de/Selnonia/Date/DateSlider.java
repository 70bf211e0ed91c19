/*
 * Shows a date picker dialog seeded from a Calendar. On OK it passes the listener a copy of that
 * Calendar set to the picked day, while Cancel just dismisses.
 */
package de.Selnonia.Date;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import de.Selnonia.Note.R;

import java.util.Calendar;

/**
 * A dialog to pick a day; OK hands the chosen day to the listener.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private final OnDateSetListener listener;
	private final Calendar initial;

	public DateSlider(Context context, OnDateSetListener listener, Calendar initial) {
		super(context);
		this.listener = listener;
		this.initial = initial;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dateslider);
		setTitle(R.string.dateSliderTitle);
		final DatePicker picker = new DatePicker(getContext());
		((ViewGroup) findViewById(R.id.dateSliderMainLayout)).addView(picker, 0);
		picker.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cloning leaves the initial Calendar unchanged and keeps its time of day and time
				// zone, so only year, month and day change. Calendar and DatePicker both count
				// months from zero, so the values pass through as they are.
				Calendar day = (Calendar) initial.clone();
				day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				listener.onDateSet(DateSlider.this, day);
				dismiss();
			}
		});
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
