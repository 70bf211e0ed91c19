package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.Selnonia.Selnonia;
import de.Selnonia.Start;

/**
 * Opens the app's database with the table startcheck, whose rows mark that the app has started
 * before.
 */
public class DBHelperStart extends SQLiteOpenHelper {

	public DBHelperStart(Context context) {
		super(context, Selnonia.DBName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Start.tableNameStart + " (_id INTEGER, start VARCHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
