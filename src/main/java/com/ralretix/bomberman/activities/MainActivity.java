/*
 * Main menu screen: each button starts another activity, and the logo is scaled to the screen
 * width. The single-player flow is a chain of activity results that fills the shared GameManager
 * singleton. The Single Player button resets it, sets single mode with one player and opens
 * ChoosePlayerActivity. That result supplies avatar and bomb and opens GameSetupActivity, whose OK
 * result starts the game. The create and join buttons are disabled when the device has no
 * Bluetooth adapter.
 */
package com.ralretix.bomberman.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralretix.bomberman.AssetsCacheManager;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.game.GameManager;

import java.io.IOException;

public class MainActivity extends AdsActivity {
	/**
	 * These request codes tell the two single-player steps apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_SINGLE_PLAYER = 1005;
	private static final int REQUEST_CODE_SETUP = 1006;
	
	protected BluetoothAdapter mAdapter;
	
	protected Button mPrefsBtn;
	protected Button mHelpBtn;
	protected Button mCreateGameBtn;
	protected Button mJoinGameBtn;
	protected Button mSinglePlayBtn;
	protected Button mLvlBuilderBtn;
	
	protected LinearLayout mAdsHolder;
	protected ImageView mLogoIV;
	
	protected GameManager mGM = GameManager.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Returns null on a device without Bluetooth; the null check at the end of onCreate relies
		// on this.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		
		mLvlBuilderBtn = (Button)findViewById(R.id.buildLevelBtn);
		mSinglePlayBtn = (Button)findViewById(R.id.singlePlayerBtn);
		mCreateGameBtn = (Button)findViewById(R.id.createGameBtn);
		mJoinGameBtn = (Button)findViewById(R.id.joinGameBtn);
		mPrefsBtn = (Button)findViewById(R.id.prefsBtn);
		mHelpBtn = (Button)findViewById(R.id.helpBtn);
		mAdsHolder = (LinearLayout)findViewById(R.id.adsHolder);
		mLogoIV = (ImageView)findViewById(R.id.logoIV);
        
		mPrefsBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				startActivity( new Intent(getApplicationContext(), PrefsActivity.class) );
			}
		});
		
		mCreateGameBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				startActivity( new Intent(getApplicationContext(), PlayersActivity.class) );
			}
		});
		
		mJoinGameBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				startActivity( new Intent(getApplicationContext(), JoinActivity.class) );
			}
		});
		
		mHelpBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				startActivity( new Intent(getApplicationContext(), HelpActivity.class) );
			}
		});
		
		mLvlBuilderBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				startActivity( new Intent(getApplicationContext(), LevelBuilderActivity.class) );
			}
		});
		
		mSinglePlayBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The reset runs first, so that state left from an earlier game does not carry
				// into the new settings.
				mGM.reset();
				mGM.mode = GameManager.MODE_SINGLE;
				mGM.numPlayers = 1;
				startActivityForResult(new Intent(getApplicationContext(), ChoosePlayerActivity.class), REQUEST_CODE_SINGLE_PLAYER);
			}
		});

		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int displayWidth = dm.widthPixels;
			Bitmap bmd = AssetsCacheManager.getInstance(this).load("logo.png");
			
			// The scale keeps the aspect ratio: with a 480 px wide screen and a 960x300 logo,
			// scale is 0.5 and height is 150.
			float scale = (float)displayWidth / bmd.getWidth();
	        int height = (int)(bmd.getHeight() * scale);
	        	         
	        mLogoIV.setBackgroundDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmd, displayWidth, height, true)));
		} catch (IOException e) {}
        
        
        // Without a Bluetooth adapter, creating or joining a game is turned off.
        if(mAdapter == null ){
        	mCreateGameBtn.setEnabled(false);
        	mJoinGameBtn.setEnabled(false);
        }
	}
	
	@Override
	public boolean onSearchRequested() {
		// The search key opens the level browser with no extras, so both groups and the tabs are
		// shown.
		startActivity( new Intent(getApplicationContext(), LevelsActivity.class) );
		return super.onSearchRequested();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_CODE_SINGLE_PLAYER:
			if( resultCode == RESULT_OK ){
				// Both values fall back to 0 when the chooser did not set the extra.
				mGM.player.avatar = data.getIntExtra("com.ralretix.bomberman.AVATAR", 0);
				mGM.player.bomb = data.getIntExtra("com.ralretix.bomberman.BOMB", 0);
				startActivityForResult(new Intent(getApplicationContext(), GameSetupActivity.class), REQUEST_CODE_SETUP);
			}
			break;
		case REQUEST_CODE_SETUP:
			if( resultCode == RESULT_OK ){
				// The game starts only when setup returns OK. A cancel at either step starts
				// nothing, while the mode and player count set earlier stay in GameManager.
				mGM.startGame(this);
			}
			break;
		}
	}
}
