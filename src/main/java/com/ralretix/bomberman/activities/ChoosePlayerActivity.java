/*
 * Shows each player's portrait in a GalleryView and returns the tapped player to the caller. The
 * result carries the avatar index and that player's bomb from CONFIG.PLAYER_BOMBS, and the
 * activity then finishes. Until a valid tap happens the result stays RESULT_CANCELED, so leaving
 * with back returns nothing.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.ralretix.bomberman.AssetsCacheManager;
import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.GalleryView;
import com.ralretix.bomberman.R;

import java.io.IOException;
import java.util.ArrayList;

public class ChoosePlayerActivity extends Activity {
	private TextView mPlayerTV;
	private GalleryView mGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playersetup);
		// Default result, replaced only by a valid selection below.
		setResult(RESULT_CANCELED);

		mPlayerTV = (TextView)findViewById(R.id.playerTV);
		mGallery = (GalleryView)findViewById(R.id.gallery);

		// The portraits, cut from the player sheets
		ArrayList<Bitmap> players = new ArrayList<Bitmap>();
		try {
			for(int i=0; i < CONFIG.PLAYERS.length; i++) {
				Bitmap sheet = AssetsCacheManager.getInstance(this).load(CONFIG.PLAYERS[i]);
				// Crops the 64 by 90 px region whose top left corner is at (64, 38) of each sheet.
				// List index i matches CONFIG.PLAYERS[i], which is the index the listener later
				// returns.
				players.add(Bitmap.createBitmap(sheet, 64, 38, 64, 90));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		mGallery.setSelectedChangedListener(new GalleryView.SelectionListener() {
			public void onSelectionChanged(int bmdIndex) {
				// -1 when nothing is selected
				if(bmdIndex < 0 || bmdIndex >= CONFIG.PLAYERS.length) return;
				mPlayerTV.setText(CONFIG.PLAYER_NAMES[bmdIndex]);
				Intent data = new Intent();
				data.putExtra("com.ralretix.bomberman.AVATAR", bmdIndex);
				data.putExtra("com.ralretix.bomberman.BOMB", CONFIG.PLAYER_BOMBS[bmdIndex]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mGallery.setAdapter(players);
	}
}
