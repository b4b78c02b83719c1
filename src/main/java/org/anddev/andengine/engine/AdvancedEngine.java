/*
 * Wraps the engine's update so that each call to the base onUpdate gets a step whose length lies
 * between bounds derived from a minimum and a maximum frame rate. Short frames are padded by
 * sleeping, and long frames are split into several updates.
 */
package org.anddev.andengine.engine;

import org.anddev.andengine.engine.options.EngineOptions;

public class AdvancedEngine extends Engine {

	/**
	 * The lowest proportion and highest step length.
	 */
	private long mMaxStepLength;

	/**
	 * The highest proportion and lowest step length.
	 */
	private long mMinStepLength;

	public AdvancedEngine(final EngineOptions pEngineOptions, int pMinFps, int pMaxFps) {
		super(pEngineOptions);
		// Step lengths are nanoseconds per frame: pMinFps 20 gives a 50,000,000 ns maximum step,
		// and pMaxFps 60 gives a 16,666,666 ns minimum. Both rates must be non-zero, or the
		// integer division throws.
		mMaxStepLength = 1000000000L / pMinFps;
		mMinStepLength = 1000000000L / pMaxFps;
	}
	
	@Override
	protected boolean onUpdate(long pNanosecondsElapsed) throws InterruptedException {
		if (pNanosecondsElapsed < mMinStepLength) {
			final long sleepTimeNS = this.mMinStepLength - pNanosecondsElapsed;
			final long sleepTimeMilli = sleepTimeNS / 1000000L;
			// Thread.sleep takes whole milliseconds plus a nanosecond remainder in 0–999999, hence
			// the split.
			final int sleepTimeNano = (int) (sleepTimeNS - (sleepTimeMilli * 1000000L));

			Thread.sleep(sleepTimeMilli, sleepTimeNano);

			pNanosecondsElapsed += sleepTimeNS;

			return super.onUpdate(pNanosecondsElapsed);
		} else if (pNanosecondsElapsed > mMaxStepLength) {
			boolean aborted = false;
			// With a 50 ms maximum step, 120 ms elapsed runs updates of 50 and 50 in the loop,
			// then 20 after it. Any true result is kept by OR-ing.
			while (pNanosecondsElapsed > mMaxStepLength) {
				aborted |= super.onUpdate(mMaxStepLength);
				pNanosecondsElapsed -= mMaxStepLength;
			}
			
			aborted |= super.onUpdate(pNanosecondsElapsed);
			return aborted;
		} else {
			return super.onUpdate(pNanosecondsElapsed);
		}
	}
}
