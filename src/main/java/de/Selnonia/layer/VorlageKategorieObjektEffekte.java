/*
 * Lets the user pick an effects category from a list fetched over the network, or remove the
 * current effects frame image, and returns the choice as an activity result. onCreate sets up the
 * delete button and starts the load task. That task shows a progress dialog, fills the parallel
 * bilder and kat arrays from the kategorien JSON array, and then list() builds the list on the UI
 * thread. A tap returns RESULT_OK with the row's category in the kategorie extra, the back key
 * returns RESULT_CANCELED, and both exits first empty the backing lists.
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
import de.Selnonia.LazyAdapterKategorie;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.TypeFace.Change;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VorlageKategorieObjektEffekte extends Activity
{
	 ListView list;
	 LazyAdapterKategorie adapter;
	 HashMap<String, String> map;
	 protected Cursor cursor = null;
	 Button del;
	    
	 String[] bilder;
	 String[] kat;
	    
	 private ArrayList<String> bilder_list= new ArrayList<String> ();
	 private ArrayList<String> kat_list= new ArrayList<String> ();
	    
	    public String Bid = "";
	    public String httpBildpath = "";
	    public String kategorie = "";

	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	         super.onCreate(savedInstanceState);
	         setContentView(R.layout.go_list_button);
	         
	         del = (Button)findViewById(R.id.Btn_loschen);
	         del.setTypeface(Change.getTypeFace(this.getApplicationContext()));
	         
	         // Removes the frame image through DragActivity's static fields and hides the button,
	         // but does not finish the activity, so the user can still choose a category
	         // afterwards.
	         del.setOnClickListener(new View.OnClickListener() 
	    	 {
					@Override
					public void onClick(View v) 
					{
						 DragActivity.FrameImage.setImageBitmap(null);
						 DragActivity.DragEffekteFile.delete();
						 DragActivity.DragEffekteFilePath = "";
						 myToast((getResources().getString(R.string.del_hintergrund)),1);
						 del.setVisibility(View.GONE);
	    		 	}
	    	 });
	    		 
	    	 // An empty stored effects path means there is nothing to delete, so the button starts
	    	 // hidden.
	    	 if(DragActivity.DragEffekteFilePath.equals(""))
	    	 {
	    			del.setVisibility(View.GONE);
	    	 }

	         
	         new load().execute();
	    }
	    
	     private class load extends AsyncTask<String, Void, Void> 
		 {
				/**
				 * Shared by onPreExecute and onPostExecute so the dialog shown before loading is
				 * the one dismissed after it.
				 */
				final Dialog dialog = new Dialog(VorlageKategorieObjektEffekte.this,R.style.MyDialogTheme);
				
				@Override
				protected void onPreExecute() 
				{
					// Requested before setContentView, as Android requires for window features.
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
					 getJSONfromURL("http://www.cards.example/apps/android/effekte-kategorien.php?device=android&lang="+Selnonia.lang);
					 try 
					 {
				  
						 // A JSONException, such as a missing kategorien array or an entry lacking
						 // kat or bild, ends the loop; rows parsed before it remain.
						 JSONArray inhalt = json.getJSONArray("kategorien");
				 
						 for(int i = 0; i < inhalt.length(); i++)
						 {
								 map = new HashMap<String, String>();
								 JSONObject e = inhalt.getJSONObject(i);
								 map.put("id",  String.valueOf(i));
								 map.put("kat", e.getString("kat"));
								 // The JSON field bild is stored under the key bildpfad, which is
								 // the key read back a few lines below.
								 map.put("bildpfad", e.getString("bild"));
								 mylist.add(map);
									
								 String bild = map.get("bildpfad");
								 addBild(bild);
									
								 String Text = map.get("kat");
								 addText(Text);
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
				 	 // Rebuilt from the whole list on each call, so after n entries the array has
				 	 // length n and matches kat index for index.
				 	 bilder = new String[bilder_list.size()];
				 	 bilder = bilder_list.toArray(bilder);
				 }
				
				 public void addText(String strings)
				 {
					 kat_list.add(strings);
					 kat = new String[kat_list.size()];
					 kat = kat_list.toArray(kat);
				 }
				
				@Override
				protected void onPostExecute(Void unused) 
				{
					// Runs on the UI thread once doInBackground has returned, so list() sees the
					// filled arrays.
					dialog.dismiss();
					list();
				}
		 }
	     
	     public void list()
 	 	{
 			list=(ListView)findViewById(R.id.list);
 		
 			// Image paths and category texts go to the adapter as parallel arrays; index i of each
 			// describes row i.
 			adapter=new LazyAdapterKategorie(this,bilder,kat);
 	    		list.setAdapter(adapter);

 	    	list.setTextFilterEnabled(true);
 	    
 	    		list.setOnItemClickListener(new OnItemClickListener() 
 			{
			     	 @Override
			     	 public void onItemClick(AdapterView<?> parent, final View view,int position, long id) 
			     	 {
			     			 // httpBildpath is kept on the activity, but only kategorie is put
			     			 // into the result.
			     			 httpBildpath = bilder[position];
			     			 kategorie = kat[position];
			     			 ende();
			     	 }
				});
 	    	}
	     
	     public void ende()
	 	{
			    // Only the lists are emptied; the bilder and kat arrays keep their contents until
			    // the activity is gone.
			    bilder_list.clear();
			    kat_list.clear();
    		    	
			    Intent i = new Intent();
			    i.putExtra("kategorie", kategorie);
			    setResult(Activity.RESULT_OK,i);
			    finish();
			    
	 	}
	     
	    /**Bei Druck auf die Zurück Taste**/
		public boolean onKeyDown(int keyCode, KeyEvent event) 
		{
			 if(keyCode == KeyEvent.KEYCODE_BACK)
			 {
					// Back is routed through abbruch so the lists are cleared and the result is
					// set; returning true stops the default handling.
					abbruch();
					return true;
			 }
			 return super.onKeyDown(keyCode, event);
		}
		
		public void abbruch()
		{
				bilder_list.clear();
			    kat_list.clear();
    		    
			    Intent i = new Intent();
		      	setResult(Activity.RESULT_CANCELED,i);
		      	// The caller gets RESULT_CANCELED with an empty intent and no category.
		      	super.finish();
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
     			
     			 // dauer 1 gives a short toast and 2 a long one; other values set no duration
     			 // here.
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
}
