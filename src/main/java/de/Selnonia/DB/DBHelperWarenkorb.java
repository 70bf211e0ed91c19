package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the card database (SaveDataArchiv.DBName) with the cart table. The archive table lives
 * in the same file, so whichever helper opens it makes sure both tables exist.
 */
public class DBHelperWarenkorb extends SQLiteOpenHelper {

	static final String SPALTEN = " Zeit VARCHAR, Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR,"
			+ " Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, Grusstext VARCHAR, Textcolor VARCHAR,"
			+ " Adresscolor VARCHAR, Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR,"
			+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR, SigX VARCHAR,"
			+ " SigY VARCHAR, Thumb VARCHAR);";

	public DBHelperWarenkorb(Context context) {
		super(context, SaveDataArchiv.DBName, null, 1);
	}

	static void tabellen(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SaveDataArchiv.tableName_Warenkorb + " (_id INTEGER," + SPALTEN);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SaveDataArchiv.tableName_Archiv
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + SPALTEN);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		tabellen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
