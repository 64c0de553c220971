/*
 * Draws a plain dependency between two graphical elements as a circular arc bulging by the
 * connection's height, or as a straight line when that arc would be nearly flat, each ending in a
 * small filled arrow head. update must run first. It derives the end points, the circle's centre
 * and radius, the arc angles and the arrow base, then the selection bounds and colour. paintFigure
 * and containsPoint both choose arc or line by the same radius < 1000 test on the values update
 * left. dispose frees the colour that update created.
 */
package com.miremex.graphicaleditor.figures.model.dependencies;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.miremex.util.ColorTools;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class PlainDependencyFigure extends AbstractFigure implements Disposable
{
  /**
   * The arrow head has its tip at the origin and its base 8 back, 3 to either side. paintFigure
   * moves the origin and rotates it so the head points along the arc or line.
   */
  private static final int[] ARROW_POLYGON = new int[] {
    -8, 3,
    0,0,
    -8, -3
  };

  private static final int DEFAULT_LINE_STYLE = SWT.LINE_SOLID;

  private int lineStyle = DEFAULT_LINE_STYLE;

  /**
   * Used for both line and fill when the connection has no colour.
   */
  private static final Color LINE_COLOR = ColorTools.createColor( new RGB( 75, 114, 141 ) );
  // coordinates: start_x, start_y, end_x, end_y, arc_center_x, arc_center_y, arrow_base_x, arrow_base_y
  private double[] points = new double[ 12 ];

  // points whose bounds enclose the arc, used for the selection bounds
  private double[] arrowPoints = new double[ 12 ];
  private float angle;
  /**
   * drawArc is called after rotating by -arcStart, so the arc is drawn from 0 through arcExtent
   * degrees.
   */
  private float arcStart;
  private float arcExtent;
  private float endAngle;
  private double height;
  /**
   * Radius of the circle through both ends; a value of 1000 or more means the figure is drawn as a
   * straight line.
   */
  private double radius;

  private PlainDependenceConnection connection;

  protected Color color;
  protected int colorAlpha;

  private static final Set< String > RELEVANT_PROPERTIES = Utilities.createHashSet( new String[] { "Connection Source", "Connection Target", "Height", "Color" } );

  public PlainDependencyFigure( PlainDependenceConnection connection )
  {
    this.connection = connection;
  }

  protected void paintFigure( Graphics graphics )
  {
    graphics.setAntialias( SWT.ON );
    graphics.setLineWidth( 1 );
    graphics.setLineStyle( this.lineStyle );
    if ( this.color == null )
    {
      graphics.setForegroundColor( LINE_COLOR );
      graphics.setBackgroundColor( LINE_COLOR );
    }
    else
    {
      graphics.setForegroundColor( this.color );
      graphics.setBackgroundColor( this.color );
      graphics.setAlpha( this.colorAlpha );
    }

    if ( radius < 1000 )
    {
      // draw the arc

      graphics.pushState();
      // The origin moves to the circle's centre. popState undoes this translation and the rotation
      // before the arrow head is placed.
      graphics.translate( (int)Math.round( points[ 4 ] ), (int)Math.round( points[ 5 ] ) );
      graphics.rotate( -arcStart );
      graphics.drawArc( -(int)Math.round( radius ), -(int)Math.round( radius ), (int)Math.round( 2 * radius ), (int)Math.round( 2 * radius ), 0, (int)Math.floor( arcExtent ) );
      graphics.popState();

      // draw the arrow head

      graphics.translate( (int)Math.round( points[ 6 ] ), (int)Math.round( points[ 7 ] ) );
      // The arrow head sits at the arrow base from update, turned by endAngle to follow the end of
      // the arc.
      graphics.rotate( endAngle );
    }
    else
    {

      // draw the line

      graphics.drawLine( (int)Math.round( points[ 0] ), (int)Math.round( points[ 1 ] ),
        (int)Math.round( points[ 2 ] ), (int)Math.round( points[ 3 ] ) );

      // In the line case the arrow head sits on the shortened end, aligned with the line.
      graphics.translate( (int)Math.round( points[ 2 ] ), (int)Math.round( points[ 3 ] ) );
      graphics.rotate( angle );
    }
    graphics.fillPolygon( ARROW_POLYGON );
  }

  public void update()
  {
    AbstractGraphicalElement source = (AbstractGraphicalElement)this.connection.getSource();
    AbstractGraphicalElement target = (AbstractGraphicalElement)this.connection.getTarget();
    if ( source == null || target == null )
    {
      // Bounds shrink to zero size when an end is missing; the rest of the state keeps its last
      // values.
      this.bounds.height = this.bounds.width = 0;
      return;
    }

    Utilities.findClosestPoints( source, target, points );
    this.height = this.connection.getHeight();

    angle = (float)Math.toDegrees( Math.atan2( points[ 3 ] - points[ 1 ], points[ 2 ] - points[ 0 ] ) );
    // Rotating by -angle makes the chord horizontal, so both ends share y while the arc geometry
    // is computed.
    Utilities.rotatePoints( this.points, -angle, 0d, 0d );

    // arc center
    points[ 4 ] = ( points[ 0 ] + points[ 2 ] ) / 2;
    // theta is half the angle the chord subtends at the centre, and the radius is the half-chord
    // over sin(theta). For a 100-px chord and height 50, theta is 90 degrees and the radius is 50,
    // a semicircle. Height 0 gives theta 0 and an infinite radius, hence a straight line.
    double halfDist = Math.abs( points[ 4 ] - points[ 0 ] );
    double theta = 2 * Math.atan2( Math.abs( height ), halfDist );
    this.radius = halfDist / Math.abs( Math.sin( theta ) );
    // The centre lies one radius beyond the apex, which is height above the chord; with height 50
    // and radius 50 it falls on the chord itself.
    points[ 5 ] = points[ 1 ] - height + radius * Math.signum( height );

    float thetaDegrees = (float)Math.toDegrees( theta );

    if ( radius < 1000 )
    {
      // arc

      double theta1 = 2 * Math.asin( 5 / radius );
      float theta1Degrees = (float)Math.toDegrees( theta1 );
      float theta2Degrees = (float)Math.toDegrees( Math.asin(6 / radius ) );

      arcStart = 180 - angle - thetaDegrees + theta1Degrees + theta2Degrees - 90 * (float)Math.signum( height );
      arcExtent = 2 * thetaDegrees - 2 * theta1Degrees - theta2Degrees;
      endAngle = angle + ( thetaDegrees - theta1Degrees ) * (float)Math.signum( height );
      // Arrow base: 10 px back from the end, tilted by theta - theta1 from the chord.
      points[ 6 ] = points[ 2 ] - 10 * Math.signum( points[ 2 ] - points[ 0 ] ) * Math.cos( theta - theta1 );
      points[ 7 ] = points[ 1 ] - Math.signum( height ) * Math.sin( theta - theta1 ) * 10;

      // All points, including the centre and the arrow base, go back to figure coordinates before
      // the bounds are built.
      Utilities.rotatePoints( this.points, angle, 0d, 0d );

      // points for selection boundaries

      arrowPoints[ 0 ] = points[ 0 ];
      // Every pair starts as one of the two ends. Below, some pairs are replaced by circle
      // extremes, so the bounds also cover the bulge and not only the ends.
      arrowPoints[ 1 ] = points[ 1 ];

      arrowPoints[ 2 ] = points[ 2 ];
      arrowPoints[ 3 ] = points[ 3 ];

      arrowPoints[ 4 ] = points[ 0 ];
      arrowPoints[ 5 ] = points[ 1 ];

      arrowPoints[ 6 ] = points[ 2 ];
      arrowPoints[ 7 ] = points[ 3 ];

      arrowPoints[ 8 ] = points[ 0 ];
      arrowPoints[ 9 ] = points[ 1 ];

      arrowPoints[ 10 ] = points[ 2 ];
      arrowPoints[ 11 ] = points[ 3 ];

      boolean negativeHeight = height < 0;
      boolean heightIsGreater = Math.abs( height ) > radius;
      boolean firstPointUpper = points[ 1 ] < points[ 5 ];
      boolean firstPointLater = points[ 0 ] > points[ 4 ];
      boolean secondPointUpper = points[ 3 ] > points[ 5 ];
      boolean secondPointLater = points[ 2 ] < points[ 4 ];

      // Pair 2 gets the circle's left or right extreme. Otherwise, when |height| exceeds the
      // radius so that the arc spans more than half the circle, pairs 2 and 3 get both extremes.
      if ( !( firstPointUpper ^ secondPointUpper ) )
      {
        arrowPoints[ 4 ] = points[ 4 ] + ( ( !negativeHeight ^ firstPointUpper ) ? -radius : radius );
        arrowPoints[ 5 ] = points[ 5 ];
      }
      else if ( heightIsGreater )
      {
        arrowPoints[ 4 ] = points[ 4 ] + radius;
        arrowPoints[ 5 ] = points[ 5 ];
        arrowPoints[ 6 ] = points[ 4 ] - radius;
        arrowPoints[ 7 ] = points[ 5 ];
      }

      // Makes the same choice for the top or bottom extreme, based on the ends' horizontal
      // positions against the centre.
      if ( !( firstPointLater ^ secondPointLater ) )
      {
        arrowPoints[ 8 ] = points[ 4 ];
        arrowPoints[ 9 ] = points[ 5 ] + ( ( !negativeHeight ^ firstPointLater ) ? -radius : radius );
      }
      else if ( heightIsGreater )
      {
        arrowPoints[ 8 ] = points[ 4 ];
        arrowPoints[ 9 ] = points[ 5 ] + radius;
        arrowPoints[ 10 ] = points[ 4 ];
        arrowPoints[ 11 ] = points[ 5 ] - radius;
      }

      Utilities.findBoundsOfPoints(this.bounds, arrowPoints );
      // The expansion by 8 leaves room for the 8-px arrow head.
      this.bounds.expand( 8, 8 );
    }
    else
    {
      // plain straight line

      points[ 0 ] += 10;
      // Line case: the start moves in by 10 and the end by 11, so a gap of 21 or less leaves
      // nothing to draw and zeroes the bounds.
      points[ 2 ] -= 11;

      if ( points[ 2 ] - points[ 0 ] <= 0 )
      {
        this.bounds.height = this.bounds.width = 0;
      }
      else
      {
        // Only the first four values, the two ends, are used for the bounds here.
        Utilities.rotatePoints( this.points, angle, 0d, 0d );


        // points for selection boundaries
        Utilities.findBoundsOfPoints(this.bounds, 4, points );
        this.bounds.expand( 8, 8 );
      }
    }
    createFillColor(this.connection.getColor());
  }

  @Override
  public Set< String > getRelevantProperties()
  {
    return RELEVANT_PROPERTIES;
  }

  public boolean containsPoint( double x, double y, int tolerance )
  {
    // Hit testing follows the same arc-or-line choice as paintFigure.
    if ( radius < 1000 )
    {
      // point is inside the arc's circle
      double d1 = points[ 4 ] - x;
      double d2 = points[ 5 ] - y;
      double distSq = d1 * d1 + d2 * d2;
      // Ring test: the point must be within tolerance + 0.5 of the circle.
      if ( distSq < ( radius - tolerance - 0.5 ) * ( radius - tolerance - 0.5 ) )
        return false;

      // point is outside the arc's circle
      if ( distSq > ( radius + tolerance + 0.5 ) * ( radius + tolerance + 0.5 ) )
        return false;

      // point is within the angle
      float pointAngle = (float)Math.toDegrees( Math.atan2( d2, -d1 ) );
      // atan2 returns -180..180, so the range is also tried 360 lower. With arcStart 150 and
      // extent 100, a point at -150 falls inside -210..-110 and counts as a hit.
      return pointAngle > arcStart && pointAngle < arcStart + arcExtent || pointAngle > arcStart - 360 && pointAngle < arcStart + arcExtent - 360;
    }
    else
    {
      // point is inside the bounding rectangle
      if ( !this.bounds.getExpanded( -4, -4 ).contains( (int)x, (int)y ) )
        return false;

      // line formula
      double d1 = points[ 2 ] - points[ 0 ];
      double d2 = points[ 3 ] - points[ 1 ];

      // every point that lies on the line through the start and end points will result in zero for the expression d1 * y - d2 * x + points[ 0 ] * points[ 3 ] - points[ 2 ] * points[ 1 ]
      double d3 = d1 * y - d2 * x + ( points[ 0 ] * points[ 3 ] - points[ 2 ] * points[ 1 ] );

      // distance is d3 / Math.sqrt( d1 * d1 + d2 * d2 )
      double distanceSq = d3 * d3 / ( d1 * d1 +  d2 * d2 );
      // Comparing the squared distance with the squared tolerance avoids a square root; tolerance
      // 0 never hits.
      if ( distanceSq < tolerance * tolerance )
      {
        return true;
      }

      return false;
    }
  }

  protected void createFillColor(Integer fillColor)
  {
    // The previous SWT colour is disposed before a new one replaces it. A null value leaves color
    // null, so paintFigure falls back to LINE_COLOR.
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
  }

  @Override
  public void dispose()
  {
      if (color != null && !color.isDisposed()) {
          color.dispose();
      }
  }
}
