/*
 * Draws a custom station as a polyline or closed polygon made from its point list, which holds
 * points relative to the station's x and y. update rebuilds the path, computes the bounds with a
 * margin for the outline and creates the colors. paintFigure fills the path and then strokes it,
 * preferring a material pattern over a plain color in both steps. containsPoint hit-tests the
 * outline segments when a line color is set, then the interior when a fill is set. Line style and
 * width are fixed to solid and 2 by the private getters.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.EclipseGeometry;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * Material Handling: Custom Station
 */
public class CustomStationFigure extends AbstractShapeFigure {
  /**
   * Property names returned by getRelevantProperties; one set shared by every instance.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet(
      "x",
      "y",
      "pointlist changed",
      "Line Width",
      "Line Color",
      "Line Style",
      "Fill Color",
      "Polyline closed",
      "Shape Draw Mode"
  );
  private CustomStation station;
  private Path path;

  public CustomStationFigure(CustomStation station) {
    super(station);
    this.station = station;
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics g) {
    g.setAntialias(SWT.ON);
    g.translate((float) station.getX(), (float) station.getY());

    // A fill material takes precedence over the fill color; with neither set, the path is not
    // filled.
    if (station.getFillMaterial() != null) {
      g.setBackgroundPattern(Utilities.getPatternForMaterial(station.getFillMaterial(), getAlpha()));
      g.fillPath(path);
    }
    else if (fillColor != null) {
      g.setBackgroundColor(fillColor);
      g.setAlpha(fillColorAlpha);
      g.fillPath(path);
    }

    g.setLineAttributes(new LineAttributes((float) getLineWidth()));
    if (station.getLineMaterial() != null) {
      g.setLineJoin(SWT.JOIN_BEVEL);
      g.setForegroundPattern(Utilities.getPatternForMaterial(station.getLineMaterial(), getAlpha()));
      g.drawPath(path);
    }
    else if (lineColor != null) {
      Utilities.applyLineStyle(g, getLineStyle(), getLineWidth());
      // In 3D draw mode the corners use bevel joins instead of the joins set by applyLineStyle.
      if (ModelUtilities.isShowIn3D(station.getDrawMode())) {
        g.setLineJoin(SWT.JOIN_BEVEL);
      }
      g.setForegroundColor(lineColor);
      g.setAlpha(lineColorAlpha);
      g.drawPath(path);
      // Undoes applyLineStyle, so the dash setting does not carry into later drawing.
      Utilities.dropLineStyle(g);
    }
  }


  private EnumLineStyle getLineStyle() {
    return EnumLineStyle.SOLID;
  }

  private double getLineWidth() {
    return 2;
  }

  @Override
  public void update() {
    // margin added around the points so that the outline fits into the bounds
    double lineWidth = (station.getLineColor() == null) ? 0 : (getLineWidth() * 4) / 2;
    // The bounds start from sentinels so the first point replaces them; during the loop the width
    // and height fields hold the largest x and y, not sizes. With an empty point list nothing
    // replaces the sentinels and the size comes out negative.
    bounds.setPreciseBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

    if (path != null && !path.isDisposed())
      path.dispose();

    path = new Path(Display.getCurrent());

    OMPointList polyline = station.getPointList();

    GPrecisionPoint p = EclipseGeometry.newOMPrecisionPoint();
    for (int i = 0; i < polyline.size(); ++i) {
      // The path gets the point before it is translated, so the path stays station-relative while
      // the bounds use absolute coordinates.
      polyline.get(p, i);
      if (i == 0) {
        path.moveTo((float) p.preciseX(), (float) p.preciseY());
      }
      else {
        path.lineTo((float) p.preciseX(), (float) p.preciseY());
      }
      p.translate(station.getX(), station.getY());
      if (p.preciseX() < bounds.preciseX()) bounds.setPreciseX(p.preciseX());
      if (p.preciseX() > bounds.preciseWidth()) bounds.setPreciseWidth(p.preciseX());
      if (p.preciseY() < bounds.preciseY()) bounds.setPreciseY(p.preciseY());
      if (p.preciseY() > bounds.preciseHeight()) bounds.setPreciseHeight(p.preciseY());
    }
    if (station.isClosed()) {
      path.close();
    }
    // Converts the max fields into sizes and adds the margin on both sides. With a line color the
    // margin is 2 * 4 / 2 = 4, so x from 10 to 50 gives width 50 - 10 + 8 + 1 = 49 and x 6,
    // covering 6 to 55.
    bounds.setPreciseSize(
        bounds.preciseWidth() - bounds.preciseX() + 2 * lineWidth + 1,
        bounds.preciseHeight() - bounds.preciseY() + 2 * lineWidth + 1
    );
    bounds.setPreciseLocation(bounds.preciseX() - lineWidth, bounds.preciseY() - lineWidth);

    // Colors are created after the geometry, from the station's current fill and line colors.
    createFillColor(station.getFillColor());
    createLineColor(station.getLineColor());
  }

  @Override
  public boolean containsPoint(double x, double y, int handle) {
    // Widens the tolerance by half the line width, truncated; a handle of 3 becomes 4.
    int extendedHandle = (int) (handle + (getLineWidth() / 2));
    // distances between points can be not only integer,
    // so best way to check is convert them to precision

    GPointList polyline = (GPointList) station.getPointList();
    // Moves the query point into station-relative coordinates to match the point list.
    PrecisionPoint pp = new PrecisionPoint(x - station.getX(), y - station.getY());

    if (station.getLineColor() != null) {
      // check the whole polygon as a track - most obvious 
      PrecisionPoint start = new PrecisionPoint();
      PrecisionPoint end = new PrecisionPoint();
      GPrecisionPoint p = EclipseGeometry.newOMPrecisionPoint();
      int trackLength = polyline.size();
      // For a closed shape the modulo adds the wrap-around segment; with 4 points the loop runs i
      // 0 to 3, and the last segment joins index 3 to index 0. An open shape gets 3 segments.
      int polygonLength = station.isClosed() ? trackLength + 1 : trackLength;
      // all segments of the sequence, plus the closing segment when the polygon is closed
      for (int i = 0; i < polygonLength - 1; i++) {
        EclipseGeometry.getPoint(start, p, polyline, i);
        EclipseGeometry.getPoint(end, p, polyline, (i + 1) % trackLength);
        if (Utilities.segmentContainsPoint(pp, start, end, extendedHandle)) {
          return true;
        }
      }
    }
    // Reached only when no segment was hit; a fill color or material makes the interior clickable.
    if (station.getFillColor() != null || station.getFillMaterial() != null) {
      return polyline.polygonContainsPoint(pp.x, pp.y);
    }
    return false;
  }

  @Override
  public void dispose() {
    // Parent resources are released first, then the path made in update.
    super.dispose();
    Utilities.dispose(path);
  }
}
