/*
 * Resize handle for a point node, placed on the node's circle outline and dragged through
 * IntersectionResizeOperation with a south-east sizing cursor; it paints a plain filled and
 * outlined square.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.EditablePointNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.IntersectionResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class PointNodeHandle extends AbstractHandle {

	private EditablePointNode 		pointNode;
	private PrecisionPoint		pointCache	= new PrecisionPoint(0, 0);

	public PointNodeHandle(EditablePointNode pointNode)
	{
		this.pointNode = pointNode;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return IntersectionResizeOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_SIZESE;
	}

	@Override
	protected void paintFigure(Graphics g)
	{
		g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

		g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}
	
	@Override
	public Point getPosition()
	{
		double x = pointNode.getX();
		double y = pointNode.getY();
		double r = pointNode.getRadius();
		// cos1 is cos 45°, so the handle lies on the circle 45° down and to the right of the
		// centre; for radius 10, both coordinates grow by about 7.07. Scale is applied after
		// adding this offset, so x, y and radius are all in model units.
		double cos1 = 1/Math.sqrt(2);
		
		pointCache.setPreciseX((x + cos1*r)*scale);
		pointCache.setPreciseY((y + cos1*r)*scale);
		return pointCache;
	}
}
