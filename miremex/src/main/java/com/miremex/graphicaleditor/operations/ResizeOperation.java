/*
 * Resizes a resizable editable by dragging a ResizeHandle, and handles rotated editables too.
 * setHandle records the initial size, position and centre delta. It also fixes an anchor point
 * opposite the grabbed handle, in model coordinates. Each update measures the pointer against that
 * anchor in the editable's unrotated frame and turns the result into a new width and height. CTRL
 * makes the resize symmetric and SHIFT keeps the aspect ratio. The position is then moved so the
 * intended side or centre stays fixed. Rollback restores the size and position from the setHandle
 * snapshot.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.ResizeHandle;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.hf;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ResizeOperation extends AbstractHandleOperation {

	// bit flags: 1 - width changes, 2 - sign of width, 4 - height changes, 8 - sign of height
	protected int type;

	private IEditable editable;
	/**
	 * Scratch array shared by setHandle and updateEditable. Only entries 0 and 1 are written here:
	 * first the corner vector, then the drag vector, then the position offset.
	 */
	protected double[] points = new double[] { 0, 0, 0, 0 };

	protected Point base = new Point(0, 0);

	protected Dimension initialSize;
	protected Point initialPosition;
	protected double[] initialCenter;
	/**
	 * Anchor in model coordinates: the pointer's start position plus the rotated vector to the
	 * opposite corner.
	 */
	protected PrecisionPoint basePoint = new PrecisionPoint();
	private String operationName;

	public ResizeOperation(IEditable editable) {
		// The default operation name joins hf.dj with the model's name.
		this(editable, hf.dj + " " + editable.getModel().getName());
	}

	public ResizeOperation(IEditable editable, String operationName) {
		this.editable = editable;
		this.operationName = operationName;
		setValidation(editable instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		type = ((ResizeHandle) handle).getType();
		if (editable != null) {
			initialSize = ((IResizable) editable).getSize();
			initialPosition = ((IPositionable) editable).getPosition();
			initialCenter = ((IResizable) editable).getCenterDelta().clone();
			if ((type & 1) != 0) {
				// With bit 2 set the vector runs +width, otherwise -width. For example, type 1
				// with width 40 gives -40, so the anchor lies 40 units to the left of the grabbed
				// point.
				points[0] = initialSize.preciseWidth() * (((type & 2) > 0) ? 1 : -1);
			}
			if ((type & 4) != 0) {
				points[1] = initialSize.preciseHeight() * (((type & 8) > 0) ? 1 : -1);
			}
			if (editable instanceof IRotatable) {
				float r = ((IRotatable) editable).getRotation();
				// The corner vector is rotated by the editable's rotation, so the anchor is found
				// in editor coordinates.
				Utilities.rotatePoints(points, r, 0, 0);
			}

			// A start x of 200 at scale 2 gives 100; adding a corner vector of -40 puts the anchor
			// at 60.
			basePoint.setPreciseX(getStartLocation().preciseX() / handle.getScale() + points[0]);
			basePoint.setPreciseY(getStartLocation().preciseY() / handle.getScale() + points[1]);
		}
	}

	@Override
	public void update() {
		// The editable is changed before the superclass update runs.
		updateEditable();
		super.update();
	}

	protected void updateEditable() {
		double x = getLocation().preciseX() / getHandle().getScale();
		double y = getLocation().preciseY() / getHandle().getScale();

		float r = 0;
		if (editable instanceof IRotatable) {
			r = ((IRotatable) editable).getRotation();
		}

		// When CoordinateRounder treats r%90 as axis aligned, the absolute pointer position is
		// snapped. Otherwise the offset is snapped after it is turned into the local frame.
		if (CoordinateRounder.isAxisAligned(r%90)) {
			if (!isModifier(ALT)) {
				x = getSnapManager().getSnapped(x);
				y = getSnapManager().getSnapped(y);
			}
			points[0] = x - basePoint.preciseX();
			points[1] = y - basePoint.preciseY();

			Utilities.rotatePoints(points, -r, 0, 0);
		} else {
			points[0] = x - basePoint.preciseX();
			points[1] = y - basePoint.preciseY();
			// rotate point around center
			Utilities.rotatePoints(points, -r, 0, 0);
			if (!isModifier(ALT)) {
				points[0] = getSnapManager().getSnapped(points[0]);
				points[1] = getSnapManager().getSnapped(points[1]);
			}
		}

		double w = initialSize.preciseWidth();
		double h = initialSize.preciseHeight();
		boolean sizeW = (type & 1) != 0;
		boolean sizeH = (type & 4) != 0;
		boolean left = (type & 2) > 0;
		boolean top = (type & 8) > 0;

		if (isModifier(CTRL)) {
			double wsign = left ? -1 : 1;
			if (sizeW) {
				// With CTRL the size grows on both sides. For example, initial width 40,
				// right-side handle and offset 50 give |100 - 40| = 60.
				w = Math.abs(2 * wsign * points[0] - initialSize.preciseWidth());
			}
			double hsign = top ? -1 : 1;
			if (sizeH) {
				h = Math.abs(2 * hsign * points[1] - initialSize.preciseHeight());
			}
		} else {
			if (sizeW) {
				// Without CTRL the width or height is simply the length of the drag vector along
				// that axis.
				w = Math.abs(points[0]);
			}
			if (sizeH) {
				h = Math.abs(points[1]);
			}
		}
		if (isModifier(SHIFT)) {
			if (sizeW && sizeH) {
				// The two ratios are compared by cross-multiplying, and the axis with the larger
				// scale wins. For example, initial 40x20 dragged to 60x20 gives 1200 against 800,
				// so h becomes 60*20/40 = 30. A zero initial side leaves the other value as it is.
				if (w * initialSize.preciseHeight() < h * initialSize.preciseWidth()) {
					if (initialSize.preciseHeight() != 0) {
						w = h * initialSize.preciseWidth() / initialSize.preciseHeight();
					}
				} else {
					if (initialSize.preciseWidth() != 0) {
						h = w * initialSize.preciseHeight() / initialSize.preciseWidth();
					}
				}
			} else if (sizeW) {
				if (initialSize.preciseWidth() != 0) {
					h = w * initialSize.preciseHeight() / initialSize.preciseWidth();
				}
			} else {
				if (initialSize.preciseHeight() != 0) {
					w = h * initialSize.preciseWidth() / initialSize.preciseHeight();
				}
			}
		}

		double width = Utilities.getRounded(w);
		double height = Utilities.getRounded(h);

		IResizable model = (IResizable) editable;

		// With SHIFT both sides are set even for a single-axis handle, because the other side was
		// derived above.
		if ((sizeW && sizeH) || isModifier(SHIFT)) {
			model.setSize(width, height);
		} else if (sizeW) {
			model.setWidth(width);
		} else if (sizeH) {
			model.setHeight(height);
		}

		// The position is worked out from the size read back from the model, not from the
		// requested values.
		double finalWidth = model.getWidth();
		double finalHeight = model.getHeight();
		
		double[] centerDelta = ((ICenterable)editable).getCenterDelta();
		
		// shift the position so that the side opposite to the dragged handle stays in place
		double dx = 0;
		// dx is zero under CTRL, which keeps the centre, and zero when only the height changes.
		if (!isModifier(CTRL) && (sizeW || !sizeH)) {
			dx = left ? -1 : +1; 
		}
		double mdx = 0;
		// mdx stays zero when the drag vector points the same way as dx; otherwise the final width
		// is also subtracted.
		if (sizeW && !(dx*points[0]>0)) {
			mdx = dx;
		}
		// For example, with equal centre deltas, width 40 becoming 60, dx +1 and mdx 0, the offset
		// is -0.5*(40-60) = 10.
		points[0] = initialCenter[0] - centerDelta[0] - finalWidth * mdx - 0.5 * (initialSize.preciseWidth()-finalWidth) * dx;
	
		double dy = 0;
		if (!isModifier(CTRL) && (!sizeW || sizeH)) {
			dy = top ? -1 : +1;
		}
		double mdy = 0;
		if (sizeH && !(dy*points[1] > 0)) {
			mdy = dy;
		}
		points[1] = initialCenter[1] - centerDelta[1] - finalHeight * mdy - 0.5 * (initialSize.preciseHeight()-finalHeight) * dy;
				
		// The offset is rotated back to editor coordinates before it is added to the initial
		// position.
		Utilities.rotatePoints(points, r, 0, 0);
		
		double px = initialPosition.preciseX() + points[0];
		double py = initialPosition.preciseY() + points[1];
		
		double finalX = Utilities.getRounded(px);
		double finalY = Utilities.getRounded(py);
		
		((IPositionable) editable).setPosition(finalX, finalY);
			
		if (editable instanceof Connectable) {
			((Connectable) editable).connect(Collections.EMPTY_SET);
		}

		if (isValidation() && (editable instanceof IValidateable)) {
			setValid(((IValidateable) editable).validate(null));
		}
	}

	@Override
	public void rollback() {
		((IResizable) editable).setSize(initialSize);
		((IPositionable) editable).setPosition(initialPosition);
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return hf.ni;
	}

	@Override
	public String getCoordinatesMessage() {
		IResizable r = (IResizable) editable;
		return String.format(hf.ii, r.getWidth(), r.getHeight());
	}

}
