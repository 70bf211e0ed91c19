/*
 * Saves the current card design, read from the static fields of Selnonia, as an archive entry and
 * a shopping-cart entry, along with a thumbnail and a copy of the card image on external storage.
 * All the work starts in onCreate. It creates the storage folders, sets Selnonia.thumb and
 * Selnonia.bildpfad from Selnonia.datum, then calls save_thumb. save_thumb writes the thumbnail
 * and calls save, which inserts the rows and ends the activity through ende. copyToFront runs only
 * after that chain returns, so the image is copied after the rows that name its path are written.
 */
package de.Selnonia.DB;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import de.Selnonia.Bild;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class SaveDataArchiv extends Activity {

	public static final int version = 49;
	public static String DBName = "SelnoniaArchiv.db";
	/**
	 * The table names are concatenated into the SQL strings in save, so they must stay valid
	 * SQLite identifiers.
	 */
	public static String tableName_Archiv = "Archiv", tableName_Warenkorb = "Warenkorb";
	public SQLiteDatabase DB;
	public String DBPath;
	String name = "", zusatz = "", strasse = "", plz = "", stadt = "", land = "", ac = "", grusstext = "";

	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This uses mkdir, so the data folder is created only if the app folder already exists;
		// the Thumbs and image folders below use mkdirs, which also creates missing parent
		// folders.
		File dirS0 = new File((Environment.getExternalStorageDirectory()) + "/"
				+ getResources().getString(R.string.appnamepfad) + "/data/");
		if (!dirS0.exists()) {
			dirS0.mkdir();
		}
		DBPath = "/data/data/" + getApplicationContext().getPackageName() + "/databases";

		// These are copies taken when the activity is created. save() uses them for the address
		// and greeting, but reads every other value from Selnonia at save time.
		grusstext = Selnonia.grusstext;
		name = Selnonia.name;
		zusatz = Selnonia.zusatz;
		strasse = Selnonia.strasse;
		plz = Selnonia.plz;
		stadt = Selnonia.stadt;
		land = Selnonia.land;
		ac = Selnonia.ac;

		File dirS01 = new File((Environment.getExternalStorageDirectory()) + "/"
				+ getResources().getString(R.string.appnamepfad) + "/Thumbs/");
		if (!dirS01.exists()) {
			dirS01.mkdirs();
		}
		// Thumbnail and image paths are built from Selnonia.datum, so a second save with the same
		// datum overwrites both files. The paths must be set before save_thumb(), because save()
		// stores them in the database rows.
		Selnonia.thumb = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.appnamepfad) + "/Thumbs/Selnonia" + Selnonia.datum + ".jpg";

		File dirS02 = new File((Environment.getExternalStorageDirectory()) + "/"
				+ getResources().getString(R.string.appnamepfad) + "/" + getResources().getString(R.string.appnamepfad2)
				+ "/");
		if (!dirS02.exists()) {
			dirS02.mkdirs();
		}
		Selnonia.bildpfad = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.appnamepfad) + "/" + getResources().getString(R.string.appnamepfad2)
				+ "/" + getResources().getString(R.string.appnamepfad3) + Selnonia.datum + ".png";
		// save_thumb must come after both paths are set, because the save it calls stores them. If
		// save_thumb fails, it finishes without writing rows, but copyToFront still runs, since
		// finish does not return early from onCreate.
		save_thumb();
		copyToFront();
	}

	/**
	 * Replaces the file at Selnonia.bildpfad with a copy of Selnonia.ImageFile. Deleting it first
	 * gives a fresh file when a save reuses the same datum. An IOException is only printed, which
	 * can leave behind the empty file made by createNewFile.
	 */
	public void copyToFront() {
		File toFile = new File(Selnonia.bildpfad);
		if (toFile.exists()) {
			toFile.delete();
		}
		try {
			toFile.createNewFile();
			copyFile(Selnonia.ImageFile, toFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies sFile into dFile through file channels; FileOutputStream truncates dFile first. If
	 * sFile cannot be opened, a FileNotFoundException is thrown, and copyToFront catches it as an
	 * IOException.
	 */
	private void copyFile(File sFile, File dFile) throws IOException {
		if (!sFile.exists()) {
			sFile.delete();
		}
		FileInputStream in = new FileInputStream(sFile);
		FileChannel src = in.getChannel();
		FileOutputStream out = new FileOutputStream(dFile);
		FileChannel dst = out.getChannel();
		if (dst != null && src != null) {
			// Copies up to src.size() bytes, written from position 0 of dst.
			dst.transferFrom(src, 0, src.size());
		}
		if (src != null) {
			src.close();
		}
		if (dst != null) {
			dst.close();
		}
	}

	/**
	 * Decodes the image at Selnonia.ImageFilePath, shrinks it and writes it as PNG to
	 * Selnonia.thumb. It calls save only after that succeeds, so no database rows exist without a
	 * thumbnail.
	 */
	public void save_thumb() {
		OutputStream outStream = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A sample size of 4 makes the decoder return a quarter of the width and height, for
			// example 2000x1600 becomes 500x400, before Bild.scaleDown runs.
			o.inSampleSize = 4;
			File file = new File(Selnonia.thumb);
			outStream = new FileOutputStream(file);
			Bitmap b = Bild.scaleDown(BitmapFactory.decodeFile(Selnonia.ImageFilePath, o), 75);
			b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			// Frees the bitmap's pixel memory, so b must not be used after this.
			b.recycle();
			save();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.sorry), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns RESULT_OK with an empty intent to the caller and closes the activity. save calls
	 * this as its last step.
	 */
	public void ende() {
		Intent backIntent = new Intent();
		setResult(RESULT_OK, backIntent);
		super.finish();
	}

	/**
	 * Opens the app-private database, adds an archive row when requested and always adds a cart
	 * row, then closes the database and ends through ende. Values go in as bind arguments, not as
	 * SQL text.
	 */
	public void save() {
		DB = this.openOrCreateDatabase(DBName, MODE_PRIVATE, null);

		// The archive row is written only when Selnonia.InsArchivSpeichern is true, and
		// AUTOINCREMENT assigns its _id.
		if (Selnonia.InsArchivSpeichern == true) {
			// CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so a changed column
			// list here does not reach a database that is already installed.
			DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_Archiv + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Zeit VARCHAR," + " Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR," + " Strasse VARCHAR, Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, "
					+ " Grusstext VARCHAR, Textcolor VARCHAR, Adresscolor VARCHAR, " + " Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR, "
					+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR, SigX VARCHAR, SigY VARCHAR, Thumb VARCHAR);");
			DB.execSQL("INSERT INTO " + tableName_Archiv
					+ "(Zeit, Bildpfad, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Grusstext, Textcolor, Adresscolor, Adressformat, Fonttype, Bildpfadbackside, Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb) "
					+ "Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
					new Object[] { String.valueOf(Selnonia.datum), String.valueOf(Selnonia.bildpfad), String.valueOf(name), String.valueOf(zusatz),
							String.valueOf(strasse), String.valueOf(plz), String.valueOf(stadt), String.valueOf(land), String.valueOf(ac),
							String.valueOf(grusstext), String.valueOf(Selnonia.textcolor), String.valueOf(Selnonia.adresscolor),
							String.valueOf(Selnonia.adressformat), String.valueOf(Selnonia.fonttype), String.valueOf(Selnonia.textformat),
							String.valueOf(Selnonia.textsize), String.valueOf(Selnonia.format), String.valueOf(Selnonia.spacing),
							String.valueOf(Selnonia.signaturbildpfad), String.valueOf(Selnonia.SigX), String.valueOf(Selnonia.SigY),
							String.valueOf(Selnonia.thumb) });
		}
		// Warenkorbdatenbank - Speichern
		// Here _id is a plain INTEGER, not a primary key, so its value comes only from Menge.
		DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_Warenkorb + " (_id INTEGER, Zeit VARCHAR," + " Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR," + " Strasse VARCHAR, Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, "
				+ " Grusstext VARCHAR, Textcolor VARCHAR, Adresscolor VARCHAR, " + " Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR, "
				+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR, " + " SigX VARCHAR, SigY VARCHAR, Thumb VARCHAR);");
			// Reads the largest _id in the cart table, and the new row gets that value plus one.
			// For example, ids 1, 2 and 3 give 4, while an empty table returns no row, so Menge
			// stays 0 and becomes 1.
			Cursor anzahl = DB.rawQuery("SELECT _id" + " FROM " + tableName_Warenkorb + " ORDER BY _id DESC LIMIT 1;", null);
			int Menge = 0;
			if (anzahl.moveToFirst()) {
				// NULL sorts last in DESC order, so a NULL is read here only when every row has a
				// NULL _id; it is then treated as 0.
				if (anzahl.isNull(0)) {
					Menge = 0;
				} else {
					Menge = anzahl.getInt(0);
				}
			}
			Menge = Menge + 1;// Um eins erhoehen, da um eins niedriger
			anzahl.close();
			// Logs the id as a float string, so 4 prints as 4.0.
			Log.d("ID", Float.toString(Menge));


		DB.execSQL("INSERT INTO " + tableName_Warenkorb
				+ "(_id, Zeit, Bildpfad, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Grusstext, Textcolor, Adresscolor, Adressformat, Fonttype, Bildpfadbackside, Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb) "
				+ "Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				new Object[] { String.valueOf(Menge), String.valueOf(Selnonia.datum), String.valueOf(Selnonia.bildpfad), String.valueOf(name),
						String.valueOf(zusatz), String.valueOf(strasse), String.valueOf(plz), String.valueOf(stadt), String.valueOf(land),
						String.valueOf(ac), String.valueOf(grusstext), String.valueOf(Selnonia.textcolor), String.valueOf(Selnonia.adresscolor),
						String.valueOf(Selnonia.adressformat), String.valueOf(Selnonia.fonttype), String.valueOf(Selnonia.textformat),
						String.valueOf(Selnonia.textsize), String.valueOf(Selnonia.format), String.valueOf(Selnonia.spacing),
						String.valueOf(Selnonia.signaturbildpfad), String.valueOf(Selnonia.SigX), String.valueOf(Selnonia.SigY),
						String.valueOf(Selnonia.thumb) });
		// The database is closed before ende finishes the activity.
		DB.close();
		ende();
	}
}
