/*
 * Gives the base control action a control class and icon path chosen by the caller at
 * construction, instead of a fixed control type.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;

/**
 * The caller chooses the control class. It must implement IVariableLinkable, because the base run
 * casts to it.
 */
public class CreateCustomControlAction extends AbstractCreateControlAction
{

  private Class<? extends Control> controlClass;

  public CreateCustomControlAction(FigureCanvasViewer viewer, Variable var, String actionName,
      Class<? extends Control> controlClass, String iconPath)
  {
    super( viewer, var, actionName );
    setImageDescriptor( imageManager.findImage( iconPath ) );
    this.controlClass = controlClass;
  }

  @Override
  protected Control createNumericControl(AbstractContainerElement root)
  {
    // Unlike the type switch in CreateControlAction, the variable's type plays no part here: every
    // call asks ElementCreator for the same controlClass under root.
    return (Control) ElementCreator.create( controlClass, root );
  }

}
