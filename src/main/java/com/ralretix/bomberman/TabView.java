/*
 * A one-line text tab that always draws a blue bar along its bottom edge. It shows a focus
 * background with white text while it is selected, focused or touched. Focus changes, touches and
 * setSelected all pass through setFocused, which combines the request with the stored selected
 * flag.
 */
package com.ralretix.bomberman;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TabView extends TextView {

	private static int sLineThickness;
	private static Paint mRectPaint;
	
	private boolean mSelected = false;
	private static Drawable mFocusDrawable;
	private ColorStateList mOldTextColor;
	
	static {
		mRectPaint = new Paint();
		mRectPaint.setColor(0xFF6B96FF);
	}
	
	public TabView(Context c) {
		this(c, null);
	}
	
	public TabView(Context c, AttributeSet attrs) {
		super(c, attrs);
		
		final float density = c.getResources().getDisplayMetrics().density;
		// This field is static, so each new instance resets it from its own density: 5 dp gives 10
		// px at density 2.
		sLineThickness = (int)(5 * density);
		
		setHeight((int)(60 * density));
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		setTextSize(20);
		setLines(1);
		
		final int padding = (int)(10 * density);
		setPadding(padding, 0, padding, padding);
		setFocusable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		
		// Kept so the default colours can be restored when the highlight goes away.
		mOldTextColor = getTextColors();
	}

	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setFocused(focused);
	}
	
	private void setFocused(boolean force) {
		
		// A selected tab keeps its highlight even after a lift or a loss of focus requests false.
		if(mSelected | force) {
			if(mFocusDrawable == null) {
				mFocusDrawable = getResources().getDrawable(R.drawable.tab_focus);
			}
			setBackgroundDrawable(mFocusDrawable);
			setTextColor(0xFFFFFFFF);
		}
		else {
			setBackgroundDrawable(null);
			setTextColor(mOldTextColor);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setFocused(true);
			break;
		// A move keeps the current look. Any other action, such as a lift or a cancel, drops the
		// highlight unless the tab is selected.
		case MotionEvent.ACTION_MOVE:
			break;
			
		default:
			setFocused(false);
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setSelected(boolean selected) {
		mSelected = selected;
		setFocused(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, getHeight()-sLineThickness, getWidth(), getHeight(), mRectPaint);
	}
}
