package com.miremex.engine.elements;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * The data of a segment of a GIS route: its start and end (latitude, longitude, degrees) and
 * its length
 */
@MireMexInternalAPI
public abstract class GISMarkupSegmentDescriptor implements Serializable {

	private static final long serialVersionUID = -2284716051335296720L;

	public final double sLat;
	public final double sLon;
	public final double eLat;
	public final double eLon;
	public final double length;

	protected GISMarkupSegmentDescriptor(double sLat, double sLon, double eLat, double eLon, double length) {
		this.sLat = sLat;
		this.sLon = sLon;
		this.eLat = eLat;
		this.eLon = eLon;
		this.length = length;
	}
}
