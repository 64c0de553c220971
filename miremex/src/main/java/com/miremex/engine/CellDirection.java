/*
 * Eight compass directions, each with an angle in radians clockwise from north: east is π/2, south
 * π.
 */
package com.miremex.engine;

public enum CellDirection {
	NORTH(Math.PI*0),
	EAST(Math.PI/2d),
	SOUTH(Math.PI*1),
	WEST(Math.PI*3/2),
	NORTHEAST(Math.PI/4),
	SOUTHEAST(Math.PI*3/4),
	SOUTHWEST(Math.PI*5/4),
	NORTHWEST(Math.PI*7/4),
	;
	
	private double angle;
	
	CellDirection(final double angle) {
		this.angle = angle;
	}
	
	public double getAngle() {
		return angle;
	}
	
}
