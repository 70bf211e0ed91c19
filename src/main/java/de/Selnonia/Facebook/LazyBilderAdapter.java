/*
 * Backs a list of pictures in which each row shows an image loaded through ImageLoader and a
 * caption with its size in pixels. The caption is built from the parallel arrays weite and hoehe
 * at the same position. The row count comes from bild, so both size arrays must be at least that
 * long.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.Selnonia.ImageLoader;
import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

public class LazyBilderAdapter extends BaseAdapter {

	private Activity activity;
	private String[] bild;
	private String[] weite;
	private String[] hoehe;

	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	/**
	 * The heights come before the widths in the parameters, while the caption prints the width
	 * first.
	 */
	public LazyBilderAdapter(Activity act, String[] bilder, String[] hoehen, String[] weiten) {
		bild = bilder;
		weite = weiten;
		hoehe = hoehen;
		activity = act;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader();
	}

	public int getCount() {
		return bild.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.facebook_items, null);
		}

		ImageView image = (ImageView) vi.findViewById(R.id.Bild);
		imageLoader.DisplayImage(bild[position], image);

		TextView kate = (TextView) vi.findViewById(R.id.textView1);

		String os = activity.getResources().getString(R.string.osize);
		kate.setTypeface(Change.getTypeFace(activity.getApplicationContext()));
		// For weite "800" and hoehe "600", the text is the osize string, two spaces, then "800 px
		// x  600 px".
		kate.setText(os + "  " + weite[position] + " px  x  " + hoehe[position]
				+ " px");

		return vi;
	}
}
