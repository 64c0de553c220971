/*
 * Builds path data between two points, reusing a caller-given result object, then measures a
 * path's length, the position at a distance offset along it, and point-to-point distance.
 */
package com.miremex.engine;

import java.io.Serializable;

public interface IRouteProvider<T extends IPathData> extends Serializable
{
public T getPathData(Point src, Point dest, T result);


public Position getPositionAtOffset(T pathData, double offset, Position result);


public double getDistance(Point p1, Point p2);


public double getLength(T pathData);
}
