/*
 * Builds a time plot chart for the selected variables and fills it with one plot expression per
 * dataset. createChart creates the TimePlot in the container and may shorten its time window using
 * the model's first experiment. It then adds one expression for each scalar variable and a list of
 * expressions for each array variable, which come from the inherited generate helper. Every
 * expression goes through makeExpression, which updates the shared colorId so that each dataset is
 * given a color in turn.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.List;

public class CreateTimePlotAction extends AbstractArrayCreateChartAction<TimePlot, Variable, PlotExpression>
{
  
  /**
   * Largest experiment span that is copied into the plot's time window. For example, initial time
   * 0 and final time 50 give 50.0, which is below the limit, so the window becomes "50.0". A final
   * time of 200 gives 200.0, and the window stays at its default.
   */
  private double timeWindowLimit = 100.0;

  public CreateTimePlotAction(FigureCanvasViewer viewer, Variable[] vars, String text)
  {
    super(viewer, vars, text);
    setImageDescriptor( imageManager.findImage( "icons/etool16/TimePlot_edit.gif" ) );
  }
  
  @Override
  protected TimePlot createChart(AbstractContainerElement container)
  {
    TimePlot timePlot = (TimePlot)ElementCreator.create(TimePlot.class, container);
    
    if (container.getModel().getExperiments().size() != 0)
    {
      // Only the first experiment returned by the iterator is used, even when the model has
      // several.
      Experiment experiment = container.getModel().getExperiments().iterator().next();
      ExperimentModelTimeProperties prop = experiment.getModelTimeProperties();
      Double diff = prop.getFinalTime() - prop.getInitialTime();
      // The window is set only when the experiment stops at a fixed time. Other stop options leave
      // the default window.
      if(prop.getStopOption() == StopOptionsEnum.STOP_AT_TIME && diff < timeWindowLimit)
      {
        timePlot.setTimeWindowExpression(diff.toString());
      }
    }
    
    for (Variable var : vars)
    {
      // Plain variables and non-array dynamic variables each give exactly one expression. Every
      // other variable is resolved with getRealVariable and handled as an array dynamic variable.
      if (var instanceof PlainVariable || (var instanceof DynamicVariable && !((DynamicVariable)var).isArray()))
      {
        timePlot.addDatasetExpression(getExpression(var));
      }
      else
      {
        for (PlotExpression plotExpr : getFirstArrayExpressions((DynamicVariable)getRealVariable(var)))
        {
          timePlot.addDatasetExpression(plotExpr);
        }
      }
    }
    
    return timePlot;
  }

  @Override
  protected PlotExpression getExpression(Variable var)
  {
    var = getRealVariable( var );
    // The variable name is used both as the plotted expression and as its label.
    return makeExpression( var.getName(), var.getName() );
  }

  @Override
  protected List<PlotExpression> getFirstArrayExpressions(DynamicVariable var)
  {
    List<PlotExpression> list = new ArrayList<PlotExpression>();
    generate(var, list );
    return list; 
  }

  @Override
  protected PlotExpression makeExpression(String expression, String label)
  {
    // Each call passes in the current colorId and stores the result back, so successive
    // expressions in one chart take colors in the sequence that ColorTools returns.
    colorId = ColorTools.getPredefinedColor(colorId);
    return new PlotExpression(expression, "", label, "", colorId);
  }
  
}
