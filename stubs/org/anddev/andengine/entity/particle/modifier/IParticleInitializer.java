/* Stand-in for AndEngine's GLES1 fork, which no registry serves: sets up a new particle. */
package org.anddev.andengine.entity.particle.modifier;

import org.anddev.andengine.entity.particle.Particle;

public interface IParticleInitializer {
	public void onInitializeParticle(Particle pParticle);
}
