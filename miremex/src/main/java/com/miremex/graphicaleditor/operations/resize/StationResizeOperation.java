/*
 * Changes a station's extent along its parent segment by dragging its begin or end handle.
 * setHandle records the initial offset and length and the unscaled start point. Each update
 * projects the pointer onto the parent segment as an offset and snaps it unless ALT is held.
 * Dragging the begin handle changes only the length. Dragging the end handle moves the offset to
 * the pointer and sets the length to the signed distance from the initial offset. Validation
 * always uses the origin set built in the constructor.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.StationHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.ui.UiStrings;
import com.miremex.ui.RoadPointUtilities;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Operation for resizing stations along their segment
 */
public class StationResizeOperation extends AbstractHandleOperation {
	/** size change category */
	protected StationHandle.Type type;
	protected Point base = new Point(0, 0);
	/** initial editable size on resize start */
	protected org.eclipse.draw2d.geometry.Dimension initialSize;
	/** initial editable position on resize start */
	protected Point initialPosition;
	/**
	 * Offset and length along the segment as they stood when setHandle ran, used as the reference
	 * for every update.
	 */
	protected double initialOffset, initialLength, initialWidth;
	/** initial editable center on resize start */
	protected double[] initialCenter;
	protected PrecisionPoint basePoint = new PrecisionPoint();
	/**
	 * Reused scratch point holding the unscaled pointer, so no point is allocated on each update.
	 */
	protected PrecisionPoint location = new PrecisionPoint();
	private EditableStation station;
	private String operationName;
	/**
	 * Holds only the station's origin. It is built once and passed to every validation.
	 */
	private Set<OMAbstractModelElement> validationOrigins = new HashSet<OMAbstractModelElement>(1);

	/**
	 * Constructor with indication of resizable element
	 * 
	 * @param editable
	 *            resizable element
	 */
	public StationResizeOperation(IEditable editable) {
		this(editable, UiStrings.RESIZE_OPERATION + " " + editable.getModel().getName());
	}

	public StationResizeOperation(IEditable editable, String operationName) {
		super();
		// The cast means only EditableStation is accepted; any other editable fails here with
		// ClassCastException.
		this.station = (EditableStation) editable;
		this.operationName = operationName;
		setValidation(editable instanceof IValidateable);
		validationOrigins.add(station.getOrigin());
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);

		type = ((StationHandle) handle).getType();

		if (station != null) {
			basePoint.setLocation(getStartLocation());
			basePoint.performScale(1d / handle.getScale());
			initialLength = station.getLength();
			initialOffset = station.getOffset();
		}

	}

	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {

		location.setLocation(getLocation());
		location.performScale(1d / handle.getScale());

		// The station's parent model must be an ISegmentModel. The pointer is reduced to its
		// offset along that segment.
		double n = snapIfEnabled(RoadPointUtilities.getOffsetOnSegment((ISegmentModel) station.getModel().getParent(), location));
		// Example: initial offset 10, length 5, pointer at 12 gives dL 2 and newL 3. Begin sets
		// the length to 3; end sets the offset to 12 and the length to 2.
		double dL = n - initialOffset;
		double newL = initialLength - dL;

		if (type == StationHandle.Type.begin) {
			station.setLength(newL);
		} else if (type == StationHandle.Type.end) {
			station.getModel().setOffset(n);
			station.setLength(dL);
		}

		if (isValidation() && station instanceof IValidateable) {
			setValid(station.validate(validationOrigins));
		}
	}

	/**
	 * Snaps the value unless ALT is held.
	 */
	private double snapIfEnabled(double value) {
		if (!isModifier(ALT)) {
			value = getSnapManager().getSnapped(value);
		}
		return value;
	}

	@Override
	public void rollback() {
		station.getModel().setOffset(initialOffset + initialLength);
		station.setLength(initialLength);
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.RESIZE_STATUS_MESSAGE;
	}

	@Override
	public String getCoordinatesMessage() {
		// Offset and length are shown to one decimal place.
		return String.format("Offset: %.1f, Length: %.1f", station.getOffset(), station.getLength());
	}

}
