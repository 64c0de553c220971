/*
 * Declares one geometric segment of a markup shape with settable start and end points. It gives
 * its length and answers queries for squared distance, nearest point and the offset of a location
 * along it.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomAliasProposal;
import com.miremex.engine.Point;

import java.awt.geom.Path2D;

public interface IMarkupSegment {

	public double length();
	/**
	 * These getters take an outPoint to receive the result, so a caller can reuse one Point.
	 */
	public Point getStart(Point outPoint);
	public Point getEnd(Point outPoint);
	public void  setStart(Point a);
	public void  setEnd(Point b);

	public double getDistanceSq(Point p);
	public double getDistanceSq(double x, double y);

	public double getNearestPoint(Point p, Point outPoint);

	@MireMexCustomAliasProposal(params={"latitude1","longitude1","latitude2","longitude2","out"})
	public double getNearestPointOnRay2D(double x1, double y1, double x2, double y2, Point outPoint);

	@MireMexCustomAliasProposal(params={"latitude","longitude"})
	public double getOffsetOfPoint(double latitude, double longitude);

	void setStartNextTo(IMarkupSegment segment);

	@Deprecated
	public void addTo(Path2D path);

}
