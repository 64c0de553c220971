/*
 * Editable adapter for a Frame that can be resized but never moved: width and height go straight
 * to the model, the position always reads as (0, 0), and every position setter does nothing.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableFrame implements  
	IEditable, INotRotatable, IPositionable, IResizable
	{
	/**
	 * Shared by all instances: the model properties x, y, Width and Height whose change refreshes
	 * the shape.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Width", "Height");

	private Frame frame; 
	
	public EditableFrame(Frame model)
	{
		frame = model; 
	}
	
	/**
	 * Returns corresponding model for this editable
	 */
	@Override
	public Frame getModel()
	{
		return frame;
	}

	/**
	 * Sets corresponding model for this editable 
	 */
	@Override
	public void setModel(OMAbstractModelElement model)
	{
		this.frame = (Frame) model;
		
	}

	/**
	 * Returns affected properties of corresponding model 
	 */
	@Override
	public Set<String> getAffectedProperties()
	{
		return affectedProperties;
	}
	
	
	@Override
	public Dimension getSize()
	{
		return new PrecisionDimension(getModel().getWidth(), getModel().getHeight());
	}

	@Override
	public void setSize(Dimension size)
	{
		// The Dimension overload passes the integer width and height fields.
		frame.setWidth(size.width);
		frame.setHeight(size.height);
	}

	@Override
	public void setSize(double width, double height)
	{
		frame.setWidth(width);
		frame.setHeight(height);
	}

	@Override
	public double getHeight()
	{
		return frame.getHeight();
	}

	@Override
	public void setHeight(double height)
	{
		frame.setHeight(height);
	}

	@Override
	public double getWidth()
	{
		return frame.getWidth();
	}

	@Override
	public void setWidth(double width)
	{
		frame.setWidth(width);
	}

	/**
	 * Every getCenterDelta call reuses this one array, so a caller that keeps it sees the values
	 * from the next call; for a 200 by 100 frame it holds (100, 50).
	 */
	private double[] centerDelta = new double[]{0,0};
	@Override
	public double[] getCenterDelta()
	{
		centerDelta[0] = getModel().getWidth() / 2d;
		centerDelta[1] = getModel().getHeight() / 2d;
		return centerDelta;
	}
	
	/**
	 * Always returns 0 for frame
	 */
	@Override
	public double getX()
	{
		return 0;
	}

	/**
	 * Ignores that value in frame
	 */
	@Override
	public void setX(double x)
	{
	}

	/**
	 * Always returns 0 for frame
	 */
	@Override
	public double getY()
	{
		return 0;
	}

	/**
	 * Ignores that value in frame
	 */
	@Override
	public void setY(double y)
	{

	}

	@Override
	public PrecisionPoint getPosition()
	{
		return new PrecisionPoint(getX(),getY());
	}
	
	@Override
	public void setPosition(Point p)
	{	}

	@Override
	public void setPosition(double x, double y)
	{}	
	
	
	
}
