/*
 * Holds a 3D camera pose: a position plus a slope angle about X and a turn angle about Z, in
 * radians. updateFrom composes this camera's local pose with the scale, rotation and translation
 * of every enclosing shape, walking outward, and writes the resulting world pose into another
 * camera. SVG output is driven by two transient fields: svgState decides whether
 * updateSVGProperties emits anything, and svgId decides between a create command and an update
 * command. The five-argument update method is the call that marks the SVG stale; resetSVGState
 * emits a delete and clears the id. Equality compares the five pose values within EPSILON and
 * ignores group and name.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.gui.SVGCommand;

import java.util.List;
import java.util.function.Consumer;

/**
 * 3D camera: position and rotation angles.
 */
public class Camera3D extends Item3D {

  private static final long serialVersionUID = -8376002464674787206L;


  /**
   * epsilon for compare doubles
   */
  private final static double EPSILON = 1e-6;

  /**
   * These defaults apply only to the no-argument constructor; the five-value constructor
   * overwrites all five pose fields.
   */
  double x = 0.0f;

  double y = 300.0f;


  double z = 300.0f;

  /**
   * slope angle
   */
  double rotationX = Math.PI / 4.0f;

  double rotationZ = 0.0f;

  String name;

  // -1: SVG needs update, 0: SVG is up to date
  protected transient int svgState = -1;
  /**
   * Holds 0 until updateSVGProperties obtains an id from the frame producer, and is set back to 0
   * by resetSVGState; a nonzero value selects update instead of create.
   */
  protected transient long svgId;

  public Camera3D() {
    super(true);
    group = null;
    update();
  }


  public Camera3D(Camera3D other) {
    // Copies the group and the five pose values, but leaves name null.
    this(other.group, other.x, other.y, other.z, other.rotationX, other.rotationZ);
  }

  public Camera3D(ShapeGroup group, double x, double y, double z, double rotationX, double rotationZ) {
    this(x, y, z, rotationX, rotationZ);
    this.group = group;
  }

  @MireMexInternalAPI
  public Camera3D(ShapeGroup group, String name, double x, double y, double z, double rotationX, double rotationZ) {
    this(group, x, y, z, rotationX, rotationZ);
    this.name = name;
  }

  public Camera3D(double x, double y, double z, double rotationX, double rotationZ) {
    super(true);
    this.x = x;
    this.y = y;
    this.z = z;
    this.rotationX = rotationX;
    this.rotationZ = rotationZ;
  }

  public double getX() {
    return x;
  }

  /**
   * Sets the camera's X coordinate.
   *
   * @param x
   */
  public void setX(double x) {
    this.x = x;
  }

  /**
   * Gets the camera's Y coordinate.
   *
   * @return Y
   */
  public double getY() {
    return y;
  }

  /**
   * Sets the camera's Y coordinate.
   *
   * @param y
   */
  public void setY(double y) {
    this.y = y;
  }

  /**
   * Gets the camera's Z coordinate.
   *
   * @return Z
   */
  public double getZ() {
    return z;
  }

  /**
   * Sets the camera's Z coordinate.
   *
   * @param z
   */
  public void setZ(double z) {
    this.z = z;
  }

  /**
   * Accepts a null t, or resets and reuses the given one. It starts from this camera's rotations
   * and translation, then appends each ancestor's scale, embedded-object position, rotations and
   * translation. The final translation and direction of t become other's pose. Returns true only
   * if at least one of other's five values changed.
   */
  boolean updateFrom(Camera3D other, Transform3D t) {
    double newX;
    double newY;
    double newZ;
    double newRotationX;
    double newRotationZ;
    try {
      if (t == null) {
        t = new Transform3D(true);
      } else {
        t.reset(true);
      }
      t.rotateX(getRotationX());
      t.rotateZ(getRotationZ());
      t.translate(getX(), getY(), getZ());
      // The walk ends when there is no further parent, or at a top-level presentation group whose
      // presentable is the experiment host's own presentable; other top-level groups continue
      // through their owner rather than their group.
      Shape current = group;
      while (current != null) {
        double shapeLocalZ = 0.0;
        double scaleZ = 1.0;
        // Only ShapeGroup supplies X and Y rotations, and only groups and embedded presentations
        // supply a Z offset and Z scale; any other shape contributes 0 offset, 1 scale and no X/Y
        // rotation.
        double rotationX = 0, rotationY = 0;
        if (current instanceof ShapeGroup) {
          ShapeGroup group = (ShapeGroup) current;
          shapeLocalZ = group.getZ();
          scaleZ = group.getScaleZ();
          rotationX = group.getRotationX();
          rotationY = group.getRotationY();
        } else if (current instanceof ShapeEmbeddedObjectPresentation) {
          ShapeEmbeddedObjectPresentation shapeEmbeddedObjectPresentation = (ShapeEmbeddedObjectPresentation) current;
          shapeLocalZ = shapeEmbeddedObjectPresentation.getZ();
          scaleZ = shapeEmbeddedObjectPresentation.getScaleZ();
        }
        t.scale(current.getScaleX(), current.getScaleY(), scaleZ);
        // For an embedded presentation, its agent position (vertical rotation, rotation, then
        // x/y/z) is applied between the scale and the shape's own rotation.
        if (current instanceof ShapeEmbeddedObjectPresentation) {
          ShapeEmbeddedObjectPresentation p = (ShapeEmbeddedObjectPresentation) current;
          Position pos = p.getPosition();
          t.rotateY(pos.verticalRotation);
          t.rotateZ(pos.rotation);
          t.translate(pos.x, pos.y, pos.z);
        }
        t.rotateX(rotationX);
        t.rotateY(rotationY);
        t.rotateZ(current.getRotation());
        t.translate(current.getX(), current.getY(), shapeLocalZ);
        if (current instanceof ShapeTopLevelPresentationGroup) {
          Presentable presentable = ((ShapeTopLevelPresentationGroup) current).getPresentable();
          if (presentable.getExperimentHost() != null && presentable.getExperimentHost().getPresentable() == presentable) {
            break;
          }
          current = ((ShapeTopLevelPresentationGroup) current).getOwner();
        } else {
          current = current.getGroup();
        }
      }
      newX = t.tx;
      newY = t.ty;
      newZ = t.tz;
      // Angles are recovered from the transform's direction vector; for example, direction (0, 1,
      // 0) gives rotationX 0 and rotationZ PI + atan2(-1, -0) = PI/2.
      newRotationX = -Math.atan2(-t.directionZ, Utilities.getLength(t.directionX, t.directionY));
      newRotationZ = Math.PI + Math.atan2(-t.directionY, -t.directionX);
    } catch (Exception z) {
      newX = getX();
      newY = getY();
      newZ = getZ();
      newRotationX = getRotationX();
      newRotationZ = getRotationZ();
    }
    // Exact comparison rather than EPSILON, so even a tiny change is copied and reported as true.
    if (newX == other.x && newY == other.y && newZ == other.z && newRotationZ == other.rotationZ && newRotationX == other.rotationX) {
      return false;
    }
    other.x = newX;
    other.y = newY;
    other.z = newZ;
    other.rotationX = newRotationX;
    other.rotationZ = newRotationZ;
    return true;
  }

  /**
   * Gets camera's rotation angle relative to vertical axis.
   * Angle is in radians.
   *
   * @return rotationZ
   */
  public double getRotationZ() {
    return rotationZ;
  }

  /**
   * Sets camera's rotation angle relative to vertical axis.
   * Angle is in radians.
   *
   * @param rotationZ
   */
  public void setRotationZ(double rotationZ) {
    this.rotationZ = rotationZ;
  }

  /**
   * Gets camera's slope angle.
   * Angle is in radians.
   *
   * @return rotationX
   */
  public double getRotationX() {
    return rotationX;
  }

  /**
   * Sets camera's slope angle.
   * Angle is in radians.
   *
   * @param rotationX
   */
  public void setRotationX(double rotationX) {
    this.rotationX = rotationX;
  }

  /**
   * sets coordinates of the camera
   *
   * @param x
   * @param y
   * @param z
   */
  public void setPos(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  @Override
  public void update() {
  }

  @Override
  void setGroup(ShapeGroup group) {
    if (group == this.group) {
      return;
    }
    this.group = group;

  }

  @Override
  public Camera3D clone() {
    return (Camera3D) copy(null);
  }


  /**
   * Two cameras are equal when x, y, z, rotationX and rotationZ each differ by less than 1e-6;
   * group, name and SVG state are not compared.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (other == null) {
      return false;
    }

    if (!(other instanceof Camera3D)) {
      return false;
    }

    final Camera3D otherButton = (Camera3D) other;

    if (!(Math.abs(rotationX - otherButton.rotationX) < EPSILON)) {
      return false;
    }
    if (!(Math.abs(rotationZ - otherButton.rotationZ) < EPSILON)) {
      return false;
    }

    if (!(Math.abs(x - otherButton.x) < EPSILON)) {
      return false;
    }

    if (!(Math.abs(y - otherButton.y) < EPSILON)) {
      return false;
    }

    if (!(Math.abs(z - otherButton.z) < EPSILON)) {
      return false;
    }
    return true;
  }

  /**
   * Copies camera coordinates and angles to clipboard.
   * <p/>
   * Copies camera coordinates and angles (in degrees) to the clipboard in the following format:<br/>
   * Camera:x,y,z,rotationX,rotationZ
   */
  @MireMexLegacyAPI
  public void copyToClipboard() {
    // Does nothing when the camera is not attached to a presentable; otherwise it sends the
    // toString text to the experiment host.
    Presentable inst = getPresentable();
    if (inst != null) {
      inst.getExperimentHost().copyToClipboard(toString());
    }
  }

  @Override
  public String toString() {
    // Example: the default camera (0, 300, 300, PI/4, 0) prints "Camera:0,300,300,45,0"; angles
    // are normalized and converted to degrees first.
    StringBuilder builder = new StringBuilder("Camera:");
    builder.append(formatNumber(x)).append(',');
    builder.append(formatNumber(y)).append(',');
    builder.append(formatNumber(z)).append(',');
    builder.append(formatNumber(Math.toDegrees(normalizeAngle(rotationX)))).append(',');
    builder.append(formatNumber(Math.toDegrees(normalizeAngle(rotationZ))));
    return builder.toString();
  }

  /**
   * Rounds to two decimals and drops the fraction for whole values: 12.3456 becomes "12.35" and
   * 45.0 becomes "45".
   */
  private static String formatNumber(double x) {
    double xx = Math.round(x * 100) / 100.;
    int xxRound = (int) xx;
    return (xx != xxRound) ? String.valueOf(xx) : String.valueOf(xxRound);
  }

  /**
   * Maps any angle into (-PI, PI]: 3PI/2 becomes -PI/2, and -PI becomes PI.
   */
  private static double normalizeAngle(double angle) {
    final double mod = 2. * Math.PI;
    double anglemod = angle % mod;
    if (anglemod > Math.PI)
      anglemod -= mod;
    else if (anglemod <= -Math.PI)
      anglemod += mod;
    return anglemod;
  }

  @Override
  public void onAggregatorVisibilityChanged() {
  }

  /**
   * Position values go through SVGUtils formatting, while both angles are written as raw radians
   * and rotationZ is shifted by -PI/2, so rotationZ PI/2 is written as 0.
   */
  @MireMexInternalAPI
  public String getCameraPostionAttributeValue(){
    StringBuilder out = new StringBuilder("");
    out.append(SVGUtils.svgNumberFormat(x)).append(",");
    out.append(SVGUtils.svgNumberFormat(y)).append(",");
    out.append(SVGUtils.svgNumberFormat(z)).append(",");
    out.append(rotationX).append(",");
    out.append(rotationZ - Math.PI/2);
    return out.toString();
  }

  @MireMexInternalAPI
  public SVGElement updateSVGProperties(List<SVGCommand> out, final ShapeDrawMode mode, boolean relative, SVGElement parent, SVGElement previous){
    // svgState 0 means nothing changed since the last emission, so no command is added; the method
    // returns null on every path.
    if (svgState == 0){
      return null;
    }
    boolean needUpdate = svgId != 0L;
    String [] properties = new String[]{
      "shape-type",
      "name",
      "draw-mode",
      "3d-pos"
    };
    String [] propvalues = new String[]{
      "camera",
      name,
      mode.toString(),
      getCameraPostionAttributeValue()
    };
    if (needUpdate) { // U for update
      out.add(new SVGCommand("U", Long.toString(svgId), properties, propvalues, true));
    } else { // C for create
      // The first emission needs an attached presentable with an experiment host, because the new
      // id comes from its frame producer.
      svgId = getPresentable().getExperimentHost().getFrameProducer().generateNewId();
      out.add(new SVGCommand("C", Long.toString(svgId), properties, propvalues, true));
    }
    // Stays up to date until the five-argument update sets svgState back to -1; the plain setters
    // do not touch it.
    svgState = 0;
    return null;
  }

  @MireMexInternalAPI
  public void resetSVGState(SVGElement parent, boolean relative, Consumer<SVGCommand> collector){
    // Emits a delete for the current id, then clears it, so the next emission after svgState
    // returns to -1 issues a create.
    collector.accept(new SVGCommand("D", String.valueOf(svgId), null, null, true));
    svgId = 0L;
  }

  @MireMexInternalAPI
  public long getSVGId(){
    return svgId;
  }

  /**
   * Unlike the individual setters, this replaces the whole pose at once and marks the SVG for
   * re-emission.
   */
  @MireMexInternalAPI
  public void update(double newX, double newY, double newZ, double newRotX, double newRotZ) {
    x = newX;
    y = newY;
    z = newZ;
    rotationX = newRotX;
    rotationZ = newRotZ;
    svgState = -1; // to let us generate SVG update commands
  }

}
