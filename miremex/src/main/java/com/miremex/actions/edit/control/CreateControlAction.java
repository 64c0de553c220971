/*
 * Picks an input control that fits the value type of the linked variable: a check box for booleans
 * and an edit box otherwise. The type comes from the parameter's generated type or from the plain
 * variable's declared type, upper-cased and matched against the private ValueType enum. The base
 * class then links and places whatever control this returns.
 */
package com.miremex.actions.edit.control;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;

public class CreateControlAction extends AbstractCreateControlAction {

    public CreateControlAction(FigureCanvasViewer viewer, OMVariable variable, String controlName) {
        super(viewer, variable, controlName);
        setImageDescriptor(imageManager.findImage(
                            "icons/eview16/ControlsPalette_view.gif"));
    }

    @Override
    protected Control createNumericControl(OMAbstractContainerElement omParent) {
        Control control = null;
        String type = null;
        // Parameters use their generated type; plain variables use their declared type.
        if (variable instanceof OMParameter) {
            type = ModelUtilities.getGeneratedType((OMParameter) variable).toUpperCase();
        } else if (variable instanceof OMPlainVariable) {
            type = ((OMPlainVariable) variable).getType().toUpperCase();
        }
        // Upper-casing maps "boolean" to BOOLEAN; a name that is not one of the four constants
        // makes valueOf throw IllegalArgumentException, and a null type from any other variable
        // kind makes it throw NullPointerException.
        ValueType valueType = ValueType.valueOf(type);
        switch (valueType) {
            // Check boxes are labeled with the variable's name.
            case BOOLEAN:
                control = ElementCreator.create(CheckBox.class, omParent);
                ((CheckBox) control).setLabelText(variable.getName());
                break;
            case STRING:
                control = ElementCreator.create(EditBox.class, omParent);
                break;
            // INT and DOUBLE fall here and get the same edit box as STRING.
            default:
                control = ElementCreator.create(EditBox.class, omParent);
                break;
        }
        return control;
    }

    /**
     * Holds only the type names the switch can tell apart.
     */
    private enum ValueType {
        BOOLEAN, INT, DOUBLE, STRING
    }
}
