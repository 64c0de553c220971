package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Point;

/**
 * An editable with a location in the editor's drawing space. The editor moves, aligns and snaps
 * elements through these accessors.
 */
public interface IPositionable
{
	public double getX();
	public void setX(double x);

	public double getY();
	public void setY(double y);

	public Point getPosition();
	public void setPosition(Point p);
	public void setPosition(double x, double y);
}
