/*
 * Builds a 2D histogram chart holding one colored expression per selected Histogram2DData element,
 * optionally wrapping each data name in a format string.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;

public class CreateHistogram2DAction
    extends
    AbstractCreateChartAction<Histogram2D, Histogram2DData, ColoredExpression>
{

  public CreateHistogram2DAction(FigureCanvasViewer viewer,
      Histogram2DData[] elements, String actionName)
  {
    super( viewer, elements, actionName );
    setImageDescriptor( imageManager
        .findImage( "icons/etool16/BarChart_edit.gif" ) );
  }

  public CreateHistogram2DAction(FigureCanvasViewer viewer,
      Histogram2DData[] elements, String actionName, String expressionFormat)
  {
    super( viewer, elements, actionName, expressionFormat );
    setImageDescriptor( imageManager
        .findImage( "icons/etool16/BarChart_edit.gif" ) );
  }

  @Override
  protected Histogram2D createChart(AbstractContainerElement root)
  {
    Histogram2D chart = (Histogram2D) ElementCreator.create( Histogram2D.class, root );

    for( Histogram2DData data : elements )
    {
      ColoredExpression expression = getExpression( data );
      if( expression != null )
      {
        chart.addHistogramDataExpression( expression );
      }
      // Set on every pass, so the chart keeps the auto-update flag of the last element.
      chart.setAutoUpdate( data.isAutoUpdate() );
    }
    return chart;
  }

  @Override
  protected ColoredExpression getExpression(Histogram2DData data)
  {
    // colorId advances here and again inside the constructor call. The expression therefore gets
    // the second of two fresh colors, and each element moves the shared index two steps.
    colorId = ColorTools.getPredefinedColor( colorId );
    ColoredExpression expression = new ColoredExpression( data.getName(),
        data.getName(), "", colorId = ColorTools.getPredefinedColor( colorId ) );
    // The name is set again, and the expression is replaced by the formatted name; for example,
    // format f(%s) with name h gives f(h).
    expression.setName( data.getName() );
    expression.setExpression( String.format( expressionFormat, data.getName() ) );
    return expression;
  }

}
