/*
 * Diamond handles on a rack storage: four sit beyond the rack's edges at the passage or
 * access-zone distances, and one marks the first unit's depth. getPosition builds the point in the
 * rack's unrotated frame, rotates it by the rack rotation, moves it to the rack position and
 * scales it. paintFigure reads the resulting position for the slot-depth square.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.handles.AbstractDiamondHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.RackStorageOperation;
import com.miremex.ui.CoordinateRounder;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;

public class RackStorageHandle extends AbstractDiamondHandle
{
	/**
	 * The four types whose handles stand for passage or access-zone distances rather than slot
	 * depth.
	 */
	public static Set<Type> PASSAGE_HANDLES = EnumSet.of(Type.TOP, Type.BOTTOM, Type.LEFT, Type.RIGHT);
	
	public enum Type
	{
		TOP,
		BOTTOM,
		LEFT,
		RIGHT,
		SLOT_DEPTH
	}
	
	private Type type;
	private EditableRackStorage rackStorage;
	
	public RackStorageHandle(EditableRackStorage rackStorage, Type type)
	{
		super();
		this.type = type;
		this.rackStorage = rackStorage;
	}

	@Override
	public Point getPosition()
	{
		double w = rackStorage.getWidth(), h = rackStorage.getHeight();
		
		// The local frame has the rack's corner at 0,0, so w/2,h/2 is the centre, and each case
		// overrides one axis. Example: a top passage of 5 puts TOP at (w/2,-5), and height 40 with
		// a bottom passage of 5 puts BOTTOM at (w/2,45).
		double x = w/2, y = h/2;
		
		switch (type)
		{
			case TOP:
			{
				y = -rackStorage.getTopPassage();
				break;
			}
			case BOTTOM:
			{
				y = h + rackStorage.getBottomPassage();
				break;
			}	
			case LEFT:
			{
				x = -rackStorage.getAccessZone();
				break;
			}
			case RIGHT:
			{
				x = w + rackStorage.getAccessZone();
				break;
			}
			case SLOT_DEPTH:
				// SLOT_DEPTH keeps y at mid-height and sets x to the first unit depth, measured
				// from the local left edge.
				x = rackStorage.getFirstUnitDepth();
			default:
				break;
		}
		
		position.setPreciseLocation(x, y);
		
		CoordinateRounder.rotatePoint(position, rackStorage.getRotation());
		
		position.translate(rackStorage.getX(), rackStorage.getY());
		
		position.performScale(scale);
		
		return position;
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		// The slot-depth handle is a 6-pixel square centred on position, not a diamond, so
		// getPosition must have updated position first.
		if(type == Type.SLOT_DEPTH)
		{
			int size = 6;
		
			int x = position.x - size/2;
			int y = position.y - size/2;
			
			graphics.fillRectangle(x,y,size,size);
			graphics.drawRectangle(x,y,size,size);
		}
		else
			super.paintFigure(graphics);
	}
	
	@Override
	public Cursor getCursor()
	{
		// Top and bottom handles use the rack rotation directly, while left and right add 90
		// degrees to pick the perpendicular cursor.
		return ResizeHandle.getCursor
				(rackStorage.getRotation() + ((type == Type.TOP || type == Type.BOTTOM) ? 0 : 90));
	}
	
	public Type getType()
	{
		return type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return RackStorageOperation.class;
	}
}
