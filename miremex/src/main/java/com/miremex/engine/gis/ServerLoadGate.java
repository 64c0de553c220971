package com.miremex.engine.gis;

/**
 * Spares a GIS server that fails: after a request ends in an error, no request goes to the server
 * until its recovery time has passed.
 */
class ServerLoadGate {

	/** Milliseconds the server is given to recover after an error */
	private final long recoveryTimeout;

	private volatile long closedUntil;

	ServerLoadGate(long recoveryTimeout) {
		this.recoveryTimeout = recoveryTimeout;
	}

	boolean isAvailable() {
		return System.currentTimeMillis() >= closedUntil;
	}

	/**
	 * Passes the result of a request on; an error closes the gate for the recovery time
	 */
	<R extends AbstractGISResult> R guard(R result) {
		if (result.isError()) {
			closedUntil = System.currentTimeMillis() + recoveryTimeout;
		}
		return result;
	}
}
