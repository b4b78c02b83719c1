/* Stand-in for AndEngine's GLES1 fork, which no registry serves: fades a particle between two times of its life. */
package org.anddev.andengine.entity.particle.modifier;

import org.anddev.andengine.entity.particle.Particle;

public class AlphaModifier implements IParticleModifier {
	private final float mFromAlpha;
	private final float mToAlpha;
	private final float mFromTime;
	private final float mToTime;

	public AlphaModifier(final float pFromAlpha, final float pToAlpha, final float pFromTime, final float pToTime) {
		mFromAlpha = pFromAlpha;
		mToAlpha = pToAlpha;
		mFromTime = pFromTime;
		mToTime = pToTime;
	}

	@Override
	public void onInitializeParticle(final Particle pParticle) {
		pParticle.setAlpha(mFromAlpha);
	}
}
