/*
 * Edits the timer's notification switches, loop flag, time choice and chime in shared preferences.
 * onCreate binds the widgets, fills the time spinner, and loads the stored values into the
 * widgets. It then wires OK to save and return RESULT_OK, and Cancel to return RESULT_CANCELED
 * without writing. The time is kept as a spinner position and the chime as the checked radio
 * button's view id. timer.java reads these keys from the same file to rebuild its state.
 */
package com.telsazo.timer.yoga;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

public class preferences extends Activity
{
	/**
	 * This store name matches the one patterns uses, so the keys of both screens live in one file.
	 */
	public static final String USER_PREFERENCE 	= "USER_PREFERENCES";
	public static final String PREF_NOTIFY_SOUND	= "PREF_NOTIFY_SOUND";
	public static final String PREF_NOTIFY_LIGHT	= "PREF_NOTIFY_LIGHT";
	public static final String PREF_NOTIFY_VIBRATE= "PREF_NOTIFY_VIBRATE";
	public static final String PREF_NOTIFY_TOAST	= "PREF_NOTIFY_TOAST";
	public static final String PREF_LOOP_TIMER	= "PREF_LOOP_TIMER";
	public static final String PREF_TIME 			= "PREF_TIME";
	/**
	 * Holds the checked radio button's view id rather than a sound resource; timer.java maps
	 * radio1 to radio3 to sounds and plays the first sound for any other value.
	 */
	public static final String PREF_CHIME 		= "PREF_CHIME";
	
	/* references to UI */
	CheckBox notifySound;
	CheckBox notifyLight;
	CheckBox notifyVibrate;
	CheckBox notifyToast;
	CheckBox loopTimer;
	RadioGroup chimes;
	Spinner timeSpinner;
	SharedPreferences prefs;
	
	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.preferences);
		
		timeSpinner = (Spinner) findViewById(R.id.spinner_time);
		notifySound = (CheckBox) findViewById(R.id.checkbox_notifySound);
		notifyLight = (CheckBox) findViewById(R.id.checkbox_notifyLight);
		notifyVibrate = (CheckBox) findViewById(R.id.checkbox_notifyVibrate);
		notifyToast = (CheckBox) findViewById(R.id.checkbox_notifyToast);
		loopTimer = (CheckBox) findViewById(R.id.checkbox_loopTimer);
		chimes = (RadioGroup) findViewById(R.id.group1);
		
		// The adapter has to be in place before updateUIFromPreferences calls setSelection on this
		// spinner.
		populateSpinner();
		
		prefs = getSharedPreferences(USER_PREFERENCE, MODE_PRIVATE);
		
		updateUIFromPreferences();
		
		Button okButton = (Button) findViewById(R.id.okButton);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				savePreferences();
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
	}
	
	private void savePreferences(){
		boolean ns = notifySound.isChecked();
		boolean nl = notifyLight.isChecked();
		boolean nv = notifyVibrate.isChecked();
		boolean nt = notifyToast.isChecked();
		boolean lt = loopTimer.isChecked();
		int time = timeSpinner.getSelectedItemPosition();
		// getCheckedRadioButtonId returns -1 when no button is checked, and
		// updateUIFromPreferences turns any value below 1 back into radio1.
		int chime = chimes.getCheckedRadioButtonId();
		
		SharedPreferences.Editor ed = prefs.edit();
		
		ed.putInt(PREF_TIME, time);
		ed.putBoolean(PREF_NOTIFY_SOUND, ns);
		ed.putBoolean(PREF_NOTIFY_LIGHT, nl);
		ed.putBoolean(PREF_NOTIFY_VIBRATE, nv);
		ed.putBoolean(PREF_NOTIFY_TOAST, nt);
		ed.putBoolean(PREF_LOOP_TIMER, lt);
		ed.putInt(PREF_CHIME, chime);
		
		// commit writes synchronously, so timer.java's reload on RESULT_OK sees these values.
		ed.commit();
		
	}
		
	private void updateUIFromPreferences() {
		
		// Each notification switch and the loop flag default to on when the key is absent, the
		// same defaults timer.java uses.
		boolean ns = prefs.getBoolean(PREF_NOTIFY_SOUND, true);
		boolean nl = prefs.getBoolean(PREF_NOTIFY_LIGHT, true);
		boolean nv = prefs.getBoolean(PREF_NOTIFY_VIBRATE, true);
		boolean nt = prefs.getBoolean(PREF_NOTIFY_TOAST, true);
		boolean lt = prefs.getBoolean(PREF_LOOP_TIMER, true);
		int time = prefs.getInt(PREF_TIME, 0);
		int chime = prefs.getInt(PREF_CHIME, R.id.radio1);
		
		// A stored -1 from a save with nothing checked becomes radio1, so the group always shows a
		// choice.
		if(chime < 1) chime = R.id.radio1;
		
		chimes.check(chime);
		timeSpinner.setSelection(time);
		
		notifySound.setChecked(ns);
		notifyLight.setChecked(nl);
		notifyVibrate.setChecked(nv);
		notifyToast.setChecked(nt);
		loopTimer.setChecked(lt);
		
	}
	
	private void populateSpinner() {
		// The saved position indexes timer.java's time_values array, so time_options and
		// time_values must keep the same order and length.
		ArrayAdapter<CharSequence> tAdapter =
			ArrayAdapter.createFromResource(
					this, R.array.time_options, android.R.layout.simple_spinner_item);
		
		tAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(tAdapter);
		
	}
	
}
