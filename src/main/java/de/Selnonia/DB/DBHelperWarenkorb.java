package de.Selnonia.DB;

import android.content.Context;

/**
 * Opens the card database (SaveDataArchiv.DBName) with the cart table. The archive table lives
 * in the same file, so whichever helper opens it makes sure both tables exist.
 */
public class DBHelperWarenkorb extends TabellenHelper {

	static final String SPALTEN = " Zeit VARCHAR, Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR,"
			+ " Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, Grusstext VARCHAR, Textcolor VARCHAR,"
			+ " Adresscolor VARCHAR, Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR,"
			+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR, SigX VARCHAR,"
			+ " SigY VARCHAR, Thumb VARCHAR);";

	static final String[] TABELLEN = {
			"CREATE TABLE IF NOT EXISTS " + SaveDataArchiv.tableName_Warenkorb + " (_id INTEGER," + SPALTEN,
			"CREATE TABLE IF NOT EXISTS " + SaveDataArchiv.tableName_Archiv + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ SPALTEN };

	public DBHelperWarenkorb(Context context) {
		super(context, SaveDataArchiv.DBName, TABELLEN);
	}
}
