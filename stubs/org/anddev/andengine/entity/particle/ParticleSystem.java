/* Stand-in for AndEngine's GLES1 fork, which no registry serves: holds its emitter, initializers and modifiers; as nothing is shown, it emits nothing. */
package org.anddev.andengine.entity.particle;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.particle.emitter.IParticleEmitter;
import org.anddev.andengine.entity.particle.modifier.IParticleInitializer;
import org.anddev.andengine.entity.particle.modifier.IParticleModifier;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * AndEngine's ParticleSystem spawns, moves and draws particles on each update; this stub only
 * stores its arguments and lists, so no particle ever appears.
 */
public class ParticleSystem extends Entity {
	private final IParticleEmitter mParticleEmitter;
	private final float mRateMinimum;
	private final float mRateMaximum;
	private final int mParticlesMaximum;
	private final TextureRegion mTextureRegion;
	private final ArrayList<IParticleInitializer> mParticleInitializers = new ArrayList<IParticleInitializer>();
	private final ArrayList<IParticleModifier> mParticleModifiers = new ArrayList<IParticleModifier>();

	public ParticleSystem(final IParticleEmitter pParticleEmitter, final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum, final TextureRegion pTextureRegion) {
		mParticleEmitter = pParticleEmitter;
		mRateMinimum = pRateMinimum;
		mRateMaximum = pRateMaximum;
		mParticlesMaximum = pParticlesMaximum;
		mTextureRegion = pTextureRegion;
	}

	public void addParticleInitializer(final IParticleInitializer pParticleInitializer) {
		mParticleInitializers.add(pParticleInitializer);
	}

	public void addParticleModifier(final IParticleModifier pParticleModifier) {
		mParticleModifiers.add(pParticleModifier);
	}
}
