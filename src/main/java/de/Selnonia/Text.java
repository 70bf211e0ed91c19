/*
 * Lets the user edit a greeting text and shows how many of 450 characters remain. The starting
 * Intent supplies the text and a date in its "grusstext" and "datum" extras. The field grusstext
 * is the shared state: a TextWatcher keeps it equal to the edit field, and check() and ende() read
 * it. The Fertig button calls check(), which shows either textmeldung() for an empty text or
 * signaturgefallig() for any other. Confirming leads to ende() directly, or through the drawing
 * screen once it returns RESULT_OK under DRAW. The Vorlagen button opens TextVorlage under
 * TXTVORLAGE, and the text it returns replaces the edit field's contents.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;
import de.Selnonia.Zeichnen.SurfaceZeichnen;

/**
 * Screen for editing the greeting text. The text is not returned in the result Intent; ende()
 * writes it into static fields of Selnonia before finishing.
 */
public class Text extends Activity {
	
	/**
	 * Request codes that tell onActivityResult which child screen is answering.
	 */
	private static final int DRAW = 20;
	private static final int TXTVORLAGE = 86;

	Button ok, txtVorlagen;
	EditText Gruss;
	TextView counter;
	Button Font, Sig;
	
	/**
	 * warnung1 is shown when exactly 20 characters remain, and warnung2 when none remain.
	 */
	String warnung1 = "Sie haben nur noch 20 Zeichen zur Verfügung!";
	String warnung2 = "Sie haben nur 450 Zeichen zur Verfügung!";
	
	String grusstext = "";
	String datum = "";
	
	/**
	 * Set to 1 once the drawing screen returns a signature.
	 */
	int signatur = 0;
	int choiceFont = 0;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		
		ok = (Button)this.findViewById(R.id.ibtn_ok);
		ok.setTypeface(Change.getTypeFace(getApplicationContext()));
		ok.setText(getResources().getString(R.string.Fertig));

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check();
			}
		});
		
		txtVorlagen = (Button)this.findViewById(R.id.btn_txtvorlagen);
		txtVorlagen.setTypeface(Change.getTypeFace(getApplicationContext()));
		txtVorlagen.setText(getResources().getString(R.string.vorlagen));
		
		txtVorlagen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vorlagen();
			}
		});
		
		TextView Counter1 = (TextView) findViewById(R.id.counter1);
		Counter1.setTypeface(Change.getTypeFace(getApplicationContext()));
		Counter1.setText(getResources().getString(R.string.TextCount1) + " ");
		
		TextView Counter2 = (TextView) findViewById(R.id.counter2);
		Counter2.setTypeface(Change.getTypeFace(getApplicationContext()));
		Counter2.setText(" " + getResources().getString(R.string.TextCount2));
		
		counter = (TextView) findViewById(R.id.counter);
		counter.setTypeface(Change.getTypeFace(getApplicationContext()));
		// This count assumes an empty text. When a text is passed in, the count is replaced below.
		counter.setText(" 450 ");
		
		// The starting Intent must carry extras that include "grusstext". A missing extra leaves
		// grusstext null, and the equals call below then throws.
		Bundle extras = getIntent().getExtras();
			
		grusstext = extras.getString("grusstext");
		datum = extras.getString("datum");
		
        // The display width sizes the edit field: the field is as wide as the display and half as
        // tall, so a 720 px display gives 720 x 360.
        Display display = getWindowManager().getDefaultDisplay(); 
        int display_width = display.getWidth();
		
		Gruss = (EditText)findViewById(R.id.Grussedit1);
		Gruss.setTypeface(Change.getTypeFace(getApplicationContext()));
		
		if(!grusstext.equals("")){
			Gruss.setText(grusstext);
			// The watcher is only added further down, so this setText does not fire it, and the
			// count has to be set here by hand. For example, a 30-character text shows 420.
			counter.setText("" + (450 - grusstext.length()));
        }
		
		Gruss.getLayoutParams().width = display_width;
		Gruss.getLayoutParams().height = display_width / 2;
		
		Gruss.setHint(getResources().getString(R.string.HintText));
		
		// Because the listener is registered after the initial fill, the passed-in text triggers
		// no toast.
		Gruss.addTextChangedListener(new TextWatcher() {
	    	
            @Override
            public void afterTextChanged(Editable s) {
                grusstext = Gruss.getText().toString();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	int rest;
            	int total = 450;
				rest = total - s.length();
				// Float.toString turns 430 into "430.0", and the ".0" suffix is cut off so the
				// counter shows "430". The warnings below compare against this trimmed string.
				String zahl = Float.toString(rest);
				if (zahl.endsWith(".0")) {
				    zahl = zahl.substring(0, zahl.length() - 2);
				}
				counter.setText(zahl);
				
				// The warnings fire each time the count lands exactly on 20 or 0. Deleting one
				// character and typing it again shows the same toast a second time.
				if(zahl.equals("20")){
					Toast.makeText(getApplicationContext(), warnung1, Toast.LENGTH_SHORT).show();
				}
				if(zahl.equals("0")){
					Toast.makeText(getApplicationContext(), warnung2, Toast.LENGTH_SHORT).show();
				}
            }
        });
	}
	
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 
		 // Results other than RESULT_OK are ignored, so cancelling the drawing screen leaves the
		 // user here with the text unchanged.
		 if (resultCode == Activity.RESULT_OK) {
			 if(requestCode == DRAW)
			 {
				 // A returned signature (its path, or "" when removed) finishes this screen at
				 // once with the current text.
				 signatur = 1;
				 Selnonia.signaturbildpfad = data.getStringExtra("signaturbildpfad");
				 ende();
			 }
		 
			 if(requestCode == TXTVORLAGE){

				// setText fires the TextWatcher, which updates the counter and sets grusstext
				// again from the field.
				grusstext = data.getStringExtra("text");
				Gruss.setText(grusstext);
				
			 }
		 }
	 }
	 
	 public void signatur() {	
		Intent i = new Intent(this, SurfaceZeichnen.class);
		// The drawing screen receives the date that was passed into this screen and the text
		// colour.
		i.putExtra("datum", datum);
		i.putExtra("textcolor", Selnonia.textcolor);
		startActivityForResult(i, DRAW);
	}
	 
	/**
	 * Only an exactly empty text asks for confirmation. Any other text, whitespace-only included,
	 * is followed by the offer of a signature.
	 */
	public void check() {	
		if (grusstext.equals(""))
		{
			textmeldung();
		}
		else
		{
			signaturgefallig();
		}
	}
	
	public void textmeldung() {
		// The dialog cannot be cancelled, so only the two visible buttons close it.
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme); 
	  	dialog.setCancelable(false);
	  	  
	  	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	  	View layout = inflater.inflate(R.layout.mydialog, (ViewGroup)findViewById(R.id.myDialogLay));
	  	
	  	TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	  	DialogTitle.setText(getResources().getString(R.string.texttitel));
	  	DialogTitle.setTypeface(Change.getTypeFace(getApplicationContext()));
	  	
	  	TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	  	DialogText.setText(Html.fromHtml(getResources().getString(R.string.text_vergessen)));
	  	DialogText.setTypeface(Change.getTypeFace(getApplicationContext()));
	  			
	  	/* Hole die Buttons und verstecke den mittleren */
	  	Button positiv = (Button) layout.findViewById(R.id.button1); 
	  	positiv.setTypeface(Change.getTypeFace(getApplicationContext()));
	  	
		Button neutral = (Button) layout.findViewById(R.id.button2); 
		neutral.setTypeface(Change.getTypeFace(getApplicationContext()));
		
	  	Button negativ = (Button) layout.findViewById(R.id.button3); 
	  	negativ.setTypeface(Change.getTypeFace(getApplicationContext()));
	  	
	  	positiv.setVisibility(View.VISIBLE);
	  	// The middle button is hidden, and its listener does nothing.
	  	neutral.setVisibility(View.GONE);
	  	negativ.setVisibility(View.VISIBLE);
	  	
	  	positiv.setText(getResources().getString(R.string.ja));
	  	neutral.setText("");
	  	negativ.setText(getResources().getString(R.string.nein));
	  	  
	  	dialog.setContentView(layout);
	  	
	  	/*------ Was soll passieren, wenns geklickt wird? ------*/
	  	positiv.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  			// Stores a single space instead of an empty string, so the greeting handed to
	  			// Selnonia is never equal to "".
	  			grusstext = " ";
	  			dialog.dismiss();
	  			ende();
	  		}
	  	});
	  	neutral.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  		
	  		}
	  	});
	  	negativ.setOnClickListener(new View.OnClickListener() {
	  		public void onClick(View v) {
	  			// Nein only closes the dialog, and the user keeps editing the empty text.
	  			dialog.dismiss();
	  		}
	  	});
	  	
	  	dialog.show();
	}
	
	public void signaturgefallig() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// Not cancellable, so the user must answer Ja or Nein.
		adb.setCancelable(false);
		adb.setTitle(getResources().getString(R.string.titel_unterschrift));
		adb.setMessage(getResources().getString(R.string.dialog_unterschrift));
		adb.setPositiveButton(getResources().getString(R.string.ja), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Ja opens the drawing screen. ende() then runs from onActivityResult, and only if
				// that screen returns RESULT_OK.
				signatur();
			}
		});
		adb.setNegativeButton(getResources().getString(R.string.nein), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Nein finishes at once without a signature and leaves Selnonia.signaturbildpfad
				// as it was.
				ende();
			}
		});
		adb.setIcon(R.drawable.dialog_icon);
		adb.show();
	}
	
	public void vorlagen() {	
		Intent i = new Intent(this, TextVorlage.class);
		startActivityForResult(i, TXTVORLAGE);
	}
	
	/**
	 * Publishes the text through static fields of Selnonia, then finishes with RESULT_OK and an
	 * Intent without extras. The caller must read those fields, not the result extras.
	 */
	public void ende() {
		Selnonia.grusstext = grusstext;
		// These fixed values are written every time the screen finishes through this method.
		Selnonia.textformat = "text";
		Selnonia.texthilfecount = 6;
		
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}
}
