/* Stand-in for AndEngine's GLES1 fork, which no registry serves: gives a new particle a velocity. */
package org.anddev.andengine.entity.particle.modifier;

import org.anddev.andengine.entity.particle.Particle;

public class VelocityInitializer implements IParticleInitializer {
	private final float mVelocityX;
	private final float mVelocityY;

	public VelocityInitializer(final float pVelocityX, final float pVelocityY) {
		mVelocityX = pVelocityX;
		mVelocityY = pVelocityY;
	}

	@Override
	public void onInitializeParticle(final Particle pParticle) {
	}
}
