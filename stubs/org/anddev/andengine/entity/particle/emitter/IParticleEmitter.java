/* Stand-in for AndEngine's GLES1 fork, which no registry serves: where particles start. */
package org.anddev.andengine.entity.particle.emitter;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public interface IParticleEmitter extends IUpdateHandler {
	public void getPositionOffset(float[] pOffset);
}
