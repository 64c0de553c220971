/*
 * Splits a polyline graphical element at a vertex the user picks in the viewer. The constructor
 * stores the target element, and run checks its kind, works out which vertex indexes may be split
 * on, and hands them to a point selection tool. When that tool finishes with a chosen index, it
 * executes a split command on the workspace command stack.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.SplitCommand;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.tools.PointSelectionTool;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.ui.UiStrings;

import java.util.HashSet;
import java.util.Set;

public class SplitAction extends AbstractViewerAction
{
  private OMAbstractModelElement targetElement;


  public SplitAction(FigureCanvasViewer fcv, OMAbstractModelElement element)
  {
    super(fcv);

    targetElement = element;

    setText(UiStrings.split);

    setId("com.miremex.actions.edit.split");
  }

  @Override
  public void run()
  {
    super.run();

    if (!(targetElement instanceof IPolylineModel && targetElement instanceof OMAbstractGraphicalElement))
    {
      return;
    }

    IPolylineModel sourcePolyline = (IPolylineModel)targetElement;
    int pointCount = sourcePolyline.getPointList().size();
    // On elements with tangents or curve control points, each vertex is stored as a group of three
    // points, so only every third index is a real vertex.
    int pointStep = (ContextMenuHelper.hasTangents(targetElement) || (targetElement instanceof Curve && ((Curve)targetElement).isControlPoints()) ? 3 : 1);
    Set<Integer> splitIndexes = new HashSet<Integer>();
    // First and last vertices are never offered; with 9 points and step 3, the limit is 9/3-1=2,
    // so only index 3 is added, and with 4 points and step 1 the indexes are 1 and 2.
    for (int i = 1; i < (pointCount / pointStep) - 1; i++)
    {
      splitIndexes.add(i * pointStep);
    }
    // With fewer than three vertices nothing can be split, so no tool is activated.
    if (splitIndexes.size() == 0)
    {
      return;
    }

    PointSelectionTool tool = new PointSelectionTool((OMAbstractGraphicalElement)targetElement, splitIndexes)
    {
      @Override
      public void finish()
      {
        // An index of -1 means no point was chosen, so no command is executed.
        if (getIndex() != -1)
        {
          SplitCommand cmd = new SplitCommand(getViewer().getContainerElement(), element, getIndex());
          MireMexWorkspace.getCommandStack().execute(cmd);
        }
      }
    };
    getViewer().getToolManager().setActiveTool(tool);
  }

}
