/*
 * Shows the app's about text in a non-cancelable themed dialog whose title includes the installed
 * versionName. From there the user can switch to a terms dialog and back, or close the activity.
 * onCreate must read the version before calling ueber, because ueber builds the title from the
 * version field. ueber and agb fill the same dialog layout with different texts and open each
 * other. The shared dialog field holds the dialog built last; button listeners dismiss it before
 * opening the other dialog or finishing with RESULT_OK.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

public class Info extends Activity {

	String version = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Looks up this app's own package info to read versionName; flags 0 requests no extra
		// details.
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version = packageInfo.versionName;

		setContentView(R.layout.selnonia);

		ueber();

	}

	AlertDialog.Builder adb;
	/**
	 * Replaced on each call to ueber or agb. The click listeners read this field when clicked, so
	 * they dismiss whichever dialog was built most recently.
	 */
	Dialog dialog;

	public void ueber() {

		dialog = new Dialog(this, R.style.MyDialogTheme);
		// Not cancelable, so neither back nor an outside touch closes it; the user has to press a
		// button.
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This layout is shared with agb, which fills the same title, text and button views with
		// the terms content.
		View layout = inflater.inflate(R.layout.myinfoagbdialog,
				(ViewGroup) findViewById(R.id.myDialogLay));

		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.info_uber) + " ...(v."+ version + ")");
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));

		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.ueber)));
		DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		Button positiv = (Button) layout.findViewById(R.id.button1);
		positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button neutral = (Button) layout.findViewById(R.id.button2);
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		Button negativ = (Button) layout.findViewById(R.id.button3);
		negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		// Only the first and third buttons are shown. The middle one is GONE, so it takes no
		// space, though it still receives a listener below.
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);

		positiv.setText(getResources().getString(R.string.info_agb));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));

		dialog.setContentView(layout);

		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();

				// Dismissing first keeps the two dialogs from stacking; agb then stores the new
				// terms dialog in the field.
				agb();
			}
		});

		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();

			}
		});

		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				dialog.dismiss();

				// Finishes the activity with RESULT_OK once the dialog is gone.
				ende();

			}
		});
		dialog.show();

	}

	/**
	 * Mirrors ueber with the same layout and button setup, but shows the terms text. Its first
	 * button leads back to the about dialog, so the user can alternate between the two as often as
	 * they like.
	 */
	public void agb() {
		dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.myinfoagbdialog,
				(ViewGroup) findViewById(R.id.myDialogLay));

		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.info_agb));
		DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));

		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);	
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.agbs)));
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

		positiv.setText(getResources().getString(R.string.info_uber));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));

		dialog.setContentView(layout);

		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();

				// Rebuilds the about dialog from scratch, reusing the version read in onCreate.
				ueber();
			}
		});

		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();

			}
		});

		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				dialog.dismiss();

				ende();

			}
		});
		dialog.show();
		
	}

	/**
	 * Common exit for both dialogs: sets RESULT_OK with an empty intent, then finishes the
	 * activity.
	 */
	public void ende() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

}
