/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a shape: an entity with a position, size, colour and modifiers that can be touched. */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.util.modifier.IModifier;

public interface IShape extends IEntity, Scene.ITouchArea {
	public float getX();

	public float getY();

	public void setPosition(float pX, float pY);

	public float getWidth();

	public float getHeight();

	public float getAlpha();

	public void setAlpha(float pAlpha);

	public void setScale(float pScale);

	public void addShapeModifier(IModifier<IShape> pShapeModifier);

	public boolean removeShapeModifier(IModifier<IShape> pShapeModifier);
}
