/*
 * Loads the template categories as JSON and lets the user tap one, returning its name to the
 * caller under the kategorie extra. onCreate shows the list layout and starts the load task, which
 * fills the parallel arrays bilder and kat off the UI thread and then builds the list. This
 * activity has no Back handling of its own, so leaving it without a choice finishes it with the
 * platform default RESULT_CANCELED.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VorlageKategorie extends Activity {
	
	LazyAdapterKategorie adapter;
	protected Cursor cursor = null;
	HashMap<String, String> map;
	private ArrayList<String> bilder_list = new ArrayList<String>();
	String bilder[];
	private ArrayList<String> kat_list = new ArrayList<String>();
	String kat[];

	/**
	 * Only kategorie is put into the result; httpBildpath is set on a tap but is not returned.
	 */
	public String Bid = ""; 
	public String httpBildpath = "";
	public String kategorie = "";
	
	ListView list;
	/**
	 * The layout goes in before the task starts, so list() finds R.id.list once loading ends.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.go_list);
        new load().execute();
	}
	
	/**
	 * Runs from onPostExecute; a tap at position i takes bilder[i] and kat[i], the same index into
	 * the parallel arrays.
	 */
	public void list(){
        // Get ListView object from xml
        list = (ListView) findViewById(R.id.list);
 
        // Pass results to LazyAdapter Class
        adapter = new LazyAdapterKategorie(this, bilder, kat);
 
        // Binds the Adapter to the ListView
        list.setAdapter(adapter);
        
        // Enables the ListView to be filtered
		list.setTextFilterEnabled(true);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				httpBildpath = bilder[position];
				kategorie = kat[position];
				ende();
			}
		});	
	}
	
	/**
	 * Vorlage.onActivityResult reads this kategorie extra and passes it into its own load request.
	 */
	public void ende() {
		Intent i = new Intent();
		
		i.putExtra("kategorie", kategorie);
		
		setResult(RESULT_OK, i);
		finish(); 
	}
	
    /**
     * Follows the same AsyncTask flow as in Vorlage: the dialog shows before the fetch, the fetch
     * runs in the background, and afterwards the dialog is dismissed and the list is built.
     */
    private class load extends AsyncTask<String, Void, Void> {

    	Dialog dialog = new Dialog(VorlageKategorie.this, R.style.MyDialogTheme);
    	
        protected void onPreExecute() {
        	// Must come before setContentView on the dialog, because window features have to be
        	// requested before content is added.
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
    		View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));
    		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
    		DialogTitle.setText(getResources().getString(R.string.app_name));
    		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
    		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
    		DialogText.setText(getResources().getString(R.string.laden));
    		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
    		dialog.setContentView(layout);
    		dialog.show();
        }
 
		/**
		 * Expects a kategorien array whose entries carry kat and bild; bild is stored under
		 * bildpfad. Both getString calls run before addBild and addText, so an entry missing
		 * either key adds to neither array, and the JSONException ends the loop with earlier
		 * entries kept.
		 */
		protected Void doInBackground(String... string) {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
   
			//Einlesen
            JSONObject json = JSONfunctions.getJSONfromURL("http://www.cardservice.example/apps/android/vorlagen-kat.php?device=android&lang="+Selnonia.lang);
            
            try{
                JSONArray inhalt = json.getJSONArray("kategorien");
     
                // looping through alle Knoten
                for(int i = 0; i < inhalt.length(); i++){
                    map = new HashMap<String, String>();
                    JSONObject e = inhalt.getJSONObject(i);
                    map.put("id",  String.valueOf(i));
                    map.put("kat",  e.getString("kat"));
                    map.put("bildpfad", e.getString("bild"));
                    mylist.add(map);
                    
            		String bilder = map.get("bildpfad");
            		addBild(bilder);

            		String Text = map.get("kat");
            		addText(Text);
                }
            }catch(JSONException ex){
                Log.e("log_tag", "Error parsing data " + ex.toString());
            }
     
			return null;
		}
		
		
		/**
		 * Rebuilds bilder from bilder_list on each call, so its length always equals the number of
		 * entries added so far.
		 */
		public void addBild(String string) {
			bilder_list.add(string);
			bilder = new String [bilder_list.size ()];
			bilder = bilder_list.toArray (bilder);
		}
		
		/**
		 * Like addBild, it rebuilds the array after every add, so kat and bilder keep the same
		 * length.
		 */
		public void addText(String string) {
			kat_list.add(string);
			kat = new String [kat_list.size ()];
			kat = kat_list.toArray (kat);
		}		

		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			list();
		}

	}
}
