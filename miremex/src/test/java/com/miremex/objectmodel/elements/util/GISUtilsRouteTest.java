/*
 * Checks the route coordinates that a new map's provider gives between two points.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import org.junit.jupiter.api.Test;

class GISUtilsRouteTest {

	@Test
	void straightRouteOfAMapRunsFromStartToEndAsLatitudeLongitudePairs() {
		GISMap map = new GISMap("map");

		// A fresh map's provider returns only the two endpoints, start first, each as latitude
		// then longitude.
		double[] coords = GISUtils.getCoords(GISUtils.getRouteProvider(map), 52.0, 13.0, 52.1, 13.2);

		assertArrayEquals(new double[] { 52.0, 13.0, 52.1, 13.2 }, coords, 1e-9);
	}
}
