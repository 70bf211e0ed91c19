/*
 * Lists the signed-in user's Facebook albums and returns the chosen album's id to the caller as
 * the AlbumID extra. onCreate sends a Graph API request for me/albums. The listener strips the
 * metadata and passes the pretty-printed JSON to setText. setText then parses it on the handler
 * thread into three parallel arrays of cover URLs, names and ids, which back LazyAlbumAdapter.
 * Tapping a row finishes with RESULT_OK, and Back finishes with RESULT_CANCELED.
 */
package de.Selnonia.Facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import de.Selnonia.Note.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BilderAlben extends Activity {
	JSONObject metadataObject;
	private Handler mHandler;
	private ProgressDialog dialog;
	private Bundle params;
	private static final String BASE_GRAPH_URL = "https://graph.facebook.com";
	protected Cursor cursor = null;
	LazyAlbumAdapter adapter; 
	ListView list; 
	/**
	 * bilder, name and _id are parallel: index k in each is the same album. Each array is rebuilt
	 * from its list on every add.
	 */
	String[] bilder;
	String[] name;
	String[] _id;
	HashMap<String, String> map;
	private ArrayList<String> bilder_list = new ArrayList<String>();
	private ArrayList<String> id_list = new ArrayList<String>();
	private ArrayList<String> name_list = new ArrayList<String>();
	public String Bid = "";
	public String httpBildpath = "";
	String url;
	private String rootString;
	public String kategorie = "";

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Created before the request so setText and makeToast can post to it once the response
		// arrives.
		mHandler = new Handler();

        params = new Bundle();
        url = BASE_GRAPH_URL;
        rootString = "me/albums";
        // rootString is the constant "me/albums", so this branch always runs.
        if (!TextUtils.isEmpty(rootString)) {
            dialog = ProgressDialog.show(BilderAlben.this, "",
            		getString(R.string.please_wait), true, true);
            params.putString("metadata", "1");
            Utility.mAsyncRunner.request(rootString, params, new graphApiRequestListener());
            url += "/" + rootString;
        }
     }
	
	/**
	 * Only forwards results to the Facebook SDK; no other request is handled here.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	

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
	
	/**
	 * Builds one entry per album: its Graph id, its name and a cover picture URL. A missing
	 * "data", "id" or "name" is caught below, and any albums already added are kept. A non-JSON
	 * string throws to setText, which shows it as a toast.
	 */
	public void getJsonData(String jsonString) throws JSONException {
		 ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			JSONObject object = new JSONObject(jsonString);
		 try {
			JSONArray inhalt = object.getJSONArray("data");
			
			for(int i=0;i<inhalt.length(); i++){
				
			map = new HashMap<String, String>();
			final JSONObject e = inhalt.getJSONObject(i);	
			
			map.put("id", String.valueOf(i));
			// "_id" holds the album's Graph id, which is returned to the caller. "id" is only the
			// row index.
			map.put("_id",  e.getString("id"));
			
			
			map.put("name",  e.getString("name"));
			
			String aid ="";
            String urlu;
			// With a cover photo, the URL is BASE_GRAPH_URL + "/" + coverId +
			// "/picture?type=album&" plus the encoded access_token. Without one, aid stays empty
			// and the URL has no id and no token.
			if (e.has("cover_photo")) {
				aid = e.getString("cover_photo");
				Bundle params = new Bundle();
	            params.putString("access_token", Utility.mFacebook.getAccessToken());
				urlu = BASE_GRAPH_URL + "/"+aid+"/picture?type=album&" + Util.encodeUrl(params);
            }else{
            	urlu = BASE_GRAPH_URL + "/"+aid+"/picture?type=album";
            }
			
			map.put("bildpfad",  urlu);
			
			
			mylist.add(map);
			
			String id = map.get("_id");
			getID(id);
			
			String n = map.get("name");
			getName(n);
			
			String bild = map.get("bildpfad");
			getBilder(bild);
			
			}
		} catch (JSONException e) {
			// Parsing stops at the first bad entry, and the albums read before it stay in the
			// arrays.
			Log.e("log_tag", "Error parsing data " + e.toString());
		}
	     
	      // No empty-case branch here: list() runs even when no album was read.
	      list();   
	}
	
	public void getBilder(String strings) {
		bilder_list.add(strings);

		bilder = new String[bilder_list.size()];
		bilder = bilder_list.toArray(bilder);
	}
	
	public void getID(String strings) {
		id_list.add(strings);
		
		_id = new String[id_list.size()];
		_id = id_list.toArray(_id);
	}
	
	public void getName(String strings) {
		name_list.add(strings);
		
		name = new String[name_list.size()];
		name = name_list.toArray(name);
	}
	
	public void list(){
		// The layout is set here rather than in onCreate, so it appears only after the response is
		// parsed.
		setContentView(R.layout.go_list);
		   list=(ListView)findViewById(R.id.list);

	        adapter=new LazyAlbumAdapter(this, bilder, name, _id);
	        list.setAdapter(adapter);
	       
	        list.setTextFilterEnabled(true);
	        
	        
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
   			 @Override
   			    public void onItemClick(AdapterView<?> a, View v, int position,
   			      long id) {
   			  // Row positions follow parse order, so position indexes _id directly.
   			  Bid = _id[position];
   			 ende(Bid);
   			 }
   			});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and always ends with RESULT_CANCELED, which makes Bilder finish too.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	abbruch();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	public void abbruch(){
		Intent i = new Intent();
   		setResult(RESULT_CANCELED, i);
   		finish(); 
	}
	
	/**
	 * Returns the chosen album id under the AlbumID extra that Bilder reads.
	 */
	public void ende(String ende){
		Intent i = new Intent();
   		i.putExtra("AlbumID", ende);
   		setResult(RESULT_OK, i);
   		finish();
		finish();	
	}
	
    private void makeToast(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                Toast.makeText(BilderAlben.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Handles the albums request. Both success and error text reach getJsonData or a toast through
     * setText.
     */
    public class graphApiRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            dialog.dismiss();
            // params still holds metadata=1 here, so url gets the encoded query before params is
            // cleared.
            if (!params.isEmpty()) {
                url += "?" + Util.encodeUrl(params);
            }

            metadataObject = null;
            params.clear();
            try {
                JSONObject json = Util.parseJson(response);
                if (json.has("metadata")) {
                    metadataObject = json.getJSONObject("metadata");
                    json.remove("metadata");
                } else {
                    metadataObject = null;
                }

                // The metadata has already been removed, so getJsonData sees only the album data.
                setText(json.toString(2));
            } catch (JSONException e) {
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
     * Fills Utility.currentPermissions from the first element of "data", then shows
     * PermissionsDialog even if parsing failed.
     */
    public class permissionsRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
        	dialog.dismiss();
        	Utility.currentPermissions.clear();
        	
        	JSONArray arr;
        	JSONObject permissions;
			try {
				arr = new JSONObject(response).getJSONArray("data");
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
		        	new PermissionsDialog(BilderAlben.this).show();
				}
			});
        	
        }

        public void onFacebookError(FacebookError error) {
        	dialog.dismiss();
        	makeToast("Permissions could not be fetched, none will be selected by default.");
        	mHandler.post(new Runnable() {
				public void run() {
		        	new PermissionsDialog(BilderAlben.this).show();
				}
			});
        }
    }
    
    
    
}
