package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * A slope, specified by angle or by line
 */
public class Slope implements Serializable {
  /**
   * A slope is either a line or a pair of angles; getType tells which fields are set.
   */
  private static final long serialVersionUID = 1L;

  private SlopeType type;
  private double x;
  private double y;
  private double dx;
  private double dy;
  private double dz;
  private double horizontalAngle;
  private double verticalAngle;

  /**
   * Creates slope of SLOPE_TYPE_LINE with given specification
   * 
   * @param x x-coordinate of the line point
   * @param y y-coordinate of the line point
   * @param dx x-projection of slope line vector
   * @param dy y-projection of slope line vector
   * @param dz z-projection of slope line vector
   */
  public Slope(double x, double y, double dx, double dy, double dz) {
    // A line slope leaves both angles at 0.
    this.type = SlopeType.SLOPE_TYPE_LINE;
    this.x = x;
    this.y = y;
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
  }

  /**
   * Creates slope of SLOPE_TYPE_ANGLE with given specification
   * 
   * @param x x-coordinate of the point
   * @param y y-coordinate of the point
   * @param horizontalAngle horizontal movement angle
   * @param verticalAngle vertical movement angle
   */
  public Slope(double x, double y, double horizontalAngle, double verticalAngle) {
    // An angle slope leaves dx, dy and dz at 0, so these getters say nothing for this type.
    this.type = SlopeType.SLOPE_TYPE_ANGLE;
    this.x = x;
    this.y = y;
    this.horizontalAngle = horizontalAngle;
    this.verticalAngle = verticalAngle;
  }

  /**
   * Returns type of the slope
   */
  public SlopeType getType() {
    // Check this before reading the other values: only the fields of the matching form were set.
    return type;
  }

  /**
   * Returns x-coordinate of the point
   * 
   * @return x-coordinate of the point
   */
  public double getX() {
    return x;
  }

  /**
   * Returns y-coordinate of the point
   * 
   * @return y-coordinate of the point
   */
  public double getY() {
    return y;
  }

  /**
   * Returns x-projection of slope line vector
   */
  public double getDx() {
    return dx;
  }

  /**
   * Returns y-projection of slope line vector
   */
  public double getDy() {
    return dy;
  }

  /**
   * Returns z-projection of slope line vector
   */
  public double getDz() {
    return dz;
  }

  /**
   * Returns horizontal movement angle
   */
  public double getHorizontalAngle() {
    return horizontalAngle;
  }

  /**
   * Returns vertical movement angle
   */
  public double getVerticalAngle() {
    return verticalAngle;
  }

}
