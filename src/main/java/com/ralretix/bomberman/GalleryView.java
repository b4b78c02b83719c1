/*
 * Draws a list of bitmaps of the first bitmap's size as a grid with white lines and lets the user
 * pick one by touch. onDraw computes the column count from the view width and stores it, and
 * onTouchEvent uses that count to map a touch to an index, so touches are refused until the first
 * draw. A press highlights a cell, and lifting in the same cell makes it the selection and calls
 * the listener. The selected and pressed bitmaps are kept so that setAdapter can find them again
 * in a new list.
 */
package com.ralretix.bomberman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public final class GalleryView extends View {

	private List<Bitmap> mAdapter;

	private int mSelectedIndex = -1;
	private int mPressedIndex = -1;
	private SelectionListener mListener;
	private Bitmap mSelectedBmd = null;
	private Bitmap mPressedBmd = null;
	private int mColumns;
	private int mRows;
	
	private static Paint sPaint;
	private static int MARGIN = 10;
	private static final Paint sSelectPaint = new Paint();
	
	static {
		
		sSelectPaint.setColor(0xFF00FF00);
		sSelectPaint.setStyle(Paint.Style.FILL);
	}
	
    public GalleryView(Context context) {
        super(context);
        init();
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
    	if(sPaint == null) {
    		final float density = getResources().getDisplayMetrics().density;
    		
    		sPaint = new Paint();
    		sPaint.setColor(Color.WHITE);
    		sPaint.setStrokeWidth(4*density);
    		
    		// MARGIN is static and is scaled here only when sPaint is still null, so the density
    		// is applied once for all instances.
    		MARGIN *= density;
    	}
    }

    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// No grid before the first draw
		if(mAdapter == null || mAdapter.isEmpty() || mColumns == 0) return false;
		
		// Uses the same cell width as onDraw, and the first bitmap's height plus MARGIN as the row
		// height. With width 300, 3 columns and bitmaps 80 high with margin 10, a touch at (250,
		// 100) gives column 2, row 1 and index 5.
		int column = (int)x / (getWidth()/mColumns);
		int row = (int)y / (mAdapter.get(0).getHeight()+MARGIN);
		int bmdIndex = column + mColumns*row;
		
		switch(event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			if(bmdIndex != mSelectedIndex && column < mColumns && bmdIndex < mAdapter.size()) {
				mPressedIndex = bmdIndex;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// The selection changes only when the finger lifts in the cell it pressed. Either way
			// the press is cleared.
			if(mPressedIndex == bmdIndex) {
				mSelectedIndex = mPressedIndex;
				
				if(mListener != null) {
					mListener.onSelectionChanged(mSelectedIndex);
				}
			}
			mPressedIndex = -1;
			invalidate();
			break;
		}
		
		if(mSelectedIndex >= 0 && mSelectedIndex < mAdapter.size()) {
			mSelectedBmd = mAdapter.get(mSelectedIndex);
		}
		else {
			mSelectedBmd = null;
		}
		
		if(mPressedIndex >= 0 && mPressedIndex < mAdapter.size()) {
			mPressedBmd = mAdapter.get(mPressedIndex);
		}
		else {
			mPressedBmd = null;
		}
		
		return true;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mAdapter == null || mAdapter.isEmpty()) return;
		
		final int childWidth = mAdapter.get(0).getWidth();
		final int childHeight = mAdapter.get(0).getHeight();
		
		final int gridWidth = childWidth + MARGIN;
		final int gridHeight = childHeight + MARGIN;
		
		// With width 300, bitmaps 80 wide and MARGIN 10: (300-10)/90 gives 3 columns, each 100
		// wide, so each bitmap is centred 10 pixels from its cell edge.
		mColumns = (getWidth()-MARGIN) / gridWidth; 
		final int width = getWidth() / mColumns;
		
		// Rounds up, so 7 bitmaps in 3 columns take 3 rows.
		mRows = mAdapter.size() / mColumns + (mAdapter.size() % mColumns > 0 ? 1 : 0);
		final int height = gridHeight;
		
		final int offsetX = (width - childWidth) / 2;
		final int offsetY = (height - childHeight) / 2;
		
		final int l = mAdapter.size();
		for(int i=0; i<l; i++) {
			
			// Which column and row are we in?
			final int row = i / mColumns;
			final int column = i % mColumns;
			
			// Bitmaps part of selection are highlighted
			if(i == mPressedIndex || i == mSelectedIndex) {
				canvas.drawRect(column*width, row*height, column*width+width, row*height+height, sSelectPaint);
			}
			
			// Draw the bitmap
			final Bitmap bmd = mAdapter.get(i);
			canvas.drawBitmap(bmd, column*width+offsetX, row*height+offsetY, null);
		}
		
		// Draw horizontal lines
		for(int i=0; i<=mRows; i++) {
			final int y = i*height;
			canvas.drawLine(0, y, getWidth(), y, sPaint);
		}

		// Draw vertical lines
		for(int i=0; i<=mColumns; i++) {
			final int x = i*width;
			canvas.drawLine(x, 0, x, mRows*height, sPaint);
		}
	}
	
	public List<Bitmap> getAdapter() {
		return mAdapter;
	}
	
	public void setAdapter(List<Bitmap> adapter) {
		
		// Set the new adapter
		mAdapter = adapter;
		
		// Update selected bimd if we had one
		if(mSelectedIndex != -1) {
			// indexOf gives -1 when the old bitmap is not in the new list, which clears the
			// selection.
			mSelectedIndex = mAdapter.indexOf(mSelectedBmd);
		}
		
		// Update pressed bimd if we had one
		if(mPressedIndex != -1) {
			mPressedIndex = mAdapter.indexOf(mPressedBmd);
		}
		
		// Notify the selection listener if set
		if(mListener != null) {
			mListener.onSelectionChanged(mSelectedIndex);
		}
		
		invalidate();
	}
	
	public void setSelectedChangedListener(SelectionListener listener) {
		mListener = listener;
	}
	
	public int getSelectedIndex() {
		return mSelectedIndex;
	}
	
	public void setSelectedIndex(int bmdIndex) {
		
		// Update
		mSelectedIndex = bmdIndex;
		mSelectedBmd = mAdapter != null && bmdIndex >= 0 && bmdIndex < mAdapter.size() ? mAdapter.get(bmdIndex) : null;
		
		// Invalidate the view
		invalidate();
	}
	
	public interface SelectionListener {
		public void onSelectionChanged(int bmdIndex);
	}
}
