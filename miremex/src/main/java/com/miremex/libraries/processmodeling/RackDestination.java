package com.miremex.libraries.processmodeling;

/**
 * Where the resource units of {@link RackPick} and {@link RackStore} go at the rack: the base of
 * the cell, the aisle next to it, or the level of the cell.
 */
public enum RackDestination {
	DEST_CELL_BASE, DEST_AISLE, DEST_CELL_LEVEL
}
