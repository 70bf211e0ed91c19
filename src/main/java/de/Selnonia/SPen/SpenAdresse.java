/*
 * Activity for drawing on a pen canvas over a lined background, with an info dialog shown on every
 * start. The user can swap the background, load an earlier image whose path contains "Adresse"
 * from a thumbnail gallery, or save the drawing. Saving runs in the background: it writes the
 * canvas bytes to a PNG, writes a JPEG thumbnail, then finishes with RESULT_OK, or with
 * RESULT_CANCELED if anything fails. The field bmp always holds whatever bitmap is set as the
 * canvas background. Each path that replaces or drops it first clears the canvas background and
 * then recycles the old bitmap. The first lined background is only set once the canvas reports
 * that its initialization has finished.
 */
package de.Selnonia.SPen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.SettingView;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.TypeFace.Change;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Also receives gallery item clicks: it registers itself as the gallery's item listener in
 * setupViews.
 */
public class 	SpenAdresse
		extends Activity
		implements AdapterView.OnItemClickListener
		{
	
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Shown when the settings panel is hidden and hidden when it is shown, switched by wegBtn.
	 */
	LinearLayout Loadlay;
	LinearLayout settings;
	/**
	 * Icons for wegBtn: out while the settings panel is visible, in once it has slid away.
	 */
	Bitmap in, out;
    /**
     * Decode options set in onCreate and used only for the first background decode in
     * mInitializeFinishListener.
     */
    BitmapFactory.Options o;
	private ImageButton wegBtn;
	/**
	 * Created anew on each StartLoading call, so every load starts with an empty thumbnail list.
	 */
	private ImageAdapter imageAdapter;
	
	String adressbildpfad = "";
	String t_adressbildpfad = "";
	String datum = "";
	/**
	 * Which lined background is active: 1 means lines4 and 2 means lines5. The format button
	 * cycles it.
	 */
	int lines = 1;
	
	private File myDir = null;
	
	public static final String TAG = "Adressbild";
	
	/** For Loading Gallery **/
	private Gallery sdcardImages;
	/**
	 * Holds one gallery thumbnail. An array of these is also what the activity hands itself across
	 * a configuration change.
	 */
	private static class LoadedImage {
		Bitmap mBitmap;
		LoadedImage(Bitmap bitmap) {mBitmap = bitmap;}
		
		public Bitmap getBitmap() {return mBitmap;}}
	public static final int LOAD_ADRESS_MENU_ID = 48;
	
	/**
	 * Current canvas background bitmap. It is recycled before being replaced and when the activity
	 * ends.
	 */
	Bitmap bmp;
	/**
	 * Progress dialog opened in SaveImageFromSPen.onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog dialog1;	// Progress Dialog
	
	// spen
	private CanvasView mCanvasView;
	private SettingView mSettingView;
	private Button mUndoBtn, mRedoBtn;
	private Button mPenBtn, mEraserBtn, mSaveBtn, mLoadBtn, mFormatBtn;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views below come from this layout, so it must contain every id looked up here.
        setContentView(R.layout.spen_adresse);
        
        Loadlay = (LinearLayout) findViewById(R.id.Loadlay);
        
        o = new BitmapFactory.Options();
	    o.inDither = false; 			// Disable Dithering mode
	    o.inPurgeable = true; 			// Tell to gc that whether it needs free memory, the Bitmap can be cleared
	    o.inInputShareable = true; 		// Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	    
        // Shows a one-button information dialog on each creation. Its OK button only dismisses it.
        achtung();
        
        // Gallery Bilder für das Adressfenster
        sdcardImages = (Gallery) findViewById(R.id.gallery1);
        // The gallery stays hidden until the load button calls StartLoading.
        sdcardImages.setVisibility(Gallery.GONE);
        /** Spen Button
         *  etc **/
        
        mPenBtn = (Button) findViewById(R.id.settingBtn);
        // Pen and eraser share one listener, which tells them apart by view id.
        mPenBtn.setOnClickListener(mBtnClickListener);

        mEraserBtn = (Button) findViewById(R.id.eraseBtn);
        mEraserBtn.setOnClickListener(mBtnClickListener);

        mUndoBtn = (Button) findViewById(R.id.undoBtn);
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);

        mRedoBtn = (Button) findViewById(R.id.redoBtn);
        mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
        
        mSaveBtn = (Button) findViewById(R.id.saveBtn);
        mSaveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Starts a new save task per click. Each task opens its own progress dialog and
				// finishes the activity.
				new SaveImageFromSPen().execute();
			}});
        
        mLoadBtn = (Button) findViewById(R.id.loadBtn);
        mLoadBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Makes the gallery visible and fills it with thumbnails from the media store.
				StartLoading();
			}});
        
        mFormatBtn = (Button) findViewById(R.id.formatBtn);
        mFormatBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the canvas background before recycling, so the canvas never keeps a
				// recycled bitmap.
				mCanvasView.setBackgroundImage(null);
				if (bmp != null){
					bmp.recycle();}
				bmp = null;
				
				// Cycles 1 → 2 → 1: from 1 it becomes 2 and loads lines5; from 2 it becomes 3, is
				// reset to 1 and loads lines4.
				lines++;
				if (lines == 3){
					lines = 1;}
				if (lines == 1){
					bmp = BitmapFactory.decodeResource(getResources(),R.drawable.lines4);
					mCanvasView.setBackgroundImage(bmp);}
				if (lines == 2){
					bmp = BitmapFactory.decodeResource(getResources(),R.drawable.lines5);
					mCanvasView.setBackgroundImage(bmp);}
				}
		});
        
        
        settings = (LinearLayout) findViewById(R.id.Settings);
        
        in = BitmapFactory.decodeResource(getResources(), R.drawable.icon_in);
        out = BitmapFactory.decodeResource(getResources(), R.drawable.icon_out);
        
        wegBtn = (ImageButton) findViewById(R.id.wegBtn);
        wegBtn.setImageBitmap(out);
        
        // Toggles the settings panel and shows Loadlay while the panel is hidden.
        wegBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View button) {
				// When the panel is visible, steuerwechsel1 only hides it after a 1000 ms delay.
				// The GONE check below is therefore still false in this click and does not undo
				// the slide.
				if (settings.getVisibility() == LinearLayout.VISIBLE){
					steuerwechsel1();
					Loadlay.setVisibility(LinearLayout.GONE);}
				if (settings.getVisibility() == LinearLayout.GONE){
					steuerwechsel2();
					Loadlay.setVisibility(LinearLayout.VISIBLE);
					}
			}});
        
        

        // Get a CanvasView instance;
        mCanvasView = (CanvasView) findViewById(R.id.canvas_view);
        // Get a SettingView instance;
        mSettingView = (SettingView)findViewById(R.id.setting_view);
        // Link CanvasView with SettingView
        mCanvasView.setSettingView(mSettingView);

        // Register Listeners;
        mCanvasView.setOnHistoryChangeListener(historyChangeListener);
        // History changes keep undo and redo enabled to match the canvas. Setting changes are
        // logged, and colour changes are also copied to Selnonia.
        mSettingView.setOnSettingChangeListener(settingChangeListener);

        // Set Pen Button as default;
        mPenBtn.setSelected(true);
        // Set Undo button and Redo button to unable as default;
        mUndoBtn.setEnabled(false);
        // Both start disabled because the canvas has no history yet. historyChangeListener enables
        // them later.
        mRedoBtn.setEnabled(false);
        
        // The background can only be set once the canvas is initialized, so the first lined image
        // is applied in this callback.
        mCanvasView.setInitializeFinishListener(mInitializeFinishListener);
        
    }
	
	/**
	 * Slides the settings panel to the right by its own width over 1000 ms, then hides it and
	 * switches the icon. The AnimationSet and controller are built, but only the translate
	 * animation is started.
	 */
	public void steuerwechsel1(){
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f); 
        animation.setDuration(1000); 
        set.addAnimation(animation);
        animation = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f,                
        		Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000); 
            set.addAnimation(animation); 
            LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f); 
    
            settings.startAnimation(animation);
            
    		final Handler handler = new Handler();
    		// The delay matches the 1000 ms animation, so the panel disappears just as the slide
    		// ends.
    		handler.postDelayed(new Runnable() {
    			public void run() { 
    				settings.setVisibility(LinearLayout.GONE);
    				wegBtn.setImageBitmap(in);
    			}

    		}, 1000);}
	
	/**
	 * Slides the settings panel back in from one panel width to the right. It is made visible at
	 * once so the slide can be seen, and the icon switches to out after the 1000 ms animation.
	 */
	public void steuerwechsel2(){
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f); 
        animation.setDuration(1000); 
        set.addAnimation(animation);
        animation = new TranslateAnimation(
        		Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.0f,                
        		Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000); 
            set.addAnimation(animation); 
            LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f); 
    
            settings.startAnimation(animation);
            settings.setVisibility(LinearLayout.VISIBLE);
            
    		final Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			public void run() { 
    				wegBtn.setImageBitmap(out);
    			}

    		}, 1000);}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sdcardImages.getVisibility() == Gallery.VISIBLE){
				sdcardImages.setVisibility(Gallery.GONE);
			}else{
				AlertDialog.Builder invalid_input_dialog  = new AlertDialog.Builder(this);
				invalid_input_dialog.setTitle(getResources().getString(R.string.stift_bild_titel))
		            .setMessage(getResources().getString(R.string.stift_bild_cancel_dialog))
		            .setIcon(R.drawable.dialog_icon)
		            .setCancelable(true)
		            .setPositiveButton(getResources().getString(R.string.ja), new 
		            		DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog,int id) {
		            		// Leaves without saving: the background bitmap is recycled and the
		            		// result is RESULT_CANCELED.
		            		ende_abbruch();
		            	}
		            }).setNegativeButton(getResources().getString(R.string.nein), 
		            		new
		            		DialogInterface.OnClickListener(){
		            	@Override
		            	public void onClick(DialogInterface dialog, int which) {
		            		dialog.cancel();
		            	}}).show();} 
		}else {
			// Keys other than back get the default handling.
			result = super.onKeyDown( keyCode, event );
		}
		return result;
	}
	
	/**
	 * Handler - Spen
	 */
    private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After an undo or redo, both buttons are reread from the canvas so they match its new
            // history.
            if (v == mUndoBtn) mCanvasView.undo();
            else if (v == mRedoBtn) mCanvasView.redo();
            mUndoBtn.setEnabled(mCanvasView.isUndoable());
            mRedoBtn.setEnabled(mCanvasView.isRedoable());
        }
    };
    
    View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Modus 1 = Stift, 2 = Radierer
            if (v.getId() == mPenBtn.getId()) {
                // Tapping the pen while it is already selected toggles its settings panel. Tapping
                // it while the eraser is selected switches the selection and closes an open eraser
                // panel.
                mCanvasView.changeModeTo(1);
                if (mPenBtn.isSelected()) {
                    if (mSettingView.isShown(1)) mSettingView.closeView();
                    else mSettingView.showView(1);
                } else {
                    mPenBtn.setSelected(true);
                    mEraserBtn.setSelected(false);
                    if (mSettingView.isShown(2)) mSettingView.closeView();
                }

            } else if (v.getId() == mEraserBtn.getId()) {
                // Mirror of the pen branch: a repeated tap toggles the eraser panel, and a first
                // tap selects the eraser and closes an open pen panel.
                mCanvasView.changeModeTo(2);
                if (mEraserBtn.isSelected()) {
                    if (mSettingView.isShown(2)) mSettingView.closeView();
                    else mSettingView.showView(2);
                } else {
                    mEraserBtn.setSelected(true);
                    mPenBtn.setSelected(false);
                    if (mSettingView.isShown(1)) mSettingView.closeView();
                }
            }
        }
    };
    
    /**
     * Only onColorChanged changes any state. The other callbacks only write debug logs.
     */
    private AbstractSettingView.SettingChangeListener settingChangeListener = new AbstractSettingView.SettingChangeListener() {
        @Override
        public void onPenTypeChanged(int penType) {
            if(penType == 1) {
                Log.d(TAG, "Pen Type = Brush");
            } else if (penType == 2) {
                Log.d(TAG, "Pen Type = Pencil");
            } else if (penType == 0) {
                Log.d(TAG, "Pen Type = Solid");
            } else if (penType == 3) {
                Log.d(TAG, "Pen Type = Hilighter");
            }
        }

        @Override
        public void onColorChanged(int penColor) {
            Log.d(TAG, "Pen RGB Color = (" + Color.red(penColor) + ", " + Color.green(penColor) + ", " + Color.blue(penColor) + ")");
			// The chosen pen colour is kept in a static field on Selnonia, where other screens
			// can read it.
			Selnonia.Paintcolor= penColor;}

        @Override
        public void onClearAll() {
            Log.d(TAG, "Canvas Clear All!");
        }

        @Override
        public void onEraserWidthChanged(int eraserWidth) {
            Log.d(TAG, "Eraser Width = " + eraserWidth);
        }

        @Override
        public void onPenAlphaChanged(int penAlpha) {
            Log.d(TAG, "Pen Alpha Color = " + penAlpha);
        }

        @Override
        public void onPenWidthChanged(int penWidth) {
            Log.d(TAG, "Pen Width = " + penWidth);
        }
    };
    
    /**
     * Called by the canvas whenever its history changes, so the buttons follow strokes as well as
     * undo and redo.
     */
    private CanvasView.OnHistoryChangeListener historyChangeListener = new CanvasView.OnHistoryChangeListener() {
        @Override
        public void onHistoryChanged(boolean bUndoable, boolean bRedoable) {
            mUndoBtn.setEnabled(bUndoable);
            mRedoBtn.setEnabled(bRedoable);
        }
    };
    
    // Setzt nach dem Initialisieren die Linien als Hintergrund
    CanvasView.InitializeFinishListener mInitializeFinishListener = new CanvasView.InitializeFinishListener() {
        @Override
        public void onFinish() {
            // Uses the decode options o, unlike the format button, which decodes lines4 and lines5
            // without them.
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.lines4, o);
            mCanvasView.setBackgroundImage(bmp);
        }
    };
	
	/**
	 * Called from onCreate, so the message appears each time the activity is created.
	 */
	public void achtung(){
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle(getResources().getString(R.string.texttitel));
			alert.setMessage(getResources().getString(R.string.adresscolor));

			alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
			});
			alert.setIcon(R.drawable.dialog_icon);
			alert.show();
	}
	
	/**
	 * Finishes with RESULT_OK. The canvas background is cleared before bmp is recycled, and bmp is
	 * set to null so the format button and load paths won't recycle it again.
	 */
	public void ende(){
	    mCanvasView.setBackgroundImage(null);
		if (bmp != null){
    		bmp.recycle();
    		bmp = null;
    		}
	    	System.gc();

	    	Intent i = new Intent();
		    setResult(RESULT_OK, i);
			super.finish();
	}
	
	/**
	 * Same cleanup as ende, but finishes with RESULT_CANCELED. It is used by the back dialog and
	 * by a failed save.
	 */
	public void ende_abbruch(){
	    mCanvasView.setBackgroundImage(null);
    	if (bmp != null){
    		bmp.recycle();
    		bmp = null;}
	    	System.gc();

    	Intent i = new Intent();
	    setResult(RESULT_CANCELED, i);
		super.finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data){
        // Only delegates. This activity handles no request codes.
        super.onActivityResult(requestCode, resultCode, data); 
        
}
	
	/**
	 * setupViews must run first because it creates the adapter that loadImages adds thumbnails to.
	 */
	public void StartLoading(){
	    Log.d("Hallo", "4");
	    setupViews();
	    loadImages();
	}
	
	private void setupViews() {
        // Set up the gallery view
        sdcardImages.setVisibility(Gallery.VISIBLE); 
        sdcardImages.setClipToPadding(false);
        sdcardImages.setOnItemClickListener(this);
        // A fresh adapter drops the thumbnails from any earlier load.
        imageAdapter = new ImageAdapter(getApplicationContext());
        sdcardImages.setAdapter(imageAdapter);
        Log.d("hallo", "2");
    }
	
	private void loadImages() {
		// After a configuration change this returns the LoadedImage array from
		// onRetainNonConfigurationInstance, so thumbnails are reused instead of decoded again.
		final Object data = getLastNonConfigurationInstance();
        if (data == null) {
            new LoadImagesFromSDCard().execute();
        } else {
        	final LoadedImage[] photos = (LoadedImage[]) data;
        	// An empty retained array also triggers a fresh load. The loop below then adds
        	// nothing.
        	if (photos.length == 0) {
                new LoadImagesFromSDCard().execute();
            }
        	for (LoadedImage photo : photos) {
                addImage(photo);
            }
        }
    }
	
	
	
	/**
	 * Called with retained images or, on the UI thread, with each thumbnail published by
	 * LoadImagesFromSDCard. The adapter is notified after every added image.
	 */
	private void addImage(LoadedImage... value) {
        for (LoadedImage image : value) {
        	imageAdapter.addPhoto(image);
        	imageAdapter.notifyDataSetChanged();
        }
    }
	
	
	@Override
    public Object onRetainNonConfigurationInstance() {
    final Gallery grid = sdcardImages;
    final int count = grid.getChildCount();
    final LoadedImage[] list = new LoadedImage[count];

    for (int i = 0; i < count; i++) {
        final ImageView v = (ImageView) grid.getChildAt(i);
        // Assumes each child is an ImageView holding a BitmapDrawable, which ImageAdapter.getView
        // provides.
        list[i] = new LoadedImage(((BitmapDrawable) v.getDrawable()).getBitmap());
    }

    return list;
}
	
	@Override
   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	   // Hides the gallery, then loads the chosen image at full size as the new canvas background.
	   sdcardImages.setVisibility(Gallery.GONE);
	   
	   final String[] projection = {MediaStore.Images.Media.DATA};  
	   // Same selection as LoadImagesFromSDCard, also with no sort order. The gallery position is
	   // therefore used directly as the cursor row.
	   final Cursor cursor = managedQuery( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
	    												    MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Adresse%"}, null);

	   if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
	    	cursor.moveToPosition(position);
	        final String imagePath = cursor.getString(column_index);
	        InputStream in = null;
			BufferedInputStream buf = null;

			try {
				in = new FileInputStream(new File(imagePath));
				buf = new BufferedInputStream(in);

				// The new bitmap replaces bmp without recycling the previous one. Later paths
				// recycle whichever bitmap is current.
				bmp = BitmapFactory.decodeStream(buf);	

				mCanvasView.setBackgroundImage(bmp);
				
			} catch (Exception e) {
			} finally { 
				 try {
                    // bitte reihenfolge: erst den BufferedInputStream und dann den InputStream als letztes.. damit es richtig geobjekten wird
                        if (buf != null) buf.close();
                        if (in != null) in.close();
                        // Only closed when the cursor is not null, since this finally sits inside
                        // that check.
                        cursor.close();
                 } catch (Exception e) {
                      
                 }
			}
	    	     
		}
	
    	
    }
	
	
	/**
	 * Queries the media store for images whose path contains "Adresse" and decodes each into a
	 * 250×200 thumbnail off the UI thread. Each thumbnail is passed to the UI thread through
	 * publishProgress.
	 */
	class LoadImagesFromSDCard extends AsyncTask<Object, LoadedImage, Object> {
		
		/**
		 * Set to 1 when the query finds no rows. onPostExecute reads it to show a "no data" toast.
		 */
		int nodata = 0;
		
	    @Override
	    protected Object doInBackground(Object... params) {

	    	
	    	String[] projection = {MediaStore.Images.Media._ID};

	        // Get the base URI for the images on external storage.
	        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	        Cursor cur = managedQuery(images, 
	                        projection, // Which columns to return
	                        MediaStore.Images.Media.DATA + " like ? ", 
	                        new String[] {"%Adresse%"}, 
	                        null);
				
	        int column_index = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID); 
	        
		    int counts = cur.getCount() ;
		    
		    if (counts == 0){nodata = 1;}
		    
		    for (int i = 0 ;i < counts; i++)
		    { 
			    cur.moveToPosition(i);
			    int imageID = cur.getInt(column_index);
			    // Builds the content URI of one image from its _ID, e.g. ID 42 gives
			    // EXTERNAL_CONTENT_URI + "/42".
			    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID+"");
			    
			    try {
			    	BitmapFactory.Options bfo = new BitmapFactory.Options();
			    	// Decodes at a quarter of each dimension, e.g. 2000×1600 becomes 500×400,
			    	// before scaling to 250×200. This keeps memory use low.
			    	bfo.inSampleSize = 4;
					final Bitmap temp = BitmapFactory.decodeStream(getContentResolver().
                            openInputStream(uri), null, bfo);
					if (temp != null) {
	                    final Bitmap b = Bitmap.createScaledBitmap(temp, 250, 200, true) ;
	                    // The quarter-size decode is only needed until the scaled copy exists, so
	                    // it is recycled at once.
	                    temp.recycle();
	                    if (b != null) publishProgress(new LoadedImage(b));
					}
					
				} catch (Throwable e) {
					// A failure on one image is logged and skipped. The loop goes on with the next
					// row.
					Textfile.logText(e.toString()+"--> LoadAdressImage.Gallerie");}
		    }
		    cur.close();   
	        return null;
	    }

		@Override
		public void onProgressUpdate(LoadedImage... value) {
            // Runs on the UI thread, so adding to the adapter here is allowed.
            addImage(value);
		}
		@Override
		protected void onPostExecute(Object result) {
			setProgressBarIndeterminateVisibility(false);
			if (nodata == 1){
			// Duration code 2 gives a long toast.
			myToast(getResources().getString(R.string.nodata), 2);
			}
	    }
	}
	
	/**
	 * Backs the gallery with an in-memory list of LoadedImage. Item ids are simply positions.
	 */
	class ImageAdapter extends BaseAdapter {
		public ImageAdapter(Context c) {
			mContext = c;
		}
		
		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}
		
        @Override
        public int getCount() {
            return photos.size();
        }
        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = null;
            // Reuses the recycled view when the gallery offers one and only rebinds its bitmap.
            if (convertView == null) {i = new ImageView(mContext);} else {i = (ImageView) convertView;}
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setPadding(8, 8, 8, 8);
            final Bitmap b = photos.get(position).getBitmap();
            i.setImageBitmap(b);
            return i;
        }
        private Context mContext;
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
	}
	
    /**
     * My toast
     */ 
    public void myToast(String s, int dur){
        //Layout für Toast
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.mytoast,
        	                     (ViewGroup) this.findViewById(R.id.myToastLay));
        TextView text = (TextView) layout.findViewById(R.id.myToastText);
        text.setText(s);
        text.setTypeface(Change.getTypeFace(this));
        
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP,0,0);
        if (dur == 1){toast.setDuration(Toast.LENGTH_SHORT);}
        if (dur == 2){toast.setDuration(Toast.LENGTH_LONG);}
        toast.setView(layout);
        toast.show();       
    }
	
	
	/**
	 * Speichert das gemalte Bild als PNG und ein JPEG-Vorschaubild
	 */
	private class SaveImageFromSPen extends AsyncTask<String, Void, Void> {
		/**
		 * Set when saving throws. onPostExecute reads it to decide between cancel and success.
		 */
		boolean fehler = false;

		@Override
		protected void onPreExecute(){
			// Indeterminate dialog that the user can cancel. Cancelling does not stop the save
			// task.
			dialog1 = ProgressDialog.show(SpenAdresse.this,
					getResources().getString(R.string.bildspeichern_title),
					getResources().getString(R.string.bildspeichern_dialog),
			        true);
			dialog1.setCancelable(true);
			dialog1.setIcon(R.drawable.dialog_icon);
			}
		@Override
		protected Void doInBackground(String... params) {
			File file = null;
			
			// Both target folders are created if missing, so the first save works on fresh
			// storage.
			File dir = new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Adresse/");
		    if (!dir.exists()){dir.mkdirs();}
		    
			File thumbdir = new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/");
		    if (!thumbdir.exists()){thumbdir.mkdirs();}
					
			
		    // The file names depend only on Selnonia.datum, so saving twice with the same value
		    // overwrites both files.
		    String text = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Adresse/Adresse"+Selnonia.datum+".png";
			file = new File(text);
			
			String t_text = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/AdThumb"+Selnonia.datum+".jpg";
			File t_file = new File(t_text);
			
			FileOutputStream output = null;
            // The canvas image as encoded bytes. These same bytes are decoded for the thumbnail
            // and written unchanged as the full file.
            final byte[] cbBuf = mCanvasView.getData();

            try {
            	InputStream input = new ByteArrayInputStream(cbBuf);
            	Bitmap thumb = BitmapFactory.decodeStream(input);
            	OutputStream out = new FileOutputStream(t_file);
            	// JPEG at quality 50 for the preview. If decoding yielded null, the compress call
            	// throws, and the error is caught below as a failed save.
            	thumb.compress(Bitmap.CompressFormat.JPEG, 50, out);
            	out.flush();
            	out.close();
            	thumb.recycle();
            	// The full file is only written after the thumbnail succeeds. A thumbnail failure
            	// therefore leaves no new PNG.
            	output = new FileOutputStream(file);
                output.write(cbBuf);
                output.close(); 
                // Set to null after a normal close, so the finally block does not close it a
                // second time.
                output = null;
                System.gc();
            	} catch ( Throwable t ) {
            		Textfile.logText(t.toString()+"--> AdressBild.SaveBuffer");
            		fehler = true;}
            	finally {
            		// Only reached with a non-null stream when writing failed after it was opened.
            		if ( output != null)
            			try {
            				output.close();
            			} catch ( Throwable t ) {Textfile.logText(t.toString()+"--> AdressBild.CloseOutput");}}
            	
            	return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// This runs even when saving failed, because doInBackground catches every Throwable.
			// A failed save ends as cancelled; otherwise with RESULT_OK and format "bild".
			dialog1.dismiss();
			if (fehler) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sorry), Toast.LENGTH_LONG).show();
				ende_abbruch();
				return;
			}
			// Only reached after a successful save. The save is then marked as an image before
			// ending with RESULT_OK.
			Selnonia.adressformat = "bild";
			ende();

		}
	}
	
	
}
