/*
 * An activity for drawing on an sdraw CanvasView laid over a background picture taken from the
 * shared bitmap DragActivity.b, and for saving the drawing's data to a file whose path is set in
 * DragActivity's static fields. onCreate sets that path and wires the pen, eraser, undo, redo and
 * save buttons, plus a toggle that slides the settings panel out and back in. Saving asks for
 * confirmation, then SaveImageFromSPen writes mCanvasView.getData() on a background thread. When
 * it finishes, ende returns RESULT_OK or ende_abbruch returns RESULT_CANCELED. Both exits clear
 * the background and recycle DragActivity.b, so no other code can draw that bitmap afterwards.
 */
package de.Selnonia.SPen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.SettingView;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Note.R;
import de.Selnonia.Selnonia;
import de.Selnonia.layer.DragActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpenBild extends Activity {

	/**
	 * Icons for the toggle button: out is shown while the settings panel is visible, in while it
	 * is hidden.
	 */
	Bitmap in;
	Bitmap out;
	LinearLayout settings;
	private ProgressDialog dialog1;
	public static final String TAG = "Adressbild";

	private CanvasView mCanvasView;
	private SettingView mSettingView;
	private Button mSaveBtn;
	private Button mPenBtn;
	private Button mUndoBtn;
	private Button mRedoBtn;
	private Button mEraserBtn;
	ImageView background;
	private File myDir = null;
	int absolute_width;
	int absolute_height;


	private ImageButton wegBtn;

	/** Show dialog ID for downloading */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.spen_bild);

		// The save task writes to this file, so the path must be set before the save button can be
		// used. The file is named by DragActivity.spenId inside Selnonia.CachePath.
		DragActivity.SPenbildFile = new File(Selnonia.CachePath,
				DragActivity.spenId);
		// The path is also kept as a string in DragActivity, next to the File object.
		DragActivity.SPenbildFilePath = DragActivity.SPenbildFile.getPath();

		Display display = getWindowManager().getDefaultDisplay();
		int display_width = display.getWidth();
		absolute_width = display_width - 40;
		// The width is divided by 3 before doubling, so integer truncation happens first. For a
		// 720 px display, the width is 680 and the height is (680/3)*2 = 226*2 = 452, not 453.
		absolute_height = ((display_width - 40) / 3) * 2;

		mPenBtn = (Button) findViewById(R.id.settingBtn);
		mPenBtn.setOnClickListener(mBtnClickListener);
		mEraserBtn = (Button) findViewById(R.id.eraseBtn);
		mEraserBtn.setOnClickListener(mBtnClickListener);
		mUndoBtn = (Button) findViewById(R.id.undoBtn);
		mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
		mRedoBtn = (Button) findViewById(R.id.redoBtn);
		mRedoBtn.setOnClickListener(undoNredoBtnClickListener);

		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				speichern();

			}
		});

		// WEG Button

		settings = (LinearLayout) findViewById(R.id.Settings);
		in = BitmapFactory.decodeResource(getResources(), R.drawable.icon_in);
		out = BitmapFactory.decodeResource(getResources(), R.drawable.icon_out);

		wegBtn = (ImageButton) findViewById(R.id.wegBtn);
		wegBtn.setImageBitmap(out);
		wegBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Both checks run on each click. After steuerwechsel1 the panel is still VISIBLE,
				// because GONE is only set after a one-second delay, so the second check does not
				// fire on the same click. With the checks in the opposite order, steuerwechsel2
				// would set VISIBLE at once and both would run.
				if (settings.getVisibility() == View.VISIBLE) {
					steuerwechsel1();

				}

				if (settings.getVisibility() == View.GONE) {
					steuerwechsel2();

				}

			}
		});

		// Paint Board
		background = (ImageView) findViewById(R.id.SpenBackground);
		mCanvasView = (CanvasView) findViewById(R.id.canvas_view);
		mSettingView = (SettingView) findViewById(R.id.setting_view);
		mCanvasView.setSettingView(mSettingView);
		mCanvasView.setOnHistoryChangeListener(historyChangeListener);
		mSettingView.setOnSettingChangeListener(settingChangeListener);

		mPenBtn.setSelected(true);
		mUndoBtn.setEnabled(false);
		mRedoBtn.setEnabled(false);

		mCanvasView.setInitializeFinishListener(mInitializeFinishListener);

	}

	/**
	 * Slides the panel right by its own width over 1000 ms. The posted delay matches that
	 * duration, so the panel is hidden and the icon changes to in only once the slide ends.
	 */
	public void steuerwechsel1() {

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000); // animation duration
		set.addAnimation(animation);

		Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF,
				1f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.00f
		);
		animation1.setDuration(1000);

		set.addAnimation(animation1);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		settings.startAnimation(animation1);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				settings.setVisibility(View.GONE);

				wegBtn.setImageBitmap(in);

			}
		}, 1000);

	}

	/**
	 * Makes the panel visible at once and slides it in from one width to the right. The icon
	 * changes to out after the same 1000 ms.
	 */
	public void steuerwechsel2() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000); // animation duration
		set.addAnimation(animation);

		Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF,
				0f,
				Animation.RELATIVE_TO_SELF,
				0f
		);
		animation1.setDuration(1000);

		set.addAnimation(animation1);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		settings.startAnimation(animation1);
		settings.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {

				wegBtn.setImageBitmap(out);

			}
		}, 1000);

	}

	// mode 1 = pen, mode 2 = eraser
	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The mode always switches first. Clicking the tool that is already selected toggles
			// its settings panel. Clicking the other tool selects it and closes the previous
			// tool's panel if that panel is open.
			if (v.getId() == mPenBtn.getId()) {
				mCanvasView.changeModeTo(1);
				if (mPenBtn.isSelected()) {
					if (mSettingView.isShown(1))
						mSettingView.closeView();
					else
						mSettingView.showView(1);
				} else {

					mPenBtn.setSelected(true);
					mEraserBtn.setSelected(false);
					if (mSettingView.isShown(2)) {
						mSettingView.closeView();
					}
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
					if (mSettingView.isShown(1)) {
						mSettingView.closeView();
					}
				}
			}
		}

	};

	private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Buttons are matched by reference against the stored fields.
			if (v == mUndoBtn)
				mCanvasView.undo();
			else if (v == mRedoBtn)
				mCanvasView.redo();

			// The enabled states are read back from the canvas right after the action, so they
			// match the new history without waiting for the history listener.
			mUndoBtn.setEnabled(mCanvasView.isUndoable());
			mRedoBtn.setEnabled(mCanvasView.isRedoable());
		}
	};

	/**
	 * Only logs changes. Pen types 0 to 3 map to solid, brush, pencil and highlighter, and other
	 * values are ignored.
	 */
	private AbstractSettingView.SettingChangeListener settingChangeListener = new AbstractSettingView.SettingChangeListener() {
		@Override
		public void onPenTypeChanged(int type) {
			if (type == 1) {
				Log.d(TAG, "Pen Type = Brush");
			} else if (type == 2) {
				Log.d(TAG, "Pen Type = Pencil");
			} else if (type == 0) {
				Log.d(TAG, "Pen Type = Solid");
			} else if (type == 3) {
				Log.d(TAG, "Pen Type = Hilighter");
			}

		}

		@Override
		public void onColorChanged(int rgb) {
			Log.d(TAG,
					"Pen RGB Color = (" + Color.red(rgb) + ", "
							+ Color.green(rgb) + ", " + Color.blue(rgb) + ")");
		}

		@Override
		public void onClearAll() {
			Log.d(TAG, "Canvas Clear All!");

		}

		@Override
		public void onEraserWidthChanged(int width) {
			Log.d(TAG, "Eraser Width = " + width);
		}

		@Override
		public void onPenAlphaChanged(int alpha) {
			Log.d(TAG, "Pen Alpha Color = " + alpha);
		}

		@Override
		public void onPenWidthChanged(int width) {
			Log.d(TAG, "Pen Width = " + width);
		}

	};

	/**
	 * Keeps undo and redo in step with each drawing change. Both buttons start disabled in
	 * onCreate.
	 */
	private CanvasView.OnHistoryChangeListener historyChangeListener = new CanvasView.OnHistoryChangeListener() {
		@Override
		public void onHistoryChanged(boolean bUndoable, boolean bRedoable) {
			mUndoBtn.setEnabled(bUndoable);
			mRedoBtn.setEnabled(bRedoable);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed, whether or not the user confirms, so it never closes
		// the activity directly. Other keys go to the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder ende = new AlertDialog.Builder(this);
			ende.setTitle(getResources().getString(R.string.stift_bild_titel))
					.setMessage(
							getResources().getString(
									R.string.stift_bild_cancel_dialog))
					.setIcon(R.drawable.dialog_icon).setCancelable(true)
					.setPositiveButton(
							getResources().getString(R.string.ja),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ende_abbruch();

								}
							})
					.setNegativeButton(
							getResources().getString(R.string.nein),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// No only closes the dialog, and the user stays in the editor.
									dialog.cancel();
								}
							}).show();

		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;

	}

	/**
	 * Each Yes starts a new SaveImageFromSPen task. Cancel has an empty handler, so the dialog
	 * simply closes.
	 */
	public void speichern() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final String titel = getResources()
				.getString(R.string.stift_bild_titel);
		alert.setTitle(titel);
		final String message = getResources().getString(
				R.string.stift_bild_dialog);
		alert.setMessage(Html.fromHtml(message));

		alert.setPositiveButton(
				getResources().getString(R.string.ja),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						SaveImageFromSPen background0wechsel = new SaveImageFromSPen();
						background0wechsel.execute();
					}
				});

		alert.setNegativeButton(
				getResources().getString(R.string.Abbrechen),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		alert.setIcon(R.drawable.dialog_icon);
		alert.show();

	}

	/**
	 * Clears the view's reference before recycling DragActivity.b so the ImageView no longer
	 * points at a recycled bitmap. The canvas and setting fields are then nulled, so nothing may
	 * use mCanvasView after this point.
	 */
	public void ende_abbruch() {
		background.setImageBitmap(null);
		if (DragActivity.b != null) {
			DragActivity.b.recycle();
			DragActivity.b = null;

		}
		mCanvasView = null;
		mSettingView = null;

		System.gc();
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		super.finish();
	}

	/**
	 * Same cleanup as ende_abbruch but returns RESULT_OK and keeps the canvas references.
	 */
	public void ende() {

		background.setImageBitmap(null);
		if (DragActivity.b != null) {
			DragActivity.b.recycle();
			DragActivity.b = null;
		}
		System.gc();

		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

	}

	/**
	 * Saves synchronously on the calling thread. Write errors are only printed, and ende is still
	 * called, so the result is RESULT_OK in every case, unlike the async task.
	 */
	public void writeBytedata() {
		FileOutputStream fos = null;
		byte[] stringToBytes = mCanvasView.getData();
		try {
			fos = new FileOutputStream(DragActivity.SPenbildFile);
			fos.write(stringToBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		ende();
	}

	/**
	 * fehler is set in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
	 * thread after the background work completes.
	 */
	private class SaveImageFromSPen extends AsyncTask<String, Void, Void> {
		boolean fehler = false;

		@Override
		protected void onPreExecute() {
			// An indeterminate progress dialog. Since it is cancelable, the user can dismiss it,
			// but no shown code cancels the task, which keeps running.
			dialog1 = ProgressDialog.show(
					SpenBild.this,
					getResources().getString(R.string.bildspeichern_title),
					getResources().getString(R.string.bildspeichern_dialog),
					true);
			dialog1.setCancelable(true);
			dialog1.setIcon(R.drawable.dialog_icon);

		}

		@Override
		protected Void doInBackground(String... params) {
			FileOutputStream f1OS = null;
			byte[] buffer = null;
			// Throwable is caught so that errors, including OutOfMemoryError, are logged rather
			// than ending the background thread. onPostExecute runs either way and ends the
			// activity as cancelled when the save failed.
			try {
				buffer = mCanvasView.getData();
				f1OS = new FileOutputStream(DragActivity.SPenbildFile);

				f1OS.write(buffer);
				// The stream is closed and set to null inside the try so the finally block does
				// not close it a second time. If write throws, the stream is still non-null and
				// finally closes it.
				f1OS.close();
				f1OS = null;
				buffer = null;
				System.gc();

			} catch (Throwable e) {
				Textfile.logText(e.toString() + "--> SpenBild.SaveBuffer");
				fehler = true;
			} finally {
				if (f1OS != null) {
					try {
						f1OS.close();
					} catch (Throwable e) {
						Textfile.logText(e.toString()
								+ "--> SpenBild.CloseOutput");
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before either exit path finishes the activity.
			dialog1.dismiss();
			if (fehler) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.sorry), Toast.LENGTH_LONG).show();
				ende_abbruch();
			} else {
				ende();
			}
		}

	}

	CanvasView.InitializeFinishListener mInitializeFinishListener = new CanvasView.InitializeFinishListener() {
		@Override
		public void onFinish() {
			// The background is set only after the canvas reports it is initialized. The
			// isRecycled check skips a bitmap that an earlier exit of this activity has already
			// recycled.
			if (DragActivity.b != null && !DragActivity.b.isRecycled()) {
				background.setImageBitmap(DragActivity.b);

			}

		}
	};

}
