package de.Selnonia.Settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the S Pen device table, which lives in the settings database.
 */
public class DBHelperSettingsSpen extends SQLiteOpenHelper {

	public static String tableNameSettingsSpen = "spengeraete";

	public DBHelperSettingsSpen(Context context) {
		super(context, DBHelperSettings.DBName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameSettingsSpen + " (_id INTEGER, Device VARCHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
