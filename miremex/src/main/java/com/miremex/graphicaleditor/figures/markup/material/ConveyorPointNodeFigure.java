/*
 * Draws a conveyor point node as a black disc with a colored disc one unit smaller in radius on
 * top, so a thin black ring shows around the edge. update must run before the first paint: it
 * builds both circular paths centered on the origin, picks the color and sets the bounds.
 * paintFigure then shifts the graphics to the node's position and fills the two paths. dispose
 * releases the paths that update made.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;

import java.util.Optional;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class ConveyorPointNodeFigure extends AbstractFigure implements Disposable {
  private ConveyorPointNode node;
  /**
   * Property names returned by getRelevantProperties; one set shared by every instance.
   */
  private static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Rotation");

  private FigureColor color = new FigureColor();

  /**
   * Both paths are centered on the origin and replaced on every update; paintFigure fills them
   * unchecked, so they must exist before painting.
   */
  protected Path swtPath;
  protected Path swtPathInner;

  public ConveyorPointNodeFigure(ConveyorPointNode argNode) {
    super(argNode);
    node = argNode;
  }

  @Override
  public Set<String> getRelevantProperties() {
    return relevantProperties;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    // Moves the origin to the node's position so the origin-centered paths land on the node.
    DrawUtilities.translateGraphics(graphics, node, 1.0);
    graphics.setAntialias(SWT.ON);
    if (color.isVisible()) {
      graphics.setBackgroundColor(ColorConstants.black);
      // The black disc goes first and the colored inner disc is painted over it; with diameter 10
      // the outer radius is 5 and the inner 4, leaving a black ring 1 unit wide.
      graphics.fillPath(swtPath);
      color.setBackground(graphics);
      graphics.fillPath(swtPathInner);
    }
  }

  @Override
  public void update() {
    float diameter = (float) (MaterialUtilities.getMinDiameter(node));
    float radius = diameter / 2;

    // The color comes from whichever connection the stream yields first; a node without
    // connections uses the default conveyor color and no material.
    Optional<OMConveyor> conveyor = node.getConnections().stream().findFirst();
    if (conveyor.isPresent()) {
      color.createColor(this, conveyor.get().getLineColor(), conveyor.get().getLineMaterial());
    }
    else {
      color.createColor(this, ModelDefaultValues.DEFAULT_CONVEYOR_COLOR, null);
    }

    Utilities.dispose(swtPath);
    swtPath = new Path(null);
    swtPath.addArc(-radius, -radius, diameter, diameter, 0, 360);

    float innerRadius = radius - 1;
    Utilities.dispose(swtPathInner);
    swtPathInner = new Path(null);
    swtPathInner.addArc(-innerRadius, -innerRadius, 2 * innerRadius, 2 * innerRadius, 0, 360);

    double scale = 1;
    // With the node at x 100 and diameter 10, bounds.x is round(100 - 5) = 95 and the width is 10;
    // expand(2, 2) then gives x 93 and width 14.
    bounds.x = (int) Math.round(node.getX() * scale - radius);
    bounds.y = (int) Math.round(node.getY() * scale - radius);
    bounds.width = (int) Math.floor(diameter);
    bounds.height = (int) Math.floor(diameter);

    bounds.expand(2, 2);
  }

  @Override
  public void dispose() {
    Utilities.dispose(swtPath);
    Utilities.dispose(swtPathInner);
  }
}
