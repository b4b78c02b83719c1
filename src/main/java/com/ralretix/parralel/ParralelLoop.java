package com.ralretix.parralel;

import java.util.Iterator;
import java.util.Vector;

public class ParralelLoop {

	private static Vector<BodyAndIterator<?>> sLoops = new Vector<BodyAndIterator<?>>();

	private static ParralelLoopThread[] sThreads = new ParralelLoopThread[Runtime.getRuntime().availableProcessors()];

	static {
		for (int i = 0; i < sThreads.length; i++) {
			sThreads[i] = new ParralelLoopThread();
			sThreads[i].start();
		}
	}

	public static interface Body<E> {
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
				BodyAndIterator<Object> list = null;
				/* Check and pick, or check and wait, under one lock, so no loop is lost or missed */
				synchronized (sLoops) {
					if (sLoops.size() > 0) {
						list = (BodyAndIterator<Object>) sLoops.lastElement();
					} else {
						try {
							sLoops.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (list != null) {
					Object element = null;
					synchronized (list.iterator) {
						if (list.iterator.hasNext()) {
							element = list.iterator.next();
							if (element != null) {
								list.running++;
							}
						} else {
							sLoops.removeElement(list);
							if (list.running == 0) {
								synchronized (list) {
									list.notifyAll();
								}
							}
						}
					}
					if (element != null) {
						list.body.runBody(element);
						synchronized (list.iterator) {
							/* The last body to finish after the iterator ran out wakes the caller */
							if (--list.running == 0 && !list.iterator.hasNext()) {
								synchronized (list) {
									list.notifyAll();
								}
							}
						}
					}
				}
			}
		}
	}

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
