/*
 * Edits storage elements, adding resize handles and a resize operation that both depend on the
 * storage type. createHandles adds handle 0 to the inherited handles, plus handle 1 unless the
 * storage is one-aisle. createOperation maps a request for StorageAreaResizeOperation to a class
 * chosen by type. activate registers a listener on the model and deactivate removes it, so handles
 * are rebuilt on type changes only while the editor is active.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.handles.resize.StorageHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.StorageAreaResizeOperation;
import com.miremex.graphicaleditor.operations.resize.TwoAislesResizeOperation;
import com.miremex.graphicaleditor.operations.resize.TwoStoragesResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Storage editor. Resize operation depends on the storage type.
 *
 */
public class StorageEditor extends GenericEditor {
	
	/**
	 * Property change listener of {@link OMStorage}. Recreates handles when storage type changes.
	 */
	private PropertyChangeListener storageTypeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// Only a "Storage Type" change whose source is an OMStorage rebuilds handles; every
			// other property event is ignored.
			if (evt.getSource() instanceof OMStorage && "Storage Type".equals(evt.getPropertyName())) {
				
				recreateHandles();
			}
		};
	};
	
	@Override
	public void activate() {
		super.activate();
		ModelUtilities.addPropertyChangeListener(model, storageTypeListener);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		ModelUtilities.removePropertyChangeListener(model, storageTypeListener);
	}

	public StorageEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
	}

	@Override
	protected void createHandles() {
		super.createHandles();
		
		// Handle 0 is added for every storage type, after the handles from GenericEditor.
		handles.add(new StorageHandle(editable, 0));
		
		// one aisle storage does not have the second handle
		if (model instanceof OMStorage && ((OMStorage)model).getType() != StorageTypeEnum.oneAisle) {
			
			handles.add(new StorageHandle(editable, 1));
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends IOperation> T createOperation(Class<T> operation) {
		
		T operationObj = null;
		
		// A request for StorageAreaResizeOperation yields oneAisle → StorageAreaResizeOperation,
		// twoAisles → TwoAislesResizeOperation, twoStorages → TwoStoragesResizeOperation, with an
		// unchecked cast to T.
		if (operation == StorageAreaResizeOperation.class) {
			
			switch (((OMStorage)model).getType()) {
			case oneAisle:
				operationObj = (T)new StorageAreaResizeOperation((EditableStorage)editable);
				break;
			case twoAisles:
				operationObj = (T)new TwoAislesResizeOperation((EditableStorage)editable);
				break;
			case twoStorages:
				operationObj = (T)new TwoStoragesResizeOperation((EditableStorage)editable);
				break;
			// Any other type leaves operationObj null, so null is returned.
			default:
				break;
			
			}
		}  else {
            // Every other operation class is handled by GenericEditor.
            operationObj = super.createOperation(operation);
        }
		
		return operationObj;
	}
}
