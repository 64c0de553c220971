package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.libraries.modules.level_system.Constraint;

/**
 * A straight passage between two neighbouring polygons of a navigation mesh. Facing the passage
 * from the polygon it is seen from, {@code left} is its first end and {@code right} its second.
 */
public interface INavMeshPortal {

	/** The constraint lying on the passage, or null. */
	Constraint getConstraint();

	/** The length of the passage in pixels. */
	double getWidthInPx();

	/** The length of the passage in the given units. */
	double getWidth(LengthUnits units);

	/** The point at the given distance from the left end, written into {@code out} when it is not null. */
	Point getLeft(double distance, LengthUnits units, Point out);

	/** The point at the given distance from the right end, written into {@code out} when it is not null. */
	Point getRight(double distance, LengthUnits units, Point out);

	/** The first end of the passage. */
	Point getLeft();

	/** The second end of the passage. */
	Point getRight();
}
