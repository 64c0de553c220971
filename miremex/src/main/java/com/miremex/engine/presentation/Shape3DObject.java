/*
 * Presents a loaded 3D model on the scene as an SVG image element. The constructor fixes the model
 * file, axis order, lighting, anchor and image size, and works out an agent scaling factor; the
 * SVG hooks inherited from Shape3D then write these out as attributes. The 2D footprint (hit
 * testing, transform, scale and the SVG component rectangle) is measured relative to baseScale2D,
 * so a shape at its base scale has a relative scale of 1. When the owner is an agent in a
 * population whose host has an SVG frame producer, and internal lighting is off, the shape uses
 * that producer's position watcher. It then sends an absolute 4x4 transform instead of incremental
 * z and depth updates. Custom material colours are held in an array that setColor replaces with an
 * updated copy and that the SVG output turns into JSON.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Presentable;
import com.miremex.engine.Scale;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.gui.SVGFrameProducer;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.InternalShape;
import com.miremex.engine.internal.presentation.SVGContext;
import com.miremex.engine.internal.presentation.SVGContextUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.ShapeSVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.omniverse_connector.ShapeCollectionUsdRepresentation;
import com.miremex.engine.omniverse_connector.ShapePositionWatcher;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * This shape represents a loaded 3D object on the scene
 */
public class Shape3DObject extends Shape3D implements InternalShape {
  private static final long serialVersionUID = 8151170622059600694L;

  /**
   * @deprecated Use {@link Object3DAxisOrder#OBJECT_3D_XYZ_AXIS_ORDER} instead.
   */
  @Deprecated
  public static final Object3DAxisOrder XYZ_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER;

  /**
   * @deprecated Use {@link Object3DAxisOrder#OBJECT_3D_YZX_AXIS_ORDER} instead.
   */
  @Deprecated
  public static final Object3DAxisOrder YZX_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER;

  /**
   * @deprecated Use {@link Object3DAxisOrder#OBJECT_3D_ZXY_AXIS_ORDER} instead.
   */
  @Deprecated
  public static final Object3DAxisOrder ZXY_AXIS_ORDER = Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER;

  // USD-related properties
  private boolean positionWatchEnabled;
  /**
   * Not serialised and looked up lazily; getPositionWatcher fetches it again while it is null, and
   * it is never used while positionWatchEnabled is false.
   */
  private transient ShapePositionWatcher<Shape3DObject> positionWatcher;

  // owner of this shape
  private transient Presentable owner;

  /**
   * Folder of the model file; the path-building code treats its first character as a leading slash
   * and drops it.
   */
  private final String folderPath; 
  private final String fileName;
  /**
   * Null when no positive image size was given, in which case the SVG output sends a default
   * picture instead.
   */
  private final String imageFileName;
  /**
   * Either null or a non-empty array of material-name and colour pairs; setColor swaps in an
   * updated copy rather than writing into it.
   */
  private Pair<String, Color>[] colorMappings;
  private final Object3DAxisOrder axisOrder;
  private final Object3DInternalLighting internalLighting;
  private final boolean ignoreSceneLights;

  /**
   * The four anchor and image-size fields hold -1 when the constructor got a non-positive width or
   * height.
   */
  private final double anchorX;
  private final double anchorY;
  private final double imageWidth;
  private final double imageHeight;
  /**
   * Scale the shape was built with; the three scale axes start at this value, and every 2D
   * computation divides the current scale by it.
   */
  private final double baseScale2D;
  /**
   * Ratio of the owning agent's pixels per meter to the default scale's, or 1 when automatic agent
   * scaling is off or the owner is not an agent.
   */
  private final double agentScalingFactor;

  @Deprecated
  public Shape3DObject(Presentable p_owner, boolean interactive, double x,
                       double y, double z, double turn, double baseScale2D,

                       String folderPath,
                       String fileName,
                       Object3DAxisOrder p_axisOrder,

                       boolean isCloned,
                       double anchorX,
                       double anchorY,
                       double imageWidth,
                       double imageHeight) {
    // Delegates with the 2D/3D draw mode, automatic agent scaling off, no image id and no colour
    // mappings.
    this(p_owner, ShapeDrawMode.SHAPE_DRAW_2D3D, interactive, x, y, z,
        turn, baseScale2D, false,
        folderPath, fileName, p_axisOrder, isCloned,
        anchorX, anchorY, imageWidth, imageHeight, null);
  }

  @Deprecated
  public Shape3DObject(Presentable p_owner, ShapeDrawMode drawMode, boolean interactive, double x,
                       double y, double z, double turn, double baseScale2D,
                       boolean userSettingAgentScaleAuto,

                       String folderPath,
                       String fileName,
                       Object3DAxisOrder p_axisOrder,

                       boolean isCloned,
                       double anchorX,
                       double anchorY,
                       double imageWidth,
                       double imageHeight) {
    // The isCloned flag is not passed on to the constructor this delegates to.
    this(p_owner, drawMode, interactive, x, y, z,
        turn, baseScale2D, userSettingAgentScaleAuto,
        folderPath, fileName, p_axisOrder,
        anchorX, anchorY, imageWidth, imageHeight);
  }

  public Shape3DObject(Presentable p_owner, ShapeDrawMode drawMode, boolean interactive, double x,
                       double y, double z, double turn, double baseScale2D,
                       boolean userSettingAgentScaleAuto,

                       String folderPath,
                       String fileName,
                       Object3DAxisOrder p_axisOrder,

                       double anchorX,
                       double anchorY,
                       double imageWidth,
                       double imageHeight) {
    // Fills in internal lighting off, scene lights honoured, no image id, visible, and no colour
    // mappings.
    this(p_owner, drawMode, interactive, x, y, z,
        turn, baseScale2D, userSettingAgentScaleAuto,
        folderPath, fileName, p_axisOrder,
        Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF,
        false, anchorX, anchorY, imageWidth, imageHeight, null, true);
  }

  @SafeVarargs
  @Deprecated
  public Shape3DObject(Presentable p_owner, ShapeDrawMode drawMode, boolean interactive, double x,
                       double y, double z, double turn, double baseScale2D,
                       boolean userSettingAgentScaleAuto,

                       String folderPath,
                       String fileName,
                       Object3DAxisOrder p_axisOrder,

                       boolean isCloned,
                       double anchorX,
                       double anchorY,
                       double imageWidth,
                       double imageHeight,
                       Long imageId,
                       Pair<String, Color>... colorMappings) {

    // isCloned is not passed on; delegates with internal lighting off, scene lights honoured and
    // the shape visible.
    this(p_owner, drawMode, interactive, x, y, z,
        turn, baseScale2D, userSettingAgentScaleAuto,
        folderPath, fileName, p_axisOrder,
        Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF,
        false, anchorX, anchorY, imageWidth, imageHeight, imageId, true, colorMappings);
  }

  @SafeVarargs
  public Shape3DObject(Presentable p_owner, ShapeDrawMode drawMode, boolean interactive, double x,
                       double y, double z, double turn, double baseScale2D,
                       boolean userSettingAgentScaleAuto,

                       String folderPath,
                       String fileName,
                       Object3DAxisOrder p_axisOrder,
                       Object3DInternalLighting internalLighting,
                       boolean ignoreSceneLights,

                       double anchorX,
                       double anchorY,
                       double imageWidth,
                       double imageHeight,
                       Long imageId,
                       boolean visible,
                       Pair<String, Color>... colorMappings) {
    this.owner = p_owner;
    this.visible = visible;

    this.setDrawMode(drawMode);
    this.interactive = interactive;
    this.posX = x;
    this.posY = y;
    this.posZ = z;
    this.rotation = turn;
    // Example: if the agent's scale gives 20 pixels per meter and the default scale gives 10, the
    // factor is 2. The field is final, so later changes to the agent's scale do not alter it.
    this.agentScalingFactor = (userSettingAgentScaleAuto && p_owner instanceof Agent)
        ? ((Agent)p_owner).getScale().pixelsPerUnit(LengthUnits.METER)/Scale.DEFAULT_SCALE.pixelsPerUnit(LengthUnits.METER)
        : 1;

    this.baseScale2D = baseScale2D;
    // All three axes start equal to baseScale2D, so the relative scale used by hit testing and the
    // SVG output starts at 1.
    this.scaleX = baseScale2D;
    this.scaleY = baseScale2D;
    this.scaleZ = baseScale2D;

    this.folderPath = folderPath;
    this.fileName = fileName;
    if (p_axisOrder == null) {
      throw new IllegalArgumentException(ErrorMessages.AXIS_ORDER_NULL);
    }
    this.axisOrder = p_axisOrder;
    this.internalLighting = internalLighting;
    this.ignoreSceneLights = ignoreSceneLights;

    // Both sides must be positive; for example width 40 with height 0 counts as no image, so
    // anchors and sizes become -1 and no image file name is built.
    final boolean hasImage = imageWidth > 0 && imageHeight > 0;
    this.anchorX = hasImage ? anchorX : -1;
    this.anchorY = hasImage ? anchorY : -1;
    this.imageWidth = hasImage ? imageWidth : -1;
    this.imageHeight = hasImage ? imageHeight : -1;
    this.imageFileName = hasImage
        ? SharedUtils.get3DObjectImageFileName(fileName,
        p_axisOrder,
        anchorX,
        anchorY,
        imageWidth,
        imageHeight,
        imageId)
        : null;
    // An empty varargs array is stored as null, so later code only tests for null and a non-null
    // array always has at least one entry.
    this.colorMappings =
        (colorMappings == null || colorMappings.length <= 0) ? null : colorMappings;

    // USD-related initialization
    if (internalLighting == Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_OFF
        && p_owner instanceof Agent agent) {
      if (agent.getPopulation() != null) {
        IExperimentHost host = p_owner.getExperimentHost();
        if (host != null && host.getFrameProducer() != null) {
          this.positionWatchEnabled = true;
        }
      }
    }
  }

  /**
   * Returns the position watcher of the SVG frame producer if position watching is enabled, otherwise null.
   */
  private ShapePositionWatcher<Shape3DObject> getPositionWatcher() {
    if (!positionWatchEnabled) {
      return null;
    }
    // Cached after the first successful lookup; while the host or producer is missing it stays
    // null and the lookup is retried on the next call.
    if (positionWatcher == null) {
      // the watcher is available only when an SVG frame producer is present
      IExperimentHost host = owner.getExperimentHost();
      if (host != null) {
        SVGFrameProducer producer = host.getFrameProducer();
        if (producer != null) {
          positionWatcher = producer.getShape3DObjectPositionWatcher();
        }
      }
    }
    return positionWatcher;
  }

  private boolean hasPositionWatcher() {
    return getPositionWatcher() != null;
  }

  @Override
  @MireMexInternalAPI
  public SVGElement updateSVGProperties(List<SVGCommand> newSVG, ShapeDrawMode modeMask, boolean activeHint,
                                        SVGElement curr, SVGElement prev, boolean recursively) {
    // A recursive SVG update turns position watching off for good, so later output falls back to
    // the incremental z and depth attributes.
    if (recursively) {
      positionWatchEnabled = false;
    }
    return super.updateSVGProperties(newSVG, modeMask, activeHint, curr, prev, recursively);
  }

  @Override
  @MireMexInternalAPI
  public void resetSVGState(SVGElement parent, boolean recursively, Consumer<SVGCommand> sink) {
    // With a watcher, the shape acts as its own parent when its SVG state is reset.
    super.resetSVGState(hasPositionWatcher() ? this : parent, recursively, sink);
  }

  /**
   * Get filename of 3D object
   *
   * @return 3D object filename
   */
  public String getFilename() {
    return fileName;
  }

  public void setColor(String material, Color color) {
    // Replaces the first mapping whose name equals material and marks the custom colours dirty. A
    // null material, no mappings at all, or an unknown name all fall through to the error below.
    if (material != null && colorMappings != null) {
      // Working on a copy means the array handed to the constructor is never written to.
      Pair<String, Color>[] newMappings = Arrays.copyOf(colorMappings, colorMappings.length);
      for (int i = 0; i < newMappings.length; i++) {
        if (material.equals(newMappings[i].getFirst())) {
          newMappings[i] = new Pair<>(material, color);
          colorMappings = newMappings;
          markDirty(PresentationUtils.CUSTOM_COLORS_CHANGED);
          // Watched shapes reset their SVG state straight into the frame producer's addCommand
          // sink.
          if (hasPositionWatcher()) {
            resetSVGState(this, true,
                this.owner.getExperimentHost().getFrameProducer()::addCommand);
          }
          return;
        }
      }
    }
    // Reached only when no mapping was replaced.
    throw ExceptionFactory.createError(this.owner,
        "Error setting color mapping for 3D object %s: no material with name %s",
        getName(),
        material);
  }

  @MireMexInternalAPI
  public String getFilePath_xjal() {
    return ExceptionFactory.getFilePath(owner, folderPath, fileName);
  }

  public double getAgentScalingFactor() {
    return agentScalingFactor;
  }

  public Object3DAxisOrder getAxisOrder() {
    return axisOrder;
  }

  @Override
  public boolean contains(double x, double y) {
    // Without an image size (width stored as -1) the shape never reports a hit.
    if (!hasPositiveWidth()) {
      return false;
    } else {
      // Relative scale: for example baseScale2D 2 and scaleX 4 give sx 2, which doubles both the
      // anchor offset and the box size.
      double sx = scaleX / baseScale2D;
      double sy = scaleY / baseScale2D;
      // The pivot is the position moved by the scaled anchor; with position (100, 50), anchor
      // (-20, -15) and sx = sy = 1 it is (80, 35).
      double cx = posX + anchorX * sx;
      double cy = posY + anchorY * sy;

      // The query point is mapped through the pivot, rotation and relative scale, then tested
      // against a box of the scaled image size.
      final double rx = PresentationUtils.toLocalX(x, y, cx, cy, rotation, sx);
      final double ry = PresentationUtils.toLocalY(x, y, cx, cy, rotation, sy);

      return PresentationUtils.isInsideBox(rx, ry, imageWidth * sx, imageHeight * sy);
    }
  }

  private boolean hasPositiveWidth() {
    return imageWidth > 0;
  }

  @Override
  public Presentable getPresentable() {
    return owner;
  }

  @Override
  @Deprecated
  @MireMexInternalCodegenAPI
  public void restoreOwner(Object owner) {
    // A Presentable replaces the stored owner; any other object is passed to the superclass.
    if (owner instanceof Presentable) {
      this.owner = (Presentable) owner;
      return;
    }
    super.restoreOwner(owner);
  }

  @Override
  public final Shape3DObject clone() {
    return (Shape3DObject) super.clone();
  }

  @Override
  protected String getSvgTagName() {
    return "image";
  }

  @Override
  public void postSVGShapeSpecificAttributes(List<String> attr, List<String> _buffer3,
                                             boolean needConvertToPath) {
    super.postSVGShapeSpecificAttributes(attr, _buffer3, needConvertToPath);

    boolean package3DResourcesLocatedinJar =
        this.owner.getEngine().isPackage3DResourcesLocatedinJar(folderPath);

    // Always present attributes
    if (imageFileName == null) {
      PresentationUtils.addAttribute(attr, _buffer3, "href",
          "assets/svg/images/default3dobject.png");
    } else {
      // drop the leading slash of the folder path
      String folder = (folderPath == null || folderPath.isEmpty()) ? "" : folderPath.substring(1);
      // For example, folderPath "/models/" becomes "models/" and is prefixed to the image file
      // name.
      PresentationUtils.addAttribute(attr, _buffer3, "href-path", folder + imageFileName);
    }
    // The -1 marker set by the constructor makes the element fall back to a 40 by 30 size.
    if (imageWidth < 0 || imageHeight < 0) {
      PresentationUtils.addAttribute(attr, _buffer3, "width", 40);
      PresentationUtils.addAttribute(attr, _buffer3, "height", 30);
    } else {
      PresentationUtils.addAttribute(attr, _buffer3, "width", imageWidth);
      PresentationUtils.addAttribute(attr, _buffer3, "height", imageHeight);
    }

    PresentationUtils.addAttribute(attr, _buffer3, "3d-axis-order", axisOrder);
    // always specify scaling factor
    PresentationUtils.addAttribute(attr, _buffer3, "3d-scaling-factor",
        SVGUtils.svgNumberFormat(this.agentScalingFactor));
    // always specify base scale 2d
    PresentationUtils.addAttribute(attr, _buffer3, "3d-base-scale-2d",
        SVGUtils.svgNumberFormat(this.baseScale2D));

    PresentationUtils.addAttribute(attr, _buffer3, "3d-internal-lighting", internalLighting);
    PresentationUtils.addAttribute(attr, _buffer3, "3d-ignore-scene-lights",
        this.ignoreSceneLights);

    // Builds a JSON object mapping each escaped material name to its SVG colour string.
    if (this.colorMappings != null) {
      StringBuilder json = new StringBuilder();
      json.append("{");
      for (Pair<String, Color> mapping : this.colorMappings) {
        json.append("\"").append(SharedUtils.svgEscapeForJSON(mapping.getFirst()))
            .append("\":\"")
            .append(SVGUtils.svgColor(mapping.getSecond()))
            .append("\",");
      }
      // Drops the comma after the last entry; a non-null mapping array always has at least one
      // entry, so there is always a comma to drop.
      json.setLength(json.length() - 1);
      json.append("}");
      PresentationUtils.addAttribute(attr, _buffer3, "3d-custom-colors",
          json.toString());
    }
    // Conditional attributes
    if (package3DResourcesLocatedinJar) {
      // to support package 3D resources fetched from the MireMex JAR, we should specify the path
      PresentationUtils.addAttribute(attr, _buffer3, "3d-file-name",
          "jar:file:/" + folderPath.substring(1, folderPath.length() - 1).replace("/", ".") +
              "/" + fileName);
    } else if (folderPath != null
        && !folderPath.isBlank()
        && !this.owner.getEngine().isCloudProbablyPresent()) {
      // When the engine reports no probable cloud environment, a non-blank folder "/models/"
      // yields "al:file:/models/:car.dae". The jar branch above instead strips the first and last
      // folder characters and turns slashes into dots, so "/a/b/" gives "jar:file:/a.b/car.dae".
      PresentationUtils.addAttribute(attr, _buffer3, "3d-file-name",
          "al:file:/" + folderPath.substring(1) + ":" + fileName);
    } else {
      // Otherwise only the bare file name is sent.
      PresentationUtils.addAttribute(attr, _buffer3, "3d-file-name", fileName);
    }
  }

  @Override
  protected void collectSvgAttributes(List<String> command, List<String> attributes,
                                      boolean appendTransform) {
    super.collectSvgAttributes(command, attributes, appendTransform);
  }

  @Override
  protected void addExtraAttributes(List<String> command, List<String> attributes) {
    // Watched shapes send either a full absolute transform or nothing; the incremental z and depth
    // attributes are used only when there is no watcher.
    if (hasPositionWatcher()) {
      // Output is produced only if one of the shape-change flags is set; the consumer passed here
      // does nothing.
      if (ShapeCollectionUsdRepresentation.isShapeChanged(
          this, s -> s.intersectsFlags(PresentationUtils.SHAPE_CHANGE_FLAGS), s -> {
      })) {
        PresentationUtils.addAttribute(command, attributes,
            "3d-instanceable", true);
        // send the absolute transform matrix of the shape
        double[] absoluteTransform = getPositionWatcher().getPosition(this).transformMatrix.get(
            new double[16]);
        // The 16 matrix values are joined with commas, with no trailing separator.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 16; i++) {
          builder.append(SVGUtils.svgNumberFormat(absoluteTransform[i]));
          if (i < 15) {
            builder.append(",");
          }
        }
        PresentationUtils.addAttribute(command, attributes,
            "3d-absolute-position", builder.toString());
        return;
      }
    } else {
      // Without a watcher, only the parts flagged as changed are sent.
      if (hasFlags(PresentationUtils.Z_CHANGED)) {
        // z position changed
        addZAttribute(command, attributes);
      }
      if (hasFlags(PresentationUtils.SCALE_Z_CHANGED)) {
        // depth in 3D changed
        PresentationUtils.addAttribute(command, attributes, "3d-scale-z", getScaleZ());
      }
    }
  }

  @Override
  protected void addPositionAttributes(List<String> _command, List<String> _buffer1) {
    // the first translation is related to the offset and is absolute
    double sx = getScaleX() / baseScale2D;
    double sy = getScaleY() / baseScale2D;
    // Same pivot as in contains(), so the hit area and the drawn image line up.
    double cx = getX() + anchorX * sx;
    double cy = getY() + anchorY * sy;

    // Translates to the pivot, then rotates about (-anchorX, -anchorY) in that frame; with
    // rotation 0 the translation is just the pivot, for example (80, 35) for position (100, 50)
    // and anchor (-20, -15).
    AffineTransform t1 = new AffineTransform();
    t1.translate(cx, cy);
    t1.rotate(getRotation(), -anchorX, -anchorY);

    // Only the resulting translation and the angle are sent; the raw position goes separately as
    // 3d-pos in "x:y" form.
    PresentationUtils.addTransformAttribute(_command, _buffer1, t1.getTranslateX(), t1.getTranslateY(), getRotation());
    PresentationUtils.addAttribute(_command, _buffer1, "3d-pos",
        SVGUtils.svgNumberFormat(getX()) + ":" + SVGUtils.svgNumberFormat(getY()));
  }

  @Override
  protected void addScaleAttributes(List<String> _command, List<String> _buffer) {
    // Scale is sent relative to baseScale2D, matching contains() and the component rectangle.
    PresentationUtils.addScaleAttribute(_command, _buffer, getScaleX() / baseScale2D, getScaleY() / baseScale2D);
  }

  @MireMexInternalCodegenAPI
  public void dispose() {
  }

  @Override
  @MireMexInternalAPI
  public SVGComponent getSVGComponent() {
    // Created on first use and cached; resetSVGComponent drops it so that the next call builds a
    // fresh one.
    if (svgComponent == null) {
      svgComponent = new Shape3DObjectComponent(this);
    }
    return svgComponent;
  }

  @Override
  public void resetSVGComponent() {
    svgComponent = null;
  }

  private transient Shape3DObjectComponent svgComponent;

  private static class Shape3DObjectComponent extends ShapeSVGComponent<Shape3DObject> {

    public Shape3DObjectComponent(Shape3DObject shape) {
      super(shape);
    }

    @Override
    protected boolean updateContext(SVGContext presentation) {
      // The component's bounds use the same anchor, image size, rotation and relative scale as
      // contains().
      return SVGContextUtils.addRectangle(presentation,
          shape.anchorX,
          shape.anchorY,
          shape.imageWidth,
          shape.imageHeight,
          shape.rotation,
          shape.getScaleX() / shape.baseScale2D,
          shape.getScaleY() / shape.baseScale2D);
    }

    @Override
    public boolean isInteractive() {
      return shape.interactive;
    }

    @Override
    public boolean isVisible2() {
      return shape.isVisible();
    }

    @Override
    protected boolean is3D() {
      return shape.getDrawMode().has3D();
    }
  }
}
