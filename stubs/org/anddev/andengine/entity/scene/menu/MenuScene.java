/* Stand-in for AndEngine's GLES1 fork, which no registry serves: items laid out in a column; a touch on one selects it, lifting the finger on it hands it to the listener. */
package org.anddev.andengine.entity.scene.menu;

import java.util.ArrayList;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.input.touch.TouchEvent;

public class MenuScene extends CameraScene {
	private final ArrayList<IMenuItem> mMenuItems = new ArrayList<IMenuItem>();
	private IOnMenuItemClickListener mOnMenuItemClickListener;
	private IMenuItem mSelectedMenuItem;

	public MenuScene(final Camera pCamera) {
		super(2, pCamera);
	}

	public void addMenuItem(final IMenuItem pMenuItem) {
		mMenuItems.add(pMenuItem);
		getTopLayer().addEntity(pMenuItem);
	}

	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pOnMenuItemClickListener) {
		mOnMenuItemClickListener = pOnMenuItemClickListener;
	}

	/** Centres the items in a column on the camera. */
	public void buildAnimations() {
		float height = 0;
		for (final IMenuItem item : mMenuItems) {
			height += item.getHeight();
		}
		float y = (mCamera.getHeight() - height) / 2;
		for (final IMenuItem item : mMenuItems) {
			item.setPosition((mCamera.getWidth() - item.getWidth()) / 2, y);
			y += item.getHeight();
		}
	}

	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		IMenuItem touched = null;
		for (final IMenuItem item : mMenuItems) {
			if (item.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
				touched = item;
			}
		}
		if (mSelectedMenuItem != null && mSelectedMenuItem != touched) {
			mSelectedMenuItem.onUnselected();
			mSelectedMenuItem = null;
		}
		if (touched == null) {
			return false;
		}
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			touched.onUnselected();
			mSelectedMenuItem = null;
			if (mOnMenuItemClickListener != null) {
				final float[] local = touched.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
				return mOnMenuItemClickListener.onMenuItemClicked(this, touched, local[0], local[1]);
			}
		} else if (mSelectedMenuItem != touched) {
			touched.onSelected();
			mSelectedMenuItem = touched;
		}
		return true;
	}

	/** Leaves the parent scene and resets the menu for its next showing. */
	@Override
	public void back() {
		super.back();
		getBottomLayer().reset();
		getTopLayer().reset();
		buildAnimations();
	}

	public static interface IOnMenuItemClickListener {
		public boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}
}
