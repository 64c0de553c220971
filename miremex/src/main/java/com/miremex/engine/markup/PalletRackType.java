package com.miremex.engine.markup;

import com.miremex.engine.Position;

/**
 * Defines direction of cells in the rack, and their way
 * positions to locate agents.
 */
public enum PalletRackType {
	PALLET_RACK_SINGLE_AISLE_LEFT(1, 1),

	/** Single row of cells accessible from the right side. */
	PALLET_RACK_SINGLE_AISLE_RIGHT(1, 1){
		@Override
		void computePosition(PalletRack rack, int row, int position, int level, int aisle, 
				double x, double y, boolean onBothSides, Position out) {
			super.computePosition(rack, row, position, level, aisle, x, y, onBothSides, out);
			out.y = rack.depth - y;
			out.rotation = -0.5 * Math.PI;
		}
	},

	/** Single row of cells accessible from both sides. */
	PALLET_RACK_TWO_AISLES(2, 1) {
		@Override
		void computePosition(PalletRack rack, int row, int position, int level, int aisle, 
				double x, double y, boolean onBothSides, Position out) {
			super.computePosition(rack, row, position, level, aisle, x, y, onBothSides, out);
			if (!onBothSides) {
				out.y = rack.depth - y;
				out.rotation = -0.5 * Math.PI;
			}
		}
	},

	/** Two rows of cells separated by aisle, cells accessible from both sides. */
	PALLET_RACK_TWO_PALLET_RACKS(1, 2) {
		@Override
		void computePosition(PalletRack rack, int row, int position, int level, int aisle, 
				double x, double y, boolean onBothSides, Position out) {
			super.computePosition(rack, row, position, level, aisle, x, y, onBothSides, out);
			if (row == 0) {
				out.y = rack.depth - y;
				out.rotation = -0.5 * Math.PI;
			}else {
				out.y = rack.depth + rack.aisleDepth + y;
			}
		}
	};
	
	private final int numberOfAisles;
	private final int numberOfRows;
	
	PalletRackType(int nAisles, int nRows) {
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
	 * Overrides run first so that they can replace y and rotation. verticalRotation is then
	 * cleared, and the rack's own rotation is added last so that the agent turns with the rack.
	 */
	final void placeInCell(PalletRack rack, int row, int position, int level, int aisle, 
			double x, double y, boolean onBothSides, Position out) {
		computePosition(rack, row, position, level, aisle, x, y, onBothSides, out);
		out.verticalRotation = 0;
		rack.toWorld(out);
		out.rotation += rack.getRotation();
	}
	
	/**
	 * Subclasses call this first and then overwrite out.y and out.rotation. For example, position
	 * 4 with cellWidth 2 and x 0.5 gives x 8.5.
	 */
	void computePosition(PalletRack rack, int row, int position, int level, int aisle, 
			double x, double y, boolean onBothSides, Position out) {
		out.x = position * rack.cellWidth + x;
		out.y = y;
		out.z = level  * rack.levelHeight;
		out.rotation = 0.5 * Math.PI;
		
		rack.addZOffset(out);
	}
}
