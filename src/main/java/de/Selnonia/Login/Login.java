/*
 * Runs the sign-in and sign-up screens as an Activity that is started with user, pass and username
 * extras and always hands its outcome back through ende as a result Intent. onCreate picks between
 * the credential form and the already-signed-in dialog by whether user is empty. The form's OK
 * button leads through check_pass to the check task, which posts the credentials to a server and
 * treats any reply other than empty or FALSE as the username. The sign-up path runs registrierung,
 * check_reg and the checkReg task, then reg_positiv or reg_negativ depending on whether the reply
 * is exactly TRUE. Form values live in the activity's String fields so reopened dialogs are
 * refilled from them, and a ticked remember box makes speichern write the login to a local SQLite
 * table that delete empties on logout.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.DB.DBHelperLogin;
import de.Selnonia.Info;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.RegInfo;
import de.Selnonia.TypeFace.Change;

import java.nio.charset.Charset;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Login extends Activity {

	public static final int version = 49;

	/**
	 * Database file and table used by both speichern and delete.
	 */
	public static String DBName = "selnonia.db";
	public static String tableName = "login";

	public static String appname = Selnonia.appname;
	public static String appnamepfad = Selnonia.appnamepfad;

	/**
	 * Request codes for the Info and RegInfo screens; onActivityResult does not branch on them.
	 */
	private static final int INFO = 11;
	private static final int REGINFO = 51;
	private ProgressDialog dialog1;

	/**
	 * State shared by the dialogs, the background tasks and ende: user, pass and username go back
	 * to the caller; the reg_ fields keep the sign-up form contents between re-shows;
	 * user_response and reg_response are written off the UI thread and read in onPostExecute;
	 * isChecked is "1" when the remember box was ticked and "" otherwise.
	 */
	String user = "", pass = "", username = "", info = "", reg_name = "",
			reg_nachname = "", reg_email1 = "", reg_email2 = "",
			user_response = "", reg_response = "", isChecked = "",
			device = "android";

	/**
	 * 1 when the newsletter box was ticked, else 0; checkReg turns it into the text "true" or
	 * "false".
	 */
	int Newsletter = 0;

	CheckBox check;

	EditText User, Pass;

	/**
	 * Holds whichever custom dialog is current; dialog(), eingeloggt() and the check task each
	 * replace it, and the listeners dismiss whatever it refers to at click time.
	 */
	Dialog dialog;

	public SQLiteDatabase DB;

	public String DBPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue);

		// The caller must supply an extras Bundle; a missing "user" entry leaves user null and the
		// equals call below throws.
		Bundle extras = getIntent().getExtras();
		user = extras.getString("user");
		pass = extras.getString("pass");
		username = extras.getString("username");

		// An empty user means nobody is signed in, so the credential form is shown; otherwise the
		// logout/continue dialog.
		if (user.equals("")) {
			dialog();
		} else {
			eingeloggt();
		}
	}

	public void dialog() {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mylogindialog,
				(ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(this.getResources().getString(R.string.Login));
		DialogTitle.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(this.getResources().getString(
				R.string.massagelogin)));
		DialogText.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		User = (EditText) layout.findViewById(R.id.editText1);
		User.setHint(this.getResources().getString(R.string.emailHint));
		// Prefilling from the fields keeps what was typed when the form is reopened after a
		// validation or login failure.
		if (!user.equals("")) {
			User.setText(user);
		}
		Pass = (EditText) layout.findViewById(R.id.editText2);
		Pass.setHint(this.getResources().getString(R.string.passHint));
		if (!pass.equals("")) {
			Pass.setText(pass);
		}
		check = (CheckBox) layout.findViewById(R.id.checkBox1);

		check.setText(this.getResources().getString(R.string.logcheckText));
		// Umwandlung dp->px
		final float scale = this.getResources().getDisplayMetrics().density;
		// Adds 10 dp of left padding in pixels; the +0.5 rounds before truncation, e.g. density
		// 1.5 gives 15.5, cast to 15 px.
		check.setPadding(check.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
				check.getPaddingTop(), check.getPaddingRight(),
				check.getPaddingBottom());

		// Restores the remember box from isChecked so a retry keeps the earlier choice.
		if (isChecked.equals("")) {
			check.setChecked(false);
		} else {
			check.setChecked(true);
		}

		Button regButton = (Button) layout.findViewById(R.id.Reg);
		regButton.setText(this.getResources().getString(R.string.regbutton));
		regButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes the activity with info "reg"; what happens next is up to the caller
				// reading the result.
				ende("reg");
			}
		});
		Button newPass = (Button) layout.findViewById(R.id.Passver);
		newPass.setText(this.getResources().getString(R.string.verbutton));
		newPass.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ende("newpass");
			}
		});

		Button positiv = (Button) layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		Button negativ = (Button) layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(this.getApplicationContext()));

		positiv.setVisibility(View.VISIBLE);
		negativ.setVisibility(View.VISIBLE);

		positiv.setText(this.getResources().getString(R.string.Oklogin));

		negativ.setText(this.getResources().getString(R.string.Abbrechenlogin));

		dialog.setContentView(layout);

		// The checkbox and text are copied into the fields before check_pass, because check_pass
		// and the check task read only the fields.
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (check.isChecked()) {
					isChecked = "1";
				} else {
					isChecked = "";
				}
				user = User.getText().toString();
				pass = Pass.getText().toString();
				check_pass();
			}
		});
		// Unlike a plain cancel, this button clears user and pass so the result carries empty
		// credentials.
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				myToast(Login.this.getResources().getString(
						R.string.log_abbruch), 2);
				user = "";
				pass = "";
				ende("abbruch");
			}
		});
		// Cancelling by back or outside touch reports "abbruch" but leaves user and pass as they
		// were.
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ende("abbruch");
			}
		});
		dialog.show();
	}

	/**
	 * Shown when the activity starts with a non-empty user: offers logout or continuing with the
	 * passed-in login.
	 */
	public void eingeloggt() {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
				(ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(this.getResources().getString(R.string.Login));
		DialogTitle.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		String txt1 = this.getResources().getString(R.string.eingeloggtT1);
		String txt2 = this.getResources().getString(R.string.eingeloggtT2);
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		// Greeting is the two resource texts wrapped around the username received in the extras.
		DialogText.setText(txt1 + " " + username + ", " + txt2);
		DialogText.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		Button neutral = (Button) layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(this.getApplicationContext()));
		Button negativ = (Button) layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(this.getApplicationContext()));

		positiv.setVisibility(View.VISIBLE);
		// The middle button is hidden; its listener below only dismisses.
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);

		positiv.setText(this.getResources().getString(R.string.logout));

		neutral.setText("");

		negativ.setText(this.getResources().getString(R.string.Weiter));

		dialog.setContentView(layout);

		// Logout clears the credentials before delete, so the result sent by delete's ende call
		// carries empty user and pass.
		positiv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				myToast(
						Login.this.getResources().getString(R.string.ausgeloggt),
						2);
				user = "";
				pass = "";
				delete();
			}
		});
		neutral.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Continue ends with "ok" and the credentials exactly as received.
		negativ.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				ende("ok");
			}
		});
		dialog.setOnCancelListener(new Dialog.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ende("abbruch");
			}
		});
		dialog.show();
	}

	// Prüft ob User oder Pass leer sind
	public void check_pass() {
		// Email is checked before password; each failure shows a toast and reopens the form, and
		// only when both are non-empty does the network check start.
		if (user.equals("")) {
			myToast(this.getResources().getString(R.string.emailvergessen), 2);
			dialog();
		} else if (pass.equals("")) {
			myToast(this.getResources().getString(R.string.passvergessen), 2);
			dialog();
		} else {
			new check().execute();
		}
	}

	// Registrierungsdialog
	public void registrierung() {
		AlertDialog.Builder adb = new AlertDialog.Builder(Login.this);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.reg,
				(ViewGroup) findViewById(R.id.Relative_reglay));
		TextView regtxt = (TextView) layout.findViewById(R.id.reg_text);
		regtxt.setText(this.getResources().getString(R.string.hierreg));
		final EditText regName = (EditText) layout
				.findViewById(R.id.reg_vorname);
		regName.setHint(this.getResources().getString(R.string.regNameHint));
		if (!reg_name.equals("")) {
			regName.setText(reg_name);
		}
		final EditText regNachname = (EditText) layout
				.findViewById(R.id.reg_nachname);
		regNachname.setHint(this.getResources().getString(
				R.string.regNachNameHint));
		if (!reg_nachname.equals("")) {
			regNachname.setText(reg_nachname);
		}
		final EditText regMail1 = (EditText) layout
				.findViewById(R.id.reg_email1);
		regMail1.setHint(this.getResources().getString(R.string.regemail1Hint));
		if (!reg_email1.equals("")) {
			regMail1.setText(reg_email1);
		}
		final EditText regMail2 = (EditText) layout
				.findViewById(R.id.reg_email2);
		regMail2.setHint(this.getResources().getString(R.string.regemail2Hint));
		if (!reg_email2.equals("")) {
			regMail2.setText(reg_email2);
		}
		final CheckBox newsletter = (CheckBox) layout
				.findViewById(R.id.checkNewsletter);
		newsletter.setText(this.getResources().getString(R.string.newsletter));
		final CheckBox agb = (CheckBox) layout.findViewById(R.id.checkAGB);
		agb.setText(this.getResources().getString(R.string.agb));

		Button Agb = (Button) layout.findViewById(R.id.buttonAgb);
		Agb.setText(this.getResources().getString(R.string.buttonAgb));
		Agb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				info();
			}
		});
		Button regInfo = (Button) layout.findViewById(R.id.buttonRegInfo);
		regInfo.setText(this.getResources().getString(R.string.buttonRegInfo));
		regInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Reginfo();
			}
		});

		// Umwandlung dp->px
		final float scale = this.getResources().getDisplayMetrics().density;
		newsletter.setPadding(
				newsletter.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
				newsletter.getPaddingTop(), newsletter.getPaddingRight(),
				newsletter.getPaddingBottom());
		agb.setPadding(agb.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
				agb.getPaddingTop(), agb.getPaddingRight(),
				agb.getPaddingBottom());
		adb.setView(layout);
		String txt = this.getResources().getString(R.string.registrierung);
		adb.setTitle(appname + "     " + txt);
		// The form is copied into the fields before validation so any reopened form shows the same
		// input; the terms box must be ticked before check_reg runs.
		adb.setPositiveButton(
				this.getResources().getString(R.string.Absenden),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						reg_name = regName.getText().toString();
						reg_nachname = regNachname.getText().toString();
						reg_email1 = regMail1.getText().toString();
						reg_email2 = regMail2.getText().toString();
						Newsletter = newsletter.isChecked() ? 1 : 0;
						if (agb.isChecked()) {
							check_reg();
						} else {
							myToast(
									Login.this.getResources().getString(
											R.string.agbnotchecked), 2);
							// Reopens a fresh form instead of keeping this one, since the
							// AlertDialog closes after a button click.
							registrierung();
						}
					}
				});
		adb.setNegativeButton(
				this.getResources().getString(R.string.regAbbrechen),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						ende("abbruch");
					}
				});

		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ende("abbruch");
			}
		});
		adb.setIcon(R.drawable.dialog_icon);
		adb.show();
	}

	// Prüft ob Namen und Emailadressen eingetragen wurden
	public void check_reg() {
		// Checks first name, last name, then both email fields for emptiness, in that order,
		// reopening the form at the first empty one; the two addresses are not compared here and
		// are both sent.
		if (reg_name.equals("")) {
			myToast(this.getResources().getString(R.string.nameVer), 2);
			registrierung();
		} else if (reg_nachname.equals("")) {
			myToast(this.getResources().getString(R.string.nachnameVer), 2);
			registrierung();
		} else if (reg_email1.equals("")) {
			myToast(this.getResources().getString(R.string.email1Ver), 2);
			registrierung();
		} else if (reg_email2.equals("")) {
			myToast(this.getResources().getString(R.string.email2Ver), 2);
			registrierung();
		} else {
			new checkReg().execute();
		}
	}

	// wenn Registrierung erfolgreich
	public void reg_positiv() {
		AlertDialog.Builder adb = new AlertDialog.Builder(Login.this);

		adb.setTitle(this.getResources().getString(R.string.registrierung));
		adb.setMessage(this.getResources().getString(R.string.regerfolg));
		adb.setPositiveButton(
				this.getResources().getString(R.string.Oklogin),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ende("reg");
					}
				});
		adb.setIcon(R.drawable.dialog_icon);
		adb.show();
	}

	// wenn Registrierung fehlgeschlagen
	public void reg_negativ() {
		AlertDialog.Builder adb = new AlertDialog.Builder(Login.this);

		adb.setTitle(this.getResources().getString(R.string.registrierung));
		adb.setMessage(Html.fromHtml(reg_response));
		adb.setPositiveButton(
				this.getResources().getString(R.string.regzuruck),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						registrierung();
					}
				});
		adb.setNegativeButton(
				this.getResources().getString(R.string.regAbbrechen),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						user = "";
						pass = "";
						ende("abbruch");
					}
				});
		adb.setIcon(R.drawable.dialog_icon);
		adb.show();
	}

	// Login-Daten in der Datenbank speichern
	public void speichern() {
		DBHelperLogin dbHelper = new DBHelperLogin(getApplicationContext());
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB = dbHelper.getWritableDatabase();
		DB.delete(tableName, "_id > -1", null);
		DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
				+ " (_id INTEGER, User VARCHAR, Pass VARCHAR, Username VARCHAR);");

		int _id = 1;

		DB.execSQL("INSERT INTO " + tableName
				+ "(_id, User, Pass, Username) Values " + "(?,?,?,?);",
				new Object[] { String.valueOf(_id), user, pass, username });
	}

	/**
	 * Only defers to the superclass, so whatever the Info and RegInfo screens return is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the terms screen on top of the sign-up dialog.
	 */
	public void info() {
		Intent i = new Intent(this, Info.class);
		startActivityForResult(i, INFO);
	}

	public void Reginfo() {
		Intent i = new Intent(this, RegInfo.class);
		startActivityForResult(i, REGINFO);
	}

	/**
	 * Empties the login table the same way speichern does, then finishes with "logout".
	 */
	public void delete() {
		DBHelperLogin dbHelper = new DBHelperLogin(getApplicationContext());
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB = dbHelper.getWritableDatabase();
		DB.delete(tableName, "_id > -1", null);

		ende("logout");

	}

	/**
	 * Back presses that reach the activity are consumed so they do not finish it without going
	 * through ende; all other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Eigener Toast
	public void myToast(String s, int dur) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast,
				(ViewGroup) findViewById(R.id.myToastLay));
		TextView text = (TextView) layout.findViewById(R.id.myToastText);
		text.setText(s);
		text.setTypeface(Change.getTypeFace(this));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		if (dur == 1) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		if (dur == 2) {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Every exit path comes here: the result is always RESULT_OK, and info ("ok", "abbruch",
	 * "reg", "newpass" or "logout") tells the caller what happened.
	 */
	public void ende(String info) {
		Intent i = new Intent();
		i.putExtra("username", username);
		i.putExtra("user", user);
		i.putExtra("pass", pass);
		i.putExtra("info", info);
		setResult(RESULT_OK, i);
		super.finish();
	}

	// Verbindung mit server
	private class check extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			dialog = new Dialog(Login.this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle
					.setText(Login.this.getResources().getString(R.string.Login));
			DialogTitle.setTypeface(Change
					.getTypeFace(Login.this.getApplicationContext()));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(Login.this.getResources().getString(
					R.string.verifizieren));
			DialogText.setTypeface(Change
					.getTypeFace(Login.this.getApplicationContext()));

			dialog.setContentView(layout);
			dialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Reset first so each attempt starts clean; null below marks a failed request, kept
			// apart from an empty reply. BasicResponseHandler throws for HTTP statuses of 300 and
			// up, so those also end as null.
			user_response = "";
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://www.postkarten-dienst.example/apps/android/useraccount/userlogin.php");
				MultipartEntity multiPart = new MultipartEntity();
				multiPart.addPart("device",
						new StringBody(Login.this.device, Charset.forName("UTF-8")));
				multiPart.addPart("email", new StringBody(Login.this.user, Charset.forName("UTF-8")));
				multiPart.addPart("pass",
						new StringBody(Login.this.pass, Charset.forName("UTF-8")));
				httppost.setEntity(multiPart);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				user_response = httpclient.execute(httppost,
						responseHandler);

			} catch (ClientProtocolException e) {
				user_response = null;
			} catch (IOException e) {
				user_response = null;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();

			// Three outcomes: null means no connection, empty or "FALSE" means wrong credentials,
			// and anything else is the signed-in user's name; the first two reopen the form.
			if (user_response == null) {
				myToast(
						Login.this.getResources().getString(R.string.internetverbindung),
						2);
				dialog();
			} else if (user_response.equals("")
					|| user_response.equals("FALSE")) {
				myToast(
						Login.this.getResources().getString(R.string.namefalsch),
						2);
				dialog();
			} else {
				// The server's reply text becomes the username passed back in ende.
				username = user_response;
				myToast(Login.this.getResources().getString(R.string.eingeloggtT1)
						+ " "
						+ username
						+ ", "
						+ Login.this.getResources().getString(
								R.string.jetzteingeloggt), 2);
				// The login is stored only when the remember box was ticked when OK was pressed.
				if (isChecked.equals("1")) {
					speichern();
				}
				ende("ok");
			}
		}
	}

	/**
	 * Sign-up request: sends the name, both addresses and the newsletter choice, then branches on
	 * reg_response.
	 */
	private class checkReg extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			String bearbeitung = Login.this.getResources().getString(
					R.string.regBearb);
			String txt = Login.this.getResources().getString(
					R.string.registrierung);

			// Indeterminate wait dialog; unlike the login one it can be cancelled, which only
			// closes the dialog.
			dialog1 = ProgressDialog.show(Login.this, appname + " " + txt,
					bearbeitung, true);
			dialog1.setCancelable(true);
			dialog1.setIcon(R.drawable.dialog_icon);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						"https://www.postkarten-dienst.example/apps/android/useraccount/newuser.php");
				MultipartEntity multiPart = new MultipartEntity();
				multiPart.addPart("device",
						new StringBody(Login.this.device, Charset.forName("UTF-8")));
				multiPart.addPart("vorname", new StringBody(
						Login.this.reg_name, Charset.forName("UTF-8")));
				multiPart.addPart("nachname", new StringBody(
						Login.this.reg_nachname, Charset.forName("UTF-8")));
				multiPart.addPart("email", new StringBody(
						Login.this.reg_email1, Charset.forName("UTF-8")));
				multiPart.addPart("email2", new StringBody(
						Login.this.reg_email2, Charset.forName("UTF-8")));
				// Newsletter holds only 0 or 1 as set in registrierung, so exactly one newsletter
				// part is sent.
				if (Newsletter == 0) {
					multiPart.addPart("newsletter", new StringBody("false", Charset.forName("UTF-8")));
				}
				if (Newsletter == 1) {
					multiPart.addPart("newsletter", new StringBody("true", Charset.forName("UTF-8")));
				}
				httppost.setEntity(multiPart);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// If the request throws, nothing is assigned and reg_response keeps its earlier
				// value, which starts as an empty string.
				reg_response = httpclient.execute(httppost,
						responseHandler);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog1.dismiss();

			// Only the exact text "TRUE" counts as success; any other text is shown to the user as
			// the failure message.
			if (reg_response.equals("TRUE")) {
				reg_positiv();
			} else {
				reg_negativ();
			}
		}
	}
}
