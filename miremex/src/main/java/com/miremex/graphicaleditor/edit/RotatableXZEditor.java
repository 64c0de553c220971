/*
 * Edits elements that rotate in the XZ plane. A rotation handle and RotateXZOperation are offered
 * to every model except lights whose actual type is neither spot nor directional. A label handle
 * is added when label moving is supported. While the editor is active, a property listener
 * rebuilds the handles when a light's type changes, so the rotation handle follows the type.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateXZHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.RotateXZOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RotatableXZEditor extends GenericEditor {

    /**
     * By operator precedence the Light3D source check applies only to the "Light Type" name, so
     * "Light Predefined Type" triggers a rebuild from any source.
     */
    private PropertyChangeListener lightTypeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof Light3D && "Light Type".equals(evt.getPropertyName()) || "Light Predefined Type".equals(evt.getPropertyName())) {
                recreateHandles();
            }
        }
    };

    /**
     * Holds the same object passed to the superclass constructor.
     */
    private OMAbstractModelElement model;

    public RotatableXZEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
        this.model = model;
    }

    @Override
    protected void createHandles() {
        // The type comes from getActualLightType rather than a stored field. For example, a spot
        // light gets the handle and a light of any other type besides directional gets none.
        if(model instanceof Light3D) {
            Light3D light3D = (Light3D)model;
            LightTypeEnum type = ModelUtilities.getActualLightType(light3D);
            if (type == LightTypeEnum.spot || type == LightTypeEnum.directional)
                handles.add(new RotateXZHandle(editable));
        }
        else {
            handles.add(new RotateXZHandle(editable));
        }

        if (this.supportsOperation(LabelMoveOperation.class))
            handles.add(new LabelHandle(editable));
    }

    @Override
    public void activate() {
        // The listener is added after super.activate and removed after super.deactivate.
        super.activate();
        ModelUtilities.addPropertyChangeListener(model, lightTypeListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        ModelUtilities.removePropertyChangeListener(model, lightTypeListener);
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> operation) {
        // Applies the same light-type rule as createHandles, so the operation is supported exactly
        // when the rotation handle exists.
        if (operation == RotateXZOperation.class) {
            if (model instanceof Light3D) {
                Light3D light3D = (Light3D) model;
                LightTypeEnum type = ModelUtilities.getActualLightType(light3D);
                if (type == LightTypeEnum.spot || type == LightTypeEnum.directional)
                    return true;
                return false;
            }
            return true;
        }

        return super.supportsOperation(operation);
    }
}
