/*
 * Converts qualifying shapes into target lines: isAcceptable decides which elements qualify, and
 * createCommand wraps a qualifying element in a target-line conversion command under the given
 * parent.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToTargetLinesCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.UiStrings;

public class ConvertToTargetLinesAction extends AbstractConvertAction {
  
  public ConvertToTargetLinesAction() {
    setId("com.miremex.actions.edit.converttotargetlines");
    setText(UiStrings.CONVERT_TO_TARGET_LINES);
  }
  
  public ConvertToTargetLinesAction(FigureCanvasViewer viewer) {
    super(viewer);
    setText(UiStrings.CONVERT_TO_TARGET_LINES);
    setId("com.miremex.actions.edit.converttotargetlines");
    // Enabling depends on the viewer, so only this constructor sets it.
    setEnabled(viewer);
  }

  @Override
  AbstractConvertCommand createCommand(OMAbstractContainerElement parent, OMAbstractModelElement element) {
    return new ConvertToTargetLinesCommand(parent, element);
  }

  @Override
  protected boolean isAcceptable(OMAbstractModelElement element) {
    // Because && binds tighter than ||, the size test applies only to rectangles. A rectangle
    // qualifies only when it is exactly 1 wide and 1 high, so a 1 by 5 rectangle is rejected,
    // while any polyline or line qualifies at any size.
    if (element instanceof Rectangle && ((Rectangle) element).getWidth() == 1 && ((Rectangle) element).getHeight() == 1
            || element instanceof Polyline
            || element instanceof Line) {
      return true;
    }
    return false;
  }

}
