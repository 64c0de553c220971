/*
 * Drops a shadow of a variable. The constructor makes sure the shadow's parent is a variable. If
 * it is not, a new auxiliary variable named "variable" with no parent of its own is attached as a
 * placeholder. A missing grandparent then means no variable was chosen, and both
 * getAllowedDropOperations and performDrop branch on it. performDrop uses the real variable or
 * asks for one in a dialog, runs a create command through the command stack and selects the new
 * shadow.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.CreateShadowCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.graphicaleditor.tools.VariableSelectDialog;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;

public class DroppedShadow extends AbstractDroppedElement<OMShadow> {

	public DroppedShadow(DropTool tool) {
		super(tool);
	}

	public DroppedShadow(DropTool tool, OMShadow element) {
		super(tool, element);

		// The viewer's container is assumed to be an agent type; another container type fails this
		// cast.
		OMActiveObjectClass agentType = (OMActiveObjectClass) tool.getViewer().getContainerElement();
		// The placeholder has no parent, which is what later marks this shadow as still needing a
		// variable.
		if (!(element.getParent() instanceof OMVariable)) {
			AuxVariable aux = new AuxVariable();
			aux.setName("variable");
			element.setParent(aux);
		} else {
			OMAbstractModelElement variable = element.getParent();
			if (variable.getParent() == agentType) {
				OMShadow shadow = ElementCreator.create(OMShadow.class, agentType);
				shadow.setParent(variable);
			}
		}
	}

	@Override
	public int getAllowedDropOperations() {
		OMActiveObjectClass agentType = (OMActiveObjectClass) tool.getViewer().getContainerElement();
		boolean isAllowed = false;
		// With a placeholder parent (no grandparent), dropping is allowed if the agent type has at
		// least one flow, stock or auxiliary variable. Otherwise the grandparent must be this agent type.
		if (element.getParent().getParent() == null) {
			int variableCount = agentType.getFlows().size() + agentType.getStockVariables().size()
					+ agentType.getAuxVariables().size();
			isAllowed = variableCount > 0;
		} else if (element.getParent().getParent() == agentType) {
			isAllowed = true;			
		}
		return isAllowed ? DND.DROP_COPY : DND.DROP_NONE;		
	}

	@Override
	public void performDrop(DropTool tool) {
		activate();
		VariableSelectDialog dialog = new VariableSelectDialog((OMActiveObjectClass) this.tool.getViewer()
				.getContainerElement());
		OMAbstractModelElement variable = element.getParent().getParent();
		// && binds tighter than ||, so a real variable skips the dialog entirely; otherwise the
		// user must confirm with OK and have a variable selected.
		if (variable != null || dialog.open() == Window.OK && null != dialog.getSelectedVariable()) {
			// With a real variable the shadow's parent is used, because the grandparent read above
			// is the agent type, not the variable.
			variable = (variable != null) ? (OMVariable) element.getParent() : dialog.getSelectedVariable();
			CreateShadowCommand command = new CreateShadowCommand(this.tool.getViewer().getContainerElement(),
					(IShadowable) variable,
					new PrecisionPoint(element.getX(), element.getY()));
			command.executeInStack();
			this.tool.getViewer().setSelectionToElement(command.getShadow(), false);
		}
		// Runs on every path, including when the dialog is cancelled or returns no selection.
		deactivate();
	}

}
