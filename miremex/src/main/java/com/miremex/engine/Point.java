package com.miremex.engine;

import java.io.Serializable;

/**
 * A point in 3D space (or a point on the earth: latitude as x, longitude as y).
 * The coordinates are public fields; the setters return this so that calls can be chained.
 */
public class Point implements Serializable, Cloneable
{
	private static final long serialVersionUID = -5392545632467318713L;

	public double x;

	public double y;

	public double z;

	/**
	 * Constructs a point with zero coordinates.
	 */
	public Point()
	{
	}

	public Point(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public Point(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Constructs a copy of the given point.
	 */
	public Point(Point point)
	{
		this(point.x, point.y, point.z);
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	/**
	 * The latitude of a point on the earth (its x)
	 */
	public double getLatitude()
	{
		return x;
	}

	/**
	 * The longitude of a point on the earth (its y)
	 */
	public double getLongitude()
	{
		return y;
	}

	public Point setX(double x)
	{
		this.x = x;
		return this;
	}

	public Point setY(double y)
	{
		this.y = y;
		return this;
	}

	public Point setZ(double z)
	{
		this.z = z;
		return this;
	}

	public Point setLocation(double x, double y)
	{
		this.x = x;
		this.y = y;
		return this;
	}

	public Point setLocation(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Point setLocation(Point point)
	{
		return setLocation(point.x, point.y, point.z);
	}

	/**
	 * Adds the given offsets to the coordinates.
	 */
	public Point translate(double dx, double dy, double dz)
	{
		x += dx;
		y += dy;
		z += dz;
		return this;
	}

	public Point translate(double dx, double dy)
	{
		return translate(dx, dy, 0);
	}

	/**
	 * Adds the coordinates of p to this point.
	 */
	public Point add(Point p)
	{
		return translate(p.x, p.y, p.z);
	}

	/**
	 * Subtracts the coordinates of p from this point.
	 */
	public Point sub(Point p)
	{
		return translate(-p.x, -p.y, -p.z);
	}

	/**
	 * Distance to the point with the given coordinates.
	 */
	public double distance(double x, double y, double z)
	{
		return Math.sqrt(distanceSq(x, y, z));
	}

	public double distance(double x, double y)
	{
		return distance(x, y, z);
	}

	public double distance(Point p)
	{
		return distance(p.x, p.y, p.z);
	}

	public double distanceSq(double x, double y, double z)
	{
		double dx = this.x - x;
		double dy = this.y - y;
		double dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distanceSq(Point p)
	{
		return distanceSq(p.x, p.y, p.z);
	}

	/**
	 * Distance in the XY-plane, z is ignored.
	 */
	public double distance2D(double x, double y)
	{
		return Math.hypot(this.x - x, this.y - y);
	}

	public double distance2D(Point p)
	{
		return distance2D(p.x, p.y);
	}

	public double distanceSq2D(Point p)
	{
		double dx = x - p.x;
		double dy = y - p.y;
		return dx * dx + dy * dy;
	}

	/**
	 * Whether p lies within eps of this point in X and in Y.
	 */
	public boolean equals2D(Point p, double eps)
	{
		return Math.abs(x - p.x) <= eps && Math.abs(y - p.y) <= eps;
	}

	/**
	 * Points are equal where their coordinates are (a position also has a rotation, which is not
	 * compared: the end of a segment meets the start of the next at the same place)
	 */
	@Override
	public boolean equals(Object o)
	{
		return o instanceof Point p && x == p.x && y == p.y && z == p.z;
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(x, y, z);
	}

	@Override
	public Point clone()
	{
		try
		{
			return (Point) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Copies this point into dst (when not null) or into a new point.
	 */
	public Point clone(Point dst)
	{
		return dst != null ? dst.setLocation(this) : clone();
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}

	/**
	 * Whether p lies within eps of this point in X, Y and Z.
	 */
	public boolean equals(Point p, double eps)
	{
		return equals2D(p, eps) && Math.abs(z - p.z) <= eps;
	}
}
