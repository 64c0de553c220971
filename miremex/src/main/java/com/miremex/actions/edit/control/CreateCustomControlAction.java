/*
 * Creates any chosen control class for a variable and leaves linking and placement to the base
 * class.
 */
package com.miremex.actions.edit.control;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.ui.ElementCreator;

public class CreateCustomControlAction extends AbstractCreateControlAction {
    /**
     * Must name a class that also implements IVariableLinkable, because the base run method casts
     * the control to that type.
     */
    private Class<? extends Control> controlClass;

    public CreateCustomControlAction(FigureCanvasViewer viewer, OMVariable variable, String controlName, Class<? extends Control> controlClass, String imagePath) {
        super(viewer, variable, controlName);
        // The icon comes from a caller-supplied path instead of a fixed one.
        setImageDescriptor(imageManager.findImage(imagePath));
        this.controlClass = controlClass;
    }

    @Override
    protected Control createNumericControl(OMAbstractContainerElement omParent) {
        Control control = null;
        // ElementCreator builds an instance of the configured class under the parent.
        control = ElementCreator.create(this.controlClass, omParent);
        return control;
    }
}
