/*
 * Uploads the shopping-cart rows of a local SQLite table to a web server as one multipart HTTP
 * POST, then hands the outcome back to the calling activity. onCreate collects device details,
 * opens the cart database into the shared DB field and at once starts Postkartesenden. The task
 * builds the request row by row from DB and sends it while a non-cancelable dialog shows the
 * percentage. The server's reply body lands in authcode, and any caught error sets fehler to
 * "TRUE". When the task ends, ende returns both values with RESULT_OK.
 */
package de.Selnonia.SundB;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.Selnonia.ConCheck.Connection;
import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.TypeFace.Change;

import java.nio.charset.Charset;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Senden extends Activity {
	/**
	 * Opened in onCreate and read again by the background task's cursor, so it must be ready
	 * before the task starts.
	 */
	private SQLiteDatabase DB;
	HashMap<String, String> map;
	BitmapFactory.Options options;
	public static String DBName = SaveDataArchiv.DBName;
	private String tableName = SaveDataArchiv.tableName_Warenkorb;
	String phoneNumber;
	String deviceId;
	String locale;
	String AndroidVersion;
	String Model;
	String Brand;
	String serial;
	/**
	 * Copied from each row's Zeit column; it becomes part of the file names of the address and
	 * text PNGs.
	 */
	String datum = "";
	String clientApiVersion;
	/**
	 * Receives the server's response body; ende passes it back to the caller, and it stays empty
	 * if sending fails.
	 */
	String authcode = "";
	String zeilen = "";
	/**
	 * Image path of the last row added in full; a row whose image path equals it gets no hash or
	 * image part, so consecutive rows that share a picture upload it once.
	 */
	String Bildcheck = "";
	String Sigcheck = "";
	String adressformat = "";
	String plz = "";
	String ac = "";
	String stadt = "";
	String neustadt = "";
	int zusatz_mode = 0;
	String si;
	String kartenmenge = "";
	String verbindung = "";
	String p1 = "";
	String sig = "";
	TextView DialogText;
	int i;
	/**
	 * A string flag, not a boolean: "FALSE" until a catch block sets it to "TRUE"; ende returns it
	 * as is.
	 */
	String fehler = "FALSE";
	/**
	 * Base folder on external storage that holds the Adresse and Text subfolders whose PNGs are
	 * attached for image-based addresses and greetings.
	 */
	String spenbildpath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senden);
		// Built here because it needs the resources, and the background task reads it later.
		spenbildpath = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.appnamepfad) + "/Files/";

		// Get the release version eg. Android 2.2.1
		AndroidVersion = Build.VERSION.RELEASE;
		// Get the Brand eg. Samsung
		Brand = Build.BRAND;
		// Get the Model eg. GT-I7500
		Model = Build.MODEL;
		// Get a device specific Android ID
		serial = Settings.System.getString(
				getContentResolver(), Settings.System.ANDROID_ID);
		// Get the locale based on the language
		locale = getResources().getConfiguration().locale.toString();
		try {
			// Get the connection status
			verbindung = Connection
					.ConnectionStatus(getApplicationContext());
		} catch (Throwable t) {
			// Any failure while reading the connection state, including an Error, falls back to
			// this fixed label, so the model part always has a network value.
			verbindung = "kein3G";
		}
		//die APK-Version ermitteln, von der AndroidManifest.xml
		String apkVersionName = "";
		PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
              packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
        }
        apkVersionName = packageInfo.versionName;
        clientApiVersion =  apkVersionName;
        
		DBHelperWarenkorb dbHelperPref = new DBHelperWarenkorb(
				getApplicationContext());
		// Opening and at once closing the database by name makes sure the file exists before the
		// helper hands out the writable handle.
		openOrCreateDatabase(DBName, MODE_PRIVATE, null).close();
		DB = dbHelperPref.getWritableDatabase();

		// MAX(_id) gives the highest id, which equals the row count only if the ids run without
		// gaps from 1; on an empty table MAX yields NULL, which is read as 0.
		Cursor anzahl = DB.rawQuery("SELECT MAX(_id) FROM " + tableName
				+ ";", null);
		int Menge = 0;
		if (anzahl.moveToFirst()) {
			Menge = anzahl.getInt(0);
		}
		anzahl.close();
		// Float formatting plus stripping ".0" turns 7 into "7.0" and then "7"; a value that Float
		// prints in exponent form, such as 1.0E7, keeps its full text.
		kartenmenge = Float.toString(Menge);
		if (kartenmenge.endsWith(".0")) {
			kartenmenge = kartenmenge.substring(0, kartenmenge.length() - 2);
		}

		// The upload starts as soon as the activity is created; there is no user step before it.
		new Postkartesenden().execute();
	}

	/**
	 * Returns the lower-case hex MD5 of the text, or null for null or empty input or if hashing
	 * throws.
	 */
	public final String getHashFromString(String text) {
		String saltedVal = null;
		if (text != null && text.length() != 0) {
			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest
						.getInstance("MD5");
				// ISO-8859-1 encodes every char as one byte, so text.length() matches the byte
				// count handed to update.
				digest.update(text.getBytes("iso-8859-1"), 0, text.length());
				saltedVal = convertToHex(digest.digest());
			} catch (Exception ex) {
			}
		}
		return saltedVal;
	}

	/**
	 * Hashes a file's content through HashUtil.md5; any exception is swallowed and leaves the
	 * empty string, which is then sent as the hash value.
	 */
	public String HashFromFile(File f) {
		String md5Checksum = "";
		try {
			FileInputStream fis = new FileInputStream(f);
			md5Checksum = HashUtil.md5(fis);
		} catch (Exception e) {
		}
		return md5Checksum;
	}

	/**
	 * Writes two hex digits per byte, high nibble first, so the output is twice as long as the
	 * input; null or empty input gives null.
	 */
	private static final String convertToHex(byte[] data) {
		if (data != null && data.length != 0) {

			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				// The mask after the unsigned shift removes the sign bits that a negative byte
				// brings in when it is widened to int; for byte 0xA7 this yields 10, which becomes
				// 'a'.
				int halfbyte = (data[i] >>> 4) & 0x0F;
				int two_halfs = 0;
				do {
					if ((0 <= halfbyte) && (halfbyte <= 9))
						buf.append((char) ('0' + halfbyte));
					else
						buf.append((char) ('a' + (halfbyte - 10)));
					// Switches to the low nibble; the do-while runs exactly twice because
					// two_halfs is compared to 1 before it is incremented.
					halfbyte = data[i] & 0x0F;
				} while (two_halfs++ < 1);
			}
			return buf.toString();
		} else {
			return null;
		}
	}

	/**
	 * Reads the whole file through a FileChannel into a heap buffer and returns that buffer's
	 * backing array, which is the file content.
	 */
	public static byte[] getImageArray(String bildpfad) throws IOException {

		File file = new File(bildpfad);

		// Get the size of the file
		RandomAccessFile f = new RandomAccessFile(file, "rws");
		FileChannel ch = f.getChannel();

		// The channel size is cast to int, because a Java array can hold no more than
		// Integer.MAX_VALUE bytes.
		int vor = (int) ch.size();
		byte[] testBytes = new byte[vor];

		ByteBuffer buff = ByteBuffer.allocate(vor);
		byte[] buffArray = buff.array();
		buff.arrayOffset();
		ch.position(0L);
		ch.read(buff);
		((Buffer) buff).flip();
		// Copies the same bytes into testBytes; the caller gets buffArray, which the read already
		// filled.
		buff.get(testBytes);
		return buffArray;
	}

	/**
	 * Decodes image bytes into a Bitmap at full resolution with a 32 KB temporary decode buffer;
	 * BitmapFactory returns null for bytes it cannot decode.
	 */
	public static Bitmap Bitmap_process(byte[] testBytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = 1;
		Bitmap imageBitmap = BitmapFactory.decodeByteArray(testBytes, 0,
				testBytes.length, options);
		return imageBitmap;
	}

	/**
	 * Decodes the image file and re-encodes it as JPEG at the top quality of 100, releasing the
	 * decoded pixels once the bytes are written.
	 */
	public static byte[] jpgBild(String bildpfad) {
		Bitmap bmp = BitmapFactory.decodeFile(bildpfad);
		ByteArrayOutputStream bao1 = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bao1);
		bmp.recycle();
		return bao1.toByteArray();
	}
	
	/**
	 * Same as jpgBild but encodes PNG, which is lossless, so the quality argument has no effect.
	 */
	public static byte[] pngBild(String bildpfad) {
		Bitmap bmp = BitmapFactory.decodeFile(bildpfad);
		ByteArrayOutputStream bao1 = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bao1);
		bmp.recycle();
		return bao1.toByteArray();
	}

	/**
	 * Sends authcode and fehler back as extras with RESULT_OK, even when fehler is "TRUE"; the
	 * caller has to check the flag.
	 */
	public void ende() {
		Intent i = new Intent();
		i.putExtra("authcode", authcode);
		i.putExtra("fehler", fehler);
		setResult(RESULT_OK, i);
		super.finish();
	}

	/**
	 * Ends the activity with RESULT_CANCELED and no extras.
	 */
	public void abbruch() {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		super.finish();
	}

	/**
	 * Background upload; its result string is always null, and the real outcome is written into
	 * the outer fields authcode and fehler.
	 */
	public class Postkartesenden extends AsyncTask<Void, Integer, String> {
		public ProgressBar pd;
		TextView Info;
		/**
		 * Set to the entity's length just before sending, so progress callbacks during the
		 * transfer can work out a percentage.
		 */
		long totalSize;
		final Dialog dialog = new Dialog(Senden.this,
				R.style.MyDialogTheme);
		String fehlerLog = "";

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot dismiss the dialog while the upload runs; only
			// onPostExecute closes it.
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) Senden.this.getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) Senden.this.findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.senden_title));
			DialogTitle.setTypeface(Change.getTypeFace(Senden.this.getApplicationContext()));
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.senden_dialog));
			DialogText.setTypeface(Change.getTypeFace(Senden.this.getApplicationContext()));
			Info = (TextView) layout.findViewById(R.id.ProgressInfo);
			Info.setText(getResources().getString(R.string.uploadinfo));
			Info.setTypeface(Change.getTypeFace(Senden.this.getApplicationContext()));
			pd = (ProgressBar) layout.findViewById(R.id.MyProgressBar);
			dialog.setContentView(layout);
			dialog.show();
			pd.setIndeterminate(false);
			// A determinate bar from 0 to 100 matches the whole percentages that publishProgress
			// sends.
			pd.setMax(100);

		}

		@Override
		protected String doInBackground(Void... params) {
			String responseString = null;

			try {

				CustomMultipartEntity entity = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Example: 512000 of 2048000 bytes sent gives (0.25 * 100) = 25
								// after the int cast.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				// daten an den server schicken
				entity.addPart("device", new StringBody(Selnonia.device, Charset.forName("UTF-8")));
				entity.addPart("app", new StringBody(getResources().getString(R.string.appnamepfad), Charset.forName("UTF-8")));
				entity.addPart("model",
						new StringBody(Brand + " " + Model + " " + "Android:"
								+ AndroidVersion + " " + "; " + "RAM: " + Selnonia.MEMORY + "MB" + "; "
								+ "Netz: " + verbindung + " " + "; " + "Abs.:"
								+ Locale.getDefault().getISO3Country().toString() + " " + "; "
								+ "APP: " + getResources().getString(R.string.appnamepfad) + " v. " + clientApiVersion, Charset.forName("UTF-8")));
				entity.addPart("devid", new StringBody(serial, Charset.forName("UTF-8")));
				entity.addPart("termin", new StringBody(Selnonia.Versandtermin, Charset.forName("UTF-8")));
				// Tells the server that each image part comes with a matching hashN part.
				entity.addPart("hashaktiv", new StringBody("true", Charset.forName("UTF-8")));

				Cursor c = DB.rawQuery("SELECT " + "_id" + ", " + "Zeit" + ", "
						+ "Name" + ", " + "Zusatz" + ", " + "Strasse" + ", "
						+ "Plz" + ", " + "Stadt" + ", " + "Land" + ", "
						+ "Ac" + ", " + "Adressformat" + ", " + "Grusstext"
						+ ", " + "Bildpfad" + ", " + "Fonttype" + ", "
						+ "Bildpfadbackside" + ", " + "Textcolor" + ", "
						+ "Signaturbildpfad" + ", " + "Format" + " FROM "
						+ tableName + ";", null);

				// Suffix counter for the part names (image0, name0, ...); it only grows after a
				// row has been added in full, so a row that fails passes its index on to the next
				// row.
				int i = 0;
				while (c.moveToNext()) {
					try {
						// Float.toString(2) is "2.0", and cutting the last two characters gives
						// "2".
						si = Float.toString(i);
						si = si.substring(0, si.length() - 2);
						String bildpfad = c.getString(c
								.getColumnIndex("Bildpfad"));
						// Bild schicken
						if (!bildpfad.equals(Bildcheck)) {
							File Bildfile = new File(bildpfad);
							entity.addPart("hash" + si, new StringBody(HashFromFile(Bildfile), Charset.forName("UTF-8")));
							entity.addPart("image" + si, new FileBody(Bildfile));
						}
						// Signatur checken
						String signaturbildpfad = c.getString(c
								.getColumnIndex("Signaturbildpfad"));
						// Signatur schicken, wenn vorhanden
						if (signaturbildpfad.equals("")) {
							// signaturcheckN tells the server whether a signature file goes with
							// row N.
							entity.addPart("signaturcheck" + si,
								new StringBody("false", Charset.forName("UTF-8")));
						}
						if (!signaturbildpfad.equals("")) {
							entity.addPart("signaturcheck" + si,
									new StringBody("true", Charset.forName("UTF-8")));
							// Signatur schicken, wenn nötig
							if (!signaturbildpfad.equals(Sigcheck)) {
								File Sigfile = new File(signaturbildpfad);
								entity.addPart("signatur" + si, new FileBody(Sigfile));
							}
						}
						datum = c.getString(c.getColumnIndex("Zeit"));
						adressformat = c.getString(c
								.getColumnIndex("Adressformat"));
						plz = c.getString(c.getColumnIndex("Plz"));
						stadt = c.getString(c.getColumnIndex("Stadt"));
						ac = c.getString(c.getColumnIndex("Ac"));
						// Adresse, wenn nötig
						if (!adressformat.equals("bild")) {
							if (adressformat.equals("Standard")) {
								neustadt = plz + " " + stadt;
								zeilen = "4";
							}
							if (adressformat.equals("Zusatz")) {
								neustadt = plz + " " + stadt;
								zeilen = "5";
							}
							if (adressformat.equals("Us")) {
								neustadt = stadt + ", " + ac + " " + plz;
								zeilen = "5";
							}
							if (adressformat.equals("Sonder")) {
								neustadt = stadt;
								zeilen = "5";
							}
							entity.addPart("name" + si,new StringBody(c.getString(c.getColumnIndex("Name")), Charset.forName("UTF-8")));
							entity.addPart("zusatz" + si,new StringBody(c.getString(c.getColumnIndex("Zusatz")), Charset.forName("UTF-8")));
							entity.addPart("strasse" + si,new StringBody(c.getString(c.getColumnIndex("Strasse")), Charset.forName("UTF-8")));
							entity.addPart("stadt" + si, new StringBody(neustadt, Charset.forName("UTF-8")));
							entity.addPart("land" + si, new StringBody(c.getString(c.getColumnIndex("Land")), Charset.forName("UTF-8")));
							entity.addPart("zeilen" + si, new StringBody(zeilen, Charset.forName("UTF-8")));
						}
						// Adressbild, wenn nötig (mit PNG!)
						if (adressformat.equals("bild")) {
							// The address was saved as a PNG named after the row's Zeit value, so
							// datum must be read before this line.
							String adressbild = spenbildpath + "Adresse/Adresse" + datum + ".png";
							File Adressfile = new File(adressbild);
							entity.addPart("adressbild" + si, new FileBody(Adressfile));
							entity.addPart("land" + si, new StringBody(c.getString(c.getColumnIndex("Land")), Charset.forName("UTF-8")));
						}
						// Backside vorbereiten
						String textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
						// Gruß schicken, wenn kein Textbild
						if (!textformat.equals("bild")) {
							entity.addPart("grusstext" + si, new StringBody(c.getString(c.getColumnIndex("Grusstext")), Charset.forName("UTF-8")));
						}
						// Textbild schicken, wenn nötig (mit PNG!)
						if (textformat.equals("bild")) {
							// Like the address image, the PNG name relies on datum from this row.
							String textbild = spenbildpath + "Text/Text" + datum + ".png";
							File Textfile = new File(textbild);
							entity.addPart("textbild" + si, new FileBody(Textfile));
						}
						// Fonttype und Font-Color schicken
						entity.addPart("fonttype" + si, new StringBody(c.getString(c.getColumnIndex("Fonttype")), Charset.forName("UTF-8")));
						entity.addPart("textcolor" + si, new StringBody(c.getString(c.getColumnIndex("Textcolor")), Charset.forName("UTF-8")));
						// Format schicken
						entity.addPart("format" + si, new StringBody(c.getString(c.getColumnIndex("Format")), Charset.forName("UTF-8")));
						// Positionen zur Überprüfung
						Bildcheck = bildpfad;
						i++;
					} catch (Throwable t) {
						Textfile.logText(t.toString() + "--> Senden.PaketPacken");
						fehlerLog = "OOM";
						fehler  = "TRUE";
					}
				}
				// DB schließen
				c.close();
				// SERVER
				final HttpPost httppost = new HttpPost(
						"https://www.upload-host.example/apps/android/beta-getpostcards30.php");
				HttpParams httpParameters = new BasicHttpParams();
				// 300000 ms is five minutes, both for setting up the connection and for each wait
				// on the socket.
				int timeoutConnection = 300000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 300000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				final DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				// Must be set before execute, because the progress listener divides by it while
				// the body is being written.
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or higher, which the outer catch turns into fehler "TRUE".
				authcode = httpClient.execute(httppost, responseHandler);
				httpClient.getConnectionManager().shutdown();
				totalSize = 0;
			} catch (Throwable t) {
				// Any failure while building or sending the request ends up here and is logged;
				// authcode keeps its earlier value.
				Textfile.logText(t.toString() + "--> Senden.SendData");
				fehlerLog = "OOM";
				fehler = "TRUE";
			}
			return responseString;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
			// Turns 25 into "25.0" and then "25", so the label reads "25 %".
			String a = Float.toString(progress[0]);
			if (a.endsWith(".0")) {
				a = a.substring(0, a.length() - 2);
			}
			Info.setText(a + " %");
		}

		@Override
		protected void onPostExecute(String sResponses) {
			// The dialog is dismissed before the result is returned, because ende finishes the
			// activity.
			dialog.dismiss();
			p1 = "";
			sig = "";
			// Garbage Collector starten
			System.gc();
			// Hands back authcode and fehler whether the upload worked or not.
			Senden.this.ende();
		}

	}

}
