/*
 * Base for actions that put a control bound to one variable next to that variable in the viewer's
 * container. Subclasses only create the control. run links it to the variable by name, places it
 * 50 units greater in X and 50 less in Y than the variable, creates it through an undoable
 * CreateCommand and selects it.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.references.VariableReference;

public abstract class AbstractCreateControlAction extends AbstractViewerAction
{

  protected Variable var;

  private static final int OFFSET_X = 50;
  private static final int OFFSET_Y = 50;

  public AbstractCreateControlAction(FigureCanvasViewer viewer, Variable var, String actionName)
  {
    super( viewer );

    this.var = var;

    setId( "com.miremex.actions.edit.createcontrol" );

    setText( actionName );
  }

  protected abstract Control createNumericControl(AbstractContainerElement root);

  @Override
  public void run()
  {
    AbstractContainerElement presentation = getViewer().getContainerElement();
    Control control = createNumericControl( presentation );
    // The subclass's control must implement IVariableLinkable or this cast fails. The link stores
    // only the variable's name, with linking switched on.
    IVariableLinkable linkableControl = (IVariableLinkable) control;
    linkableControl.setLink( new VariableReference( var.getName() ) );
    linkableControl.setLinkTo( true );
    control.setX( var.getX() + OFFSET_X );
    control.setY( var.getY() - OFFSET_Y );

    CreateCommand createCommand = new CreateCommand( presentation, control, null );
    createCommand.executeInStack();
    getViewer().setSelectionToElement( control, true );
  }

}
