/*
 * Axis-aligned 2D box held as a min and a max point. A box without points is invalid until the
 * first add sets both corners, and each later add stretches them. Constructors build a box from
 * corners, a copy, point lists or a centre and radius, and z values are ignored.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

import java.io.Serializable;

@MireMexInternalAPI
public final class BoundingRectangle implements Serializable
{
	private static final long serialVersionUID = -5482883059523967614L;

	private Point min;
	private Point max;

	BoundingRectangle(final double minX, final double minY, final double maxX, final double maxY) {
		min = new Point();
		max = new Point();
		min.x = minX;
		min.y = minY;
		max.x = maxX;
		max.y = maxY;
	}

	BoundingRectangle(final BoundingRectangle br) {
		// Creates new corner points, so the copy shares nothing with br; br must be valid because
		// its corners are read directly.
		this(br.min.x, br.min.y, br.max.x, br.max.y);
	}

	BoundingRectangle() {
	}

	BoundingRectangle(final Point[] points){
		if(points == null || points.length == 0)
		{
			// this rectangle is not valid
			return;
		}
		// A null or empty array leaves the box invalid; otherwise each point's x and y are added
		// in turn.
		for (Point point : points) add(point.x, point.y);
	}

	BoundingRectangle(final Iterable<Point> points){
		points.forEach(p -> add(p.x, p.y));
	}

	BoundingRectangle(final double x, final double y, final double radius){
		// A centre of (10, 20) with radius 5 gives x from 5 to 15 and y from 15 to 25.
		this(x - radius, y - radius, x + radius, y + radius);
	}

	boolean isValid(){
		return min != null && max != null;
	}

	@MireMexInternalAPI
	public double getMinX(){
		// Meaningful only on a valid box, since min and max are null until the first point is
		// added.
		return min.x;
	}
	@MireMexInternalAPI
	public double getMinY(){
		return min.y;
	}
	@MireMexInternalAPI
	public double getMaxX(){
		return max.x;
	}
	@MireMexInternalAPI
	public double getMaxY(){
		return max.y;
	}

	@MireMexInternalAPI
	public void add(final BoundingRectangle br)
	{
		// A null or invalid box adds nothing; adding both corners of a valid one covers all of it.
		if(br == null || !br.isValid())
		{
			return;
		}
		add(br.max.x, br.max.y);
		add(br.min.x, br.min.y);
	}

	@MireMexInternalAPI
	public void add(final double x, final double y){
		if(!isValid())
		{
			// The first point gives a zero-size box, with separate Point objects for min and max
			// so that later updates to one do not move the other.
			min = new Point(x,y);
			max = new Point(x,y);
		}
		else
		{
			if(x < min.x) min.x = x;
			if(x > max.x) max.x = x;
			if(y < min.y) min.y = y;
			if(y > max.y) max.y = y;
		}
	}

	@MireMexInternalAPI
	public BoundingRectangle expandByOffset(final double off)
	{
		if (!isValid()) {
			// An invalid box becomes a square around the origin (off 3 gives -3 to 3); a valid one
			// moves each side out by off, and a negative off shrinks it. Returns this for
			// chaining.
			min = new Point(-off,-off);
			max = new Point(off, off);
		} else {
			min.x -= off; min.y -= off;
			max.x += off; max.y += off;
		}
		return this;
	}
}
