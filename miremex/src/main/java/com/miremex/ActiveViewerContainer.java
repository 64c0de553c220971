package com.miremex;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static holder for the source viewer that currently has focus and for a one-shot flag that asks
 * the next reader to keep the text offset.
 */
public class ActiveViewerContainer {
	
	private static IFocusLostable activeSourceViewer = null;
	
	/** Map key for <code>Integer</code> value defining an offset in text of source file. */
	public static final String OFFSET_VALUE = "offsetValue";
	
	/**
	 * Atomic, so a set cannot slip in between the read and the reset in getKeepOffsetFlag.
	 */
	private static AtomicBoolean keepOffsetFlag = new AtomicBoolean(false);	
	
	/** Returns active source viewer. */
	public static synchronized IFocusLostable getActiveSourceViewer() {
		return activeSourceViewer;
	}
	
	/** Sets the active source viewer. */
	public static synchronized void setActiveSourceViewer(final IFocusLostable activeJavaViewer) {
		ActiveViewerContainer.activeSourceViewer = activeJavaViewer;
	}
	
	
	/** Returns current state of <code>keepOffsetFlag</code> and resets it to false. */
	public static boolean getKeepOffsetFlag() {
		// Reading consumes the flag, so one set affects only the next caller.
		return keepOffsetFlag.getAndSet(false);
	}
	
	
	/** Sets value of <code>keepOffsetFlag</code> to <code>keepOffset</code>. */
	public static void setKeepOffsetFlag(boolean keepOffset) {
		keepOffsetFlag.set(keepOffset);
	}

}
