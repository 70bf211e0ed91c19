/*
 * Lets the user pick a background image template from a list fetched over the network, or remove
 * the current background, and reports the outcome to the calling activity as a result. onCreate
 * sets up the delete button and starts the load task. That task shows a progress dialog, fills the
 * bilder and _id arrays from the JSON in the background, then dismisses the dialog and calls
 * list() on the UI thread. Tapping a row returns RESULT_OK with that row's image path in the
 * httpBildpath extra, while delete and the back key finish with RESULT_CANCELED.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.JSONfunctions;
import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VorlageHintergrund extends Activity
{
	 ListView list;
	 LazyAdapterHintergrund adapter;
	 HashMap<String, String> map;
	 protected Cursor cursor = null;
	 Button del;
	    
	 /**
	  * Parallel arrays rebuilt from bilder_list and id_list after each parsed entry; index i in
	  * both refers to the same template and to list row i.
	  */
	 String[] bilder;
	 String[] _id;
	    
	 /**
	  * Backing lists the load task appends to; the back key replaces them with fresh empty lists
	  * before leaving.
	  */
	 private ArrayList<String> bilder_list= new ArrayList<String> ();
	 private ArrayList<String> id_list= new ArrayList<String> ();
	    
	    /**
	     * Set from the tapped row; only httpBildpath is put into the result intent.
	     */
	    public String Bid = "";
	    public String httpBildpath = "";

	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	         super.onCreate(savedInstanceState);
	         setContentView(R.layout.go_list_button);
	            
	         del = (Button)findViewById(R.id.Btn_loschen);
	         del.setTypeface(Change.getTypeFace(this.getApplicationContext()));
	         
	         // Clearing goes through DragActivity's static fields: the image view is emptied, the
	         // file deleted and the stored path reset, then abbruch finishes with RESULT_CANCELED,
	         // so the caller receives no new path.
	         del.setOnClickListener(new View.OnClickListener() 
	    	 {
					@Override
					public void onClick(View v) 
					{
						 DragActivity.BackgroundImage.setImageBitmap(null);
						 DragActivity.HintergrundbildFile.delete();
						 DragActivity.HintergrundbildFilePath = "";
						 myToast((getResources().getString(R.string.del_hintergrund)),1);
						 del.setVisibility(View.GONE);
						 abbruch();
	    		 	}
	    	 });
	    		 
	    	// An empty stored path means no background is set, so there is nothing to delete and
	    	// the button is hidden.
	    	if(DragActivity.HintergrundbildFilePath.equals(""))
	    	{
	    		del.setVisibility(View.GONE);
	    	}
	         
	         new load().execute();
	    }
	    
	     private class load extends AsyncTask<String, Void, Void> 
	     {
	    		/**
	    		 * Created with the task so onPreExecute shows and onPostExecute dismisses the same
	    		 * dialog instance.
	    		 */
	    		final Dialog dialog = new Dialog(VorlageHintergrund.this,R.style.MyDialogTheme);
	    		
	    		@Override
	    		protected void onPreExecute() 
	    		{
	    				// Must come before setContentView, since Android rejects window features
	    				// requested after content is set.
	    				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE );
	    				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE); 
	    				View layout = inflater.inflate(R.layout.myprogressdialogsimple,(ViewGroup) findViewById(R.id.myDialogLay));
	    				
	    				final TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	    			 		DialogTitle.setText(getResources().getString(R.string.app_name));
	    					DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
	    			 	final TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	    			 		DialogText.setText(getResources().getString(R.string.laden));
	    					DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
	    			 
	    				dialog.setContentView(layout);
	    				dialog.show();
	    		}
	    			 
	    		@Override
	    		protected Void doInBackground(String... params) 
	    		{
	    			 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
	    			 JSONObject json = JSONfunctions.
	    			 getJSONfromURL("http://www.cards.example/apps/android/vorlagen-uebergeben.php?device=android&kat=Hintergrund");
	    			 try 
	    			 {
	    		  
	    				 // A JSONException, for example a missing vorlagen array or an entry
	    				 // without id or bildpfad, ends the loop; entries added before it stay in
	    				 // the arrays.
	    				 JSONArray inhalt = json.getJSONArray("vorlagen");
	    		 
	    				 for(int i = 0; i < inhalt.length(); i++)
	    				 {
	    						 map = new HashMap<String, String>();
	    						 JSONObject e = inhalt.getJSONObject(i);
	    						 // id is the position in the JSON array and _id the value from the
	    						 // server; the third entry gets id "2".
	    						 map.put("id",  String.valueOf(i));
	    						 map.put("_id", e.getString("id"));
	    						 map.put("bildpfad", e.getString("bildpfad"));
	    						 mylist.add(map);
	    							
	    						 String id = map.get("_id");
	    						 addID(id);
	    							
	    						 String bild = map.get("bildpfad");
	    						 addBild(bild);
	    				 }
	    			 } 
	    			 catch (JSONException e) 
	    			 {
	    						 Log.e("log_tag", "Error parsing data " + e.toString());
	    			 }
	    			 return null;
	    		}
	    		
	    		public void addBild(String strings)
	    		 {
	    			 bilder_list.add(strings);
	    		 	 // Rebuilding the whole array on every call keeps it the same length as the
	    		 	 // list; after three entries bilder has length 3.
	    		 	 bilder = new String[bilder_list.size()];
	    		 	 bilder = bilder_list.toArray(bilder);
	    		 }
	    		
	    		 public void addID(String strings)
	    		 {
	    			 id_list.add(strings);
	    			 _id = new String[id_list.size()];
	    			 _id = id_list.toArray(_id);
	    		 }
	    		
	    		@Override
	    		protected void onPostExecute(Void unused) 
	    		{
	    			// Runs on the UI thread after doInBackground returns, so the list is built
	    			// only once parsing has finished.
	    			dialog.dismiss();
	    			list();
	    		}
		  }
	     
	     public void list()
	 	 {
	 		list=(ListView)findViewById(R.id.list);
	 		
	 		adapter=new LazyAdapterHintergrund(this,bilder,_id);
	 	    list.setAdapter(adapter);

	 	    list.setTextFilterEnabled(true);
	 	    
	 	    list.setOnItemClickListener(new OnItemClickListener() 
	 		{
			     	 @Override
			     	 public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
			     	 {
			     			 // position indexes the same arrays the adapter was built from, so row
			     			 // 0 yields _id[0] and bilder[0].
			     			 Bid = _id[position];
			     			 httpBildpath = bilder[position];
			     			 
			     			 ende();
			     	 }
			});
	 	}
	     
	     public void myToast(String Text,int dauer)
 	    {
     			 LayoutInflater inflater = getLayoutInflater();
     			 View layout = inflater.inflate(R.layout.mytoast, (ViewGroup) findViewById(R.id.myToastLay));
     			 final TextView myToastText = (TextView) layout.findViewById(R.id.myToastText);
     			 myToastText.setText(Text);
     			 myToastText.setTypeface(Change.getTypeFace(this));
      
     			 Toast toast = new Toast(getApplicationContext());
     			 toast.setGravity(Gravity.TOP, 0, 0);
     			
     			 // dauer 1 selects a short toast and 2 a long one; any other value leaves the
     			 // duration unset here.
     			 if(dauer==1)
     			 {
     				toast.setDuration(Toast.LENGTH_SHORT);
     			 }
     			 if(dauer==2)
     			 {
     				toast.setDuration(Toast.LENGTH_LONG);
     			 }

     			 toast.setView(layout);
     			 toast.show(); 
     }
	     
	    /**Bei Druck auf die Zurück Taste**/
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			 // Back drops the fetched arrays and lists, then leaves through abbruch; returning
			 // true stops the default back handling from also running.
			 if(keyCode == KeyEvent.KEYCODE_BACK)
			 {
				 	bilder = null;
	    		 	bilder_list= new ArrayList<String> ();
	    		 	_id = null;
	    		 	id_list= new ArrayList<String> ();
					abbruch();
					return true;
			 }
			 return super.onKeyDown(keyCode, event);
		}
		
		public void abbruch()
		{
			    Intent i = new Intent();
		      	setResult(Activity.RESULT_CANCELED,i);
		      	// The caller sees RESULT_CANCELED with an empty intent.
		      	super.finish();
		}
		
		public void ende()
		{
			    Intent i = new Intent();
			    // The caller reads the chosen template's image path from this extra.
			    i.putExtra("httpBildpath", httpBildpath);
			    setResult(Activity.RESULT_OK,i);
			    finish();
			    
		}
			
}
