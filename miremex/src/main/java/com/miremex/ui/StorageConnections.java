package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;

/**
 * Whether a storage's connection point lies on a path.
 */
public class StorageConnections {

	private StorageConnections() {
	}

	/**
	 * @return whether the path passes through the storage's connection point, its target side
	 *         when toTarget is true, else its source side
	 */
	public static boolean isConnected(Path path, OMStorage storage, boolean toTarget) {
		double[] p = PointDistanceUtilities.getConnectionPoint(storage, toTarget);
		// within half the drawn width of the path, at least one pixel
		return p != null && RoadSegmentUtilities.containsPoint(path, p[0], p[1], Math.max(path.getLineWidth() / 2, 1));
	}
}
