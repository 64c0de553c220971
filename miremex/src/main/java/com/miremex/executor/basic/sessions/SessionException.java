/*
 * Checked exception for session failures, built from either a message or a wrapped cause.
 */
package com.miremex.executor.basic.sessions;

public class SessionException extends Exception {

	private static final long serialVersionUID = -83454167169101684L;
	
	public SessionException(String message) {
		super(message);
	}
	
	public SessionException(Throwable cause) {
		super(cause);
	}

}
