package com.miremex.internal.wizards.svn.handlers;

import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;

/**
 * Reports the working-copy operations (add, delete, revert, resolve) to stdout, as the commit
 * handler does.
 */
public class WCEventHandler implements ISVNEventHandler {
	public void handleEvent(SVNEvent event, double progress) {
		if (event.getFile() != null)
			System.out.println(event.getAction() + "   " + event.getFile().getPath());
	}

	public void checkCancelled() throws SVNCancelException {
		// working-copy operations are short and run without a monitor
	}
}
