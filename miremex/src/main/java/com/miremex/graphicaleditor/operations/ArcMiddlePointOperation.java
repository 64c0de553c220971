/*
 * Reshapes an arc while its middle handle is dragged. The arc keeps its two end points and its mid
 * direction. The circle through both end points and the dragged point sets the new center, size,
 * sweep and start angle. The constructor captures the arc's center, size, rotation and unit
 * end-point directions once, so every update() works from that starting shape and not from the arc
 * it last changed. setLocation() keeps its own copy of the pointer position, which update() reads
 * after taking it out of view scale.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ArcMiddlePointOperation extends AbstractHandleOperation {
  
  private EditableArc arc;
  /**
   * Unit-circle directions of the arc's start and end, built with the +90 shift applied in the
   * constructor; sin and -cos of (start + 90) equal cos and sin of the start angle.
   */
  private double startDirX, startDirY;
  private double endDirX, endDirY;
  private Point location2 = new Point();
  /**
   * Direction halfway along the original sweep, in the shifted angle space; update() centers the
   * new sweep on it or on its opposite.
   */
  private double midAngle;
  private Point origin;
  private Dimension size;
  private double rotation;
  
  public ArcMiddlePointOperation(EditableArc arc) {
    this.arc = arc;
    this.origin = new PrecisionPoint(arc.getX(), arc.getY());
    this.size = new PrecisionDimension(arc.getWidth(), arc.getHeight());
  
    double startAngle = arc.getStartAngle() + 90;
    double x0 = Math.sin(Math.toRadians(startAngle));
    double y0 = -Math.cos(Math.toRadians(startAngle));
    this.startDirX = x0;
    this.startDirY = y0;
  
    double x1 = Math.sin(Math.toRadians(startAngle + arc.getAngle()));
    double y1 = -Math.cos(Math.toRadians(startAngle + arc.getAngle()));
    this.endDirX = x1;
    this.endDirY = y1;
    
    // Wrapped with ((v + 180) % 360) - 180; for example a start of 0 and a sweep of 90 give 90 +
    // 45 + 180 = 315, so midAngle is 135.
    this.midAngle = ((startAngle + arc.getAngle() / 2.0 + 180.0) % 360.0) - 180.0;
  
    this.rotation = arc.getRotation();
  }
  
  @Override
  public String getOperationString() {
    return UiStrings.ARC_MIDDLE_POINT_OPERATION;
  }
  
  @Override
  public String getStatusMessage() {
    return UiStrings.HANDLE_DRAG_STATUS_MESSAGE;
  }
  
  @Override
  public String getCoordinatesMessage() {
    // No coordinate text is shown while the middle point is dragged.
    return "";
  }
  
  @Override
  public void setStartLocation(Point sl) {
    super.setStartLocation(sl);
  }
  
  @Override
  public void setLocation(Point l) {
    // update() reads the pointer from this copy.
    this.location2.setLocation(l);
    super.setLocation(l);
  }
  
  @Override
  public void update() {
    
    // Nothing changes for an arc under one unit wide or high, or when the start and end directions
    // coincide, because then no single circle runs through start, end and pointer.
    if (arc.getWidth() < 1 || arc.getHeight() < 1 || Math.hypot(startDirX - endDirX, startDirY - endDirY) < 0.001) {
      return;
    }
  
    //search fo center of the circle which built as intersection of two lines:
    // - bisector of start angle
    // - bisector of angle between start and drug point
    
    double x = location2.preciseX() / getHandle().getScale() - origin.preciseX();
    double y = location2.preciseY() / getHandle().getScale() - origin.preciseY();
    
    double radiusX = size.preciseWidth() / 2;
    double radiusY = size.preciseHeight() / 2;
    
    // we should perform transformation to change area of an ellipse with a common circle
    // firs try to rotate ellipse
    double rot = Math.toRadians(rotation);
    // Rotating by the negative rotation and dividing by each radius maps the ellipse onto the unit
    // circle around zero, where the start and end points sit at startDir and endDir.
    double pointX = (x * Math.cos(rot) + y * Math.sin(rot)) / radiusX;
    double pointY = (y * Math.cos(rot) - x * Math.sin(rot)) / radiusY;
    
    //chord slopes (start - point, point - end) in ellipse coordinates
    double a1 = (pointY - startDirY);
    double b1 = (pointX - startDirX);
    
    double a2 = (endDirY - pointY);
    double b2 = (endDirX - pointX);
    
    a1 = a1 / b1;
    a2 = a2 / b2;
    
    // Circumcenter of start, dragged point and end, found from the two chord slopes. For example,
    // start (1, 0), end (0, 1) and point (-0.6, 0.8) give slopes -0.5 and 1/3, and both center
    // coordinates come out 0, so a point on the current outline leaves the center and radius
    // unchanged.
    double ellipseCenterX = (a1 * a2 * (startDirY - endDirY) + a2 * (pointX + startDirX) - a1 * (pointX + endDirX)) / (2 * (a2 - a1));
    // y follows from the perpendicular bisector of the start-to-point chord.
    double ellipseCenterY = -1 * (ellipseCenterX - (pointX + startDirX) / 2.0) / a1 + (pointY + startDirY) / 2.0;
    
    //undo transformation with ellipse
    x = ellipseCenterX * Math.cos(rot) * radiusX - ellipseCenterY * Math.sin(rot) * radiusY;
    y = ellipseCenterX * Math.sin(rot) * radiusX + ellipseCenterY * Math.cos(rot) * radiusY;
    
    // The unit-space center is kept because the radius and angle steps below work in unit-circle
    // space.
    double unitCenterX = ellipseCenterX;
    double unitCenterY = ellipseCenterY;
    
    ellipseCenterX = x + origin.preciseX();
    ellipseCenterY = y + origin.preciseY();
    
    ellipseCenterX = Utilities.getRounded(ellipseCenterX);
    ellipseCenterY = Utilities.getRounded(ellipseCenterY);
    
    //set result to the ellipse
    arc.setX(ellipseCenterX);
    arc.setY(ellipseCenterY);
  
    //radius
    double radius = Math.hypot(startDirX - unitCenterX, startDirY - unitCenterY) / Math.hypot(startDirX, startDirY);
    double resultWidth = size.preciseWidth() * radius;
    double resultHeight = size.preciseHeight() * radius;
  
    resultWidth = Utilities.getRounded(resultWidth);
    resultHeight = Utilities.getRounded(resultHeight);
    
    arc.setWidth(resultWidth);
    arc.setHeight(resultHeight);
  
    // atan2 angles, in degrees, from the new center to the two fixed end points.
    double sAngle = Math.toDegrees(Math.atan2(startDirY - unitCenterY, startDirX - unitCenterX));
    double eAngle = Math.toDegrees(Math.atan2(endDirY - unitCenterY, endDirX - unitCenterX));
    
    //if drug point is below the line between start point and end point - reverse middle points because there is only one side we can draw an arc
    double lineY = startDirY + (pointX - startDirX) * (endDirY - startDirY) / (endDirX - startDirX);
    boolean reversed = !(pointY > lineY) ^ Math.abs(midAngle) > 90;
  
    // The sweep is either the plain difference of the end-point angles or its complement to 360,
    // chosen by their order and the reversed flag.
    double angle = (!(sAngle < eAngle) ^ reversed) ? Math.abs(sAngle - eAngle) : 360 - Math.abs(sAngle - eAngle);
    angle = Utilities.getRoundedAngle((float)(angle));
    arc.setAngle(angle);
    
    // Centering the sweep on midAngle or its opposite keeps the arc's middle where it was; the
    // later subtraction of 90 undoes the shift added in the constructor.
    double startAngle = reversed ? midAngle - angle / 2.0 : 180.0 + midAngle - angle / 2.0;
    startAngle = ((startAngle + 180.0) % 360.0) - 180.0;
    startAngle -= 90;
    startAngle = Utilities.getRoundedAngle((float)startAngle);
    arc.setStartAngle(startAngle);
  }
}
