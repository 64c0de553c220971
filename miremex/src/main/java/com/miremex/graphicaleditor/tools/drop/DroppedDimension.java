/*
 * Handles dragging a dimension onto the canvas. While dragging, a temporary parameter with its
 * label hidden is created in the viewer's container and stands in as the preview. It is wrapped in
 * one editable, which both the editor and the move operation share. On drop, the dimension wizard
 * opens for the container's model, and an active tool hands control back to the default tool. Only
 * copy drops are offered.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.actions.createnew.NewDimensionAction;
import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.ui.ElementCreator;

import org.eclipse.swt.dnd.DND;

public class DroppedDimension extends AbstractDroppedElement<Dimension> {
	
	OMParameter parameter;
	private IEditable editable;

	public DroppedDimension(DropTool tool) {
		super(tool);
	}

	public DroppedDimension(DropTool tool, Dimension element) {
		super(tool, element);
	}

	@Override
	public IEditor createEditor() {
		editor = new GenericEditor(parameter, editable);
		return editor;
	}
	
	@Override
	public MoveOperation createOperation() {
		return new MoveOperation(editable);
	}
	
	@Override
	public void initialize() {
		OMAbstractContainerElement container = tool.getViewer().getContainerElement();
		parameter = ElementCreator.create(OMParameter.class, container);
		parameter.setShowLabel(false);
		editable = EditableFactory.createEditable(parameter);
		
		// Runs last so that anything the parent initialization calls, such as createEditor or
		// createOperation, finds parameter and editable already assigned instead of null.
		super.initialize();
		
	}

	@Override
	public void performDrop(DropTool tool) {
		NewDimensionAction.openWizard(tool.getViewer().getContainerElement().getModel(), null);
		if (tool.isActivated()) {
			tool.getToolManager().setDefaultTool();
		}
	}

	@Override
	public int getAllowedDropOperations() {
		return DND.DROP_COPY;
	}
}
