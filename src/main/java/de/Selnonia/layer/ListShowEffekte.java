/*
 * Shows a grid of previews of effects applied to a shrunk copy of the shared DragActivity.mBitmap,
 * then applies the chosen effect to the full bitmap and finishes with RESULT_OK. Each LoadImages
 * task renders one preview, the one numbered by the static counter Effekte. It publishes that
 * preview to the adapter and increments the counter, and its onPostExecute starts the next task
 * until the limit is reached. The SPen path is used only when its trial call in onCreate returns a
 * bitmap; otherwise BitmapFilter and BildEffekte supply 24 effects. The flags running and fertisch
 * gate the chain, the back key and clicks, and a confirmed click starts SaveImageFromView.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.spen.lib.image.SPenImageFilter;

import de.Selnonia.Filter.BitmapFilter;
import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

import java.util.ArrayList;

public class ListShowEffekte extends Activity implements AdapterView.OnItemClickListener {

	Bitmap effektimage;
	/**
	 * One-based number of the clicked tile (position + 1); SaveImageFromView uses it to pick the
	 * same effect that produced that tile's preview.
	 */
	public static int ID = 0;
	/**
	 * Number of the next preview to render; it is static, so onCreate and the end of the chain
	 * reset it to 0.
	 */
	public static int Effekte; // Anzahl der Effekte
	/**
	 * 1 while previews may still be added; the back key and SaveImageFromView set it to 0, so late
	 * progress updates are dropped and no further task is started.
	 */
	public static int running = 1;
	ProgressBar progressBar;
	ImageView view;
	private ImageAdapter imageAdapter;
	private GridView sdcardImages;
	/**
	 * Tile labels for the SPen path, read by adapter position, so their order must match the order
	 * in which previews are published.
	 */
	private static String[] imageOperationByName;
	/**
	 * Tile labels for the non-SPen path, also read by adapter position.
	 */
	private static String[] imageFilter;
	/**
	 * 34 SPen operation codes; their count is the SPen preview limit in onPostExecute, and index i
	 * is both preview Effekte i and the code applied for tile position i.
	 */
	private int[] imageOperationByIndex = { 10, 11, 12, 13, 14, 15, 40, 41, 42, 43, 44, 45, 46, 70, 71, 72, 73, 74, 75, 76, 100, 101, 102, 103, 104, 105, 106, 130, 131, 132, 133, 134, 135, 136 };

	int mImageOperation;
	/**
	 * Level passed to every SPen filter call, for previews and for the final image.
	 */
	private int mImageOperationLevel = 2;
	/**
	 * fertisch is true once a preview task has finished, and clicks and back only act while it is
	 * true; samsung records whether the SPen trial succeeded and selects the filter path
	 * everywhere.
	 */
	public boolean fertisch = false,samsung=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageOperationByName = getResources().getStringArray(R.array.imageOperationByName);
		imageFilter = getResources().getStringArray(R.array.imageFilter);
		setContentView(R.layout.gridmain);
		// Reset here because these statics survive from an earlier run of this activity.
		Effekte = 0;
		running = 1;
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);
		view = (ImageView) findViewById(R.id.imageViewMain);

		float maxWidth = 300;
		float maxHeight = 300;
		try {
			// Fits the bitmap into 300x300 keeping its aspect ratio: 600x400 gives min(0.5, 0.75)
			// = 0.5, so 300x200; 150x100 gives min(2, 3) = 2, so small images are enlarged.
			float scale = Math.min(maxWidth / DragActivity.mBitmap.getWidth(), maxHeight / DragActivity.mBitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			effektimage = Bitmap.createBitmap(DragActivity.mBitmap, 0, 0, DragActivity.mBitmap.getWidth(), DragActivity.mBitmap.getHeight(), matrix, false);
		} catch (Throwable t) {
			// On any failure, such as a missing source bitmap or out of memory, the error is
			// logged and effektimage stays unset.
			Textfile.logText(t.toString() + "--> ListShowEffects.LoadScaleImage");
		}
		view.setImageBitmap(effektimage);

		// Samsung-Filter nur verwenden, wenn die SPen-Bibliothek tatsächlich funktioniert
		if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
			try {
				// Trial run of the first SPen operation on the preview; only a non-null result
				// enables the SPen path, and any Throwable, including a missing native library,
				// leaves it off.
				Bitmap b= SPenImageFilter.filterImageCopy(effektimage, imageOperationByIndex[Effekte], mImageOperationLevel);
				if(b!=null)
				samsung=true;
				
			}
			catch (Throwable e) {
				samsung=false;
				
			}
		}

		// Starts the preview chain, so it must run after effektimage and samsung are settled.
		setupViews();
	}

	/**
	 * Opens the support log screen and closes this one without setting a result; used when the
	 * final filter fails.
	 */
	public void supportLog() {
		Intent i = new Intent(this, SupportLog.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the drawable callbacks of the tiles currently laid out in the grid; only
		// visible children are reached, not every adapter item.
		GridView grid = sdcardImages;
		int count = grid.getChildCount();
		ImageView v = null;

		for (int i = 0; i < count; i++) {
			v = (ImageView) grid.getChildAt(i).findViewById(R.id.Bild);
			((BitmapDrawable) v.getDrawable()).setCallback(null);
		}
	}

	/**
	 * The image view drops the preview before it is recycled, so the view never draws a recycled
	 * bitmap; the adapter's list is emptied afterwards.
	 */
	public void clearView() {
		view.setImageBitmap(null);
		effektimage.recycle();
		effektimage = null;
		imageAdapter.clear();
	}

	private void setupViews() {
		sdcardImages = (GridView) findViewById(R.id.grid);
		sdcardImages.setClipToPadding(false);
		sdcardImages.setOnItemClickListener(this);

		imageAdapter = new ImageAdapter();
		// The adapter must exist before loadImages, because progress updates are added to it
		// directly.
		sdcardImages.setAdapter(imageAdapter);

		loadImages();
	}

	private void loadImages() {
		// Each call starts one task that renders a single preview; the chain continues from that
		// task's onPostExecute.
		new LoadImages().execute();
	}

	/**
	 * Notifies after each added preview, so every tile appears as soon as it is rendered.
	 */
	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so back is always consumed: while previews are loading, only the toast is
		// shown and the activity stays open.
		boolean pressedBack = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (fertisch) {
				// Stops the chain before the preview is recycled, so no running task adds its
				// result or starts another; abbruch then returns RESULT_CANCELED.
				running = 0;
				clearView();
				abbruch();
			} else
				myToast(getResources().getString(R.string.moment),1);
			

		} else {
			pressedBack = super.onKeyDown(keyCode, event);
		}

		return pressedBack;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Wraps the bitmaps of the currently laid out tiles, one LoadedImage per visible child, as
		// the object kept across a configuration change.
		GridView grid = sdcardImages;
		int count = grid.getChildCount();
		LoadedImage[] list = new LoadedImage[count];

		for (int i = 0; i < count; i++) {
			ImageView v = (ImageView) grid.getChildAt(i).findViewById(R.id.Bild);
			list[i] = new LoadedImage(((BitmapDrawable) v.getDrawable()).getBitmap());
		}

		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (fertisch) {
			// On the non-SPen path Effekte 0 publishes nothing, so tile 0 comes from Effekte 1 and
			// ID equals that number; tapping the third tile gives ID 3, changeStyle style 13. On
			// the SPen path tile i came from imageOperationByIndex[i], which is stored here for
			// the final call.
			ID = position + 1;
			mImageOperation = imageOperationByIndex[position];
			anwenden();
		} else
			myToast(getResources().getString(R.string.moment),1);
	}

	/**
	 * Adapter over previews in publish order; position indexes both the photo list and the label
	 * arrays.
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public void clear() {
			photos.clear();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View grid;

			// Reuses a recycled row view when one is supplied and inflates a new one only
			// otherwise.
			if (convertView == null) {
				grid = getLayoutInflater().inflate(R.layout.items_kat, parent, false);
			} else {
				grid = convertView;
			}

			ImageView imageView = (ImageView) grid.findViewById(R.id.Bild);
			imageView.setImageBitmap(photos.get(position).getBitmap());

			if (samsung) {
				TextView textView = (TextView) grid.findViewById(R.id.Text);
				textView.setText(imageOperationByName[position]);
			} else {
				TextView textView = (TextView) grid.findViewById(R.id.Text);
				textView.setText(imageFilter[position]);
			}
			return grid;
		}
	}

	/**
	 * One task renders one preview: doInBackground reads Effekte on a worker thread,
	 * onProgressUpdate adds the tile on the UI thread, and onPostExecute decides whether to start
	 * the next task.
	 */
	class LoadImages extends AsyncTask<Object, LoadedImage, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// Cleared when each task's background work starts and set again in onPostExecute, so
			// clicks are accepted only between tasks or after the chain.
			fertisch = false;
			try {

				// SPen path: Effekte indexes the operation table directly, from 0 to 33.
				if (samsung) {
					publishProgress(new LoadedImage(SPenImageFilter.filterImageCopy(effektimage, imageOperationByIndex[Effekte], mImageOperationLevel)));
				} else {
					// Non-SPen path: numbers 1 to 24 each pick one effect, and 0 matches none, so
					// the first task only advances the counter. This table must stay in step with
					// the ID table in SaveImageFromView.
					if (Effekte == 1) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 1)));
					}
					if (Effekte == 2) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 10)));
					}
					if (Effekte == 3) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 13)));
					}
					if (Effekte == 4) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 12)));

					}
					if (Effekte == 5) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 5)));

					}
					if (Effekte == 6) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 7)));

					}
					if (Effekte == 7) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 4)));

					}
					if (Effekte == 8) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 2)));
					}
					if (Effekte == 9) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 3)));
					}
					if (Effekte == 10) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 6)));
					}
					if (Effekte == 11) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 8)));

					}
					if (Effekte == 12) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 9)));

					}
					if (Effekte == 13) {
						publishProgress(new LoadedImage(BitmapFilter.changeStyle(effektimage, 11)));
					}
					if (Effekte == 14) {
						publishProgress(new LoadedImage(BildEffekte.createSepiaToningEffect(effektimage, 50, 0.75, 0.3, 0.06)));
					}
					if (Effekte == 15) {
						publishProgress(new LoadedImage(BildEffekte.doGamma(effektimage, 1.8, 1.8, 1.8)));
					}
					if (Effekte == 16) {
						publishProgress(new LoadedImage(BildEffekte.doGamma(effektimage, 0.6, 0.6, 0.6)));
					}
					if (Effekte == 17) {
						publishProgress(new LoadedImage(BildEffekte.flip(effektimage, 1)));
					}
					if (Effekte == 18) {
						publishProgress(new LoadedImage(BildEffekte.flip(effektimage, 2)));
					}
					if (Effekte == 19) {
						publishProgress(new LoadedImage(BildEffekte.doColorFilter(effektimage, 75, 75, 75)));
					}
					if (Effekte == 20) {
						publishProgress(new LoadedImage(BildEffekte.boost(effektimage, 1, 2.0f)));
					}
					if (Effekte == 21) {
						publishProgress(new LoadedImage(BildEffekte.boost(effektimage, 2, 2.0f)));
					}
					if (Effekte == 22) {
						publishProgress(new LoadedImage(BildEffekte.boost(effektimage, 3, 2.0f)));
					}
					if (Effekte == 23) {
						publishProgress(new LoadedImage(BildEffekte.tintImage(effektimage, 50)));
					}
					if (Effekte == 24) {
						publishProgress(new LoadedImage(BildEffekte.tintImage(effektimage, 100)));
					}
				}

				// Advancing the counter is what moves the chain on; without it onPostExecute would
				// render the same effect again.
				Effekte = Effekte + 1;
				
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> ListEffekt.LoadImages");
				// the failed preview is skipped, so the chain still moves on
				Effekte = Effekte + 1;
			}
			return null;
		}

		@Override
		public void onProgressUpdate(LoadedImage... value) {

			// Ignores results that arrive after running was cleared, because by then the preview
			// may be recycled and the adapter emptied.
			if (running == 1) {

				addImage(value);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (running == 1) {
				int max=0;

				// 34 covers SPen indices 0 to 33, and 25 lets the non-SPen chain run Effekte 0 to
				// 24; after the task for 24 the counter is 25, so the bar is hidden and the
				// counter reset.
				if (samsung) {
					max = 34;
				} else {
					max = 25;
				}
				
				if (Effekte < max)
					loadImages();
				else {
					progressBar.setVisibility(View.GONE);
					Effekte = 0;
				}
			} else {
				// Once stopped, the chain ends here whatever the counter holds, and Effekte is
				// reset for the next run.
				progressBar.setVisibility(View.GONE);
				Effekte = 0;
			}

			// Set in every branch, including right after a further task has been started.
			fertisch = true;
		}
	}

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
	 * Asks for confirmation: only "yes" releases the preview and filters the full image, while
	 * "no" just closes the dialog; the neutral button is hidden and empty.
	 */
	public void anwenden() {
		final Dialog dialog = new Dialog(ListShowEffekte.this, R.style.MyDialogTheme);
		// Not cancelable, so the dialog closes only through its buttons.
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

        TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
        DialogTitle.setText(getResources().getString(R.string.effekte_title));
        DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
        TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
        DialogText.setText(getResources().getString(R.string.effekte_anwenden));
        DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
        Button positiv = (Button) layout.findViewById(R.id.button1);
        positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
        Button neutral = (Button) layout.findViewById(R.id.button2);
        neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
        Button negativ = (Button) layout.findViewById(R.id.button3);
        negativ.setTypeface(Change.getTypeFace(getApplicationContext()));

        positiv.setVisibility(View.VISIBLE);
        neutral.setVisibility(View.GONE);
        negativ.setVisibility(View.VISIBLE);
        positiv.setText(getResources().getString(R.string.ja));
        neutral.setText("");
        negativ.setText(getResources().getString(R.string.nein));

        dialog.setContentView(layout);
		// clickListener
		positiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The preview is released first; the final task's onPreExecute then sets running
				// to 0, so the preview chain stops.
				clearView();
				new SaveImageFromView().execute();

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
	 * Applies the chosen effect to the full-size shared bitmap behind a non-cancelable progress
	 * dialog, then finishes with RESULT_OK or, on failure, switches to the support log.
	 */
	private class SaveImageFromView extends AsyncTask<String, Void, Void> {

		final Dialog dialog = new Dialog(ListShowEffekte.this, R.style.MyDialogTheme);
		String fehler = "";

		@Override
		protected void onPreExecute() {
			// Stops the preview chain before the heavy work begins.
			running = 0;
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));

            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.effekte_title));
            DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.effekte_dialog));
            DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));

            dialog.setContentView(layout);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
                // Replaces the shared DragActivity.mBitmap with the filtered result. SPen uses the
                // code stored at click time; otherwise ID selects from the same table as the
                // previews, so the result matches the tapped tile.
                if (samsung){
                        DragActivity.mBitmap = SPenImageFilter.filterImageCopy(DragActivity.mBitmap, mImageOperation, mImageOperationLevel);
                }else {
                    if (ID == 1) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 1);
                    }
                    if (ID == 2) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 10);
                    }
                    if (ID == 3) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 13);
                    }
                    if (ID == 4) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 12);

                    }
                    if (ID == 5) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 5);

                    }
                    if (ID == 6) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 7);

                    }
                    if (ID == 7) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 4);

                    }
                    if (ID == 8) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 2);
                    }
                    if (ID == 9) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 3);
                    }
                    if (ID == 10) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 6);
                    }
                    if (ID == 11) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 8);

                    }
                    if (ID == 12) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 9);

                    }
                    if (ID == 13) {
                        DragActivity.mBitmap = BitmapFilter.changeStyle(DragActivity.mBitmap, 11);
                    }
                    if (ID == 14) {
                        DragActivity.mBitmap = BildEffekte.createSepiaToningEffect(DragActivity.mBitmap, 50, 0.75, 0.3, 0.06);
                    }
                    if (ID == 15) {
                        DragActivity.mBitmap = BildEffekte.doGamma(DragActivity.mBitmap, 1.8, 1.8, 1.8);
                    }
                    if (ID == 16) {
                        DragActivity.mBitmap = BildEffekte.doGamma(DragActivity.mBitmap, 0.6, 0.6, 0.6);
                    }
                    if (ID == 17) {
                        DragActivity.mBitmap = BildEffekte.flip(DragActivity.mBitmap, 1);
                    }
                    if (ID == 18) {
                        DragActivity.mBitmap = BildEffekte.flip(DragActivity.mBitmap, 2);
                    }
                    if (ID == 19) {
                        DragActivity.mBitmap = BildEffekte.doColorFilter(DragActivity.mBitmap, 75, 75, 75);
                    }
                    if (ID == 20) {
                        DragActivity.mBitmap = BildEffekte.boost(DragActivity.mBitmap, 1, 2.0f);
                    }
                    if (ID == 21) {
                        DragActivity.mBitmap = BildEffekte.boost(DragActivity.mBitmap, 2, 2.0f);
                    }
                    if (ID == 22) {
                        DragActivity.mBitmap = BildEffekte.boost(DragActivity.mBitmap, 3, 2.0f);
                    }
                    if (ID == 23) {
                        DragActivity.mBitmap = BildEffekte.tintImage(DragActivity.mBitmap, 50);
                    }
                    if (ID == 24) {
                        DragActivity.mBitmap = BildEffekte.tintImage(DragActivity.mBitmap, 100);
                    }
                }
				System.gc();
			}catch (Throwable t) {
				// Any Throwable marks the run as failed; if it happens inside a filter call, the
				// assignment is skipped and DragActivity.mBitmap keeps its previous bitmap.
				Textfile.logText(t.toString() + "--> ImageFilter.SaveImageWithObjektEffekt");
				fehler="OOM";
			}
			return null;
			}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread: the dialog is dismissed, then the exit path is chosen from
			// fehler.
			dialog.dismiss();
			if(fehler.equals("OOM"))
				supportLog();
			else	
				ende();

		}
	}

	/**
	 * The result carries no data; the filtered image exists only in DragActivity.mBitmap.
	 */
	public void ende() {
		System.gc();
		Intent i = new Intent();

		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Returns RESULT_CANCELED with an empty intent; no effect has been applied to
	 * DragActivity.mBitmap on this path.
	 */
	public void abbruch() {
		System.gc();
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		super.finish();
	}

	/**
	 * Shows the custom toast at the top; dur 1 means short and 2 long, and any other value leaves
	 * the toast's default duration.
	 */
	public void myToast(String s, int dur) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast, (ViewGroup) findViewById(R.id.myToastLay));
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
}
