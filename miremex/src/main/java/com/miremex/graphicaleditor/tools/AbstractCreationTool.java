/*
 * Creation tools build on the base tool's Alt handling: while a creation tool is active, holding
 * Alt suspends snapping, and deactivation restores the earlier snap setting.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;

public abstract class AbstractCreationTool extends AbstractTool implements ICreationTool {
	
	private AltKeyFilter altKeyFilter = new AltKeyFilter();
	
	@Override
	public void activate(ToolManager manager) {
		super.activate(manager);
		altKeyFilter.activate(manager.getViewer().getSnapManager());
	}
	
	@Override
	public void deactivate() {
		altKeyFilter.deactivate();
		super.deactivate();
	}
	
}
