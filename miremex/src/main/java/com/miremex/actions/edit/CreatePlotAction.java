/*
 * Builds a plot with one expression per selected DataSet, each in the next predefined color; the
 * base class's run then places and creates it.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;

public class CreatePlotAction extends
    AbstractCreateChartAction<Plot, DataSet, PlotExpression>
{

  public CreatePlotAction(FigureCanvasViewer viewer, DataSet[] elements,
      String actionName)
  {
    super( viewer, elements, actionName );
    setImageDescriptor( imageManager
        .findImage( "icons/etool16/TimePlot_edit.gif" ) );
  }

  public CreatePlotAction(FigureCanvasViewer viewer, DataSet[] elements,
      String actionName, String expressionFormat)
  {
    super( viewer, elements, actionName, expressionFormat );
    setImageDescriptor( imageManager
        .findImage( "icons/etool16/TimePlot_edit.gif" ) );
  }

  @Override
  protected Plot createChart(AbstractContainerElement root)
  {
    Plot chart = (Plot) ElementCreator.create( Plot.class, root );

    // getExpression here always returns a new object, so every data set adds one expression.
    for( DataSet data : elements )
    {
      PlotExpression expression = getExpression( data );
      if( expression != null )
      {
        chart.addDatasetExpression( expression );
      }
      // Overwritten on each pass, so the plot ends up with the last data set's auto-update flag.
      chart.setAutoUpdate( data.isAutoUpdate() );
    }
    return chart;
  }

  @Override
  protected PlotExpression getExpression(DataSet dataset)
  {
    colorId = ColorTools.getPredefinedColor( colorId );
    // The label is the raw data set name and the expression is its formatted form. The two empty
    // strings fill the next parameters, and expression2 is switched off explicitly.
    PlotExpression expression = new PlotExpression( dataset.getName(),
        String.format( expressionFormat, dataset.getName() ), "", "", colorId );
    expression.setExpression2( false );
    return expression;
  }

}
