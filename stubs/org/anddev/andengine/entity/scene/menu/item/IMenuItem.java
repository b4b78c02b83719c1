/* Stand-in for AndEngine's GLES1 fork, which no registry serves: an item of a MenuScene. */
package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.shape.IShape;

public interface IMenuItem extends IShape {
	public int getID();

	public void onSelected();

	public void onUnselected();
}
