package com.miremex.engine.presentation;

import com.miremex.engine.internal.presentation.PresentationUtils;

import java.awt.Color;
import java.util.List;

/**
 * 3D Directional Light.
 */
public class Light3DDirectional extends Light3D {

  private static final long serialVersionUID = -634412677447178062L;
  private float angleZ;
  private float angleX;

  public Light3DDirectional(boolean enabled, double angleX, double angleZ, Color ambient, Color diffuse, Color specular, boolean viewRelative) {
    super(enabled, ambient, diffuse, specular, viewRelative);
    this.angleX = (float) angleX;
    this.angleZ = (float) angleZ;
  }

  /**
   * Compass heading in degrees for light source. The angle is measured from North direction in counter clockwise order.
   * Rotation around Z axis.
   */
  public float getAngleZ() {
    return angleZ;
  }

  /**
   * Compass heading in degrees for light source. The angle is measured from North direction in counter clockwise order.
   * Rotation around Z axis.
   * 
   * @param angleZ compass heading in degrees
   */
  public void setAngleZ(double angleZ) {
    // Compared after narrowing to float, so a value that rounds to the stored angle counts as
    // unchanged and raises no flag. NaN never equals itself, so setting NaN always raises the
    // flag.
    if ((float) angleZ == this.angleZ) {
      return;
    }
    this.angleZ = (float) angleZ;
    // Heading raises the position flag rather than a flag of its own, because collectProperties
    // sends it together with the position.
    addFlags(PresentationUtils.FLAG_POSITION);
  }

  /**
   * Angle in degrees between horizontal plane and light falling from light source. Rotation around X axis.
   */
  public float getAngleX() {
    return angleX;
  }

  /**
   * Angle in degrees between horizontal plane and light falling from light source. Rotation around X axis.
   * 
   * @param angleX angle in degrees
   */
  public void setAngleX(double angleX) {
    if ((float) angleX == this.angleX) {
      return;
    }
    this.angleX = (float) angleX;
    addFlags(PresentationUtils.FLAG_ANGLE_X);
  }

  /**
   * Creates a new light object and initializes it with a copy of this light's properties.
   */
  @Override
  public final Light3DDirectional clone() {
    return (Light3DDirectional) super.clone();
  }

  /**
   * Calculates presentation properties that were changed after last save and puts them in the list.
   */
  @Override
  protected void collectProperties(List<String> attrKeys, List<String> attrValues, boolean isInitialSave) {
    super.collectProperties(attrKeys, attrValues, isInitialSave);
    if (hasFlag(PresentationUtils.FLAG_POSITION)) {
      // A directional light has no position, so x and y are always sent as 0 and only the heading
      // carries meaning.
      PresentationUtils.addProperty(attrKeys, attrValues, 0.0, 0.0, getAngleZ());
    }
    if (hasFlag(PresentationUtils.FLAG_ANGLE_X)) {
      PresentationUtils.addProperty(attrKeys, attrValues, "3d-rot", SVGUtils.svgNumberFormat(getAngleX()) + ":0");
    }
  }

}
