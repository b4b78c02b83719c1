/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a modifier of a shape. */
package org.anddev.andengine.entity.shape.modifier;

import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.util.modifier.IModifier;

public interface IShapeModifier extends IModifier<IShape> {
	@Override
	public IShapeModifier clone();

	public static interface IShapeModifierListener extends IModifierListener<IShape> {
	}
}
