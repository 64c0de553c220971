/*
 * Paints nothing and only supplies bounds and hit testing for one escalator. When the parent is an
 * EscalatorGroup, update builds the escalator's area in the group's unrotated frame from its
 * position and the group's landing lengths, run length and width, then rotates and shifts the
 * area's corners into drawing space to get the bounds. Otherwise it uses a 40-unit square centered
 * on the escalator, with zero rotation and a zero origin. containsPoint undoes the group origin
 * and rotation and tests the area, so it depends on the fields update sets.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.ui.CoordinateRounder;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class SingleEscalatorFigure extends AbstractFigure
{
	private OMEscalator escalator;
	/**
	 * area is in the group's local frame, and groupOrigin with groupRotation maps it to drawing
	 * space.
	 */
	private PrecisionRectangle area = new PrecisionRectangle();
	private PrecisionPoint groupOrigin = new PrecisionPoint();
	private PrecisionPoint escalatorPosition = new PrecisionPoint();
	private float groupRotation;
	
	private static final Set<String> relevantPropertyNames = Utilities.createHashSet("x", "y", "Escalator Movement Direction", "Rotation");
	
	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantPropertyNames;
	}
    
	public SingleEscalatorFigure(OMEscalator escalator)
	{
		super(escalator);
		this.escalator = escalator;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{		
	}
	
	@Override
	public void update()
	{
		// Resetting here keeps an escalator that is not in a group from keeping an old rotation.
		groupRotation = 0.0f;
		if (escalator.getParent() instanceof EscalatorGroup)
		{
			EscalatorGroup parentEscalator = (EscalatorGroup)escalator.getParent();
			groupRotation = parentEscalator.getRotation();
			groupOrigin.setPreciseLocation(parentEscalator.getX(), parentEscalator.getY());
			Utilities.getEscalatorPosition(escalatorPosition, escalator);
			
			// The area starts a lower landing's length before the position and spans both landings
			// plus the run; for example, lower 2, upper 3, length 10 and position x 5 give area x
			// 3 and length 15, with the group width as height.
			final double escStartPoint = - parentEscalator.getLowerLandingLength();
			double escLandingHeight = parentEscalator.getUpperLandingLength() + parentEscalator.getLowerLandingLength();
			double escLength = parentEscalator.getLength() + escLandingHeight;
			double escWidth = parentEscalator.getWidth();
			area.setPreciseLocation(new PrecisionPoint(escalatorPosition.preciseX() + escStartPoint, escalatorPosition.preciseY()));
			area.setPreciseSize(escLength, escWidth);
	
			double[] points = CoordinateRounder.getRectanglePoints(escLength, escWidth);
			Utilities.translatePoints(points, escalatorPosition.preciseX() + escStartPoint, escalatorPosition.preciseY());
			// Rotation about (0,0) followed by the shift to groupOrigin amounts to rotating about
			// the group origin in drawing space.
			Utilities.rotatePoints(points, groupRotation, 0, 0);
			Utilities.translatePoints(points, groupOrigin.preciseX(), groupOrigin.preciseY());
			Utilities.findBoundsOfPoints(bounds, points);
		}
		else
		{
			double hitAreaSize = 40;
			// zoom is fixed at 1 here, so the square is 40 by 40 in model units; x 100 gives
			// bounds x 80.
			double zoom = 1;
			
			bounds.x = (int)Math.round(escalator.getX() * zoom - hitAreaSize/2);
			bounds.y = (int)Math.round(escalator.getY() * zoom - hitAreaSize/2);
			bounds.width = (int)Math.floor(hitAreaSize);
			bounds.height = (int)Math.floor(hitAreaSize);	
			groupOrigin.setPreciseLocation(0, 0);
			area.setPreciseLocation(new PrecisionPoint(escalator.getX() * zoom - hitAreaSize/2, escalator.getY() * zoom - hitAreaSize/2));
			area.setPreciseSize(hitAreaSize, hitAreaSize);
		}
	}

	@Override
	public boolean containsPoint(double x, double y, int r)
	{
		double[] points = new double[] { x, y };
		Utilities.translatePoints(points, -groupOrigin.preciseX(), -groupOrigin.preciseY());
		Utilities.rotatePoints(points, -groupRotation, 0, 0);
		// The point has been mapped into the same frame as area, so an axis-aligned test is
		// enough.
		return area.contains(points[0], points[1]);
	}

	public boolean containsPoint(int x, int y)
	{
		return containsPoint(x, y, 0);
	}
}
