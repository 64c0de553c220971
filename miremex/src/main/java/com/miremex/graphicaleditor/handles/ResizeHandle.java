/*
 * Defines the eight resize handle types as bit combinations, and places, paints and picks a cursor
 * for a handle on a resizable editable. getPosition starts from the editable's centre delta and
 * moves half the width or height along each axis whose bit is set. It then scales, rotates with
 * the editable, and adds the scaled editable position. getCursor combines the handle's direction
 * with the editable's rotation to pick one of eight resize cursors. ResizeOperation performs the
 * drag.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class ResizeHandle extends AbstractHandle {

	/**
	 * Each type is built from the masks below. E is 1, W is 1 plus 2, S is 4, and N is 4 plus 8.
	 * Corners combine one of each, so NW is 3 plus 12 = 15.
	 */
	public static final int HANDLE_NW = 15;
	public static final int HANDLE_N = 12;
	public static final int HANDLE_NE = 13;
	public static final int HANDLE_E = 1;
	public static final int HANDLE_SE = 5;
	public static final int HANDLE_S = 4;
	public static final int HANDLE_SW = 7;
	public static final int HANDLE_W = 3;

	public static final int MASK_HORIZONTAL = 1; // 00 01
	public static final int MASK_HORIZONTAL_INVERTED = 2; // 00 10
	public static final int MASK_VERTICAL = 4; // 01 00
	public static final int MASK_VERTICAL_INVERTED = 8; // 10 00

	private IEditable editable;
	private int type;
	private Cursor cursor;

	private PrecisionPoint position = new PrecisionPoint(0, 0);

	/**
	 * Reused across calls to hold the handle's offset from the editable's position, first in model
	 * units, then in scaled units.
	 */
	private double dLT[] = { 0., 0. };

	public ResizeHandle(IEditable editable, int type) {
		this.editable = editable;
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return ResizeOperation.class;
	}

	/**
	 * Indexed by type. The eight handle types give their direction in degrees: N 0, E 90, S 180, W
	 * -90, and the corners at plus or minus 45 and 135.
	 */
	private static final float angles[] = { 0f, 90f, 0f, -90f, 180f, 135f, 0f, -135f, 0f, 0f, 0f, 0f, 0f, 45f, 0f, -45f };

	public Cursor getCursor() {
		float angle = angles[type];
		// A single 360-degree adjustment wraps the sum back into -180 to 180. Example: an NW
		// handle (-45) with rotation -170 gives -215, which becomes 145.
		if (this.editable instanceof IRotatable) {
			angle += ((IRotatable) this.editable).getRotation();
			if (angle > 180) {
				angle -= 360;
			}
			if (angle < -180) {
				angle += 360;
			}
		}

		// Each cursor covers a 45-degree sector centred on its direction. Example: an E handle
		// rotated by 30 degrees gives 120, which is below 157.5 and selects GE_SIZESE.
		if (angle < -157.5) {
			cursor = MireMexCursors.GE_SIZES;
		} else if (angle < -112.5) {
			cursor = MireMexCursors.GE_SIZESW;
		} else if (angle < -67.5) {
			cursor = MireMexCursors.GE_SIZEW;
		} else if (angle < -22.5) {
			cursor = MireMexCursors.GE_SIZENW;
		} else if (angle < 22.5) {
			cursor = MireMexCursors.GE_SIZEN;
		} else if (angle < 67.5) {
			cursor = MireMexCursors.GE_SIZENE;
		} else if (angle < 112.5) {
			cursor = MireMexCursors.GE_SIZEE;
		} else if (angle < 157.5) {
			cursor = MireMexCursors.GE_SIZESE;
		} else {
			cursor = MireMexCursors.GE_SIZES;
		}

		return cursor;
	}

	protected void paintFigure(Graphics graphics) {
		graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		// Only the NW handle of an EditableStorage gets the translucent foreground overlay.
		if (type == HANDLE_NW && editable instanceof EditableStorage) {
			graphics.setAlpha(110);
			graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
			graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
			graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
			graphics.setAlpha(255);
		}
		graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	public Point getPosition() {

		IResizable editable = (IResizable) this.editable;
		double[] dLT = editable.getCenterDelta();

		this.dLT[0] = dLT[0];
		this.dLT[1] = dLT[1];

		// Example: type E with width 100, zero centre delta and scale 2 gives dLT 100,0. Type N
		// with height 40 gives 0,-40 at the same scale.
		if ((getType() & MASK_HORIZONTAL) > 0) {
			this.dLT[0] += editable.getWidth() * 0.5 * ((getType() & MASK_HORIZONTAL_INVERTED) > 0 ? -1 : 1);
		}
		this.dLT[0] *= scale;

		if ((getType() & MASK_VERTICAL) > 0) {
			this.dLT[1] += editable.getHeight() * 0.5 * ((getType() & MASK_VERTICAL_INVERTED) > 0 ? -1 : 1);
		}
		this.dLT[1] *= scale;

		// Rotation is about 0,0 because dLT is still relative to the editable's position, which is
		// added next.
		if (this.editable instanceof IRotatable) {
			Utilities.rotatePoints(this.dLT, ((IRotatable) this.editable).getRotation(), 0, 0);
		}

		IPositionable posit = (IPositionable) this.editable;
		position.setPreciseLocation(posit.getX(), posit.getY());
		position.performScale(scale);
		position.translate(this.dLT[0], this.dLT[1]);

		return position;
	}
}
