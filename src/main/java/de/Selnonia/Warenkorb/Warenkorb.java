/*
 * Shows the postcards waiting in the cart table as an expandable list and lets the user delete one
 * card, delete all of them, load one back for editing, pick a send date or send the cart.
 * getGroupResults and getChildResults each read the whole table and turn every row into a
 * '#'-joined string: a group string for the header and a six-part child string for the address and
 * greeting. The adapter pairs the two lists by index. The list buttons parse the group string
 * again and store Person, Time and the row id in fields before the confirm dialog or bearbeiten
 * reads them. Most ways out finish with a result Intent whose AKTION extra (ENDE, SENDEN, NEUE,
 * BEARBEITEN) tells the caller what to do next, or with RESULT_CANCELED when the cart is empty or
 * cleared.
 */
package de.Selnonia.Warenkorb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.AnimationLayout.AnimationLayoutWk;
import de.Selnonia.ConCheck.Connection;
import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Date.DateSlider;
import de.Selnonia.Date.DefaultDateSlider;
import de.Selnonia.Hilfe.HelpAction;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.Settings.Settings;
import de.Selnonia.TypeFace.Change;
import de.Selnonia.Util.CopyFiles;
import de.Selnonia.myMenu;
import de.Selnonia.myMenuAdapter;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Warenkorb extends Activity implements AnimationLayoutWk.Listener{

	public static final int version = 49;
	/**
	 * Request id passed to showDialog by the termin button and matched in onCreateDialog to build
	 * the date slider.
	 */
	static final int DEFAULTDATESELECTOR_ID = 0;
	public static final int MENU_LOSCHEN = 91;
	public static String DBName = SaveDataArchiv.DBName;
	private String tableName =  SaveDataArchiv.tableName_Warenkorb;
	/**
	 * Handle reassigned by every method that opens the cart database; del_einzel deletes through
	 * whichever handle was opened last.
	 */
	private SQLiteDatabase DB;
	/**
	 * Static together with cal_weis, sofort_verschicken and mContext so that the static
	 * delete_Termin can reset the button without an instance; all four are set in onCreate, which
	 * must have run first.
	 */
	static Button termin;
	static Drawable cal_weis;
	Drawable cal_grun;
	Color magenta;
	/**
	 * Default label of the termin button, stored so that delete_Termin can restore the text set in
	 * onCreate.
	 */
	static String sofort_verschicken;
	/**
	 * Row _id of the card to load, taken from the fourth token of its group string by the Laden
	 * button.
	 */
	String toLoad  = "";
	/**
	 * Row _id of the card to delete, set by the Loschen button and read by del_einzel after the
	 * user confirms.
	 */
	String toDelete = "";
	/**
	 * Time token of the clicked group with its last 9 characters cut off; Person holds the name
	 * token. Both appear only in dialog and toast texts.
	 */
	String Time = "";
	String Person = "";
	String isnochimwarenkorb = "";
	String name = "";
	String zusatz = "";
	String strasse = "";
	String neustadt = "";
	String land = "";
	String grusstext = "";
	/**
	 * Shared by the Laden and Loschen handlers; keys stuck1 to stuck4 are overwritten on every
	 * click, because each group string yields four tokens.
	 */
	HashMap<String, String> map2 = new HashMap<String, String>();
	String bildpfad = "";
	String date = "";
	static int mode = 0;
	/**
	 * Maximum heap in whole megabytes, filled in onCreate and compared with 33 by the Neue button.
	 */
	int RAM;
	/**
	 * Array form of the group strings, indexed by group position in the click handlers.
	 */
	String[] groups_list;
	/**
	 * Application context kept static for delete_Termin and the dialog in wlanbitteausschalten.
	 */
	static Context mContext;
	//Menu geschichten
	protected AnimationLayoutWk mLayout;
	protected ListView mList;
	protected String[] mStrings;
	/**
	 * Only the first two icons reach the sidebar; menudata in onCreate builds two entries.
	 */
	int[] menuicons = { R.drawable.icon_delete,
						R.drawable.icon_sync,
						R.drawable.icon_email };
	/**
	 * Kept in step with the sidebar by the listener callbacks; onKeyDown reads it to close the
	 * sidebar instead of opening the exit dialog.
	 */
	boolean menuopened = false;

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warenkorb);
		
		//Menu
		LinearLayout menulay = (LinearLayout) findViewById(R.id.animation_layout_sidebar_wk);
		// Sidebar width is two thirds of the display width, divided first in integers: 1080 gives
		// 360*2 = 720, and 1000 gives 333*2 = 666.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Selnonia.display_width/3*2, LinearLayout.LayoutParams.FILL_PARENT);
		menulay.setLayoutParams(lp);

		mContext = getApplicationContext();
		mStrings = getResources().getStringArray(R.array.menuwk);
		// Two menu entries; list position 0 maps to delete-all and position 1 to support in the
		// click switch below.
		myMenu[] menudata = new myMenu[]{
		new myMenu(menuicons[0], mStrings[0]),
		new myMenu(menuicons[1], mStrings[1]),
		};
		
		myMenuAdapter adapter = new myMenuAdapter(this, R.layout.menu_items, menudata);
		mLayout = (AnimationLayoutWk) findViewById(R.id.animation_layout_wk);
		mLayout.setListener(this);
		mList = (ListView) findViewById(R.id.sidebar_list_wk);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					wirklich_alles_loeschen();
					break;
				case 1:
					// The sidebar is told to close, and support starts 500 ms later through a
					// Handler on the main thread.
					mLayout.closeSidebar();
					Handler handler2 = new Handler();
					handler2.postDelayed(new Runnable() {
		   				public void run() {
		   					support();
		   				}
					}, 500);
					
					break;					
				}
			}
		});//Ende OnItemClickListener

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(0);
		df.setMinimumFractionDigits(0);
		// maxMemory in bytes is divided down to megabytes with integer division, so 64*1024*1024
		// gives 64. It is formatted with no fraction digits and parsed back to an int.
		String MEMORY = df.format(new Double(Runtime.getRuntime().maxMemory()/(1024*1024)));
		int RAM = Integer.parseInt(MEMORY);
		this.RAM = RAM;
		// Same text as the termin label below, kept in the static field for delete_Termin.
		sofort_verschicken = getResources().getString(R.string.termin) + "   " + getResources().getString(R.string.termin_sofort);
		cal_weis = this.getResources().getDrawable(R.drawable.icon_cal_weis);
		cal_grun = this.getResources().getDrawable(R.drawable.icon_cal_grun);
		termin = (Button)findViewById(R.id.Termin);
		termin.setTypeface(Change.getTypeFace(getApplicationContext()));
		// The white calendar icon on top marks that no send date is chosen yet; onDateSet swaps in
		// the green one.
		termin.setCompoundDrawablesWithIntrinsicBounds(null, cal_weis, null, null); 
		termin.setText(getResources().getString(R.string.termin) + "   " + getResources().getString(R.string.termin_sofort));
		
		
		termin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DEFAULTDATESELECTOR_ID);
			}
			
		});


		Button senden = (Button)findViewById(R.id.Senden);
		senden.setTypeface(Change.getTypeFace(getApplicationContext()));
		senden.setText(getResources().getString(R.string.kartesenden));
		senden.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sending goes through wlan, which checks the connection type first and may stop
				// at a dialog instead of sending.
				wlan();
			}	
		});
		
		Button neue = (Button)findViewById(R.id.Neue);
		neue.setTypeface(Change.getTypeFace(getApplicationContext()));
		neue.setText(getResources().getString(R.string.neuekarte));
		neue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Above 33 MB the cart finishes with NEUE at once; below 33 the warning dialog
				// sets Selnonia.lowMem and still offers NEUE. A value of exactly 33 runs neither
				// branch.
				if (Warenkorb.this.RAM > 33) {
					neue();
				}
				if (Warenkorb.this.RAM < 33) {
					warnung();

				}
			}
			
		});
		// The two-step help overlay points first at the Neue button and then at Senden, and shows
		// only when the Data2 setting checks true. The counter is an instance field, so every new
		// instance starts at zero.
		if (Settings.checkSettings(this, "Data2") == true) {
			if (hilfetextwarenkorb == 0 ) {
				HelpAction.HelpActionShow(this,
						getResources().getString(R.string.hilfe_text_mehr),
						neue,
						5000,
						true,
						getResources().getString(R.string.hilfe_text_senden),
						senden);
				
				hilfetextwarenkorb++;
			}
		}
		// Rewrites the settings row with Data2 set to FALSE, the key checked just above.
		hilfeaus();
		// Builds the list; an empty cart finishes the activity from inside update.
		update();
	}
	
	int hilfetextwarenkorb = 0;
	
	/**
	 * Reloads both lists from the database on every call, so the view reflects deletes done
	 * through DB. When no rows are left, finishCancel runs, and the adapter is still set on the
	 * finishing activity.
	 */
	public void update()
	{		
		ExpandableListView l;
		l = (ExpandableListView)findViewById(R.id.ExpandableListView);
		loadData();
		if (groups.isEmpty()) {
			finishCancel();
		}
		myExpandableAdapter adapter = new myExpandableAdapter(this,groups,childs);
		l.setAdapter(adapter);
	}

	@Override
	public void onBackPressed(){
		if (mLayout.isOpening()) {
			mLayout.closeSidebar();
		} else {
			finish();
		}
	}
	
	@Override
	public void onSidebarOpened() {
		menuopened = true;
	}

	@Override
	public void onSidebarClosed() {
		menuopened = false;
	}
	
	@Override
	public boolean onContentTouchedWhenOpening() {
		mLayout.closeSidebar();
		return true;
	}
	/**
	 * Opens the support screen and passes the memory figure held in Selnonia.MEMORY.
	 */
	public void support(){
		Intent i = new Intent(this, Support.class);
		i.putExtra("MEMORY",Selnonia.MEMORY);
		startActivity(i);}
	
	/**
	 * Header strings in the form Name#Zeit#Thumb#_id, one for each table row.
	 */
	private ArrayList<String> groups;
	/**
	 * One entry per row, holding a single inner list with a single
	 * Name#Zusatz#Strasse#Stadt#Land#Grusstext string; the adapter reads children by the same
	 * index as groups.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> childs;

	
	/**
	 * Groups are loaded before children; both reopen DB and run their own full-table query.
	 */
	private void loadData(){
		groups = getGroupResults();
		childs = getChildResults();
	}
	
	private ArrayList<String> getGroupResults(){
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
		// Opening and closing the file through the activity creates the database if it does not
		// exist, before the helper opens it for writing.
		openOrCreateDatabase(DBName, MODE_PRIVATE, null).close(); 
		DB = dbHelper.getWritableDatabase();
		ArrayList<String> resultList = new ArrayList<String>();
		Cursor c = DB.rawQuery("SELECT " +
				"_id, " +
				"Zeit, " +
				"Bildpfad, " +
				"Name, " +
				"Strasse, " +
				"Plz, " +
				"Stadt, " +
				"Land, " +
				"Grusstext, " +
				"Adressformat, " +
				"Thumb " +
				"FROM " + tableName + ";", null);
		while (c.moveToNext()) {
		
			// An empty thumb path becomes one space so the tokenizer still yields four tokens.
			// Left empty, "Anna#Zeit##7" would split into only three, and the id 7 would land in
			// token 3 where the buttons expect the thumb.
			String Bildpfad = c.getString(c.getColumnIndex("Thumb"));
			if (Bildpfad.equals("")) {
				Bildpfad = " ";
			}
			
			String adressformat = c.getString(c.getColumnIndex("Adressformat"));
			String Group = "";
			if (adressformat.equals("bild") == false) {
				
			// A group row has the form Name#Zeit#Thumb#_id. The Laden and Loschen buttons read
			// tokens 1, 2 and 4 back out of groups_list by position.
			// An empty name would be dropped by StringTokenizer like an empty thumb, so it is
			// shown as "..." as in the child rows.
			String gName = c.getString(c.getColumnIndex("Name"));
			if (gName.equals("")) {
				gName = "...";
			}
			Group = gName + "#" +
					c.getString(c.getColumnIndex("Zeit")) + "#" +
					Bildpfad + "#" +
					c.getString(c.getColumnIndex("_id"));
			}
			// A hand-drawn address has no typed name, so the group shows the stift_selnonia label
			// instead.
			if (adressformat.equals("bild") == true) {
				
				Group = getResources().getString(R.string.stift_selnonia) + "#" +
						c.getString(c.getColumnIndex("Zeit")) + "#" +
						Bildpfad + "#" +
						c.getString(c.getColumnIndex("_id"));
			}			
					
			try {resultList.add(Group);
			// The array is rebuilt after every added row, so after the loop it mirrors the whole
			// resultList in the same order.
			groups_list = new String[resultList.size()];
			groups_list = resultList.toArray(groups_list);}
			catch(Exception e)
				  {
					Log.e("DATABASE GET", "Error " + e.toString());
				  }
			}
		c.close();
		return resultList;
	}

	/**
	 * Builds the child strings that getChildView splits; every field that could be empty is
	 * replaced by "..." so each string keeps exactly six tokens.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> getChildResults(){
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
		openOrCreateDatabase(DBName, MODE_PRIVATE, null).close(); 
		DB = dbHelper.getWritableDatabase();
		ArrayList<ArrayList<ArrayList<String>>> resultList = new ArrayList<ArrayList<ArrayList<String>>>();
		// Counts rows added, so resultList.get(i) is always the entry created just before it.
		int i = 0;
		Cursor c = DB.rawQuery("SELECT " +
				"_id, " + //0
				"Name, " + //1
				"Zusatz, " + //2
				"Strasse, " + //3
				"Plz, " + //4
				"Stadt, " + //5
				"Land, " + //6
				"Ac, " + //7
				"Adressformat, " + //8
				"Bildpfadbackside, " + //9
				"Grusstext, " + //10
				"Thumb " + //11
				"FROM " + tableName + ";", 
				null);
		while (c.moveToNext()) {
			
			String adressformat = c.getString(c.getColumnIndex("Adressformat"));
			// The Bildpfadbackside column decides whether the greeting is typed text or a drawn
			// image marked "bild".
			String textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
			
			if (adressformat.equals("bild") == false) {
				
	 
				// These instance fields are reused as scratch space here; bearbeiten later
				// overwrites them with the card it loads.
				name = c.getString(c.getColumnIndex("Name"));
				if (name.equals("")) {
					name = "...";
				}
				zusatz = c.getString(c.getColumnIndex("Zusatz"));
				if (zusatz.equals("")) {
					zusatz = "...";
				}
				strasse = c.getString(c.getColumnIndex("Strasse"));
				if (strasse.equals("")) {
					strasse = "...";
				}
				String plz = c.getString(c.getColumnIndex("Plz"));
				String stadt = c.getString(c.getColumnIndex("Stadt"));
				String ac = c.getString(c.getColumnIndex("Ac"));
				
				// Reset for each row so that a format matching none of the cases below falls back
				// to "..." and never keeps the previous row's city line.
				neustadt = "";
				if (adressformat.equals("Standard")) {
					neustadt = plz + " " + stadt;
				}
				if (adressformat.equals("Zusatz")) {
					neustadt = plz + " " + stadt;
				}
				if (adressformat.equals("Us")) {
					// US order puts city, area code and postcode on one line, e.g. Stadt
					// "Springfield", Ac "IL", Plz "62704" give "Springfield, IL 62704".
					neustadt = stadt + ", " + ac + " " + plz;
				}
				if (adressformat.equals("Sonder")) {
					// The Sonder format shows only the city field, with no postcode.
					neustadt = stadt;
				}
				if (neustadt.equals("")) {
					neustadt = "...";
				}
				
				land = c.getString(c.getColumnIndex("Land"));
				if (land.equals("")) {
					land = "...";
				}	
				
			}			
			
			// For a hand-drawn address, the name line shows the stift_selnonia label and every
			// other address line is "...".
			if (adressformat.equals("bild") == true) {
				
				name = getResources().getString(R.string.stift_selnonia);
				zusatz = "...";
				strasse = "...";
				neustadt = "...";
				land = "...";
			}				
	
			if (textformat.equals("bild") == false) {
				grusstext = c.getString(c.getColumnIndex("Grusstext"));
				if (grusstext.equals("")) {
					grusstext = "...";
				}
			}
			if (textformat.equals("bild") == true) {
				
				grusstext = getResources().getString(R.string.stift_selnonia);
			}	
			// Six '#'-separated parts; getChildView reads them back as teil1 to teil6 in this
			// order.
			String Childs = 
					name + "#" +
					zusatz + "#" +
					strasse + "#" +
					neustadt + "#" +
					land + "#" +
					grusstext;
					
		// A new outer entry is created for each row, so row i of the cursor becomes child group i.
		try {resultList.add(new ArrayList<ArrayList<String>>());
		resultList.get(i).add(new ArrayList<String>());
		resultList.get(i).get(0).add(Childs);
		i++;}
		catch(Exception e)
			  {
				Log.e("DATABASE GET", "Error " + e.toString());
			  }
		}
		c.close();
		return resultList;
	}

	/**
	 * Deletes the row whose _id equals toDelete, shows a long toast with the name and time of the
	 * deleted card, then reloads the list. Deleting the last card therefore closes the activity
	 * through update.
	 */
	public void del_einzel() {
		DB.delete(tableName, toDelete + "=_id", null);
		myToast(getResources().getString(R.string.loschen1) + " "
				+ Person + " " +
				getResources().getString(R.string.loschen2) + " "
				+ Time + " " +
				getResources().getString(R.string.loschen4),2);
		update();
	}

	public void wirklich_loschen() {
		
		// Confirmation for a single delete: the neutral button is hidden, "yes" runs del_einzel
		// and "no" only dismisses. Person must already be set by the Loschen handler.
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.app_name));
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.wirklich_loschen1) + " "
				+ Person + " " +
				getResources().getString(R.string.wirklich_loschen2));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv = (Button)layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral = (Button)layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ = (Button)layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		positiv.setVisibility(Button.VISIBLE);
		neutral.setVisibility(Button.GONE);
		negativ.setVisibility(Button.VISIBLE);
		positiv.setText(getResources().getString(R.string.ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.nein));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				del_einzel();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}	
	
	/**
	 * Returns a new bitmap 1.5 times as tall as the input, with a faded mirror of the lower half
	 * below it. A 200x100 image gives a 200x150 result whose reflection starts at row 104, so its
	 * last 4 rows fall below the bitmap and are not drawn. The input bitmap is left to the caller.
	 */
	public static Bitmap spiegel(Bitmap originalImage) {

		// The gap we want between the reflection and the original image

		final int reflectionGap = 4;

		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		// This will not scale but will flip on the Y axis

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// Create a Bitmap with the flip matrix applied to it.
		// We only want the bottom half of the image.

		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, 
				height/2, width, height/2, matrix, false);

		// Create a new bitmap with same width but taller to fit 
		// reflection

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height/2), Bitmap.Config.ARGB_4444);

		// Create a new Canvas with the bitmap that's big enough for
		// the image plus gap plus reflection

		Canvas canvas = new Canvas(bitmapWithReflection);

		// Draw in the original image

		canvas.drawBitmap(originalImage, 0, 0, null);

		// Draw in the gap

		Paint defaultPaint = new Paint();
		// The gap is filled with a default Paint, which is opaque black.
		canvas.drawRect(0, height, width, height + reflectionGap, 
				defaultPaint);

		// Draw in the reflection

		canvas.drawBitmap(reflectionImage,0, height + reflectionGap, null);
		// The flipped half is freed once it is drawn into the canvas; only the combined bitmap is
		// returned.
		reflectionImage.recycle();

		// Create a shader that is a linear gradient from color at the top
		// to transparent at the bottom.

		Paint paint = new Paint();

		// Create a linear gradient shader

		int color1 = 0x70FFFFFF;
		// The gradient runs from alpha 0x70 at the original image's bottom edge to fully
		// transparent; with DST_IN the reflection keeps its colours and takes on this alpha.
		int color2 = 0x00FFFFFF;
		LinearGradient shader = new LinearGradient(0,
				originalImage.getHeight(),
				0,
				bitmapWithReflection.getHeight() + reflectionGap,
				color1,
				color2,
				Shader.TileMode.CLAMP);

		// Apply the gradient to the paint

		paint.setShader(shader); 

		// Set the Transfer mode to be porter duff and destination in

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		// Draw a rectangle using the paint with our linear gradient

		canvas.drawRect(0, height, originalImage.getWidth(),
				bitmapWithReflection.getHeight() + reflectionGap, 
				paint);
		return bitmapWithReflection; 

	}
	
	/**
	 * With the sidebar open any key first closes it and is then passed to super. Back otherwise
	 * opens the exit dialog and is consumed; confirming calls ende.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (menuopened) {
			mLayout.closeSidebar();
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {

			final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.app_name));
			DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.ende_dialog_warenkorb));
			DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			Button positiv = (Button)layout.findViewById(R.id.button1);
			positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button neutral = (Button)layout.findViewById(R.id.button2);
			neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button negativ = (Button)layout.findViewById(R.id.button3);
			negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
			positiv.setVisibility(Button.VISIBLE);
			neutral.setVisibility(Button.GONE);
			negativ.setVisibility(Button.VISIBLE);
			positiv.setText(getResources().getString(R.string.bez_ende));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.Zuruck));
			dialog.setContentView(layout);
			positiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					ende();
				}
			});
			neutral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	} 

	/**
	 * Finishes with RESULT_OK and AKTION=ENDE; super.finish is called directly.
	 */
	public void ende() {
		Intent warenkorb = new Intent();
		warenkorb.putExtra("AKTION","ENDE");
		setResult(RESULT_OK,warenkorb);
		super.finish();
	}
	/**
	 * Finishes with RESULT_CANCELED and no AKTION extra; used when the cart is empty or has just
	 * been cleared.
	 */
	public void finishCancel() {
		
		Intent warenkorb = new Intent();
		setResult(RESULT_CANCELED,warenkorb);
		super.finish();
	}

	/**
	 * Finishes with AKTION=SENDEN; a send date chosen on this screen travels in the static
	 * Selnonia.Versandtermin, not in the Intent.
	 */
	public void senden() {
		
		Intent warenkorb = new Intent();
		warenkorb.putExtra("AKTION","SENDEN");
		setResult(RESULT_OK,warenkorb);
		super.finish();
	}
	
	public void neue() {
		// wird gebraucht, um neue Postkartenobjekte zu erstellen
		Intent warenkorb = new Intent();
		// The caller sees AKTION=NEUE with RESULT_OK.
		warenkorb.putExtra("AKTION","NEUE");
		setResult(RESULT_OK,warenkorb);
		super.finish();
	}
	
	/**
	 * Loads the row named by toLoad into the static fields of Selnonia, removes it from the cart
	 * and starts copying its image files. Zeit is kept in date because the old file names are
	 * built from it, while Selnonia.datum gets a fresh timestamp for the new names. The cursor is
	 * read from its first row without a check, so toLoad must name an existing row.
	 */
	public void bearbeiten() {
		// first we create a new DBHelper
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
		// Here we create a database if there´s none yet one. Please note that this is not in a try, catch block. 
		openOrCreateDatabase(DBName, MODE_PRIVATE, null).close(); 
		DB = dbHelper.getWritableDatabase();
		Cursor c = DB.rawQuery("SELECT " +
				"_id, " + //0
				"Zeit, " + //1
				"Bildpfad, " + //2
				"Name, " + //3
				"Zusatz, " + //4
				"Strasse, " + //5
				"Plz, " + //6
				"Stadt, " + //7
				"Land, " + //8
				"Ac, " + //9
				"Grusstext, " + //10
				"Textcolor, " + //11
				"Adresscolor, " + //12
				"Adressformat, " + //13
				"Fonttype, " + //14
				"Bildpfadbackside, " + //15
				"Textsize, " + //16
				"Format, " + //17
				"Spacing, " + //18
				"Signaturbildpfad, " + //19
				"SigX, " + //20
				"SigY " + //21
				"FROM " + tableName + " WHERE _id=" + toLoad + ";", 
				null); 
		c.moveToFirst();

		date = c.getString(c.getColumnIndex("Zeit")); 
		bildpfad = c.getString(c.getColumnIndex("Bildpfad")); 
		Selnonia.textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
		name = c.getString(c.getColumnIndex("Name"));
		// Doubled single quotes are turned back into one. The stored text keeps them doubled, so
		// every text field is unquoted before it reaches Selnonia.
		Selnonia.name = name.replace("''", "'");
		zusatz = c.getString(c.getColumnIndex("Zusatz"));
		Selnonia.zusatz = zusatz.replace("''", "'");
		strasse = c.getString(c.getColumnIndex("Strasse"));
		Selnonia.strasse = strasse.replace("''", "'");
		String plz = c.getString(c.getColumnIndex("Plz"));
		Selnonia.plz = plz.replace("''", "'");
		String stadt = c.getString(c.getColumnIndex("Stadt"));
		Selnonia.stadt = stadt.replace("''", "'");
		land = c.getString(c.getColumnIndex("Land"));
		Selnonia.land = land.replace("''", "'");
		String ac = c.getString(c.getColumnIndex("Ac"));
		Selnonia.ac = ac.replace("''", "'");
		grusstext = c.getString(c.getColumnIndex("Grusstext"));
		Selnonia.grusstext = grusstext.replace("''", "'");
		Selnonia.textcolor = c.getString(c.getColumnIndex("Textcolor"));
		Selnonia.adresscolor = c.getString(c.getColumnIndex("Adresscolor"));
		Selnonia.adressformat = c.getString(c.getColumnIndex("Adressformat"));
		Selnonia.fonttype = c.getString(c.getColumnIndex("Fonttype"));
		Selnonia.textsize = c.getString(c.getColumnIndex("Textsize"));
		Selnonia.format = c.getString(c.getColumnIndex("Format"));
		Selnonia.spacing = c.getString(c.getColumnIndex("Spacing"));
		Selnonia.signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
		Selnonia.SigX = c.getString(c.getColumnIndex("SigX"));
		Selnonia.SigY = c.getString(c.getColumnIndex("SigY"));
		c.close();
		// The row leaves the cart as soon as its data sits in Selnonia. From here on the card
		// exists only in those static fields and the copied files.
		DB.delete(tableName, toLoad + "=_id", null);
		
		// The new timestamp must be set before the task starts, because doInBackground builds
		// every target file name from it.
		Selnonia.datum = Selnonia.timeStampFormat.format(new Date());
		new LoadImagesToEdit().execute();
	}
	
	/**
	 * Called from onPostExecute once the files are copied; finishes with AKTION=BEARBEITEN so the
	 * caller opens the editor on the fields now in Selnonia.
	 */
	public void EndeBearbeiten() {
		// ändert postkartenobjekt
		Intent i = new Intent();
		i.putExtra("AKTION","BEARBEITEN");
		setResult(RESULT_OK,i);
		super.finish();
	}	
	


	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the sidebar.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mLayout.toggleSidebar();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * Shows the heap size in the text and sets Selnonia.lowMem before the user answers, so the
	 * flag stays set even after "back". Weiter still finishes with NEUE.
	 */
	public void warnung() {
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		Selnonia.lowMem = true;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.texttitel));
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.speicherwarnung1) + " " +
		RAM + "MB App-Speicher! "+ 
		getResources().getString(R.string.speicherwarnung2));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv = (Button)layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral = (Button)layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ = (Button)layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		positiv.setVisibility(Button.VISIBLE);
		neutral.setVisibility(Button.GONE);
		negativ.setVisibility(Button.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				neue();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Adapter with one group per cart row and one child per group; getChildView wires the Laden
	 * and Loschen buttons.
	 */
	public class myExpandableAdapter extends BaseExpandableListAdapter 

	  {

	    private Context context;
	    private ArrayList<String> groups;
	    private ArrayList<ArrayList<ArrayList<String>>> children;

	    public myExpandableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ArrayList<String>>> children) 
	    {
	      this.context = context;
	      this.groups = groups;
	      // Children come from the activity's childs field instead of the constructor argument;
	      // update passes that same list.
	      this.children = Warenkorb.this.childs;
	    }
	 
	    @Override
	    public boolean areAllItemsEnabled() {
	    return true;
	    }


	    @Override

	    public ArrayList<String> getChild(int groupPosition, int childPosition) 
	    {
	      // Returns the inner list; getChildView reads its element 0.
	      return children.get(groupPosition).get(childPosition);
	    }

	 

	    @Override
	    public long getChildId(int groupPosition, int childPosition) 
	    {
	      return childPosition;
	    }


	    @Override

	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
	        View convertView, ViewGroup parent) 
	    {
	    	// Splits the six-part child string into keys teil1 to teil6, in the order
	    	// getChildResults joined them.
	    	HashMap<String, String> map = new HashMap<String, String>();
	    	String child = getChild(groupPosition, childPosition).get(0);
	    	child.equals("");
	      	StringTokenizer st = new StringTokenizer(child, "#");
	    	int i = 0;
	   		while (st.hasMoreTokens()) {
	   			i++;
	   			map.put("teil" + String.valueOf(i), st.nextToken());   			 
	   		}
	    	String name = map.get("teil1");
	    	String zusatz = map.get("teil2");
	    	String strasse = map.get("teil3");
	    	String stadt = map.get("teil4");
	    	String land = map.get("teil5");
	    	String grusstextTeil = map.get("teil6");
	    	// Only the greeting has doubled single quotes reduced to one for display; the address
	    	// lines are shown as stored.
	    	String grusstext = grusstextTeil.replace("''", "'");

	      if (convertView == null) 

	      {

	    	  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	          convertView = inflater.inflate(R.layout.warenkorb_childs, null);
	      }

	 
	      TextView aName = (TextView) convertView.findViewById(R.id.a_detail_nName);
	      aName.setTypeface(Change.getTypeFace(getApplicationContext()));
	      aName.setText(getResources().getString(R.string.wc_an1));
	      TextView aDatum = (TextView) convertView.findViewById(R.id.a_detail_nText);
	      aDatum.setTypeface(Change.getTypeFace(getApplicationContext()));
	      aDatum.setText(getResources().getString(R.string.wc_text));
	      TextView nName = (TextView) convertView.findViewById(R.id.a_detail_Name);
	      nName.setTypeface(Change.getTypeFace(getApplicationContext()));
	      nName.setText(name);
	      
	      TextView Zusatz = (TextView) convertView.findViewById(R.id.a_detail_Zusatz);
	      Zusatz.setTypeface(Change.getTypeFace(getApplicationContext()));
	      Zusatz.setText(zusatz);
	      // The "..." placeholder hides the Zusatz line, while the other lines show "..." as their
	      // text.
	      if (zusatz.equals("...") == true) {
	    	  Zusatz.setVisibility(TextView.GONE);
	      }
	      else {
	    	  Zusatz.setVisibility(TextView.VISIBLE);
	      }
	      TextView Strasse = (TextView) convertView.findViewById(R.id.a_detail_Strasse);
	      Strasse.setTypeface(Change.getTypeFace(getApplicationContext()));
	      Strasse.setText(strasse);

	      TextView Stadt = (TextView) convertView.findViewById(R.id.a_detail_Stadt);
	      Stadt.setTypeface(Change.getTypeFace(getApplicationContext()));
	      Stadt.setText(stadt);
	      
	      TextView Land = (TextView) convertView.findViewById(R.id.a_detail_Land);
	      Land.setTypeface(Change.getTypeFace(getApplicationContext()));
	      Land.setText(land);
	      
	      TextView Grusstext = (TextView) convertView.findViewById(R.id.a_detail_Text);
	      Grusstext.setTypeface(Change.getTypeFace(getApplicationContext()));
	      Grusstext.setText(grusstext);
	      
	      Button laden = (Button) convertView.findViewById(R.id.Laden);
	      laden.setTypeface(Change.getTypeFace(getApplicationContext()));
	      laden.setOnClickListener(new View.OnClickListener() 
	      {
	         public void onClick(View v) 
	         {

	        	// Reads the group string at this position again: token 1 is the name, token 2 the
	        	// time and token 4 the row id, which becomes toLoad before bearbeiten runs.
	        	StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
	 	   		int i = 0;
	 	   		while (st.hasMoreTokens()) {
	 	   			i++;
	 	   			map2.put("stuck" + String.valueOf(i), st.nextToken());   			 
	 	   		}
	 	   		Time = map2.get("stuck2");
	 	   		// Drops the last 9 characters of the time, so a 19-character value keeps its first
	 	   		// 10.
	 	   		Time = Time.substring(0, Time.length()-9);
	 	   		Person = map2.get("stuck1");
	 	   		toLoad = map2.get("stuck4");
	 	   		bearbeiten();
	         }
	      });
	      Button loschen = (Button) convertView.findViewById(R.id.Loschen);
	      loschen.setTypeface(Change.getTypeFace(getApplicationContext()));
	      loschen.setOnClickListener(new View.OnClickListener() 
	      {
	         public void onClick(View v) 
	         {
	        	// Same parsing as Laden, but the id goes to toDelete and nothing is deleted until
	        	// the dialog is confirmed.
	        	StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
	 	   		int i = 0;
	 	   		while (st.hasMoreTokens()) {
	 	   			i++;
	 	   			map2.put("stuck" + String.valueOf(i), st.nextToken());   			 
	 	   		}
	 	   		Time = map2.get("stuck2"); 
	 	   		Time = Time.substring(0, Time.length()-9);
	 	   		Person = map2.get("stuck1");
	 	   		toDelete = map2.get("stuck4");
	 	   		wirklich_loschen();
	     	 }
	      });	      
	      return convertView;
	    }

	 

	    @Override

	    public int getChildrenCount(int groupPosition) 
	    {
	      // Always 1 for lists built by getChildResults, which adds one string per row.
	      return children.get(groupPosition).size();
	    }

	 

	    @Override

	    public String getGroup(int groupPosition) 
	    {
	      return groups.get(groupPosition);
	    }

	 
	    @Override

	    public int getGroupCount() 
	    {
	      return groups.size();
	    }

	 

	    @Override

	    public long getGroupId(int groupPosition) 
	    {
	      return groupPosition;
	    }

	 

	    @Override

	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
	        ViewGroup parent) 
	    {
	    	// Splits the group string; teil1 is the shown name and teil3 the thumbnail path.
	    	HashMap<String, String> map = new HashMap<String, String>();
	    	String group = getGroup(groupPosition);
	      	StringTokenizer st = new StringTokenizer(group, "#");
	    	int i = 0;
	   		while (st.hasMoreTokens()) {
	   			i++;
	   			map.put("teil" + String.valueOf(i), st.nextToken());   			 
	   		}
	   
	    	if (convertView == null) 
	    	{
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView = inflater.inflate(R.layout.warenkorb_group, null);
	    	}
	    	
	    	TextView aName = (TextView) convertView.findViewById(R.id.a_nName);
	    	aName.setTypeface(Change.getTypeFace(getApplicationContext()));
	    	aName.setText(getResources().getString(R.string.wc_an));
	    	TextView grouptxt = (TextView) convertView.findViewById(R.id.a_Name);
	    	grouptxt.setTypeface(Change.getTypeFace(getApplicationContext()));
	    	grouptxt.setText(map.get("teil1"));
	    	// A thumb stored empty arrives here as one space, passes this check and goes to
	    	// decodeFile, which returns null for a path it cannot decode and so leaves the image
	    	// empty.
	    	if (map.get("teil3").equals("") == false) {
	    	ImageView image = (ImageView) convertView.findViewById(R.id.a_Bild);
	    	Bitmap myBitmap = BitmapFactory.decodeFile(map.get("teil3"));
	    	image.setImageBitmap(myBitmap);
	    	}
	    	return convertView;
	    }

	 
	    @Override

	    public boolean hasStableIds() 
	    {
	      return true;
	    }
	 
	    @Override
	    public boolean isChildSelectable(int arg0, int arg1) {
	        return true;
	    }

	}
	
	/**
	 * Shows the custom toast layout at the top of the screen; dur 1 is short, 2 is long, and any
	 * other value keeps the Toast's default duration.
	 */
	public void myToast(String s, int dur)
	{
	LayoutInflater inflater = getLayoutInflater();
	View layout = inflater.inflate(R.layout.mytoast,
	                               (ViewGroup) findViewById(R.id.myToastLay));

	TextView text = (TextView) layout.findViewById(R.id.myToastText);
	text.setText(s);
	text.setTypeface(Change.getTypeFace(this));
	Toast toast = new Toast(getApplicationContext());
	toast.setGravity(Gravity.TOP, 0, 0);
	if (dur==1) {
	toast.setDuration(Toast.LENGTH_SHORT);}
	if (dur==2) {
	toast.setDuration(Toast.LENGTH_LONG);}
	toast.setView(layout);
	toast.show();
	}
	/**
	 * Copies the files of the card being edited while a non-cancelable progress dialog naming
	 * Selnonia.name is shown, then hands over to EndeBearbeiten. The dialog is created with the
	 * task, so a new task must be made for each run.
	 */
	private class LoadImagesToEdit extends AsyncTask<String, Void, Void>{
		
		// Create Progress Dialog
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);

		@Override 
		protected void onPreExecute() {

			dialog.setCancelable(false);
		   	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		   	View layout = inflater.inflate(R.layout.myprogressdialogsimple,(ViewGroup) findViewById(R.id.myDialogLay));

		   	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		   	DialogTitle.setText(getResources().getString(R.string.helptitle_wk));
		   	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));

		   	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		   	DialogText.setText(getResources().getString(R.string.laden1) + " " +
		   					   Selnonia.name + " " +
		   					   getResources().getString(R.string.laden4));
		   	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		   	
		   	dialog.setContentView(layout);
			dialog.show();
			
		}
		
	@Override
    protected Void doInBackground(String... params) {
		// The front image is marked as a duplicate with a fixed size of 1500 x 1000 before it is
		// copied into Selnonia.ImageFile.
		Selnonia.original = true;
		Selnonia.OriginalBild = "Duplikat";
		Selnonia.OriginalWeit = 1500;
		Selnonia.OriginalHoch = 1000;
		
	try {	
		
	// The stored front image is copied over Selnonia.ImageFile; if it is missing, only a toast
	// appears and the text and address files are still handled.
	File bild = new File(bildpfad);
	File f = Selnonia.ImageFile;
	if (bild.exists()){
		CopyFiles.copy(bild,f,"WK.LoadFrontImage");
	} else {
		// Toasts must be shown on the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				myToast(getResources().getString(R.string.nodata),2);
			}
		});
	}
		
	// A drawn greeting is copied from the files named with the old Zeit to ones named with the new
	// datum, e.g. Text<Zeit>.png to Text<datum>.png and TxtThumb<Zeit>.jpg to TxtThumb<datum>.jpg.
	// If either old file is missing, the card falls back to typed text.
	if (Selnonia.textformat.equals("bild")) {

		String TextBildAlt = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appnamepfad) + "/Files/Text/Text" + date + ".png";
		File bildalt = new File(TextBildAlt);
		String TextBildThumbAlt= Environment.getExternalStorageDirectory()+ "/" + getResources().getString(R.string.appnamepfad) + "/Files/Thumb/TxtThumb" + date + ".jpg";
		File thumbalt= new File(TextBildThumbAlt);
		
		String TextBildNeu = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appnamepfad) + "/Files/Text/Text" + Selnonia.datum + ".png";
		File bildneu = new File(TextBildNeu);
		String TextBildThumbNeu= Environment.getExternalStorageDirectory()+ "/" + getResources().getString(R.string.appnamepfad) + "/Files/Thumb/TxtThumb" + Selnonia.datum + ".jpg";
		File thumbneu= new File(TextBildThumbNeu);
		
		if (bildalt.exists()&&thumbalt.exists()){
			CopyFiles.copy(bildalt,bildneu,"WK.LoadTextImage");
			CopyFiles.copy(thumbalt,thumbneu,"WK.LoadTextThumb");
		
		} else {
			Selnonia.textformat = "text";
		}
	}
	// A drawn address is handled the same way, with the Adresse and AdThumb files; if either is
	// missing, the format falls back to Standard.
	if (Selnonia.adressformat.equals("bild")) {

		String AdresseBildAlt = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appnamepfad) + "/Files/Adresse/Adresse" + date + ".png";
		File adressbildalt = new File(AdresseBildAlt);
		String AdresseBildThumbAlt= Environment.getExternalStorageDirectory()+ "/" + getResources().getString(R.string.appnamepfad) + "/Files/Thumb/AdThumb" + date + ".jpg";
		File adressthumbalt= new File(AdresseBildThumbAlt);
		
		String AdresseBildNeu = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.appnamepfad) + "/Files/Adresse/Adresse" + Selnonia.datum + ".png";
		File adressbildneu = new File(AdresseBildNeu);
		String AdresseBildThumbNeu= Environment.getExternalStorageDirectory()+ "/" + getResources().getString(R.string.appnamepfad) + "/Files/Thumb/AdThumb" + Selnonia.datum + ".jpg";
		File adressthumbneu= new File(AdresseBildThumbNeu);
		
		if (adressbildalt.exists()&&adressthumbalt.exists()){
			CopyFiles.copy(adressbildalt,adressbildneu,"WK.LoadAdresseImage");
			CopyFiles.copy(adressthumbalt,adressthumbneu,"WK.LoadAdresseThumb");
		} else {
			Selnonia.adressformat = "Standard";
		}
	}
} catch(Throwable t){
	Textfile.logText(t.toString() + "WK.CopyImages");
}
		
	return null;
	}
	
	@Override 
	protected void onPostExecute(Void unused) {
	dialog.dismiss();
	EndeBearbeiten();

	}
	}

	/**
	 * Puts the termin button back to the no-date state and clears Selnonia.Versandtermin; it needs
	 * the statics set in onCreate.
	 */
	public static void delete_Termin() {
		termin.setCompoundDrawablesWithIntrinsicBounds(null, cal_weis, null, null); // top
		termin.setText(sofort_verschicken);
		termin.setTextColor(mContext.getResources().getColor(R.color.weis));
		Selnonia.Versandtermin = "";
	}
	
	/**
	 * Builds the date slider for DEFAULTDATESELECTOR_ID, starting at the current time; any other
	 * id returns null.
	 */
	protected Dialog onCreateDialog(int id) { 
	    Calendar c = Calendar.getInstance();
	    DefaultDateSlider slider = null;
	    switch (id) {
	    case DEFAULTDATESELECTOR_ID:
	       slider = new DefaultDateSlider(this, mDateSetListener, c);
	    }
	    return slider;
	}
	
	private DateSlider.OnDateSetListener mDateSetListener =
	    new DateSlider.OnDateSetListener() {
			
	        public void onDateSet(DateSlider view, Calendar selectedDate) {
	        	Date now = selectedDate.getTime();
	        	Timestamp jetzt = new Timestamp(now.getTime());
					// The send date is stored as whole seconds since the epoch in a string, e.g.
					// 90000 ms gives "90".
					Long timestamp = selectedDate.getTimeInMillis()/1000; 
		        	Selnonia.Versandtermin = timestamp.toString();
	        // The button shows day, month name and year of the choice, with the green icon and
	        // magenta text marking that a date is set.
	        termin.setText(getResources().getString(R.string.termin)+"   "+String.format("%te. %tB %tY", selectedDate,selectedDate,selectedDate));
	        termin.setCompoundDrawablesWithIntrinsicBounds(null, cal_grun, null, null); // top
	        termin.setTextColor(getResources().getColor(R.color.magenta));
        	}
	};
	
		/**
		 * Routes by connection status: "null" shows an OK-only notice and sends nothing, "mobil"
		 * and "conmanisnull" ask before sending, "kein3g" offers the settings screen, and any
		 * other status sends at once. The status is queried again for each comparison.
		 */
		private void wlan() {
		if (Connection.ConnectionStatus(getApplicationContext()).equals("null")){
			final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText("");
			DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.internetverbindung));
			DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			Button positiv = (Button)layout.findViewById(R.id.button1);
			positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button neutral = (Button)layout.findViewById(R.id.button2);
			neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button negativ = (Button)layout.findViewById(R.id.button3);
			negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
			positiv.setVisibility(Button.VISIBLE);
			neutral.setVisibility(Button.GONE);
			negativ.setVisibility(Button.GONE);
			positiv.setText(getResources().getString(R.string.ok));
			neutral.setText("");
			negativ.setText("");
			dialog.setContentView(layout);
			positiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			neutral.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		else if (Connection.ConnectionStatus(getApplicationContext()).equals("mobil")){
			internetverbindung_mobil();
		}
		else if (Connection.ConnectionStatus(getApplicationContext()).equals("conmanisnull")){
			internetverbindung_keineahnung();
		}
		else if (Connection.ConnectionStatus(getApplicationContext()).equals("kein3g")){
			wlanbitteausschalten();
		}
		else {
			senden();
		}
	}
	
/**
 * Confirmation for clearing the cart; only "yes" reaches deleteall.
 */
public void wirklich_alles_loeschen() {
		
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText("");
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.wirklich_allesloschen_wk));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv = (Button)layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral = (Button)layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ = (Button)layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		positiv.setVisibility(Button.VISIBLE);
		neutral.setVisibility(Button.GONE);
		negativ.setVisibility(Button.VISIBLE);
		positiv.setText(getResources().getString(R.string.ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.nein));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				deleteall();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Empties the cart table and finishes with RESULT_CANCELED. The finally block runs even after
	 * the catch returns, so it still executes the delete and finish when opening fails, using any
	 * earlier DB handle.
	 */
	public void deleteall() {
			try {
				
				DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
				openOrCreateDatabase(DBName, MODE_PRIVATE, null).close(); 
				DB = dbHelper.getWritableDatabase();
			}
			catch(SQLiteException se )
			  {
			 Log.e(getClass().getSimpleName(), "Could not create or Open the database");
			 return;
			  }
			finally
			{
			if(DB != null)
				DB.execSQL("DELETE FROM " + tableName);
			DB.close();	
			finishCancel();
			}
		}
	
	/**
	 * Explains the connection problem; Weiter opens Settings instead of sending, and the cart
	 * stays open underneath.
	 */
	public void wlanbitteausschalten(){
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);

	    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 
	    TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	    DialogTitle.setText(getResources().getString(R.string.dreigproblem_titel));
	    DialogTitle.setTypeface(Change.getTypeFace(mContext));

	    TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	    DialogText.setText(Html.fromHtml(getResources().getString(R.string.dreigproblem_txt)));
	    DialogText.setTypeface(Change.getTypeFace(mContext));

		
		Button positiv = (Button)layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(mContext));
		Button neutral = (Button)layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(mContext));
		Button negativ = (Button)layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(mContext));
		positiv.setVisibility(Button.VISIBLE);
	    neutral.setVisibility(Button.GONE);
		negativ.setVisibility(Button.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Settings();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();		
	}
	
	public void Settings(){
		Intent i = new Intent(this, Settings.class);
		// CLEAR_TOP brings an existing Settings instance to the front, clearing the activities
		// above it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * Shown for a mobile connection; Weiter finishes with SENDEN.
	 */
	public void internetverbindung_mobil(){
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.internettext));
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetdialog)));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv = (Button)layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral = (Button)layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ = (Button)layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		positiv.setVisibility(Button.VISIBLE);
		neutral.setVisibility(Button.GONE);
		negativ.setVisibility(Button.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				senden();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Shown when the connection state cannot be determined; Weiter still finishes with SENDEN.
	 */
	public void internetverbindung_keineahnung(){
		final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,(ViewGroup) findViewById(R.id.myDialogLay)); 

		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.internettext));
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetchecknull)));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv = (Button)layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral = (Button)layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ = (Button)layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		positiv.setVisibility(Button.VISIBLE);
		neutral.setVisibility(Button.GONE);
		negativ.setVisibility(Button.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				senden();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Replaces settings row 0 with one where Data2 is "FALSE", Data1 is "FALSE" only if its check
	 * was false and otherwise empty, and Data3 to Data5 are empty. The old row is deleted before
	 * the table is created if missing.
	 */
	public void hilfeaus(){
		String data1 = "";
		String data2 = "FALSE";
		if (Settings.checkSettings(this, "Data1") == false) {
			data1 = "FALSE";
		}
		int id = 0;
		SQLiteDatabase SDB = openOrCreateDatabase(Settings.DBName, MODE_PRIVATE, null); 
		SDB.delete(Settings.tableNameSettings, id + "=_id", null);
		SDB.execSQL("CREATE TABLE IF NOT EXISTS " + Settings.tableNameSettings + 
				" (_id INTEGER," +
	 			" Data1 VARCHAR," +
	 			" Data2 VARCHAR," +
	 			" Data3 VARCHAR," +
	 			" Data4 VARCHAR," +
	 			" Data5 VARCHAR" +
	 			");");
		
		// Values are quoted into the SQL text; all of them are fixed strings or the id 0.
		SDB.execSQL("INSERT INTO " + Settings.tableNameSettings + "(" +
				"_id," +
				" Data1," +
				" Data2," +
				" Data3," +
				" Data4," +
				" Data5" +
				")" +
    			" Values " +
    			"('" + 
    			id + "','" + 
    			data1 + "','" + 
    			data2 + "','" + 
    			"','" + 
    			"','" + 
    			"'" + 
    			");");
		SDB.close();
	}


}
