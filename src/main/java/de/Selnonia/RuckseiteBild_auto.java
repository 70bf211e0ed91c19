/*
 * Renders the back side of a card into one bitmap and saves it as a JPEG. The text and address
 * settings come from static fields on Selnonia. onCreate reads the screen size, density and those
 * settings, then sizes the mutable bitmap hintergrund to a bundled background resource and calls
 * draw(). draw() paints an address block and a greeting, each as laid-out text or a stored
 * thumbnail, with the greeting rotated 90 degrees into the left half. It then hands off to
 * setTheView(), which adds the signature and starts SaveTask. When the background save finishes,
 * SaveTask either returns the settings as a result Intent through ende() or shows an error and
 * closes. choiceColor() repeats the draw-and-save chain with a new text colour.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class RuckseiteBild_auto extends Activity {

	public static String appname = Selnonia.appname;
	public static String appnamepfad = Selnonia.appnamepfad;

	String grusstext = "";
	String fonttype = "";
	String textcolor = "";
	String adresscolor = "";

	String datum = "";

	String name = "";
	String zusatz="";
	String strasse = "";
	String plz = "";
	String stadt = "";
	String land = "";
	String ac = "";

	String Alignment_String = "normal";

	Layout.Alignment format;

	Bitmap bmp;
	Bitmap adressebmp;
	Bitmap sig;
	Bitmap rahmen;

	int display_width, display_height, display_w, display_h;

	int Signatur = 0;

	/**
	 * Size class from the width plus height in pixels: 1 below 1000, 2 between 1000 and 2500, 3
	 * above 2500. A sum of exactly 1000 or 2500 matches no branch and leaves 0. The greeting
	 * margins in draw() are multiples of this value.
	 */
	int displaymode;

	/**
	 * Pixels subtracted from the name line's start height, only in the "Standard" address layout;
	 * draw() sets it per font.
	 */
	int textpuffer = 0;
	
	/**
	 * Three decode presets: options_bounds reads only the image size, options_low decodes at 16
	 * bits per pixel, and options4 samples at one quarter.
	 */
	BitmapFactory.Options options_bounds;
	BitmapFactory.Options options_low;
	BitmapFactory.Options options4;

	float spacing;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue);
		//==================================================================
		Display display = getWindowManager().getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();
		display_w = display_width;
		display_h = display_width / 3 * 2;

		// Example: a 720 x 1280 screen sums to 2000, so displaymode is 2.
		int Gesamt = display_width + display_height;

		if (Gesamt < 1000) {
			displaymode = 1;
		}
		if (Gesamt > 1000 && Gesamt < 2500) {
			displaymode = 2;
		}
		if (Gesamt > 2500) {
			displaymode = 3;
		}
		//==================================================================
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenDensity = metrics.densityDpi;
		// The density is divided as an int by 8 and by 2 before the float division, so the result
		// is roughly dpi/160 with truncation. For example, 320 dpi gives 40, then 20, then 2.0,
		// while 213 dpi gives 26, then 13, then 1.3.
		scale = screenDensity / 8 / 2 / 10.0F;

		// The four offset fields are multiplied by scale once, here, so draw() can run repeatedly
		// without scaling them again; at scale 2.0, abstand becomes 100.
		abstand = abstand * scale;
		nachrechts = nachrechts * scale;
		reinrucken = reinrucken * scale;
		nachoben = nachoben * scale;
		//==================================================================
		grusstext = Selnonia.grusstext;
		fonttype = Selnonia.fonttype;
		textcolor = Selnonia.textcolor;
		datum = Selnonia.datum;
		signaturbildpfad = Selnonia.signaturbildpfad;
		adresscolor = Selnonia.adresscolor;
		adressformat = Selnonia.adressformat;
		textformat = Selnonia.textformat;

		name = Selnonia.name;
		zusatz=Selnonia.zusatz;
		strasse = Selnonia.strasse;
		plz = Selnonia.plz;
		stadt = Selnonia.stadt;
		land = Selnonia.land;
		ac = Selnonia.ac;
		// An empty postcode is replaced by a space, so the postcode line still lays out and
		// getWeite() measures a non-empty string.
		if (plz.equals("")) {
			plz = " ";
		}

		// "" and "normal" map to ALIGN_NORMAL and "center" to ALIGN_CENTER; any other value leaves
		// format null for the greeting layouts.
		Alignment_String = Selnonia.format;
		if (Alignment_String.equals("")) {
			format=Layout.Alignment.ALIGN_NORMAL;
		}
		if (Alignment_String.equals("normal")) {
			format=Layout.Alignment.ALIGN_NORMAL;
		}
		if (Alignment_String.equals("center")) {
			format=Layout.Alignment.ALIGN_CENTER;
		}

		// The parsed value only survives when fonttype matches none of the names in draw(), since
		// every known font overwrites spacing. parseFloat throws NumberFormatException on
		// non-numeric text, as parseInt does below.
		String drings = Selnonia.spacing;
		if (drings.equals("")) {
			spacing = 0.75f;
		} else {
			spacing = Float.parseFloat(drings);
		}

		// A non-empty stored SigX that parses to anything but 0 makes setTheView() keep SigX and
		// SigY as given instead of placing the signature under the greeting.
		String sx = Selnonia.SigX;
		if (!sx.equals("")) {
			SigX = Integer.parseInt(sx);
		}
		String sy = Selnonia.SigY;
		if (!sy.equals("")) {
			SigY = Integer.parseInt(sy);
		}

		// Both thumbnails are looked up by the card's datum under Files/Thumb of the app folder on
		// external storage; draw() decodes them when the address or text format is "bild".
		AdresseBildThumb = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appnamepfad) + "/Files/Thumb/AdThumb" + Selnonia.datum +".jpg";
		TextBildThumb = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appnamepfad) + "/Files/Thumb/TxtThumb" + Selnonia.datum +".jpg";

		// With inJustDecodeBounds set, a decode returns no bitmap and only fills outWidth and
		// outHeight.
		options_bounds = new BitmapFactory.Options();
		options_bounds.inJustDecodeBounds = true;
		
		// RGB_565 halves memory per pixel compared with ARGB_8888, which fits because the card has
		// no transparency.
		options_low = new BitmapFactory.Options();
		options_low.inPreferredConfig = Bitmap.Config.RGB_565;
		options_low.inDither = false;
		options_low.inPurgeable = true;
		options_low.inInputShareable = true;
		// ==============================================================
		if (adressformat.equals("Standard")) {
			// getDisplayLanguage() names the language in the current locale, so a German locale
			// yields "Deutsch" and selects the German artwork; every other language gets the _us
			// variant.
			String lang = Locale.getDefault().getDisplayLanguage();
			if (lang.equals("Deutsch")) {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia4, options_low);
			}
			else {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia4_us, options_low);
			}

			// The canvas target must be a mutable bitmap of the same size as the background, so it
			// is created empty rather than reusing the decoded resource.
			hintergrund = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),Bitmap.Config.RGB_565);
		}
		// ==============================================================
		if (!adressformat.equals("Standard")) {
			if (!adressformat.equals("bild")) {
				String lang = Locale.getDefault().getDisplayLanguage();
				if (lang.equals("Deutsch")) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia5, options_low);
				}
				else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia5_us, options_low);
				}
				hintergrund = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);	
			}
			if (adressformat.equals("bild")) {
				String lang = Locale.getDefault().getDisplayLanguage();
				if (lang.equals("Deutsch")) {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia5, options_bounds);
				}
				else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia5_us, options_bounds);
				}
				// In "bild" mode only the background's size is needed: bmp stays null and the
				// white card is built from the bounds, since draw() paints a frame bitmap instead
				// of bmp.
				hintergrund = Bitmap.createBitmap(options_bounds.outWidth,options_bounds.outHeight, Bitmap.Config.RGB_565);	
			}
		}
		// ==============================================================
		options2 = new BitmapFactory.Options();
		options2.inSampleSize = 2;

		options4 = new BitmapFactory.Options();
		options4.inSampleSize = 4;

		// Signatur = 1 is the flag setTheView() checks before drawing sig.
		if (!signaturbildpfad.equals("")) {
			Signatur = 1;
			// ==============================================================
			Matrix m = new Matrix();
			m.setRotate(90);
			// ==============================================================
			if (adressformat.equals("bild")) {
				sig = BitmapFactory.decodeFile(signaturbildpfad, options4);
			}
			if (!adressformat.equals("bild")) {
				sig = BitmapFactory.decodeFile(signaturbildpfad, options2);
			}
		}
		//==============================================================
		draw();
	}


	
	
	/**
	 * Opens a colour picker seeded with the current paint. On each choice the text colour is
	 * replaced and the whole back side is drawn and saved again.
	 */
	public void choiceColor() {
		new PickerDialog(RuckseiteBild_auto.this, new Picker.OnColorChangedListener() {
			public void colorChanged(Paint p) {
				RuckseiteBild_auto.this.paint = p;

				// The ARGB int becomes hex, and the first two characters, the alpha, are dropped;
				// for example 0xFF336699 gives "ff336699", then "336699", then "#336699", which
				// Color.parseColor() accepts in draw().
				String col = Integer.toHexString(RuckseiteBild_auto.this.paint.getColor());
				col = col.substring(2);
				col = "#" + col;

				textcolor = col;
				
				// draw() ends in setTheView(), so every colour change also starts a new SaveTask.
				draw();
			}
		}, paint).show();

	}

	/**
	 * Only used to seed the picker and to hold the chosen colour.
	 */
	private Paint paint = new Paint();

	int fontcount = 1;

	/**
	 * Unscaled offsets for the address block: line gap, shift right of centre, indent and lift.
	 * Field initializers run before onCreate, which multiplies them by scale.
	 */
	float abstand = 5 * 10f;
	float nachrechts = 4 * 10f;
	float reinrucken = 3 * 10f;
	float nachoben = 19f;

	/**
	 * Clears nothing: a new Canvas wraps the same hintergrund, so every pass paints over the
	 * previous one. The address format picks one of five layouts. An unknown format draws no
	 * content, but setTheView() is still called.
	 */
	public void draw() {
		canvas = null;
		canvas = new Canvas(hintergrund);

		// tf, textsize and adresssize are static, so a fonttype matching none of these names keeps
		// the values from an earlier draw, in any instance. The empty name and "martin" share a
		// font but differ in textpuffer (0 and 6).
		if (fonttype.equals("")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/HSMARTIN.ttf");
			textsize = 30 * scale;
			adresssize = 30 * scale;
			spacing = 0.75f;
			textpuffer=0;
		}

		if (fonttype.equals("martin")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/HSMARTIN.ttf");
			textsize = 30 * scale;
			adresssize = 30 * scale;
			spacing = 0.75f;
			textpuffer=6;
		}

		if (fonttype.equals("comic")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/comic.ttf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 0.75f;
			textpuffer=0;
		}

		if (fonttype.equals("century")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/CENT751N.TTF");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 1f;
			textpuffer=4;
		}
		
		if (fonttype.equals("sego")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/segoepr.ttf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 0.6f;
			textpuffer=7;
		}

		if (fonttype.equals("chunk")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/Chunkfive.otf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 1f;
			textpuffer=0;
		}

		if (fonttype.equals("euphoria")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/EuphoriaScript.otf");
			textsize = 30 * scale;
			adresssize = 30 * scale;
			spacing = 0.75f;
			textpuffer=7;
		}

		if (fonttype.equals("quick")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/Quicksand.otf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 1f;
			textpuffer=0;
		}

		if (fonttype.equals("pacifico")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/Pacifico.ttf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 1f;
			textpuffer=7;
		}

		if (fonttype.equals("kaushan")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/KaushanScript.otf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 0.75f;
			textpuffer=5;
		}

		if (fonttype.equals("leckerli")) {
			tf = Typeface.createFromAsset(getAssets(), "fonts/LeckerliOne.otf");
			textsize = 20 * scale;
			adresssize = 20 * scale;
			spacing = 0.75f;
			textpuffer=0;
		}
		
		// Image mode: a white card with the address thumbnail in the lower right, the frame
		// artwork over everything, and the greeting rotated into the left half.
		if (adressformat.equals("bild")) {
			canvas.drawColor(Color.WHITE);
			
			// Integer division sets the origin; for a 1200 x 800 card it is (600, 320), and the
			// thumbnail is scaled into 600 x 400 there, covering x 600 to 1200 and y 320 to 720.
			canvas.translate(canvas.getWidth() / 2, (((canvas.getHeight() / 10) * 4)));
			Bitmap thump = BitmapFactory.decodeFile(AdresseBildThumb, options_low);
			canvas.drawBitmap(thump, new Rect(0, 0, thump.getWidth(),thump.getHeight()),
																							new Rect(0, 0, hintergrund.getWidth()/2,hintergrund.getHeight()/2),
																							null);
			thump.recycle();
			System.gc();

			
			Log.d("!!!!!!!!!!!!!!!!!!", "jetzt der rahmen");
			String lang = Locale.getDefault().getDisplayLanguage();
			if (lang.equals("Deutsch")) {
				rahmen = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia_bild, options_low);
			}
			else {
				rahmen = BitmapFactory.decodeResource(getResources(), R.drawable.selnonia_bild_us, options_low);
			}
			// Undoes the previous translate, then draws the frame at full card size after the
			// thumbnail so the frame lies on top.
			canvas.translate(-(canvas.getWidth() / 2),-(((canvas.getHeight() / 10) * 4)));
			canvas.drawBitmap(rahmen, new Rect(0, 0, rahmen.getWidth(), rahmen.getHeight()),
					new Rect(0, 0, hintergrund.getWidth(),hintergrund.getHeight()), null);
			
			rahmen.recycle();
			rahmen=null;
			System.gc();

			// After moving to the top centre and rotating 90 degrees, local x runs down the card
			// and local y runs left. Content below therefore fills the left half with its lines
			// running top to bottom.
			canvas.translate(canvas.getWidth() / 2, 0);
			canvas.rotate(90);
			if (textformat.equals("bild")) {
				// The 30-pixel margin and the minus 60 keep the image inside the left half. For
				// 1200 x 800 the target is 740 x 540, covering card y 30 to 770 and card x 570
				// down to 30.
				canvas.translate(30, 30);
				thump = BitmapFactory.decodeFile(TextBildThumb, options_low);
				canvas.drawBitmap(thump, new Rect(0, 0, thump.getWidth(),thump.getHeight()),
																			new Rect(0, 0, hintergrund.getHeight()-60,hintergrund.getWidth()/2-60),
																			null);
				thump.recycle();
				System.gc();
			}
			if (!textformat.equals("bild")) {
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.parseColor(textcolor));
				// In image mode the greeting uses half the font's text size.
				textPaint.setTextSize(textsize/2);
				textPaint.setTypeface(tf);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				// The wrap width is the card height minus a margin of displaymode times 50 on each
				// side; for example 800 - 200 = 600 at mode 2. getHeight() ignores the canvas
				// rotation. The font's spacing is the line-spacing multiplier.
				mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight() - ( displaymode * 50 ) * 2,format, spacing, 0.0f,false);
				canvas.translate( displaymode * 50, displaymode * 30);
				mTextLayout.draw(canvas);
			}
		}

		// The German-style block: name, street, postcode and city on one line, then country,
		// starting right of the card's centre line.
		if (adressformat.equals("Standard")) {
			canvas.drawBitmap(bmp, 0, 0, null);

			TextPaint adressPaint = new TextPaint();
			// Address lines use the greeting's colour and the font's adresssize.
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			StaticLayout nameLayout = new StaticLayout(name, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			// Start point of the name line; each following line moves down by abstand.
			canvas.translate(canvas.getWidth() / 2 + nachrechts, canvas.getHeight() / 2 - textpuffer ) ;
			nameLayout.draw(canvas);

			StaticLayout strLayout = new StaticLayout(strasse, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			strLayout.draw(canvas);

			// The postcode box is as wide as its ink plus 20, and the city is shifted by the same
			// amount so it follows on the same line.
			StaticLayout plzLayout = new StaticLayout(plz, adressPaint,	getWeite(plz) + 20, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			plzLayout.draw(canvas);

			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(getWeite(plz) + 20, 0);
			stadtLayout.draw(canvas);

			StaticLayout landLayout = new StaticLayout(land, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			// Returns to the block's left edge and moves down one line for the country.
			canvas.translate(-(getWeite(plz) + 20 ), abstand);
			landLayout.draw(canvas);

			
			// Undoes the block's moves except 7 - textpuffer vertically, so the rotated greeting
			// starts that far below the top edge; with textpuffer 6 that is 1 pixel.
			canvas.translate(-nachrechts, -(  canvas.getHeight() / 2 -7 + abstand * 3) );
			canvas.rotate(90);
			// From here on the greeting is drawn exactly as in image mode, except at full
			// textsize.
			if (textformat.equals("bild")) {
				canvas.translate(30, 30);
				Bitmap thump = BitmapFactory.decodeFile(TextBildThumb, options_low);
				canvas.drawBitmap(thump, new Rect(0, 0, thump.getWidth(),thump.getHeight()),
																			new Rect(0, 0, hintergrund.getHeight()-60,hintergrund.getWidth()/2-60),
																			null);
				thump.recycle();
				System.gc();
			}
			if (!textformat.equals("bild")) {
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.parseColor(textcolor));
				textPaint.setTextSize(textsize);
				textPaint.setTypeface(tf);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight() - ( displaymode * 50 ) * 2,format, spacing, 0.0f,false);
				canvas.translate(displaymode * 50, displaymode * 30);
				mTextLayout.draw(canvas);
			}
		}

		// Like "Standard" but with an extra line for zusatz. The start is lifted by nachoben
		// instead of textpuffer.
		if (adressformat.equals("Zusatz")) {
			canvas.drawBitmap(bmp, 0, 0, null);

			TextPaint adressPaint = new TextPaint();
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			StaticLayout nameLayout = new StaticLayout(name, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(canvas.getWidth() / 2 + nachrechts, canvas.getHeight() / 2  - nachoben  );
			nameLayout.draw(canvas);
			
			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			zusatzLayout.draw(canvas);
			
			StaticLayout strLayout = new StaticLayout(strasse, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			strLayout.draw(canvas);

			StaticLayout plzLayout = new StaticLayout(plz, adressPaint,	getWeite(plz) + 20, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			plzLayout.draw(canvas);

			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(getWeite(plz) + 20, 0);
			stadtLayout.draw(canvas);

			StaticLayout landLayout = new StaticLayout(land, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(-(getWeite(plz) + 20 ), abstand);
			landLayout.draw(canvas);
			
			// Four line moves down are undone here together with the start offset, so the rotation
			// starts exactly at the top centre.
			canvas.translate(-nachrechts, -(  canvas.getHeight() / 2 - nachoben + abstand * 4) );
			canvas.rotate(90);
			if (textformat.equals("bild")) {
				canvas.translate(30, 30);
				Bitmap thump = BitmapFactory.decodeFile(TextBildThumb, options_low);
				canvas.drawBitmap(thump, new Rect(0, 0, thump.getWidth(),thump.getHeight()),
																			new Rect(0, 0, hintergrund.getHeight()-60,hintergrund.getWidth()/2-60),
																			null);
				thump.recycle();
				System.gc();
			}
			if (!textformat.equals("bild")) {
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.parseColor(textcolor));
				textPaint.setTextSize(textsize);
				textPaint.setTypeface(tf);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight() - ( displaymode * 50 ) * 2,format, spacing, 0.0f,false);
				canvas.translate(displaymode * 50, displaymode * 30);
				mTextLayout.draw(canvas);
			}
		}


		// US-style block: name, zusatz and street, then city, ac and postcode on one line, then
		// country.
		if (adressformat.equals("Us")) {
			canvas.drawBitmap(bmp, 0, 0, null);

			TextPaint adressPaint = new TextPaint();
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			StaticLayout nameLayout = new StaticLayout(name, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(canvas.getWidth() / 2 + nachrechts, canvas.getHeight() / 2  - nachoben  );
			nameLayout.draw(canvas);
			
			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			zusatzLayout.draw(canvas);
			
			StaticLayout strLayout = new StaticLayout(strasse, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			strLayout.draw(canvas);

			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint,getWeite(stadt) + 20, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			stadtLayout.draw(canvas);

			StaticLayout acLayout = new StaticLayout(ac, adressPaint,getWeite(ac) + 20, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			// ac begins 10 pixels past the city's ink width and the postcode 10 past ac's, even
			// though each layout box is 20 wider than its text.
			canvas.translate(getWeite(stadt) + 10, 0);
			acLayout.draw(canvas);

			StaticLayout plzLayout = new StaticLayout(plz, adressPaint,	getWeite(plz) + 20, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(getWeite(ac) + 10, 0);
			plzLayout.draw(canvas);

			StaticLayout landLayout = new StaticLayout(land, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			// Going back by both widths plus 20 matches the two 10-pixel gaps, so the country
			// starts at the block's left edge.
			canvas.translate(-(getWeite(ac) + getWeite(stadt) + 20 ), abstand);
			landLayout.draw(canvas);

			
			canvas.translate(-nachrechts, -(  canvas.getHeight() / 2 - nachoben + abstand * 4) );
			canvas.rotate(90);
			if (textformat.equals("bild")) {
				canvas.translate(30, 30);
				Bitmap thump = BitmapFactory.decodeFile(TextBildThumb, options_low);
				canvas.drawBitmap(thump, new Rect(0, 0, thump.getWidth(),thump.getHeight()),
																			new Rect(0, 0, hintergrund.getHeight()-60,hintergrund.getWidth()/2-60),
																			null);
				thump.recycle();
				System.gc();
			}
			if (!textformat.equals("bild")) {
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.parseColor(textcolor));
				textPaint.setTextSize(textsize);
				textPaint.setTypeface(tf);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight() - ( displaymode * 50 ) * 2,format, spacing, 0.0f,false);
				canvas.translate(displaymode * 50, displaymode * 30);
				mTextLayout.draw(canvas);
			}		
		}

		// Five separate lines; no postcode or ac is drawn.
		if (adressformat.equals("Sonder")) {
			canvas.drawBitmap(bmp, 0, 0, null);

			TextPaint adressPaint = new TextPaint();
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			StaticLayout nameLayout = new StaticLayout(name, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(canvas.getWidth() / 2 + nachrechts, canvas.getHeight() / 2  - nachoben  );
			nameLayout.draw(canvas);
			
			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			zusatzLayout.draw(canvas);
			
			StaticLayout strLayout = new StaticLayout(strasse, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			strLayout.draw(canvas);

			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint,getWeite(stadt) + 20, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			stadtLayout.draw(canvas);

			StaticLayout landLayout = new StaticLayout(land, adressPaint,canvas.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1,0, false);
			canvas.translate(0, abstand);
			landLayout.draw(canvas);

			
			canvas.translate(-nachrechts, -(  canvas.getHeight() / 2 - nachoben + abstand * 4) );
			canvas.rotate(90);
			if (textformat.equals("bild")) {
				canvas.translate(30, 30);
				Bitmap thump = BitmapFactory.decodeFile(TextBildThumb, options_low);
				canvas.drawBitmap(thump, new Rect(0, 0, thump.getWidth(),thump.getHeight()),
																			new Rect(0, 0, hintergrund.getHeight()-60,hintergrund.getWidth()/2-60),
																			null);
				thump.recycle();
				System.gc();
			}
			if (!textformat.equals("bild")) {
				TextPaint textPaint = new TextPaint();
				textPaint.setColor(Color.parseColor(textcolor));
				textPaint.setTextSize(textsize);
				textPaint.setTypeface(tf);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				mTextLayout = new StaticLayout(grusstext, textPaint, canvas.getHeight() - ( displaymode * 50 ) * 2,format, spacing, 0.0f,false);
				canvas.translate(displaymode * 50, displaymode * 30);
				mTextLayout.draw(canvas);
			}		
		}
		// setTheView() draws onto the canvas as draw() left it, with the greeting's transform
		// still applied.
		System.gc();
		setTheView();
	}

	Canvas canvas;
	Bitmap bmOverlay;

	
	
	/**
	 * Returns the pixel width of the text's ink bounds at the address size and typeface. It reads
	 * the static tf and adresssize, so it only matches the drawn text once draw() has set them for
	 * the current font.
	 */
	public static int getWeite(String text) {
		// An empty string is measured as one space.
		if (text.equals(""))
			text = " ";

		Paint p = new Paint();
		Rect bounds = new Rect();
		p.setTextSize(adresssize);
		p.setTypeface(tf);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);

		// getTextBounds() gives the tight glyph box, not the advance width, so the result can be
		// smaller than the space the text takes.
		p.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	

	@SuppressWarnings("deprecation")
	public void setTheView() {
		if (!textformat.equals("bild")) {
			// With no stored position, the signature goes right under the greeting: SigY becomes
			// the layout's height plus SigVerY, and SigX becomes SigVerX; both offsets are 0
			// unless set elsewhere. The computed pair is also what ende() returns.
			if (SigX == 0) {
				SigY = mTextLayout.getHeight() + SigVerY;
				SigX = SigX + SigVerX;
			}
			if (Signatur == 1) {
				// The offset is relative to the greeting's rotated and translated origin, so SigX
				// runs along the text lines and SigY away from them; half a line gap is added
				// below.
				canvas.translate(SigX, SigY + abstand/2);
				canvas.drawBitmap(sig, 0, 0, null);
			}
		}
		// The JPEG is written on a background thread while a blocking dialog is shown.
		new SaveTask().execute();
	}

	/**
	 * Shows a modal dialog, writes hintergrund to the cache file off the UI thread, then frees the
	 * bitmaps and finishes the activity.
	 */
	private class SaveTask extends AsyncTask<String, Void, Void> {

		Dialog dialog = new Dialog(RuckseiteBild_auto.this, R.style.MyDialogTheme);
		boolean fehler = false;

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot leave while the file is being written.
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));

			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.back_title));
			DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));

			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.back_dialog));
			DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));

			dialog.setContentView(layout);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The output path comes from Selnonia's cache directory and back-side id. The File
				// and its path are stored back in Selnonia's static fields for other screens to
				// read.
				Selnonia.BackFile = new File(Selnonia.CachePath,Selnonia.id_back);
				Selnonia.BackFilePath = Selnonia.BackFile.getPath();

				Selnonia.BackFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(Selnonia.BackFile);
				// Quality 50 JPEG. Any Throwable is logged and marks the save as failed.
				hintergrund.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
				fos.close();
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> BacksideAuto.SaveBackImage");
				fehler = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Bitmaps are recycled only here, after doInBackground has finished compressing
			// hintergrund.
			clearBMP();
			if (fehler) {
				// nothing usable was written: the screen ends without a result
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sorry), Toast.LENGTH_LONG).show();
				finish();
			} else {
				ende();
			}
		}
	}

	/**
	 * Recycles and clears each held bitmap; the null checks make repeated calls harmless. The
	 * activity cannot draw again afterwards, because hintergrund is gone.
	 */
	public void clearBMP() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (sig != null) {
			sig.recycle();
			sig = null;
		}
		if (hintergrund != null) {
			hintergrund.recycle();
			hintergrund = null;
		}
		if (smily != null) {
			smily.recycle();
			smily = null;
		}
		if (bmpsmily != null) {
			bmpsmily.recycle();
			bmpsmily = null;
		}
		if (bmOverlay != null) {
			bmOverlay.recycle();
			bmOverlay = null;
		}
		System.gc();
	}

	// =============================================
	@SuppressWarnings("deprecation")
	public void ende() {
		// Every value is returned as a String extra, so numbers go through toString; for example a
		// textsize of 60.0 is sent as "60.0" and SigX 0 as "0".
		Intent i = new Intent();

		i.putExtra("bildpfadbackside", bildpfadbackside);

		String aString = Float.toString(textsize);
		i.putExtra("textsize", aString);

		i.putExtra("format", Alignment_String);

		String bString = Float.toString(spacing);
		i.putExtra("spacing", bString);

		i.putExtra("signaturbildpfad", signaturbildpfad);

		String xString = Integer.toString(SigX);
		i.putExtra("SigX", xString);

		String yString = Integer.toString(SigY);
		i.putExtra("SigY", yString);

		i.putExtra("textcolor", textcolor);

		i.putExtra("adressformat", adressformat);
		i.putExtra("textformat", textformat);

		// RESULT_OK is only set on this path; the failure path in SaveTask finishes without a
		// result.
		setResult(RESULT_OK, i);
		super.finish();
	}

	/**
	 * The card bitmap that draw() paints and SaveTask compresses; its size comes from the
	 * background resource.
	 */
	Bitmap hintergrund;

	Bitmap textbmp;

	BitmapFactory.Options options2;

	/**
	 * Static so that the static getWeite() can measure with them; they are shared by all
	 * instances.
	 */
	static Typeface tf;
	static float textsize;
	static float adresssize;

	/**
	 * The greeting layout from the last draw(); setTheView() reads its height to place the
	 * signature.
	 */
	StaticLayout mTextLayout;

	Bitmap smily;
	Bitmap bmpsmily;

	
	
	String bildpfadbackside = "";

	String signaturbildpfad = "";
	String textformat = "";
	String adressformat = "";
	/**
	 * Signature position in the greeting's rotated frame. 0 for SigX means "not set", and
	 * setTheView() fills both in; SigVerX and SigVerY are extra offsets added during that
	 * automatic placement.
	 */
	int SigX = 0;
	int SigY = 0;
	int SigVerX = 0;
	int SigVerY = 0;

	float scale;

	int X = 0;
	int Y = 0;

	int touchobjektcount = 0;

	String Textmode = "Textsize";

	/**
	 * Thumbnail paths built in onCreate from Selnonia.datum and decoded in draw() for the image
	 * formats.
	 */
	String TextBildThumb="";
	String AdresseBildThumb="";
}
