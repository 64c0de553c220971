package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

/**
 * The data of a straight segment of a GIS route
 */
@MireMexInternalAPI
public class GISMarkupSegmentLineDescriptor extends GISMarkupSegmentDescriptor {

	private static final long serialVersionUID = 6416113993925770011L;

	public GISMarkupSegmentLineDescriptor(double sLat, double sLon, double eLat, double eLon, double length) {
		super(sLat, sLon, eLat, eLon, length);
	}
}
