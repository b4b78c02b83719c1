/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the modifiers of an item; a finished one is removed when it asks to be. */
package org.anddev.andengine.util.modifier;

import java.util.ArrayList;

public class ModifierList<T> extends ArrayList<IModifier<T>> {
	private static final long serialVersionUID = 1L;

	private final T mItem;

	public ModifierList(final T pItem) {
		mItem = pItem;
	}

	public void onUpdate(final float pSecondsElapsed) {
		for (final Object object : toArray()) {
			@SuppressWarnings("unchecked")
			final IModifier<T> modifier = (IModifier<T>) object;
			if (contains(modifier)) {
				modifier.onUpdate(pSecondsElapsed, mItem);
				if (modifier.isFinished() && modifier.isRemoveWhenFinished()) {
					remove(modifier);
				}
			}
		}
	}

	public void reset() {
		for (int i = size() - 1; i >= 0; i--) {
			get(i).reset();
		}
	}
}
