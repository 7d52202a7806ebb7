/*
 * Lets the user pick one option for each of four breath segments from spinners that share a single
 * option list, and stores each choice as its list position in shared preferences. onCreate fills
 * the spinners before reading the stored positions, so the restored selections land on populated
 * lists. OK saves and returns RESULT_OK, while Cancel returns RESULT_CANCELED without writing
 * anything. timer.java reads the same keys as indices into its pattern_values array, so that array
 * must stay in step with pattern_options.
 */
package com.telsazo.timer.yoga;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class patterns extends Activity
{
	/**
	 * This is the same store name as preferences.USER_PREFERENCE, so pattern choices and timer
	 * settings share one file, and their keys must not collide.
	 */
	public static final String USER_PREFERENCE 	= "USER_PREFERENCES";
	public static final String PREF_A				= "PREF_A";
	public static final String PREF_B				= "PREF_B";
	public static final String PREF_C				= "PREF_C";
	public static final String PREF_D				= "PREF_D";
	
	/* references to UI */
	Spinner aSpinner;
	Spinner bSpinner;
	Spinner cSpinner;
	Spinner dSpinner;
	SharedPreferences prefs;
	
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.patterns);
		
		aSpinner = (Spinner) findViewById(R.id.spinner_A);
		bSpinner = (Spinner) findViewById(R.id.spinner_B);
		cSpinner = (Spinner) findViewById(R.id.spinner_C);
		dSpinner = (Spinner) findViewById(R.id.spinner_D);
		
		// The adapters must be set before updateUIFromPreferences runs, because setSelection needs
		// a populated spinner to select into.
		populateSpinner();
		
		prefs = getSharedPreferences(USER_PREFERENCE, MODE_PRIVATE);
		
		updateUIFromPreferences();
		
		Button okButton = (Button) findViewById(R.id.PokButton);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				savePreferences();
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.PcancelButton);
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
	}
	
	/**
	 * Positions are stored, not labels, so reordering the option array changes what earlier saved
	 * choices mean.
	 */
	private void savePreferences(){
		int a = aSpinner.getSelectedItemPosition();
		int b = bSpinner.getSelectedItemPosition();
		int c = cSpinner.getSelectedItemPosition();
		int d = dSpinner.getSelectedItemPosition();
		
		SharedPreferences.Editor ed = prefs.edit();
		
		ed.putInt(PREF_A, a);
		ed.putInt(PREF_B, b);
		ed.putInt(PREF_C, c);
		ed.putInt(PREF_D, d);
		
		// commit writes synchronously, so the values are already stored when the caller reloads
		// them on RESULT_OK.
		ed.commit();
		
	}
		
	private void updateUIFromPreferences() {
		
		// When nothing has been saved yet, each spinner falls back to position 0, the first
		// option.
		int a = prefs.getInt(PREF_A, 0);
		int b = prefs.getInt(PREF_B, 0);
		int c = prefs.getInt(PREF_C, 0);
		int d = prefs.getInt(PREF_D, 0);
		
		aSpinner.setSelection(a);
		bSpinner.setSelection(b);
		cSpinner.setSelection(c);
		dSpinner.setSelection(d);
		
	}
	
	private void populateSpinner() {
		// One adapter serves all four spinners, and each spinner keeps its own selection over the
		// shared list.
		ArrayAdapter<CharSequence> tAdapter =
			ArrayAdapter.createFromResource(
					this, R.array.pattern_options, android.R.layout.simple_spinner_item);
		
		tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aSpinner.setAdapter(tAdapter);
		bSpinner.setAdapter(tAdapter);
		cSpinner.setAdapter(tAdapter);
		dSpinner.setAdapter(tAdapter);
		
		
	}
	
}
