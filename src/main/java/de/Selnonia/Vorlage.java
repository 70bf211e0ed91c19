/*
 * Lets the user pick a template image in two steps and returns its image path to the caller. On
 * creation it starts VorlageKategorie for a result. A chosen category starts the load task, which
 * fetches that category's templates as JSON on a worker thread, fills the parallel arrays _id and
 * bilder, and then builds the list on the UI thread. Tapping an entry ends the activity with
 * RESULT_OK and the path, while cancelling the category picker ends it with RESULT_CANCELED.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Vorlage extends Activity {
	
	LazyAdapter adapter;
	protected Cursor cursor = null;
	HashMap<String, String> map;
	private ArrayList<String> bilder_list = new ArrayList<String>();
	/**
	 * Image paths, indexed like _id; the load task rebuilds both from their lists.
	 */
	String bilder[];
	private ArrayList<String> id_list = new ArrayList<String>();
	String _id[];

	/**
	 * Set from the tapped entry; of these, only httpBildpath goes into the result intent.
	 */
	public String Bid = ""; 
	public String httpBildpath = "";
	public String kategorie = "";
	
	/**
	 * Request code that lets onActivityResult recognise the picker's answer.
	 */
	private static final int KATEGORIE = 70;
	
	ListView list;
	
	/**
	 * No layout is set here; go_list is set only once a category comes back.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kat();
	}

    public void kat() {
    	Intent iVorlage = new Intent(Vorlage.this, VorlageKategorie.class);
    	startActivityForResult(iVorlage, KATEGORIE);
    }
    
	/**
	 * Only RESULT_OK and RESULT_CANCELED are handled, and on OK the picker always puts the
	 * kategorie extra. The picker's own Back finishes it with the platform default
	 * RESULT_CANCELED, so leaving the picker also closes this activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if(requestCode == KATEGORIE) {
				// The layout must be in place before load runs, because list() looks up R.id.list
				// once loading ends.
				setContentView(R.layout.go_list);
				kategorie = data.getStringExtra("kategorie");
				new load().execute(); 
			}
		} else if (resultCode == RESULT_CANCELED) { 
			finishCancel();
		}
	}
	
	public void finishCancel() {
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish(); 
	}
	
	/**
	 * Called from onPostExecute after both arrays are filled; the click handler reads the same
	 * position from each, so tapping row 2 takes _id[2] and bilder[2].
	 */
	public void list(){
        // Get ListView object from xml
        list = (ListView) findViewById(R.id.list);
 
        // Pass results to LazyAdapter Class
        adapter = new LazyAdapter(this, bilder, _id);
 
        // Binds the Adapter to the ListView
        list.setAdapter(adapter);
        
        // Enables the ListView to be filtered
		list.setTextFilterEnabled(true);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				Bid = _id[position];
				httpBildpath = bilder[position];
				ende();
			}
		});
		
	}
	
	
	/**
	 * Back reopens the category picker instead of closing. The arrays and lists are reset first
	 * because addBild and addID only append; otherwise the next category's entries would follow
	 * the old ones.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	bilder = null;
	    	bilder_list = new ArrayList<String>();

	    	_id = null;
	    	id_list = new ArrayList<String>();
	    	
	    	kat();
	    	
	    	return true;
	    }
	
		return super.onKeyDown(keyCode, event);
	}
	
	public void ende() {
		Intent i = new Intent();
		
		i.putExtra("httpBildpath", httpBildpath);
		
		setResult(RESULT_OK, i);
		finish(); 
	}
	
    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread, doInBackground fetches
     * and parses off that thread, and onPostExecute dismisses the dialog and builds the list.
     */
    private class load extends AsyncTask<String, Void, Void> {

    	final Dialog dialog = new Dialog(Vorlage.this, R.style.MyDialogTheme);
    	
        protected void onPreExecute() {
    		dialog.setCancelable(false);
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
		 * Sends the URI-encoded category and Selnonia.lang, and expects an object whose vorlagen
		 * array holds entries with id and bildpfad. A JSONException stops the loop, but earlier
		 * entries stay; if the third entry lacks bildpfad, getString throws before addID runs, so
		 * both arrays keep two items.
		 */
		protected Void doInBackground(String... string) {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
   
			//Einlesen
            JSONObject json = JSONfunctions.getJSONfromURL("http://www.cardservice.example/apps/android/vorlagen-uebergeben.php?device=android&kat="+Uri.encode(kategorie)+"&lang="+Selnonia.lang);
            
            try{
                JSONArray inhalt = json.getJSONArray("vorlagen");
     
                // looping through alle Knoten
                for(int i = 0; i < inhalt.length(); i++){
                    // The map goes into the shared field and into mylist, which is local and is
                    // not returned.
                    map = new HashMap<String, String>();
                    JSONObject e = inhalt.getJSONObject(i);
                    map.put("id",  String.valueOf(i));
                    map.put("_id",  e.getString("id"));
                    map.put("bildpfad", e.getString("bildpfad"));
                    mylist.add(map);
                    
            		// addID and addBild run together for each entry to keep _id and bilder
            		// parallel.
            		String _id = map.get("_id");
            		addID(_id);
                    
            		String bilder = map.get("bildpfad");
            		addBild(bilder);
                }
            }catch(JSONException ex){
                Log.e("log_tag", "Error parsing data " + ex.toString());
            }
     
			return null;
		}
		
		/**
		 * Copies the whole list into a fresh array on each call, so after n calls bilder has
		 * length n and matches bilder_list.
		 */
		public void addBild(String string) {
			bilder_list.add(string);
			bilder = new String [bilder_list.size ()];
			bilder = bilder_list.toArray (bilder);
		}
		
		public void addID(String string) {
			id_list.add(string);
			_id = new String [id_list.size ()];
			_id = id_list.toArray (_id);
		}		

		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			list();
		}

	}
}
