package com.ralretix.parralel;

import java.util.Iterator;
import java.util.Vector;

public class ParralelLoop {

	private static Vector<BodyAndIterator<?>> sLoops = new Vector<BodyAndIterator<?>>();

	/**
	 * One worker per available processor, started once when the class loads; the workers loop
	 * forever and are shared by every loop.
	 */
	private static ParralelLoopThread[] sThreads = new ParralelLoopThread[Runtime.getRuntime().availableProcessors()];

	static {
		for (int i = 0; i < sThreads.length; i++) {
			sThreads[i] = new ParralelLoopThread();
			sThreads[i].start();
		}
	}

	public static interface Body<E> {
		/**
		 * Called on worker threads, possibly for several elements at the same time.
		 */
		public abstract void runBody(E e);
	}

	private static class BodyAndIterator<E> {
		public Body<E> body;
		public Iterator<E> iterator;
		/* Bodies taken from the iterator and not yet finished; guarded by the iterator */
		public int running;

		public BodyAndIterator(Body<E> pBody, Iterator<E> pIterator) {
			body = pBody;
			iterator = pIterator;
		}
	}

	private static class ParralelLoopThread extends Thread {
		@Override
		public void run() {
			while (true) {
				BodyAndIterator<Object> loop = null;
				/* Check and pick, or check and wait, under one lock, so no loop is lost or missed */
				synchronized (sLoops) {
					if (sLoops.size() > 0) {
						// Every worker takes the most recently added loop, so a newer loop is
						// drained before older ones.
						loop = (BodyAndIterator<Object>) sLoops.lastElement();
					} else {
						try {
							sLoops.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (loop != null) {
					Object element = null;
					synchronized (loop.iterator) {
						if (loop.iterator.hasNext()) {
							element = loop.iterator.next();
							// A null element is skipped and not counted, so the body never
							// receives null.
							if (element != null) {
								loop.running++;
							}
						} else {
							sLoops.removeElement(loop);
							// With no bodies still running, nothing else would wake the caller, so
							// this worker does it.
							if (loop.running == 0) {
								synchronized (loop) {
									loop.notifyAll();
								}
							}
						}
					}
					if (element != null) {
						loop.body.runBody(element);
						synchronized (loop.iterator) {
							/* The last body to finish after the iterator ran out wakes the caller */
							if (--loop.running == 0 && !loop.iterator.hasNext()) {
								synchronized (loop) {
									loop.notifyAll();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Blocks until the iterator is exhausted and every body taken from it has returned.
	 */
	public static <E> void loopSync(Iterator<E> pIterator, Body<E> pBody) {
		BodyAndIterator<E> bodyAndIterator = new BodyAndIterator<E>(pBody, pIterator);

		/* Hold the lock until waiting, so the end-of-loop notification can't be missed */
		synchronized (bodyAndIterator) {
			sLoops.add(bodyAndIterator);
			synchronized (sLoops) {
				sLoops.notifyAll();
			}

			safeWait(bodyAndIterator);
		}
	}

	/**
	 * Returns at once, giving no way to wait for completion.
	 */
	public static <E> void loopASync(Iterator<E> pIterator, Body<E> pBody) {
		BodyAndIterator<E> bodyAndIterator = new BodyAndIterator<E>(pBody, pIterator);

		ParralelLoop.sLoops.add(bodyAndIterator);
		synchronized (sLoops) {
			sLoops.notifyAll();
		}
	}

	private static void safeWait(Object pWaitObj) {
		synchronized (pWaitObj) {
			try {
				pWaitObj.wait();
			} catch (InterruptedException e) {
				/*
				 * retry (hack but works)
				 */
				safeWait(pWaitObj);
			}
		}
	}
}
