/*
 * Switches the viewer into segment-selection mode for one element: run wraps the element in a
 * SegmentSelectionTool and makes that tool the viewer's active tool, so later mouse input in the
 * viewer goes to it.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.SegmentSelectionTool;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.ui.UiStrings;

public class ChangeSegmentAction extends AbstractViewerAction {
	private OMAbstractModelElement element;

	public ChangeSegmentAction(FigureCanvasViewer viewer, OMAbstractModelElement element) {
		super(viewer);
		this.element = element;
		setId("com.miremex.actions.edit.changesegment");
		setText(UiStrings.changeSegment);
	}

	@Override
	public void run() {
		// The element must be a graphical element; any other model element fails here with a
		// ClassCastException.
		SegmentSelectionTool tool = new SegmentSelectionTool((OMAbstractGraphicalElement) element);
		getViewer().getToolManager().setActiveTool(tool);
	}
}
