/*
 * Resizes a conveyor node by dragging a handle and stores the result as the node's radius.
 * setHandle records the starting radius and the node location, which serves as the base point.
 * Each update turns the pointer into model coordinates and derives a size from its offset to the
 * base point. It snaps the size unless ALT is held, keeps it at least half the minimum diameter,
 * and sets the radius. Rollback restores the radius recorded in setHandle.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.material.AbstractEditableDiameterConveyorNode;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ConveyorNodeHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.IConveyorNodeWithDiameter;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class ConveyorNodeResizeOperation extends AbstractHandleOperation {
	private AbstractEditableDiameterConveyorNode<? extends IConveyorNodeWithDiameter> node;

	protected double initialSize;

	protected PrecisionPoint basePoint = new PrecisionPoint();
	protected PrecisionPoint point = new PrecisionPoint();

	private PrecisionPoint originPoint = new PrecisionPoint();

	private String operationName;

	public ConveyorNodeResizeOperation(AbstractEditableDiameterConveyorNode<? extends IConveyorNodeWithDiameter> node) {
		this.node = node;
		operationName = UiStrings.conveyorNodeResizeOperation + " " + ((AbstractControlledConveyorNode) node.getModel()).getName(); //$NON-NLS-1$
		this.setValidation(node instanceof IValidateable);
		CoordinateRounder.getLocation(node.getModel(), originPoint);
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		// With no node, the initial size and base point keep their defaults.
		if (node != null) {
			initialSize = node.getRadius();
			CoordinateRounder.getLocation(node.getModel(), basePoint);
		}
	}

	@Override
	public void update() {
		updateEditable();
		// The radius is set before the base class update runs.
		super.update();
	}

	protected void updateEditable() {
		point.setLocation(getLocation());
		point.performScale(1.0 / handle.getScale());
		ConveyorNodeHandle h = (ConveyorNodeHandle) handle;

		double size;
		if (h.getDirection() == null) {
			// Without a handle direction, the larger axis offset wins: base (10,10) and pointer
			// (25,18) give 15.
			size = Math.max(point.preciseX() - basePoint.preciseX(), point.preciseY() - basePoint.preciseY());
		}
		else {
			Vector v = new Vector(point, basePoint);
			// Projecting the offset onto the handle direction keeps only movement along it; the
			// absolute value makes the vector's sign irrelevant.
			size = Math.abs(h.getDirection().getDotProduct(v));
		}

		if (!isModifier(ALT)) {
			size = getSnapManager().getSnapped(size);
		}

		// The minimum diameter is halved because the size being set is a radius.
		size = Math.max(size, MaterialUtilities.getMinDiameter((OMAbstractConveyorNode) node.getOrigin()) / 2.0);

		node.setRadius(size);
	}

	@Override
	public void rollback() {
		node.setRadius(initialSize);
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.resizeStatus;
	}

	@Override
	public String getCoordinatesMessage() {
		// The radius fills both slots of the size format.
		return String.format(UiStrings.sizeFormat, node.getRadius(), node.getRadius());
	}
}
