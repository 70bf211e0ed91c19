/*
 * Feeds the category list with rows built from an array of strings. Each row inflates
 * text_items_kat, shows the string at its position in the Text view and gets a typeface loaded
 * from the asset segoepr.ttf. getItem and getItemId return the position, so TextVorlageKategorie
 * indexes its own array on a tap.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.Selnonia.Note.R;

public class TextLazyAdapterKategorie extends BaseAdapter {

	private Activity activity;
	private String[] kategorie;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;

	public TextLazyAdapterKategorie(Activity a, String[] kategorien) {
		activity = a;
		kategorie = kategorien;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return kategorie.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public static void setFont(TextView textView) {
	    String fontPath = "segoepr.ttf";		
	    // The font file is read from assets on every getView call, for new and recycled rows
	    // alike.
	    Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), fontPath);
	    textView.setTypeface(tf);
	  }

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Only a missing row is inflated; a recycled one just gets new text.
		if (convertView == null) {
				vi = inflater.inflate(R.layout.text_items_kat, null);
		}
		
		TextView kate = (TextView) vi.findViewById(R.id.Text);
		kate.setText(kategorie[position]);
		
		 TextLazyAdapterKategorie.setFont(kate);
		 
		return vi;
	}
}
