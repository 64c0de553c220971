/*
 * Builds a histogram chart holding one expression per selected HistogramData element. Each
 * expression gets its own run of predefined colors and a name optionally wrapped in a format
 * string.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;

public class CreateHistogramAction
    extends
    AbstractCreateChartAction<Histogram, HistogramData, HistogramExpression>
{

  public CreateHistogramAction(FigureCanvasViewer viewer,
      HistogramData[] elements, String actionName)
  {
    super( viewer, elements, actionName );
    setImageDescriptor( imageManager
        .findImage( "icons/etool16/BarChart_edit.gif" ) );
  }

  public CreateHistogramAction(FigureCanvasViewer viewer,
      HistogramData[] elements, String actionName, String expressionFormat)
  {
    super( viewer, elements, actionName, expressionFormat );
    setImageDescriptor( imageManager
        .findImage( "icons/etool16/BarChart_edit.gif" ) );
  }

  @Override
  protected Histogram createChart(AbstractContainerElement root)
  {
    Histogram chart = (Histogram) ElementCreator.create( Histogram.class, root );

    for( HistogramData data : elements )
    {
      HistogramExpression expression = getExpression( data );
      if( expression != null )
      {
        chart.addHistogramDataExpression( expression );
      }
      // Overwritten on each pass, so the last element's auto-update flag is the one kept.
      chart.setAutoUpdate( data.isAutoUpdate() );
    }
    return chart;
  }

  @Override
  protected HistogramExpression getExpression(HistogramData data)
  {
    // Arguments are evaluated left to right. If getPredefinedColor yields c1 through c6 across
    // these six calls, c1 is only kept in colorId and c2 through c6 fill the five color slots in
    // order, so each element advances the shared index six steps.
    colorId = ColorTools.getPredefinedColor( colorId );
    HistogramExpression expression = new HistogramExpression( data.getName(),
        data.getName(), colorId = ColorTools.getPredefinedColor( colorId ),
        colorId = ColorTools.getPredefinedColor( colorId ), colorId = ColorTools
            .getPredefinedColor( colorId ), colorId = ColorTools
            .getPredefinedColor( colorId ), colorId = ColorTools
            .getPredefinedColor( colorId ) );
    // The name is set again, and the expression is replaced with expressionFormat applied to the
    // data name.
    expression.setName( data.getName() );
    expression.setExpression( String.format( expressionFormat, data.getName() ) );
    return expression;
  }

}
