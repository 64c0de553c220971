package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.util.List;

/**
 * 3D Spot Light.
 */
public class Light3DSpot extends Light3D {

  private static final long serialVersionUID = -634412677447178062L;
  private float x;
  private float y;
  private float z;
  private float constantAttenuation;
  private float linearAttenuation;
  private float quadraticAttenuation;
  private float angleZ;
  private float angleX;
  private float cutOffAngle;
  private float dropOffRate;

  /**
   * Note the parameter order: angleX comes before angleZ, and the cut-off angle and drop-off rate
   * come before the attenuation factors. All values are narrowed to float.
   */
  public Light3DSpot(boolean enabled, double x, double y, double z, double angleX, double angleZ, double cutOffAngle,
      double dropOffRate, double constantAttenuation, double linearAttenuation, double quadraticAttenuation, Color ambient, Color diffuse,
      Color specular, boolean viewRelative) {
    super(enabled, ambient, diffuse, specular, viewRelative);
    this.x = (float) x;
    this.y = (float) y;
    this.z = (float) z;
    this.angleX = (float) angleX;
    this.angleZ = (float) angleZ;
    this.cutOffAngle = (float) cutOffAngle;
    this.dropOffRate = (float) dropOffRate;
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
    // Compared after narrowing to float, so a value that rounds to the stored one is no change and
    // raises no flag. NaN never equals itself, so it always raises the flag.
    if ((float) x == this.x) {
      return;
    }
    this.x = (float) x;
    // X and Y share the position flag with the heading. All three are sent as one triple, so
    // changing any of them resends all three.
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
    // Attenuation shares its flag with the cut-off angle and drop-off rate. A change to any of the
    // five resends all five values.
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
    // A worked case of the formula: c = 1, l = 0, q = 0.01 at d = 10 gives 1 / (1 + 0 + 1) = 0.5.
    // No range is checked, and with all three at zero the formula has a zero divisor.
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
   * Compass heading in degrees for light source. The angle is measured from North direction in counter clockwise order.
   * Rotation around Z axis.
   */
  public float getAngleZ() {
    return angleZ;
  }

  /**
   * Compass heading in degrees for light source.
   * <p>
   * The angle is measured from North direction in counter clockwise order (rotation around Z axis).
   * 
   * @param angleZ compass heading in degrees
   */
  public void setAngleZ(double angleZ) {
    if ((float) angleZ == this.angleZ) {
      return;
    }
    this.angleZ = (float) angleZ;
    // Heading raises the position flag rather than one of its own, because it is sent together
    // with x and y.
    addFlags(PresentationUtils.FLAG_POSITION);
  }

  /**
   * Angle in degrees between horizontal plane and light falling from light source. Rotation around X axis.
   */
  public float getAngleX() {
    return angleX;
  }

  /**
   * Sets angle in degrees between horizontal plane and light falling from light source.
   * <p>
   * <b>Important:</b> Rotation around X axis.
   * 
   * @param angleX angle in degrees
   */
  public void setAngleX(double angleX) {
    if ((float) angleX == this.angleX) {
      return;
    }
    this.angleX = (float) angleX;
    // Only the tilt uses the angle-X flag. It is sent as "3d-rot" with a trailing ":0".
    addFlags(PresentationUtils.FLAG_ANGLE_X);
  }

  /**
   * Angle between light axis of symmetry and the edge of the cone of light. If the cut-off angle is greater than 90, it
   * has light beams cast in all directions.
   */
  public float getCutOffAngle() {
    return cutOffAngle;
  }

  /**
   * Sets angle between light axis of symmetry and the edge of the cone of light.
   * 
   * @param cutOffAngle the cut-off angle
   */
  public void setCutOffAngle(double cutOffAngle) {
    if ((float) cutOffAngle == this.cutOffAngle) {
      return;
    }
    this.cutOffAngle = (float) cutOffAngle;
    // The cut-off angle is sent under the attenuation flag, not a flag of its own. Changing it
    // also resends the attenuation triple and the drop-off rate.
    addFlags(PresentationUtils.FLAG_ATTENUATION);
  }

  /**
   * The decrease of light intensity as the cut-off angle of diverging rays approaches 90 degrees.
   */
  public float getDropOffRate() {
    return dropOffRate;
  }

  /**
   * Sets the decrease of light intensity as the cut-off angle of diverging rays approaches 90 degrees.
   * 
   * @param dropOffRate the dropOff rate
   */
  public void setDropOffRate(double dropOffRate) {
    if ((float) dropOffRate == this.dropOffRate) {
      return;
    }
    this.dropOffRate = (float) dropOffRate;
    // Like the cut-off angle, the drop-off rate has no flag of its own and travels with the
    // attenuation values.
    addFlags(PresentationUtils.FLAG_ATTENUATION);
  }

  /**
   * Creates a new light object and initializes it with a copy of this light's properties.
   */
  @Override
  public final Light3DSpot clone() {
    return (Light3DSpot) super.clone();
  }

  /**
   * Calculates presentation properties that were changed after last save and puts them in the list.
   */
  @Override
  protected void collectProperties(List<String> attrKeys, List<String> attrValues, boolean isInitialSave) {
    // Base properties are collected first, so they come before this light's own entries.
    super.collectProperties(attrKeys, attrValues, isInitialSave);
    if (hasFlag(PresentationUtils.FLAG_POSITION)) {
      PresentationUtils.addProperty(attrKeys, attrValues, getX(), getY(), getAngleZ());
    }
    if (hasFlag(PresentationUtils.FLAG_Z)) {
      // Z is stored relative to the floor, and the base Z is added only when sending. A base of 10
      // and a z of 5 send 15.
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-z", getBaseZ() + getZ());
    }
    if (hasFlag(PresentationUtils.FLAG_ANGLE_X)) {
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-rot", SVGUtils.svgNumberFormat(getAngleX()) + ":0");
    }
    if (hasFlag(PresentationUtils.FLAG_ATTENUATION)) {
      // The three values are colon-joined in the order constant, linear, quadratic. The cut-off
      // angle and drop-off rate follow as separate keys under the same flag.
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-attenuation",
          SVGUtils.svgNumberFormat(getConstantAttenuation()) + ":" + SVGUtils.svgNumberFormat(getLinearAttenuation()) + ":" +
              SVGUtils.svgNumberFormat(getQuadraticAttenuation()));
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-cutoff-angle", getCutOffAngle());
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-dropoff-rate", getDropOffRate());
    }
  }

}
