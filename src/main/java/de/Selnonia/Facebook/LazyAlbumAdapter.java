/*
 * Fills a list or grid with one row per album. Each row shows a picture that ImageLoader loads
 * from the bild entry at that position, and a caption from name in the typeface from Change. The
 * arrays are parallel, and the row count comes from bild alone.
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

public class LazyAlbumAdapter extends BaseAdapter {

	private Activity activity;
	private String[] bild;
	private String[] name;
	private String[] id;

	/**
	 * Static, so all adapter instances share one inflater and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAlbumAdapter(Activity act, String[] bilder, String[] namen, String[] ids) {
		bild = bilder;
		name = namen;
		id = ids;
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
		// A recycled row is reused as it is; only its picture and caption are rebound below.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.facebook_items_album, null);
		}

		ImageView image = (ImageView) vi.findViewById(R.id.Bild);
		imageLoader.DisplayImage(bild[position], image);

		TextView kate = (TextView) vi.findViewById(R.id.Text);
		kate.setTypeface(Change.getTypeFace(activity.getApplicationContext()));

		kate.setText(name[position]);
		return vi;
	}
}
