/*
 * Toggles GIS map editing in the viewer. The constructor checks whether a GISTool is active and
 * labels the action as finish or start. run then either restores the default tool and an editor
 * for the current selection, or activates a GISTool for the map.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.tools.GISTool;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.ui.UiStrings;

public class EditGISMapAction extends AbstractViewerAction {
	private GISMap gisMap;
	private boolean gisToolActive;

	public EditGISMapAction(FigureCanvasViewer viewer, GISMap gisMap) {
		super(viewer);
		this.gisMap = gisMap;
		// Captured once here; run acts on this snapshot, not on the tool active when it is
		// invoked.
		this.gisToolActive = getViewer().getToolManager().getActiveTool() instanceof GISTool;
		setText(gisToolActive ? UiStrings.finishEditGisMap : UiStrings.editGisMap);
		setId("com.miremex.actions.edit.editgismap");
	}

	@Override
	public void run() {
		if (gisToolActive) {
			getViewer().getToolManager().setDefaultTool();
			getViewer().setCurrentEditor(EditorFactory.createEditor(getViewer().getSelectedElements()));
		} else {
			getViewer().getToolManager().setActiveTool(new GISTool(gisMap));
		}
	}

}
