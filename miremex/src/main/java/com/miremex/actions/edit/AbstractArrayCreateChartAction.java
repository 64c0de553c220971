/*
 * Expands array-valued dynamic variables into one chart expression per index combination, capped
 * at MAX_EXPRESSIONS_NUMBER. generate starts a depth-first recursion in fill, which walks the
 * variable's dimensions in order, takes each dimension's index values from generateAllValues and
 * joins them with commas. At full depth it builds an item through makeArrayExpression, which hands
 * the name and expression to the subclass's makeExpression.
 */
package com.miremex.actions.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractArrayCreateChartAction<C extends AbstractChart, E extends AbstractGraphicalElement, D extends Expression>
    extends AbstractCreateChartAction<C, E, D>
{

  /**
   * Caps both the number of values taken from a single dimension and the total number of
   * expressions one variable can yield.
   */
  protected final int MAX_EXPRESSIONS_NUMBER = 10;

  public AbstractArrayCreateChartAction(FigureCanvasViewer viewer, E[] elements, String string)
  {
    super( viewer, elements, string );
  }

  protected void generate(DynamicVariable var, List<D> result)
  {
    final int startDimension = 0;
    final String startIndex = "";

    fill( var, result, startDimension, startIndex );
  }

  // Recursively builds index combinations, one dimension per level
  private void fill(DynamicVariable var, List<D> result, int dimension, String index)
  {
    // Checked on entry to every call, so the recursion stops once the list holds ten items.
    // Example: variable a with dimensions {X, Y, Z} and a range yielding 1 to 4 gives a[X, 1]
    // through a[Z, 2], and every later call returns at once.
    if (result.size() >= MAX_EXPRESSIONS_NUMBER)
    {
      return;
    }

    List<Dimension> dimensions = var.getDimensions();

    if (dimension == dimensions.size())
    {
      result.add( makeArrayExpression( var.getName(), index ) );
      return;
    }

    for( String value : generateAllValues( dimensions.get( dimension ) ) )
    {
      String newIndex;
      if (dimension == 0)
      {
        newIndex = value;
      }
      else
      {
        newIndex = index + ", " + value;
      }

      fill( var, result, dimension + 1, newIndex );
    }
  }

  protected D makeArrayExpression(String varName, String index)
  {
    // The display name uses bracket notation and the expression calls get with the same
    // comma-separated index, e.g. a[X, 1] and a.get(X, 1).
    return makeExpression( String.format( "%s[%s]", varName, index ),
        String.format( "%s.get(%s)", varName, index ) );
  }

  protected abstract List<D> getFirstArrayExpressions(DynamicVariable var);

  protected abstract D makeExpression(String name, String expression);

  protected List<String> generateAllValues(Dimension dimension)
  {
    List<String> indeces = new ArrayList<String>();

    switch( dimension.getType() )
    {
      case enumeration:
        for( DimensionItem item : dimension.getItems() )
        {
          indeces.add( item.getName() );
          if (indeces.size() >= MAX_EXPRESSIONS_NUMBER)
          {
            break;
          }
        }
      break;

      case range:
        for( int index : com.miremex.engine.Dimension.parseRangeIndexes( dimension.getRange() ) )
        {
          indeces.add( Integer.toString( index ) );
          if (indeces.size() >= MAX_EXPRESSIONS_NUMBER)
          {
            break;
          }
        }
      break;

      default:
      {
        throw new UnsupportedOperationException( "Not supported dimension type: " + dimension.getType() );
      }
    }

    return indeces;
  }

}
