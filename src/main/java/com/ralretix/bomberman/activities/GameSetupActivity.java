/*
 * Lets the player fill the shared GameManager's config before a game: the level, the CPU count and
 * difficulty, lives, and duration. The level is picked in LevelsActivity through
 * startActivityForResult and stored by setLevel. Every other widget change calls updateConfig,
 * which rewrites all the other fields from the current controls. Start returns RESULT_OK so the
 * caller can read mGM.config; leaving any other way keeps RESULT_CANCELED.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.GameConfig;
import com.ralretix.bomberman.game.GameManager;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

public class GameSetupActivity extends Activity {
	/**
	 * Matches the LevelsActivity reply in onActivityResult.
	 */
	private static final int REQUEST_CODE_LEVEL = 1007;
	/**
	 * The spinner position indexes CONFIG.CPU_REACTION_TIME and CONFIG.CPU_DANGER_MARGIN, so those
	 * arrays need an entry for each of these five names.
	 */
	private static final String[] CPU_LEVELS = {"Easy", "Medium", "Hard", "Very Hard", "Indestructable"};

	protected GameManager mGM = GameManager.getInstance();

	private ImageView mLvlIV;
	private TextView mCpuPlayersTV;
	private SeekBar mCpuPlayersNP;
	private Spinner mCpuSpinner;
	private CheckBox mEndlessGameCB;
	private View mDurationHolder;
	private TextView mGameDurationTV;
	private SeekBar mGameDurationNP;
	private TextView mLivesTV;
	private SeekBar mLivesNP;
	/**
	 * Added to the CPU seek bar's progress: 1 in single mode, so that there is always an opponent,
	 * and 0 otherwise.
	 */
	private int mMinCpus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_setup);
		// Stays canceled unless Start is pressed, for example when the user leaves with Back.
		setResult(RESULT_CANCELED);

		mLvlIV = (ImageView)findViewById(R.id.lvlIV);
		mCpuPlayersTV = (TextView)findViewById(R.id.cpuPlayersTV);
		mCpuPlayersNP = (SeekBar)findViewById(R.id.cpuPlayersNP);
		mCpuSpinner = (Spinner)findViewById(R.id.cpuSpinner);
		mEndlessGameCB = (CheckBox)findViewById(R.id.endlessGameCB);
		mDurationHolder = findViewById(R.id.durationHolder);
		mGameDurationTV = (TextView)findViewById(R.id.gameDurationTV);
		mGameDurationNP = (SeekBar)findViewById(R.id.gameDurationNP);
		mLivesTV = (TextView)findViewById(R.id.livesTV);
		mLivesNP = (SeekBar)findViewById(R.id.livesNP);

		// Starts on the first level that loadAllLevels gives, so that list must not be empty or
		// get(0) throws.
		setLevel(LevelsManager.getInstance(this).loadAllLevels().get(0));

		((Button)findViewById(R.id.changeLvlBtn)).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(), LevelsActivity.class), REQUEST_CODE_LEVEL);
			}
		});

		((Button)findViewById(R.id.startGameBtn)).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		// SeekBars count from 0: progress + minimum is the value
		if( mGM.mode == GameManager.MODE_SINGLE ){
			// Single mode allows 1 to 3 CPUs (max 2, so progress 0 means 1 CPU).
			mMinCpus = 1;
			mCpuPlayersNP.setMax(3 - mMinCpus);
		}else{
			mMinCpus = 0;
			// CPUs fill the seats left by human players up to 4: with 2 players the bar allows 0
			// to 2 CPUs.
			mCpuPlayersNP.setMax(4 - mGM.numPlayers);
		}
		// Lives range from 1 to 10 with 3 at start; the duration ranges from 1 to 15 minutes with
		// 5 at start.
		mLivesNP.setMax(10 - 1);
		mLivesNP.setProgress(3 - 1);
		mGameDurationNP.setMax(15 - 1);
		mGameDurationNP.setProgress(5 - 1);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CPU_LEVELS);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCpuSpinner.setAdapter(adapter);

		OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener(){
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateConfig();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};
		mCpuPlayersNP.setOnSeekBarChangeListener(seekBarListener);
		mLivesNP.setOnSeekBarChangeListener(seekBarListener);
		mGameDurationNP.setOnSeekBarChangeListener(seekBarListener);
		mCpuSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateConfig();
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		mEndlessGameCB.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateConfig();
			}
		});
		// The progress values above were set before the listeners were attached, so nothing has
		// filled the config or the labels yet; this first call does it.
		updateConfig();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extras are read only on RESULT_OK; a missing source extra falls back to
		// LevelsManager.SOURCE_NONE.
		if( requestCode == REQUEST_CODE_LEVEL && resultCode == RESULT_OK ){
			setLevel(LevelsManager.getInstance(this).loadLevel(data.getStringExtra(LevelsActivity.EXTRA_LVL_NAME),
					data.getIntExtra(LevelsActivity.EXTRA_LVL_SOURCE, LevelsManager.SOURCE_NONE)));
		}
	}

	private void setLevel(Level lvl) {
		mGM.config.level = lvl;
		// The level's freshly drawn screenshot serves as the preview.
		mLvlIV.setImageBitmap(lvl.updateScreenshot());
	}

	private void updateConfig() {
		GameConfig c = mGM.config;
		// Minutes: progress 4 gives 5.
		final int duration = mGameDurationNP.getProgress() + 1;
		c.cpuCount = mCpuPlayersNP.getProgress() + mMinCpus;
		c.cpuReactionTime = CONFIG.CPU_REACTION_TIME[mCpuSpinner.getSelectedItemPosition()];
		c.cpuDangerMargin = CONFIG.CPU_DANGER_MARGIN[mCpuSpinner.getSelectedItemPosition()];
		c.numLives = mLivesNP.getProgress() + 1;
		// Stored in seconds (5 minutes gives 300), or -1 for an endless game.
		c.gameDuration = mEndlessGameCB.isChecked() ? -1 : duration * 60;
		// Hides the duration controls for an endless game; the duration label below is still kept
		// up to date.
		mDurationHolder.setVisibility(mEndlessGameCB.isChecked() ? View.GONE : View.VISIBLE);

		mCpuPlayersTV.setText("CPU players: " + c.cpuCount);
		mLivesTV.setText("Lives: " + c.numLives);
		mGameDurationTV.setText("Game duration: " + duration + " min");
	}
}
