package de.Selnonia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import de.Selnonia.Settings.DBHelperSettingsSpen;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether this device is one of the S Pen models in the device table.
 */
public class SamsungCheck {

	/** The S Pen models the table starts with. */
	public static String[] MODELS = { "GT-N7000", "GT-I9220", "GT-N7100", "GT-N7105",
			"GT-N8000", "GT-N8010", "GT-N8013", "GT-N5100", "GT-N5110", "SM-N9000",
			"SM-N9005", "SM-P600", "SM-P605" };

	public static List<String> Spenlist(Context context) {
		List<String> list = new ArrayList<String>();
		DBHelperSettingsSpen dbHelper = new DBHelperSettingsSpen(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT Device FROM " + DBHelperSettingsSpen.tableNameSettingsSpen, null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		dbHelper.close();
		return list;
	}

	public static boolean isSpen(Context context) {
		return Spenlist(context).contains(Build.MODEL);
	}
}
