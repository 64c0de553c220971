/*
 * Begin, end and size handles for a station, placed along the station by offset and dragged
 * through StationResizeOperation. getPosition writes pointCache, and getBounds calls it first so
 * its 7-pixel box follows the current point.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.StationResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class StationHandle extends AbstractHandle {

	public enum Type
	{
		begin,
		end,
		size
	}
	
	/**
	 * Shared result of getPosition, overwritten on every call.
	 */
	private PrecisionPoint	pointCache	= new PrecisionPoint(0, 0);

	private EditableStation		station;
	private Type type;

	public StationHandle(EditableStation station, Type type)
	{
		this.station = station;
		this.type = type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return StationResizeOperation.class;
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

		// Only begin gets the extra see-through foreground fill, which tells the two ends apart;
		// colour and alpha are reset before the outline.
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
		// Begin sits at the station offset and end one length further, while size stays at offset
		// 0. Example: offset 10 and length 30 put begin at 10 and end at 40 along the station.
		double offset = 0;
		
		if (type == Type.begin)
			offset = station.getOffset();
		else if (type == Type.end)
			offset = station.getOffset() + station.getLength();
		
		station.getPointByOffset(pointCache, offset);
		
		pointCache.performScale(scale);
		return pointCache;
	}

	@Override
	public Rectangle getBounds()
	{
		getPosition();
		// The box starts 2 pixels left of and above the point and is 7 pixels square.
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
