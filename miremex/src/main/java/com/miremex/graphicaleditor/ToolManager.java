/*
 * Holds the editor's current tool as the top of a chain linked through each tool's getParent.
 * Switching tools deactivates chain members from the top down, then activates the requested tool
 * against this manager. After setActiveTool the viewer cursor follows the new top tool, or
 * GE_NORMAL when none is left.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;

public class ToolManager {
	/** Current Tool. */
	private transient ITool activeTool;
	private FigureCanvasViewer viewer;
	
	{
		activeTool = null;
	}
	
	/**
	 * ToolManager constructor
	 * @param viewer
	 */
	public ToolManager(FigureCanvasViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Get active figure canvas viewer
	 * 
	 * @return viewer
	 */
	public FigureCanvasViewer getViewer() {
		return viewer;
	}

	/**
	 * Get active Tool.
	 * 
	 * @return Tool
	 */
	public ITool getActiveTool() {
		return activeTool;
	}
	
	/**
	 * Set default tool.
	 */
	public void setDefaultTool() {
		deactivate();
		activeTool = new SelectionTool();
		activeTool.activate(this);
	}
	
	/**
	 * Deactivate all tools.
	 */
	public void deactivate() {
		// Walks up the chain, deactivating each tool from the innermost outward until nothing is
		// active.
		while (activeTool != null) {
			ITool parent = activeTool.getParent();
			
			activeTool.deactivate();
			activeTool = parent;
		}
	}
	
	/**
	 * Set active tool.
	 * 
	 * @param tool Tool
	 */
	public void setActiveTool(ITool tool) {
		if (tool == null) {
			throw new NullPointerException("Tool should be not null");
		}
		if (tool == getActiveTool()) {
			return;
		}
		
		ITool parent = tool.getParent();
		// Unwinds down to the tool itself, its parent, or an empty chain; e.g. with B active over
		// A over S, requesting C whose parent is S deactivates B, then A.
		while (activeTool != tool && activeTool != parent && activeTool != null) {
			ITool tpar = activeTool.getParent();
			activeTool.deactivate();
			activeTool = tpar;
		}
		
		if (activeTool != tool) {
			tool.activate(this);
			// The tool is adopted only if activation reports success; otherwise the unwound
			// ancestor stays active.
			if (tool.isActivated()) {
				activeTool = tool;
			}
		}
		getViewer().setCursor(activeTool != null ? activeTool.getCursor() : MireMexCursors.GE_NORMAL);
	}
}
