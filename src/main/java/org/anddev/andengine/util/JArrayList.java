/*
 * Final subclass of AbsArrayList that only passes its three constructors through to the parent.
 */
package org.anddev.andengine.util;

public final class JArrayList<E> extends AbsArrayList<E> {
	private static final long serialVersionUID = 1L;
	
	public JArrayList()
	{
		super();
	}

	public JArrayList(E... pElements) {
		super(pElements);
	}

	public JArrayList(final int pCapacity) {
		super(pCapacity);
	}
}
