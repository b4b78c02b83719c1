/* Stand-in for AndEngine's GLES1 fork, which no registry serves: update handlers; one unregistered during an update is not run after. */
package org.anddev.andengine.engine.handler;

import java.util.ArrayList;

public class UpdateHandlerList extends ArrayList<IUpdateHandler> implements IUpdateHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler handler : toArray(new IUpdateHandler[size()])) {
			if (contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void reset() {
		for (final IUpdateHandler handler : this) {
			handler.reset();
		}
	}
}
