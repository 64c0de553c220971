package com.miremex.lib.ioutil;

import java.util.function.Function;

/**
 * Wrapper that creates specified exceptions
 * @param <E> - type of exception to be created
 */
public final class ExceptionFactory<E extends Exception> {
	/**
	 * One function per constructor shape, so callers can build E either from a message or from a
	 * cause.
	 */
	private final Function<String, E>     createWithMessage;
	private final Function<Throwable, E>  createWithCause;

	public ExceptionFactory(Function<String, E> createWithMessage, Function<Throwable, E> createWithCause) {
		this.createWithMessage = createWithMessage;
		this.createWithCause   = createWithCause;
	}

	public E create(String message) {
		return createWithMessage.apply(message);
	}

	public E create(Throwable cause) {
		return createWithCause.apply(cause);
	}

}
