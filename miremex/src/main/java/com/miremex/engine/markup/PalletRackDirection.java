package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Defines direction of cells in the rack, and their way
 * positions to locate agents.
 * 
 * @see PalletRackType
 *
 */
public enum PalletRackDirection {
	/**
	 * Base placement with no override: cells run along x and the agent faces -π/2.
	 */
	PALLET_RACK_NO_DIRECTION(2, 1),
	/**
	 * Measures depth from the far edge and turns the agent to face +π/2, opposite to the base
	 * placement.
	 */
	PALLET_RACK_RIGHT_TO_LEFT(2, 1){
		@Override
		void computePosition(PalletRack rack, int aisle, int column, int level, double itemPositionOnCell, double itemHeightAboveCellLevel,
				boolean onBothHeights, Position out) {
			super.computePosition(rack, aisle, column, level, itemPositionOnCell, itemHeightAboveCellLevel, onBothHeights, out);
			out.y = rack.depth - itemHeightAboveCellLevel;
			out.rotation = 0.5 * Math.PI;
		}
	},
	PALLET_RACK_LEFT_TO_RIGHT(2, 1);
	
	private final int numberOfAisles;
	private final int numberOfRows;
	
	PalletRackDirection(int nAisles, int nRows) {
		this.numberOfAisles = nAisles;
		this.numberOfRows = nRows;
	}

	/** Returns number of aisles between pallet cells. */
	public int numberOfAisles() {
		return numberOfAisles;
	}

	/** Returns number of horizontal rows of pallet cells. */
	public int numberOfRows() {
		return numberOfRows;
	}

	/**
	 * verticalRotation is cleared before toWorld so that no tilt from an earlier use of out
	 * carries into world coordinates.
	 */
	final void placeInCell(PalletRack rack, int aisle, int column, int level, 
			double x, double y, boolean onBothSides, Position out) {
		computePosition(rack, aisle, column, level, x, y, onBothSides, out);
		out.verticalRotation = 0;
		rack.toWorld(out);
	}
	
	/**
	 * Local cell coordinates, e.g. column 3, cellWidth 2, x 0.5 gives x 6.5, and level 2,
	 * levelHeight 1.5 gives z 3.
	 */
	void computePosition(PalletRack rack, int aisle, int column, int level, 
			double x, double y, boolean onBothSides, Position out) {
		out.x = column * rack.cellWidth + x;
		out.y = y;
		out.z = level  * rack.levelHeight;
		out.rotation = -0.5 * Math.PI;
	}
}
