/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.ProjectionFactory (OpenMap is not served by a
 * registry): makes projections of a class through the loaders added to it.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class ProjectionFactory {

	private final List<MercatorLoader> loaders = new ArrayList<>();

	public void addProjectionLoader(MercatorLoader loader) {
		loaders.add(loader);
	}

	/**
	 * A projection of the class centred on the point, at the scale and view size.
	 *
	 * @throws IllegalArgumentException when no loader makes that class
	 */
	public Projection makeProjection(Class<? extends Projection> projectionClass, LatLonPoint center, float scale, int width, int height) {
		for (MercatorLoader loader : loaders) {
			if (projectionClass.isAssignableFrom(loader.getProjectionClass())) {
				return loader.create(center, scale, width, height);
			}
		}
		throw new IllegalArgumentException("No projection loader for " + projectionClass.getName());
	}
}
