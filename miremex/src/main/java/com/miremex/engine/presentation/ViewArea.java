package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;

/**
 * Represents view area entry.<br>
 * <br>
 * This class encapsulates the meta-information about a view area of the animation.<br>
 * The following properties can define area: position, size and title<br>
 * Owner is the Presentable object that defines this view area.
 */
public final class ViewArea implements com.miremex.engine.internal.OwnerRestorable, Serializable {
  /**
   * This value is fixed so that saved instances stay readable after the class changes. Altering it
   * makes previously serialized ViewAreas fail to deserialize.
   */
  private static final long serialVersionUID = -5423071780574563664L;
  /**
   * The owner is not serialized. After deserialization it is null until restoreOwner supplies it.
   */
  transient Presentable owner;
  String title;
  double x, y;
  double width, height;

  /**
   * Constructor for ViewArea objects.
   * @param owner object that defines and uses this ViewArea
   * @param title user-visible title of ViewArea
   * @param x position of ViewArea in canvas coordinates
   * @param y position of ViewArea in canvas coordinates
   * @param width width of ViewArea in canvas units
   * @param height height of ViewArea in canvas units
   */
  public ViewArea(Presentable owner, String title, double x, double y, double width, double height) {
    this.owner = owner;
    this.title = title;
    this.x = x;
    this.y = y;
    // The setters are used here so the constructor enforces the same positive-size rule as later
    // changes.
    this.setWidth(width);
    this.setHeight(height);
  }

  /** Returns user-visible title of ViewArea. */
  public String getTitle() {
    return title;
  }

  /** Changes user-visible title of ViewArea. */
  public void setTitle(String title) {
    this.title = title;
  }

  /** Returns x coordinate of the top left point of ViewArea. */
  public double getX() {
    return x;
  }

  /** Changes x coordinate of the top left point of ViewArea. */
  public void setX(double x) {
    this.x = x;
  }

  /** Returns y coordinate of the top left point of ViewArea. */
  public double getY() {
    return y;
  }

  /** Changes y coordinate of the top left point of ViewArea. */
  public void setY(double y) {
    this.y = y;
  }

  /** Returns width of ViewArea in canvas units. */
  public double getWidth() {
    return width;
  }

  /**
   * Changes width of ViewArea in canvas units.
   * <b>Width must be greater than 0</b> otherwise an exception of type {@link IllegalArgumentException} will be thrown
   */
  public void setWidth(double width) {
    // A NaN width fails this comparison, so NaN is rejected along with zero and negative widths.
    if (width > 0.0) {
      this.width = width;
    } else {
      throw new IllegalArgumentException(
        SharedUtils.formatSafe(ErrorMessages.invalidViewAreaWidth, Double.valueOf(width)));
    }
  }

  /** Returns height of ViewArea in canvas units. */
  public double getHeight() {
    return height;
  }

  /**
   * Changes height of ViewArea in canvas units.
   * Height must be greater than 0 otherwise an exception of type {@link IllegalArgumentException} will be thrown
   */
  public void setHeight(double height) {
    // A NaN height fails this comparison, so NaN is rejected along with zero and negative heights.
    if (height > 0.0) {
      this.height = height;
    } else {
      throw new IllegalArgumentException(
        SharedUtils.formatSafe(ErrorMessages.invalidViewAreaHeight, Double.valueOf(height)));
    }
  }

  /** Returns Presentable object that owns this {@link ViewArea}. */
  public Presentable getOwner() {
    return owner;
  }

  /**
   * Restores the owner of this view area.
   * @param o new value of owner field, if it is a {@link Presentable}; other values are ignored
   */
  @Override
  @MireMexInternalCodegenAPI
  @Deprecated
  public void restoreOwner(Object o) {
    // Null or non-Presentable arguments leave the current owner unchanged.
    if (o instanceof Presentable) {
      this.owner = (Presentable) o;
    }
  }

  /**
   * Navigates the owner's experiment host to this view area, if the owner has an experiment host.
   */
  public void navigateTo() {
    // Requires a non-null owner. When the host is absent, the call does nothing.
    if (owner.getExperimentHost() != null)
      owner.getExperimentHost().navigateTo(this);
  }
}
