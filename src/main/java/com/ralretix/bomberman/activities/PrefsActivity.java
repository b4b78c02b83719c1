/*
 * Builds a settings screen in code: radio groups for quality and controls, and seek bars for the
 * two volumes. Each control starts from the int in the default SharedPreferences (or the SETTINGS
 * default) and writes the new value back with commit on every change.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ralretix.bomberman.SETTINGS;

// Each setting is stored as an int under its key, as BombermanActivity reads it
public class PrefsActivity extends Activity {
	private SharedPreferences mPrefs;
	private LinearLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		addChoices(SETTINGS.QUALITY_KEY, "Quality", SETTINGS.QUALITY_DEFAULT,
				new String[] { "Low", "Medium", "High" });
		addChoices(SETTINGS.CONTROLS_KEY, "Controls", SETTINGS.CONTROLS_DEFAULT,
				new String[] { "Screen controls", "Trackball/Dpad", "Accelerometer" });
		addVolume(SETTINGS.MUSIC_VOLUME_KEY, "Music volume", SETTINGS.MUSIC_VOLUME_DEFAULT);
		addVolume(SETTINGS.SOUND_VOLUME_KEY, "Sound volume", SETTINGS.SOUND_VOLUME_DEFAULT);
		
		ScrollView sv = new ScrollView(this);
		sv.addView(mLayout);
		setContentView(sv);
	}
	
	// The index of the checked button is the value
	private void addChoices(final String pKey, String pTitle, int pDefault, String[] pValues) {
		TextView title = new TextView(this);
		title.setText(pTitle);
		mLayout.addView(title);
		
		RadioGroup group = new RadioGroup(this);
		for(int i = 0; i < pValues.length; i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(pValues[i]);
			group.addView(rb);
		}
		((RadioButton)group.getChildAt(mPrefs.getInt(pKey, pDefault))).setChecked(true);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is a view id, not a position, so it is mapped back to the button's
				// index among the group's children.
				mPrefs.edit().putInt(pKey, group.indexOfChild(group.findViewById(checkedId))).commit();
			}
		});
		mLayout.addView(group);
	}
	
	private void addVolume(final String pKey, String pTitle, int pDefault) {
		TextView title = new TextView(this);
		title.setText(pTitle);
		mLayout.addView(title);
		
		SeekBar bar = new SeekBar(this);
		// Volumes range from 0 to 10.
		bar.setMax(10);
		// Set before the listener is attached, so the stored value is not rewritten on opening.
		bar.setProgress(mPrefs.getInt(pKey, pDefault));
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Commits on every progress step, including each step of a drag.
				mPrefs.edit().putInt(pKey, progress).commit();
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		mLayout.addView(bar);
	}
}
