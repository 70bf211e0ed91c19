/*
 * Runs a signature-drawing screen. It sizes the drawing Surface to a quarter of the screen width
 * and wires buttons for stroke width, colour, brush style, clear, undo, finish and remove. It can
 * also show a Gallery of stored images whose path contains "Signatur", and tapping one loads that
 * image onto the Surface. The target path is built from the "datum" extra. On finish, that path is
 * returned to the caller, or cleared first when the signature is removed. onPause and onResume
 * hand the drawing to and from a SurfaceFileHelper so it survives leaving and returning to the
 * screen.
 */
package de.Selnonia.Zeichnen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Note.R;
import de.Selnonia.Picker;
import de.Selnonia.PickerDialog;
import de.Selnonia.TypeFace.Change;
import de.Selnonia.style.StylesFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SurfaceZeichnen extends Activity implements AdapterView.OnItemClickListener {

	Button Ebene;
	TextView Strich;
	String paintcolor ="#000000";
	Dialog dialog;
	Button kleiner;
	Button grosser;
	/**
	 * Current stroke width, starting at 5. The plus and minus handlers keep it between 1 and 30 by
	 * disabling the button that would leave that range.
	 */
	int strich = 5;
	/**
	 * These three are static so the static getters below can return them without an instance. They
	 * keep whatever the last onCreate (or the remove button) set.
	 */
	static String datum ="";
	static String signaturbildpfad="";
	static String appnamepfad="";
	/**
	 * Created at field initialisation with this activity, so it exists before onCreate runs and is
	 * shared by the ok button, onPause and onResume.
	 */
	private final SurfaceFileHelper fileHelper = new SurfaceFileHelper(this);
	Bitmap bmp;
	Button mLoadBtn;
	public static final int LOAD_ADRESS_MENU_ID = 46;

	private Surface surface;
	private ImageAdapter imageAdapter;
	private Gallery sdcardImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.surface_zeichnen);
		sdcardImages= (Gallery)this.findViewById(R.id.gallery1);
		sdcardImages.setVisibility(View.GONE);	
		appnamepfad = getResources().getString(R.string.appnamepfad);
		// Makes sure the Signatur folder under the app's external storage folder exists before the
		// signature path below points into it.
		File neu = new File(Environment.getExternalStorageDirectory(), "" + appnamepfad+"/Signatur/");
		if (!neu.exists()) {
			neu.mkdirs();
		}
		// The calling Intent must supply both "datum" and "textcolor". The colour string is parsed
		// by Color.parseColor further down.
		Bundle extras = getIntent().getExtras();
		datum = extras.getString("datum");
		paintcolor = extras.getString("textcolor");
		signaturbildpfad = Environment.getExternalStorageDirectory()+"/" +appnamepfad+"/Signatur/Signatur_" + datum + ".png";
		surface = (Surface) this.findViewById(R.id.surface);
		Display display = getWindowManager().getDefaultDisplay(); 
		int display_width = display.getWidth();
		int surface_w=display_width;
		// Width fills the screen and height is a quarter of it; for example a 1080 pixel wide
		// display gives a 1080 by 270 surface.
		int surface_h=display_width/4;
		
		surface.getLayoutParams().width=surface_w;
		surface.getLayoutParams().height=surface_h;
		
		mLoadBtn = (Button) this.findViewById(R.id.loadBtn);
		mLoadBtn.setText(getResources().getString(R.string.spenladen));

		mLoadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartLoading();
			}
		});

		Strich = (TextView) findViewById(R.id.Strichcount);
		Strich.setTypeface(Change.getTypeFace(getApplicationContext()));
		Strich.setText("5");
		Strich.setVisibility(View.GONE);
		
		grosser = (Button) findViewById(R.id.Strichplus);
		grosser.setTypeface(Change.getTypeFace(getApplicationContext()));
		grosser.setVisibility(View.GONE);
		grosser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				strich =strich+1;
				getSurface().setStroke(strich);
				// strich is an int, so Float.toString always gives a trailing ".0" that is cut
				// off. For example, 29 becomes 30, giving "30.0" and then "30", which disables the
				// plus button and re-enables minus.
				String a  = Float.toString(strich);
				if (a.endsWith(".0")) {
			        a = a.substring(0, a.length() - 2);
						if (a.equals("30")) {
							grosser.setEnabled(false);
						}
						kleiner.setEnabled(true);
				} 
				Strich.setText(a);
			}
		});
		kleiner = (Button) findViewById(R.id.Strichminus);
		kleiner.setTypeface(Change.getTypeFace(getApplicationContext()));
		kleiner.setVisibility(View.GONE);
		kleiner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strich =strich-1;
				getSurface().setStroke(strich);
				// Same trimming as the plus handler. Stepping from 2 to 1 gives "1", which
				// disables the minus button and re-enables plus.
				String a  = Float.toString(strich);
					if (a.endsWith(".0")) {
				        a = a.substring(0, a.length() - 2);
							if (a.equals("1")) {
								kleiner.setEnabled(false);
							}
							grosser.setEnabled(true);
					}
				Strich.setText(a);
			}
		});
		Button color = (Button) findViewById(R.id.ZeichnenColor);
		color.setTypeface(Change.getTypeFace(getApplicationContext()));
		color.setText(getResources().getString(R.string.sigFarbe));
		color.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeColor();
			}
		});
		Button brush = (Button) findViewById(R.id.ZeichnenBrush);
		brush.setTypeface(Change.getTypeFace(getApplicationContext()));
		brush.setText(getResources().getString(R.string.sigPinsel));
		brush.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choice_Brush();
			}
		});
		Button erase = (Button) findViewById(R.id.ZeichnenErase);
		erase.setTypeface(Change.getTypeFace(getApplicationContext()));
		erase.setText(getResources().getString(R.string.sigRadierer));
		erase.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// After clearing, the current stroke width is applied to the surface
						// again, so the width shown in the counter stays in effect.
						getSurface().clearBitmap();
						getSurface().setStroke(strich);
					}
		});

		Button undo = (Button) findViewById(R.id.ZeichnenUndo);
		undo.setTypeface(Change.getTypeFace(getApplicationContext()));	
		undo.setText(getResources().getString(R.string.sigUndo));
		undo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getSurface().undo();
					}
		});

		Button ok = (Button) findViewById(R.id.ZeichnenOk);
		ok.setTypeface(Change.getTypeFace(getApplicationContext()));
		ok.setText(getResources().getString(R.string.Fertig));
		ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The bitmap is saved before ende() finishes the activity and returns the
						// signature path.
						fileHelper.saveBitmapforBackside();
						ende();
					}
		});
		Button entfernen = (Button) findViewById(R.id.SigEntfernen);
		entfernen.setTypeface(Change.getTypeFace(getApplicationContext()));
		entfernen.setText(getResources().getString(R.string.sigEntfernen));
		entfernen.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing the path before ende() makes the caller receive an empty path
						// instead of the signature file.
						signaturbildpfad ="";
						ende();
					}
		});
		// Sets the surface's starting paint colour from the "textcolor" extra parsed in onCreate.
		final Paint p = new Paint();
		p.setColor(Color.parseColor(paintcolor));
		getSurface().setPaintColor(p);
	}
	
	/**
	 * Shows and fills the gallery. setupViews must run first because loadImages adds photos to the
	 * adapter it creates.
	 */
	public void StartLoading() {
		setupViews();
		loadImages();
	}
	
	/**
	 * Opens the colour picker, preset to the surface's current paint. Any colour the user picks is
	 * applied directly to the surface.
	 */
	public void changeColor() { 
		new PickerDialog(this,
			new Picker.OnColorChangedListener() {
				public void colorChanged(Paint color) { 
		    		getSurface().setPaintColor(color);
		      	}
		      },getSurface().getPaintColor() // The initial color to be displayed on activation
		    ).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the drawing only if the helper's flag says it is not yet saved. onResume resets
		// that flag each time the activity comes back.
		if (!fileHelper.isSaved) {
			new Thread() {
				public void run() {
					fileHelper.saveBitmap();
				}
			}.run();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		fileHelper.isSaved = false;
		// Restores the bitmap the helper holds as the surface's starting drawing.
		getSurface().setInitialBitmap(fileHelper.getSavedBitmap());
	}

	public void choice_Brush() { 
		dialog = new Dialog(this); 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.Pinsel);
			ListView modeList = new ListView(this);
			String Simple = getResources().getString(R.string.Simple);
			String Feder = getResources().getString(R.string.Feder);
			String Radiergummi = getResources().getString(R.string.Radiergummi);
			String[] stringArray = new String[] {Simple,Feder,Radiergummi};
			ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
		    modeList.setAdapter(modeAdapter);
		    builder.setView(modeList);
			dialog= builder.create();
			dialog = builder.show();
	    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {       
	        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	                long arg3) {
	        	dialog.dismiss();
	        	// List positions 0, 1 and 2 become style cases 1, 2 and 3 in setStyle, matching
	        	// the order of stringArray.
	        	setStyle(position+1);
	        }
	    });			
	}

	/**
	 * Applies the brush style for 1 (simple), 2 (ribbon) or 3 (eraser) and returns false for any
	 * other value. Only the ribbon style hides the stroke-width controls, because the size buttons
	 * are shown for the other two.
	 */
	private boolean setStyle(int i) {
		boolean done = true;
		switch (i) {
			case 1:
				getSurface().setStyle(StylesFactory.getStyle(StylesFactory.SIMPLE));
				grosser.setVisibility(View.VISIBLE);
				kleiner.setVisibility(View.VISIBLE);
				Strich.setVisibility(View.VISIBLE);
				break;

			case 2:
				getSurface().setStyle(StylesFactory.getStyle(StylesFactory.RIBBON));
				grosser.setVisibility(View.GONE);
				kleiner.setVisibility(View.GONE);
				Strich.setVisibility(View.GONE);
				break;
				
			case 3:
				getSurface().setStyle(StylesFactory.getStyle(StylesFactory.ERASER));
				grosser.setVisibility(View.VISIBLE);
				kleiner.setVisibility(View.VISIBLE);
				Strich.setVisibility(View.VISIBLE);
				break;
				
			default:
				done = false;
				break;
			}
		return done;
	}

	public static String getDatum() {
		return datum;
	}
	public static String getPfad() {
		return signaturbildpfad;
	}
	public static String getAppname() {
		return appnamepfad;
	}
	Surface getSurface() {
		return surface;
	}	
	/**
	 * Returns the current signature path under the key "signaturbildpfad" with RESULT_OK, then
	 * finishes.
	 */
	public void ende() {
		Intent i = new Intent();
		i.putExtra("signaturbildpfad", SurfaceZeichnen.signaturbildpfad);
		setResult(RESULT_OK, i);
		super.finish();
    	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back only hides the gallery and never leaves the activity
			if (sdcardImages.getVisibility() == View.VISIBLE) {
				sdcardImages.setVisibility(View.GONE);
			}
			// Reporting the key as handled stops the default back action, so the user leaves
			// through the ok or remove buttons.
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
	private void setupViews() {
		sdcardImages.setVisibility(View.VISIBLE);
		sdcardImages.setClipToPadding(false);
		sdcardImages.setOnItemClickListener(this);
		imageAdapter = new ImageAdapter(this.getApplicationContext());
		sdcardImages.setAdapter(imageAdapter);
	}

	private void loadImages() {
		// After a configuration change this holds the images saved by
		// onRetainNonConfigurationInstance, so they are re-added without querying the media store
		// again. An empty array triggers a fresh load as well.
		final Object data = getLastNonConfigurationInstance();
		if (data == null) {
			new LoadImagesFromSDCard().execute();
		} else {
			final LoadedImage[] photos = (LoadedImage[]) data;
			if (photos.length == 0) {
				new LoadImagesFromSDCard().execute();
			}
			for (LoadedImage photo : photos) {
				addImage(photo);
			}
		}
	}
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
			list[i] = new LoadedImage(((BitmapDrawable) v.getDrawable()).getBitmap());
		}
		return list;
	}
	/**
	 * Runs the same media-store filter as the background loader, so the gallery position is used
	 * as the row index. This assumes both queries return rows in the same order.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		sdcardImages.setVisibility(View.GONE);
		String[] projection = {
			MediaStore.Images.Media.DATA
		};
		
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, 
			MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Signatur%"}, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToPosition(position);
			String imagePath = cursor.getString(columnIndex); 
			FileInputStream is = null;
			BufferedInputStream bis = null; 
			try {
				is = new FileInputStream(new File(imagePath));
				bis = new BufferedInputStream(is);
				// The chosen file is decoded at full size and set on the surface. Any exception
				// leaves the surface unchanged, and the finally block closes both streams and the
				// cursor.
				bmp = BitmapFactory.decodeStream(bis);
				getSurface().setBitmap(bmp);
			} catch (Exception e) {
	        } finally { 
	            try {
	                if(bis != null) {
	                	bis.close();
	                }
	                if(is != null) {
	                	is.close();
	                }
	                cursor.close();
	            } catch (Exception e) {
	            }
	        }	
		} 
	}
	/**
	 * Feeds the gallery from a growing list of LoadedImage objects. getView reuses a recycled
	 * ImageView when one is passed in, and item ids are just positions.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public ImageAdapter(Context context) {
			  mContext = context;
		}
		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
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
		private Context mContext;
	}
	private static class LoadedImage {
		LoadedImage(Bitmap bitmap) {
			mBitmap = bitmap;
		}
		public Bitmap getBitmap() {
			return mBitmap;
		}
		Bitmap mBitmap;
	}
	/**
	 * Loads gallery thumbnails off the UI thread. Each decoded image is published as it is ready,
	 * so the gallery fills one image at a time instead of waiting for the whole set.
	 */
	class LoadImagesFromSDCard extends AsyncTask<Object, LoadedImage, Object> {
		int nodata =0;

		@Override
		protected Object doInBackground(Object... params) {
			Bitmap bitmap = null;
      		
			String[] projection = {
				MediaStore.Images.Media._ID
			};

			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, 
				MediaStore.Images.Media.DATA + " like ? ", new String[] {"%Signatur%"}, null);

			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int size = cursor.getCount(); 
			// With no matching rows, this flag makes onPostExecute show the "no data" toast.
			if (size == 0) {
				nodata =1;
			}
			for (int i = 0; i < size; i++) {
				cursor.moveToPosition(i);
				int id = cursor.getInt(columnIndex);
				
				Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
				try {
					bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
					if (bitmap != null) {
						// Each thumbnail is half the original size in each dimension; for example
						// 800 by 200 becomes 400 by 100. The full-size bitmap is recycled once the
						// scaled copy exists.
						Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
						bitmap.recycle();
						if (newBitmap != null) {
							publishProgress(new LoadedImage(newBitmap));
						}
					}
				} catch (IOException e) { 
					// nothing, file not found
				}
			}
			cursor.close();
			return null;
		}
		/**
		 * Runs on the UI thread for each published image and adds it to the adapter.
		 */
		public void onProgressUpdate(LoadedImage... value) {
			addImage(value);
		}
		@Override
		protected void onPostExecute(Object result) {
			SurfaceZeichnen.this.setProgressBarIndeterminateVisibility(false);
			if (nodata ==1) {
				myToast(getResources().getString(R.string.nodata),2);
			}
		}
	}	
	/**
	 * Shows a custom toast at the top of the screen. dur 1 selects the short duration and dur 2
	 * the long one; any other value leaves the Toast default.
	 */
	public void myToast(String s,int dur){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast, (ViewGroup)findViewById(R.id.myToastLay));
		TextView text = (TextView)layout.findViewById(R.id.myToastText);
		text.setText(s);
		text.setTypeface(Change.getTypeFace(this));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		if (dur == 1 ) {
		toast.setDuration(Toast.LENGTH_SHORT);	
		}
		if (dur == 2) {
		toast.setDuration(Toast.LENGTH_LONG);
		}
	 	toast.setView(layout);
	 	toast.show();
	}
}
