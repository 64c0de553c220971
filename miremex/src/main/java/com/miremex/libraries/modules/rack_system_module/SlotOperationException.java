package com.miremex.libraries.modules.rack_system_module;

/**
 * An internal error of a reservation or placement in one slot of a rack.
 */
class SlotOperationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final SlotPointer slot;

	SlotOperationException(String message, SlotPointer slot) {
		super(message + " (" + slot + ")");
		this.slot = slot;
	}

	SlotPointer getSlot() {
		return slot;
	}
}
