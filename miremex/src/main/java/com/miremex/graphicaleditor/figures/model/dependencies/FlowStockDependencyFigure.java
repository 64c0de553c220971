/*
 * Draws the shape of a flow-to-stock dependency as a filled polygon between the closest points of
 * two graphical elements. update must run before paintFigure and containsPoint. It reads the
 * connection's ends, fills points with the shortened start and end, and sets angle, polygon,
 * bounds, visibility and the colours. paintFigure then moves the origin to the shortened end and
 * rotates by angle, so the polygon coordinates are relative to that end. dispose releases the
 * colours that update created.
 */
package com.miremex.graphicaleditor.figures.model.dependencies;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class FlowStockDependencyFigure extends AbstractFigure implements Disposable
{
  // coordinates: start_x, start_y, end_x, end_y
  // bounds of the rectangle that will contain a rotated polygon: rotated_l_x0, rotated_t_y0, rotated_t_x1, rotated_r_y1, rotated_r_x2, rotated_b_y2, rotated_b_x3, rotated_l_y3
  private double[] points = new double[12];

  /**
   * Holds a copy of FigureConstants.FS_DEPENDENCY_POINTS. update overwrites entries 0 and 2 with
   * the negated length, so the shape stretches back from the end to the start.
   */
  private int[] polygon = new int[FigureConstants.FS_DEPENDENCY_POINTS.length];
  // dependency angle
  private float angle;

  private FlowStockDependenceConnection connection;

  /**
   * Fill colour built from the connection's colour; it is null when the connection has none, and
   * paintFigure then uses the FigureConstants colours.
   */
  protected Color color;
  protected Color color2;
  protected int colorAlpha;
  protected int color2Alpha;

  private static final Set< String > RELEVANT_PROPERTIES = Utilities.createHashSet( new String[] { "Connection Source", "Connection Target", "Color", "Connection Direction" } );

  public FlowStockDependencyFigure( FlowStockDependenceConnection connection )
  {
    this.connection = connection;
  }

  protected void paintFigure( Graphics graphics )
  {
    graphics.setAntialias( SWT.ON );
    graphics.setLineWidth( 1 );
    graphics.setLineStyle( SWT.LINE_SOLID );

    // After update rotated them back, points[2..3] hold the shortened end, and rotating by angle
    // lines the local x axis up with the connection.
    graphics.translate( (int)Math.round( points[ 2 ] ), (int)Math.round( points[ 3 ] ) );
    graphics.rotate( angle );

    if ( this.color == null )
    {
      graphics.setForegroundColor( FigureConstants.FS_DEPENDENCY_LINE_COLOR );
      graphics.setBackgroundColor( FigureConstants.FS_DEPENDENCY_FILL_COLOR );
    }
    else
    {
      graphics.setForegroundColor( this.color2 );
      graphics.setBackgroundColor( this.color);
      graphics.setAlpha( this.colorAlpha );

    }
    graphics.fillPolygon( polygon );
    graphics.drawPolygon( polygon );
  }

  public void update()
  {
    AbstractGraphicalElement source = (AbstractGraphicalElement)this.connection.getSource();
    AbstractGraphicalElement target = (AbstractGraphicalElement)this.connection.getTarget();
    if ( source == null || target == null )
    {
      // Without both ends only the colours are refreshed; points, bounds and visibility keep their
      // previous values.
      createFillColor(connection.getColor());
      return;
    }
    // When the connection is not direct the ends are swapped, so points[0..1] lies on the target
    // and the shape runs the other way.
    if ( this.connection.isDirect() )
    {
      Utilities.findClosestPoints( source, target, points );
    }
    else
    {
      Utilities.findClosestPoints( target, source, points );
    }

    // Gives the direction from start to end in degrees; from (0,0) to (10,10) it is 45.
    angle = (float)Math.toDegrees( Math.atan2( points[ 3 ] - points[ 1 ], points[ 2 ] - points[ 0 ] ) );

    // Rotating by -angle about the origin makes the segment horizontal, so shortening it only
    // changes x.
    Utilities.rotatePoints( points, -angle, 0d, 0d );

    // shorten the arrow at both ends
    double newLength = 10;
    points[ 0 ] += newLength + 2;
    // The start moves in by 12 and the end by 28, so a 100-px gap leaves a length of 60. Any gap
    // of 40 or less hides the figure.
    points[ 2 ] -= newLength + 16;
    double length = points[ 2 ] - points[ 0 ];

    if ( length <= 0 )
    {
      this.setVisible( false );
    }
    else
    {
      // The template is copied afresh because an earlier update already overwrote entries 0 and 2.
      System.arraycopy( FigureConstants.FS_DEPENDENCY_POINTS, 0, polygon, 0, FigureConstants.FS_DEPENDENCY_POINTS.length );
      polygon[ 0 ] = polygon[ 2 ] = -(int)length;

      // setting bounds for a rotated polygon

      points[ 4 ] = points[ 0 ] - 2;
      // In the horizontal frame, the corner values reach from 2 before the start to 16 past the
      // end and 5 to either side of the line.
      points[ 5 ] = points[ 1 ] - 5;
      points[ 6 ] = points[ 2 ] + 16;
      points[ 7 ] = points[ 3 ] - 5;
      points[ 8 ] = points[ 0 ] - 2;
      points[ 9 ] = points[ 1 ] + 5;
      points[ 10 ] = points[ 2 ] + 16;
      points[ 11 ] = points[ 3 ] + 5;

      // Rotating back by angle turns both ends and the corners into figure coordinates before the
      // bounds are taken from them.
      Utilities.rotatePoints( points, angle, 0d, 0d );

      Utilities.findBoundsOfPoints(bounds, points );
      bounds.width++;
      bounds.height++;

      this.setVisible( true );
    }
    createFillColor(connection.getColor());
  }


  @Override
  public Set< String > getRelevantProperties()
  {
    return RELEVANT_PROPERTIES;
  }

  public boolean containsPoint( double x, double y, int tolerance )
  {
    // Quick rejection comes first: the point must lie inside the bounds shrunk by 4 on each side.
    if ( !this.bounds.getExpanded( -4, -4 ).contains( (int)x, (int)y ) )
      return false;
    double dx = points[ 2 ] - points[ 0 ];
    double dy = points[ 3 ] - points[ 1 ];
    // d1 is zero on the line through both ends. d1 squared over the squared length is the squared
    // distance, so with tolerance 3 a point closer than 5 counts as a hit.
    double d1 = dx * y - dy * x + ( points[ 0 ] * points[ 3 ] - points[ 2 ] * points[ 1 ] );
    double distanceSq = d1 * d1 / ( dx * dx +  dy * dy );
    if ( distanceSq < ( 2 + tolerance ) * ( 2 + tolerance ) )
    {
      return true;
    }
    return false;
  }

  /**
   * The previous SWT colours are disposed before being replaced, since each Color holds a system
   * resource. A null value clears both, so paintFigure uses the defaults.
   */
  protected void createFillColor(Integer fillColor)
  {
    if (color != null && !color.isDisposed()) {
      color.dispose();
    }
    if (fillColor != null) {
      color = Utilities.createSWTColor( fillColor );
      colorAlpha = Utilities.getAlphaOfColor( fillColor );
    }
    else {
      color = null;
    }
    if (color2 != null && !color2.isDisposed()) {
      color2.dispose();
    }
    if (fillColor != null) {
      // Each channel is masked and shifted one bit further than its position, which halves it;
      // 0xFF8040 gives (127, 64, 32).
      color2 = new Color(Display.getCurrent(), (fillColor.intValue() & 0xFF0000) >> 17, (fillColor.intValue() & 0xFF00) >> 9, (fillColor.intValue() & 0xFF) >> 1);

    }
    else {
      color2 = null;
    }
  }

  @Override
  public void dispose()
  {
    if (color != null && !color.isDisposed()) {
      color.dispose();
    }
    if (color2 != null && !color2.isDisposed()) {
      color2.dispose();
    }
  }
}
