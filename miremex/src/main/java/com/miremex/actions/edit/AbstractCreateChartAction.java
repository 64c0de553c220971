/*
 * Base for actions that build a chart from selected elements and add it to the viewer's container
 * as an undoable creation. Subclasses supply createChart, usually calling getExpression for each
 * element. run then places the result relative to the elements, executes a CreateCommand on the
 * stack and selects the chart.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.Variable;

public abstract class AbstractCreateChartAction<C extends AbstractChart, E extends AbstractGraphicalElement, D extends Expression>
    extends AbstractViewerAction
{

  /**
   * Last color index handed out; -1 before any color is picked, and subclasses pass it to
   * ColorTools.getPredefinedColor to get the next one.
   */
  protected int colorId = -1;

  E[] elements;
  String expressionFormat;

  private static final int CHART_OFFSET_X = 50;
  private static final int CHART_OFFSET_Y = 50;

  public AbstractCreateChartAction(FigureCanvasViewer viewer, E[] elements, String actionName)
  {
    super( viewer );

    this.elements = elements;
    // Plain %s leaves the element name unchanged when subclasses format it.
    this.expressionFormat = "%s";

    setId( "com.miremex.actions.edit.createcontrol" );

    setText( actionName );
  }

  public AbstractCreateChartAction(FigureCanvasViewer viewer, E[] elements, String actionName, String expressionFormat)
  {
    super( viewer );

    this.elements = elements;
    this.expressionFormat = expressionFormat;

    setId( "com.miremex.actions.edit.createcontrol" );

    setText( actionName );
  }

  protected abstract C createChart(AbstractContainerElement root);

  protected abstract D getExpression(E e);

  @Override
  public void run()
  {
    AbstractContainerElement presentation = getViewer().getContainerElement();
    AbstractChart chart = createChart( presentation );

    // elements must hold at least one entry. The chart uses the largest X and smallest Y among the
    // elements, plus the offsets: elements at (10, 100) and (40, 80) give x 40 and y 80, so the
    // chart lands at (90, 30).
    double x = elements[0].getX();
    double y = elements[0].getY();
    for( AbstractGraphicalElement e : elements )
    {
      if( x < e.getX() )
      {
        x = e.getX();
      }
      if( y > e.getY() )
      {
        y = e.getY();
      }
    }
    chart.setX( x + CHART_OFFSET_X );
    chart.setY( y - CHART_OFFSET_Y );

    CreateCommand createCommand = new CreateCommand( presentation, chart, null );
    createCommand.executeInStack();
    getViewer().setSelectionToElement( chart, true );
  }

  protected Variable getRealVariable(Variable var)
  {
    // A Shadow is replaced by its parent, cast to Variable; any other variable is returned as is.
    if (var instanceof Shadow)
    {
      return (Variable) ((Shadow) var).getParent();
    }
    return var;
  }

}
