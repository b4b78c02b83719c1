/* Stand-in for AndEngine's GLES1 fork, which no registry serves: changes a particle over its life. */
package org.anddev.andengine.entity.particle.modifier;

public interface IParticleModifier extends IParticleInitializer {
}
