package com.miremex.engine.markup;

/**
 * An enum representing possible modes of transfers between elevators.
 */
public enum ElevatorTransferMode {
	/**
	 * Automatic transfer
	 */
	TRANSFER_MODE_AUTOMATIC,
	/**
	 * Manual transfer
	 */
	TRANSFER_MODE_MANUAL,
}
