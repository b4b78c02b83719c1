/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a change applied to an item over time. */
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	public void reset();

	public boolean isFinished();

	public boolean isRemoveWhenFinished();

	public void setRemoveWhenFinished(boolean pRemoveWhenFinished);

	public float getDuration();

	public void onUpdate(float pSecondsElapsed, T pItem);

	public IModifierListener<T> getModifierListener();

	public void setModifierListener(IModifierListener<T> pModiferListener);

	public IModifier<T> clone();

	public static interface IModifierListener<T> {
		public void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
