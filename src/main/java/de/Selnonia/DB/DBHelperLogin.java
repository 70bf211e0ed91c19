package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.Selnonia.Selnonia;

/**
 * Opens the app's database with the table of the signed-in customer.
 */
public class DBHelperLogin extends SQLiteOpenHelper {

	public DBHelperLogin(Context context) {
		super(context, Selnonia.DBName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS login (_id INTEGER, User VARCHAR, Pass VARCHAR, Username VARCHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
