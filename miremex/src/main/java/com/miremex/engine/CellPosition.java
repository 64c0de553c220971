package com.miremex.engine;

import java.io.Serializable;

/**
 * hashCode() and equals() methods are not overriden, so instances are compared by identity.
 */
public class CellPosition implements Serializable {
	private static final long serialVersionUID = -3797080847707309831L;
	
	public int r;
	public int c;
	
	public CellPosition() {
		
	}
	
	/**
	 * Fields are public and mutable. Because equality is identity, equal r and c do not make two
	 * positions equal keys.
	 */
	public CellPosition(final int r, final int c) {
		this.r = r;
		this.c = c;
	}
}
