/*
 * Feeds a list with rows built from an array of strings. Each row inflates text_items, shows the
 * string at its position in the Text01 view and gets a typeface loaded from the asset segoepr.ttf.
 * getItem and getItemId both return the position, so callers index their own array, as TextVorlage
 * does.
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

public class TextLazyAdapter extends BaseAdapter {

	private Activity activity;
	private String[] txt;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;

	public TextLazyAdapter(Activity a, String[] texte) {
		activity = a;
		txt = texte;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The array must not be null.
		return txt.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public static void setFont(TextView textView) {
	    String fontPath = "segoepr.ttf";		
	    Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), fontPath);
	    textView.setTypeface(tf);
	  }

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row is reused as is; only its text and typeface are set again.
		if (convertView == null) {
				vi = inflater.inflate(R.layout.text_items, null);
		}
		
		TextView name = (TextView) vi.findViewById(R.id.Text01);
		name.setText(txt[position]);
		
		 TextLazyAdapter.setFont(name);	        
		
		return vi;
	}
}
