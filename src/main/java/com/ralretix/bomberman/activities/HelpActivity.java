/*
 * Shows the help layouts listed in PAGES one at a time in a container. Previous and Next move the
 * index by one, and showPage disables each button at its end of the list, so only valid indexes
 * reach PAGES.
 */
package com.ralretix.bomberman.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralretix.bomberman.R;

public class HelpActivity extends Activity {
	private static final int[] PAGES = { R.layout.help_basics };
	
	private LinearLayout mHelpContainer;
	private Button mPrevBtn;
	private Button mNextBtn;
	private int mPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		mHelpContainer = (LinearLayout)findViewById(R.id.helpContainer);
		mPrevBtn = (Button)findViewById(R.id.prevBtn);
		mNextBtn = (Button)findViewById(R.id.nextBtn);
		
		mPrevBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				showPage(mPage - 1);
			}
		});
		
		mNextBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				showPage(mPage + 1);
			}
		});
		
		findViewById(R.id.homeBtn).setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		showPage(0);
	}
	
	private void showPage(int pPage) {
		mPage = pPage;
		// Clears the old page first; otherwise the inflated pages would stack up in the container.
		mHelpContainer.removeAllViews();
		getLayoutInflater().inflate(PAGES[pPage], mHelpContainer);
		// With a single page, as now, both buttons are disabled.
		mPrevBtn.setEnabled(pPage > 0);
		mNextBtn.setEnabled(pPage < PAGES.length - 1);
	}
}
