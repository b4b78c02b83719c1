/* Stand-in for AndEngine's GLES1 fork, which no registry serves: runs the runnables posted to it at its next update. */
package org.anddev.andengine.engine.handler;

import java.util.ArrayList;

public class RunnableHandler implements IUpdateHandler {
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

	public synchronized void postRunnable(final Runnable pRunnable) {
		mRunnables.add(pRunnable);
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized (this) {
			runnables = mRunnables.toArray(new Runnable[mRunnables.size()]);
			mRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
	}

	@Override
	public synchronized void reset() {
		mRunnables.clear();
	}
}
