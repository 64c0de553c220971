/*
 * Lazily created singleton that keeps a duplicate-free list of listeners and, when asked, tells
 * each registered one to commit its changes to the model. Adding, removing and taking the snapshot
 * are synchronized on the instance, but the notification loop itself runs without the lock.
 */
package com.miremex;

import java.util.ArrayList;
import java.util.List;

public class ChangesMediator {
	
	/** List of listeners. */
	private final List<ChangesMediatorListener> listeners;
	/** Single instance of an object. */
	private static ChangesMediator instance = null;
	
	
	public static ChangesMediator get() {
		if (instance == null) {
			synchronized (ChangesMediator.class) {
				if (instance == null) {
					instance = new ChangesMediator();
				} 
			}
		} 
		return instance;
	}
	
	private ChangesMediator() {
		listeners = new ArrayList<ChangesMediatorListener>();
	}
	
	
	public synchronized void addListener(ChangesMediatorListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public synchronized void removeListener(ChangesMediatorListener listener) {
		listeners.remove(listener);
	}
	
	
	public void requestModelChangesCommit() {
		// Iterating over a copy lets a listener register or unregister during its callback without
		// a ConcurrentModificationException.
		for (ChangesMediatorListener listener : snapshotListeners()) {
			listener.commitChangesToModel();
		}
	}
	
	private synchronized ChangesMediatorListener[] snapshotListeners() {
		return listeners.toArray(new ChangesMediatorListener[listeners.size()]);
	}
}
