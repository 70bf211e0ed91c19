package de.Selnonia.Settings;

import android.content.Context;

import de.Selnonia.DB.TabellenHelper;

/**
 * Opens the settings database with its table; row _id 0 holds the options Data1 to Data5.
 */
public class DBHelperSettings extends TabellenHelper {

	public static String DBName = "settings.db";
	public static String tableNameSettings = "settings";

	public DBHelperSettings(Context context) {
		super(context, DBName, "CREATE TABLE IF NOT EXISTS " + tableNameSettings
				+ " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);");
	}
}
