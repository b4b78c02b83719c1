/* Stand-in for AndEngine's GLES1 fork, which no registry serves: the render view fills the screen. */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy extends BaseResolutionPolicy {
}
