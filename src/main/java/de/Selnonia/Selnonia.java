package de.Selnonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.Selnonia.Hilfe.Support;
import de.Selnonia.Note.R;
import de.Selnonia.Settings.Settings;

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
	public static String lang, MEMORY, logpath, clientApiVersion;
	public static String id_front = "front.png", id_back = "back.jpg";
	public static Context mContext;
	public static int display_width;
	public static File CachePath, ImageFile, BackFile;
	public static String ImageFilePath, BackFilePath;
	public static Uri ImportUri;
	public static SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	public static String datum, WHAT = "", Was = "", Versandtermin = "";
	public static boolean InsArchivSpeichern, original, lowMem;
	public static String OriginalBild = "";
	public static int OriginalWeit, OriginalHoch, Paintcolor;
	public static int texthilfelayer, texthilfecountlayertext, texthilfelayercenter, texthilfecount;
	public static String grusstext, name, zusatz, strasse, plz, stadt, land, ac;
	public static String textcolor, adresscolor, fonttype, textformat, adressformat;
	public static String textsize, format, spacing, signaturbildpfad, SigX, SigY;
	public static String thumb, bildpfad;

	static final int START = 1, AUSWAHL = 2, BILD = 3, TEXT = 4;

	int[] menuicons = { R.drawable.icon_import, R.drawable.icon_edit, R.drawable.icon_vorlage, R.drawable.icon_settings,
			R.drawable.icon_info, R.drawable.icon_email };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		display_width = getResources().getDisplayMetrics().widthPixels;
		lang = Locale.getDefault().getLanguage();
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(0);
		MEMORY = df.format(Runtime.getRuntime().maxMemory() / (1024 * 1024));
		try {
			clientApiVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			clientApiVersion = "";
		}
		CachePath = getExternalCacheDir();
		logpath = new File(CachePath, "log.txt").getPath();
		if (savedInstanceState == null) {
			neueKarte();
			startActivityForResult(new Intent(this, Start.class), START);
		}

		setContentView(R.layout.selnonia_main);
		String[] mStrings = getResources().getStringArray(R.array.menu);
		myMenu[] menudata = new myMenu[mStrings.length];
		for (int i = 0; i < mStrings.length; i++) {
			menudata[i] = new myMenu(menuicons[i], mStrings[i]);
		}
		ListView mList = (ListView) findViewById(R.id.sidebar_list);
		mList.setAdapter(new myMenuAdapter(this, R.layout.menu_items, menudata));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (menuicons[position]) {
				case R.drawable.icon_import:
					bildwahl();
					break;
				case R.drawable.icon_edit:
					text();
					break;
				case R.drawable.icon_vorlage:
					startActivityForResult(new Intent(Selnonia.this, Auswahl.class), AUSWAHL);
					break;
				case R.drawable.icon_settings:
					startActivity(new Intent(Selnonia.this, Settings.class));
					break;
				case R.drawable.icon_info:
					startActivity(new Intent(Selnonia.this, Info.class));
					break;
				case R.drawable.icon_email:
					Intent i = new Intent(Selnonia.this, Support.class);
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
		final String[] was = { "ID_AUFNEHMEN", "ID_GALERIE", "ID_VORLAGE" };
		String[] titel = { getString(R.string.camera), getString(R.string.gallery), getString(R.string.vorlagen) };
		new AlertDialog.Builder(this).setItems(titel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				bild(was[which]);
			}
		}).show();
	}

	public void bild(String quelle) {
		Was = quelle;
		ImageFile = new File(CachePath, "bild.jpg");
		ImageFilePath = ImageFile.getPath();
		startActivityForResult(new Intent(this, Bild.class), BILD);
	}

	public void text() {
		Intent i = new Intent(this, Text.class);
		i.putExtra("grusstext", grusstext);
		i.putExtra("datum", datum);
		startActivityForResult(i, TEXT);
	}

	/**
	 * Sets the card fields to those of an empty card with a new time stamp and working picture.
	 */
	public static void neueKarte() {
		datum = timeStampFormat.format(new Date());
		ImageFile = new File(CachePath, "bild.jpg");
		ImageFilePath = ImageFile.getPath();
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
		if (requestCode == START && Intent.ACTION_SEND.equals(getIntent().getAction())) {
			ImportUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			bild("ID_CHOOSER");
		}
		if (requestCode == AUSWAHL && resultCode == RESULT_OK) {
			WHAT = data.getStringExtra("auswahl");
		}
	}
}
