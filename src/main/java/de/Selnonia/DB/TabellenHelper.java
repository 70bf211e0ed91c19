package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file and makes sure its tables exist each time, since several helpers share
 * one file and only the first one's onCreate would run.
 */
public class TabellenHelper extends SQLiteOpenHelper {

	private final String[] tabellen;

	/** Each of tabellen is a CREATE TABLE IF NOT EXISTS statement. */
	public TabellenHelper(Context context, String name, String... tabellen) {
		super(context, name, null, 1);
		this.tabellen = tabellen;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		for (String tabelle : tabellen) {
			db.execSQL(tabelle);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
