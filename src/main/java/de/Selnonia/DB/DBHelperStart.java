package de.Selnonia.DB;

import android.content.Context;

import de.Selnonia.Selnonia;
import de.Selnonia.Start;

/**
 * Opens the app's database with the table startcheck, whose rows mark that the app has started
 * before.
 */
public class DBHelperStart extends TabellenHelper {

	public DBHelperStart(Context context) {
		super(context, Selnonia.DBName, "CREATE TABLE IF NOT EXISTS " + Start.tableNameStart + " (_id INTEGER, start VARCHAR);");
	}
}
