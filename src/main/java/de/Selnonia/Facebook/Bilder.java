/*
 * Lets the user pick one photo from a Facebook album and returns its source URL to the caller as
 * the httpBildpath extra. On creation it opens BilderAlben to get an album id, then requests that
 * album's photos from the Graph API. The listener's response is parsed on the handler thread into
 * three parallel arrays of URLs, widths and heights, and these back the list. Tapping a row asks
 * for confirmation before finishing with RESULT_OK. An empty album shows a notice and reopens the
 * album picker, Back clears the arrays and does the same, and a cancelled album pick cancels this
 * activity too.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bilder extends Activity {
	JSONObject metadataObject;
	/**
	 * Only used to build the url string; the request itself goes through Utility.mAsyncRunner with
	 * a relative path.
	 */
	private static final String BASE_GRAPH_URL = "https://graph.facebook.com";
	protected Cursor cursor = null;
	LazyBilderAdapter adapter; 
	ListView list; 
	/**
	 * bilder, weit and hoch are parallel: index k in each describes the same photo. Each array is
	 * a snapshot of its matching list, rebuilt on every add.
	 */
	String[] bilder;
	String[] weit;
	String[] hoch;
	private ArrayList<String> bilder_list = new ArrayList<String>();
	private ArrayList<String> weit_list = new ArrayList<String>();
	private ArrayList<String> hoch_list = new ArrayList<String>();
	public String Bid = "";
	public String httpBildpath = "";
	public String AlbumID = "";
	/**
	 * Starts at 0 on each new instance, so onCreate opens the album picker once per instance.
	 */
	int clicklistener = 0;
	/**
	 * Shared loop counter of getJsonData. After parsing, it holds the number of photos read, which
	 * decides between the list and the empty-album dialog.
	 */
	int i;
	HashMap<String, String> map;
	String url;
	public ProgressDialog dialog;
	/**
	 * Request code that onActivityResult matches to recognise the album picker's result.
	 */
	private static final int ALBUM = 70;
	private Bundle params;
	private String rootString;
	
	/**
	 * Created in getImagesJson. setText, makeToast and the permissions listener all post to it, so
	 * it must exist before any response arrives.
	 */
	public Handler mHandler;
	
	

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		if(clicklistener==0){
			kat();
			clicklistener ++;
		}
     }
	
	public void kat(){
		// Any return from BilderAlben, with or without a choice, lands in onActivityResult.
		Intent iVorlage = new Intent(Bilder.this, BilderAlben.class);
    	startActivityForResult(iVorlage, ALBUM);
        
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// The Facebook SDK sees every result first, so login callbacks are handled even when the
		// request code is not ALBUM.
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);


    	// RESULT_CANCELED from any request code, including Back in BilderAlben, ends this activity
    	// with a cancel result.
    	if (resultCode == Activity.RESULT_OK){
    		switch(requestCode) {
    		case ALBUM:
    			// The layout must be set here, before list() looks up R.id.list.
    			setContentView(R.layout.go_list);
    			AlbumID = data.getStringExtra("AlbumID");
    			 getImagesJson();
    		}

    	} else if (resultCode == Activity.RESULT_CANCELED){
    		finishCancel();
    	}
	}
	
	public void getImagesJson() 
    {   
		// The handler is bound to the calling thread, so posted parsing and toasts run on the UI
		// thread that handled the album result.
		mHandler = new Handler();

        params = new Bundle();
        url = BASE_GRAPH_URL;
        rootString = AlbumID + "/photos";
        // rootString always ends in "/photos", so it is never empty and this branch always runs.
        if (!TextUtils.isEmpty(rootString)) {
        	
            dialog = ProgressDialog.show(Bilder.this, "",
            		getString(R.string.please_wait), true, true);
            // metadata=1 makes the response carry a metadata object, which the listener strips
            // before parsing.
            params.putString("metadata", "1");
            Utility.mAsyncRunner.request(rootString, params, new graphApiRequestListener());
            // url only records the request for reference; the listener appends the query string to
            // it.
            url += "/" + rootString;
        }
    
    }

	/**
	 * The listener calls this with either pretty-printed JSON or an error message. Both are
	 * handled on the handler's thread.
	 */
	public void setText(final String txt) {
        mHandler.post(new Runnable() {
            public void run() {
                String convertedTxt = txt.replace("\\/", "/");
                try {
					getJsonData(convertedTxt);
				} catch (JSONException e) {
					e.printStackTrace();
					// not JSON: the request's error text, shown to the user
					makeToast(convertedTxt);
				}
            }
        });
    }
	
	public void makeToast(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(Bilder.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	
	public void finishCancel(){
   		Intent i = new Intent();
   		setResult(RESULT_CANCELED, i);
   		finish(); 
    }
	
	
	/**
	 * Parses the "data" array into the three parallel arrays, one entry per photo. A string that
	 * is not a JSON object throws from the constructor to setText. A missing "data" or "source" is
	 * caught below, and any photos already added are kept.
	 */
	public void getJsonData(String jsonString) throws JSONException {
		
		
		 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			JSONObject object = new JSONObject(jsonString);
		 try {
			JSONArray inhalt = object.getJSONArray("data");
			
			for(i=0;i<inhalt.length(); i++){
				
			map = new HashMap<String, String>();
			final JSONObject e = inhalt.getJSONObject(i);	
			map.put("id", String.valueOf(i));
			map.put("bildpfad",  e.getString("source"));

				// "?" stands in when the photo entry has no width; height below uses the same
				// fallback.
				String TheW = "?";
				if (e.has("width")) {
					TheW = e.getString("width");
				}
			map.put("weite", TheW);
				String TheH = "?";
				if (e.has("height")) {
					TheH = e.getString("height");
				}
			map.put("hoehe", TheH);
			
			
			mylist.add(map);
			
			// The local h holds the width and w holds the height, and each goes to its matching
			// collector, so weit gets widths and hoch gets heights.
			String h = map.get("weite");
			getWeit(h);
			
			String w = map.get("hoehe");
			getHoch(w);
			
			String bild = map.get("bildpfad");
			getBilder(bild);
			
			}
			
		} catch (JSONException e) {
			// Parsing stops at the first bad entry, and i counts only the photos read before it.
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	     
	      // An empty "data" array leaves i at 0, so the user sees the empty-album dialog instead
	      // of a list.
	      if(i>0){
	      list();   
	      }else{
	   ende_leer();   
	      }
	}
	
	/**
	 * Appends one entry and rebuilds the array from the list. After n calls, bilder has length n
	 * in arrival order.
	 */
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
	
	public void list(){
		   list=(ListView)findViewById(R.id.list);

	        // The adapter receives heights before widths, in this argument order.
	        adapter=new LazyBilderAdapter(this, bilder, hoch, weit);
	        list.setAdapter(adapter);
	       
	        list.setTextFilterEnabled(true);
	        
	        
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
   			 @Override
   			    public void onItemClick(AdapterView<?> a, View v, int position,
   			      long id) {
   			  // Row positions follow the order photos were read, so position indexes bilder
   			  // directly.
   			  httpBildpath = bilder[position];
   			  laden();
   			 }
   			});
	}
	
	
	/**
	 * Yes/no confirmation for the tapped photo. Yes returns httpBildpath through ende(). No only
	 * closes the dialog and leaves the list open.
	 */
	public void laden() {
		
		final Dialog dialog = new Dialog(Bilder.this, R.style.MyDialogTheme);
		
		// Not cancelable, so only a button can close it.
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
		                               (ViewGroup)findViewById(R.id.myDialogLay));
		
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
		// The neutral button is hidden, so its listener cannot fire.
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		
		positiv.setText(getResources().getString(R.string.ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.nein));

		dialog.setContentView(layout);
		
		
		positiv.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
				 ende();
			}
		});
		neutral.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
		
			
		dialog.show();
	}
	
	
	
	
	/**
	 * Shows a custom toast at the top of the screen. dur 1 means short and 2 means long; any other
	 * value leaves the toast's default duration.
	 */
	public void myToast(String s,int dur){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast,
		                               (ViewGroup)findViewById(R.id.myToastLay));
		
		TextView text = (TextView) layout.findViewById(R.id.myToastText);
		text.setText(s);
		text.setTypeface(Change.getTypeFace(this));
		
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		
		if(dur==1){
		toast.setDuration(Toast.LENGTH_SHORT);
		}
		if(dur==2){
		toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.setView(layout);
		toast.show();
}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does not finish the activity. It resets the arrays and lists so the
        // next album's photos are not appended after this album's, then reopens the picker.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	bilder = null;
        	bilder_list = new ArrayList<String>();
        	
        	weit = null;
        	weit_list = new ArrayList<String>();
        	hoch = null;
        	hoch_list = new ArrayList<String>();
        	kat();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Shown when the album has no photos. Its single OK button reopens the album picker.
	 */
	public void ende_leer(){
		final Dialog dialog = new Dialog(Bilder.this, R.style.MyDialogTheme);
		
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
		                               (ViewGroup)findViewById(R.id.myDialogLay));
		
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
		// Only the positive button is visible, so the neutral and negative listeners cannot fire.
		negativ.setVisibility(View.GONE);
		
		positiv.setText(getResources().getString(R.string.ok));
		neutral.setText("");
		negativ.setText("");

		dialog.setContentView(layout);
		
		
		positiv.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
				 kat();
			}
		});
		neutral.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
			}
		});
		
			
		dialog.show();
	}
    /**
     * Hands the chosen photo URL back to the caller with RESULT_OK.
     */
    public void ende(){
		Intent i = new Intent();
   		i.putExtra("httpBildpath", httpBildpath);
   		setResult(RESULT_OK, i);
   		finish();
		finish();	
    }

    /**
     * Handles the photos request. Its results reach getJsonData only through setText's handler
     * post.
     */
    public class graphApiRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            // Closes the progress dialog opened in getImagesJson, on success and on error alike.
            dialog.dismiss();
            // params still holds metadata=1 here, so url gets the encoded query appended before
            // params is cleared.
            if (!params.isEmpty()) {
                url += "?" + Util.encodeUrl(params);
            }

            metadataObject = null;
            params.clear();
            try {
                JSONObject json = Util.parseJson(response);
                if (json.has("metadata")) {
                    metadataObject = json.getJSONObject("metadata");
                    // Removing metadata leaves only the photo data for getJsonData.
                    json.remove("metadata");
                } else {
                    metadataObject = null;
                }

                // An indent of 2 pretty-prints the JSON; org.json escapes slashes, which setText
                // undoes.
                setText(json.toString(2));
            } catch (JSONException e) {
                // Error messages go through setText too. Because they are not JSON, they fail to
                // parse and are shown as a toast.
                setText(e.getMessage());
                e.printStackTrace();
            } catch (FacebookError e) {
                setText(e.getMessage());
                e.printStackTrace();
            }
        }

        public void onFacebookError(FacebookError error) {
            dialog.dismiss();
            setText(error.getMessage());
            params.clear();
            metadataObject = null;
        }

    }
    
    /**
     * Fills Utility.currentPermissions and then shows PermissionsDialog, whether or not the fetch
     * succeeded.
     */
    public class permissionsRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
        	dialog.dismiss();
        	Utility.currentPermissions.clear();
        	
        	JSONArray arr;
        	JSONObject permissions;
			try {
				arr = new JSONObject(response).getJSONArray("data");
				// Only the first element of "data" is read. Each of its keys is stored with its
				// integer value as a string.
				permissions = arr.getJSONObject(0);
	        	for (@SuppressWarnings("unchecked")
	        		 Iterator<String> iter = permissions.keys(); iter.hasNext();) {
	        		String permission = iter.next();
		        	Utility.currentPermissions.put(permission,
		        			String.valueOf(permissions.getInt(permission)));
	        	}
			} 
			catch (JSONException e) {
				makeToast("Permissions could not be fetched, none will be selected by default.");
			}
        	
			// Posted to the handler so the dialog is created on the handler's thread.
			mHandler.post(new Runnable() {
				public void run() {
		        	new PermissionsDialog(Bilder.this).show();
				}
			});
        	
        }

        public void onFacebookError(FacebookError error) {
        	dialog.dismiss();
        	makeToast("Permissions could not be fetched, none will be selected by default.");
        	mHandler.post(new Runnable() {
				public void run() {
		        	new PermissionsDialog(Bilder.this).show();
				}
			});
        }
    }
    
    
    
}
