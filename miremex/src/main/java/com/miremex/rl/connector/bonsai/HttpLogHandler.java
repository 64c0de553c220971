package com.miremex.rl.connector.bonsai;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/***
 * platform-specific class.
 * <p>
 * The default handler of the session's log, where the HTTP exchange with the simulator service
 * is logged: each record is printed to the standard error stream.
 *
 */
public class HttpLogHandler extends Handler {

	public HttpLogHandler() {
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			System.err.print(getFormatter().format(record));
		}
	}

	@Override
	public void flush() {
		System.err.flush();
	}

	@Override
	public void close() {
		flush();
	}
}
