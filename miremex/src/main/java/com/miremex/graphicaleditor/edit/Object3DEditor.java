/*
 * Edits 3D objects with the generic editor plus an extra resize handle that is offered only when
 * the object's renderer is valid. A listener added after activation and removed before
 * deactivation rebuilds the handles whenever the File Name property changes. This keeps the handle
 * set in line with the current renderer state. Resize operations for that handle are created here
 * directly.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.presentation3d.EditableObject3D;
import com.miremex.graphicaleditor.handles.resize.Object3DResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.Object3DResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class Object3DEditor extends GenericEditor {
	
	public Object3DEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
	}
	
	@Override
	public void activate() {
		super.activate();
		// Registered after super.activate, so it runs only once there are handles on the layer for
		// recreateHandles to replace.
		ModelUtilities.addPropertyChangeListener(model, listener);
	}
	
	@Override
	public void deactivate() {
		// Removed before super.deactivate clears the handles, so no rebuild can run during
		// teardown.
		ModelUtilities.removePropertyChangeListener(model, listener);
		super.deactivate();
	}
	
	protected PropertyChangeListener listener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("File Name".equals(evt.getPropertyName())) { //$NON-NLS-1$
				recreateHandles();
			}
		}
	};
		
	@Override
	protected void createHandles() {
		super.createHandles();
		
		// The editable must be an EditableObject3D, or this cast throws.
		EditableObject3D editableObject3D = (EditableObject3D) editable;
		// Inserted at index 0, so it is the first handle added to the handle layer.
		if (editableObject3D.hasValidRenderer())
			// add resize support only if renderer was successfully rendered
			handles.add(0, new Object3DResizeHandle(editableObject3D));
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> clazz) {
		if (clazz == Object3DResizeOperation.class) {
			// Built directly on the editable, without the base class's read-only or support
			// checks.
			return (T) new Object3DResizeOperation((EditableObject3D) editable);
		} else {
			return super.createOperation(clazz);
		}
	}
	
	
	
}
