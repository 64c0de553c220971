/*
 * Lists the two pathfinding algorithm choices, ASTARBI and DIJKSTRABI.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum PathfindingAlgorithmEnum {
	ASTARBI, DIJKSTRABI
}
