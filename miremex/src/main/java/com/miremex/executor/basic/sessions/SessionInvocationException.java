/*
 * A SessionException that only wraps an underlying cause and never carries its own message.
 */
package com.miremex.executor.basic.sessions;

public class SessionInvocationException extends SessionException {
	private static final long serialVersionUID = 295874297617850214L;
	
	public SessionInvocationException(Throwable cause) {
		super(cause);
	}

}
