/*
 * Lets the user pick a frame image, first from ten bundled asset paths and then, after a
 * connection check, from templates fetched as JSON for a chosen category. onCreate shows the
 * bundled list, and tapping an entry writes DragActivity.assetBildpath and finishes with
 * RESULT_OK. The button runs wlan(), which either shows a warning dialog or sets
 * DragActivity.onlinemode and starts the category picker. That picker's result stores kategorie
 * and starts the load task, whose onPostExecute calls list() to bind the fetched paths and ids.
 * The pick goes back only through static DragActivity fields, because the result intents carry no
 * extras.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.Selnonia.ConCheck.Connection;
import de.Selnonia.JSONfunctions;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.PullToRefresh.LazyAdapterOffline;
import de.Selnonia.PullToRefresh.PullToRefreshActivity;
import de.Selnonia.Settings.Settings;
import de.Selnonia.TypeFace.Change;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VorlageObjektEffekte extends Activity{
	
	protected Cursor cursor = null;
	/**
	 * Growing lists behind bilder and _id. The load task appends one entry per JSON item, and only
	 * abbruch(), ende() or the online back-key branch empty them.
	 */
	private ArrayList<String> bilder_list = new ArrayList<String>();
	private ArrayList<String> id_list = new ArrayList<String>();
	/**
	 * Array snapshots of bilder_list and id_list, rebuilt on each append. list() hands both to the
	 * adapter, and the click handler indexes both by the same position, so they must stay equally
	 * long. Both are null until the first entry arrives.
	 */
	String[] bilder,_id;
	ListView list;
	/**
	 * Reused across iterations in doInBackground, and each iteration assigns a fresh map before
	 * filling it.
	 */
	HashMap<String, String> map;
	/**
	 * Created in onCreate and emptied through clearMEM in ende(), which runs when either list is
	 * clicked.
	 */
	public ImageLoaderObjekte imageLoader;
	
	LazyAdapterObjekte adapter;
	LazyAdapterOffline offlineadapter;
	/**
	 * Request codes that onActivityResult uses to tell the category picker's result from the
	 * refresh screen's result.
	 */
	private static final int KATEGORIE = 70;
	private static final int REFRESH = 71;
	/**
	 * Set from the picker's "kategorie" extra and read by the load task when it builds the query.
	 * Being static, it keeps its last value across instances of this activity.
	 */
	public static String kategorie ="";

	/**
	 * framelist() hands these paths to its adapter, and its click handler indexes this array
	 * directly by the clicked position.
	 */
	public String[] mFrames ={"frames/rahmen01.png","frames/rahmen02.png",
			"frames/rahmen03.png","frames/rahmen04.png","frames/rahmen05.png",
			"frames/rahmen06.png","frames/rahmen07.png","frames/rahmen08.png",
			"frames/rahmen09.png","frames/rahmen10.png"}; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        imageLoader = new ImageLoaderObjekte();        
        setContentView(R.layout.go_list_button_mehr);  
        // Resets the shared flag so the bundled frames list starts offline. It becomes true only
        // through wlan() or a dialog's Weiter button.
        DragActivity.onlinemode=false;
        Button more = (Button)findViewById(R.id.Btn_mehr);
        more.setTypeface(Change.getTypeFace(getApplicationContext())); 
        more.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The button only checks connectivity; the online list appears later, through the
				// category picker's result.
				wlan();
				
			}
		});
        framelist();
    }
    
    /**
     * An OK result from this screen reloads templates for the kategorie already stored, without
     * asking for a new category.
     */
    public void rahmen(){
    	Intent i = new Intent(this, PullToRefreshActivity.class);
		startActivityForResult(i, REFRESH);	
    }
    
    /**
     * An OK result from the picker triggers a fetch, and a canceled result closes this activity as
     * well.
     */
    public void kat(){
    	Intent iVorlage=new Intent(this, VorlageKategorieObjektEffekte.class);
		startActivityForResult(iVorlage, KATEGORIE);
    }    	
    	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // data is read only inside the RESULT_OK branch, since a canceled child may return a null
	    // intent.
	    if(resultCode==RESULT_OK)
	    {	 
	    if(requestCode==KATEGORIE)	    	
	        {
		    	kategorie =data.getStringExtra("kategorie");
		    	// The layout is swapped before the task starts, so list(), called from
		    	// onPostExecute, looks up R.id.list in go_list rather than in the frames layout.
		    	setContentView(R.layout.go_list);
		    	new load().execute();
	        
	        }    	
	    	    	
	    if(requestCode==REFRESH)	    	
        {
    		
	    	setContentView(R.layout.go_list);
	    	new load().execute();
	    		        
        }
	    
	        }
	        // A canceled result from either the category picker or the refresh screen also ends
	        // this activity with RESULT_CANCELED, so backing out of a child returns straight to
	        // the caller.
	        if(resultCode==RESULT_CANCELED){
	        	abbruch();
	        }
	    }

    
/**
 * Fetches the template list on a background thread, between a progress dialog shown in
 * onPreExecute and list() run in onPostExecute. It returns nothing and instead fills the outer
 * fields bilder_list, id_list, bilder and _id.
 */
private class load extends AsyncTask<String, Void, Void> {
        
	/**
	 * Built when the task is constructed in onActivityResult, so onPreExecute and onPostExecute
	 * show and dismiss the same dialog instance.
	 */
	final Dialog dialog = new Dialog(VorlageObjektEffekte.this,R.style.MyDialogTheme);
	
	
       	@Override
	    protected void onPreExecute() {
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup)findViewById(R.id.myDialogLay));
   		 
            TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.app_name));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            
            TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.laden));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
			
            dialog.setContentView(layout);
            dialog.show();  
			
	    }
            
            @Override
            protected Void doInBackground(String... params) {
                    // get json
               ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			   // kategorie and Selnonia.lang are appended to the query as they are, with no
			   // encoding.
			   JSONObject json = JSONfunctions.getJSONfromURL("http://www.postcard-host.example/apps/android/vorlagen-uebergeben.php?device=android&kat="+Uri.encode(kategorie)+"&lang="+Selnonia.lang);

               // Only JSONException is caught, and entries added before the failing one stay in
               // the lists. For example, if entry 2 of 5 lacks "bildpfad", entries 0 and 1 are
               // kept and the list shows two templates.
               try{             		
                    // Getting Array of data
                    JSONArray data = json.getJSONArray("vorlagen");

                    // The JSON entries are read before addID and addBild run, so a missing "id"
                    // or "bildpfad" throws before either list grows. The two arrays therefore
                    // always stay the same length, and index i in _id matches index i in bilder.
                    for(int i = 0; i < data.length(); i++){
                        map = new HashMap<String, String>();
                        JSONObject hashmap = data.getJSONObject(i);
       
                        // "id" holds the loop position as text, for example "0" for the first
                        // entry, while the server's own id goes under "_id".
                        map.put("id", String.valueOf(i));
                        map.put("_id",hashmap.getString("id"));
                        map.put("bildpfad", hashmap.getString("bildpfad"));     
                       
                        mylist.add(map);
                        
                        //Get Data in String from HashMap
                        String _Id = map.get("_id");
                        addID(_Id);
                        
                        String bildpfad = map.get("bildpfad");
                        addBild(bildpfad);
                    }
               } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data "+e.toString());
               }
        		return null;
            }
            
            /**
             * Appends one path and rebuilds bilder from the whole list, so after the third call
             * bilder is a new three-element array. This runs on the background thread, and the UI
             * thread reads bilder only in onPostExecute, after doInBackground has returned.
             */
            public void addBild(String bilderStr) {
                bilder_list.add(bilderStr);
     
                bilder = new String[bilder_list.size()];
                bilder = bilder_list.toArray(bilder);
	                
           	 }
            
            /**
             * Rebuilds _id the same way and is called before addBild in each iteration.
             */
            public void addID(String IDStr){   
                id_list.add(IDStr);
     
                _id = new String[id_list.size()];
                _id = id_list.toArray(_id);
                
           	 }
            
            @Override
            protected void onPostExecute(Void unused) {
               // Close progressdialog
            	dialog.dismiss();
            	// The dialog is dismissed first, then the fetched arrays are bound to the list
            	// view.
            	list();
            }
    }

	
	
	public void list(){		
		list=(ListView)findViewById(R.id.list);
        adapter=new LazyAdapterObjekte(this, bilder, _id); 
        list.setAdapter(adapter);   
        
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
        		  // position indexes both arrays, and it matches because the adapter was built
        		  // from these same two arrays.
        		  Bid = _id[position];
					DragActivity.httpBildpath=bilder[position];
        		  // The chosen id and path are stored before ende() finishes, since the result
        		  // intent carries neither.
        		  ende();  
        		  }
        	});
                      
    }
	
	/**
	 * Holds the id of the picked template and is set only by the online list's click handler.
	 */
	public String Bid="";
    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the back key, so the default finish does not run and abbruch()
	    // finishes with RESULT_CANCELED instead.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
    	// In online mode the fetched data is dropped and the category picker is started before
    	// this activity finishes with RESULT_CANCELED.
    	if(DragActivity.onlinemode==true){	
    		bilder=null;
    		bilder_list = new ArrayList<String>();
    		_id=null;
    		id_list = new ArrayList<String>();
    	kat();
    	abbruch();}else
    	{abbruch();	}
	    	
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
		}
    
    public void abbruch(){
    	bilder_list.clear();
    	id_list.clear();
    	Intent i = new Intent();
		// The empty intent signals cancel only; the caller gets no path.
		setResult(RESULT_CANCELED,i);
		super.finish();
    }
    
    public void ende(){
    	bilder_list.clear();
    	id_list.clear();
    	// Unlike abbruch(), this also empties the image loader and reports RESULT_OK, and the
    	// caller reads the pick from DragActivity's static fields.
    	imageLoader.clearMEM();

    	Intent i = new Intent();
		setResult(RESULT_OK,i);
		finish();
    }
	
	public void framelist(){
		list=(ListView)findViewById(R.id.list);
        offlineadapter=new LazyAdapterOffline(this, mFrames);
        list.setAdapter(offlineadapter);   
        
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 					
        		  // A bundled pick resets the flag, which also undoes a true value left from an
        		  // earlier online step.
        		  DragActivity.onlinemode=false;					
					// Stores the asset path itself, for example "frames/rahmen01.png" for the
					// first row.
					DragActivity.assetBildpath=mFrames[position];
        		  ende();  
        		  }
        	});		
	}
	
	private void wlan(){		
		// ConnectionStatus returns a string code and is called again for each comparison below.
		// "null" shows a one-button notice and stays offline. "mobil" and "conmanisnull" ask
		// before going online, "kein3g" offers the settings screen, and any other value goes
		// online at once.
		if(Connection.ConnectionStatus(getApplicationContext()).equals("null")){
			final Dialog dialog = new Dialog(VorlageObjektEffekte.this,R.style.MyDialogTheme);
			   // Not cancelable, so the back key or an outside touch cannot close it, and only a
			   // visible button dismisses it.
			   dialog.setCancelable(false);
           LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

           View layout = inflater.inflate(R.layout.mydialog, (ViewGroup)findViewById(R.id.myDialogLay));
  		 
           TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
           DialogTitle.setText("");
           DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
           
           TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
           DialogText.setText(getResources().getString(R.string.internetverbindung));
           DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
   		
           Button positiv = (Button)layout.findViewById(R.id.button1);
           positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
           
           Button neutral = (Button)layout.findViewById(R.id.button2);
           neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
           
           Button negativ = (Button)layout.findViewById(R.id.button3);
           negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

           // Only the OK button is shown; the two hidden buttons still get listeners that just
           // dismiss.
           positiv.setVisibility(View.VISIBLE);
           neutral.setVisibility(View.GONE);
           negativ.setVisibility(View.GONE);
           
           positiv.setText(getResources().getString(R.string.ok));
           neutral.setText("");
           negativ.setText("");
           
           dialog.setContentView(layout);
           positiv.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
           });
           
           neutral.setOnClickListener(new View.OnClickListener() {
   				
   			@Override
   			public void onClick(View v) {
   				dialog.dismiss();
   			}
              });
           
           negativ.setOnClickListener(new View.OnClickListener() {
   				
   			@Override
   			public void onClick(View v) {
   				dialog.dismiss();
   			}
              });
           
           dialog.show(); 			
		}else if(Connection.ConnectionStatus(getApplicationContext()).equals("mobil")){
			internetverbindung_mobil();	
		}else if(Connection.ConnectionStatus(getApplicationContext()).equals("conmanisnull")){
			internetverbindung_keineahnung();	
		}else if(Connection.ConnectionStatus(getApplicationContext()).equals("kein3g")){
			wlanbitteausschalten();	
		}else{		
			// This is the direct path, with no warning; the flag is set before the picker starts.
			DragActivity.onlinemode=true;
			kat();
		}
	}
	
	public void wlanbitteausschalten(){
	   Context mContext = getApplicationContext();
	   // a dialog needs the activity's window, not the application context
	   final Dialog dialog = new Dialog(VorlageObjektEffekte.this,R.style.MyDialogTheme);
	   
	   // Like the other dialogs here, it can be closed only through its buttons.
	   dialog.setCancelable(false);
   LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(LAYOUT_INFLATER_SERVICE);

   View layout = inflater.inflate(R.layout.mydialog, (ViewGroup)findViewById(R.id.myDialogLay));
		 
   TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
   DialogTitle.setText(getResources().getString(R.string.dreigproblem_titel));
   DialogTitle.setTypeface(Change.getTypeFace(mContext));
   
   TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
   // Html.fromHtml renders the markup held in the string resource instead of showing the tags.
   DialogText.setText(Html.fromHtml(getResources().getString(R.string.dreigproblem_txt)) );
   DialogText.setTypeface(Change.getTypeFace(mContext));
	
   Button positiv = (Button)layout.findViewById(R.id.button1);
   positiv.setTypeface(Change.getTypeFace(mContext));
   
   Button neutral = (Button)layout.findViewById(R.id.button2);
   neutral.setTypeface(Change.getTypeFace(mContext));
   
   Button negativ = (Button)layout.findViewById(R.id.button3);
   negativ.setTypeface(Change.getTypeFace(mContext));

   positiv.setVisibility(View.VISIBLE);
   neutral.setVisibility(View.GONE);
   // Weiter opens the settings screen, while Zuruck only dismisses and leaves the frames list in
   // place.
   negativ.setVisibility(View.VISIBLE);
   
   positiv.setText(getResources().getString(R.string.Weiter));
   neutral.setText("");
   negativ.setText(getResources().getString(R.string.Zuruck));
   
   dialog.setContentView(layout);
   positiv.setOnClickListener(new View.OnClickListener() {
		
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Settings() starts the settings screen without finishing this activity or setting a
		// result.
		Settings();
	}
   });
   
   neutral.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
      });
   
   negativ.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
      });
   
   dialog.show(); 
	}
		
public void Settings(){
	Intent i = new Intent(this, Settings.class);	      	
	// With CLEAR_TOP, if Settings is already in this task, the activities above it are closed and
	// it is brought to the front.
	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
	startActivity(i);	        
}
	
	/**
	 * Weiter sets the flag and opens the category picker, the same as the direct path in wlan(),
	 * while Zuruck only dismisses.
	 */
	public void internetverbindung_mobil(){
		   final Dialog dialog = new Dialog(VorlageObjektEffekte.this,R.style.MyDialogTheme);
		   dialog.setCancelable(false);
	   LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

	   View layout = inflater.inflate(R.layout.mydialog, (ViewGroup)findViewById(R.id.myDialogLay));
			 
	   TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
	   DialogTitle.setText(getResources().getString(R.string.internettext));
	   DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
	   
	   TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
	   DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetdialog)) );
	   DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
	   Button positiv = (Button)layout.findViewById(R.id.button1);
	   positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
	   
	   Button neutral = (Button)layout.findViewById(R.id.button2);
	   neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
	   
	   Button negativ = (Button)layout.findViewById(R.id.button3);
	   negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

	   positiv.setVisibility(View.VISIBLE);
	   neutral.setVisibility(View.GONE);
	   negativ.setVisibility(View.VISIBLE);
	   
	   positiv.setText(getResources().getString(R.string.Weiter));
	   neutral.setText("");
	   negativ.setText(getResources().getString(R.string.Zuruck));
	   
	   dialog.setContentView(layout);
	   positiv.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// The flag must be set before kat(), so a later back press in the online list takes
			// the branch that clears the data.
			DragActivity.onlinemode=true;
			kat();
		}
	   });
	   
	   neutral.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
	      });
	   
	   negativ.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
	      });
	   
	   dialog.show(); 
		}
	
	/**
	 * Same flow as internetverbindung_mobil, but with the internetchecknull text; wlan() shows it
	 * when ConnectionStatus returns "conmanisnull".
	 */
	public void internetverbindung_keineahnung(){
		   final Dialog dialog = new Dialog(VorlageObjektEffekte.this,R.style.MyDialogTheme);
		   dialog.setCancelable(false);
	   LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

	   View layout = inflater.inflate(R.layout.mydialog, (ViewGroup)findViewById(R.id.myDialogLay));
			 
	   TextView DialogTitle = (TextView)layout.findViewById(R.id.myDialogTitle);
	   DialogTitle.setText(getResources().getString(R.string.internettext));
	   DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
	   
	   TextView DialogText = (TextView)layout.findViewById(R.id.myDialogText);
	   DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetchecknull)) );
	   DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
	   Button positiv = (Button)layout.findViewById(R.id.button1);
	   positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
	   
	   Button neutral = (Button)layout.findViewById(R.id.button2);
	   neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
	   
	   Button negativ = (Button)layout.findViewById(R.id.button3);
	   negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

	   positiv.setVisibility(View.VISIBLE);
	   neutral.setVisibility(View.GONE);
	   negativ.setVisibility(View.VISIBLE);
	   
	   positiv.setText(getResources().getString(R.string.Weiter));
	   neutral.setText("");
	   negativ.setText(getResources().getString(R.string.Zuruck));
	   
	   dialog.setContentView(layout);
	   positiv.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// As in the mobile dialog, going on means setting online mode and opening the category
			// picker.
			DragActivity.onlinemode=true;
			kat();
		}
	   });
	   
	   neutral.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
	      });
	   
	   negativ.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
	      });
	   
	   dialog.show(); 
		}
}
