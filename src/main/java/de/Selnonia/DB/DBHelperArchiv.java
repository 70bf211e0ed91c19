package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the card database with the archive table (and the cart table beside it).
 */
public class DBHelperArchiv extends SQLiteOpenHelper {

	public DBHelperArchiv(Context context) {
		super(context, SaveDataArchiv.DBName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		DBHelperWarenkorb.tabellen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
