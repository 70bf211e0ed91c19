package de.Selnonia.DB;

import android.content.Context;

/**
 * Opens the card database with the archive table (and the cart table beside it).
 */
public class DBHelperArchiv extends TabellenHelper {

	public DBHelperArchiv(Context context) {
		super(context, SaveDataArchiv.DBName, DBHelperWarenkorb.TABELLEN);
	}
}
