/*
 * Activity for drawing on a pen canvas, optionally over a background picture chosen from a gallery
 * of MediaStore images whose file path contains "Text". The canvas content is saved as a PNG plus
 * a JPEG thumbnail, named after Selnonia.datum, and the screen then finishes with RESULT_OK.
 * Buttons switch between pen and eraser, undo and redo, slide the settings panel in and out, and
 * start loading or saving. Loading runs setupViews before loadImages, because thumbnails are added
 * to the adapter that setupViews creates. Saving runs in a background task whose result decides
 * between ende and ende_abbruch.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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
import android.view.View.OnClickListener;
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
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Implements OnItemClickListener so that taps on the thumbnail gallery arrive in onItemClick.
 */
public class SpenText extends Activity implements AdapterView.OnItemClickListener{
	public static final String TAG = "Textbild";
	public static final int DIALOG_DOWNLOAD_PROGRESS=0;
	/**
	 * Progress dialog created in SaveImageFromSPen.onPreExecute and dismissed in its
	 * onPostExecute, so it lives in the activity rather than in the task.
	 */
	private ProgressDialog dialog1;
	/**
	 * in and out are the two icons swapped on wegBtn as the settings panel hides and shows. bitmap
	 * holds the background decoded in onItemClick until ende or ende_abbruch recycles it.
	 */
	Bitmap in, out, bitmap;
	LinearLayout Loadlay;
    private Gallery sdcardImages;
    private ImageAdapter imageAdapter;
	public static final int LOAD_OBJECT_MENU_ID = 47;
    private ImageButton wegBtn;
    LinearLayout settings;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spen_text);
		
		Loadlay=(LinearLayout)findViewById(R.id.Loadlay);
		// The gallery stays hidden until StartLoading makes it visible; onItemClick and the back
		// key hide it again.
		sdcardImages=(Gallery) findViewById(R.id.gallery1);
		sdcardImages.setVisibility(View.GONE);

		mPenBtn = (Button) findViewById(R.id.settingBtn);
		mPenBtn.setOnClickListener(mBtnClickListener);
		mEraserBtn = (Button) findViewById(R.id.eraseBtn);
		mEraserBtn.setOnClickListener(mBtnClickListener);

		mUndoBtn = (Button) findViewById(R.id.undoBtn);
		mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
		mRedoBtn = (Button) findViewById(R.id.redoBtn);
		mRedoBtn.setOnClickListener(undoNredoBtnClickListener);

		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new SaveImageFromSPen().execute();
				}
			});
		mLoadBtn = (Button) findViewById(R.id.loadBtn);
		mLoadBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				StartLoading();
			}
		});

		settings= (LinearLayout)findViewById(R.id.Settings);
		in=BitmapFactory.decodeResource(getResources(),R.drawable.icon_in);
        out=BitmapFactory.decodeResource(getResources(),R.drawable.icon_out);
        wegBtn=(ImageButton)findViewById(R.id.wegBtn);
        // The settings panel starts visible, so the button starts with the out icon.
        wegBtn.setImageBitmap(out);
        wegBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 0 is View.VISIBLE and 8 is View.GONE. steuerwechsel1 sets GONE only after a 1000
				// ms delay, so the second check in the same click still sees VISIBLE and only one
				// branch runs.
				if (settings.getVisibility()==0){
					steuerwechsel1();
					Loadlay.setVisibility(View.GONE);
				}
				if (settings.getVisibility()==8){
					steuerwechsel2();
					Loadlay.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mCanvasView = (CanvasView) findViewById(R.id.canvas_view);
		mSettingView = (SettingView) findViewById(R.id.setting_view);

		// The setting view is attached to the canvas before listeners are set, so pen and eraser
		// settings apply to this canvas.
		mCanvasView.setSettingView(mSettingView);
		mCanvasView.setOnHistoryChangeListener(historyChangeListener);
		mSettingView.setOnSettingChangeListener(settingChangeListener);

		// Start state: pen mode selected, undo and redo disabled until historyChangeListener
		// reports history.
		mPenBtn.setSelected(true);

		mUndoBtn.setEnabled(false);
		mRedoBtn.setEnabled(false);
		
		mCanvasView.setInitializeFinishListener(mInitializeFinishListener);		
	}

	/**
	 * Ends the screen successfully: it clears the canvas background, frees the loaded bitmap, sets
	 * the shared Selnonia.textformat to "bild" and returns RESULT_OK.
	 */
	public void ende(){
		// The background is detached before the bitmap is recycled, so the canvas is not left
		// drawing a recycled bitmap.
		mCanvasView.setBackgroundImage(null);
		  if(bitmap!=null){
			  bitmap.recycle();
			  bitmap =null;
	      }
	      System.gc();
	      Selnonia.textformat="bild";
	      Intent i = new Intent();
		  setResult(RESULT_OK, i);
		  super.finish();
		 }
	
	/**
	 * Same cleanup as ende, but returns RESULT_CANCELED and does not touch Selnonia.textformat.
	 */
	public void ende_abbruch(){
		mCanvasView.setBackgroundImage(null);
		  if(bitmap!=null){
			  bitmap.recycle();
			  bitmap =null;
	      }
	      System.gc();
	      Intent i = new Intent();
		  setResult(RESULT_CANCELED, i);
		  super.finish();
		 }
	
	/**
	 * Slides the settings panel to the right by its own width over 1000 ms. The GONE state and the
	 * in icon are posted for the same 1000 ms, so the panel stays visible while it moves.
	 */
	public void steuerwechsel1(){
	    AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
	    set.addAnimation(animation);
	    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		// Only the translate animation is started on the panel.
		settings.startAnimation(animation);
		
		
		Handler handler=new Handler();
	    handler.postDelayed(new Runnable(){
	    	public void run(){
	    		settings.setVisibility(View.GONE);
	    		wegBtn.setImageBitmap(in);
	        }
	    }, 1000);
	}
	
	/**
	 * Reverse of steuerwechsel1: the panel becomes visible at once and slides back from one width
	 * to the right. The icon changes to out after 1000 ms.
	 */
	public void steuerwechsel2(){
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
	    set.addAnimation(animation);
	    animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(1000);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		settings.startAnimation(animation);
		settings.setVisibility(View.VISIBLE);

	    Handler handler=new Handler();
	    handler.postDelayed(new Runnable(){
	    	public void run(){
	    		wegBtn.setImageBitmap(out);
	        }
	    }, 1000);
    }
	
	/**
	 * The back key is always consumed. If the gallery is open, back closes it. Otherwise a dialog
	 * asks for confirmation: yes ends the screen through ende_abbruch, no only closes the dialog.
	 * Every other key goes to the default handling.
	 */
	public boolean onKeyDown (final int keyCode, final KeyEvent event){
    	boolean consumed = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if (sdcardImages.getVisibility()==View.VISIBLE){
    			sdcardImages.setVisibility(View.GONE);
    		}else{
    			AlertDialog.Builder invalid_input_dialog = new AlertDialog.Builder(this);
        		invalid_input_dialog.setTitle(getResources().getString(R.string.stift_bild_titel))
                    							.setMessage(getResources().getString(R.string.stift_bild_cancel_dialog))
                                                .setIcon(R.drawable.dialog_icon)
    						 .setCancelable(true).setPositiveButton(getResources().getString(R.string.ja),new DialogInterface.OnClickListener() {
    			                                                 public void onClick(DialogInterface dialog, int whichButton){
    			                                                	 ende_abbruch();                      	
    			                                           }
    			                                       })
    			                                       .setNegativeButton(getResources().getString(R.string.nein),new DialogInterface.OnClickListener() {
    			                                            public void onClick(DialogInterface dialog, int whichButton){
    			                                            	dialog.cancel();
    			                                            }
    			                                       }).show();
    		}	
    	}else{
    		consumed = super.onKeyDown(keyCode, event);
    	}
    	return consumed;
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	  		super.onActivityResult(requestCode, resultCode, data);
	 }
	
	/**
	 * Each call creates a fresh ImageAdapter in setupViews, so thumbnails are collected again into
	 * an empty list and not appended to earlier ones.
	 */
	public void StartLoading(){
        setupViews();
        loadImages();
       }
      
	
	private void setupViews() {    
        sdcardImages.setVisibility((Gallery.VISIBLE));
        sdcardImages.setClipToPadding(false);
        sdcardImages.setOnItemClickListener(this);
        imageAdapter = new ImageAdapter(getApplicationContext());
        sdcardImages.setAdapter(imageAdapter);
    }

    private void loadImages() {
        // The value is the array returned by onRetainNonConfigurationInstance before a
        // configuration change, or null on a normal start.
        final Object data = getLastNonConfigurationInstance();
        if (data == null) {
            new LoadImagesFromSDCard().execute();
        } else {
            final LoadedImage[] photos = (LoadedImage[]) data;
            // An empty retained array triggers a fresh load. The loop below then adds nothing.
            if (photos.length == 0) {
                new LoadImagesFromSDCard().execute();
            }
            for (LoadedImage photo : photos) {
                addImage(photo);
            }
        }
    }

    /**
     * notifyDataSetChanged runs after each single photo, so the gallery refreshes once per added
     * image.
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
        // Only the gallery's currently attached child views are copied, which can be fewer than
        // the adapter holds.
        final int count = grid.getChildCount();
        final LoadedImage[] list = new LoadedImage[count];

        for (int i = 0; i < count; i++) {
            // The casts rely on ImageAdapter.getView producing ImageViews whose drawable is set
            // from a Bitmap.
            final ImageView v = (ImageView) grid.getChildAt(i);
            list[i] = new LoadedImage(((BitmapDrawable) v.getDrawable()).getBitmap());
        }

        return list;
    }

	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		sdcardImages.setVisibility(View.GONE);
		String[] projection = { MediaStore.Images.Media.DATA };
        // Uses the same selection as LoadImagesFromSDCard: any image whose file path contains
        // "Text", with % as the LIKE wildcard. The tapped gallery position is then used directly
        // as the row index.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,"_data like ? ",new String[] {"%Text%"},null);
				if(cursor != null){
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToPosition(position);
                String imagePath = cursor.getString(column_index);
                BufferedInputStream in = null;
         		FileInputStream istream = null;
                try {			
         		        istream = new FileInputStream(new File(imagePath));
         				in = new BufferedInputStream(istream);
         				// Replaces the bitmap field; ende or ende_abbruch recycles whichever
         				// bitmap is held last.
         				bitmap = BitmapFactory.decodeStream(in);
         				mCanvasView.setBackgroundImage(bitmap);
         			} catch (Exception e) {
         			} finally {
         			         try {
         			              if(in != null) in.close();
         			              if(istream != null) istream.close();
         			              // The cursor is closed here in the finally block, after the
         			              // streams.
         			              cursor.close();
         			            }catch(Exception e1){}
                        }}
	}
	
	  /**
	   * Shows the custom toast layout at the top of the screen in the app typeface. dur 1 gives a
	   * short toast, dur 2 a long one, and any other value leaves the duration unset.
	   */
	  public void myToast(String s, int dur){
	       	LayoutInflater inflater = getLayoutInflater();
	       	View layout = inflater.inflate(R.layout.mytoast,
	       	                               (ViewGroup) findViewById(R.id.myToastLay));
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
	 
    /**
     * Background task that decodes a small thumbnail for every matching MediaStore image and hands
     * each one to the UI thread as soon as it is ready.
     */
    class LoadImagesFromSDCard extends AsyncTask<Object, LoadedImage, Object> {
		/**
		 * Set to 1 when the query returns no rows, so onPostExecute can show the no-data toast.
		 */
		int nodata=0;
    	@Override
        protected Object doInBackground(Object... params) {
          String[] projection = { MediaStore.Images.Media._ID };
          Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,"_data like ? ",new String[] {"%Text%"},null);
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
          int size = cursor.getCount();
          if(size==0){
           nodata=1;
          }
          for (int i = 0; i < size; i++) {
                     cursor.moveToPosition(i);
                     int imageID = cursor.getInt(column_index);
                     Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageID);
                     try {
                    	 // Decode downsampled, then scale to gallery thumbnail size
                    	 BitmapFactory.Options bfo = new BitmapFactory.Options();
                    	 // A sample size of 4 decodes at a quarter of the width and height. For
                    	 // example, 1060x768 decodes to 265x192, and that is then scaled to
                    	 // exactly 265x192.
                    	 bfo.inSampleSize =4;
                    	 Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, bfo);
                         if (bmp!=null){
                         	// Every thumbnail is forced to 265x192 whatever its aspect ratio; the
                         	// decoded intermediate is recycled right after.
                         	Bitmap newBitmap=Bitmap.createScaledBitmap(bmp, 265, 192, true);
        				 	bmp.recycle();
	                   	 	if (newBitmap!=null){
	                   	     // publishProgress hands each thumbnail to onProgressUpdate on the UI
	                   	     // thread, so the gallery fills image by image.
	                   	     publishProgress(new LoadedImage(newBitmap));
	                   	    }
                        }} catch (Throwable t) {
                       	 	// A failure on one image is logged and the loop moves on to the next
                       	 	// row.
                       	 	Textfile.logText(t.toString()+"--> LoadTextImage.Gallerie");	
                        }}
                     cursor.close();
                     return null;
		         	}

        public void onProgressUpdate(LoadedImage... value) {
            addImage(value);
        }
        @Override
        protected void onPostExecute(Object result) {
        	setProgressBarIndeterminateVisibility(false);
        	// Only an empty query shows the long toast. Images that all fail to decode leave
        	// nodata at 0.
        	if(nodata==1){
        	myToast(getResources().getString(R.string.nodata), 2);
           }
          }
       }
    
    /**
     * Adapter over the LoadedImage list filled by addImage. Item ids are simply positions.
     */
    class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

        public void addPhoto(LoadedImage photo) {
            photos.add(photo);
           }
        
        public ImageAdapter(Context c) {
            mContext = c;
           }

        public int getCount() {
            return photos.size();
           }

        public Object getItem(int position) {
            return photos.get(position);
           }

        public long getItemId(int position) {
            return position;
          }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        
            ImageView imageView;
            // Reuses a recycled view when the gallery offers one, otherwise creates a new
            // ImageView; either way it is fully reset below.
            if (convertView == null) { 
                imageView = new ImageView(mContext);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(8, 8, 8, 8);
            imageView.setImageBitmap(photos.get(position).getBitmap());
        
            return imageView; 
          }
       }
    
    /**
     * Holder for one thumbnail bitmap, shared by the adapter and the configuration-change retain
     * path.
     */
    private static class LoadedImage {
        Bitmap mBitmap;

        LoadedImage(Bitmap bitmap) {
            mBitmap = bitmap;
         }

        public Bitmap getBitmap() {
            return mBitmap;
         }
       }
	
	/**
	 * After each undo or redo, the buttons are re-enabled from the canvas's own state and not from
	 * the history callback.
	 */
	private OnClickListener undoNredoBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == mUndoBtn) {
				mCanvasView.undo();
			} else if (v == mRedoBtn) {
				mCanvasView.redo();
			}
			mUndoBtn.setEnabled(mCanvasView.isUndoable());
			mRedoBtn.setEnabled(mCanvasView.isRedoable());
		}
	};

	// Mode 1 / setting 1 = pen, mode 2 / setting 2 = eraser
	OnClickListener mBtnClickListener = new OnClickListener() {

		public void onClick(View v) {

			// Both branches switch the canvas mode first. Pressing the already selected tool
			// toggles its settings panel (1 pen, 2 eraser). Pressing the other tool moves the
			// selection and closes the other tool's panel if it is open.
			if (v.getId() == mPenBtn.getId()) {
				mCanvasView.changeModeTo(1);
				if (mPenBtn.isSelected()) {
					if (mSettingView.isShown(1))
						mSettingView.closeView();
					else{
						mSettingView.showView(1);
					}
				} else {
					mPenBtn.setSelected(true);
					mEraserBtn.setSelected(false);
					
					if (mSettingView.isShown(2))
						mSettingView.closeView();
				}

			} else if (v.getId() == mEraserBtn.getId()) {
				mCanvasView.changeModeTo(2);
				if (mEraserBtn.isSelected()) {
					if (mSettingView.isShown(2))
						mSettingView.closeView();
					else
						mSettingView.showView(2);
				} else {
					mEraserBtn.setSelected(true);
					mPenBtn.setSelected(false);

					if (mSettingView.isShown(1))
						mSettingView.closeView();
				}
			}

		}
	};

	/**
	 * Apart from the two color callbacks, which store the color in Selnonia.Paintcolor, every
	 * callback only logs.
	 */
	private AbstractSettingView.SettingChangeListener settingChangeListener = new AbstractSettingView.SettingChangeListener() {

		public void onPenTypeChanged(int penType) {

			// Codes as logged: 0 solid, 1 brush, 2 pencil, 3 highlighter; any other value logs
			// nothing.
			if (penType == 1)
				Log.d(TAG, "Pen Type = Brush");
			else if (penType == 2)
				Log.d(TAG, "Pen Type = Pencil");
			else if (penType == 0)
				Log.d(TAG, "Pen Type = Solid");
			else if (penType == 3)
				Log.d(TAG, "Pen Type = Hilighter");
		}

		
		public void onColorChanged(int penColorRGB) {
			Log.d(TAG, "Pen RGB Color = (" + Color.red(penColorRGB) + ", "
					+ Color.green(penColorRGB) + ", " + Color.blue(penColorRGB)
					+ ")");
			// Stored in the shared static Selnonia.Paintcolor so the rest of the app can read the
			// last chosen color.
			Selnonia.Paintcolor=penColorRGB;
		}

		
		// Same storage as onColorChanged, so whichever callback fires last sets
		// Selnonia.Paintcolor.
		public void onPenColorChanged(int penColorRGB) {
			Log.d(TAG, "Pen color = " + penColorRGB);
			Selnonia.Paintcolor=penColorRGB;
		}


		public void onPenAlphaChanged(int alpha) {
			Log.d(TAG, "Pen Alpha Color = " + alpha);
		}

		
		public void onPenWidthChanged(int penWidth) {
			Log.d(TAG, "Pen Width = " + penWidth);
		}

		public void onEraserWidthChanged(int EraserWidth) {
			Log.d(TAG, "Eraser Width = " + EraserWidth);
		}

		
		public void onClearAll() {
			Log.d(TAG, "Canvas Clear All!");
		}

	};

	/**
	 * Keeps undo and redo enabled in step with the canvas history after each drawing change.
	 */
	private CanvasView.OnHistoryChangeListener historyChangeListener = new CanvasView.OnHistoryChangeListener() {
		
		public void onHistoryChanged(boolean bUndoable, boolean bRedoable) {
			mUndoBtn.setEnabled(bUndoable);
			mRedoBtn.setEnabled(bRedoable);
		}
	};
    
	
	
	/**
	 * Saves the canvas in the background under a progress dialog. fehler carries the outcome to
	 * onPostExecute on the UI thread.
	 */
	private class SaveImageFromSPen extends AsyncTask<String, Void, Void> {
		boolean fehler = false;
		@Override
    	protected void onPreExecute(){
	       	// The dialog is cancelable, but cancelling it does not stop the task.
	       	dialog1=ProgressDialog.show(SpenText.this,getResources().getString(R.string.bildspeichern_title), getResources().getString(R.string.bildspeichern_dialog), true);
       		dialog1.setCancelable(true);
       		dialog1.setIcon(R.drawable.dialog_icon);
       		}
		protected Void doInBackground(String... unused) {
	     	   // Folders under external storage: <appnamepfad>/Files/Text for images and
	     	   // <appnamepfad>/Files/Thumb for thumbnails, created when missing.
	     	   File myDir= new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Text/");
	  		   if (!myDir.exists()){
	  		   myDir.mkdirs();
	  		   }
	  		   File myDir2= new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/");
	  		   if (!myDir2.exists()){
	  		   myDir2.mkdirs();
	  		   }
		       // Both file names use Selnonia.datum, so saving twice with the same value
		       // overwrites the earlier text image and thumbnail.
		       String TextBild = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Text/Text"+Selnonia.datum+".png";
	    	   File datei_bild = new File(TextBild);
	    	   String TextBildThumb = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/Files/Thumb/TxtThumb"+Selnonia.datum+".jpg";
			   File datei_bildthumb = new File(TextBildThumb);
	           FileOutputStream fOut = null;
	           // The same byte array feeds both the decoded thumbnail and the file written
	           // unchanged below.
	           byte[] buffer= mCanvasView.getData();
	    	   try {
	    		       // JPEG thumbnail on white background, then the raw canvas data as PNG
	    		       ByteArrayInputStream istream = new ByteArrayInputStream(buffer);
	    		       // decodeStream returns null for bytes it cannot decode, so bmp.getWidth
	    		       // throws and the catch sets fehler; a null buffer fails the same way at the
	    		       // stream constructor.
	    		       Bitmap bmp =  BitmapFactory.decodeStream(istream);
	    		       OutputStream thumbOut = new FileOutputStream(datei_bildthumb);
	    			   // Drawing onto a white ARGB canvas turns transparent parts white, since
	    			   // JPEG stores no alpha.
	    			   Bitmap thumbimage =  Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
	    			   Canvas thumbcanvas = new Canvas(thumbimage);
	    			   thumbcanvas.drawColor(Color.WHITE);
	    			   thumbcanvas.drawBitmap(bmp, new Matrix(), new Paint());
	    			   bmp.recycle();
	    	   		   // JPEG at quality 50 keeps the thumbnail small. It is written before the
	    	   		   // full image, so a later failure leaves the thumbnail on disk.
	    	   		   thumbimage.compress(Bitmap.CompressFormat.JPEG,50, thumbOut);
	    	   		   thumbOut.flush();
	    	   		   thumbOut.close();   
	    	   		   thumbimage.recycle();
	    	   		   fOut = new FileOutputStream(datei_bild);
	    	   		   fOut.write(buffer);
	                   fOut.close();
	                   // Set to null after a normal close, so the finally block closes the stream
	                   // again only when write or close threw.
	                   fOut=null;
		    	  	   System.gc(); 
				   } catch (Throwable t) {
	    			   Textfile.logText(t.toString()+"--> TextBild.SaveBuffer");
	    			   fehler = true;
					} finally {
					try {
				          if (fOut!=null){
				              fOut.close();
	                      }
			    	   } catch (Throwable t) {
		    			   Textfile.logText(t.toString()+"--> TextBild.CloseOutput");
					}  
				}
	    	   return(null);
	       }
		
	       /**
	        * Runs on the UI thread, so it can dismiss the dialog and finish the activity.
	        */
	       protected void onPostExecute(Void unused) {
	    	   dialog1.dismiss();
	    	   if (fehler) {
	    		   // nothing usable was written: the screen ends as cancelled
	    		   Toast.makeText(getApplicationContext(), getResources().getString(R.string.sorry), Toast.LENGTH_LONG).show();
	    		   ende_abbruch();
	    	   } else {
	    		   // Success returns RESULT_OK through ende.
	    		   ende();
	    	   }
	       }
	    }
	
	/**
	 * Registered in onCreate; nothing runs when the canvas reports that initialization is
	 * finished.
	 */
	CanvasView.InitializeFinishListener mInitializeFinishListener = new CanvasView.InitializeFinishListener() {
		public void onFinish() {
		}
	};
	
	/**
	 * Canvas, setting panel and buttons, all assigned in onCreate before any listener can use
	 * them.
	 */
	private CanvasView mCanvasView;
	private SettingView mSettingView;

	private Button mSaveBtn;
	private Button mLoadBtn;
	private Button mPenBtn;
	private Button mEraserBtn;
	private Button mUndoBtn;
	private Button mRedoBtn;
}
