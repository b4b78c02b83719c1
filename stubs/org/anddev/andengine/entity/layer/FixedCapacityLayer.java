/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a layer of a fixed capacity. */
package org.anddev.andengine.entity.layer;

public class FixedCapacityLayer extends DynamicCapacityLayer {
	public FixedCapacityLayer(final int pCapacity) {
		super(pCapacity);
	}
}
