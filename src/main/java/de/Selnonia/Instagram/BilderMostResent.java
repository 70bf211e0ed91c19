/*
 * Fetches the popular-media feed from the Instagram API, pulls each item's thumbnail URL,
 * standard-resolution URL, width and height into four parallel string arrays, and shows them in a
 * list through LazyBilderAdapter. onCreate calls getData, which then calls either list (items
 * found) or ende_leer (nothing found). Tapping a row stores that row's image URL in httpBildpath
 * and asks for confirmation in laden. Every exit goes through ende, which returns the URL with
 * RESULT_OK, or through abbruch, which returns RESULT_CANCELED.
 */
package de.Selnonia.Instagram;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BilderMostResent extends Activity {
	
	  protected Cursor cursor = null; 
	  
		String url;
		JSONObject metadataObject; 
	 LazyBilderAdapter adapter;
	 ListView list; 
	  private static final String API_URL = "https://api.instagram.com/v1";
	  int i;
	  /**
	   * The four lists grow in step, one entry per feed item, so index n in each array describes
	   * the same item.
	   */
	  private ArrayList<String> bilder_list = new ArrayList<String> ();
	  String [] bilder;
	  private ArrayList<String> thumbs_list = new ArrayList<String> ();
	  String [] thumbs;
	  private ArrayList<String> weit_list = new ArrayList<String> ();
	  String [] weit;
	  private ArrayList<String> hoch_list = new ArrayList<String> ();
	  String [] hoch;
	  /**
	   * httpBildpath is set by the row click and read by ende when the activity finishes.
	   */
	  public String Bid = "";
	  public String httpBildpath = "";
	  public String AlbumID = "";
	  HashMap<String, String> map; 
	  public ProgressDialog dialog;
	  public Handler mHandler;
	  /**
	   * No content view is set here; list or ende_leer sets the screen once the download and
	   * parsing are done.
	   */
	  int clicklistener = 0;
	  
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getData();
    }
    
    
    /**
     * Runs the request, parsing and UI choice in one synchronous pass inside onCreate.
     */
    public void getData() {
    	
        ArrayList < HashMap < String, String >> mylist = new ArrayList < HashMap < String, String >> ();

        try {
          // Create a URL for the desired page
          URL example = new URL(API_URL + "/media/popular?client_id=" + Instagram.AccessToken);
          URLConnection tc = example.openConnection();

          // Read all the text returned by the server
          BufferedReader in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
          String line;
          // Each line of the response is parsed as its own JSON object, so the feed must arrive as
          // complete JSON on each line; otherwise the JSONException below ends parsing.
          while ((line = in.readLine()) != null) {

            JSONObject ob = new JSONObject(line);
        	//get main array data 
            JSONArray object = ob.getJSONArray("data");
               
            // The field i is the loop counter, and the check after the try block reads it again,
            // so it must stay a field.
            for (i = 0; i < object.length(); i++) {

            	map = new HashMap < String, String > ();
                // The id is the item's position in the feed as a string, for example "0" for the
                // first item.
                map.put("id", String.valueOf(i));

                //get object
                JSONObject jo = (JSONObject) object.get(i);
                //get images object
                JSONObject nja = jo.getJSONObject("images");
                //thumbnails object
                JSONObject purl2 = nja.getJSONObject("thumbnail");
                //standard resolution object
                JSONObject purl3 = nja.getJSONObject("standard_resolution");
                //get thumbnail URL
                map.put("thumbnail", purl2.getString("url"));
                //get bild URL
                map.put("bildpfad", purl3.getString("url"));

	      		//get width
	            String TheW = "?";
	            // org.json returns a numeric width as its string form, for example 640 becomes
	            // "640"; "?" marks a missing width.
	            if (purl3.has("width")) {TheW = purl3.getString("width");}
                map.put("weite", TheW);
       
	      		//get height
	      		String TheH = "?";
	      		if (purl3.has("height")) {TheH = purl3.getString("height");}
                map.put("hoehe", TheH);
       
	            // The item's values are read back from the map right away and copied into the
	            // parallel arrays.
	            mylist.add(map);
	      		
	      		
                
                // The width goes to getWeit and the height to getHoch, even though the local names
                // are the other way round.
                String h = map.get("weite");
                getWeit(h);
                
                String w = map.get("hoehe");
                getHoch(w);		
                
	            String t = map.get("thumbnail");
	            getThumbs(t);

	            String bild = map.get("bildpfad");
	            
	            getBilder(bild);
            }	            
          }  
          
        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }catch (JSONException e) {
          e.printStackTrace();
        }      
      	
        // After a full loop, i equals the item count, so 20 items give i = 20 and the list is
        // shown. If no data was read, or parsing failed on the first item, i stays 0 and the
        // empty-result dialog appears.
        if (i > 0) {
            list();
        }else{
   		 	ende_leer();
        }
          
    }    
        
    /**
     * Each of the four get methods appends one value and rebuilds its array from the list. After n
     * calls the array has length n.
     */
    public void getThumbs(String strings) {
        thumbs_list.add(strings);

        thumbs = new String[thumbs_list.size()];
        thumbs = thumbs_list.toArray(thumbs);
    }
    
    public void getBilder(String strings) {
        bilder_list.add(strings);

        bilder = new String[bilder_list.size()];
        bilder = bilder_list.toArray(bilder);
    }
    
    public void getWeit(String strings) {
        weit_list.add(strings);

        weit = new String[weit_list.size()];
        weit = weit_list.toArray(weit);
    }
    
    public void getHoch(String strings) {
        hoch_list.add(strings);

        hoch = new String[hoch_list.size()];
        hoch = hoch_list.toArray(hoch);
    }
    
	      
    // Body allocation    
    public void list() {
    	// The arrays are passed in the order thumbs, bilder, hoch, weit, which the adapter's
    	// constructor must match.
    	setContentView(R.layout.go_list);
    	list = (ListView) this.findViewById(R.id.list);
    	adapter = new LazyBilderAdapter(this, thumbs, bilder, hoch, weit);
        list.setAdapter(adapter);

       list.setTextFilterEnabled(true);
    	// ListView Item Click Listener
    	list.setOnItemClickListener(
    	 new AdapterView.OnItemClickListener() 
    	   {
			// position indexes bilder directly, which relies on the rows being in the same order
			// as the arrays.
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
    	   	{
				httpBildpath=bilder[position];
				laden();

    	   	}
    	   }); 

    }
        
    /**
     * Builds a yes/no dialog from the shared mydialog layout. It cannot be dismissed with Back, so
     * one of the buttons must close it.
     */
    public void laden() {
       	// custom dialog
      	final Dialog dialog = new Dialog(BilderMostResent.this, R.style.MyDialogTheme);
      	dialog.setCancelable(false);
      	
      	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
      	View layout = inflater.inflate(R.layout.mydialog,(ViewGroup)findViewById(R.id.myDialogLay) );
      	
      	//Title
      	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
      	DialogTitle.setText(getResources().getString(R.string.bildimport_titel));
      	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));

      	//Text
      	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
      	DialogText.setText(getResources().getString(R.string.bildimport_dialog));
      	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
      			
      	//Buttons
      	Button positiv = (Button) layout.findViewById(R.id.button1);
      	positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
      	Button neutral = (Button) layout.findViewById(R.id.button2);
      	neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
      	Button negativ = (Button) layout.findViewById(R.id.button3);
      	negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

      	positiv.setVisibility(View.VISIBLE);
      	// The neutral button is hidden but still gets a listener below, so the layout's three
      	// buttons are handled the same way in every dialog.
      	neutral.setVisibility(View.GONE);
      	negativ.setVisibility(View.VISIBLE);
      	
      	positiv.setText(getResources().getString(R.string.ja));
      	neutral.setText("");
      	negativ.setText(getResources().getString(R.string.nein));
      	
      	//Dialog kompl.
      	dialog.setContentView(layout);
      
      	positiv.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			// Yes closes the dialog and finishes with the chosen URL. No only closes it and
      			// leaves the list open for another choice.
      			dialog.dismiss();
      			ende();
      		}
      	});
      	neutral.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			dialog.dismiss();
      		}
      	});
      	negativ.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			dialog.dismiss();
      		}
      	});
      	
      	dialog.show();
      	
      };
    	
    /**
     * dur 1 shows a short toast and 2 a long one. Any other value keeps the toast's default
     * duration.
     */
    public void myToast(String s, int dur) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.mytoast,
          (ViewGroup) findViewById(R.id.myToastLay));

        TextView text = (TextView) layout.findViewById(R.id.myToastText);
        text.setText(s);
        text.setTypeface(Change.getTypeFace(this));

        Toast toast = new Toast(getApplicationContext());
        // The toast is placed at the top of the screen with no offset.
        toast.setGravity(Gravity.TOP, 0, 0);
        if (dur == 1) toast.setDuration(Toast.LENGTH_SHORT);
        if (dur == 2) toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean OK;
		// Back clears the image, width and height arrays and their lists, then finishes with
		// RESULT_CANCELED. Returning true consumes the key, so the default Back handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bilder = null;
			bilder_list = new ArrayList<String> ();			
			weit = null;
			weit_list = new ArrayList<String> ();			
			hoch = null;
			hoch_list = new ArrayList<String> ();
			abbruch();
			OK = true;
		} else { OK = super.onKeyDown(keyCode, event); }
		
		return OK;	
	}
    
    /**
     * Shown when getData found no items. It has only an OK button, which cancels the activity.
     */
    public void ende_leer() {
       	// custom dialog
      	final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
      	dialog.setCancelable(false);
      	
      	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
      	View layout = inflater.inflate(R.layout.mydialog,(ViewGroup)findViewById(R.id.myDialogLay) );
      	
      	//Title
      	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
      	DialogTitle.setText(getResources().getString(R.string.bildimportleer_titel));
      	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));

      	//Text
      	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
      	DialogText.setText(getResources().getString(R.string.bildimportleer_dialog));
      	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
      			
      	//Buttons
      	Button positiv = (Button) layout.findViewById(R.id.button1);
      	positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
      	Button neutral = (Button) layout.findViewById(R.id.button2);
      	neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
      	Button negativ = (Button) layout.findViewById(R.id.button3);
      	negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

      	positiv.setVisibility(View.VISIBLE);
      	neutral.setVisibility(View.GONE);
      	// Only the OK button stays visible, so the user's only way out is the cancel path.
      	negativ.setVisibility(View.GONE);
      	
      	positiv.setText(getResources().getString(R.string.ok));
      	neutral.setText("");
      	negativ.setText("");
      	
      	//Dialog kompl.
      	dialog.setContentView(layout);
      
      	positiv.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			dialog.dismiss();
      			abbruch();
      		}
      	});
      	neutral.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			dialog.dismiss();
      		}
      	});
      	negativ.setOnClickListener(new View.OnClickListener()
      	{
      		public void onClick(View v)
      		{
      			dialog.dismiss();
      		}
      	});
      	
      	dialog.show();
      	
      };
      	
      	
		public void abbruch() {		
			// The result intent carries no extras, so the caller only gets the RESULT_CANCELED
			// code.
			Intent i = new Intent();
			setResult(RESULT_CANCELED, i);
	    	finish();    	
	    	finish();
		}
		
		/**
		 * Hands the URL chosen in the list back to the caller under the extra key "httpBildpath".
		 */
		public void ende() {
			Intent i = new Intent();
			i.putExtra("httpBildpath", httpBildpath);

			// setResult must run before finish so the caller receives RESULT_OK and this intent.
			setResult(RESULT_OK, i);
	    	finish();    	
	    	finish();
		}
		
}
