/*
 * Array-backed list with a public size field, identity lookup (containsExact) and removal of the
 * last element without shifting. Every index check is against size, not against the array's
 * capacity, and modCount is bumped on each structural change so AbstractList's iterators can
 * detect concurrent edits.
 */
package org.anddev.andengine.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * An array backed list with a public size field, identity lookups and a cheap removal of the last element.
 */
public abstract class AbsArrayList<E> extends AbstractList<E> implements RandomAccess, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Count of used slots; slots from size up to mData.length are null or spare capacity.
	 */
	public int size;
	private Object[] mData;

	public AbsArrayList() {
		this(10);
	}

	public AbsArrayList(final int pCapacity) {
		mData = new Object[pCapacity];
	}

	public AbsArrayList(final E... pElements) {
		mData = Arrays.copyOf(pElements, pElements.length, Object[].class);
		size = pElements.length;
	}

	@Override
	public int size() {
		return size;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(final int pIndex) {
		checkIndex(pIndex);
		return (E) mData[pIndex];
	}

	@SuppressWarnings("unchecked")
	@Override
	public E set(final int pIndex, final E pElement) {
		checkIndex(pIndex);
		final E old = (E) mData[pIndex];
		mData[pIndex] = pElement;
		return old;
	}

	@Override
	public boolean add(final E pElement) {
		add(size, pElement);
		return true;
	}

	@Override
	public void add(final int pIndex, final E pElement) {
		if (pIndex < 0 || pIndex > size) {
			throw new IndexOutOfBoundsException("Index: " + pIndex + ", Size: " + size);
		}
		if (size == mData.length) {
			// Grows to twice plus one, so a zero-capacity list grows to 1 and a full list of 10 to
			// 21.
			mData = Arrays.copyOf(mData, size * 2 + 1);
		}
		// Shifts the tail one slot right to open pIndex; appending at size moves nothing.
		System.arraycopy(mData, pIndex, mData, pIndex + 1, size - pIndex);
		mData[pIndex] = pElement;
		size++;
		modCount++;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E remove(final int pIndex) {
		checkIndex(pIndex);
		final E old = (E) mData[pIndex];
		size--;
		System.arraycopy(mData, pIndex + 1, mData, pIndex, size - pIndex);
		// Clears the vacated last slot so the list no longer holds the removed element.
		mData[size] = null;
		modCount++;
		return old;
	}

	public E removeLast() {
		// Nothing is shifted here, since size - pIndex is 0 after the decrement; on an empty list
		// checkIndex(-1) throws.
		return remove(size - 1);
	}

	public boolean containsExact(final Object pObject) {
		for (int i = 0; i < size; i++) {
			// Compares by ==, not equals, unlike contains.
			if (mData[i] == pObject) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void clear() {
		Arrays.fill(mData, 0, size, null);
		size = 0;
		modCount++;
	}

	private void checkIndex(final int pIndex) {
		if (pIndex < 0 || pIndex >= size) {
			throw new IndexOutOfBoundsException("Index: " + pIndex + ", Size: " + size);
		}
	}
}
