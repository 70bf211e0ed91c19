package de.Selnonia.DB;

import android.content.Context;

import de.Selnonia.Selnonia;

/**
 * Opens the app's database with the table of the signed-in customer.
 */
public class DBHelperLogin extends TabellenHelper {

	public DBHelperLogin(Context context) {
		super(context, Selnonia.DBName,
				"CREATE TABLE IF NOT EXISTS login (_id INTEGER, User VARCHAR, Pass VARCHAR, Username VARCHAR);");
	}
}
