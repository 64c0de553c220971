/*
 * Builds a bar chart with one data item per selected plain or non-array dynamic variable and one
 * per index combination of array variables, each item in the next predefined color.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.List;

public class CreateBarChartAction extends AbstractArrayCreateChartAction<BarChart, Variable, DataItem>
{

  public CreateBarChartAction(FigureCanvasViewer viewer, Variable[] elements, String actionName)
  {
    super( viewer, elements, actionName );
    setImageDescriptor( imageManager.findImage( "icons/etool16/BarChart_edit.gif" ) );
  }

  @Override
  protected BarChart createChart(AbstractContainerElement root)
  {
    BarChart chart = (BarChart) ElementCreator.create( BarChart.class, root );
    for( Variable variable : elements )
    {
      // && binds tighter than ||, so this reads as plain, or dynamic and not an array. Everything
      // else is resolved through getRealVariable and cast to DynamicVariable, so it must resolve
      // to one; it expands into at most ten indexed items.
      if( variable instanceof PlainVariable || variable instanceof DynamicVariable
          && !((DynamicVariable) variable).isArray() )
      {
        DataItem dataItem = getExpression( variable );
        chart.addDataItem( dataItem );
      }
      else
      {
        for( DataItem dataItem : getFirstArrayExpressions( (DynamicVariable) getRealVariable( variable ) ) )
        {
          chart.addDataItem( dataItem );
        }
      }
    }
    return chart;
  }

  @Override
  protected DataItem getExpression(Variable var)
  {
    var = getRealVariable( var );
    // The resolved variable's name serves as both label and expression.
    return makeExpression( var.getName(), var.getName() );
  }

  @Override
  protected List<DataItem> getFirstArrayExpressions(DynamicVariable var)
  {
    List<DataItem> result = new ArrayList<DataItem>();
    generate( var, result );
    return result;
  }

  @Override
  protected DataItem makeExpression(String name, String expression)
  {
    // colorId is shared by every item this action makes, so each call advances to the next
    // predefined color.
    colorId = ColorTools.getPredefinedColor( colorId );
    return new DataItem( name, expression, colorId );
  }
}
