/*
 * Holds a bounded stack of reusable objects: obtain pops the last recycled one or calls
 * newInstance when empty; recycle pushes until full.
 */
package org.anddev.andengine.util.pool;

public abstract class FastPool<E> {
	private int mSize;
	private E[] mPool;
	public FastPool(int pMaxSize, int pInitialInstances)
	{
		@SuppressWarnings("unchecked")
		E[] tmp = (E[]) new Object[pMaxSize];
		mPool = tmp;
		for (int i = 0; i < pInitialInstances; i++)
		{
			mPool[i] = newInstance();
		}
	}
	
	public final E obtain()
	{
		if (mSize > 0)
		{
			E result = mPool[--mSize];
			// Clears the slot so handed-out objects are not retained.
			mPool[mSize] = null;
			return result;
		}
		else
		{
			return newInstance();
		}
	}
	
	public final void recycle(E pInstance)
	{
		if (mSize < mPool.length)
		{
			mPool[mSize] = pInstance;
			mSize++;
		}
	}
	
	protected abstract E newInstance();
}
