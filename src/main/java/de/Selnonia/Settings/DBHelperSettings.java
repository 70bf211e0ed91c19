package de.Selnonia.Settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the settings database with its table; row _id 0 holds the options Data1 to Data5.
 */
public class DBHelperSettings extends SQLiteOpenHelper {

	public static String DBName = "settings.db";
	public static String tableNameSettings = "settings";

	public DBHelperSettings(Context context) {
		super(context, DBName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameSettings
				+ " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
