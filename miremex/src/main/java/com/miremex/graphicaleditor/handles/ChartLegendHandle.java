/*
 * Diamond handle marking where a chart's legend sits, dragged with the legend edit operation.
 * getPosition picks a point on the legend's side from the legend place and size, scales it and
 * keeps it in legendPosition. getBounds builds a 9-pixel box around that point, and paintFigure
 * draws at it. When the chart model hides the legend, nothing is painted and containsPoint reports
 * no hit, though the bounds are still computed.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.analysis.EditableChart;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ChartLegendEditOperation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class ChartLegendHandle extends AbstractHandle {
  private EditableChart chart;
  private PrecisionPoint legendPosition = new PrecisionPoint(0, 0);

  public ChartLegendHandle(EditableChart chart) {
    this.chart = chart;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return ChartLegendEditOperation.class;
  }

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_LEGEND;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    if (!chart.getModel().isShowLegend()) {
      return;
    }
    // Fills a 6-pixel square rotated 45 degrees, then outlines the diamond one pixel further out,
    // at ±4, in the current foreground colour.
    int b = 3;
    graphics.translate(legendPosition.x, legendPosition.y);
    graphics.rotate(45);
    graphics.fillRectangle(-b, -b, 6, 6);
    graphics.rotate(-45);
    b++;
    graphics.drawLine(0, -b, b, 0);
    graphics.drawLine(b, 0, 0, b);
    graphics.drawLine(0, b, -b, 0);
    graphics.drawLine(-b, 0, 0, -b);
  }

  @Override
  public Point getPosition() {
    double x = 0;
    double y = 0;
    x += chart.getX();
    y += chart.getY();
    // The point is inset by the legend size from the chosen edge and centred along that edge. A
    // 200-by-100 chart at (0, 0) with legend size 20 gives (100, 20) for north and (180, 50) for
    // east.
    if (chart.getLegendPlace() == PlaceEnum.NORTH) {
      x += chart.getWidth() / 2d;
      y += chart.getLegendSize();
    } else if (chart.getLegendPlace() == PlaceEnum.EAST) {
      x += chart.getWidth() - chart.getLegendSize();
      y += chart.getHeight() / 2d;
    } else if (chart.getLegendPlace() == PlaceEnum.SOUTH) {
      x += chart.getWidth() / 2d;
      y += chart.getHeight() - chart.getLegendSize();
    } else {
      x += chart.getLegendSize();
      y += chart.getHeight() / 2d;
    }
    legendPosition.setPreciseLocation(x, y);
    legendPosition.scale(scale);
    return legendPosition;
  }

  @Override
  public Rectangle getBounds() {
    getPosition();
    int padding = 4;
    bounds.x = (int) Math.ceil(legendPosition.x) - padding;
    bounds.y = (int) Math.ceil(legendPosition.y) - padding;
    bounds.width = padding * 2 + 1;
    bounds.height = padding * 2 + 1;
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int margin) {
    if (!chart.getModel().isShowLegend()) {
      return false;
    }
    return super.containsPoint(x, y, margin);
  }
}
