package com.miremex.actions.model;

/**
 * <p>ExportException class.</p>
 *
 */
public class ExportException extends Exception
{
	/**
	 * <p>Constructor for ExportException.</p>
	 */
	public ExportException() { }
	
	/**
	 * <p>Constructor for ExportException.</p>
	 *
	 * @param message a {@link java.lang.String} object
	 * @param cause a {@link java.lang.Throwable} object
	 */
	public ExportException(String message, Throwable cause)	{
		// The cause is kept so the underlying failure's stack trace is reported with the export
		// error.
		super(message, cause);
	}

	/**
	 * <p>Constructor for ExportException.</p>
	 *
	 * @param message a {@link java.lang.String} object
	 */
	public ExportException(String message) {
		super(message);
	}

	/**
	 * <p>Constructor for ExportException.</p>
	 *
	 * @param cause a {@link java.lang.Throwable} object
	 */
	public ExportException(Throwable cause) {
		super(cause);
	}
}
