/*
 * Turns a polyline into straight segments, each with its start offset along the path, its
 * direction angles and, for a 3D path, its z values. The constructor builds this table and the
 * total length once. fillPosition then maps a fraction of that length to a point and heading,
 * written into a Position the caller passes in.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Path3D;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ShapePolyLine;

import java.io.Serializable;

/**
 * Used to locate an object at a given position along path
 */

class PathPositionLocator implements Serializable{

	PathPositionLocator(ShapePolyLine poly){
		// A polyline of n points gives n-1 segments, one between each pair of neighbouring points.
		segments = new Segment[poly.getNPoints()-1];
		Path3D poly3D = poly instanceof Path3D ? (Path3D)poly : null;
		double baseZ = Utils3D.getTopZ(poly);
		for (int i = 0; i < segments.length; i++) {
			Segment segment = new Segment();
			segment.startx = poly.getX() + poly.getPointDx(i);
			segment.starty = poly.getY() + poly.getPointDy(i);
			segment.endx = poly.getX() + poly.getPointDx(i + 1);
			segment.endy = poly.getY() + poly.getPointDy(i + 1);
			segment.lx = segment.endx - segment.startx;
			segment.ly = segment.endy - segment.starty;
			// Only a Path3D supplies z offsets; for other shapes lz stays 0, so lengths are
			// planar.
			if (poly3D!=null){
				segment.startz = baseZ + poly3D.getPointDz(i);
				segment.endz = baseZ + poly3D.getPointDz(i + 1);
				segment.lz = segment.endz - segment.startz;
			}
			// the segment info is ready, set some segment quantities useful later on
			segment.startLength = length;
			segment.length = Math.sqrt(segment.lx * segment.lx + segment.ly * segment.ly + segment.lz * segment.lz);
			segment.angle = Math.atan2(segment.ly, segment.lx);
			// Elevation is negated, so a rising segment gets a negative angleVertical; flat
			// segments get 0.
			segment.angleVertical = segment.lz != 0 ? -Math.atan2(segment.lz, Math.hypot(segment.lx, segment.ly)) : 0;
			segments[i] = segment;
			length += segment.length;
		}
	}
		
	/**
	 * For backward travel the fraction is mirrored first, so 0.25 backward lands where 0.75
	 * forward would.
	 */
	void fillPosition(double fraction, boolean forward, Position pos){
		if (!forward)
			fraction = 1-fraction;
		
		fraction = Utilities.limit(0, fraction, 1);
		
		double lfraction = length * fraction;
		
		// find the last segment starting at or before the given length
		for (int k = segments.length - 1; true; k--) {
			Segment segment = segments[k];
			if (lfraction >= segment.startLength && (segment.length > 0 || k == 0)) {
				lfraction -= segment.startLength;
				pos.x = segment.startx + lfraction * segment.lx / segment.length;
				pos.y = segment.starty + lfraction * segment.ly / segment.length;
				pos.z = segment.startz + lfraction * segment.lz / segment.length;
				pos.angle = segment.angle;
				pos.angleVertical = segment.angleVertical;
				// Backward travel turns the heading by pi and flips the elevation.
				if (!forward) {
					pos.angle += Math.PI;
					pos.angleVertical = -pos.angleVertical; 
				}
				return;
			}
		}
	}
		
	double getPathLength(){
		return length;
	}
	
	private static final long serialVersionUID = 1634840497780509825L;

	private Segment[] segments;
	
	// length of all segments so far
	private double length = 0;

	private class Segment implements Serializable {
		
		private static final long serialVersionUID = -20050578772564894L;
		
		double startx;
		double starty;
		double startz;
		double endx;
		double endy;
		double endz;

		double lx;
		double ly;
		double lz;
		
		double startLength;
		double length;
		double angle;
		double angleVertical;
	}

	
}
