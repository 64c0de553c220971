package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * Holds coordinates of the cell in a pallet rack.
 */
public class PalletRackLocation implements Serializable {
	/** Row of the cell. */
	public int row;
	
	/** Position of the cell in the row. */
	public int position;
	
	/** Vertical level of the cell. */
	public int level;
	
	/**
	 * All three coordinates start at 0.
	 */
	public PalletRackLocation() {
		super();
	}

	public PalletRackLocation(int row, int position, int level) {
		super();
		this.row = row;
		this.position = position;
		this.level = level;
	}
	
	/**
	 * Copies the three ints, so later changes to either object do not affect the other.
	 */
	public PalletRackLocation(PalletRackLocation other) {
		this(other.row, other.position, other.level);
	}
	
	public String toString() {
		return "(" + row + ", " + position + ", " + " " + level + ")";
	}
	
	/**
	 * Keep fixed so that stored instances still deserialize.
	 */
	private static final long serialVersionUID = -5177548681075337819L;
}
