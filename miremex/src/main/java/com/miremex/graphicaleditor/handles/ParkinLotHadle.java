/*
 * Positions and paints the begin, end and size handles of a side-road element; dragging is done by
 * ParkingLotResizeOperation. When the model's parent is a Road, getPosition starts from the
 * element's shifted offset along the road. It adjusts that offset by type, length and sign, then
 * asks the element for the point at the result. For any other parent it uses the element's own X
 * and Y. getBounds calls getPosition and centres a 5 by 5 box on the result; paintFigure fills and
 * outlines that box.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.road.AbstractEditableSideRoadElement;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ParkingLotResizeOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.ui.ab;
import com.miremex.ui.nc;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Cursor;

public class ParkinLotHadle extends AbstractHandle {

	private AbstractEditableSideRoadElement element;
	
	/**
	 * Reused on the road path, but replaced by a fresh point on the other path.
	 */
	private PrecisionPoint position = new PrecisionPoint(0, 0);
	
	private Type type;

	public enum Type {
		begin, end, size
	}
	
	public ParkinLotHadle(AbstractEditableSideRoadElement element, Type type) {
		this.element = element;
		this.type = type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return ParkingLotResizeOperation.class;
	}
	
	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_HANDLE;
	}
	
	/**
	 * @see org.eclipse.draw2d.Figure#paintFigure(Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

		//the begin handle gets an additional semi-transparent fill in the foreground color
		if (type == Type.begin) { 
			graphics.setAlpha(110);
			graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
			graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
			graphics.setAlpha(255);			
		}

		graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	@Override
	public Point getPosition() {

		AbstractModelElement parent = (AbstractModelElement) element.getModel().getParent();
		// The sign sets which way along the road the element's length runs from its offset.
		double sign = element.getSign(); 
		if (parent instanceof Road) {
			Road road = (Road) parent;
			
			double offset = element.getShiftedOffset();
			
			// Example: shifted offset 10, length 30, sign -1. End gives max(0, -20) = 0, size
			// gives 10 - 15 = -5, and begin gives max(10, 30) = 30. With sign 1, begin keeps 10.
			if (type == Type.end) {
				offset = Math.max(0, offset + sign * element.getLength());
			} else if (type == Type.size) {
				offset += sign * element.getLength() / 2;
			} else if (type == Type.begin && sign < 0) {
				offset = Math.max(offset, element.getLength());
			}
			
			element.getPointByOffset(this.position, offset);
			
			// The size handle is moved sideways from the midpoint. The vector from nc.a for the
			// road and offset goes through ab.a with sign times the element width, and the point
			// is translated by it.
			if (type == Type.size) {
				Vector vector = nc.a(road, offset);
				ab.a(vector, sign * element.getWidth());
				this.position.translate(vector.x, vector.y);
			}
		} else {
			IPositionable posit = element;
			this.position = new PrecisionPoint(0, 0);
			this.position.translate(posit.getX(), posit.getY());
		}
		// Scaling comes last, so both branches return view coordinates.
		this.position.performScale(scale);
		
		return position;
	}
	
	@Override
	public Rectangle getBounds() {

		getPosition();

		// halfHandle 2 gives a 5 by 5 pixel box whose centre pixel is the handle position.
		int halfHandle = 2;
		bounds.x = position.x - halfHandle;
		bounds.y = position.y - halfHandle;
		bounds.width = halfHandle * 2 + 1;
		bounds.height = halfHandle * 2 + 1;

		return bounds;
	}
	
	public Type getType() {
		return type;
	}

}
