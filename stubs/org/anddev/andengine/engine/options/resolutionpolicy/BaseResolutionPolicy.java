/* Stand-in for AndEngine's GLES1 fork, which no registry serves: how the render view is sized. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public abstract class BaseResolutionPolicy {
}
