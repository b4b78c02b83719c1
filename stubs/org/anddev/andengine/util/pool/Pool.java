/* Stand-in for AndEngine's GLES1 fork, which no registry serves: keeps up to a number of recycled instances for reuse. */
package org.anddev.andengine.util.pool;

import java.util.ArrayList;

public abstract class Pool<T> {
	private final ArrayList<T> mAvailable = new ArrayList<T>();
	private final int mMaxSize;

	public Pool(final int pMaxSize, final int pInitialSize) {
		mMaxSize = pMaxSize;
		for (int i = 0; i < pInitialSize; i++) {
			mAvailable.add(newInstance());
		}
	}

	protected abstract T newInstance();

	protected abstract void recycleInstance(T pInstance);

	public T obtain() {
		if (mAvailable.isEmpty()) {
			return newInstance();
		}
		return mAvailable.remove(mAvailable.size() - 1);
	}

	/**
	 * This stub accepts null and can later hand it out from obtain, where AndEngine's pool throws.
	 */
	public void recycle(final T pInstance) {
		recycleInstance(pInstance);
		if (mAvailable.size() < mMaxSize) {
			mAvailable.add(pInstance);
		}
	}
}
