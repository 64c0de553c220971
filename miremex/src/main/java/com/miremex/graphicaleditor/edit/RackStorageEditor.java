/*
 * Edits rack storage markup by adding passage and slot-depth handles and two rack-specific
 * operations to the generic editor. The constructor rejects any model that is not a RackStorage,
 * so the casts in later methods can rely on that type. Which handles exist depends on the rack's
 * passages and its aisle count. A listener registered while the editor is active rebuilds the
 * handles when any of several storage properties changes.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.handles.resize.RackStorageHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.RackPathMoveOperation;
import com.miremex.graphicaleditor.operations.resize.RackStorageOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.RackPassages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RackStorageEditor extends GenericEditor {

    public RackStorageEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
        // The type check runs after the generic editor has been constructed and throws a
        // RuntimeException on a wrong model type.
        if (!(model instanceof RackStorage)) {
            throw new RuntimeException("Internal error: impossible to create RackStorageEditor. Wrong argument class.");
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IOperation> T createOperation(Class<T> class_) {
        // Both operations cast the editable to EditableRackStorage, and other classes go to the
        // generic editor.
        if (class_ == RackStorageOperation.class) {
            return (T) new RackStorageOperation((EditableRackStorage) editable); 
        } else if (class_ == RackPathMoveOperation.class) {
            return (T) new RackPathMoveOperation((EditableRackStorage) editable); 
        }
        
        return super.createOperation(class_);
    }

    @Override
    protected void createHandles() {
        super.createHandles();
        
        EditableRackStorage rackStorage = (EditableRackStorage)editable;
        // A second editable is made over the model only to read the model for the passage checks.
        // The handles are still bound to the editor's own editable.
        EditableRackStorage procedureStorage = new EditableRackStorage((RackStorage)model);
        
        // LEFT and RIGHT handles appear only where the rack has that passage. TOP and BOTTOM
        // never get handles.
        for (RackStorageHandle.Type type : RackStorageHandle.PASSAGE_HANDLES) {
            if (type == RackStorageHandle.Type.LEFT
                    && !RackPassages.hasLeftPassage((OMRackStorage) procedureStorage.getModel())) {
                continue;
            }
            if (type == RackStorageHandle.Type.RIGHT
                    && !RackPassages.hasRightPassage((OMRackStorage) procedureStorage.getModel())) {
                continue;
            }
            if (type == RackStorageHandle.Type.TOP
                    || type == RackStorageHandle.Type.BOTTOM) {
                continue;
            }
            handles.add(new RackStorageHandle(rackStorage, type));
        }
        
        // The slot depth handle is added only when the aisle count is non-zero.
        if (MaterialUtilities.getNumberOfAisles((RackStorage)model) != 0) {
            handles.add(new RackStorageHandle(rackStorage, RackStorageHandle.Type.SLOT_DEPTH));
        }
    }

    private PropertyChangeListener storageListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only these seven storage properties trigger a rebuild through the inherited
            // recreateHandles. Any other change leaves the handles as they are.
            if ("STORAGE_NUMBER_OF_UNITS".equals(evt.getPropertyName())
                    || "RACK_TYPE".equals(evt.getPropertyName())
                    || "STORAGE_SKU_FLOW_TYPE".equals(evt.getPropertyName())
                    || "STORAGE_RACK_CONFIGURATION_TYPE".equals(evt.getPropertyName())
                    || "STORAGE_FLIPPED".equals(evt.getPropertyName())
                    || "STORAGE_PLACE_SINGLE_UNITS".equals(evt.getPropertyName())
                    || "STORAGE_SINGLE_RACK".equals(evt.getPropertyName())) {
                recreateHandles();
            }
        }
    };

    @Override
    public void activate() {
        // The listener is registered before the generic activation and is removed before the
        // generic deactivation.
        ModelUtilities.addPropertyChangeListener(model, storageListener);
        super.activate();
    }

    @Override
    public void deactivate() {
        ModelUtilities.removePropertyChangeListener(model, storageListener);
        super.deactivate();
    }
    
}
