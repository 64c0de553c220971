package com.miremex.libraries.modules.rack_system_module;

/**
 * An internal error of a reservation or placement in one bay of a rack.
 */
class BayOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final BayPointer bay;

	BayOperationException(String message, BayPointer bay) {
		super(message + " (" + bay + ")");
		this.bay = bay;
	}

	BayPointer getBay() {
		return bay;
	}
}
