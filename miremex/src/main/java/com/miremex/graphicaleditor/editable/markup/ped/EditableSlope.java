/*
 * Edits a slope whose coordinates are stored relative to the area that holds it. Getters convert
 * to absolute coordinates through the area, and position setters convert back and round the
 * result. When the area is a rotated rectangle markup, point edits are first un-rotated into the
 * area's frame, and the slope's rotation is reported as its own angle plus the area's rotation.
 * Validation checks that the slope lies inside its area.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointableDifference;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableSlope implements IEditable, IPointableDifference, IPositionable, IRotatable, IValidateable {

  protected Slope model;
  /**
   * Set to the model itself by the constructor; the editor can change it through setOrigin.
   */
  protected OMAbstractModelElement origin;
  
  public EditableSlope(Slope model) {
    setModel(model);
    setOrigin(model);
  }

  @Override
  public Slope getModel() {
    return model;
  }

  /**
   * Casts without checking, so passing anything other than a Slope throws ClassCastException.
   */
  @Override
  public void setModel(OMAbstractModelElement model) {
    this.model = (Slope)model;
  }

  @Override
  public Set<String> getAffectedProperties() {
    return null;
  }

  @Override
  public double getX() {
    // Both coordinates are converted together because the relative-to-absolute conversion needs
    // the full point; getY repeats the same work.
    double xy[] = new double[] { model.getX(), model.getY() };
    Utilities.convertToAbsolute(xy, model.getArea());
    return xy[0];
  }

  @Override
  public double getY() {
    double xy[] = new double[] { model.getX(), model.getY() };
    Utilities.convertToAbsolute(xy, model.getArea());
    return xy[1];
  }

  @Override
  public void setX(double x) {
    // The current Y makes a round trip through absolute-to-relative conversion and rounding, so it
    // can shift slightly even though only X is being set.
    setPosition(x, getY());
  }

  @Override
  public void setY(double y) {
    setPosition(getX(), y);
  }

  @Override
  public Point getPosition() {
    return new PrecisionPoint(getX(), getY());
  }

  @Override
  public void setPosition(double x, double y) {
    double xy[] = new double[] { x, y };
    // The stored values are relative whole numbers: a relative result of 12.6 is stored as 13.
    Utilities.convertToRelative(xy, model.getArea());
    x = (int)Math.round(xy[0]);
    y = (int)Math.round(xy[1]);

    model.setX(x);
    model.setY(y);
  }

  @Override
  public void setPosition(Point point){
    // Calls setX and then setY, so the conversion and rounding happen twice; the second call reads
    // back the X already stored by the first.
    setX(point.preciseX());
    setY(point.preciseY());
  }

  @Override
  public PrecisionPoint getPrecisePoint(int pointIndex) {
    return IPointableDifference.super.getPrecisePoint(pointIndex);
  }

  @Override
  public void setPoint(double x, double y, int pointIndex) {
    // Undoes the rectangle area's rotation about (0, 0) and rounds to whole numbers before the
    // default point handling runs. Other area types pass through unchanged.
    if (model.getArea() instanceof AbstractRectangleMarkup) {
      AbstractRectangleMarkup area = (AbstractRectangleMarkup)model.getArea();
      double[] xy = new double[] { x, y };
      Utilities.rotatePoints(xy, -area.getRotation(), 0, 0);
      x = (int)Math.round(xy[0]);
      y = (int)Math.round(xy[1]);
    }

    IPointableDifference.super.setPoint(x, y, pointIndex);
  }

  @Override
  public void setPoints(PointList points) {
    // Exactly two points are required. Any other count throws before the model is touched.
    if (points.size() != 2) {
      throw new IllegalArgumentException("Line should have exactly two points");
    }

    double[] xy = new double[4];
    xy[0] = points.getFirstPoint().preciseX();
    xy[1] = points.getFirstPoint().preciseY();
    xy[2] = points.getLastPoint().preciseX();
    xy[3] = points.getLastPoint().preciseY();

    if (model.getArea() instanceof AbstractRectangleMarkup) {
      Utilities.rotatePoints(xy, -((AbstractRectangleMarkup)model.getArea()).getRotation(), 0, 0);
    }

    // The first point is added to the current position as an offset, and DX/DY take the span
    // between the two points. Example: points (10, 0) and (30, 0) with no rotation add 10 to X and
    // set DX=20, DY=0.
    model.setX(model.getX() + xy[0]);
    model.setY(model.getY() + xy[1]);
    model.setDX(xy[2] - xy[0]);
    model.setDY(xy[3] - xy[1]);
  }

  @Override
  public float getRotation() {
    // Example: a slope angle of 30 inside an area rotated 45 reports 75. setRotation(75) stores 30
    // again, because it subtracts the same area rotation.
    double rotation = model.getAngleZ();
    if (model.getArea() instanceof AbstractRectangleMarkup) {
      rotation += ((AbstractRectangleMarkup)model.getArea()).getRotation();
    }
    return (float)rotation;
  }

  @Override
  public void setRotation(float value) {
    if (model.getArea() instanceof AbstractRectangleMarkup) {
      value -= ((AbstractRectangleMarkup)model.getArea()).getRotation();
    }

    model.setAngleZ(value);
  }

  @Override
  public OMAbstractModelElement getOrigin() {
    return origin;
  }

  @Override
  public void setOrigin(OMAbstractModelElement origin) {
    this.origin = origin;
  }

  @Override
  public boolean validate(Set<OMAbstractModelElement> allElements) {
    return ModelUtilities.isSlopeInsideArea(model);
  }
}
