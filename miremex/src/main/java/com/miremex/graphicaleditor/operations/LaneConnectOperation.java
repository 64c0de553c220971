/*
 * Turns a handle drag into the double-click action: every update and the final commit pass the
 * handle and canvas viewer to DoubleClickWrapper.handleDoubleClicked, and rollback does nothing.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.DoubleClickWrapper;

import org.eclipse.draw2d.geometry.Point;

public class LaneConnectOperation extends AbstractHandleOperation {

	private FigureCanvasViewer	canvasViewer;

	public LaneConnectOperation(FigureCanvasViewer canvasViewer) {
		this.canvasViewer = canvasViewer;
	}

	@Override
	public void update() {
		DoubleClickWrapper.handleDoubleClicked(handle, canvasViewer);
	}

	@Override
	public void commit() {
		update();
	};

	@Override
	public void rollback() {
		return;
	};

	@Override
	public void setStartLocation(Point point) {
		super.setStartLocation(point);
	}

}
