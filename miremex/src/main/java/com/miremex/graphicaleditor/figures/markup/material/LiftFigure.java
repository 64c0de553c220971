/*
 * Draws a lift as a rotated rectangle with a center divider and two opposite arrows, plus a circle
 * for each connection port. paintFigure works in the lift's translated and rotated frame for the
 * body, then undoes both transforms to draw the ports at absolute positions from the connection
 * helper. update refreshes the colors, the connection helper, the port radius and the bounds,
 * which come from the rotated corners. zoomChanged stores the zoom, and paintFigure uses it to
 * hide the arrows when they would be too small on screen.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.FigureColors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.editable.markup.material.EditableLift;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.util.EclipseGeometry;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class LiftFigure extends AbstractFigure implements ZoomListener {
  private Lift lift;
  private EditableLift editableLift;
  private LiftConnectionHelper connectionHelper;

  private static final Set<String> relevantProperties = Utilities.createHashSet(
      "x", "y",
      "Width", "Height", "Depth",
      "Line Color", "Fill Color",
      "Rotation"
  );

  /**
   * The radius starts at 6 and is replaced by update; a 40 x 20 lift gets min(4, 20 / 8) = 2.5.
   */
  private double portRadius = 6;

  private double zoom = 1;

  private FigureColor lineColor = new FigureColor();
  private FigureColor fillColor = new FigureColor();

  public LiftFigure(Lift lift) {
    super(lift);
    this.lift = lift;
    editableLift = new EditableLift(lift);
    connectionHelper = new LiftConnectionHelper(lift);
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }


  @Override
  public void paintFigure(Graphics graphics) {
    graphics.setAntialias(SWT.ON);
    // Translate, then rotate, so the rectangle can be drawn centered on the origin; the reverse
    // steps further down restore absolute coordinates for the ports.
    DrawUtilities.translateGraphics(graphics, editableLift, 1);
    DrawUtilities.rotateGraphics(graphics, editableLift.getRotation());

    float w = (float) editableLift.getWidth();
    float h = (float) editableLift.getHeight();

    Path path = new Path(null);
    path.addRectangle(-w / 2, -h / 2, w, h);

    graphics.setLineWidth(1);

    if (fillColor.isVisible()) {
      fillColor.setBackground(graphics);
      graphics.fillPath(path);
    }
    if (lineColor.isVisible()) {
      lineColor.setForeground(graphics);
      graphics.drawPath(path);
    }

    path.dispose();

    // Width 0 makes SWT draw the divider and arrows as the thinnest line.
    graphics.setLineWidth(0);

    if (lineColor.isVisible()) {
      lineColor.setForeground(graphics);

      Path pathZ = new Path(null);
      pathZ.moveTo(0, -h / 2);
      pathZ.lineTo(0, h / 2);
      graphics.drawPath(pathZ);
      pathZ.dispose();

      double arrowWidthRelative = w / 10;

      // Arrows appear only when a tenth of the width exceeds 1.2 on screen; with a width of 10
      // they are hidden at zoom 1 (1.0) and shown at zoom 2 (2.0).
      if (zoom * arrowWidthRelative > 1.2) {
        double l = Math.min(arrowWidthRelative, h / 4);
        double r = l;

        Vector direction = new Vector(0, -1);
        // The first arrow points up from a quarter of the width. With w 40 and h 80, l is min(4,
        // 20) = 4, so the tip moves from (10, 14) to (-10, -26) in centered coordinates.
        PrecisionPoint tip = new PrecisionPoint(w / 4, 3.5 * l);
        tip.translate(-w / 2, -h / 2);
        DrawUtilities.drawArrow(graphics, tip, direction, l, r, arrowWidthRelative, false, false);
        direction.y *= -1;

        // The second arrow mirrors the first at three quarters of the width and points down; with
        // the same sizes its tip lands at (10, 26).
        tip.setPreciseLocation(3 * w / 4, h - 3.5 * l);
        tip.translate(-w / 2, -h / 2);
        DrawUtilities.drawArrow(graphics, tip, direction, l, r, arrowWidthRelative, false, false);
      }
    }
    // Undoes the rotation and then the translation, in reverse order, so the port positions are
    // drawn unrotated.
    DrawUtilities.rotateGraphics(graphics, -editableLift.getRotation());
    DrawUtilities.translateGraphics(graphics, editableLift, -1);

    List<OMPoint2D> points = connectionHelper.getAbsoluteConnectionPoints();

    PrecisionPoint p = new PrecisionPoint();

    for (int i = 0; i < points.size(); i++) {
      Path path1 = new Path(null);
      // p is reused as scratch for each port center.
      DrawUtilities.addOval(path1, EclipseGeometry.fromPoint(p, points.get(i)), portRadius);

      // Disconnected ports take the disconnected fill color, which depends on isIgnored; connected
      // ones are white.
      graphics.setBackgroundColor(!connectionHelper.isConnected(i) ?
                                  FigureColors.PORT_DISCONNECTED_FILL_COLOR.getColor(isIgnored()) :
                                  ColorConstants.white);
      graphics.fillPath(path1);
      graphics.drawPath(path1);
      path1.dispose();
    }
  }

  @Override
  public void update() {
    lineColor.createColor(this, lift.getLineColor(), lift.getLineMaterial());
    fillColor.createColor(this, lift.getFillColor(), lift.getFillMaterial());

    // The helper is refreshed here, so paintFigure draws port positions and connection states from
    // the latest update.
    connectionHelper.update();

    double width = editableLift.getWidth();
    double height = editableLift.getHeight();

    portRadius = Math.min(4, Math.min(width, height) / 8);

    double scale = 1;

    // A margin of 1 around the rectangle; the corners are listed clockwise from top-left, rotated
    // about the origin and then moved to the lift's position.
    double margin = 1 * scale;

    double dx = -width / 2 - margin;
    double dy = -height / 2 - margin;

    double x1 = width / 2 + margin;
    double y1 = height / 2 + margin;

    double[] coords = new double[]{dx, dy, x1, dy, x1, y1, dx, y1};

    Utilities.rotatePoints(coords, editableLift.getRotation(), 0, 0);
    Utilities.translatePoints(coords, editableLift.getX() * scale, editableLift.getY() * scale);
    Utilities.findBoundsOfPoints(bounds, coords);

    // Widens the bounds by 5 on every side beyond the rotated corners.
    bounds.expand(5, 5);
  }

  @Override
  public void zoomChanged(double zoom) {
    this.zoom = zoom;
  }
}
