/*
 * Starts interactive point insertion on a path-like element by picking a modification tool that
 * suits the element's type and making it the viewer's active tool.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.IModificationTool;
import com.miremex.graphicaleditor.tools.PathModificationTool;
import com.miremex.graphicaleditor.tools.PolylineModificationTool;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.UiStrings;

public class AddPointsAction extends AbstractViewerAction {
	/**
	 * The element to edit and the direction flag, both passed unchanged to whichever tool is
	 * created.
	 */
	private OMAbstractModelElement element;
	private boolean forward;
	
	public AddPointsAction(FigureCanvasViewer viewer, OMAbstractModelElement figure, boolean forward) {
		super(viewer);
		this.element = figure;
		this.forward = forward;
		setText(UiStrings.ADD_POINTS);
	}
	
	@Override
	public void run() {
		super.run();
		IModificationTool tool = null;
		// Segment models, pathways and queue serpentines are tested first, so an element that is
		// also a Polyline still gets the path tool.
		if (element instanceof ISegmentModel || element instanceof Pathway || element instanceof QueueSerpentine) {
			tool = new PathModificationTool(element, forward);
		}
		else if (element instanceof Polyline) {
			tool = new PolylineModificationTool(element, forward);
		}
		// For any other element type no tool is created and the current tool stays active.
		if (tool != null) {
			getViewer().getToolManager().setActiveTool(tool);
			tool.init(true);
		}
	}
}
