/*
 * Default-mode editor for an arc: a middle-point handle, two end-point handles, and, when
 * supportsOperation allows, a rotate, centre and label handle. End-point and middle-point drags
 * create operations bound to the arc; other operations go to the superclass. createBoxEditor gives
 * the box-mode editor for the same model and editable.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.handles.ArcEndPointHandle;
import com.miremex.graphicaleditor.handles.ArcMiddlePointHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.operations.ArcEndPointOperation;
import com.miremex.graphicaleditor.operations.ArcMiddlePointOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ArcDefaultEditor
	extends GenericEditor
{
	private EditableArc arc;
	
	public ArcDefaultEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
		this.arc = (EditableArc)editable;
	}
	
	@Override
	protected void createHandles() {
		handles.clear();
		// The rotate handle is left out when height exactly equals width.
		if (!(arc.getHeight() == arc.getWidth()) && supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(editable));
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
		// The middle and end-point handles do not depend on supportsOperation.
		handles.add(new ArcMiddlePointHandle(arc));
		handles.add(new ArcEndPointHandle(arc, 1));
		handles.add(new ArcEndPointHandle(arc, 2));
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (operationClass == ArcEndPointOperation.class) {
			// Both arc operations are built on the typed arc; any other class is left to the
			// superclass.
			return (T)new ArcEndPointOperation(arc);
		} else if (operationClass == ArcMiddlePointOperation.class) {
			return (T)new ArcMiddlePointOperation(arc);
		} else {
			return super.createOperation(operationClass);
		}
	}
	
	public ArcBoxEditor createBoxEditor() {
		// Builds a new editor on each call, sharing this editor's model and editable.
		return new ArcBoxEditor(model, editable);
	}
}
