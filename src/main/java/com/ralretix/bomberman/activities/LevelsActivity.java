/*
 * Lets the user browse levels as scaled screenshots in a Gallery and returns the chosen level's
 * name and source to the caller as the activity result. onCreate reads two boolean extras that
 * decide which level groups load and whether tabs appear. It fills the standard and custom lists,
 * merges them into the all list and points mCurrentLevels at the list the adapter serves; a tab
 * click swaps that reference and notifies the adapter. A long-press menu removes or renames the
 * level under the press through LevelsManager, and onDestroy recycles the screenshot bitmaps built
 * in createLevelData.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretix.bomberman.R;
import com.ralretix.bomberman.TabView;
import com.ralretix.bomberman.level.Level;
import com.ralretix.bomberman.level.LevelsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LevelsActivity extends Activity {
	/**
	 * The two SHOW keys are read from the launching intent; the LVL keys are written into the
	 * result intent.
	 */
	public static final String EXTRA_PREFIX = "com.ralretix.bomberman";
	public static final String EXTRA_LVL_NAME = EXTRA_PREFIX + ".LVLNAME";
	public static final String EXTRA_LVL_SOURCE = EXTRA_PREFIX + ".LVLSOURCE";
	public static final String EXTRA_SHOW_EMBEDDED = EXTRA_PREFIX + ".SHOW_EMBEDDED";
	public static final String EXTRA_SHOW_CUSTOM = EXTRA_PREFIX + ".SHOW_CUSTOM";
	
	/**
	 * The adapter and context menu both read this list. It holds a reference to one of the three
	 * lists below, not a copy, so reassigning it changes what the Gallery shows.
	 */
	protected ArrayList<LevelData> mCurrentLevels = new ArrayList<LevelData>();
	/**
	 * Standard entries come first, then custom ones, each group sorted on its own; onDestroy
	 * recycles bitmaps from this list.
	 */
	private ArrayList<LevelData> mAllLevels = new ArrayList<LevelData>();
	private ArrayList<LevelData> mStandardLevels = new ArrayList<LevelData>();
	private ArrayList<LevelData> mCustomLevels = new ArrayList<LevelData>();
	
	private Gallery mGallery;
	private Button mProceedBtn;
	private LevelAdapter mLevelAdapter;
	private LinearLayout mTabHolder;
	/**
	 * Set only when tabs are built; it stays null when a single group is shown.
	 */
	private TabView mSelectedTab = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_tab);
		
		mTabHolder = (LinearLayout)findViewById(R.id.tabHolder);
		mProceedBtn = (Button)findViewById(R.id.startGameBtn);
		mGallery = (Gallery)findViewById(R.id.gallery);
		// Default result, so that leaving with Back reports cancel to the caller.
		setResult(RESULT_CANCELED);
		
		mProceedBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The position is -1 when nothing is selected, for example when the current list
				// is empty; the activity still finishes, but reports cancel.
				if( mGallery.getSelectedItemPosition() != -1 ){
					Intent data = new Intent();
					Level lvl = ((LevelData)mGallery.getSelectedItem()).mLevel;
					data.putExtra(EXTRA_LVL_NAME, lvl.getName());
					data.putExtra(EXTRA_LVL_SOURCE, lvl.getSource());
					setResult(RESULT_OK, data);
				}else{
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		
		boolean showTabs = false;
		
		Intent intent = getIntent();
		// Both flags default to true when absent, so a plain launch shows tabs and both groups.
		// With exactly one flag true, no tabs are built and only that group loads; both false is
		// rejected.
		boolean showEmbedded = intent.getBooleanExtra(EXTRA_SHOW_EMBEDDED, true);
		boolean showCustom = intent.getBooleanExtra(EXTRA_SHOW_CUSTOM, true);
		if(showCustom && showEmbedded){
			showTabs = true;
		}else if(!showEmbedded && !showCustom){
			throw new IllegalArgumentException("SHOW_EMBEDDED and SHOW_CUSTOM can't be false both!");
		}

		if( showTabs ){
			final TabView allTab = new TabView(this);
			allTab.setText("All");
			mTabHolder.addView(allTab);
			allTab.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					setSelectedTab(allTab);
					// notifyDataSetChanged makes the Gallery ask getCount and getItem again, now
					// against the newly assigned list.
					mCurrentLevels = mAllLevels;
					mLevelAdapter.notifyDataSetChanged();
				}
			});
			
			final TabView standardTab = new TabView(this);
			standardTab.setText("Standard");
			mTabHolder.addView(standardTab);
			standardTab.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					setSelectedTab(standardTab);
					mCurrentLevels = mStandardLevels;
					mLevelAdapter.notifyDataSetChanged();
				}
			});
			
			final TabView customTab = new TabView(this);
			customTab.setText("Custom");
			mTabHolder.addView(customTab);
			customTab.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					setSelectedTab(customTab);
					mCurrentLevels = mCustomLevels;
					mLevelAdapter.notifyDataSetChanged();
				}
			});
			
			// Marked directly rather than through setSelectedTab, matching mCurrentLevels being
			// set to mAllLevels further down.
			allTab.setSelected(true);
			mSelectedTab = allTab;
		}
		
		LevelsManager lm = LevelsManager.getInstance(this);
		// String.compareTo orders by char value, so the sort is case-sensitive: "Zeta" sorts
		// before "alpha".
		Comparator<LevelData> c = new Comparator<LevelData>(){
			@Override
			public int compare(LevelData object1, LevelData object2) {
				return object1.mLevel.getName().compareTo(object2.mLevel.getName());
			}
		};
		
		ArrayList<Level> lvls;
		
		if( showEmbedded ){
			lvls = lm.loadLevels(LevelsManager.SOURCE_EMBEDDED);
			for(int i=0; i < lvls.size(); i++){
				mStandardLevels.add(createLevelData(lvls.get(i)));
			}
			Collections.sort(mStandardLevels, c);
		}
		
		if( showCustom ){
			// Internal and external sources together make up the custom group.
			lvls = lm.loadAllLevels(LevelsManager.SOURCE_INTERNAL, LevelsManager.SOURCE_EXTERNAL);
			for(int i=0; i < lvls.size(); i++){
				mCustomLevels.add(createLevelData(lvls.get(i)));
			}
			Collections.sort(mCustomLevels, c);
		}
		
		// The merged list is not re-sorted: a standard level "B" still appears before a custom
		// level "A".
		mAllLevels.addAll(mStandardLevels);
		mAllLevels.addAll(mCustomLevels);
		mCurrentLevels = mAllLevels;
		
		mLevelAdapter = new LevelAdapter();
		mGallery.setAdapter(mLevelAdapter);
		
		// The empty view is inserted right after the Gallery in the same parent, so it shows in
		// the Gallery's place whenever the adapter has no items.
		TextView emptyView = new TextView(this);
		emptyView.setText("No Levels found");
		emptyView.setTextColor(Color.WHITE);
		mGallery.setEmptyView(emptyView);
		ViewGroup parent = (ViewGroup)mGallery.getParent();
		parent.addView(emptyView, parent.indexOfChild(mGallery) + 1);
		
		mGallery.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
				// info.position indexes the same list the adapter currently serves, so the entry
				// matches the item that was pressed.
				final LevelData lvlData = mCurrentLevels.get(info.position);
				final Level lvl = lvlData.mLevel;
				menu.add("Remove").setOnMenuItemClickListener(new OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						LevelsManager lm = LevelsManager.getInstance(getApplicationContext());
						if( !lm.removeLevel(lvl.getName(), lvl.getSource()) ){
							Toast.makeText(getApplicationContext(), "Remove level failed!", Toast.LENGTH_LONG).show();
						}else{
							// The entry is removed from all three lists, since it belongs to one
							// group and also to the all list. LevelData does not override equals,
							// so remove matches the exact object, and it does nothing on a list
							// that lacks it.
							mAllLevels.remove(lvlData);
							mStandardLevels.remove(lvlData);
							mCustomLevels.remove(lvlData);
							mLevelAdapter.notifyDataSetChanged();
						}
						return true;
					}
				});
				menu.add("Rename").setOnMenuItemClickListener(new OnMenuItemClickListener(){
					public boolean onMenuItemClick(MenuItem item) {
						final EditText et = new EditText(LevelsActivity.this);
						et.setText(lvl.getName());
						et.setHint("Name...");
						// Drops every inserted character that is not a letter or digit; typing "my
						// level-2" yields "mylevel2". The i-- after a delete keeps the index on
						// the character that shifted into place.
						InputFilter filter = new InputFilter(){
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								StringBuilder sb = new StringBuilder(source);
								for(int i=0; i < sb.length(); i++){
									if( !Character.isLetterOrDigit(sb.charAt(i)) ){
										sb.deleteCharAt(i--);
									}
								}
								return sb;
							}
						};
						et.setFilters(new InputFilter[]{ filter });
						new AlertDialog.Builder(LevelsActivity.this)
							.setTitle("Rename...")
							.setView(et)
							.setCancelable(false)
							.setPositiveButton("Rename", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									LevelsManager lm = LevelsManager.getInstance(getApplicationContext());
									String newName = et.getText().toString();
									// An unchanged name closes the dialog silently. An empty name
									// or one already used in the same source shows a toast
									// instead.
									if( !lvl.getName().equals(newName) ){
										if( !TextUtils.isEmpty(newName) ){
											if( !lm.levelExists(newName, lvl.getSource()) ){
												String oldName = lvl.getName();
												// The in-memory level takes the new name first so
												// that it saves under that name. The old entry is
												// removed only after the save succeeds. On failure
												// the old name is restored, so the object matches
												// what is stored.
												lvl.setName(newName);
												if( lm.saveLevel(lvl, lvl.getSource()) ){
													lm.removeLevel(oldName, lvl.getSource());
													mLevelAdapter.notifyDataSetChanged();
												}else{
													lvl.setName(oldName);
													Toast.makeText(getApplicationContext(), "Rename Failed!", Toast.LENGTH_LONG).show();
												}
											}else{
												Toast.makeText(getApplicationContext(), newName + " already exists!", Toast.LENGTH_LONG).show();
											}
										}else{
											Toast.makeText(getApplicationContext(), "Name cannot be empty!", Toast.LENGTH_LONG).show();
										}
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {}
							})
							.show();
						return true;
					}
				});
			}
		});
	}
	
	/**
	 * Marks the given tab and unmarks the one that was selected before.
	 */
	protected void setSelectedTab(TabView tab){
		tab.setSelected(true);
		if(mSelectedTab != null) mSelectedTab.setSelected(false);
		mSelectedTab = tab;
	}
	
	private LevelData createLevelData(Level lvl){
		LevelData data = new LevelData();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		// The height leaves 150 dp of the screen for other views, and the width is about 4:3. With
		// heightPixels 800 and density 1.5: h = 800 - 225 = 575 and w = (int)(575 * 1.33) = 764.
		int h = (int)(dm.heightPixels - 150.0f * density);
		int w = (int)(h * 1.33);
		
		data.mLevel = lvl;
		// The scaled bitmap is held by the drawable and recycled in onDestroy.
		final Bitmap p = Bitmap.createScaledBitmap(lvl.updateScreenshot(),w,h,true);
		data.mDrawable = new BitmapDrawable(getResources(), p);
		
		return data;
	}
	
	/*
	 * Override
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAllLevels holds every entry still present from both groups, so this one loop covers
		// every bitmap they use.
		for(int i=0; i < mAllLevels.size(); i++){
			mAllLevels.get(i).mDrawable.getBitmap().recycle();
		}
		// Because mCurrentLevels is a reference, this empties whichever underlying list is
		// showing.
		mCurrentLevels.clear();
	}
	
	/*
	 * Private classes
	 */
	private class LevelAdapter extends BaseAdapter{
		public LevelAdapter(){}
		@Override
		public int getCount() {
			return mCurrentLevels.size();
		}
		@Override
		public LevelData getItem(int position) {
			return mCurrentLevels.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The id comes from LevelData.hashCode, which delegates to the Level's hashCode.
			return getItem(position).hashCode();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because this adapter only ever creates LevelView instances for the
			// Gallery to recycle.
			LevelView view = (LevelView)convertView;
			LevelData data = getItem(position);
			if( view == null ) view = new LevelView(LevelsActivity.this);
			view.setText(data.mLevel.getName());
			// The screenshot goes in the bottom slot, below the level name, at its intrinsic size.
			view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, data.mDrawable);
			return view;
		}
	};
	
	private static class LevelData{
		public Level mLevel;
		public BitmapDrawable mDrawable;
		public int hashCode(){
			return mLevel.hashCode();
		}
	}
	
	private static class LevelView extends TextView{
		public LevelView(Context c){
			super(c);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setTextColor(Color.WHITE);
			setTypeface(Typeface.DEFAULT_BOLD);
			
			float density = c.getResources().getDisplayMetrics().density;
			// 20 dp of horizontal padding converted to pixels; at density 2 this gives 40 px on
			// each side.
			int p = (int)(20.0f * density);
			setPadding(p, 0, p, 0);
		}
	}
}
