/*
 * Lets the user pick a text template in two steps. onCreate immediately starts
 * TextVorlageKategorie. When a non-empty category comes back with RESULT_OK, the load task fetches
 * that category's templates as JSON in the background, and list() then shows them. Tapping a
 * template returns it under "text" with RESULT_OK, while a cancelled category screen cancels this
 * screen too. Back reopens the category choice instead of leaving. Loaded texts collect in
 * txt_list, and txt is rebuilt from it after each one.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.Selnonia.Note.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextVorlage extends Activity {
	
	private static final int KATEGORIE = 70;
	
    ListView list;
    TextLazyAdapter adapter;
    HashMap<String, String> map;
    String[] txt = new String[0];
    protected Cursor cursor = null;
    private	ProgressDialog	dialog1;
    private ArrayList<String> txt_list = new ArrayList<String>();
    
    public String Bid = "";
    public String text = "";
    public String kategorie = "" ;
    public String lang = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// The language is fixed and sent as the lang query parameter.
		lang = "de";
		
		kat();
    }
	
	public void kat() {
		
		Intent iVorlage = new Intent(TextVorlage.this, TextVorlageKategorie.class);
		startActivityForResult(iVorlage, KATEGORIE);
			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 if (resultCode == Activity.RESULT_OK) {
			 if (requestCode == KATEGORIE) {
				 
				 // The layout is only set here, after a category has been chosen.
				 setContentView(R.layout.go_list);
				 kategorie = data.getStringExtra("kategorie");

				 // An empty category starts no load, so list() never runs and the list stays
				 // without an adapter.
				 if(!kategorie.equals("")){
					 new load().execute();
					 }
				}
			}
		 else if(resultCode == Activity.RESULT_CANCELED){
			 finishCancel();
		 }		
	}
	
	public void finishCancel() {	
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}
	
	public void list() {
		
        list=(ListView)findViewById(R.id.list);
        adapter=new TextLazyAdapter(this, txt);      
        list.setAdapter(adapter);
        
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {
				
				// txt is the same array the adapter was given in list(), so the tapped position
				// indexes the shown text.
				text = txt[position];
				
				ende();	
        	}
        });
    }
	
	public boolean onKeyDown (int keyCode, KeyEvent event){
		boolean stop = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			
			// txt_list is replaced so the next load starts from an empty list instead of adding to
			// the old texts.
			txt = null;
			txt_list = new ArrayList<String>();
			kat();
			// Returning true consumes the Back key, so the activity does not finish.
			stop = true;
		}
		else {
			stop = super.onKeyDown(keyCode, event);
		}		
		return stop;
	}
	
	public void ende() {	
		Intent i = new Intent();
		i.putExtra("text", text);
		setResult(RESULT_OK, i);
		finish();
	}
	
	private	class load extends AsyncTask<String, Void, Void>  {
		
		@Override
	    protected void onPreExecute() 
		{
			String appname = getResources().getString(R.string.app_name);
			String VorlageLaden = getResources().getString(R.string.laden);
			// An indeterminate progress dialog that can be cancelled; onPostExecute dismisses it.
			dialog1 = ProgressDialog.show(TextVorlage.this, appname, VorlageLaden, true);
			dialog1.setCancelable(true);
			dialog1.setIcon(R.drawable.dialog_icon);
	    }

		@Override
		protected Void doInBackground(String... params) {
			
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String,String>>();
			// Uri.encode escapes the category so spaces and non-ASCII letters survive in the query
			// string.
			JSONObject jsoNfromURL = JSONfunctions.getJSONfromURL("http://www.kartenservice.example/apps/android/textvorlagen-uebergeben.php?device=android&lang=" + lang + "&kat=" + Uri.encode(kategorie));
		    
		    try
		    {
		    	// Ergebnis wird Array mit JSON Objekten, diese holen
		    	JSONArray inhalt = jsoNfromURL.getJSONArray("textvorlagen");
			    
		        // Schleife durch Ergebnisse
			    for(int i = 0; i < inhalt.length(); i++)
			    {    
			        map = new HashMap<String, String>();
			        JSONObject e = inhalt.getJSONObject(i);
			        
			        // Daten der Map hinzufügen
			        map.put("id", String.valueOf(i));
			        // getString throws if an object has no "text", which ends the loop in the
			        // catch below.
			        map.put("text", e.getString("text"));
			        
			        // Map an Liste anhängen
			        mylist.add(map);
			        
			        String texte = map.get("text");
			        // Each text is appended and txt rebuilt, so after three items txt has length
			        // 3.
			        gettxt(texte);       								     	
			    }
		    } 
		    catch(Exception e)
		    {
		    	// A parse error or a missing reply is only logged. Texts read before it remain in the list.
		    	Log.e("log_tag", "Error parsing data "+e.toString());
		    }
		    
		    return null;
		}
		
		public void gettxt(String strings)
	    {
			txt_list.add(strings);
			txt = new String[txt_list.size()];
			txt = txt_list.toArray(txt);
		}
		
		@Override
	    protected void onPostExecute(Void unused) 
		{
	      dialog1.dismiss();
	      // onPostExecute runs on the UI thread after doInBackground has returned, so the adapter
	      // receives the complete array.
	      list();
	    }
	}
}
