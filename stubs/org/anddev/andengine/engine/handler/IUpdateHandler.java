/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a handler that the engine's clock updates. */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);

	public void reset();
}
