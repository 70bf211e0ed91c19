/*
 * Holds the card being made in static fields that the other screens read and write, and steers the
 * app through request codes. onCreate fills the device and app values, resets the card and opens
 * the splash on a fresh start, then builds the side menu whose taps open the editors, cart,
 * archive, settings and help. onActivityResult chains the steps that follow one another: picture
 * to front editor, automatic back side to manual back side, saving to cart, cart to sending,
 * sending to payment, payment to the finish screen and a status-bar notice.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import de.Selnonia.Archiv.Archiv;
import de.Selnonia.DB.DBHelperLogin;
import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Login.Kundenbereich;
import de.Selnonia.Login.KundenbereichV2;
import de.Selnonia.Login.Login;
import de.Selnonia.Login.RegistrierenV2;
import de.Selnonia.Note.R;
import de.Selnonia.SPen.SpenAdresse;
import de.Selnonia.SPen.SpenText;
import de.Selnonia.Settings.Settings;
import de.Selnonia.SundB.Bezahlen;
import de.Selnonia.SundB.Senden;
import de.Selnonia.Warenkorb.Warenkorb;
import de.Selnonia.layer.DragActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher: holds the card and app state every screen shares, runs the splash and opens the
 * screens from its menu.
 */
public class Selnonia extends Activity {

	public static String appname = "Selnonia";
	public static String appnamepfad = "Selnonia";
	public static String DBName = "selnonia.db";
	public static String device = "android";
	/**
	 * lang is the device's language code, MEMORY the heap limit in whole megabytes, logpath the
	 * log file in the external cache and clientApiVersion the app's version name or "" if it can't
	 * be read; onCreate sets all four.
	 */
	public static String lang, MEMORY, logpath, clientApiVersion;
	public static String id_front = "front.png", id_back = "back.jpg";
	/**
	 * The application context, so it outlives this activity.
	 */
	public static Context mContext;
	public static int display_width;
	/**
	 * CachePath is the external cache directory; ImageFile is the working picture bild.jpg inside
	 * it, set again by neueKarte and bild.
	 */
	public static File CachePath, ImageFile, BackFile;
	public static String ImageFilePath, BackFilePath;
	/**
	 * The stream of a picture shared into the app, taken when the splash returns.
	 */
	public static Uri ImportUri;
	/**
	 * Gives 15-character stamps of digits and one underscore, which sort by time as plain strings.
	 */
	public static SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * datum is the card's time stamp, renewed by neueKarte and after each save; WHAT is the choice
	 * Auswahl returned; Was is the source key bild hands over.
	 */
	public static String datum, WHAT = "", Was = "", Versandtermin = "";
	/**
	 * InsArchivSpeichern is set by speichern just before the save screen starts.
	 */
	public static boolean InsArchivSpeichern, original, lowMem;
	public static String OriginalBild = "";
	public static int OriginalWeit, OriginalHoch, Paintcolor;
	public static int texthilfelayer, texthilfecountlayertext, texthilfelayercenter, texthilfecount;
	/**
	 * Greeting and address lines; adresseingabe fills them and neueKarte empties them.
	 */
	public static String grusstext, name, zusatz, strasse, plz, stadt, land, ac;
	/**
	 * Text and back-side layout values; neueKarte sets their defaults and each back-side editor
	 * reply overwrites those it carries.
	 */
	public static String textcolor, adresscolor, fonttype, textformat, adressformat;
	public static String textsize, format, spacing, signaturbildpfad, SigX, SigY;
	public static String thumb, bildpfad;

	/** The front's background colour as the front editor last returned it. */
	private static String backpaint = "#FFFFFF";

	/**
	 * Each code is distinct, because onActivityResult tells the replies apart by these alone.
	 */
	static final int START = 1, AUSWAHL = 2, BILD = 3, TEXT = 4, RUCKSEITE_AUTO = 5, RUCKSEITE = 6,
			SPEICHERN = 7, WARENKORB = 8, SENDEN = 9, BEZAHLEN = 10, FERTIG = 11, LOGIN = 12, STIFT = 13, VORDERSEITE = 14;

	/**
	 * Paired by index with the strings of R.array.menu, so that array must have no more entries
	 * than these twelve icons.
	 */
	int[] menuicons = { R.drawable.icon_import, R.drawable.icon_edit, R.drawable.icon_adresse,
			R.drawable.icon_turn, R.drawable.icon_save, R.drawable.icon_shoppingcart, R.drawable.icon_load,
			R.drawable.icon_kundenkonto, R.drawable.icon_vorlage, R.drawable.icon_settings,
			R.drawable.icon_info, R.drawable.icon_email };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		display_width = getResources().getDisplayMetrics().widthPixels;
		lang = Locale.getDefault().getLanguage();
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(0);
		// maxMemory is in bytes; dividing by 1048576 gives whole megabytes, e.g. 268435456 becomes
		// "256".
		MEMORY = df.format(Runtime.getRuntime().maxMemory() / (1024 * 1024));
		try {
			clientApiVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package info leaves the version empty rather than stopping the start.
			clientApiVersion = "";
		}
		CachePath = getExternalCacheDir();
		logpath = new File(CachePath, "log.txt").getPath();
		// Only a fresh start resets the card and shows the splash; a recreated activity keeps the
		// restored card.
		if (savedInstanceState == null) {
			neueKarte();
			// The splash's return (START) is where a picture shared into the app is picked up.
			startActivityForResult(new Intent(this, Start.class), START);
		}
		// A launch carrying extendedTitle shows its title and text once, then StatusbarNotificator
		// is started with aktion "clear".
		if (savedInstanceState == null && getIntent().hasExtra("extendedTitle")) {
			new AlertDialog.Builder(this).setTitle(getIntent().getStringExtra("extendedTitle"))
					.setMessage(getIntent().getStringExtra("extendedText")).setPositiveButton(R.string.ok, null).show();
			startActivity(new Intent(this, StatusbarNotificator.class).putExtra("aktion", "clear"));
		}

		setContentView(R.layout.selnonia_main);
		// One menu entry per string, each taking the icon at the same index.
		String[] mStrings = getResources().getStringArray(R.array.menu);
		myMenu[] menudata = new myMenu[mStrings.length];
		for (int i = 0; i < mStrings.length; i++) {
			menudata[i] = new myMenu(menuicons[i], mStrings[i]);
		}
		ListView mList = (ListView) findViewById(R.id.sidebar_list);
		mList.setAdapter(new myMenuAdapter(this, R.layout.menu_items, menudata));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The switch is on the icon, not the position, so each action stays with its icon
				// if the order changes.
				switch (menuicons[position]) {
				case R.drawable.icon_import:
					bildwahl();
					break;
				case R.drawable.icon_edit:
					stift(SpenText.class, new Runnable() {
						public void run() {
							text();
						}
					});
					break;
				case R.drawable.icon_adresse:
					stift(SpenAdresse.class, new Runnable() {
						public void run() {
							adresse();
						}
					});
					break;
				case R.drawable.icon_turn:
					// The automatic back side comes first; its reply then opens the manual one.
					startActivityForResult(new Intent(Selnonia.this, RuckseiteBild_auto.class), RUCKSEITE_AUTO);
					break;
				case R.drawable.icon_kundenkonto:
					konto();
					break;
				case R.drawable.icon_vorlage:
					startActivityForResult(new Intent(Selnonia.this, Auswahl.class), AUSWAHL);
					break;
				case R.drawable.icon_save:
					inWarenkorb();
					break;
				case R.drawable.icon_shoppingcart:
					startActivityForResult(new Intent(Selnonia.this, Warenkorb.class), WARENKORB);
					break;
				case R.drawable.icon_load:
					startActivity(new Intent(Selnonia.this, Archiv.class));
					break;
				case R.drawable.icon_settings:
					startActivity(new Intent(Selnonia.this, Settings.class));
					break;
				case R.drawable.icon_info:
					startActivity(new Intent(Selnonia.this, Info.class));
					break;
				case R.drawable.icon_email:
					Intent i = new Intent(Selnonia.this, Support.class);
					// The support screen gets the heap limit computed in onCreate.
					i.putExtra("MEMORY", MEMORY);
					startActivity(i);
					break;
				}
			}
		});
	}

	/**
	 * Asks for the picture's source and lets Bild bring it into the working file.
	 */
	public void bildwahl() {
		// Source keys in the same order as the dialog titles, so the tapped index picks the key.
		final String[] was = { "ID_AUFNEHMEN", "ID_GALERIE", "ID_VORLAGE", "ID_FACEBOOK", "ID_INSTAGRAM" };
		String[] titel = { getString(R.string.camera), getString(R.string.gallery), getString(R.string.vorlagen),
				getString(R.string.facebook), getString(R.string.instagram) };
		new AlertDialog.Builder(this).setItems(titel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bild(was[which]);
			}
		}).show();
	}

	/**
	 * Stores the source in Was, points the working picture at bild.jpg and starts the import; its
	 * BILD reply opens the front editor.
	 */
	public void bild(String quelle) {
		Was = quelle;
		ImageFile = new File(CachePath, "bild.jpg");
		ImageFilePath = ImageFile.getPath();
		startActivityForResult(new Intent(this, Bild.class), BILD);
	}

	/**
	 * On an S Pen device asks whether to write by pen or by keyboard; elsewhere takes the keyboard.
	 */
	public void stift(final Class<?> spen, final Runnable tastatur) {
		// Without S Pen the keyboard path runs at once, with no dialog.
		if (!SamsungCheck.isSpen(this)) {
			tastatur.run();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.stift_text_titel).setMessage(R.string.stift_text_dialog)
				.setPositiveButton(R.string.stift_stift, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivityForResult(new Intent(Selnonia.this, spen), STIFT);
					}
				}).setNegativeButton(R.string.stift_tastatur, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tastatur.run();
					}
				}).show();
	}

	/**
	 * Hands the current greeting and time stamp to the text editor under TEXT.
	 */
	public void text() {
		Intent i = new Intent(this, Text.class);
		i.putExtra("grusstext", grusstext);
		i.putExtra("datum", datum);
		startActivityForResult(i, TEXT);
	}

	/**
	 * Asks for the address format, then takes the address by keyboard.
	 */
	public void adresse() {
		// Format keys in the same order as the titles; the chosen key is stored only when the
		// address is confirmed.
		final String[] formate = { "Standard", "Zusatz", "Us", "Sonder" };
		String[] titel = { getString(R.string.Adress_eu), getString(R.string.Adress_eu2),
				getString(R.string.Adress_us), getString(R.string.Adress_andere) };
		new AlertDialog.Builder(this).setItems(titel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				adresseingabe(formate[which]);
			}
		}).show();
	}

	/**
	 * Shows the seven address fields filled with the current values; only the OK button copies
	 * them back, so closing the dialog otherwise leaves the address and format as they were.
	 */
	public void adresseingabe(final String adressformat) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.adresse);
		// The ids, the values and the copy-back below all use the order name, addition, street,
		// postcode, city, country, ac.
		final int[] ids = { R.id.Name, R.id.Zusatz, R.id.Strasse, R.id.Plz, R.id.Stadt, R.id.Land, R.id.Ac };
		String[] werte = { name, zusatz, strasse, plz, stadt, land, ac };
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(werte[i]);
		}
		dialog.findViewById(R.id.AdresseOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] w = new String[ids.length];
				for (int i = 0; i < ids.length; i++) {
					w[i] = ((EditText) dialog.findViewById(ids[i])).getText().toString();
				}
				name = w[0];
				zusatz = w[1];
				strasse = w[2];
				plz = w[3];
				stadt = w[4];
				land = w[5];
				ac = w[6];
				// Qualified because the parameter hides the static field of the same name.
				Selnonia.adressformat = adressformat;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Asks whether the card goes into the archive too, saves it into the cart and opens the cart.
	 */
	public void inWarenkorb() {
		new AlertDialog.Builder(this).setTitle(R.string.archivspeichern1).setMessage(R.string.archivspeichern2)
				.setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						speichern(true);
					}
				}).setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						speichern(false);
					}
				}).show();
	}

	public void speichern(boolean insArchiv) {
		// Stored in the shared static field before the save screen is started under SPEICHERN.
		InsArchivSpeichern = insArchiv;
		startActivityForResult(new Intent(this, SaveDataArchiv.class), SPEICHERN);
	}

	/**
	 * Opens the customer account with the signed-in customer, if any.
	 */
	public void konto() {
		// Empty strings when nobody is signed in, so Login gets three extras either way.
		String[] login = login(this);
		Intent i = new Intent(this, Login.class);
		i.putExtra("user", login[0]);
		i.putExtra("pass", login[1]);
		i.putExtra("username", login[2]);
		startActivityForResult(i, LOGIN);
	}

	/** User, password and name of the signed-in customer; "" each when nobody is signed in. */
	public static String[] login(Context context) {
		// Defaults so callers can index 0 to 2 even when the table has no row.
		String[] login = { "", "", "" };
		DBHelperLogin dbHelper = new DBHelperLogin(context);
		Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT User, Pass, Username FROM login", null);
		// Only the first row of the login table is used.
		if (c.moveToFirst()) {
			login = new String[] { c.getString(0), c.getString(1), c.getString(2) };
		}
		c.close();
		dbHelper.close();
		return login;
	}

	/**
	 * The string under key, or wert when the intent lacks that key; e.g. extra(data, "textsize",
	 * "30") with no textsize extra returns "30", so a reply changes only the fields it carries.
	 */
	static String extra(Intent data, String key, String wert) {
		return data.hasExtra(key) ? data.getStringExtra(key) : wert;
	}

	/**
	 * Sets the card fields to those of an empty card with a new time stamp and working picture.
	 */
	public static void neueKarte() {
		// A fresh stamp for the new card.
		datum = timeStampFormat.format(new Date());
		ImageFile = new File(CachePath, "bild.jpg");
		ImageFilePath = ImageFile.getPath();
		// Chained so that greeting and all seven address lines become "".
		grusstext = name = zusatz = strasse = plz = stadt = land = ac = "";
		textcolor = adresscolor = "#000000";
		fonttype = "";
		textformat = "text";
		adressformat = "Standard";
		textsize = "30";
		format = "normal";
		spacing = "1.0";
		signaturbildpfad = SigX = SigY = "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On the splash's return, a launch by a share intent takes its EXTRA_STREAM as the picture
		// and starts the import with source ID_CHOOSER.
		if (requestCode == START && Intent.ACTION_SEND.equals(getIntent().getAction())) {
			ImportUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			bild("ID_CHOOSER");
		}
		// Both back-side editors reply with the same extras; any extra left out keeps the field's
		// old value.
		if ((requestCode == RUCKSEITE_AUTO || requestCode == RUCKSEITE) && resultCode == RESULT_OK) {
			textsize = extra(data, "textsize", textsize);
			format = extra(data, "format", format);
			spacing = extra(data, "spacing", spacing);
			signaturbildpfad = extra(data, "signaturbildpfad", signaturbildpfad);
			SigX = extra(data, "SigX", SigX);
			SigY = extra(data, "SigY", SigY);
			textcolor = extra(data, "textcolor", textcolor);
			fonttype = extra(data, "fonttype", fonttype);
			adressformat = extra(data, "adressformat", adressformat);
			textformat = extra(data, "textformat", textformat);
			// Only the automatic editor leads on to the manual one; the manual one's RUCKSEITE
			// reply passes through this block and stops.
			if (requestCode == RUCKSEITE_AUTO) {
				startActivityForResult(new Intent(this, RuckseiteBild.class), RUCKSEITE);
			}
		}
		if (requestCode == SPEICHERN && resultCode == RESULT_OK) {
			// A new stamp after each save, so the next card saved gets its own time stamp; the
			// cart then opens.
			datum = timeStampFormat.format(new Date());
			startActivityForResult(new Intent(this, Warenkorb.class), WARENKORB);
		}
		if (requestCode == WARENKORB && data != null && "NEUE".equals(data.getStringExtra("AKTION"))) {
			// The cart's NEUE reply starts a new, empty card.
			neueKarte();
		}
		if (requestCode == WARENKORB && data != null && "SENDEN".equals(data.getStringExtra("AKTION"))) {
			startActivityForResult(new Intent(this, Senden.class), SENDEN);
		}
		// delete_Termin runs on every return from sending and on every return from the cart unless
		// the cart asked to send; a cart reply of SENDEN thus leaves it until sending has
		// returned.
		if (requestCode == SENDEN || (requestCode == WARENKORB && (data == null || !"SENDEN".equals(data.getStringExtra("AKTION"))))) {
			Warenkorb.delete_Termin();
		}
		if (requestCode == SENDEN && resultCode == RESULT_OK) {
			// A reply with fehler "TRUE" only shows the failure; otherwise payment starts with the
			// returned authcode and the stored login.
			if ("TRUE".equals(data.getStringExtra("fehler"))) {
				new AlertDialog.Builder(this).setTitle(R.string.send_fail_title).setMessage(R.string.send_fail_dialog)
						.setPositiveButton(R.string.ok, null).show();
			} else {
				String[] login = login(this);
				Intent i = new Intent(this, Bezahlen.class);
				i.putExtra("authcode", data.getStringExtra("authcode"));
				i.putExtra("user", login[0]);
				i.putExtra("pass", login[1]);
				startActivityForResult(i, BEZAHLEN);
			}
		}
		// Only a payment reply with aktion "ok" empties the cart table and opens the finish
		// screen.
		if (requestCode == BEZAHLEN && resultCode == RESULT_OK && "ok".equals(data.getStringExtra("aktion"))) {
			DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(this);
			dbHelper.getWritableDatabase().delete(SaveDataArchiv.tableName_Warenkorb, null, null);
			dbHelper.close();
			startActivityForResult(new Intent(this, Fertig.class), FERTIG);
		}
		// Any return from the finish screen, whatever its result, posts the status-bar notice.
		if (requestCode == FERTIG) {
			Intent i = new Intent(this, StatusbarNotificator.class);
			i.putExtra("aktion", "go");
			i.putExtra("title", getString(R.string.noti_titel));
			i.putExtra("text", getString(R.string.noti_text));
			i.putExtra("detail", getString(R.string.noti_detail));
			startActivity(i);
		}
		if (requestCode == LOGIN && data != null) {
			// Login's info picks the next screen: "ok" the customer area with the user name, "reg"
			// registration, "newpass" the second customer area; any other value opens nothing.
			String info = data.getStringExtra("info");
			Intent i = null;
			if ("ok".equals(info)) {
				i = new Intent(this, Kundenbereich.class).putExtra("username", data.getStringExtra("username"));
			}
			if ("reg".equals(info)) {
				i = new Intent(this, RegistrierenV2.class);
			}
			if ("newpass".equals(info)) {
				i = new Intent(this, KundenbereichV2.class);
			}
			if (i != null) {
				// Each chosen screen gets the user and password Login returned.
				startActivity(i.putExtra("user", data.getStringExtra("user")).putExtra("pass", data.getStringExtra("pass")));
			}
		}
		if (requestCode == BILD && resultCode == RESULT_OK) {
			// A picture taken in opens the front editor with the background colour it last
			// returned.
			startActivityForResult(new Intent(this, DragActivity.class).putExtra("Backpaint", backpaint), VORDERSEITE);
		}
		if (requestCode == VORDERSEITE && resultCode == RESULT_OK) {
			// Kept so the next front-editor start begins with this colour.
			backpaint = data.getStringExtra("Backpaint");
		}
		if (requestCode == AUSWAHL && resultCode == RESULT_OK) {
			// The template choice is stored in WHAT.
			WHAT = data.getStringExtra("auswahl");
		}
	}
}
