package com.miremex.graphicaleditor.editable;

/**
 * Bounds of element in drawing space is filled as: x,y - relative to parent, width, height relative to current rotated bounds. 
 * Optional interface to indicate that element model has origin in center of it's shape.
 *
 */
public interface ICenterable
{
	/**
	 * Returns double[x,y] array, which represents distance between left top bound corner and model's center in current view coords  
	 * @return non null value
	 */
	public double[] getCenterDelta();
}
