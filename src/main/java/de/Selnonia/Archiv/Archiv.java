/*
 * Shows the saved postcards from the archive table as an expandable list, lets the user load one
 * card back into the static Selnonia fields, and deletes a single row or the whole table. update
 * calls loadData, which runs two queries over the same table: one builds a '#'-joined header
 * string per row for groups, the other a '#'-joined detail string per row for childs, and
 * myExpandableAdapter pairs them by index. The Laden and Löschen buttons in each child view split
 * the matching groups_list entry to get the row _id. Loading copies image files in the SaveImages
 * background task and then finishes with RESULT_OK. Deleting everything finishes with
 * RESULT_CANCELED.
 */
package de.Selnonia.Archiv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.AnimationLayout.AnimationLayoutArchiv;
import de.Selnonia.DB.DBHelperArchiv;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.TypeFace.Change;
import de.Selnonia.Util.CopyFiles;
import de.Selnonia.Util.Datum;
import de.Selnonia.myMenu;
import de.Selnonia.myMenuAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Archive screen. It lists saved postcards as expandable groups with one detail child each, loads
 * a chosen card back into the static Selnonia fields, or deletes one row or all rows.
 */
public class Archiv extends Activity implements AnimationLayoutArchiv.Listener{
	
	
	public static final int version=49;
	/**
	 * Every query method opens the database under this name through DBHelperArchiv.
	 */
	public static String DBName=SaveDataArchiv.DBName;
	/**
	 * Holds the handle from the most recent open. Each loader, laden and delete reopens the
	 * database and overwrites this field, so del_einzel deletes through whichever handle was
	 * opened last.
	 */
	private SQLiteDatabase DB;
	private String tableName=SaveDataArchiv.tableName_Archiv;
	/**
	 * One '#'-joined header string per table row. Index i belongs to the same row as index i in
	 * childs.
	 */
	private ArrayList<String> groups; 
	 /**
	  * For each row, a list holding one list with one six-field '#'-joined detail string. So a
	  * group always has exactly one child.
	  */
	 private ArrayList<ArrayList<ArrayList<String>>> childs;
	 /**
	  * Array copy of the group strings, rebuilt in getGroupResults. The child buttons split the
	  * entry at the clicked group position to find that row's name, date and _id.
	  */
	 String[] groups_list;
	 public static final int MENU_LOSCHEN = 91;
	 TextView txt;
	 /**
	  * toLoad and toDelete hold the _id text taken from the fourth field of a group string. laden
	  * and del_einzel splice this text directly into SQL.
	  */
	 String toLoad="";
	 String toDelete="";
	 /**
	  * Time and Person hold the shortened date and the name of the clicked group. They are used
	  * only in confirmation dialogs and toasts.
	  */
	 String Time="";
	 String Person="";
	 /**
	  * These fields serve as scratch space for both getChildResults and laden, and each call
	  * overwrites them. The date and bildpfad values written by laden are read later by
	  * SaveImages.
	  */
	 String name="";
	 String zusatz="";
	 String strasse="";
	 String neustadt="";
	 String land="";
	 String grusstext="";
	 String date="";
	 /**
	  * Shared by both child buttons. Each click overwrites the keys stuck1, stuck2 and so on, one
	  * key per '#' field.
	  */
	 HashMap<String, String> map2=new HashMap<String,String>();		
	 String bildpfad="";

	protected AnimationLayoutArchiv mLayout;
    protected ListView mList;
    protected String[] mStrings;


	/**
	 * The menu uses only entries 0 and 2, so list position 1 shows the email icon and opens
	 * support.
	 */
	int[] menuicons={R.drawable.icon_delete,R.drawable.icon_sync,R.drawable.icon_email};
	
	boolean menuopened=false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archiv);
        
		// Sets the sidebar width to two thirds of Selnonia.display_width, using integer division
		// first. For example, a width of 1000 gives 333*2 = 666.
		LinearLayout menulay = (LinearLayout) findViewById(R.id.animation_layout_sidebar_archiv);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(Selnonia.display_width / 3) * 2,
						LinearLayout.LayoutParams.MATCH_PARENT);
				menulay.setLayoutParams(lp);
        
        mStrings =getResources().getStringArray(R.array.menuarchiv);
        
        // List position 0 asks to delete everything and position 1 opens support, which matches
        // the switch below.
        myMenu[] menudata={
        		new myMenu(menuicons[0],mStrings[0]),
        		new myMenu(menuicons[2],mStrings[2])
        };
        
        myMenuAdapter adapter=new myMenuAdapter(this, R.layout.menu_items, menudata);
        
        mLayout = (AnimationLayoutArchiv) findViewById(R.id.animation_layout_archiv);
        mLayout.setListener(this);
        mList = (ListView) findViewById(R.id.sidebar_list_archiv);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
              switch (position) {
				case 0:
					wirklich_alles_loeschen();
					break;
				case 1:
					mLayout.closeSidebar();
					// Closes the sidebar first and starts support 500 ms later on the UI thread.
					Handler handler3 = new Handler();
					handler3.postDelayed(new Runnable() {
						@Override
						public void run() {
							support();
						}
					}, 500);
					break;
				default:
					break;
				}
            }
        });
        final Button menubt=(Button) findViewById(R.id.menubtn6);
        menubt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayout.toggleSidebar();
			}
		});
        
        txt=(TextView) findViewById(R.id.Archivisleer);
        // update fills the list and shows the empty label when there are no groups. isleer then
        // checks the row count once more and can only make the label visible.
        update();
        isleer();
         
    }

	/**
	 * Starts the support screen and passes Selnonia.MEMORY under the extra key "MEMORY".
	 */
	public void support(){
		Intent i=new Intent(this,Support.class);
		i.putExtra("MEMORY", Selnonia.MEMORY);
		startActivity(i);
	}
	    
	  /**
	   * Counts the rows and shows the "leer" text when the count is zero. It never hides the
	   * label, so rows present leave the label as it was.
	   */
	  public void isleer(){
	    	DBHelperArchiv dbHelper=new DBHelperArchiv(getApplicationContext());
			// openOrCreateDatabase creates the database file if it is absent and closes it at
			// once, before the helper opens it for writing. The same pair of calls appears in
			// every method that queries.
			openOrCreateDatabase(DBName,MODE_PRIVATE,null).close();
			DB=dbHelper.getWritableDatabase();

	    	int isterleer=0;
			String select="SELECT COUNT(*) FROM "+tableName +";";
			Cursor check=DB.rawQuery(select,null);
			// If there is no first row, isterleer stays 0 and the archive counts as empty.
			if (check.moveToFirst()) {
				isterleer=check.getInt(0);
			  }
				check.close();
	    	
			if(isterleer==0){
				txt.setVisibility(View.VISIBLE);
				txt.setText(getResources().getString(R.string.leer));
			}
	    }
	  
	  @Override
		 public void onBackPressed() {
			    if (mLayout.isOpening())
			      mLayout.closeSidebar();
			    else
			      finish();
			  }

			  public void onSidebarOpened() {
				   menuopened=true;
				  }

			  public void onSidebarClosed() {
				  menuopened=false;
				  }

			  /**
			   * A touch on the content while the sidebar is opening closes the sidebar and is
			   * consumed, so the list below does not receive it.
			   */
			  public boolean onContentTouchedWhenOpening() {
			    mLayout.closeSidebar();
			    return true;
			  }
		
	/**
	 * Rebuilds groups and childs from the database and sets a fresh adapter each time, so changes
	 * after a delete show up. The empty label is shown here, but nothing hides it again.
	 */
	public void update(){
		final ExpandableListView l = (ExpandableListView) findViewById(R.id.ExpandableListView);
		
		loadData();
		
		if(groups.isEmpty()){
			txt.setVisibility(View.VISIBLE);
			txt.setText(getResources().getString(R.string.leer));
		}
		
		myExpandableAdapter adapter= new myExpandableAdapter(this,groups, childs);
		l.setAdapter(adapter);

	}
	
	  
	//Data
	private void loadData(){
			// Groups are loaded before children. Both reopen the database, so DB ends up holding
			// the handle from getChildResults.
			groups = getGroupResults();
			childs = getChildResults();
	         return;
	 }	  

	  
	  /**
	   * Reads every row and returns one header string per row, formatting Zeit through
	   * Datum.getDatum. Along the way it also refreshes groups_list for the button handlers.
	   */
	  private ArrayList<String> getGroupResults(){
			DBHelperArchiv dbHelper=new DBHelperArchiv(getApplicationContext());
			openOrCreateDatabase(DBName,MODE_PRIVATE,null).close();
			DB=dbHelper.getWritableDatabase();
			 String Bildpfad="";
			 String adressformat="";
			 String date="";
			 String Group="";
			ArrayList<String> resultList= new ArrayList<String>();
			String select="SELECT _id, Zeit, Bildpfad, Name, Strasse, Plz, Stadt, Land, Grusstext, Adressformat, Thumb FROM "+tableName +";";
			Cursor c=DB.rawQuery(select,null);
				

			while(c.moveToNext())
	 		{
				 // StringTokenizer drops empty tokens between two '#' characters. Because of that,
				 // an empty thumb path is stored as a single space. For example, "Anna#D##5" would
				 // split into only Anna, D, 5, which would make the _id the third field.
				 Bildpfad=c.getString(c.getColumnIndex("Thumb"));
				 if(Bildpfad.equals("")){
					 Bildpfad=" ";
				 }
				 adressformat=c.getString(c.getColumnIndex("Adressformat"));
				 date=Datum.getDatum(c.getString(c.getColumnIndex("Zeit")));
				 Group="";

				 // Each group string has four '#'-separated fields: the name (or the
				 // stift_selnonia text for a "bild" address), the formatted date, the thumbnail
				 // path and the row _id. A '#' inside a stored name adds a field and shifts the
				 // ones after it.
				 if(!adressformat.equals("bild")){
					// An empty name is shown as "..." so that StringTokenizer keeps four fields.
					String gName=c.getString(c.getColumnIndex("Name"));
					if(gName.equals("")){
						gName="...";
					}
					Group=gName+"#"+date+"#"+Bildpfad+"#"+c.getString(c.getColumnIndex("_id"));
				}

				// For a "bild" address there is no typed name, so the stift_selnonia string is
				// shown as the header name instead.
				if(adressformat.equals("bild")){
					Group=getResources().getString(R.string.stift_selnonia)+"#"+date+"#"+Bildpfad+"#"+c.getString(c.getColumnIndex("_id"));
				}

	            try {
	            	resultList.add(Group);
	            	// Copied again after every add, so once the loop ends groups_list matches
	            	// resultList in both order and length.
	            	groups_list=new String[resultList.size()];
	                groups_list = resultList.toArray(groups_list);
	            }
	            catch (Exception e) {
	                Log.e("DATABASE GET", "Error " + e.toString());
	            }
	 		}
	 		c.close();
	 		return resultList;			
		}
	  
		/**
		 * Reads every row again and builds the six-field detail string for each: name, Zusatz,
		 * street, city line, country and greeting. Each string is wrapped in the nested list shape
		 * that the adapter expects.
		 */
		private ArrayList<ArrayList<ArrayList<String>>> getChildResults(){
			DBHelperArchiv dbHelper=new DBHelperArchiv(getApplicationContext());
			openOrCreateDatabase(DBName,MODE_PRIVATE,null).close();
			DB=dbHelper.getWritableDatabase();
			ArrayList<ArrayList<ArrayList<String>>> resultList = new ArrayList<ArrayList<ArrayList<String>>>();
	        int i=0;
			String select="SELECT _id, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Adressformat, Grusstext, Bildpfadbackside, Thumb FROM "+tableName +";";
	        Cursor c=DB.rawQuery(select,null);
	        String adressformat="";
	        String plz="";
	        String stadt="";
	        String ac="";
	        String textformat="";		
			while(c.moveToNext())
	 		{
				// The Bildpfadbackside column carries the greeting format. The value "bild" means
				// the greeting is stored as an image rather than text.
				adressformat=c.getString(c.getColumnIndex("Adressformat"));
		         textformat=c.getString(c.getColumnIndex("Bildpfadbackside"));
				
				 // Every empty text field is replaced with "..." so the tokenizer in getChildView
				 // still finds six fields. That view also hides the Zusatz line when it reads
				 // "...".
				 if(!adressformat.equals("bild")){
				 name=c.getString(c.getColumnIndex("Name"));
				 if (name.equals("")){
					 name="...";
				 }
				 zusatz=c.getString(c.getColumnIndex("Zusatz"));
				 if (zusatz.equals("")){
					 zusatz="...";
				 }
				 strasse=c.getString(c.getColumnIndex("Strasse"));
				 if (strasse.equals("")){
					strasse="...";
				 }
				 plz=c.getString(c.getColumnIndex("Plz"));
				 stadt=c.getString(c.getColumnIndex("Stadt"));
				 ac=c.getString(c.getColumnIndex("Ac"));
				neustadt="";
				// Builds the city line by address format. Plz "10115" and Stadt "Berlin" give
				// "10115 Berlin" for Standard and Zusatz. Stadt "Austin", Ac "TX" and Plz "78701"
				// give "Austin, TX 78701" for Us. Sonder shows the city alone, and any other
				// format leaves neustadt empty, shown as "...".
				if (adressformat.equals("Standard")){
					 neustadt=plz+" "+stadt;
				 }
				if (adressformat.equals("Zusatz")){
					 neustadt=plz+" "+stadt;
				 }	
				if (adressformat.equals("Us")){
					neustadt=stadt+", "+ac+" "+plz;
				}
				if (adressformat.equals("Sonder")){
					neustadt=stadt;
				}
				if (neustadt.equals("")){
					neustadt="...";
				}
				land=c.getString(c.getColumnIndex("Land"));
				if (land.equals("")){
					land="...";
				}
				 }
				

				// For an address stored as an image, the name becomes the stift_selnonia string
				// and the other four address fields become placeholders.
				if(adressformat.equals("bild")){	
					name=getResources().getString(R.string.stift_selnonia);
					zusatz="...";
					strasse="...";
					neustadt="...";
					land="...";					
				}
				
				if(!textformat.equals("bild")){
					 grusstext=c.getString(c.getColumnIndex("Grusstext"));
					 if (grusstext.equals("")){
						 grusstext="...";
					 }
				}
				
				// For a greeting stored as an image, the stift_selnonia string replaces the
				// greeting text.
				if(textformat.equals("bild")){
					grusstext=getResources().getString(R.string.stift_selnonia);
				}

			// A '#' inside any stored text adds a field here and shifts every field after it in
			// getChildView.
			String Childs=name+"#"+zusatz+ "#"+strasse+ "#"+neustadt+ "#"+land+ "#"+grusstext;
	            
				try {
					// i counts only successful adds, so resultList.get(i) is always the outer
					// entry that was just added.
					resultList.add(new ArrayList<ArrayList<String>>());
		            resultList.get(i).add(new ArrayList<String>());
		            resultList.get(i).get(0).add(Childs);
		            i++;
	            }
	            catch (Exception e) {
	                Log.e("DATABASE GET", "Error " + e.toString());
	            }
	 		}
	 		c.close();
	 		return resultList;			
		}

	  
	public void del_einzel(){   		
		// The where clause reads, for example, "5=_id" when toDelete is "5". It matches the row
		// with that _id, and because no whereArgs are passed, toDelete must be plain numeric text.
		DB.delete(tableName, toDelete+"=_id", null);

		myToast(getResources().getString(R.string.loschen1)+" "+Person+" "+getResources().getString(R.string.loschen2)+" "+Time+" "+getResources().getString(R.string.loschen3),2);

		// Reloads both lists and the adapter so the deleted row disappears.
		update();															

	}
	
	/**
	 * Shows the custom mytoast layout at the top of the screen in the current typeface. A dur of 1
	 * means short and 2 means long; any other value leaves the duration the Toast started with.
	 */
	public void myToast(String s,int dur){
		
		LayoutInflater inflater = getLayoutInflater();
        
        View layout = inflater.inflate(R.layout.mytoast,
          (ViewGroup) findViewById(R.id.myToastLay));
           
        TextView text = (TextView) layout.findViewById(R.id.myToastText);
        text.setText(s);
		text.setTypeface(Change.getTypeFace(this));

        Toast toast = new Toast(getApplicationContext());
        
        toast.setGravity(Gravity.TOP, 0, 0);
        
        if(dur==1){toast.setDuration(Toast.LENGTH_SHORT);}
        if(dur==2){toast.setDuration(Toast.LENGTH_LONG);}
        
        toast.setView(layout);
        toast.show();
		
	}
	
	/**
	 * Asks for confirmation before deleting one row. The dialog cannot be cancelled by back or an
	 * outside touch, so only a button closes it. The neutral button is hidden, and only Ja calls
	 * del_einzel, after dismissing the dialog.
	 */
	public void wirklich_loschen(){
		final Dialog dialog= (new Dialog(this,R.style.MyDialogTheme));
		dialog.setCancelable(false);
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.mydialog,
		  (ViewGroup) findViewById(R.id.myDialogLay));
		
		TextView DialogTitle=(TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.app_name));
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		TextView DialogText=(TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.wirklich_loschen1)+" "+Person+" "+getResources().getString(R.string.wirklich_loschen2));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv=(Button) layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral=(Button) layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ=(Button) layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);	
		negativ.setVisibility(View.VISIBLE);
		
		positiv.setText(getResources().getString(R.string.ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.nein));
		
		dialog.setContentView(layout);
		
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				del_einzel();

			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		negativ.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	/**
	 * Decodes the image and returns a taller bitmap: the original on top, a 4 px band, then the
	 * bottom half of the original flipped upside down. For example, a 200x100 image gives a
	 * 200x150 ARGB_4444 result, with the band at rows 100 to 104 and the reflection starting at
	 * row 104.
	 */
	public static Bitmap spiegel(String pathName){
	    Bitmap originalImage=BitmapFactory.decodeFile(pathName);

	    int width = originalImage.getWidth();
	    int height = originalImage.getHeight();

	    Matrix matrix = new Matrix();
	    matrix.preScale(1, -1);
	    // Create a Bitmap with the flip matrix applied to it.
	    // We only want the bottom half of the image.
	    Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2, width, height/2, matrix, false);

	    // Create a new bitmap with same width but taller to fit reflection
	    Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height/2), Bitmap.Config.ARGB_4444);

	    // Create a new Canvas with the bitmap that's big enough for
	    // the image plus gap plus reflection
	    Canvas canvas = new Canvas(bitmapWithReflection);
	    // Draw in the original image
	    canvas.drawBitmap(originalImage, 0, 0, null);
	    // Draw in the gap
	    Paint defaultPaint = new Paint();
	    canvas.drawRect(0, height, width, height + 4, defaultPaint);
	    // Draw in the reflection
	    canvas.drawBitmap(reflectionImage,0, height + 4, null);

	    // The flipped half has already been drawn into the canvas, so its own bitmap is no longer
	    // needed and is freed here.
	    reflectionImage.recycle();

	    // Create a shader that is a linear gradient that covers the reflection
	    Paint paint = new Paint(); 
	    // With DST_IN, the gradient's alpha scales what is already drawn. The reflection fades
	    // from alpha 0x70, about 44 percent, down to fully transparent, while colour is kept.
	    LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
	    bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, 
	    Shader.TileMode.CLAMP); 
	    // Set the paint to use this shader (linear gradient)
	    paint.setShader(shader); 
	    // Set the Transfer mode to be porter duff and destination in
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
	    // Draw a rectangle using the paint with our linear gradient
	    canvas.drawRect(0, height, width, 
	     bitmapWithReflection.getHeight() + 4, paint); 

	    return bitmapWithReflection;
	}
		 
		 /**
		  * The hardware menu key toggles the sidebar and reports the key as handled. All other
		  * keys fall through to the default handling.
		  */
		 @Override
		 public boolean onKeyUp(int keyCode, KeyEvent event) {
			 boolean success = true;
			 if (keyCode == KeyEvent.KEYCODE_MENU) {
				 mLayout.toggleSidebar();
 		 } else {
			 success = super.onKeyUp(keyCode, event);
		 }
		  return success;
	}
		 
		/**
		 * Confirmation dialog for deleting the whole table. It uses the same layout and button
		 * rules as wirklich_loschen but has an empty title, and Ja calls delete.
		 */
		public void wirklich_alles_loeschen(){
			final Dialog dialog= (new Dialog(this,R.style.MyDialogTheme));
			dialog.setCancelable(false);
			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			
			View layout = inflater.inflate(R.layout.mydialog,
			  (ViewGroup) findViewById(R.id.myDialogLay));
			
			TextView DialogTitle=(TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText("");
			DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			TextView DialogText=(TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.wirklich_allesloschen));
			DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			Button positiv=(Button) layout.findViewById(R.id.button1);
			positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button neutral=(Button) layout.findViewById(R.id.button2);
			neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
			Button negativ=(Button) layout.findViewById(R.id.button3);
			negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
			
			positiv.setVisibility(View.VISIBLE);
			neutral.setVisibility(View.GONE);	
			negativ.setVisibility(View.VISIBLE);
			
			positiv.setText(getResources().getString(R.string.ja));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.nein));
			
			dialog.setContentView(layout);
			
			positiv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					delete();

				}
			});
			neutral.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			negativ.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			dialog.show();
		}
		
		/**
		 * Opens the database and deletes every row. If opening throws SQLiteException, the catch
		 * logs it and returns, but the finally block still runs. So the delete guarded by the null
		 * check, the close and finishCancel run on both paths.
		 */
		public void delete(){

			try {
				DBHelperArchiv dbHelper=new DBHelperArchiv(getApplicationContext());
				openOrCreateDatabase(DBName,MODE_PRIVATE,null).close();
				DB=dbHelper.getWritableDatabase();

			} catch (SQLiteException e) {
				Log.e(getClass().getSimpleName(),"Could not create or Open the database");
				return;
			} finally {
				if (DB != null)
				DB.execSQL("DELETE FROM " + tableName);
				DB.close();
				finishCancel();
			}

		}
		
		/**
		 * Finishes with RESULT_CANCELED, while ende finishes with RESULT_OK. This lets the caller
		 * tell a delete-all apart from a loaded card.
		 */
		public void finishCancel(){
			Intent archiv = new Intent();
			setResult(RESULT_CANCELED, archiv);
			super.finish();	
		}
		
		
	/**
	 * Loads the row whose _id is in toLoad into the static Selnonia fields, then copies its image
	 * files in the background. The row must exist: the result of moveToFirst is not checked, and
	 * getString on an empty cursor throws.
	 */
	public void laden(){

		DBHelperArchiv dbHelper=new DBHelperArchiv(getApplicationContext());
		openOrCreateDatabase(DBName,MODE_PRIVATE,null).close();
		DB=dbHelper.getWritableDatabase();
		
		// Reads a single row through toLoad. The columns cover everything SaveImages and the
		// Selnonia editor fields need, including colours, font, size, format, spacing and
		// signature position.
		String select="SELECT _id, Zeit, Bildpfad, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Grusstext, Textcolor, Adresscolor, Adressformat, Fonttype, Bildpfadbackside, Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY FROM "+tableName +" WHERE _id="+toLoad+";";
		Cursor c=DB.rawQuery(select,null);
		c.moveToFirst();
		
		date=c.getString(c.getColumnIndex("Zeit"));
		bildpfad=c.getString(c.getColumnIndex("Bildpfad"));
		// The Bildpfadbackside column holds the greeting format flag, not a path. SaveImages
		// checks this flag for "bild".
		Selnonia.textformat=c.getString(c.getColumnIndex("Bildpfadbackside"));
		name=c.getString(c.getColumnIndex("Name"));
		// Stored text has its single quotes doubled, and replace restores a single quote before
		// the value goes into Selnonia.
		Selnonia.name=name.replace("''", "'");
		zusatz=c.getString(c.getColumnIndex("Zusatz"));
		Selnonia.zusatz=zusatz.replace("''", "'");
		strasse=c.getString(c.getColumnIndex("Strasse"));
		Selnonia.strasse=strasse.replace("''", "'");
		Selnonia.plz=c.getString(c.getColumnIndex("Plz")).replace("''", "'");
		Selnonia.stadt=c.getString(c.getColumnIndex("Stadt")).replace("''", "'");
		land=c.getString(c.getColumnIndex("Land"));
		Selnonia.land=land.replace("''", "'");
		Selnonia.ac=c.getString(c.getColumnIndex("Ac")).replace("''", "'");
		grusstext=c.getString(c.getColumnIndex("Grusstext"));
		Selnonia.grusstext=grusstext.replace("''", "'");
		Selnonia.textcolor=c.getString(c.getColumnIndex("Textcolor"));
		Selnonia.adresscolor=c.getString(c.getColumnIndex("Adresscolor"));
		Selnonia.adressformat=c.getString(c.getColumnIndex("Adressformat"));
		Selnonia.fonttype=c.getString(c.getColumnIndex("Fonttype"));
		Selnonia.textsize=c.getString(c.getColumnIndex("Textsize"));
		Selnonia.format=c.getString(c.getColumnIndex("Format"));
		Selnonia.spacing=c.getString(c.getColumnIndex("Spacing"));
		Selnonia.signaturbildpfad=c.getString(c.getColumnIndex("Signaturbildpfad"));
		Selnonia.SigX=c.getString(c.getColumnIndex("SigX"));
		Selnonia.SigY=c.getString(c.getColumnIndex("SigY"));

		c.close();
		
		// Selnonia.name must be set before the task starts, because onPreExecute shows it in the
		// progress dialog.
		SaveImages task = new SaveImages();
		task.execute();
	}
	
	
	  private class SaveImages extends AsyncTask<String, Void, Void> {
		  /**
		   * The dialog is created together with the task, so onPreExecute can show it and
		   * onPostExecute can dismiss it. The call order is onPreExecute on the UI thread, then
		   * doInBackground, then onPostExecute.
		   */
		  final Dialog dialog= (new Dialog(Archiv.this, R.style.MyDialogTheme));
	    	protected void onPreExecute() {
				
				dialog.setCancelable(false);

				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				
				View layout = inflater.inflate(R.layout.myprogressdialogsimple,
				  (ViewGroup) findViewById(R.id.myDialogLay) );
				
				TextView DialogTitle=(TextView) layout.findViewById(R.id.myDialogTitle);
				DialogTitle.setText(getResources().getString(R.string.Archiv));
				DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
				
				TextView DialogText=(TextView) layout.findViewById(R.id.myDialogText);
				DialogText.setText(getResources().getString(R.string.laden1)+" "+Selnonia.name+" "+getResources().getString(R.string.laden3));
				DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));

				dialog.setContentView(layout);

		     	dialog.show();
			}   

	    	@Override
	    	protected Void doInBackground(String... params) {
	    		
	    		// Marks the loaded front image as an original from the archive with a fixed
	    		// 1500x1000 size, before any file is copied.
	    		Selnonia.original=true;
	    		Selnonia.OriginalBild="Archiv";
	    		Selnonia.OriginalWeit=1500;
	    		Selnonia.OriginalHoch=1000;
				
	    		try	{

	    			File bild = new File(bildpfad);
	    			// The front image is written to whatever file Selnonia.ImageFile points at.
	    			File f = Selnonia.ImageFile;
	    			
	    			// The front image is copied over Selnonia.ImageFile. If the archived file is
	    			// gone, only a toast appears and loading goes on with whatever ImageFile
	    			// holds.
	    			if (bild.exists()) {
	    				CopyFiles.copy(bild,f,"Archiv.LoadFrontImage");
	    				}
	    				else {
	    					// Toasts must be shown on the UI thread
	    					runOnUiThread(new Runnable() {
	    						public void run() {
	    							myToast(getResources().getString(R.string.nodata),2);
	    						}
	    					});
	    					}

	    		// Only a greeting stored as an image has files to copy. Date values are used
	    		// inside file names here, so date holds the row's raw Zeit text set by laden.
	    		if (Selnonia.textformat.equals("bild")){	
	    		// Archived files are named after the row's raw Zeit value, and the copies after
	    		// the current Selnonia.datum, so the loaded card gets files under its new date.
	    		String TextBildAlt=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Text/"+"Text"+date+".png";
	    		File bildalt = new File(TextBildAlt);
	    		String TextBildThumbAlt=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/"+"TxtThumb"+date+".jpg";
	    		File thumbalt = new File(TextBildThumbAlt);
	    		String TextBildNeu=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Text/"+"Text"+Selnonia.datum+".png";
	        	File bildneu = new File(TextBildNeu);
	        	String TextBildThumbNeu=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/"+"TxtThumb"+Selnonia.datum+".jpg";
	        	File thumbneu=new File(TextBildThumbNeu);

	    		// Both the image and its thumbnail must exist. If either is missing, nothing is
	    		// copied and the card falls back to the text greeting.
	    		if (bildalt.exists() && thumbalt.exists()) {
	    			CopyFiles.copy(bildalt,bildneu,"Archiv.LoadTextImage");
		            CopyFiles.copy(thumbalt,thumbneu,"Archiv.LoadTextThumb");
		    		}
		    		else {
// Wenn das TextBild nicht kopiert werden kann wird das Flag Bildtext auf text gesetzt
	    			Selnonia.textformat="text";
	    					}
	    		}

	    		// The same copy-or-fall-back rule applies to an address stored as an image. A
	    		// missing file switches the loaded card to the Standard address format.
	    		if (Selnonia.adressformat.equals("bild")){	
	    		String AdresseBildAlt=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Adresse/"+"Adresse"+date+".png";
	    		File adressbildalt = new File(AdresseBildAlt);
	    		String AdresseBildThumbAlt=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/"+"AdThumb"+date+".jpg";
	    		File adressthumbalt = new File(AdresseBildThumbAlt);
	    		String AdresseBildNeu=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Adresse/"+"Adresse"+Selnonia.datum+".png";
	        	File adressbildneu = new File(AdresseBildNeu);
	        	String AdresseBildThumbNeu=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/"+"AdThumb"+Selnonia.datum+".jpg";
	        	File adressthumbneu=new File(AdresseBildThumbNeu);
	    		if (adressbildalt.exists() && adressthumbalt.exists()) {
	    			CopyFiles.copy(adressbildalt,adressbildneu,"Archiv.LoadAdresseImage");
	    			CopyFiles.copy(adressthumbalt,adressthumbneu,"Archiv.LoadAdresseThumb");
	    				}
	    				else {
// Wenn die AdresseBilder nicht kopiert werden können wird das Flag auf Standard gesetzt!
	    					Selnonia.adressformat="Standard";
	    					}
	    		}

	    		} catch (Throwable t) {
	        	    // Any throwable from copying is logged through Textfile and swallowed.
	        	    // doInBackground still returns normally, so onPostExecute still closes the
	        	    // dialog and finishes with RESULT_OK.
	        	    Textfile.logText(t.toString()+"Archiv.CopyImages");
	        	   }
		    return null;	 
	    	}
		    

	    	/**
	    	 * Runs on the UI thread after the copies are done, closes the progress dialog and ends
	    	 * the screen.
	    	 */
	    	protected void onPostExecute(Void result) {	
		     	dialog.dismiss();
		     	ende();
		    }
	    } 

	    public void ende(){
  			Intent i = new Intent();
			setResult(RESULT_OK, i);
			super.finish();	 	 
	 }
	 
	    
// Adapter
	  
	public class myExpandableAdapter extends BaseExpandableListAdapter{

		 private Context context;
		 private ArrayList<String> groups;
		 private ArrayList<ArrayList<ArrayList<String>>> children2;
		 	 	 
		 /**
		  * Holds the context used for inflating and the list of group strings. children2 is the
		  * nested detail list, where each group position has one child.
		  */
		 public myExpandableAdapter(Context context, ArrayList<String> groups, ArrayList<ArrayList<ArrayList<String>>> children) {
		 this.context = context;
		 this.groups = groups;
		 this.children2 = childs;
		 }
		 
		@Override
		public boolean areAllItemsEnabled(){
		 return true;
		}
		 
		@Override
		public ArrayList<String> getChild(int groupPosition, int childPosition) {
		 // Returns the one-element inner list. getChildView reads its first string.
		 return children2.get(groupPosition).get(childPosition);
		}
		 
		@Override
		public long getChildId(int groupPosition, int childPosition) {
		 return childPosition;
		}
		 
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
		 // Splits the six-field detail string into teil1 to teil6 in order. An empty string leaves
		 // the map empty.
		 String children=getChild(groupPosition, childPosition).get(0);

        HashMap<String, String> map=new HashMap<String,String>();		
        
        if(!children.equals("")){
		StringTokenizer st=new StringTokenizer(children,"#");
		int i=0;
		while(st.hasMoreTokens())
		{
		i++;
		map.put("teil"+String.valueOf(i), st.nextToken());
		}
        }
        
		final String name = map.get("teil1");
		String zusatz = map.get("teil2");
		String strasse = map.get("teil3");
		String stadt = map.get("teil4");
		String land = map.get("teil5");
		String teil6 = map.get("teil6");
		// Doubled single quotes from storage are shown as one quote, the same way laden restores
		// them.
		String grusstext=teil6.replace("''", "'");
		 
		// Inflates only when there is no view to reuse. Every field below is set again each time,
		// including the Zusatz visibility in both directions, so a reused view never shows another
		// row's values.
		if (convertView==null) {     
		 
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView=inflater.inflate(R.layout.archiv_childs, null);
		
		}      
		
		TextView aName=(TextView) convertView.findViewById(R.id.a_detail_nName);
		aName.setTypeface(Change.getTypeFace(getApplicationContext()));
		aName.setText(getResources().getString(R.string.wc_an1));
		TextView aDatum=(TextView) convertView.findViewById(R.id.a_detail_nText);
		aDatum.setTypeface(Change.getTypeFace(getApplicationContext()));
		aDatum.setText(getResources().getString(R.string.wc_text));

		TextView nName=(TextView) convertView.findViewById(R.id.a_detail_Name);
		nName.setTypeface(Change.getTypeFace(getApplicationContext()));
		nName.setText(name);

		TextView Zusatz=(TextView) convertView.findViewById(R.id.a_detail_Zusatz);
		Zusatz.setTypeface(Change.getTypeFace(getApplicationContext()));
		Zusatz.setText(zusatz);
		// "..." marks an empty or image-based Zusatz, so that line is hidden instead of showing
		// the placeholder.
		if(zusatz.equals("...")){
			Zusatz.setVisibility(View.GONE);
		}
		else{
			Zusatz.setVisibility(View.VISIBLE);
		}

		TextView Strasse=(TextView) convertView.findViewById(R.id.a_detail_Strasse);
		Strasse.setTypeface(Change.getTypeFace(getApplicationContext()));
		Strasse.setText(strasse);

		TextView Stadt=(TextView) convertView.findViewById(R.id.a_detail_Stadt);
		Stadt.setTypeface(Change.getTypeFace(getApplicationContext()));
		Stadt.setText(stadt);

		TextView Land=(TextView) convertView.findViewById(R.id.a_detail_Land);
		Land.setTypeface(Change.getTypeFace(getApplicationContext()));
		Land.setText(land);

		TextView Grusstext=(TextView) convertView.findViewById(R.id.a_detail_Text);
		Grusstext.setTypeface(Change.getTypeFace(getApplicationContext()));
		Grusstext.setText(grusstext);

		Button laden=(Button) convertView.findViewById(R.id.Laden);
		laden.setTypeface(Change.getTypeFace(getApplicationContext()));
		// Splits the header string at this group position, for example into name, date, thumb and
		// _id. It keeps the name for the progress text and the _id for laden.
		laden.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {

					StringTokenizer st=new StringTokenizer(groups_list[groupPosition],"#");
					int i=0;
					while(st.hasMoreTokens())
					{
					i++;
					map2.put("stuck"+String.valueOf(i), st.nextToken());
					}
					Time=map2.get("stuck2");
					// Drops the last nine characters of the formatted date before it is shown. For
					// example, a 19-character date keeps its first 10 characters.
					Time=Time.substring(0, Time.length()-9);
					Person=map2.get("stuck1");
					toLoad=map2.get("stuck4");
					laden();
			   		
			  }          
			 });
		
		Button loschen=(Button) convertView.findViewById(R.id.Loschen);
	    loschen.setTypeface(Change.getTypeFace(getApplicationContext()));
		// Parses the header string the same way as the Laden button but stores the _id in toDelete
		// and asks for confirmation before deleting.
		loschen.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
				StringTokenizer st=new StringTokenizer(groups_list[groupPosition],"#");
				int i=0;
				while(st.hasMoreTokens())
				{
				i++;
				map2.put("stuck"+String.valueOf(i), st.nextToken());
				}
				Time=map2.get("stuck2");
				Time=Time.substring(0, Time.length()-9);
				Person=map2.get("stuck1");
				toDelete=map2.get("stuck4");
				wirklich_loschen();
		  }          
		 });
		 
		return convertView;
		}   
		 
		@Override
		public int getChildrenCount(int groupPosition) {
		 // Always 1, because getChildResults wraps each detail string in its own one-element list.
		 return children2.get(groupPosition).size();
		}
		 
		@Override
		public String getGroup(int groupPosition) {
		 return groups.get(groupPosition);
		}
		 
		@Override
		public int getGroupCount() {
		 return groups.size();
		}
		 
		@Override
		public long getGroupId(int groupPosition) {
		 return groupPosition;
		}
		 
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		 // Splits the header string into teil1 for the name, teil2 for the date and teil3 for the
		 // thumbnail path.
		 String group = getGroup(groupPosition);
		 
		 HashMap<String, String> map=new HashMap<String,String>();		 

	        StringTokenizer st=new StringTokenizer(group,"#");
			int i=0;
			while(st.hasMoreTokens())
			{
			i++;
			map.put("teil"+String.valueOf(i), st.nextToken());
			}
		 
		 if (convertView==null) {     
			 convertView=((LayoutInflater)context.getSystemService(
			 Context.LAYOUT_INFLATER_SERVICE))
			 .inflate(R.layout.archiv_group, null);
		 }      
		 
		 
			TextView aName=(TextView) convertView.findViewById(R.id.a_nName);
			aName.setTypeface(Change.getTypeFace(getApplicationContext()));
			aName.setText(getResources().getString(R.string.wc_an));
			TextView aDatum=(TextView) convertView.findViewById(R.id.a_nDatum);
			aDatum.setTypeface(Change.getTypeFace(getApplicationContext()));
			aDatum.setText(getResources().getString(R.string.wc_datum));
		 
		 TextView grouptxt=(TextView) convertView.findViewById(R.id.a_Name);
		 grouptxt.setTypeface(Change.getTypeFace(getApplicationContext()));
		 grouptxt.setText(map.get("teil1"));
		 TextView grouptxt2=(TextView) convertView.findViewById(R.id.a_Datum);
		 grouptxt2.setTypeface(Change.getTypeFace(getApplicationContext()));
		 grouptxt2.setText(map.get("teil2"));
		 
		 // For rows with an empty Thumb, teil3 is the single space stored by getGroupResults. The
		 // check therefore passes and decodeFile is called with a space.
		 if (!map.get("teil3").equals("")){
		 ImageView image=(ImageView) convertView.findViewById(R.id.a_Bild);
		 image.setImageBitmap(BitmapFactory.decodeFile(map.get("teil3")));
		 }
		 
		 return convertView;
		}
		 
		@Override
		public boolean hasStableIds() {
		 // Ids come from positions in getGroupId and getChildId, and the adapter reports them as
		 // stable.
		 return true;
		}
		 
		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
		 return true;
		}

		 }
	  
	}
