/*
 * Lets the user pick one of two choices, "PK" or "JK", with two check boxes that exclude each
 * other and start from Selnonia.WHAT. The button hands the choice back to the caller as the extra
 * "auswahl" with RESULT_OK, and the back key ends with RESULT_CANCELED. If nothing is checked, a
 * toast appears and the screen stays open.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import de.Selnonia.Note.R;
import de.Selnonia.TypeFace.Change;

public class Auswahl extends Activity

{
	/**
	 * pk stands for "PK" and jk for "JK", both in the preselection and in the result extra.
	 */
	CheckBox pk, jk;
	 Button weiter;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auswahl);
		
		 pk = (CheckBox)findViewById(R.id.checkBox1);
		 jk = (CheckBox)findViewById(R.id.checkBox2);
		
		// The box matching the current Selnonia.WHAT starts checked, so reopening keeps the
		// earlier choice.
		if(Selnonia.WHAT.equals("PK")) pk.setChecked(true);
		// If WHAT matches neither value, both boxes start unchecked.
		if(Selnonia.WHAT.equals("JK")) jk.setChecked(true);
		
		weiter = (Button) findViewById(R.id.button1);
		weiter.setOnClickListener(new View.OnClickListener()

		{
			public void onClick(final View v)
			{
				ende();
			}
		});
		
		// the two check boxes exclude each other
		pk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			// Only checking clears the other box; unchecking leaves both empty, which ende() then
			// rejects.
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)jk.setChecked(false);	
			}
		}
		);
	
		jk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)pk.setChecked(false);	
			}
		});

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Returning true for the back key consumes it, so the default back handling never runs;
		// every other key goes to super.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			abbruch();
		}else{		
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;	
	}
	
	/**
	 * dur 1 gives a short toast and 2 a long one; any other value keeps the Toast default
	 * duration.
	 */
	public void myToast(String st, int dur)
    {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.mytoast,(ViewGroup) findViewById(R.id.myToastLay));
        TextView text = (TextView) layout.findViewById(R.id.myToastText);
        text.setText(st);
        text.setTypeface(Change.getTypeFace(this));
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        if(dur==1)toast.setDuration(Toast.LENGTH_SHORT);
        if(dur==2)toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        
    }

	public void abbruch()
	{
		final Intent i = new Intent();
		setResult(Activity.RESULT_CANCELED, i);
		super.finish();
		finish();
	}

	public void ende()
	{
		if(!pk.isChecked() && !jk.isChecked())
		{
			myToast("Ey Alter, nix ausgewählt", 1);
		}else{
			final Intent i = new Intent();	
			if(pk.isChecked())i.putExtra("auswahl", "PK");
			// If both boxes were checked, this later putExtra wins and the result is "JK".
			if(jk.isChecked())i.putExtra("auswahl", "JK");
			
			setResult(Activity.RESULT_OK, i);
			super.finish();
			finish();
		}
		
	}
	
	
}
