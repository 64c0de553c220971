/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.MercatorLoader (OpenMap is not served by a registry):
 * makes Mercator projections for ProjectionFactory.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

public class MercatorLoader {

	public Class<? extends Proj> getProjectionClass() {
		return Mercator.class;
	}

	public Proj create(LatLonPoint center, float scale, int width, int height) {
		return new Mercator(center, scale, width, height);
	}
}
