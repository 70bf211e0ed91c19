/*
 * Fetches the user's transaction history from the server in a background task and shows it in a
 * list. The load task reads the JSON array, strips a trailing euro entity from each amount, and
 * appends each field to its own list, rebuilding five parallel arrays after every row.
 * onPostExecute then closes the loading dialog and calls list, which hands those arrays to
 * LazyAdapter. The back key is swallowed, so the button wired to ende is the only exit.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import de.Selnonia.JSONfunctions;
import de.Selnonia.Note.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Transaktionen extends Activity
{
	protected Cursor cursor = null;
	LazyAdapter adapter;
	ListView list;
	ProgressDialog dialog1;
	 	
	String user="";
	String pass="";
	
    /**
     * They start as empty arrays, so list still builds an adapter with no rows when the download
     * or parsing fails; they are replaced, not resized, as rows arrive.
     */
    String[] bild = new String[0];
    String[] typ = new String[0];
    String[] status = new String[0];
    String[] datum = new String[0];
    String[] betrag = new String[0];

    /**
     * These lists back the arrays above; index i in each list and array belongs to the same
     * transaction.
     */
    private ArrayList<String> bild_list = new ArrayList<String>();
    private ArrayList<String> typ_list = new ArrayList<String>();
    private ArrayList<String> status_list = new ArrayList<String>();
    private ArrayList<String> datum_list = new ArrayList<String>();
    private ArrayList<String> betrag_list = new ArrayList<String>();

    /**
     * These receive the type, status, date and amount of the most recently tapped row.
     */
    public String _bild="";
    public String _typ="";
    public String _status="";
    public String _datum="";
    public String _betrag="";
	
    HashMap<String, String> map;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras(); 
		user = extras.getString("user");
		pass = extras.getString("pass");

		
		setContentView(R.layout.transaktionen);
		Button ende=(Button)findViewById(R.id.KD_ende);
		ende.setText(getResources().getString(R.string.Fertig));
		ende.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ende();
			}
		});
		
      //Transaktionen laden
		new load().execute();
		
	}
public void list(){
	
		list = (ListView)findViewById(R.id.list);
		adapter=new LazyAdapter(Transaktionen.this, bild,typ,status,datum,betrag);
		list.setAdapter(adapter);
		list.setTextFilterEnabled(true);
		// Click event for single list row
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  // position indexes straight into the parallel arrays, which line up with the rows
		  // because the adapter was built from those same arrays.
		  public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			  	_typ=typ[position];
			  	_status=status[position];
			  	_datum=datum[position];
			  	_betrag=betrag[position];
			}
		});
	
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void ende(){
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}

	private class load extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			String appname=Transaktionen.this.getResources().getString(R.string.T_laden_title);
			String Laden=Transaktionen.this.getResources().getString(R.string.T_laden_dialog);
			
			// The dialog is shown on the UI thread before doInBackground starts and is dismissed
			// in onPostExecute; because it is cancelable, the user can close it while the download
			// continues.
			dialog1 = ProgressDialog.show(Transaktionen.this,appname,Laden,true); 
			  dialog1.setCancelable(true);
			  dialog1.setIcon(R.drawable.icon);
		}
		
		protected Void doInBackground(String... params) { //abholen vom Server 
        	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
              JSONObject json = JSONfunctions
          		.getJSONfromURL("https://www.cardservice.example/apps/android/useraccount/transaktionen.php?device=android&m="+Uri.encode(user)+"&p="+Uri.encode(pass));
          		try{

                 // Any exception from here on, such as a missing key in one entry, is caught below
                 // and logged; rows already appended stay in the arrays, so the list shows the
                 // rows parsed before the failure.
                 JSONArray inhalt = json.getJSONArray("transaktionen");
                	
                  for(int i = 0; i < inhalt.length(); i++){
                	map = new HashMap<String, String>();
                	  JSONObject e = inhalt.getJSONObject(i);
                	  
                    map.put("id",  String.valueOf(i));
                    map.put("bild", e.getString("icon"));
                    map.put("typ", e.getString("typ"));
                    map.put("status", e.getString("status"));
                    map.put("datum", e.getString("datum"));
                    
                    // Cutting six characters removes the six-character "&euro;" suffix, so
                    // "12,50&euro;" is stored as "12,50"; amounts without that suffix are kept
                    // unchanged.
                    String a= e.getString("betrag");
                    
                    // "&euro;" am Ende abschneiden
                    if(a.endsWith("&euro;")){
                    	int len=a.length();
                    	a=a.substring(0,len-6);
                    	}
                    	
                    map.put("betrag", a);
                              
                    mylist.add(map);
                    
                    
                    // All getString reads for this row have already succeeded at this point, so
                    // the five appends below either all happen or none do, and the arrays keep
                    // equal lengths.
                    String bild_=map.get("bild");
                    getBild(bild_);
                    
                    String typ_=map.get("typ");
                    getTyp(typ_);
                    
                    String status_=map.get("status");
                    getStatus(status_);
                    
                    String datum_=map.get("datum");
                    getDatum(datum_);
                    
                    String betrag_=map.get("betrag");
                    getBetrag(betrag_);
                  
                     }
                   
                } catch(Exception e)  {
                    Log.e("log_tag", "Error parsing data "+e.toString());
                }
          		
          		return null;
        }
		
		/**
		 * Appends the value and copies the whole list into a freshly sized array, so after the
		 * third row the array has length 3; toArray fills and returns that array because its size
		 * matches.
		 */
		public void getBild(String strings){
			bild_list.add(strings);
			bild = new String[bild_list.size()];
			bild = bild_list.toArray(bild);	
		}
		public void getTyp(String strings){
			typ_list.add(strings);
			typ = new String[typ_list.size()];
			typ = typ_list.toArray(typ);	
		}
		public void getStatus(String strings){
			status_list.add(strings);
			status = new String[status_list.size()];
			status = status_list.toArray(status);	
		}

		public void getDatum(String strings){
			datum_list.add(strings);
			datum = new String[datum_list.size()];
			datum = datum_list.toArray(datum);	
		}
		 
		public void getBetrag(String strings){
				betrag_list.add(strings);
				betrag = new String[betrag_list.size()];
				betrag = betrag_list.toArray(betrag);	
			}
		
		 /**
		  * This runs on the UI thread after doInBackground returns, so the arrays written in the
		  * background are complete when list reads them.
		  */
		 protected void onPostExecute(Void unused) {
			 dialog1.dismiss();
			 
			 list();

		 }

}
	
	
	

}
