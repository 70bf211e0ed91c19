package de.Selnonia.Settings;

import android.content.Context;

import de.Selnonia.DB.TabellenHelper;

/**
 * Opens the S Pen device table, which lives in the settings database.
 */
public class DBHelperSettingsSpen extends TabellenHelper {

	public static String tableNameSettingsSpen = "spengeraete";

	public DBHelperSettingsSpen(Context context) {
		super(context, DBHelperSettings.DBName, "CREATE TABLE IF NOT EXISTS " + tableNameSettingsSpen + " (_id INTEGER, Device VARCHAR);");
	}
}
