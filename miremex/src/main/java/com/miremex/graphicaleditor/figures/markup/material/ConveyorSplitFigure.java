/*
 * Draws a conveyor spur shape, filled and then outlined, with both colors taken from the spur.
 * update builds the path, anchors the figure at its parent's position when the parent is a
 * graphical element and at the spur's own x and y otherwise, and derives the bounds. The path is
 * built relative to that location, and paintFigure translates by the same location before drawing.
 * update must run before the first paint because path is only created there.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyorSplit;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ConveyorSplitFigure extends AbstractFigure {

  private ConveyorSpur spur;

  private FigureColor lineColor = new FigureColor();
  private FigureColor fillColor = new FigureColor();

  private Path path;

  private static final Set<String> relevantProperties = Utilities.createHashSet(
      "x", "y",
      "Offset",
      "Line Color", "Fill Color"
  );

  public ConveyorSplitFigure(ConveyorSpur spur) {
    super(spur);
    this.spur = spur;
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics g) {
    g.setAntialias(SWT.ON);
    g.translate(location);

    g.setLineWidthFloat(1);
    g.setLineJoin(SWT.JOIN_ROUND);

    // Fill comes before stroke so the outline stays on top; either step is skipped when its color
    // is not visible.
    if (fillColor.isVisible()) {
      fillColor.setBackground(g);
      g.fillPath(path);
    }
    if (lineColor.isVisible()) {
      lineColor.setForeground(g);
      g.drawPath(path);
    }
  }

  @Override
  public void update() {
    Utilities.dispose(path);
    path = new Path(null);

    lineColor.createColor(this, spur.getLineColor(), spur.getLineMaterial());
    fillColor.createColor(this, spur.getFillColor(), spur.getFillMaterial());

    double scale = 1;

    // The spur's geometry is drawn relative to its parent's x and y when the parent is a graphical
    // element, not relative to the spur's own position.
    if (spur.getParent() instanceof OMAbstractGraphicalElement) {
      OMAbstractGraphicalElement parent = (OMAbstractGraphicalElement) spur.getParent();
      location.setPreciseLocation(parent.getX(), parent.getY());
    }
    else {
      location.setPreciseLocation(spur.getX(), spur.getY());
    }

    EditableConveyorSplit shape = new EditableConveyorSplit(spur);

    // The scale of 1 leaves the shape's coordinates unchanged.
    shape.addToPath(path, scale);
    // Bounds are measured in path space and then shifted by the same location paintFigure
    // translates by, so the painted area and the bounds line up.
    Utilities.findBoundsOfPath(bounds, path);
    bounds.translate(location);
  }
}
