/*
 * Box-mode editor for an arc: a rotate handle, four resize handles, a centre handle, a label
 * handle and two start and stop angle handles driven by ArcAngleOperation. Each handle except the
 * angle handles is added only when supportsOperation allows its operation. createDefaultEditor
 * gives the default-mode editor for the same model and editable.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.ArcAngleOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ArcBoxEditor
	extends GenericEditor
{
	private EditableArc arc;
	
	public ArcBoxEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
		// The same object as editable, kept typed for the arc operations and handles.
		this.arc = (EditableArc)editable;
	}
	
	@Override
	protected void createHandles() {
		handles.clear();
		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(editable));
		}
		if (supportsOperation(ResizeOperation.class)) {
			handles.add(new ResizeHandle(editable, 13));
			handles.add(new ResizeHandle(editable, 15));
			handles.add(new ResizeHandle(editable, 5));
			handles.add(new ResizeHandle(editable, 7));
		}
		if (supportsOperation(MoveOperation.class)) {
			if(editable instanceof ICenterable){
				double[] delta = ((ICenterable)editable).getCenterDelta();
				// The centre handle appears only when both centre offsets are exactly zero.
				if( delta[0] == 0.0 && delta[1] == 0.0)
				{
					handles.add(new CenterHandle(editable));
				}
			}
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
		// start/ stop angle handles
		handles.add(new ArcEndPointHandle(arc, 5));
		// The angle handles do not depend on supportsOperation.
		handles.add(new ArcEndPointHandle(arc, 6));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (operationClass == ArcAngleOperation.class) {
			// Every other operation class is left to the superclass.
			return (T)new ArcAngleOperation(arc);
		} else {
			return super.createOperation(operationClass);
		}
	}
	
	public ArcDefaultEditor createDefaultEditor() {
		// Builds a new editor on each call, sharing this editor's model and editable.
		return new ArcDefaultEditor(model, editable);
	}
}
