/*
 * Editor for a new level. A setup dialog takes the size, name and storage source; its first OK
 * creates a Level laid out by StandardLevelBuilder and shows its screenshot. Taps on the image
 * then cycle the inner blocks. The Save menu item checks that the name is not empty and is not
 * taken in the chosen source, reopening the dialog if it is, and otherwise saves through
 * LevelsManager. mLevel stays null until that first OK, so the touch handler ignores taps before
 * it.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralretix.bomberman.CONFIG;
import com.ralretix.bomberman.R;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;
import com.ralretix.bomberman.level.StandardLevelBuilder;

public class LevelBuilderActivity extends Activity {
	// width and height for each of CONFIG.LEVEL_SIZES, odd so the pattern closes
	private static final int[][] LEVEL_SIZES = { {11, 9}, {15, 11}, {19, 15}, {23, 17}, {27, 21} };
	// at the index of LevelsManager.SOURCE_INTERNAL and SOURCE_EXTERNAL
	private static final String[] SOURCES = { "Internal", "External" };
	
	protected Level mLevel;
	/**
	 * Position in SOURCES, passed to LevelsManager as the source index.
	 */
	protected int mSource;
	protected ImageView mLevelIV;
	protected AlertDialog mSetupDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLevelIV = new ImageView(this);
		setContentView(mLevelIV);
		
		mLevelIV.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if( mLevel != null && event.getAction() == MotionEvent.ACTION_DOWN ){
					// from view to bitmap coordinates
					float[] p = { event.getX(), event.getY() };
					Matrix m = new Matrix();
					// The inverse of the image matrix undoes the ImageView's scaling and offset,
					// giving bitmap pixels.
					mLevelIV.getImageMatrix().invert(m);
					m.mapPoints(p);
					Bitmap bmd = mLevel.updateScreenshot();
					// Bitmap pixels to block cells, for example x 105 on a 220 px bitmap of an
					// 11-wide level gives 105 * 11 / 220 = 5.25, so cell 5.
					int x = (int)(p[0] * mLevel.w / bmd.getWidth());
					int y = (int)(p[1] * mLevel.h / bmd.getHeight());
					// the border and the players' start blocks stay
					if( x > 0 && y > 0 && x < mLevel.w - 1 && y < mLevel.h - 1 ){
						int b = mLevel.getBlock(x, y);
						// Only values up to Level.BLOCK_UNBREAKABLE are edited; (b + 1) % 3 steps
						// them 0, 1, 2 and back to 0.
						if( b <= Level.BLOCK_UNBREAKABLE ){
							mLevel.setBlock(x, y, (b + 1) % 3);
							mLevelIV.setImageBitmap(mLevel.updateScreenshot());
						}
					}
				}
				// Claims every touch, so that later events of the gesture also reach this
				// listener.
				return true;
			}
		});
		
		View v = getLayoutInflater().inflate(R.layout.dialog_levelsetup, null);
		final Spinner sizeSpinner = (Spinner)v.findViewById(R.id.levelSizeSpinner);
		final EditText nameET = (EditText)v.findViewById(R.id.nameET);
		final Spinner sourceSpinner = (Spinner)v.findViewById(R.id.sourceSpinner);
		sizeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CONFIG.LEVEL_SIZES));
		sourceSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SOURCES));
		
		mSetupDialog = new AlertDialog.Builder(this)
			.setTitle("New level")
			.setView(v)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// asked again after a refused name: the level stays
					if( mLevel == null ){
						// Spinner positions line up with the entries of CONFIG.LEVEL_SIZES.
						int[] size = LEVEL_SIZES[sizeSpinner.getSelectedItemPosition()];
						mLevel = new Level(LevelBuilderActivity.this, size[0], size[1]);
						// The builder is handed the level's own data array together with its width
						// and height.
						new StandardLevelBuilder().buildLevel(mLevel.w, mLevel.h, 4, mLevel.getData());
						mLevelIV.setImageBitmap(mLevel.updateScreenshot());
						// Hidden once the level exists, so reopening the dialog to rename cannot
						// change the size.
						sizeSpinner.setVisibility(View.GONE);
					}
					mLevel.setName(nameET.getText().toString());
					mSource = sourceSpinner.getSelectedItemPosition();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Cancel leaves the editor only before a level exists; later it just keeps the
					// current name and source.
					if( mLevel == null ) finish();
				}
			})
			.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Save");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LevelsManager lm = LevelsManager.getInstance(this);
		String name = mLevel.getName();
		if( TextUtils.isEmpty(name) ){
			Toast.makeText(getApplicationContext(), "Name cannot be empty!", Toast.LENGTH_LONG).show();
			mSetupDialog.show();
		}else if( lm.levelExists(name, mSource) ){
			Toast.makeText(getApplicationContext(), name + " already exists!", Toast.LENGTH_LONG).show();
			mSetupDialog.show();
		}else if( lm.saveLevel(mLevel, mSource) ){
			Toast.makeText(getApplicationContext(), name + " saved", Toast.LENGTH_LONG).show();
			finish();
		}else{
			// The activity stays open so the save can be retried.
			Toast.makeText(getApplicationContext(), "Save failed!", Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
