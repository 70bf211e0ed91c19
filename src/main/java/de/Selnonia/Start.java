/*
 * Runs the splash screen and first-start setup. onCreate shows a splash image chosen by device
 * language, then checkFirst sums the ids in the startcheck table to decide whether this is the
 * first launch. On a first launch it fills the device-model table, then after three seconds writes
 * a settings row and a startcheck marker row and replaces the splash with a welcome layout whose
 * button finishes the activity. On later launches the activity finishes by itself after three
 * seconds. The static DB field is reassigned by each database method, and the back key is
 * swallowed throughout so the splash cannot be skipped.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.Selnonia.DB.DBHelperStart;
import de.Selnonia.Note.R;
import de.Selnonia.Settings.DBHelperSettingsSpen;
import de.Selnonia.Settings.Settings;

import java.util.Locale;

public class Start extends Activity {

	public static String tableNameStart = "startcheck";

	public static SQLiteDatabase DB;
	Animation animationFadeIn;
	Animation animationFadeOut;
	ImageView imageView;
	Bitmap bmp;
	/**
	 * Checked by the delayed runnable in undweiter; while it stays 0 the splash ends itself after
	 * the delay.
	 */
	int schneller = 0;
	int ok = 0;
	public static String tableNameSpen = DBHelperSettingsSpen.tableNameSettingsSpen;
	/**
	 * RGB_565 stores two bytes per pixel instead of four for ARGB_8888, which halves the memory
	 * the full-screen splash bitmap needs.
	 */
	BitmapFactory.Options options_start = new BitmapFactory.Options();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		/*
		 * animation von dialogbox
		 */
		animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		/*
		 * Welcome-Image
		 */
		imageView = (ImageView) findViewById(R.id.imageView1);

		/*
		 * bild aus Ressourcen anzeigen
		 */
		options_start.inPreferredConfig = Bitmap.Config.RGB_565;
		// Compares the language's display name with "Deutsch", so only a German-named default
		// locale gets the start image and every other locale gets start_us.
		if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")) {
			bmp = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.start, options_start);

			imageView.setImageBitmap(bmp);
		} else {
			bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.start_us, options_start);

			imageView.setImageBitmap(bmp);
		}

		// The spen table is filled right away, but the settings row and startcheck marker are
		// written only after the delay in undweiter1, so the splash stays visible for those three
		// seconds.
		if (checkFirst()) {
			/*
			 * spencheck
			 */
			speichernSpen();
			ok = 1;
			undweiter1();
		} else {
			undweiter();
		}
	}

	public void undweiter1() {
		Handler handler = new Handler();
		// The runnable runs on the main thread after 3000 ms; saveStartSmart ends in
		// speichernFirst, which swaps in the welcome layout.
		handler.postDelayed(new Runnable() {
			public void run() {
				saveStartSmart();
			}
		}, 3000);
	}

	public void undweiter() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (schneller == 0) {
					ende();
				}
			}
		}, 3000);
	}

	/**
	 * Returns true on a first start. The sum of all startcheck ids is formatted as a float and its
	 * trailing ".0" removed: with no marker row the sum is 0, Float.toString gives "0.0", trimmed
	 * to "0", so check becomes true; after speichernFirst has stored id 1, the sum gives "1.0" and
	 * then "1", so check stays false.
	 */
	public boolean checkFirst() {
	
		int max = 0;
		boolean check = false;

		DBHelperStart dbHelper = new DBHelperStart(getApplicationContext());
		DB = openOrCreateDatabase(Selnonia.DBName, MODE_PRIVATE, null);

		DB = dbHelper.getReadableDatabase();
		Cursor maxi = DB.rawQuery("SELECT SUM(_id) FROM startcheck;", null);
		if (maxi.moveToFirst()) {
			max = maxi.getInt(0);
		}
		maxi.close();

		String sum = Float.toString(max);

		if (sum.endsWith(".0")) {
			sum = sum.substring(0, sum.length() - 2);
		}

		DB.close();
		dbHelper.close();

		if (sum.equals("0")){
			check = true;
		}
		
		/*
		 * check = true -> FirstStart
		 */
		return check;
	}

	/*
	 * start setzen
	 */
	public void speichernFirst() {
		// The marker row always gets id 1, which is what makes the sum in checkFirst nonzero on
		// every later start.
		int index = 1;

		DBHelperStart dbHelper = new DBHelperStart(getApplicationContext());
		DB = openOrCreateDatabase(Selnonia.DBName, MODE_PRIVATE, null);
		DB = dbHelper.getWritableDatabase();

		DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameStart
				+ " (_id INTEGER, start VARCHAR);");
		DB.execSQL("INSERT INTO " + tableNameStart
				+ "(_id, start) Values ('" + index + "','" + "OK" + "');");
		DB.close();
		dbHelper.close();

		// Showing the welcome screen here ties it to the marker being written, so it appears only
		// on a first start.
		welcome();
	}

	public void showtheWelcomeDialog() {
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	public void welcome() {

		setContentView(R.layout.welcome);
		TextView DialogText =  (TextView) findViewById(R.id.wel_txt);
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.helpcontent_start)));
		
		Button positiv = (Button) findViewById(R.id.wel_bt);

		/*
		 * Start beenden
		 */
		positiv.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				ende();
			}
		});
	}

	public void saveStartSmart() {
		int index = 0;

		String leer = "";
		String sm = "";

		DB = openOrCreateDatabase(Settings.DBName, MODE_PRIVATE, null);

		// The table is created if missing before the insert, so the insert does not fail on a
		// fresh database.
		DB.execSQL("CREATE TABLE IF NOT EXISTS " + Settings.tableNameSettings
				+ " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, " +
				"Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);");

		/*
		 * INSERT
		 */
		DB.execSQL("INSERT INTO " + Settings.tableNameSettings
				+ "(_id, Data1, Data2 ,Data3 ,Data4 ,Data5) Values ('" + index
				+ "','" + leer + "','" + sm + "','" + "" + "','" + ""
				+ "','" + "" + "');");

		// Tabelle verlassen
		DB.close();
		speichernFirst();

	}

	public void saveStartTablet() {
		int index = 0;

		String ein = "FALSE";
		String Gross = "";

		DB = openOrCreateDatabase(Settings.DBName, MODE_PRIVATE, null);

		DB.execSQL("CREATE TABLE IF NOT EXISTS " + Settings.tableNameSettings
				+ " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, " +
				"Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);");

		/*
		 * INSERT
		 */
		DB.execSQL("INSERT INTO " + Settings.tableNameSettings
				+ "(_id, Data1, Data2 ,Data3 ,Data4 ,Data5) Values ('" + index
				+ "','" + ein + "','" + Gross + "','" + "" + "','" + ""
				+ "','" + "" + "');");

		// Tabelle verlassen
		DB.close();
		speichernFirst();

	}

	/*
	 * soft button zurück deaktivieren
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled, so the splash and welcome screens cannot
		// be left with it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/*
	 * samsung check
	 */
	public void speichernSpen() {
		int index = 1;

		DBHelperSettingsSpen dbHelper = new DBHelperSettingsSpen(
				getApplicationContext());
		DB = openOrCreateDatabase(Selnonia.DBName, MODE_PRIVATE, null);
		DB = dbHelper.getWritableDatabase();

		DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameSpen
				+ " (_id INTEGER, Device VARCHAR);");

		// Inserts one row per entry of SamsungCheck.MODELS, numbered from 1 upward; with three
		// models the ids would be 1, 2 and 3.
		for (int i = 0; i < SamsungCheck.MODELS.length; i++) {
			DB.execSQL("INSERT INTO " + tableNameSpen
					+ "(_id, Device) Values ('" + index + "','"
					+ SamsungCheck.MODELS[i] + "');");
			index++;
		}

		// Tabelle verlassen
		DB.close();
		dbHelper.close();
	}

	public void ende() 
	{
		// The view lets go of the bitmap before it is recycled, so it never draws freed pixel
		// memory.
		imageView.setImageBitmap(null);
		// recycle frees the pixel memory right away, and bmp must not be used after this point.
		// A second tap before the screen is gone finds it already freed.
		if (bmp != null) bmp.recycle();
		bmp = null;
		// Asks the runtime to collect now, so the released splash memory can be reclaimed before
		// the next screen loads.
		System.gc();
		
		// zurückgehen
		Intent i = new Intent();
		// The caller receives RESULT_OK with an empty Intent, whether the splash timed out or the
		// welcome button was pressed.
		setResult(RESULT_OK, i);
		super.finish();
	}
}
