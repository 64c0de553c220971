/*
 * An edit adapter for a rectangular pedestrian area. Width, height, rotation and origin are
 * forwarded to the wrapped model. getCenterDelta gives the offset from a corner to the center.
 * validate accepts a sloped area only when its slope lies inside the area. A flat area passes only
 * when every attractor falls within the rectangle once the rectangle's rotation is undone.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.RectangleArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableRectangleArea extends AbstractGraphicalEditable<RectangleArea> implements IOriginable, IResizable, IRotatable, IValidateable
{
	private OMAbstractModelElement	origin;
	/**
	 * Reused buffer. Each getCenterDelta call overwrites and returns this same array, so a caller
	 * that keeps an earlier result will see it change.
	 */
	private double[]				centerDelta	= new double[] { 0, 0 };

	public EditableRectangleArea(RectangleArea area)
	{
		super(area);
		setOrigin(area);
	}

	@Override
	public Set<String> getAffectedProperties()
	{
		return null;
	}

	/*
	 * IResizable
	 */

	public Dimension getSize()
	{
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	public void setSize(Dimension size)
	{
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	public void setSize(double w, double h)
	{
		model.setWidth(w);
		model.setHeight(h);
	}

	public double getHeight()
	{
		return model.getHeight();
	}

	public void setHeight(double h)
	{
		model.setHeight(h);
	}

	public double getWidth()
	{
		return model.getWidth();
	}

	public void setWidth(double w)
	{
		model.setWidth(w);
	}

	public double[] getCenterDelta()
	{
		// Half the width and half the height. For example, width 40 and height 10 give {20.0,
		// 5.0}.
		centerDelta[0] = model.getWidth() / 2.0;
		centerDelta[1] = model.getHeight() / 2.0;
		return centerDelta;
	}

	public float getRotation()
	{
		return model.getRotation();
	}

	public void setRotation(float rot)
	{
		model.setRotation(rot);
	}

	public OMAbstractModelElement getOrigin()
	{
		return origin;
	}

	public void setOrigin(OMAbstractModelElement origin)
	{
		this.origin = origin;
	}
	
	/*
	 * IValidateable
	 */
	
	public boolean validate(Set<OMAbstractModelElement> excludes)
	{
		// For a sloped area the slope check alone decides the result, and the attractors are not
		// examined.
		if(model.isSloped())
		{
			return ModelUtilities.isSlopeInsideArea(model.getSlope());
		}
		// A scratch pair that is reused for every attractor.
		double[] p = new double[2];
		for (Iterator<? extends OMAttractor> iterator = model.getAttractors().iterator(); iterator.hasNext();)
		{
			// Each attractor is cast to Attractor to read its X and Y coordinates.
			Attractor attractor = (Attractor) iterator.next();
			double x = attractor.getX();
			double y = attractor.getY();
			p[0] = x;
			p[1] = y;
			// translate attractor to rectangle local coordinates
			Utilities.rotatePoints(p, -model.getRotation(), 0, 0);
			double localX = p[0];
			double localY = p[1];

			// The bounds are inclusive, so points on an edge pass. For example, with no rotation
			// and width 40, localX 40 passes but 45 fails.
			boolean wrongX = localX < 0 || localX > model.getWidth();
			boolean wrongY = localY < 0 || localY > model.getHeight();

			// if attractor lays outside the rectangle - validation fails
			if (wrongX || wrongY) 
			{ 
				return false;
			}
		}
		return true;
	}
}
