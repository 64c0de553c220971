/*
 * Draws and locates the circular handle at one end of a Connection, chosen by type as the source
 * or the target end. getPosition fetches that end's point and passes it to ConnectionHelper when
 * the end is attached. It then scales the point and stores it in position, which paintFigure reads
 * for its centre dot, so getPosition must run before painting for the dot to be current. The fill
 * colour shows state: red when wrong is set, green when the end is attached, white otherwise.
 * Drags are handled by ConnectionOperation.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;

public class ConnectionHandle extends AbstractHandle {
	private Connection connection;
	private Point position = new Point();
	/**
	 * Either SOURCE_HANDLE or TARGET_HANDLE; getPosition treats every value other than
	 * SOURCE_HANDLE as the target end.
	 */
	private int type;

	public static final int SOURCE_HANDLE = 0;
	public static final int TARGET_HANDLE = 1;

	public ConnectionHandle(Connection connection, int type) {
		this.connection = connection;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
		// When wrong is not set, a type outside the two constants leaves the background colour as
		// it was.
		if (wrong) {
			graphics.setBackgroundColor(ColorConstants.red);
		} else if (type == SOURCE_HANDLE) {
			graphics.setBackgroundColor(connection.isSourceConnected() ? ColorConstants.green : ColorConstants.white);
		} else if (type == TARGET_HANDLE) {
			graphics.setBackgroundColor(connection.isTargetConnected() ? ColorConstants.green : ColorConstants.white);
		}
		graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
		graphics.setAlpha(255);
		graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		graphics.drawPoint(position.x, position.y);
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_HANDLE;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return ConnectionOperation.class;
	}

	@Override
	public Point getPosition() {
		Connection connection = this.connection;
		if (type == SOURCE_HANDLE) {
			position = connection.getSourcePoint();
			if (connection.isSourceConnected()) {
				// findConnectablePoint receives the attached element and the point; its return
				// value is not used.
				ConnectionHelper.findConnectablePoint(this.connection.getSource(), position);
			}
		} else {
			position = connection.getTargetPoint();
			if (connection.isTargetConnected()) {
				ConnectionHelper.findConnectablePoint(this.connection.getTarget(), position);
			}
		}
		// Example: a point at (12.5, 4) with scale 2 gives (25, 8).
		position.x = Utilities.doubleToInteger(position.preciseX() * scale);
		position.y = Utilities.doubleToInteger(position.preciseY() * scale);
		return position;
	}

	@Override
	public void setVisible(boolean visible) {

	}

}
