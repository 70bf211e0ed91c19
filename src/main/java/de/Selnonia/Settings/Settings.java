/*
 * Shows and stores two on/off options kept in one row of a settings table, and refreshes a device
 * list from a JSON service. onCreate wires the two checkboxes, the save button and two sync
 * buttons, then setView reads the stored row into data1 to data5 and sets each checkbox and status
 * label from it. Toggling a box only changes the field in memory; save writes all five fields back
 * as one row and closes the screen. A stored "" means enabled and "FALSE" means disabled, which is
 * also what the static checkSettings reports to other callers. The static DB handle is shared and
 * reassigned by every method that opens the database.
 */
package de.Selnonia.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.JSONfunctions;
import de.Selnonia.Note.R;
import de.Selnonia.SamsungCheck;
import de.Selnonia.TypeFace.Change;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings extends Activity {
	/**
	 * Column values of the settings row; data1 backs the first checkbox and data2 the second,
	 * while data3 to data5 are only read in setView and written back unchanged by save.
	 */
	String data1 = "", data2 = "", data3 = "", data4 = "", data5 = "";
	/**
	 * Row key used for reading and saving; it stays 0 here, matching the fixed _id=0 that
	 * checkSettings queries.
	 */
	int id = 0;
	/**
	 * Screen density, used to turn dp values into pixels for the checkbox padding.
	 */
	float scale;
	TextView status_wlan, status_help;
	CheckBox wlan, help;
	Button Spensyncbtn;
	public static String DBName = DBHelperSettings.DBName,
			tableNameSettings = DBHelperSettings.tableNameSettings,
			tableNameSettingsSpen = DBHelperSettingsSpen.tableNameSettingsSpen;
	/**
	 * Shared by setView, checkSettings, save and the load task; each reassigns it, so a close in
	 * one path closes whatever handle was stored last.
	 */
	public static SQLiteDatabase DB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		wlan = (CheckBox) findViewById(R.id.checkBox1);
		wlan.setTypeface(Change.getTypeFace(getApplicationContext()));
		this.scale = this.getResources().getDisplayMetrics().density;
		// Adds 20 dp of left padding rounded to pixels: at density 2.0 this is (int)(40.0 + 0.5) =
		// 40 px.
		wlan.setPadding(wlan.getPaddingLeft() + (int) (20.0f * scale + 0.5f),
				wlan.getPaddingTop(), wlan.getPaddingRight(),
				wlan.getPaddingBottom());
		// A click updates the label, shows a short toast and sets data1, but writes nothing; the
		// change is stored only when save runs. status_wlan is looked up below, which works
		// because clicks arrive only after onCreate has returned.
		wlan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (wlan.isChecked()) {
					status_wlan.setText(getResources().getString(
							R.string.ein_akt));
					status_wlan.setTextColor(Color.parseColor("#009900"));
					myToast(getResources().getString(R.string.ein_wlan_titel)
							+ " "
							+ getResources().getString(
									R.string.ein_meldung_akt), 1);
					data1 = "";
				} else {
					status_wlan.setText(getResources().getString(
							R.string.ein_dekt));
					status_wlan.setTextColor(Color.parseColor("#CC0000"));
					myToast(getResources().getString(R.string.ein_wlan_titel)
							+ " "
							+ getResources().getString(
									R.string.ein_meldung_deakt), 1);
					data1 = "FALSE";
				}
			}
		});
		status_wlan = (TextView) findViewById(R.id.set_txt_status);
		help = (CheckBox) findViewById(R.id.checkBox2);
		help.setTypeface(Change.getTypeFace(getApplicationContext()));
		help.setPadding(help.getPaddingLeft() + (int) (20.0f * scale + 0.5f),
				help.getPaddingTop(), help.getPaddingRight(),
				help.getPaddingBottom());
		// Same pattern as the first box, driving data2 and its own status label.
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (help.isChecked()) {
					status_help.setText(getResources()
							.getString(R.string.ein_akt));
					status_help.setTextColor(Color.parseColor("#009900"));
					myToast(
							getResources().getString(R.string.set_hilfe) + " "
									+ getResources().getString(
											R.string.ein_meldung_akt), 1);
					data2 = "";
				} else {
					status_help.setText(getResources().getString(
							R.string.ein_dekt));
					status_help.setTextColor(Color.parseColor("#CC0000"));
					myToast(
							getResources().getString(R.string.set_hilfe) + " "
									+ getResources().getString(
											R.string.ein_meldung_deakt), 1);
					data2 = "FALSE";
				}
			}
		});
		status_help = (TextView) findViewById(R.id.set_txt_status2);

		Button save = (Button) findViewById(R.id.SetOk);
		save.setTypeface(Change.getTypeFace(getApplicationContext()));
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		Spensyncbtn = (Button) findViewById(R.id.spensyncbtn);
		Spensyncbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the load task: progress dialog on the UI thread, then the download and
				// table rewrite in the background.
				new load().execute();
			}
		});
		Button Spensyncbtn2 = (Button) findViewById(R.id.spensyncbtn2);
		Spensyncbtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// Joins every entry that SamsungCheck.Spenlist returns; an empty join, as from an
				// empty list or only empty strings, shows the sorry message, anything else shows
				// OK.
				for (String s : SamsungCheck.Spenlist(getApplicationContext())) {
					sb.append(s);
				}
				if (sb.toString().equals("")) {
					myToast(getResources().getString(R.string.sorry), 2);
				} else {
					myToast("OK", 2);
				}
			}
		});

		// Must come after the views are found, since setView sets their checked state and labels.
		setView();
	}

	public void setView() {
		DBHelperSettings dbHelper = new DBHelperSettings(
				getApplicationContext());
		DB = this.openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		// The helper's readable database replaces the handle opened just above, so the query runs
		// on the helper's connection.
		DB = dbHelper.getReadableDatabase();
		// Reads the row whose _id equals id; if none exists the fields keep their initial "" and
		// both boxes show as enabled.
		Cursor c = DB.rawQuery(
				"SELECT _id, Data1, Data2, Data3, Data4, Data5 FROM "
						+ tableNameSettings + " WHERE _id=" + id + ";", null);
		if (c.moveToFirst()) {
			data1 = c.getString(c.getColumnIndex("Data1"));
			data2 = c.getString(c.getColumnIndex("Data2"));
			data3 = c.getString(c.getColumnIndex("Data3"));
			data4 = c.getString(c.getColumnIndex("Data4"));
			data5 = c.getString(c.getColumnIndex("Data5"));
		}
		c.close();
		// Any stored value other than "" counts as disabled and is set to "FALSE", so the next
		// save writes "FALSE" back.
		if (data1.equals("")) {
			wlan.setChecked(true);
			status_wlan.setText(getResources().getString(R.string.ein_akt));
			status_wlan.setTextColor(Color.parseColor("#009900"));
		} else {
			wlan.setChecked(false);
			status_wlan.setText(getResources().getString(R.string.ein_dekt));
			status_wlan.setTextColor(Color.parseColor("#CC0000"));
			data1 = "FALSE";
		}
		if (data2.equals("")) {
			help.setChecked(true);
			status_help.setText(getResources().getString(R.string.ein_akt));
			status_help.setTextColor(Color.parseColor("#009900"));
		} else {
			help.setChecked(false);
			status_help.setText(getResources().getString(R.string.ein_dekt));
			status_help.setTextColor(Color.parseColor("#CC0000"));
			data2 = "FALSE";
		}
	}

	/**
	 * Reports whether the named column, such as "Data1", is empty in row 0, meaning the matching
	 * option is enabled; when no row exists, check stays "" and the result is true.
	 */
	public static boolean checkSettings(Context context, String data) {
		String check = "";
		DBHelperSettings dbHelper = new DBHelperSettings(context);
		DB = dbHelper.getWritableDatabase();
		Cursor c = DB.rawQuery(
				"SELECT _id, Data1, Data2, Data3, Data4, Data5 FROM "
						+ tableNameSettings + " WHERE _id=0;", null);
		if (c.moveToFirst()) {
			check = c.getString(c.getColumnIndex(data));
		}
		c.close();
		return check.equals("");
	}

	/**
	 * Shows text in the custom toast layout at the top of the screen; dur 1 selects the short
	 * duration and 2 the long one, while any other value sets none.
	 */
	public void myToast(String text, int dur) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast,
				(ViewGroup) findViewById(R.id.myToastLay));
		TextView myToastText = (TextView) layout.findViewById(R.id.myToastText);
		myToastText.setText(text);
		myToastText.setTypeface(Change.getTypeFace(this));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		if (dur == 1) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		if (dur == 2) {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.setView(layout);
		toast.show();
	}

	public void save() {
		DB = this.openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		// Removes the existing row for id before inserting, so repeated saves replace the row
		// instead of adding duplicates.
		DB.delete(tableNameSettings, id + "=_id", null);
		DB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableNameSettings
				+ " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);");
		// Bound parameters write all five fields; data1 and data2 hold "" or "FALSE" as set by the
		// checkboxes or setView.
		DB.execSQL("INSERT INTO "
				+ tableNameSettings
				+ "(_id, Data1, Data2, Data3, Data4, Data5) "
				+ "Values (?,?,?,?,?,?);", new Object[] {
				String.valueOf(id), data1, data2, data3, data4, data5 });
		DB.close();
		// Closes the screen right after saving, so the save button confirms and exits in one step.
		finish();
	}

	@SuppressWarnings("deprecation")
	private class load extends AsyncTask<String, Void, Void> {
		Dialog dialog = new Dialog(Settings.this, R.style.MyDialogTheme);

		@Override
		protected void onPreExecute() {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle
					.setText(getResources().getString(R.string.app_name));
			DialogTitle.setTypeface(Change
					.getTypeFace(getApplicationContext()));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources()
					.getString(R.string.spengeraetdialog));
			DialogText.setTypeface(Change
					.getTypeFace(getApplicationContext()));
			dialog.setContentView(layout);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			JSONObject json = JSONfunctions
					.getJSONfromURL("http://www.app-server.example/apps/android/spenliste.php");
			DB = Settings.this
					.openOrCreateDatabase(DBName, MODE_PRIVATE, null);
			// Empties the table before inserting, so entries from an earlier download do not
			// remain.
			DB.execSQL("DELETE FROM " + tableNameSettingsSpen);
			DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameSettingsSpen
					+ " (_id INTEGER, Device VARCHAR);");
			try {
				JSONArray inhalt = json.getJSONArray("geraete");
				// Each element of the "geraete" array becomes one row, with its position as _id
				// and its "geraet" string as Device: the third element gets _id "2".
				for (int i = 0; i < inhalt.length(); i++) {
					JSONObject e = inhalt.getJSONObject(i);
					DB.execSQL("INSERT INTO " + tableNameSettingsSpen
							+ "(_id, Device) Values (?,?);", new Object[] {
							String.valueOf(i), e.getString("geraet") });
				}
			} catch (Throwable t) {
				// Any failure in the import lands here, and rows inserted before it stay in the
				// table. The database and dialog are released here because cancel(false) makes
				// AsyncTask call onCancelled instead of onPostExecute, which would otherwise do
				// this.
				DB.close();
				dialog.dismiss();
				Textfile.logText(t.toString()
						+ "--> GeraeteListe.Importfehler.Json");
				cancel(false);
				// Toasts must be shown on the UI thread, while this code runs on the background
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						myToast(getResources().getString(R.string.sorry), 2);
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Reached only after a successful import; it closes the database opened in
			// doInBackground and confirms with a short toast.
			DB.close();
			dialog.dismiss();
			myToast(getResources().getString(R.string.spengeraet), 1);
		}

	}
}
