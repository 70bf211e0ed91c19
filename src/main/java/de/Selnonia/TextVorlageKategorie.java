/*
 * Loads the template categories for language "de" in a background task as soon as the screen is
 * created. It shows them through TextLazyAdapterKategorie and returns the tapped category under
 * "kategorie" with RESULT_OK, which TextVorlage reads. The task's onPreExecute creates the
 * progress dialog dialog1, which is dismissed in both onPostExecute and ende(). kat is rebuilt
 * from kat_list after each category the task reads.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.Selnonia.Note.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextVorlageKategorie extends Activity {
	
    ListView list;
    TextLazyAdapterKategorie adapter;
    HashMap<String, String> map;
    String[] kat = new String[0];
    protected Cursor cursor = null;
    private	ProgressDialog	dialog1;
    private ArrayList<String> kat_list = new ArrayList<String>();
    
    public String Bid = "";
    public String httpBildpath = "";
    public String kategorie = "" ;
    public String lang = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.go_list);
		lang = "de";
		// list() is called from onPostExecute once the categories are in.
		new load().execute();
    }
	
	public void list() {
		
        list=(ListView)findViewById(R.id.list);
        adapter=new TextLazyAdapterKategorie(this, kat);      
        list.setAdapter(adapter);
        
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				
				// kat is the array the adapter was built with, so the position matches the shown
				// row.
				kategorie = kat[position];
				
				ende();
        	}
        });
    }
	
	public void ende() {	
		// dialog1 is only assigned in onPreExecute, so ende() depends on the load task having
		// started.
		dialog1.dismiss();
		
		Intent i = new Intent();
		i.putExtra("kategorie", kategorie);
		setResult(RESULT_OK, i);
		finish();
	}
	
	private	class load extends AsyncTask<String, Void, Void>  {
		
		@Override
	    protected void onPreExecute() 
		{
			String appname = getResources().getString(R.string.app_name);
			String VorlageLaden = getResources().getString(R.string.laden);
			dialog1 = ProgressDialog.show(TextVorlageKategorie.this, appname, VorlageLaden, true);
			dialog1.setCancelable(true);
			dialog1.setIcon(R.drawable.dialog_icon);
	    }

		@Override
		protected Void doInBackground(String... params) {
			
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String,String>>();
			// The language is the only query parameter, so every call asks for the same category
			// list.
			JSONObject jsoNfromURL = JSONfunctions.getJSONfromURL("http://www.kartenservice.example/apps/android/textvorlagen-kat.php?device=android&lang=" + lang);
		    
		    try
		    {
		    	// Ergebnis wird Array mit JSON Objekten, diese holen
		    	JSONArray inhalt = jsoNfromURL.getJSONArray("kategorien");
			    
		        // Schleife durch Ergebnisse
			    for(int i = 0; i < inhalt.length(); i++)
			    {    
			        map = new HashMap<String, String>();
			        JSONObject e = inhalt.getJSONObject(i);
			        
			        // Daten der Map hinzufügen
			        map.put("id", String.valueOf(i));
			        // getString throws on an object without "kat", which stops the loop and jumps
			        // to the catch.
			        map.put("kat", e.getString("kat"));
			        
			        // Map an Liste anhängen
			        mylist.add(map);
			        
			        String Text = map.get("kat");
			        // Each category is appended and kat rebuilt, so two entries read give kat a
			        // length of 2.
			        getText(Text);        								     	
			    }
		    } 
		    catch(Exception e)
		    {
		    	// Errors, a missing reply too, are only logged. Categories read before the error stay in the list.
		    	Log.e("log_tag", "Error parsing data "+e.toString());
		    }
		    
		    return null;
		}
		
		public void getText(String strings)
	    {
			kat_list.add(strings);
			kat = new String[kat_list.size()];
			// toArray fills the array it is given when that array is exactly the list's size, so
			// kat holds every category read so far.
			kat = kat_list.toArray(kat);
		}
		
		@Override
	    protected void onPostExecute(Void unused) 
		{
	      dialog1.dismiss();
	      
	      // Runs on the UI thread after the background work, so kat is complete when the adapter
	      // receives it.
	      list();
	    }
	}
}
