/*
 * Converts lines, ovals and rectangles into walls, producing one wall conversion command for each
 * accepted element under the given parent.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToWallCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.UiStrings;

public class ConvertToWallsAction extends AbstractConvertAction {

  public ConvertToWallsAction(FigureCanvasViewer viewer) {
    super(viewer);
    setText(UiStrings.CONVERT_TO_WALLS);
    setId("com.miremex.actions.edit.converttowalls");
    setEnabled(viewer);
  }

  public ConvertToWallsAction(){
    setId("com.miremex.actions.edit.converttowalls");
    setText(UiStrings.CONVERT_TO_WALLS);
  }

  @Override
  protected AbstractConvertCommand createCommand(OMAbstractContainerElement parent, OMAbstractModelElement element) {
    // Each accepted element gets its own command, built against the parent container passed in.
    return new ConvertToWallCommand(parent, element);
  }

  @Override
  protected boolean isAcceptable(OMAbstractModelElement element) {
    // Unlike the target-line action, no size limit applies: every line, oval or rectangle
    // qualifies, and every other element type is rejected.
    if(element instanceof BaseLine || element instanceof Oval || element instanceof Rectangle) {
      return true;
    }
    return false;
  }

}
