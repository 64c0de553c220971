/*
 * Places a resize handle on an edge or corner of a resizable editable, where an int type made of
 * direction bits picks the handle's spot, cursor and size. getPosition offsets from the editable's
 * centre by half the width and/or height, rotates that offset for rotatable editables and adds the
 * scaled position. getHandleSize shrinks or hides handles on small shapes, and paintFigure draws
 * nothing when it returns 0.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

/**
 * ResizeHandle.java
 *
 * Default resize handle
 */
public class ResizeHandle extends AbstractHandle {

	/**
	 * A HORIZONTAL bit moves the handle half the width off centre: right, or left when
	 * HORIZONTAL_INVERTED is also set. VERTICAL and VERTICAL_INVERTED do the same with the height,
	 * down or up.
	 */
	public static final int MASK_HORIZONTAL = 1;
	public static final int MASK_HORIZONTAL_INVERTED = 2;
	public static final int MASK_VERTICAL = 4;
	public static final int MASK_VERTICAL_INVERTED = 8;

	/**
	 * Each type combines these bits, so its value 0 to 15 also indexes handleRotations; for
	 * example, N is 12 (up, x at centre) and SW is 7.
	 */
	public static final int HANDLE_NW = MASK_HORIZONTAL | MASK_HORIZONTAL_INVERTED | MASK_VERTICAL | MASK_VERTICAL_INVERTED;
	public static final int HANDLE_N = MASK_VERTICAL | MASK_VERTICAL_INVERTED;
	public static final int HANDLE_NE = MASK_HORIZONTAL | MASK_VERTICAL_INVERTED | MASK_VERTICAL;
	public static final int HANDLE_E = MASK_HORIZONTAL;
	public static final int HANDLE_SE = MASK_HORIZONTAL | MASK_VERTICAL;
	public static final int HANDLE_S = MASK_VERTICAL;
	public static final int HANDLE_SW = MASK_HORIZONTAL | MASK_HORIZONTAL_INVERTED | MASK_VERTICAL;
	public static final int HANDLE_W = MASK_HORIZONTAL | MASK_HORIZONTAL_INVERTED;

	/**
	 * Screen-pixel limits compared against the scaled width and height in getHandleSize.
	 */
	public static final int THRESHOLD_HANDLE_SIZE = 20;
	public static final int THRESHOLD_HANDLE_HIDE = 12;

	protected IEditable				editable;

	/**
	 * Cursor angle per type value: E (1) 90, W (3) -90, S (4) 180, SE (5) 135, SW (7) -135, N (12)
	 * 0, NE (13) 45, NW (15) -45; all other entries are 0.
	 */
	private static final float[]	handleRotations	=
													{ 0.f, 90.f, 0.f, -90.f, 180.f, 135.f, 0.f, -135.f, 0.f, 0.f, 0.f, 0.f, 0.f, 45.f, 0.f, -45.f };

	private int						type;
	private Cursor					cursor;
	private PrecisionPoint			pointCache	= new PrecisionPoint(0, 0);
	private double[]				offset		= { 0, 0 };

	public ResizeHandle(IEditable editable, int type)
	{
		this.editable = editable;
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return ResizeOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		// The editable's rotation is added so the arrow follows the rotated shape; for example, an
		// E handle on a shape rotated 45 degrees gives 135 and a south-east cursor.
		float rotation = handleRotations[type];
		if (editable instanceof IRotatable)
		{
			rotation += ((IRotatable) editable).getRotation();
		}
		cursor = getCursor(rotation);

		return cursor;
	}

	@Override
	protected int getHandleSize()
	{
		IResizable r = (IResizable) editable;
		double w = getScale() * r.getWidth();
		double h = getScale() * r.getHeight();
		boolean horizontal = hasMask(MASK_HORIZONTAL);
		boolean vertical = hasMask(MASK_VERTICAL);

		// N and S handles vanish when the shape is 12 px wide or less on screen, and E and W when
		// it is 12 px high or less. Handles that are still shown shrink to 4 px once either side
		// is 20 px or less. Example: at 100 by 10 px, N and S show at 4 px while E and W are
		// hidden.
		if (w <= THRESHOLD_HANDLE_HIDE && vertical && !horizontal) return 0;
		if (h <= THRESHOLD_HANDLE_HIDE && !vertical && horizontal) return 0;
		if (Math.min(w, h) <= THRESHOLD_HANDLE_SIZE) return 4;
		return 6;
		
	}

	@Override
	protected void paintFigure(Graphics g)
	{
		if (getHandleSize() <= 0)
		{
			return;
		}
		g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

		// The NW handle of a storage gets an extra see-through foreground fill as a marker; colour
		// and alpha are reset afterwards for the outline.
		if (type == HANDLE_NW && editable instanceof EditableStorage)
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
		IResizable r = (IResizable) editable;
		double[] p = r.getCenterDelta();
		// The values are copied into the reused offset array, so the later += never writes into
		// the array returned by getCenterDelta.
		offset[0] = p[0];
		offset[1] = p[1];
		if (hasMask(MASK_HORIZONTAL))
		{
			offset[0] += 0.5 * r.getWidth() * (hasMask(MASK_HORIZONTAL_INVERTED) ? -1 : 1);
		}
		// Scaling comes before rotation, and rotatePoints turns the offset about 0,0, keeping it
		// relative to the editable's position. Example: width 100, scale 2, zero centre delta and
		// an E handle give an offset of (100,0) before rotation.
		offset[0] *= scale;

		if (hasMask(MASK_VERTICAL))
		{
			offset[1] += 0.5 * r.getHeight() * (hasMask(MASK_VERTICAL_INVERTED) ? -1 : 1);
		}
		offset[1] *= scale;

		if (this.editable instanceof IRotatable)
		{
			Utilities.rotatePoints(offset, ((IRotatable) this.editable).getRotation(), 0, 0);
		}
		IPositionable d = (IPositionable) editable;
		// The position is scaled on its own and the already scaled offset is added, giving screen
		// coordinates in the shared pointCache.
		pointCache.setPreciseLocation(d.getX(), d.getY());

		pointCache.performScale(scale);
		pointCache.translate(offset[0], offset[1]);
		return pointCache;
	}

	protected boolean hasMask(int mask)
	{
		// True when any bit of mask is set in type, so a combined mask matches on a single bit.
		if ((this.type & mask) > 0)
		{
			return true;
		}
		return false;
	}

	public static Cursor getCursor(double rotation)
	{
		Cursor cursor;

		// A single wrap brings inputs between -540 and 540 into -180..180. The angle is then split
		// into eight 45-degree sectors centred on 0, 45, 90 and so on, with both ends near ±180
		// giving south.
		if (rotation > 180)
			rotation -= 360;
		if (rotation < -180)
			rotation += 360;
		if (rotation < -157.5)
		{
			cursor = MireMexCursors.GE_SIZES;
		} else if (rotation < -112.5)
		{
			cursor = MireMexCursors.GE_SIZESW;
		} else if (rotation < -67.5)
		{
			cursor = MireMexCursors.GE_SIZEW;
		} else if (rotation < -22.5)
		{
			cursor = MireMexCursors.GE_SIZENW;
		} else if (rotation < 22.5)
		{
			cursor = MireMexCursors.GE_SIZEN;
		} else if (rotation < 67.5)
		{
			cursor = MireMexCursors.GE_SIZENE;
		} else if (rotation < 112.5)
		{
			cursor = MireMexCursors.GE_SIZEE;
		} else if (rotation < 157.5)
		{
			cursor = MireMexCursors.GE_SIZESE;
		} else
		{
			cursor = MireMexCursors.GE_SIZES;
		}

		return cursor;
	}
}
