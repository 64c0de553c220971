/*
 * Places and draws a small square handle for a side-road element at its begin, its end or a point
 * that marks its width, and names ParkingLotResizeOperation as the operation that drags it.
 * getPosition fills the shared pointCache. getBounds calls getPosition first and then reads
 * pointCache, so the bounds follow the latest computed point.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ParkingLotResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.RoadSegmentUtilities;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class ParkingLotHandle extends AbstractHandle {

	public enum Type
	{
		begin,
		end,
		size
	}
	
	/**
	 * Reused for every position query: getPosition returns this same object, and the next call
	 * overwrites it.
	 */
	private PrecisionPoint	pointCache	= new PrecisionPoint(0, 0);

	private AbstractEditableSideRoadElement<?>		sideRoad;
	private Type type;

	public ParkingLotHandle(AbstractEditableSideRoadElement<?> sideRoad, Type type)
	{
		this.sideRoad = sideRoad;
		this.type = type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return ParkingLotResizeOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_HANDLE;
	}

	@Override
	protected void paintFigure(Graphics g)
	{
		g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

		// The begin handle gets a second, partly transparent fill in the foreground colour over
		// the base fill, which sets it apart from end and size. Background colour and full opacity
		// are then restored, so the outline and later painting with this Graphics are not tinted.
		if (type == Type.begin)
		{
			g.setAlpha(0x6e);

			g.setBackgroundColor(AbstractHandle.HANDLE_FOREGROUND_COLOR);

			g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

			g.setBackgroundColor(AbstractHandle.HANDLE_BACKGROUND_COLOR);

			g.setAlpha(0xff);
		}

		g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	@Override
	public Point getPosition()
	{
		// The model is cast to AbstractSideRoadMarkup. When its parent is a road, the handle is
		// placed by distance along the road; otherwise it sits at the element's own x and y.
		AbstractModelElement parent = ((AbstractSideRoadMarkup)sideRoad.getModel()).getParent();
		
		double sign = sideRoad.getSign();
		
		if (parent instanceof OMRoad)
		{
			OMRoad road = (OMRoad) parent;
			
			double offset = sideRoad.getShiftedOffset();

			// End lies one length further in the sign direction, clamped at 0; size sits halfway;
			// begin on a negative-sign element is raised to at least the length. Example: offset
			// 5, length 20, sign -1 gives end max(0,-15)=0, size -5 and begin 20.
			if (type == Type.end)
				offset = Math.max(0, offset + sign * sideRoad.getLength());
			else if(type == Type.size)
				offset += sign * sideRoad.getLength()/2.;
			else if(type == Type.begin && sign < 0)
				offset = Math.max(offset, sideRoad.getLength());
			
			sideRoad.getPointByOffset(pointCache, offset);
			
			// The size handle is moved off the road line by the road normal at that offset, scaled
			// to sign times width, so it marks the element's width.
			if(type == Type.size)
			{
				//offset for the width
				GVector v = RoadSegmentUtilities.getNormalAtOffset((ISegmentModel) road, offset);
				PointDistanceUtilities.scaleVector(v, sign * sideRoad.getWidth());
				pointCache.translate(v.x, v.y);
			}
			
		} else
		{
			IPositionable d = (IPositionable) sideRoad;
			pointCache.setPreciseLocation(d.getX(), d.getY());
		}
		// Model coordinates are converted to screen scale once, after all offsets along and across
		// the road have been applied.
		pointCache.performScale(scale);
		return pointCache;
	}

	@Override
	public Rectangle getBounds()
	{
		// getPosition is called here only to refresh pointCache. The box is 7 pixels square,
		// starting 2 left of and 2 above the point; for example, point (100,50) gives (98,48,7,7).
		getPosition();
		bounds.x = pointCache.x - 2;
		bounds.y = pointCache.y - 2;
		bounds.width = 7;
		bounds.height = 7;
		return bounds;
	}
	
	public Type getType()
	{
		return type;
	}
}
