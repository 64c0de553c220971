package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.util.List;

/**
 * 3D Point Light.
 */
public class Light3DPoint extends Light3D {

  private static final long serialVersionUID = -634412677447178062L;
  private float x;
  private float y;
  private float z;
  private float constantAttenuation;
  private float linearAttenuation;
  private float quadraticAttenuation;

  /**
   * All values are narrowed to float and keep only about seven significant digits, so a getter may
   * not return the exact argument.
   */
  public Light3DPoint(boolean enabled, double x, double y, double z, double constantAttenuation, double linearAttenuation,
      double quadraticAttenuation, Color ambient, Color diffuse, Color specular, boolean viewRelative) {
    super(enabled, ambient, diffuse, specular, viewRelative);
    this.x = (float) x;
    this.y = (float) y;
    this.z = (float) z;
    this.constantAttenuation = (float) constantAttenuation;
    this.linearAttenuation = (float) linearAttenuation;
    this.quadraticAttenuation = (float) quadraticAttenuation;
  }

  /**
   * X coordinate of light source position.
   */
  public float getX() {
    return x;
  }

  /**
   * Sets X coordinate of light source position.
   * <p>
   * <b>Important:</b> value of X is independent from
   * {@link Presentable#getX()}.
   */
  public void setX(double x) {
    // Compared after narrowing to float. For a stored 100, passing 100.000000001 rounds to the
    // same float and is no change. NaN never equals itself, so it always raises the flag.
    if ((float) x == this.x) {
      return;
    }
    this.x = (float) x;
    // X and Y share the position flag, and collectProperties sends them as one pair, so setting
    // either one resends both.
    addFlags(PresentationUtils.FLAG_POSITION);
  }

  /**
   * Y coordinate of light source position.
   */
  public float getY() {
    return y;
  }

  /**
   * Sets Y coordinate of light source position.
   * <p>
   * <b>Important:</b> value of Y is independent from
   * {@link Presentable#getY()}.
   */
  public void setY(double y) {
    if ((float) y == this.y) {
      return;
    }
    this.y = (float) y;
    addFlags(PresentationUtils.FLAG_POSITION);
  }

  /**
   * Z coordinate of light source position. Value is measured from the floor.
   */
  public float getZ() {
    return z;
  }

  /**
   * Sets Z coordinate of light source position.
   * <p>
   * <b>Important:</b> value is measured from the floor.
   * 
   * @param z Z coordinate
   */
  public void setZ(double z) {
    if ((float) z == this.z) {
      return;
    }
    this.z = (float) z;
    // Z has its own flag because it is sent separately as "3d-z", with the base Z added.
    addFlags(PresentationUtils.FLAG_Z);
  }

  /**
   * Sets the position of light source. Value of Z coordinate is measured from floor.
   * <p>
   * <b>Important:</b> value of Z is measured from the floor.
   * 
   * @param x X coordinate
   * @param y Y coordinate
   * @param z Z coordinate
   */
  public void setPos(double x, double y, double z) {
    // Returns early only if all three are unchanged. Otherwise both flags are raised even when
    // just one coordinate differs, so a new x alone still resends "3d-z".
    if (((float) x == this.x) && ((float) y == this.y) && ((float) z == this.z)) {
      return;
    }
    this.x = (float) x;
    this.y = (float) y;
    this.z = (float) z;
    addFlags(PresentationUtils.FLAG_POSITION);
    addFlags(PresentationUtils.FLAG_Z);
  }

  /**
   * Constant attenuation factor. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   */
  public float getConstantAttenuation() {
    return constantAttenuation;
  }

  /**
   * Constant attenuation factor. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   * 
   * @param constantAttenuation new constant attenuation value
   */
  public void setConstantAttenuation(double constantAttenuation) {
    if ((float) constantAttenuation == this.constantAttenuation) {
      return;
    }
    this.constantAttenuation = (float) constantAttenuation;
    // All three factors share one flag and are always sent together as one triple.
    addFlags(PresentationUtils.FLAG_ATTENUATION);
  }

  /**
   * Linear attenuation factor. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   */
  public float getLinearAttenuation() {
    return linearAttenuation;
  }

  /**
   * Linear attenuation factor. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   * 
   * @param linearAttenuation new linear attenuation value
   */
  public void setLinearAttenuation(double linearAttenuation) {
    if ((float) linearAttenuation == this.linearAttenuation) {
      return;
    }
    this.linearAttenuation = (float) linearAttenuation;
    addFlags(PresentationUtils.FLAG_ATTENUATION);
  }

  /**
   * Quadratic attenuation factor. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   */
  public float getQuadraticAttenuation() {
    return quadraticAttenuation;
  }

  /**
   * Quadratic attenuation factor. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   * 
   * @param quadraticAttenuation new quadratic attenuation value
   */
  public void setQuadraticAttenuation(double quadraticAttenuation) {
    if ((float) quadraticAttenuation == this.quadraticAttenuation) {
      return;
    }
    this.quadraticAttenuation = (float) quadraticAttenuation;
    addFlags(PresentationUtils.FLAG_ATTENUATION);
  }

  /**
   * Sets attenuation factors. To calculate an attenuation factor of light source, the constant attenuation, linear
   * attenuation and quadratic attenuation use in the following formula:<br>
   * <i>f(d) = 1 / (c + l*d + q*d*d)</i><br>
   * f(d) - attenuation factor,<br>
   * d - 3D distance between point of object and light source,<br>
   * c - constant attenuation,<br>
   * l - linear attenuation,<br>
   * q - quadratic attenuation.
   * 
   * @param constantAttenuation new constant attenuation value
   * @param linearAttenuation new linear attenuation value
   * @param quadraticAttenuation new quadratic attenuation value
   */
  public void setAttenuation(double constantAttenuation, double linearAttenuation, double quadraticAttenuation) {
    // A worked case of the formula above: c = 1, l = 0.5, q = 0.25 at d = 2 gives 1 / (1 + 1 + 1)
    // = 1/3. No range is checked here, and with all three at zero the formula has a zero divisor.
    if (((float) constantAttenuation == this.constantAttenuation) && ((float) linearAttenuation == this.linearAttenuation) &&
        ((float) quadraticAttenuation == this.quadraticAttenuation)) {
      return;
    }
    this.constantAttenuation = (float) constantAttenuation;
    this.linearAttenuation = (float) linearAttenuation;
    this.quadraticAttenuation = (float) quadraticAttenuation;
    addFlags(PresentationUtils.FLAG_ATTENUATION);
  }

  /**
   * Creates a new light object and initializes it with a copy of this light's properties.
   */
  @Override
  public final Light3DPoint clone() {
    return (Light3DPoint) super.clone();
  }

  /**
   * Calculates presentation properties that were changed after last save and puts them in the list.
   */
  @Override
  protected void collectProperties(List<String> attrKeys, List<String> attrValues, boolean isInitialSave) {
    // Base properties are collected first, so they come before this light's own entries in the
    // lists.
    super.collectProperties(attrKeys, attrValues, isInitialSave);
    if (hasFlag(PresentationUtils.FLAG_POSITION)) {
      PresentationUtils.addProperty(attrKeys, attrValues, getX(), getY());
    }
    if (hasFlag(PresentationUtils.FLAG_Z)) {
      // Z is stored relative to the floor, and the base Z is added only when sending. A base of 10
      // and a z of 5 send 15.
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-z", getBaseZ() + getZ());
    }
    if (hasFlag(PresentationUtils.FLAG_ATTENUATION)) {
      // The three values are joined by colons in the order constant, linear, quadratic.
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-attenuation",
          SVGUtils.svgNumberFormat(getConstantAttenuation()) + ":" + SVGUtils.svgNumberFormat(getLinearAttenuation()) + ":" +
              SVGUtils.svgNumberFormat(getQuadraticAttenuation()));
    }
  }

}
