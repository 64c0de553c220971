/*
 * Bends a link into a circular arc while its handle is dragged. The source and target points are
 * fixed at construction, taken from the connected elements when the link is connected at that end
 * and from the link itself otherwise. Each update fits the circle through both endpoints and the
 * drag point and stores a signed offset as the model's height, or 0 when the radius exceeds 1000.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.Point;

public class LinkEditOperation extends AbstractHandleOperation {

	private Point			dragPoint	= new Point();
	private EditableLink	link;
	private Point			sourcePoint	= new Point();
	private Point			targetPoint	= new Point();

	double[] points = new double[6];

	/**
	 * Creates link edit operation for the given link
	 */
	public LinkEditOperation(EditableLink link) {
		this.link = link;

		if (link.isSourceConnected()) {
			ConnectionHelper.findConnectablePoint(link.getModel().getSource(), sourcePoint);
		} else {
			sourcePoint = link.getSourcePoint();
		}

		if (link.isTargetConnected()) {
			ConnectionHelper.findConnectablePoint(link.getModel().getTarget(), targetPoint);
		} else {
			targetPoint = link.getTargetPoint();
		}
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.operations.AbstractHandleOperation#getStatusMessage()
	 */
	@Override
	public String getStatusMessage() {
		return UiStrings.LINK_EDIT_STATUS;
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.operations.AbstractHandleOperation#getCoordinatesMessage()
	 */
	@Override
	public String getCoordinatesMessage() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.operations.AbstractHandleOperation#setStartLocation(org.eclipse.draw2d.geometry.Point)
	 */
	@Override
	public void setStartLocation(Point point) {
		super.setStartLocation(point);
	}

	/* (non-Javadoc)
	 * @see com.miremex.graphicaleditor.operations.AbstractHandleOperation#setLocation(org.eclipse.draw2d.geometry.Point)
	 */
	@Override
	public void setLocation(Point point) {
		// The raw screen point is kept, and update divides it by the handle scale; the endpoints
		// are already in model units.
		dragPoint.setLocation(point);
		super.setLocation(point);
	}

	@Override
	public void update() {
		points[0] = sourcePoint.x;
		points[1] = sourcePoint.y;

		points[2] = targetPoint.x;
		points[3] = targetPoint.y;

		points[4] = dragPoint.x / getHandle().getScale();
		points[5] = dragPoint.y / getHandle().getScale();

		// rotate
		float rotation = (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
		// The rotation about the source and the translation below lay the chord on the x axis,
		// with the source at (-L/2, 0) and the target at (L/2, 0), which is why the later code
		// reads only the drag point as variable.
		Utilities.rotatePoints(points, -rotation, points[0], points[1]);

		// translate to align center with 0 point
		Utilities.translatePoints(points, -(points[0] + points[2]) / 2, -points[1]);

		double rx, ry;
		double alpha;

		if (points[4] < 0) {
			rx = (points[0] + points[4]) / 2;
			ry = (points[1] + points[5]) / 2;
			alpha = Math.atan2(points[4] - points[0], -points[5] + points[1]);
		} else {
			rx = (points[2] + points[4]) / 2;
			ry = (points[3] + points[5]) / 2;
			alpha = Math.atan2(points[4] - points[2], -points[5] + points[3]);
		}

		// The circle's centre lies on x = 0, y is the negated centre offset and b is the radius.
		// For example, source (-1, 0), target (1, 0) and drag (0, 2) use the target branch: rx =
		// 0.5, ry = 1, tan(alpha) = 0.5, y = -0.75, b = 1.25, giving height -2.
		double y = rx * Math.tan(alpha) - ry;
		double b = Math.hypot(points[0], points[1] - y);

		// if radius is more than 1000, make straight linear link
		if (b > 1E3) {
			link.getModel().setHeight(0);
		} else {
			double w = y - b * Math.signum(ry);
			link.getModel().setHeight(Utilities.getRounded(w));
		}
	}

	@Override
	public String getOperationString() {
		return UiStrings.LINK_EDIT_OPERATION;
	}
}
