/*
 * Lets the user pick either end of a polyline-like element and then starts a tool that adds points
 * there. run installs a point-selection tool limited to the first and last vertex. When the user
 * finishes on one of them, startTool activates a path or polyline modification tool, prepending at
 * the start or appending at the end.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.tools.IModificationTool;
import com.miremex.graphicaleditor.tools.PathModificationTool;
import com.miremex.graphicaleditor.tools.PointSelectionTool;
import com.miremex.graphicaleditor.tools.PolylineModificationTool;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.UiStrings;

import java.util.HashSet;
import java.util.Set;

public class AppendPointsAction extends AbstractViewerAction {
	private OMAbstractModelElement element;
	
	public AppendPointsAction(FigureCanvasViewer viewer, OMAbstractModelElement figure) {
		super(viewer);
		element = figure;
    setId("com.miremex.actions.edit.appendpoints");
		setText(UiStrings.APPEND_POINTS);
	}
	
	private void startTool(boolean prepend) {
		IModificationTool tool = null;
		// Elements with tangents get the path tool; plain polylines, target lines and pipes get
		// the polyline tool; any other element starts no tool.
		if (ContextMenuHelper.hasTangents(element)) {
			tool = new PathModificationTool(element, prepend);
		}
		else if (element instanceof Polyline || element instanceof TargetLine || element instanceof Pipe) {
			tool = new PolylineModificationTool(element, prepend);
		}
		if (tool != null) {
			getViewer().getToolManager().setActiveTool(tool);
			tool.init(false);
		}
	}
	
	@Override
	public void run() {
		super.run();
		// Both types are needed: the point list comes from IPolylineModel, and the selection tool
		// takes an OMAbstractGraphicalElement.
		if (!(element instanceof IPolylineModel) || !(element instanceof OMAbstractGraphicalElement)) {
			return;
		}
		final int last = ((IPolylineModel) element).getPointList().size();
		Set<Integer> endPoints = new HashSet<Integer>();
		// A plain polyline with 5 points gives ends 0 and 4, and a tangent path whose list holds 8
		// entries gives 0 and 5. A single-point polyline gives 0 for both, and the index-0 branch
		// below wins, so it prepends.
		int lastIndex = ContextMenuHelper.hasTangents(element) ? last - 3 : last - 1;
		endPoints.add(0);
		endPoints.add(lastIndex);
		PointSelectionTool tool = new PointSelectionTool((OMAbstractGraphicalElement) element, endPoints) {
			@Override
			public void finish() {
				// Finishing on any index other than the two ends starts no tool.
				if (getIndex() == 0) {
					AppendPointsAction.this.startTool(true);
				}
				else if (getIndex() == lastIndex) {
					AppendPointsAction.this.startTool(false);
				}
			};
		};
		getViewer().getToolManager().setActiveTool(tool);
	}

}
