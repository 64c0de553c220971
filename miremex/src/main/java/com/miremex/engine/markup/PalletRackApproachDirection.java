package com.miremex.engine.markup;

/**
 * The direction from which the forklift can reach the cell.
 *
 * @see PalletRack
 *
 */
public enum PalletRackApproachDirection {
	/** The pallet can be picked from the left aisle. */
	APPROACH_FROM_LEFT_AISLE,
	
	/** The pallet can be picked from the right aisle. */
	APPROACH_FROM_RIGHT_AISLE,
	
	/** The pallet can be picked from both aisles. */
	APPROACH_FROM_BOTH_AISLES;
}
