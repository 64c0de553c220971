package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Position;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.libraries.modules.core.JTSGeometryAnimator;
import com.miremex.libraries.modules.core.ShapeAnimator;

import java.awt.Font;
import java.io.Serializable;
import java.util.Collection;

import org.locationtech.jts.geom.Coordinate;

/**
 * Provides animation for {@link PathData}.
 */
public class PathDataAnimator implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * All three animators share one shape group, and show and hide act on all of them together.
   */
  private JTSGeometryAnimator geometryAnimator = new JTSGeometryAnimator();
  private ShapeAnimator pointAnimator = new ShapeAnimator();
  private ShapeAnimator intersectionAnimator = new ShapeAnimator();

  public PathDataAnimator() {
    // Path geometry is drawn as thin red lines.
    geometryAnimator.setLineColor(ColorConstants.red);
    geometryAnimator.setLineWidth(1);
  }

  /**
   * Passes the group to each animator and returns this for chaining.
   */
  public PathDataAnimator setShapeGroup(ShapeGroup shapeGroup) {
    this.geometryAnimator.setShapeGroup(shapeGroup);
    this.pointAnimator.setShapeGroup(shapeGroup);
    this.intersectionAnimator.setShapeGroup(shapeGroup);
    return this;
  }

  /**
   * Adds a collection of pathdata to animator.
   *
   * @param pathDataCollection the collection of path data to animate. The collection is not linked
   * to animator and so any modification to it will not be reflected to animation
   * @return the instance of animator
   */
  public PathDataAnimator addPathData(Collection<? extends PathData> pathDataCollection) {
    // Shapes are built at the moment of the call, so later changes to the collection do not show.
    pathDataCollection.forEach(this::addPathData);
    return this;
  }

  /**
   * Adds pathdata to animator.
   *
   * @param pathData the pathdata to animate. The collection is not linked to animator and so any
   * modification to it will not be reflected to animation
   * @return the instance of animator
   */
  public PathDataAnimator addPathData(PathData pathData) {
    geometryAnimator.addGeometry(pathData.getGeometry());

    // Each vertex of the geometry gets a filled blue dot of radius 1 with no outline.
    for (Coordinate coordinate : pathData.getGeometry().getCoordinates()) {
      ShapeOval oval = new ShapeOval();
      oval.setPos(coordinate.x, coordinate.y);
      oval.setRadius(1);
      oval.setFillColor(ColorConstants.blue);
      oval.setLineColor(null);
      pointAnimator.addShape(oval);
    }

    // Each intersection gets a magenta ring of radius 2 and a label placed 2 right and 5 down from
    // it, in 4-point font.
    for (RestrictedAreaMovementIntersection intersection : pathData
        .getRestrictedAreaIntersection()) {
      Position position = intersection.getRouteLocation().getPosition();

      ShapeOval oval = new ShapeOval();
      oval.setPos(position.x, position.y);
      oval.setRadius(2);
      oval.setFillColor(null);
      oval.setLineColor(ColorConstants.magenta);
      intersectionAnimator.addShape(oval);

      ShapeText text = new ShapeText();
      text.setPos(position.x + 2, position.y - 5);
      text.setFont(new Font("Arial", 0, 4));
      // The label shows the intersection type.
      text.setText(intersection.getType());
      text.setColor(ColorConstants.magenta);

      intersectionAnimator.addShape(text);
    }
    return this;
  }

  public void show() {
    geometryAnimator.show();
    pointAnimator.show();
    intersectionAnimator.show();
  }

  public void hide() {
    geometryAnimator.hide();
    pointAnimator.hide();
    intersectionAnimator.hide();
  }
}
