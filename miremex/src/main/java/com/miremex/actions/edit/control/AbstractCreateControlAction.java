/*
 * Base for actions that place a new input control next to a variable and link it to that variable.
 * run asks the subclass for a control through createNumericControl, which must return something
 * implementing IVariableLinkable. It then links the control by the variable's name, places it up
 * and to the right of the variable, and adds it through an undoable CreateCommand. Finally it
 * selects the new control in the viewer.
 */
package com.miremex.actions.edit.control;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.VariableReference;

public abstract class AbstractCreateControlAction extends AbstractViewerAction {
    protected final OMVariable variable;
    /**
     * Pixel offsets from the variable's position: the control goes 50 to the right and 50 above.
     */
    private final static int horizontalOffset = 50;
    private final static int verticalOffset = 50;

    protected AbstractCreateControlAction(FigureCanvasViewer viewer, OMVariable variable, String controlName) {
        super(viewer);
        this.variable = variable;
        // Every subclass shares this one action id; only the text and icon tell them apart.
        setId("com.miremex.actions.edit.createcontrol");
        setText(controlName);
    }

    protected abstract Control createNumericControl(OMAbstractContainerElement omParent);

    @Override
    public void run() {
        OMAbstractContainerElement omParent = getViewer().getContainerElement();
        // Subclasses must return a control that implements IVariableLinkable, because the next two
        // lines cast it.
        Control control = createNumericControl(omParent);
        ((IVariableLinkable) control).setLink(new VariableReference(variable.getName()));
        ((IVariableLinkable) control).setLinkTo(true);
        // Example: a variable at (100, 200) puts the control at (150, 150).
        control.setX(variable.getX() + horizontalOffset);
        control.setY(variable.getY() - verticalOffset);
        // Running the command through executeInStack adds it to the undo history, so an undo
        // removes the control again.
        CreateCommand createCommand = new CreateCommand(omParent, control, null);
        createCommand.executeInStack();

        // Selecting the new control lets the user edit it straight away.
        getViewer().setSelectionToElement(control, true);
    }
}
