/* Stand-in for AndEngine's GLES1 fork, which no registry serves: how the engine takes touches. */
package org.anddev.andengine.input.touch.controller;

public interface ITouchController {
}
