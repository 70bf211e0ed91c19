/*
 * List adapter that renders the same text once per font key, so fonts can be compared side by
 * side. Each row's typeface is loaded from a bundled asset chosen by comparing the key with a
 * fixed set of names. Text colour is parsed from the colour string given at construction. The row
 * count equals the number of keys, and positions serve as both item and id.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.Selnonia.Note.R;

public class FontAdapter extends BaseAdapter {

	private Activity activity;
	private String text;
	private String[] font;
	private String textcolor;

	

	private static LayoutInflater inflater = null;


	/**
	 * textcolor1 must be a string that Color.parseColor accepts, such as "#FF0000" or "red";
	 * otherwise getView throws IllegalArgumentException when a row is drawn.
	 */
	public FontAdapter(Activity a, String textcolor1, String text1, String[] font1) {
		activity = a;

		text = text1;
		font = font1;
		textcolor = textcolor1;
		
		
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	

	}

	public int getCount() {

		return font.length;

	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is reused when the list hands one back, so the typeface, size, colour and text
	 * are all set again for each row rather than kept from its earlier position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(R.layout.fontitems, null);
		
		// These are the defaults when the key matches no known name: a null typeface leaves the
		// TextView on its default font, and size stays 20 sp. Only "martin" raises the size, to
		// 36.
		Typeface type = null;
		float size = 20;
		
		
		TextView txt = (TextView) vi.findViewById(R.id.Text015);
		
		// The checks are independent ifs, so every key is compared against every name. At most one
		// can match, because the names all differ. A match loads that font file from the app's
		// assets.
		if(font[position].equals("martin")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/HSMARTIN.ttf");
			size = 36;
		}
		if(font[position].equals("comic")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/comic.ttf");
		}
		if(font[position].equals("century")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/CENT751N.TTF");
		}
		if(font[position].equals("sego")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/segoepr.ttf");
		}
		if(font[position].equals("chunk")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/Chunkfive.otf");
		}
		if(font[position].equals("euphoria")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/EuphoriaScript.otf");
		}
		if(font[position].equals("pacifico")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/Pacifico.ttf");
		}
		if(font[position].equals("quick")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/Quicksand.otf");
		}
		if(font[position].equals("kaushan")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/KaushanScript.otf");
		}
		if(font[position].equals("leckerli")){
			type = Typeface.createFromAsset(activity.getApplicationContext().getAssets(),"fonts/LeckerliOne.otf");
		}
		
		txt.setTypeface(type);
		txt.setTextSize(size);
		txt.setTextColor(Color.parseColor(textcolor));
		txt.setText(text);
		
		return vi;
	}

}
