/*
 * Lazily created singleton holding a duplicate-free list of listeners, where a properties-update
 * request calls updateProperties on each registered one.
 */
package com.miremex;

import java.util.ArrayList;
import java.util.List;

public class LibrariesLinkMediator {
	
	/** List of listeners. */
	private final List<LibrariesLinkListener> listeners;
	/** Single instance of an object. */
	private static LibrariesLinkMediator instance = null;
	
	
	public static LibrariesLinkMediator get() {
		if (instance == null) {
			synchronized (LibrariesLinkMediator.class) {
				if (instance == null) {
					instance = new LibrariesLinkMediator();
				} 
			}
		} 
		return instance;
	}
	
	private LibrariesLinkMediator() {
		listeners = new ArrayList<LibrariesLinkListener>();
	}
	
	
	public synchronized void addListener(LibrariesLinkListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public synchronized void removeListener(LibrariesLinkListener listener) {
		listeners.remove(listener);
	}
	
	
	public void requestForPropertiesUpdate() {
		// Listeners are called outside the lock, over an array copied under it. A callback may add
		// or remove listeners without disturbing this pass, and a slow callback does not block
		// registration.
		for (LibrariesLinkListener listener : snapshotListeners()) {
			listener.updateProperties();
		}
	}
	
	private synchronized LibrariesLinkListener[] snapshotListeners() {
		return listeners.toArray(new LibrariesLinkListener[listeners.size()]);
	}
}
