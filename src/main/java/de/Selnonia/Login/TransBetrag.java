/*
 * Asks for an amount and returns it to the calling activity with an info string: "ok" from the pay
 * button or "abbruch" from the cancel button. The typed text is copied into the betrag field after
 * each edit, and the pay button will not finish while that field is empty, showing a toast
 * instead.
 */
package de.Selnonia.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.Selnonia.Note.R;

public class TransBetrag extends Activity
{
	EditText Betrag;
	
		String user="";
		String pass="";
		String username="";
		String kdnr="";
		String betrag="";
		String response="";
		String device="android";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
			setContentView(R.layout.trans_betrag);
		
		
		Bundle extras = getIntent().getExtras(); 
		user = extras.getString("user");
		pass = extras.getString("pass");
		 		
		Button abbruch=(Button)findViewById(R.id.G_Abbruch);
		abbruch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					ende("abbruch");

			}
		});

		Button bezahlen=(Button)findViewById(R.id.G_Bezahlen);
		bezahlen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(betrag.equals("")){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.KD_betragvergessen),Toast.LENGTH_SHORT).show();
				}else{
					ende("ok");
				}
			}
		});
		
		Betrag=(EditText)findViewById(R.id.G_Betrag);
		Betrag.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {
				betrag=Betrag.getText().toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing the back key leaves the two buttons as the only way to close the screen, so
		// the caller always gets RESULT_OK with an info extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Packs info and the current amount into the result intent; on cancel the amount is still sent
	 * as whatever was typed, possibly empty.
	 */
	public void ende(String info){
		Intent i = new Intent();
		i.putExtra("info", info);
		i.putExtra("betrag", betrag);
		
		setResult(RESULT_OK, i);   
		super.finish();
	}
	
	
}
