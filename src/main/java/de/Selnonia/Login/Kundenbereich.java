/*
 * Shows a customer's account summary and is the hub for account actions. onCreate reads user, pass
 * and username from the launching intent, binds four text views, wires four buttons and fetches
 * the account data once from a server as JSON. Each button starts a child activity under its own
 * request code, and onActivityResult routes the result by that code. Loading credit takes two
 * steps: TransBetrag returns an amount into betrag, then guthaben() hands it to TransBezahlen. The
 * screen closes only through ende, which returns RESULT_OK with an "info" extra to the caller,
 * because the back key is swallowed.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.JSONfunctions;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;

import org.json.JSONArray;
import org.json.JSONObject;

public class Kundenbereich extends Activity {
	/**
	 * These request codes tell onActivityResult which child activity is returning, so they must
	 * stay distinct from one another.
	 */
	private final static int PERSON=70;
	private final static int TRANS=71;
	private final static int BEZAHLEN=72;
	private final static int BETRAG=73;
	
	public static String appname = Selnonia.appname;
	public static String appnamepfad = Selnonia.appnamepfad;
	
	TextView kundenname,kundennr,letzterzugriff,nochguthaben;
	/**
	 * betrag carries the chosen amount from the TransBetrag result to the TransBezahlen launch and
	 * is cleared after a successful payment.
	 */
	String user="",pass="",username="",kdnr="",letzter="",guthaben="",device="android",betrag="";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kundenbereich);
        // The launching activity must supply extras; without them getExtras returns null and the
        // following getString calls throw.
        Bundle extras = getIntent().getExtras();
    	user = extras.getString("user");
    	pass = extras.getString("pass");
    	username = extras.getString("username");
    	kundenname=(TextView)findViewById(R.id.Kdname);
    	kundennr=(TextView)findViewById(R.id.Kdnr);
    	letzterzugriff=(TextView)findViewById(R.id.Letzter);
    	nochguthaben=(TextView)findViewById(R.id.Guthaben);
    	
    	Button button = (Button) findViewById(R.id.KD_ende);
        button.setText(getResources().getString(R.string.Fertig));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ende("ok");		  
		    }
		  });
		
		Button button2 = (Button) findViewById(R.id.KD_bearbeiten);
        button2.setText(getResources().getString(R.string.kd_bearbeiten));
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				person();		  
		    }
		  });
		
		Button button4 = (Button) findViewById(R.id.KD_Guthabenladen);
        button4.setText(getResources().getString(R.string.kD_Guthabenladen));
	    button4.setOnClickListener(new View.OnClickListener() {
	     	public void onClick(View v) {
	     		betrag();		  
		    }
		 });
		
		Button button3 = (Button) findViewById(R.id.KD_Transaktionen);
        button3.setText(getResources().getString(R.string.kD_Transaktionen));
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				transaktionen();		  
		    }
		  });
		// Runs last, after every text view is bound, because setText writes into them.
		getData();
		
		}
	public void getData() {
	 // Uri.encode escapes the credentials so characters such as '&' or spaces cannot break the
	 // query string.
	 JSONObject json = JSONfunctions
				.getJSONfromURL("https://www.greetings-service.example/apps/android/useraccount/userdaten.php?device=android&m=" + Uri.encode(user) + "&p=" + Uri.encode(pass));
	 // Any exception while reading the response, such as a missing "kundendaten" key, is only
	 // logged, and the views keep their layout text.
	 try{
			JSONArray contacts = json.getJSONArray("kundendaten");			
			 
			// Each entry overwrites the three fields and refreshes the views, so with several
			// entries the last one is shown, and an empty array changes nothing.
			for(int i = 0; i < contacts.length(); i++){
			  
				JSONObject c = contacts.getJSONObject(i);
				kdnr=c.getString("kundennummer");
				letzter=c.getString("letzterlogin");
				guthaben=c.getString("guthaben");
			setText();
		}
		}catch(Exception e){
			Log.e("log_tag", "Error parsing data "+e.toString());
		}
     
		}
	
	public void setText()
     {
		// The displayed name comes from the intent extra, not from the server response.
		kundenname.setText(username);
		kundennr.setText(kdnr);
		letzterzugriff.setText(letzter);
		nochguthaben.setText(guthaben);
     }
	
    public void person()
    {
    	Intent myIntent = new Intent(this, Person.class);
    	myIntent.putExtra("user", user);
		myIntent.putExtra("pass", pass);
		myIntent.putExtra("username", username);
		// The result arrives under PERSON, where "geandert" closes this screen as well.
		startActivityForResult(myIntent,PERSON);
    }
    
    public void transaktionen()
    {
    	Intent myIntent = new Intent(this, Transaktionen.class);
    	myIntent.putExtra("user", user);
		myIntent.putExtra("pass", pass);
		startActivityForResult(myIntent,TRANS);
    }
    
    public void guthaben()
    {
    	// Called only from onActivityResult, after TransBetrag has returned "ok" with an amount.
    	Intent myIntent = new Intent(this, TransBezahlen.class);
    	myIntent.putExtra("user", user);
		myIntent.putExtra("pass", pass);
		myIntent.putExtra("betrag", betrag);
		startActivityForResult(myIntent,BEZAHLEN);
    }
    
    public void betrag()
    {
    	Intent myIntent = new Intent(this, TransBetrag.class);
    	myIntent.putExtra("user", user);
		myIntent.putExtra("pass", pass);
		startActivityForResult(myIntent,BETRAG);
    }
    
    //Neue Activity wird von unten erstellt und dann wieder beendet
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results other than RESULT_OK are ignored. For OK results each child must return data
    	// carrying an "info" extra, otherwise status is null and equals throws.
    	if (resultCode == RESULT_OK)
    	{
            //Fenster Personendaten geöffnet
    		if (requestCode==PERSON)
    		{
                    String status = data.getStringExtra("info");
                    //data Ergebnis vom Fenster personendaten
                    if (status.equals("geandert"))
                    {
                    	// Passes "geandert" on to this activity's own caller and finishes, so the
                    	// caller learns that the person data changed.
                    	ende("geandert");
                    }
                    if (status.equals("ok"))
                    {
                    	
                    }
    		}
    		
    		//Fenster Bezahlen geöffnet
    		if (requestCode==BEZAHLEN)
    		{
                    String status = data.getStringExtra("info");
                    // The amount is read before the status check, so after a cancel it still holds
                    // whatever the payment screen returned.
                    betrag = data.getStringExtra("betrag");
                    if (status.equals("abbruch"))
                    {
                    	Toast.makeText(getApplicationContext(),getResources().getString(R.string.Aktion_abgebrochen), Toast.LENGTH_SHORT).show();
                    }
                    if (status.equals("ok"))
                    {
                    	// Clearing it after a completed payment keeps the old amount from being
                    	// reused.
                    	betrag = "";
                    }
                    	
    		}
    		
    		//Fenster Betrag geöffnet
    		if (requestCode==BETRAG)
    		{
                    String status = data.getStringExtra("info");
                    if (status.equals("abbruch"))
                    {
                    	Toast.makeText(getApplicationContext(),getResources().getString(R.string.Aktion_abgebrochen), Toast.LENGTH_SHORT).show();
                    }
                    if (status.equals("ok"))
                    {
                    	// Example: TransBetrag returns info "ok" and betrag "10"; guthaben() then
                    	// starts TransBezahlen with betrag "10", and a later "ok" from there
                    	// resets betrag to "".
                    	betrag = data.getStringExtra("betrag");
                    	guthaben();
                    }
    		}
    	}
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           
            // Returning true consumes the back key, so the user can leave only through the Fertig
            // button.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
	
	public void ende(String info)
	{
		Intent myIntent = new Intent();
		myIntent.putExtra("info", info);
		// The result must be set before finish so the caller receives the info extra.
		setResult(RESULT_OK,  myIntent);
		super.finish();
	}
}
