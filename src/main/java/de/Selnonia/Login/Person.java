/*
 * Shows and edits a logged-in customer's account. On start it reads user, pass and username from
 * the launching Intent, wires the views, and fetches the customer record in a background task.
 * That task fills the String fields and then, on the UI thread, copies them into the views through
 * setData. TextWatchers and the checkbox listener copy each edit back into the same String fields.
 * The upload tasks Datensenden and Passwort read those fields to build their multipart POST
 * bodies, and both store the server reply in the shared response field. A "TRUE" reply to a
 * password change leads to speichern, which rewrites the stored login row and finishes with
 * "geandert". The other exits through ende pass "ok".
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.DB.DBHelperLogin;
import de.Selnonia.JSONfunctions;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.SundB.CustomMultipartEntity;

import java.nio.charset.Charset;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Person extends Activity {
	
	// Datenbank Felder Anmeldedaten
	public static final int version = 49;
	/**
	 * DBName and tableName name the SQLite database and the table that speichern empties and then
	 * refills with a single login row.
	 */
	public static String DBName = "selnonia.db";	
	public static String tableName = "login";
	public static String appname = Selnonia.appname;
	public static String appnamepfad = Selnonia.appnamepfad;
	
	// Variablen	
	public SQLiteDatabase DB;
	/**
	 * user and pass come from the Intent extras and are URL-encoded into the query string of every
	 * request. speichern stores pass_neu1, not pass, in the database.
	 */
	String user = "";
	String pass = "";
	String username = "";
	String vorname = "";
	String nachname = "";
	String email = "";
	String strasse = "";
	String plz = "";
	String stadt = "";
	String land = "";
	String gutschein = "";
	String inhaber = "";
	String konto = "";
	String blz = "";
	String bank = "";
	/**
	 * gutscheinstatus is compared only with "Aktiv", and newsletter only with "ja" and "nein". For
	 * any other newsletter value the checkbox is left unchanged and no newsletterneu part is sent.
	 */
	String gutscheinstatus = "";
	String newsletter = "";
	String pass_neu1 = "";
	String pass_neu2 = "";
	/**
	 * Holds the last server reply and is shared by Datensenden and Passwort. It starts as the
	 * empty string. A request that throws leaves the previous value in place, but its task then
	 * goes to onCancelled rather than onPostExecute.
	 */
	String response = "";
	
	// Fuer php Bereich
	String device = "android";
	
	// Anzeigen/Bereiche
	ScrollView KundenDaten, BankDaten, Passwort_2;

	// Textanzeigen
	EditText Vorname, Nachname, Email, Strasse, Plz, Stadt, Land, Gutscheincode, Inhaber, Konto, Blz, Bank;	
	EditText Pass_alt, Pass_neu1, Pass_neu2;
	TextView Status;
	CheckBox news;
	
	//Methode wenn die Activity gestartet wird
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kunden_person);
		
		// Scrollviews initialisieren und Darstellung
		KundenDaten = (ScrollView) findViewById(R.id.scrollView1);
		BankDaten = (ScrollView) findViewById(R.id.scrollView2);
		Passwort_2 = (ScrollView) findViewById(R.id.scrollView3);
		// Only KundenDaten starts visible. The three section buttons below each show exactly one
		// of the three scroll views and hide the other two.
		BankDaten.setVisibility(View.GONE);
		Passwort_2.setVisibility(View.GONE);
		
		// Zugangsdaten aus dem Intent
		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras; getExtras returns null without them, and the
		// getString calls would then throw.
		user = extras.getString("user");
		pass = extras.getString("pass");
		username = extras.getString("username");		
		
		// Senden Buttons
		Button ende = (Button) findViewById(R.id.KD_ende);
		ende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes with "ok" without sending any pending edits.
				ende("ok");
			}
		});
		Button banksave = (Button) findViewById(R.id.KD_bank_speichern);
		banksave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both save buttons start the same task. It sends the address, voucher, newsletter
				// and bank fields together, whichever section is showing.
				new Datensenden().execute();
			}
		});
		Button kundesave = (Button) findViewById(R.id.KD_kunde_speichern);
		kundesave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Datensenden().execute();
			}
		});

		// Buttons
		Button bearbeiten = (Button) findViewById(R.id.KD_Daten);
		bearbeiten.setText(getResources().getString(R.string.kD_kunden));
		bearbeiten.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Passwort_2.setVisibility(View.GONE);
				BankDaten.setVisibility(View.GONE);
				KundenDaten.setVisibility(View.VISIBLE);
			}
		});
		Button andern = (Button) findViewById(R.id.KD_Passwort);
		andern.setText(getResources().getString(R.string.kD_pass_andern));
		andern.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BankDaten.setVisibility(View.GONE);
				KundenDaten.setVisibility(View.GONE);
				Passwort_2.setVisibility(View.VISIBLE);					
			}
		});
		Button last = (Button) findViewById(R.id.KD_Lastschrift);
		last.setText(getResources().getString(R.string.kD_last));
		last.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BankDaten.setVisibility(View.VISIBLE);
				KundenDaten.setVisibility(View.GONE);
				Passwort_2.setVisibility(View.GONE);					
			}
		});
		Button passandern = (Button) findViewById(R.id.KD_passandern);
		passandern.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Passwort().execute();				
			}
		});
		Button bankdelete = (Button) findViewById(R.id.KD_bank_delete);
		bankdelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the String fields are cleared, so the bank parts go out empty while the
				// EditTexts still show their old text.
				inhaber = "";
				konto= "";
				blz = "";
				new Datensenden().execute();
			}
		});	

		// Definition der Eingabefelder und Listener auf Aenderungen
		Vorname = (EditText) findViewById (R.id.KD_vorname);
		// Vorname, Nachname, Email, Bank and Pass_alt are made non-focusable and non-clickable so
		// they show server values read-only. Their touch listener only shows the gehtnicht toast.
		Vorname.setFocusable(false);
		Vorname.setFocusableInTouchMode(false);
		Vorname.setClickable(false);
		Vorname.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.gehtnicht), Toast.LENGTH_SHORT).show();	            
	            // Returning false leaves the touch event unconsumed.
	            return false;
	        }
		});
		Nachname = (EditText) findViewById (R.id.KD_nachname);
		Nachname.setFocusable(false);
		Nachname.setFocusableInTouchMode(false);
		Nachname.setClickable(false);
		Nachname.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.gehtnicht), Toast.LENGTH_SHORT).show();	            
	            return false;
	        }
		});
		Email = (EditText) findViewById (R.id.KD_email);
		Email.setFocusable(false);
		Email.setFocusableInTouchMode(false);
		Email.setClickable(false);
		Email.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.gehtnicht), Toast.LENGTH_SHORT).show();	            
	            return false;
	        }
		});
		Strasse = (EditText) findViewById (R.id.KD_strasse);
		// Each watcher copies the whole current text into its String field after every change, so
		// a task always reads the latest typed value. setData's setText calls also fire these
		// watchers, which write back the same value.
		Strasse.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				strasse = Strasse.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		}); 
		Plz = (EditText) findViewById (R.id.KD_plz);
		Plz.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				plz = Plz.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Stadt = (EditText) findViewById (R.id.KD_stadt);
		Stadt.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				stadt = Stadt.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Land = (EditText) findViewById (R.id.KD_land);
		Land.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				land = Land.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Gutscheincode = (EditText) findViewById (R.id.KD_gutschein);
		Gutscheincode.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				gutschein = Gutscheincode.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});		
		Inhaber = (EditText) findViewById (R.id.KD_Inhaber);
		Inhaber.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				inhaber = Inhaber.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Konto = (EditText) findViewById (R.id.KD_Nummer);
		Konto.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				konto = Konto.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Blz =  (EditText) findViewById (R.id.KD_Blz);
		Blz.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				blz = Blz.getText().toString(); }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Bank = (EditText) findViewById (R.id.KD_Bank);
		Bank.setFocusable(false);
		Bank.setFocusableInTouchMode(false);
		Bank.setClickable(false);
		Bank.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.gehtnicht), Toast.LENGTH_SHORT).show();	            
	            return false;
	        }
		});
		Pass_alt = (EditText) findViewById (R.id.KD_Pass_alt);
		// Pass_alt only displays the Intent's pass. Passwort sends the field pass as palt, not
		// this view's text.
		Pass_alt.setText(pass);
		Pass_alt.setFocusable(false);
		Pass_alt.setFocusableInTouchMode(false);
		Pass_alt.setClickable(false);
		Pass_alt.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.gehtnicht), Toast.LENGTH_SHORT).show();	            
	            return false;
	        }
		});
		Pass_neu1 = (EditText) findViewById (R.id.KD_Pass_neu1);
		Pass_neu1.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				pass_neu1 = Pass_neu1.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		Pass_neu2 = (EditText) findViewById (R.id.KD_Pass_neu2);
		Pass_neu2.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				pass_neu2 = Pass_neu2.getText().toString();	}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		news = (CheckBox)findViewById(R.id.Newsletter);
		// Maps the checked state to "ja" or "nein". setChecked in setData also triggers this
		// listener when it changes the state.
		news.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					newsletter = "ja";					
				}
				if (!isChecked){
					newsletter = "nein";
				}
			}
		});
		float scale = getResources().getDisplayMetrics().density;
		// Adds 10 dp of left padding, converted to pixels and rounded. At density 2.0 this is
		// (int)(10*2.0+0.5) = (int)20.5 = 20 px; the +0.5 rounds rather than truncates.
		news.setPadding(news.getPaddingLeft() + (int)(10.0f * scale + 0.5f),news.getPaddingTop(),news.getPaddingRight(),news.getPaddingBottom());
		
		Status = (TextView) findViewById (R.id.KD_Gutscheinstatus);
		
		// Hole Kundendaten
		new getKundendaten().execute();
	}
	
	/**
	 * Makes the same request and parse as getKundendaten.doInBackground, but on the calling
	 * thread. It calls setData after each array element, so later elements overwrite earlier ones
	 * in the views.
	 */
	public void getKundenData(){
		// Uri.encode keeps reserved characters in user or pass from breaking the query; for
		// example, "a&b" is sent as "a%26b".
		JSONObject jsoNfromURL = JSONfunctions.getJSONfromURL("https://www.postcard-service.example/apps/android/useraccount/kontaktdaten.php?device="+device+"&m="+Uri.encode(user)+"&p="+Uri.encode(pass));
		try{
			// ROOT
			JSONArray inhalt = jsoNfromURL.getJSONArray("kundendaten");			
			for(int i = 0;i < inhalt.length();i++){
				JSONObject e = inhalt.getJSONObject(i);
				vorname = e.getString("vorname");
				nachname = e.getString("nachname");
				email = e.getString("email");
				strasse = e.getString("strasse");		
				plz = e.getString("plz");
				stadt = e.getString("stadt");
				land = e.getString("land");
				gutschein = e.getString("gutschein");
				gutscheinstatus = e.getString("gutscheinstatus");			
				newsletter = e.getString("newsletter");
				inhaber = e.getString("inhaber");
				konto = e.getString("konto");
				blz = e.getString("blz");
				bank = e.getString("bank");		
				setData();
			}	
		} catch(Exception e) {
			Log.e("log_tag", "Error parsing data "+e.toString());				
		}
	}
	
	// Setze Daten in Eingabefelde
	public void setData(){
		Vorname.setText(vorname);
		Nachname.setText(nachname);
		Email.setText(email);
		Strasse.setText(strasse);
		Plz.setText(plz);
		Stadt.setText(stadt);
		Land.setText(land);
		Gutscheincode.setText(gutschein);
		Inhaber.setText(inhaber);
		Konto.setText(konto);
		Blz.setText(blz);
		Bank.setText(bank);
		if(newsletter.equals("ja")){
			news.setChecked(true);
			news.setText(getResources().getString(R.string.KD_Newsletter_1));
		}
		if(newsletter.equals("nein")){
			news.setChecked(false);
			news.setText(getResources().getString(R.string.KD_Newsletter_0));
		}
		if(gutscheinstatus.equals("Aktiv")){
			// The two leading spaces pad the status text inside the TextView.
			Status.setText("  " +getResources().getString(R.string.KD_gstatus1));
			Status.setTextColor(Color.GREEN);
		}
		else{
			Status.setText("  " +getResources().getString(R.string.KD_gstatus0));
			Status.setTextColor(Color.RED);
		}		
	}

	// Speichere neue Anmeldedaten in der Datenbank
	public void speichern(){	
		// Datenbank Speichern		
		DBHelperLogin dbHelper = new DBHelperLogin(getApplicationContext());
		// The database opened here is replaced on the next line by the helper's writable database,
		// so all later statements go through the helper's database.
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB = dbHelper.getWritableDatabase();
		// Removes every row whose _id is above -1 before the insert, so the table keeps a single
		// login entry. The CREATE IF NOT EXISTS only runs after this delete.
		DB.delete(tableName,"_id > -1", null);
		DB.execSQL("CREATE TABLE IF NOT EXISTS "+tableName+" (_id INTEGER, User VARCHAR, Pass VARCHAR, Username VARCHAR);");
		int _id = 1;
		// Bound arguments keep quotes in user, pass_neu1 or username from altering the SQL. Pass
		// receives the new password that the server just accepted.
		DB.execSQL("INSERT INTO "+tableName+"(_id, User, Pass, Username) Values (?, ?, ?, ?);", new Object[]{_id, user, pass_neu1, username});
		// "geandert" tells the caller the password changed, as opposed to "ok".
		ende("geandert");
	}
	
	// Back Button wird ignoriert
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consumes the back key by returning true, so the screen can only be left through ende.
	    // Every other key goes to the default handling.
	    return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Always returns RESULT_OK; callers tell the outcomes apart by the "info" extra.
	 */
	public void ende(String info){
		Intent i = new Intent();
		i.putExtra("info", info);
		setResult(RESULT_OK, i);
		super.finish();	
	}
	
	// Nur Enddaten senden, keine Bilder
	public class Datensenden extends AsyncTask<Void, Integer, String> {

		Bitmap bmp;
		Bitmap bmp_sig;
		public ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {
			// Erstellen eines Dialoges
			pd = new ProgressDialog(Person.this);
			pd.setTitle(getResources().getString(R.string.KD_senden_title));
			pd.setMessage(getResources().getString(R.string.KD_senden_dialog));
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			// Once shown, the dialog cannot be dismissed by the user and stays up until
			// onPostExecute or onCancelled closes it.
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Senden der daten
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.postcard-service.example/apps/android/useraccount/kontaktdaten.php?device=android&function=change&m="+Uri.encode(user)+"&p="+Uri.encode(pass));
			
			try {
				CustomMultipartEntity entity = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Converts bytes sent into a percentage; for example, 300 of 1200
								// bytes gives 0.25 * 100 = 25. The float cast avoids integer
								// division, which would give 0 until the end.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				
				entity.addPart("strasseneu", new StringBody(strasse, Charset.forName("UTF-8")));
				entity.addPart("plzneu", new StringBody(plz, Charset.forName("UTF-8")));
				entity.addPart("stadtneu", new StringBody(stadt, Charset.forName("UTF-8")));
				entity.addPart("landneu", new StringBody(land, Charset.forName("UTF-8")));
				entity.addPart("gutscheincode", new StringBody(gutschein, Charset.forName("UTF-8")));
				// "ja" is sent as "1" and "nein" as "0"; any other value sends no newsletterneu
				// part.
				if(newsletter.equals("ja")){entity.addPart("newsletterneu", new StringBody("1", Charset.forName("UTF-8")));}
				if(newsletter.equals("nein")){entity.addPart("newsletterneu", new StringBody("0", Charset.forName("UTF-8")));}
				entity.addPart("inhaberneu", new StringBody(inhaber, Charset.forName("UTF-8")));	
				entity.addPart("kontoneu", new StringBody(konto, Charset.forName("UTF-8")));
				entity.addPart("blzneu", new StringBody(blz, Charset.forName("UTF-8")));				
				
				// Response
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body for a 2xx status and throws
				// HttpResponseException, a ClientProtocolException, for other statuses. An error
				// status therefore also ends in the catch below.
				response = httpclient.execute(httppost, responseHandler);
				
			} catch (ClientProtocolException e) {
				Log.d("Error", e.getMessage());
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
				// every caught failure shows the internetverbindung toast.
				cancel(true);
			} catch (IOException e) {
				Log.d("Error", e.getMessage());
				cancel(true);
			}
			// The result is carried in the response field, not in this return value.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) { // wird aufgerufen bei progress
			pd.setProgress((int) (progress[0]));		// Setze Balken Progress
		}

		@Override
		protected void onPostExecute(String sResponses) {
			pd.dismiss();																									// Beende den Dialog.
			// Only the exact body "TRUE" counts as success and closes the screen. Any other body
			// is rendered as HTML in a toast, and the screen stays open.
			if(response.equals("TRUE")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.KD_daten_geandert), Toast.LENGTH_LONG).show();
				ende("ok");
			}
			else{
				Toast.makeText(getApplicationContext(), Html.fromHtml(response), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetverbindung), Toast.LENGTH_LONG).show();
		}
	}	
	
	// Nur Enddaten senden, keine Bilder
	public class Passwort extends AsyncTask<Void, Integer, String> {

		Bitmap bmp;
		Bitmap bmp_sig;
		public ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {
			// Erstellen eines Dialoges
			pd = new ProgressDialog(Person.this);
			pd.setTitle(getResources().getString(R.string.KD_senden_title));
			pd.setMessage(getResources().getString(R.string.KD_senden_dialog));
			pd.setIndeterminate(false);
			pd.setMax(100);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Senden der daten
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"https://www.postcard-service.example/apps/android/useraccount/passwortaendern.php?device=android&m="+Uri.encode(user)+"&p="+Uri.encode(pass));
			
			try {
				CustomMultipartEntity entity = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				
				entity.addPart("palt", new StringBody(pass, Charset.forName("UTF-8")));
				entity.addPart("pneu1", new StringBody(pass_neu1, Charset.forName("UTF-8")));
				entity.addPart("pneu2", new StringBody(pass_neu2, Charset.forName("UTF-8")));
				
				// Response
				totalSize = entity.getContentLength();
				httppost.setEntity(entity);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				response = httpclient.execute(httppost, responseHandler);
				
			} catch (ClientProtocolException e) {
				Log.d("Error", e.getMessage());
				cancel(true);
			} catch (IOException e) {
				Log.d("Error", e.getMessage());
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) { // wird aufgerufen bei progress
			pd.setProgress((int) (progress[0]));		// Setze Balken Progress
		}

		@Override
		protected void onPostExecute(String sResponses) {
			pd.dismiss();																									// Beende den Dialog.
			if(response.equals("TRUE")){
				// On success speichern stores pass_neu1 locally and finishes with "geandert".
				speichern();
			}
			else{
				Toast.makeText(getApplicationContext(), Html.fromHtml(response), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			pd.dismiss();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.internetverbindung), Toast.LENGTH_LONG).show();
		}
	}	
	
	/**
	 * Loads the customer record behind a plain, non-cancelable dialog without a progress bar. Its
	 * doInBackground only fills String fields; the views are touched in onPostExecute.
	 */
	public class getKundendaten extends AsyncTask<Void, Integer, String> {

		public ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {
			// Erstellen eines Dialoges
			pd = new ProgressDialog(Person.this);
			pd.setTitle(getResources().getString(R.string.KD_laden_title));
			pd.setMessage(getResources().getString(R.string.KD_laden_dialog));
			pd.show();
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject jsoNfromURL = JSONfunctions.getJSONfromURL("https://www.postcard-service.example/apps/android/useraccount/kontaktdaten.php?device="+device+"&m="+Uri.encode(user)+"&p="+Uri.encode(pass));
			try{
				// ROOT
				JSONArray inhalt = jsoNfromURL.getJSONArray("kundendaten");			
				// With more than one element, the last element's values win.
				for(int i = 0;i < inhalt.length();i++){
					JSONObject e = inhalt.getJSONObject(i);
					vorname = e.getString("vorname");
					nachname = e.getString("nachname");
					email = e.getString("email");
					strasse = e.getString("strasse");		
					plz = e.getString("plz");
					stadt = e.getString("stadt");
					land = e.getString("land");
					gutschein = e.getString("gutschein");
					gutscheinstatus = e.getString("gutscheinstatus");			
					newsletter = e.getString("newsletter");
					inhaber = e.getString("inhaber");
					konto = e.getString("konto");
					blz = e.getString("blz");
					bank = e.getString("bank");						
				}	
			} catch(Exception e) {
				Log.e("log_tag", "Error parsing data "+e.toString());				
			}
			return null;
		}

		@Override
		protected void onPostExecute(String sResponses) {
			pd.dismiss();				// Beende den Dialog.
			// Also runs when the fetch failed. The views then show the fields' current values,
			// which start as empty strings, and an empty gutscheinstatus shows the red inactive
			// status.
			setData();						// setze Daten
		}
	}	

	
}
