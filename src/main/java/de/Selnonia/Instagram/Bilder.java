/*
 * Loads the current user's recent media from the Instagram API, shows them as a list and returns
 * the picked picture's URL to the calling activity. onCreate calls getData, which reads and parses
 * the feed and passes each item's width, height, thumbnail and full-size URL through getWeit,
 * getHoch, getThumbs and getBilder into four parallel arrays; list then hands these to
 * LazyBilderAdapter. A tap stores the URL in httpBildpath and asks for confirmation in laden. Yes
 * ends with RESULT_OK through ende, while back or the empty-feed dialog end with RESULT_CANCELED
 * through abbruch.
 */
package de.Selnonia.Instagram;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Bilder extends Activity
{

    protected Cursor cursor = null;
	/**
	 * Base of the Instagram endpoint; getData appends the recent-media path and the access token.
	 */
	private static final String API_URL = "https://api.instagram.com/v1";
	ListView list;
	LazyBilderAdapter adapter;

	/**
	 * These four lists grow in step, one entry per media item, so the same index in each refers to
	 * the same picture.
	 */
	private ArrayList<String> bilder_list = new ArrayList<String>();
	private ArrayList<String> thumbs_list = new ArrayList<String>();
	private ArrayList<String> weit_list = new ArrayList<String>();
	private ArrayList<String> hoch_list = new ArrayList<String>();

    public String Bid = "";
    public String httpBildpath = "";
    public String AlbumID = "";
    /**
     * i is a field, not a local: getData uses it as the loop counter and then reads its final
     * value as the item count.
     */
    int i, clicklistener = 0;
    /**
     * Array copies of the four lists, rebuilt after every append and passed to the adapter.
     */
    String[] bilder, weit, hoch, thumbs;
	HashMap<String, String> map;
	public ProgressDialog dialog;
	public Handler mHandler;
	String url;
	JSONObject metadataObject;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
		super.onCreate(savedInstanceState);

		getData();

	} // Ende onCreat
		
	
    /**
     * Runs synchronously inside onCreate. Every line of the response must be a complete JSON
     * object with a "data" array. Any exception is printed and parsing stops, keeping whatever was
     * collected.
     */
    public void getData()
    {
    	ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
        
    	  try
          {

      	  	// recupere mes valeurs JSON de Instagram  (JSON Feed)
          	URL ichbineineURL = new URL(API_URL+"/users/self/media/recent?access_token="+Instagram.AccessToken);
          	// The access token travels as a query parameter; the request goes out when
          	// getInputStream is called.
          	URLConnection meinurlconnection = ichbineineURL.openConnection();
          	BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(meinurlconnection.getInputStream()));
          	
          	String eineLinie;
          	while ((eineLinie = bufferedreader.readLine()) != null)
          	{
          	
          		JSONObject ob = new JSONObject(eineLinie);
          		
          		JSONArray object = ob.getJSONArray("data");
   
          		
           		 for (i = 0; i < object.length(); i++)
           		 {

       					map = new HashMap<String, String>();
       					// The id is the item's position within this data array.
       					map.put("id", String.valueOf(i));

           			    JSONObject jo = (JSONObject) object.get(i);
           			    JSONObject images = jo.getJSONObject("images");
       					JSONObject thumbnailObject = images.getJSONObject("thumbnail");
       					JSONObject standardObject = images.getJSONObject("standard_resolution");

       					map.put("thumbnail", thumbnailObject.getString("url"));
       					map.put("bildpfad", standardObject.getString("url"));
       					
       					// A missing width or height becomes "?", so every item still adds one
       					// entry to each list and the arrays keep equal lengths.
       					String TheW = "?";
       					if (standardObject.has("width"))
       					{
       							TheW = standardObject.getString("width");
       					}
       					map.put("weite", TheW);
       					
       					String TheH = "?";
       					if (standardObject.has("height"))
       					{
       							TheH = standardObject.getString("height");
       					}
       					map.put("hoehe", TheH);
       					
       				    mylist.add(map);

       				    
       				 // h carries the width to getWeit and w the height to getHoch; all four
       				 // appends run for each item.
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

          } 
    	  
    	    catch (MalformedURLException e)
    	    {
       			e.printStackTrace();
    	    }
    	    catch (IOException e)
    	    {
       			e.printStackTrace();
    	    }
    	    catch (JSONException e)
    	    {
       			e.printStackTrace();
    	    }
    	  
    	  
    	  // i is where the loop counter stopped in the last parsed array. For example, 20 items
    	  // leave i at 20 and the list appears. An empty array, or a failure before the first
    	  // loop, leaves 0 and shows the empty-feed dialog. A failure midway still shows the items
    	  // read so far.
    	  if (i > 0)
    	  {
    		  list();
    	  }
    	  else
    	  {
    		  ende_leer();
    	  }
    	  
	
    	    }
			
    
    /**
     * Appends one URL and rebuilds thumbs from the whole list; toArray fills the presized array,
     * so after n items thumbs has n entries, at a cost of 1+2+…+n copies, e.g. 6 for 3 items.
     */
    public void getThumbs(String strings)
    {
    	thumbs_list.add(strings);
    	thumbs = new String[thumbs_list.size()];
    	thumbs = thumbs_list.toArray(thumbs);
    }
    
    /**
     * Same append-and-rebuild as getThumbs, for the full-size URLs that a tap returns.
     */
    public void getBilder(String strings)
    {
    	bilder_list.add(strings);
    	bilder = new String[bilder_list.size()];
    	bilder = bilder_list.toArray(bilder);
    }
    
    /**
     * Same pattern for the widths, with "?" where the feed gave none.
     */
    public void getWeit(String strings)
    {
    	weit_list.add(strings);
    	weit = new String[weit_list.size()];
    	weit = weit_list.toArray(weit);
    }

    /**
     * Same pattern for the heights.
     */
    public void getHoch(String strings)
    {
    	hoch_list.add(strings);
    	hoch = new String[hoch_list.size()];
    	hoch = hoch_list.toArray(hoch);
    }

    
	/**
	 * Called only once items exist; the content view is set here, so the empty case never shows
	 * this layout. The adapter takes the arrays in the order thumbs, bilder, hoch, weit.
	 */
	public void list()
	{
		setContentView(R.layout.go_list);
		list=(ListView)findViewById(R.id.list);
	        adapter=new LazyBilderAdapter(this, thumbs, bilder, hoch, weit);
	        list.setAdapter(adapter);
	        list.setTextFilterEnabled(true);

	        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
	        	
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        	{

	        		// position indexes bilder directly, so the adapter must list items in array
	        		// order.
	        		httpBildpath = bilder[position];
	        		laden();
	        		        		        		
	            } 
	        });
	        

	} // Ende list

	
/**
 * Confirms the pick in a non-cancelable dialog. Only yes returns, through ende, while no closes
 * the dialog and leaves the list open for another tap.
 */
public void laden()
{
	    final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

    	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
    	DialogTitle.setText(getResources().getString(R.string.bildimport_titel));
    	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
    	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
    	DialogText.setText(getResources().getString(R.string.bildimport_dialog));
    	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
	       	
    	Button positiv = (Button) layout.findViewById(R.id.button1);
    	positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
    	Button neutral = (Button) layout.findViewById(R.id.button2);
    	neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
    	Button negativ = (Button) layout.findViewById(R.id.button3);
    	negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

    	positiv.setVisibility(View.VISIBLE);
    	// The neutral button is hidden, so its listener below cannot be triggered.
    	neutral.setVisibility(View.GONE);
    	negativ.setVisibility(View.VISIBLE);
    	
    	positiv.setText(getResources().getString(R.string.ja));
    	neutral.setText("");
    	negativ.setText(getResources().getString(R.string.nein));
    	
		dialog.setContentView(layout);
    	
    	positiv.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{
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
	}

	/**
	 * dur 1 selects a short toast and 2 a long one; any other value leaves the duration unset. The
	 * toast shows at the top with the custom mytoast layout.
	 */
	public void myToast(String s, int dur)
	{
	   	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.mytoast, (ViewGroup) findViewById(R.id.myToastLay));
			    	
    	TextView text = (TextView) layout.findViewById(R.id.myToastText);
    	text.setText(s);
    	text.setTypeface(Change.getTypeFace(this));
 
	   	Toast toast = new Toast(getApplicationContext());

	   	toast.setGravity(Gravity.TOP, 0, 0);
	    if (dur == 1)
	    {
	        toast.setDuration(Toast.LENGTH_SHORT);	    	
	    }
	    
	    if (dur == 2)
	    {
	        toast.setDuration(Toast.LENGTH_LONG);	    	
	    }

    	toast.setView(layout);
    	toast.show();
	}
	
	/**
	 * Back clears bilder, weit and hoch along with their lists, then cancels; returning true stops
	 * the default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       if (keyCode == KeyEvent.KEYCODE_BACK)
      {
    	   
    	   bilder = null;
    	   bilder_list = new ArrayList<String>();
    	   
    	   weit= null;
           weit_list = new ArrayList<String>();
           
           hoch= null;
           hoch_list = new ArrayList<String>();
           
    	   abbruch();
           return true;
      }
      return super.onKeyDown(keyCode, event);
   }

	
	/**
	 * Shown when getData found no items; only OK is visible, and it cancels through abbruch.
	 */
	public void ende_leer()
	{
	    final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

    	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
    	DialogTitle.setText(getResources().getString(R.string.bildimportleer_titel));
    	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
    	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
    	DialogText.setText(getResources().getString(R.string.bildimportleer_dialog));
    	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
	       	
    	Button positiv = (Button) layout.findViewById(R.id.button1);
    	positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
    	Button neutral = (Button) layout.findViewById(R.id.button2);
    	neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
    	Button negativ = (Button) layout.findViewById(R.id.button3);
    	negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

    	positiv.setVisibility(View.VISIBLE);
    	neutral.setVisibility(View.GONE);
    	negativ.setVisibility(View.GONE);
    	
    	positiv.setText(getResources().getString(R.string.ok));
    	neutral.setText("");
    	negativ.setText("");
    	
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
	}
 
	/**
	 * Hands back RESULT_CANCELED with an empty intent and closes.
	 */
	public void abbruch()
	{
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		finish();
	}
	
	/**
	 * The caller reads the chosen standard_resolution URL from the "httpBildpath" extra of this
	 * RESULT_OK intent.
	 */
	public void ende()
	{
		Intent i = new Intent();
		i.putExtra("httpBildpath", httpBildpath);
		setResult(RESULT_OK, i);
		finish();
		finish();
	}
	
}
