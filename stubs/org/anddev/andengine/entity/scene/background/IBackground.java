/* Stand-in for AndEngine's GLES1 fork, which no registry serves: a scene's background. */
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}
