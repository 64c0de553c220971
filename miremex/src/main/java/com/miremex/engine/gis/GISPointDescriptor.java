/*
 * Describes one point found by a GIS search: the name, description, category and type go to the
 * markup descriptor it extends, and the latitude and longitude are kept here, fixed at
 * construction.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

/**
 * A point found by a GIS search
 */
@MireMexInternalAPI
public class GISPointDescriptor extends GISMarkupDescriptor {

	private static final long serialVersionUID = -3090545431232941730L;

	private final double latitude;
	private final double longitude;

	public GISPointDescriptor(Long id, String name, String description, String category, String type, double latitude, double longitude) {
		super(id, name, description, category, type);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
