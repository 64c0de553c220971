/*
 * Creates the control that fits a variable's value type: a check box labelled with the variable's
 * name for BOOLEAN, and an edit box for the other VariableType values. The base class then links
 * and places it.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;

public class CreateControlAction extends AbstractCreateControlAction
{

  public CreateControlAction(FigureCanvasViewer viewer, Variable var, String actionName)
  {
    super( viewer, var, actionName );
    setImageDescriptor( imageManager.findImage( "icons/eview16/ControlsPalette_view.gif" ) );
  }

  @Override
  protected Control createNumericControl(AbstractContainerElement root)
  {
    // Parameters take their generated type and plain variables their declared type; either is
    // upper-cased to match VariableType. For any other variable varType stays null and valueOf
    // throws, as it also does for a name outside the enum: "double" becomes DOUBLE, but "float"
    // throws.
    String varType = null;
    if (var instanceof Parameter)
    {
      varType = ModelUtilities.getGeneratedType( (Parameter) var ).toUpperCase();
    }
    else if (var instanceof PlainVariable)
    {
      varType = ((PlainVariable) var).getType().toUpperCase();
    }

    VariableType type = VariableType.valueOf( varType );
    Control control = null;
    switch( type )
    {
      case BOOLEAN:
      {
        control = (CheckBox) ElementCreator.create( CheckBox.class, root );
        CheckBox checkBox = (CheckBox) control;
        checkBox.setLabelText( var.getName() );
      }
      break;
      case STRING:
      {
        control = (EditBox) ElementCreator.create( EditBox.class, root );
      }
      break;
      case INT:
      case DOUBLE:
      default:
      {
        control = (EditBox) ElementCreator.create( EditBox.class, root );
      }
    }

    return control;
  }

  private static enum VariableType
  {
    /**
     * Only these four names are accepted from the upper-cased type string.
     */
    BOOLEAN, INT, DOUBLE, STRING
  }

}
