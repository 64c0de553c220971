/*
 * Draws a translucent gray overlay across the whole area of its parent figure and leaves the
 * rectangle covered by a map unfilled, so the map stands out. On each paint the map's bounds are
 * found and scaled by the zoom last reported through zoomChanged. They are then joined with the
 * figure's own bounds into one closed path that is filled. The figure's bounds follow its parent's
 * bounds whenever a parent is set.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class DimFigure extends Figure implements ZoomListener {

  private OMGISMap map;
  /**
   * Reused buffer for the map's bounds, refilled on every paint.
   */
  private PrecisionRectangle preciseBounds = new PrecisionRectangle();

  /**
   * Viewer zoom, 1 until the first zoomChanged call.
   */
  private double zoom = 1;
  /**
   * Single rectangle returned by getBounds and overwritten there; callers get the same instance
   * every time.
   */
  private PrecisionRectangle bounds = new PrecisionRectangle();

  public DimFigure(final OMGISMap map) {
    this.map = map;
  }

  @Override protected void paintFigure(Graphics gr) {
    PointList figureCorner = cornerPoints(getBounds());
    Utilities.findPreciseBounds(preciseBounds, map);
    // Scaling puts the map rectangle in the same units as the figure bounds; map bounds of 100x50
    // at zoom 2 become 200x100.
    preciseBounds.scale(zoom);
    PointList boundCorner = cornerPoints(new Rectangle(preciseBounds));

    PrecisionPoint point = new PrecisionPoint();
    Path path = new Path(null);
    // The path traces the map rectangle clockwise on screen, joins to the figure's top-left
    // corner, then traces the figure rectangle the other way. Indices (4 - i) % 5 for i = 0..4
    // give 4, 3, 2, 1, 0: top-left, bottom-left, bottom-right, top-right, top-left. With the two
    // loops wound in opposite directions, the map area is left as a hole in the fill.
    boundCorner.getPoint(point, 0);
    path.moveTo(point.x, point.y);
    for( int i = 1; i < boundCorner.size(); i++ ) {
      boundCorner.getPoint(point, i);
      path.lineTo(point.x, point.y);
    }
    for( int i = 0; i < figureCorner.size(); i++ ) {
      figureCorner.getPoint(point, ( 4 - i ) % figureCorner.size());
      path.lineTo(point.x, point.y);
    }
    path.close();

    // Alpha 150 of 255 keeps what lies beneath visible through the gray.
    gr.setAlpha(150);
    gr.setBackgroundColor(ColorConstants.gray);
    gr.fillPath(path);
    // The SWT Path holds a native resource, so it is disposed once filled.
    path.dispose();
  }

  @Override public Rectangle getBounds() {
    IFigure parent = getParent();
    // Without a parent the last bounds are kept, at first an empty rectangle at the origin.
    if( parent != null ) {
      Rectangle copy = parent.getBounds().getCopy();
      bounds.setBounds(copy);
    }
    return bounds;
  }

  /**
   * Returns five points, top-left, top-right, bottom-right, bottom-left and top-left again,
   * closing the loop; the reverse indexing in paintFigure relies on this count of five.
   */
  private PointList cornerPoints(Rectangle r) {
    PointList points = new PointList();
    points.addPoint(new Point(r.x, r.y));
    points.addPoint(new Point(r.x + r.width, r.y));
    points.addPoint(new Point(r.x + r.width, r.y + r.height));
    points.addPoint(new Point(r.x, r.y + r.height));
    points.addPoint(new Point(r.x, r.y));

    return points;
  }

  /**
   * Only stores the zoom, which takes effect on the next paint.
   */
  @Override public void zoomChanged(double zoom) {
    this.zoom = zoom;
  }

}
