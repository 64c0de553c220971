package com.miremex.graphicaleditor;

import com.miremex.util.ModifiablePair;

import java.util.HashMap;

/**
 * Coalesces updates. While blocked, update() only marks the element; the outermost unblock then
 * runs each marked Updateable once.
 */
public class UpdateManager {
	
	/** Instance. */
	private static UpdateManager instance = null;
	
	/** Block counter. */
	private static int blockCount = 0;
	
	/**
	 * Update coalescing.
	 */
	public static void blockUpdates() {
		blockCount++;
	}
	
	/**
	 * Update coalescing.
	 */
	public static void unblockUpdates() {
		// Only the outermost unblock (count 1) flushes. The count never drops below zero, so
		// surplus unblocks are ignored.
		if (blockCount == 1 && instance != null) {
			boolean pending = true;
			while (pending) {
				pending = false;
				for (ModifiablePair<Boolean, Updateable> pair : instance.pairs.values()) {
					if (pair.getFirst()) {
						pair.setFirst(false);
						pair.getSecond().update();
						pending = true;
					}
				}
			}
		}
		
		if (blockCount > 0) {
			blockCount--;
		}
	}
	
	/**
	 * Get manager.
	 * 
	 * @return UpdateManager
	 */
	public static UpdateManager getUpdateManager() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		
		return instance;
	}
	
	/** Temporary pairs. */
	private HashMap<Object, ModifiablePair<Boolean, Updateable>> pairs;
	
	/** Constructor. */
	private UpdateManager() {
		pairs = new HashMap<Object, ModifiablePair<Boolean, Updateable>>();
	}
	
	/**
	 * Update manager registration.
	 * 
	 * @param element Object
	 * @param updateable Updateable interface realization
	 */
	public void register(Object element, Updateable updateable) {
		// Re-registering an element replaces its entry and clears any pending mark.
		pairs.put(element, new ModifiablePair<Boolean, Updateable>(false, updateable));
	}
	
	/**
	 * Update manager unregistration.
	 * 
	 * @param element Object
	 */
	public void unregister(Object element) {
		pairs.remove(element);
	}
	
	/**
	 * Update.
	 * 
	 * @param element Object
	 */
	public void update(Object element) {
		if (blockCount == 0) {
			// The element must be registered first; an unknown element makes get return null and
			// throws NullPointerException.
			pairs.get(element).getSecond().update();
		} else {
			pairs.get(element).setFirst(true);
		}
	}
}
