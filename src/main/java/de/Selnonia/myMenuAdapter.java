/*
 * Adapts an array of myMenu entries for a list. Each row is inflated from the layout id given to
 * the constructor, or reused when the list passes one back. Its imgIcon then takes the entry's
 * icon resource, and its txtTitle the entry's title in the typeface from Change.getTypeFace, so
 * the layout must contain both ids.
 */
package de.Selnonia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

/**
 * Shows each myMenu as a row of the given layout with the views imgIcon and txtTitle.
 */
public class myMenuAdapter extends ArrayAdapter<myMenu> {
	Activity context;
	int layoutResourceId;

	public myMenuAdapter(Activity context, int layoutResourceId, myMenu[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row skips inflation, but every field is set again because it still shows its
		// previous entry.
		if (row == null) {
			// attachToRoot false lets the list add the row itself, while the parent still supplies
			// the layout params.
			row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		myMenu menu = getItem(position);
		((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(menu.icon);
		TextView title = (TextView) row.findViewById(R.id.txtTitle);
		title.setText(menu.title);
		title.setTypeface(Change.getTypeFace(context));
		return row;
	}
}
