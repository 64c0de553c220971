/*
 * A robot agent that keeps end-effector settings (an end-effector choice plus gripper, vacuum
 * gripper and welding gun sizes stored in meters) and passes motion, failure and statistics
 * requests to a RobotController_xjal, which it asks for through the startup settings using its
 * Robot markup. Until a controller is attached, queries fall back to local answers: link positions
 * and rotations come from a lazily built RobotKinematic, the state reads IDLE, and counts and
 * utilization read zero. The constructor with engine and owner builds the drawing level, doCreate
 * wraps that level in the presentation group, onStartup builds the kinematic and makes sure
 * settings exist, and onDestroy tears down settings this robot created. setMarkup must run before
 * startup, before any controller lookup and before the pixel-based size accessors, because all of
 * them read the markup.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Robot;
import com.miremex.engine.markup.RobotApproachType;
import com.miremex.engine.markup.RobotEndEffector;
import com.miremex.engine.markup.RobotState;
import com.miremex.engine.markup.material_handling.IRobotDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RobotDescriptor<T extends Agent> extends Agent implements IRobotDescriptor<T> {
  /**
   * Shared by every instance and built once when the class loads; getElementDesciptors returns
   * this same map.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(RobotDescriptor.class);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * The origin view area of this agent.
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;

  /**
   * The main drawing level of this agent.
   */
  protected Level level;

  /**
   * The collection of all this agent's drawing levels, the {@link #level} field is
   * designated as the Main Level.
   * @see #level
   */
  private Level[] levels;

  /**
   * The presentation group.
   */
  protected ShapeTopLevelPresentationGroup presentation;

  /**
   * The icon group.
   */
  protected ShapeModelElementsGroup icon;

  /**
   * Built on first use from the markup by getKinematic. It answers link position and rotation
   * queries while no controller is attached.
   */
  private RobotKinematic kinematic;

  /**
   * Model time from which idle time is counted when there is no controller. It starts at 0 and is
   * moved forward only by resetStats.
   */
  private double statisticsStartTime = 0;
  public RobotEndEffector endEffector;
  /**
   * You can specify a gripper length.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double gripperLength;
  /**
   * You can specify a vacuum gripper width.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double vacuumGripperWidth;
  /**
   * You can specify a vacuum gripper length.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double vacuumGripperLength;
  /**
   * You can specify a welding gun length.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double weldingGunLength;
  /**
   * Cache filled on the first getParameterNames call and shared by all instances.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;
  /**
   * Assigned only by attachController. While it is null, the query methods below return their
   * fallback values instead of delegating.
   */
  @MireMexCustomSerialization
  private transient RobotController_xjal controller;

  /**
   * Set by setMarkup, which casts to Robot, so passing any other markup type throws
   * ClassCastException.
   */
  @MireMexCustomSerialization
  private transient Robot markup;

  /**
   * Empty callback. Subclasses override it to react when an agent is seized; the same applies to
   * the hooks that follow.
   */
  public void onSeize(T agent) {
  }

  public void onRobotMovementStart() {
  }

  public void onRobotMovementEnd() {
  }

  public void onAgentProcessingStart(T agent) {
  }

  public void onAgentProcessingEnd(T agent) {
  }

  public void onRelease(T agent) {
  }

  /**
   * Empty callback that receives the agent and the state the robot is entering.
   */
  public void onRobotStateChanged(T agent, RobotState newState) {
  }

  @MireMexInternalCodegenAPI
  public RobotEndEffector _endEffector_DefaultValue_xjal() {
    return RobotEndEffector.ROBOT_END_EFFECTOR_GRIPPER;
  }

  /**
   * Compares by reference, so passing the current constant changes nothing and fires no callbacks.
   * Otherwise the field is updated first, then the hook receives the old value, then onChange
   * runs.
   */
  public void set_endEffector(RobotEndEffector value) {
    if (value == endEffector)
      return;
    RobotEndEffector oldValue = endEffector;
    endEffector = value;
    onChange_endEffector_xjal(oldValue);
    onChange();
  }

  /**
   * Unlike the setter, passes the current value rather than a previous one to the hook.
   */
  protected void onChange_endEffector() {
    onChange_endEffector_xjal(endEffector);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_endEffector_xjal(RobotEndEffector presetValue_p) {
  }

  @MireMexInternalCodegenAPI
  public double _gripperLength_DefaultValue_xjal() {
    return 0.3;
  }

  /**
   * The field always holds meters, so the value is converted from METER into the requested unit.
   */
  public double gripperLength(LengthUnits requiredUnits) {
    return METER.convertTo(this.gripperLength, requiredUnits);
  }

  /**
   * Converts the input to meters before the check-and-notify path; for example, 30 centimeters
   * becomes 0.3 before it is compared with the field.
   */
  public void set_gripperLength(double value, LengthUnits value_units) {
    set_gripperLength(value_units.convertTo(value, METER));
  }

  /**
   * Uses an exact double comparison, so only a bit-identical value is skipped. NaN never equals
   * itself, which means setting NaN always fires the callbacks.
   */
  public void set_gripperLength(double value) {
    if (value == gripperLength)
      return;
    double oldValue = gripperLength;
    gripperLength = value;
    onChange_gripperLength_xjal(oldValue);
    onChange();
  }

  protected void onChange_gripperLength() {
    onChange_gripperLength_xjal(gripperLength);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_gripperLength_xjal(double presetValue_p) {
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_gripperLength() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_gripperLength() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public double _vacuumGripperWidth_DefaultValue_xjal() {
    return 0.2;
  }

  public double vacuumGripperWidth(LengthUnits requiredUnits) {
    return METER.convertTo(this.vacuumGripperWidth, requiredUnits);
  }

  public void set_vacuumGripperWidth(double value, LengthUnits value_units) {
    set_vacuumGripperWidth(value_units.convertTo(value, METER));
  }

  /**
   * Same change pattern as set_gripperLength: the field is updated, then the hook receives the old
   * value, then onChange runs.
   */
  public void set_vacuumGripperWidth(double value) {
    if (value == vacuumGripperWidth)
      return;
    double oldValue = vacuumGripperWidth;
    vacuumGripperWidth = value;
    onChange_vacuumGripperWidth_xjal(oldValue);
    onChange();
  }

  protected void onChange_vacuumGripperWidth() {
    onChange_vacuumGripperWidth_xjal(vacuumGripperWidth);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_vacuumGripperWidth_xjal(double presetValue_p) {
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_vacuumGripperWidth() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_vacuumGripperWidth() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public double _vacuumGripperLength_DefaultValue_xjal() {
    return 0.3;
  }

  public double vacuumGripperLength(LengthUnits requiredUnits) {
    return METER.convertTo(this.vacuumGripperLength, requiredUnits);
  }

  public void set_vacuumGripperLength(double value, LengthUnits value_units) {
    set_vacuumGripperLength(value_units.convertTo(value, METER));
  }

  public void set_vacuumGripperLength(double value) {
    if (value == vacuumGripperLength)
      return;
    double oldValue = vacuumGripperLength;
    vacuumGripperLength = value;
    onChange_vacuumGripperLength_xjal(oldValue);
    onChange();
  }

  protected void onChange_vacuumGripperLength() {
    onChange_vacuumGripperLength_xjal(vacuumGripperLength);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_vacuumGripperLength_xjal(double presetValue_p) {
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_vacuumGripperLength() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_vacuumGripperLength() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public double _weldingGunLength_DefaultValue_xjal() {
    return 0.3;
  }

  public double weldingGunLength(LengthUnits requiredUnits) {
    return METER.convertTo(this.weldingGunLength, requiredUnits);
  }

  public void set_weldingGunLength(double value, LengthUnits value_units) {
    set_weldingGunLength(value_units.convertTo(value, METER));
  }

  public void set_weldingGunLength(double value) {
    if (value == weldingGunLength)
      return;
    double oldValue = weldingGunLength;
    weldingGunLength = value;
    onChange_weldingGunLength_xjal(oldValue);
    onChange();
  }

  protected void onChange_weldingGunLength() {
    onChange_weldingGunLength_xjal(weldingGunLength);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_weldingGunLength_xjal(double presetValue_p) {
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsForCodeOf_weldingGunLength() {
    return METER;
  }

  @MireMexInternalCodegenAPI
  public LengthUnits getUnitsOf_weldingGunLength() {
    return METER;
  }

  /**
   * Assigns the defaults straight to the fields, so no onChange callbacks fire: the gripper
   * effector, 0.3 m gripper, 0.2 m vacuum width, 0.3 m vacuum length and 0.3 m welding gun.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();

    endEffector = _endEffector_DefaultValue_xjal();
    gripperLength = _gripperLength_DefaultValue_xjal();
    vacuumGripperWidth = _vacuumGripperWidth_DefaultValue_xjal();
    vacuumGripperLength = _vacuumGripperLength_DefaultValue_xjal();
    weldingGunLength = _weldingGunLength_DefaultValue_xjal();
  }

  /**
   * With triggerEvents, the set_ methods run, which skip equal values and fire callbacks; without
   * it, the fields are written silently. Lengths must be Numbers, so an Integer 2 is stored as 2.0
   * and a String throws ClassCastException. Unknown names go to the superclass.
   */
  @Override
  public boolean setParameter(String name, Object value, boolean triggerEvents) {
    switch (name) {
      case "endEffector":
        if (triggerEvents) {
          set_endEffector((RobotEndEffector) value);
        } else {
          endEffector = (RobotEndEffector) value;
        }
        return true;
      case "gripperLength":
        if (triggerEvents) {
          set_gripperLength(((Number) value).doubleValue());
        } else {
          gripperLength = ((Number) value).doubleValue();
        }
        return true;
      case "vacuumGripperWidth":
        if (triggerEvents) {
          set_vacuumGripperWidth(((Number) value).doubleValue());
        } else {
          vacuumGripperWidth = ((Number) value).doubleValue();
        }
        return true;
      case "vacuumGripperLength":
        if (triggerEvents) {
          set_vacuumGripperLength(((Number) value).doubleValue());
        } else {
          vacuumGripperLength = ((Number) value).doubleValue();
        }
        return true;
      case "weldingGunLength":
        if (triggerEvents) {
          set_weldingGunLength(((Number) value).doubleValue());
        } else {
          weldingGunLength = ((Number) value).doubleValue();
        }
        return true;
      default:
        return super.setParameter(name, value, triggerEvents);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch (name) {
      case "endEffector":
        return (T) endEffector;
      case "gripperLength":
        return (T) Double.valueOf(gripperLength);
      case "vacuumGripperWidth":
        return (T) Double.valueOf(vacuumGripperWidth);
      case "vacuumGripperLength":
        return (T) Double.valueOf(vacuumGripperLength);
      case "weldingGunLength":
        return (T) Double.valueOf(weldingGunLength);
    }
    return super.getParameter(name);
  }

  @Override
  public String[] getParameterNames() {
    // Returns the cached array itself, so a caller who modifies its elements changes what every
    // later call sees. The superclass names come first, followed by this class's five.
    String[] names = parameterNames;
    if (names == null) {
      java.util.List<String> params = new java.util.ArrayList<>(Arrays.asList(super.getParameterNames()));
      params.add("endEffector");
      params.add("gripperLength");
      params.add("vacuumGripperWidth");
      params.add("vacuumGripperLength");
      params.add("weldingGunLength");
      parameterNames = names = params.toArray(new String[params.size()]);
    }
    return names;
  }

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  /**
   * Besides storing the controller, this adopts the controller's engine and owner, but only when
   * this robot has none of its own yet.
   */
  void attachController(RobotController_xjal controller) {
    this.controller = controller;
    if (getEngine() == null) {
      setEngine(controller.getEngine());
    }
    if (getOwner() == null) {
      restoreOwner(controller.getOwner());
    }
  }

  @Override
  public void setMarkup(AbstractMarkup markup) {
    this.markup = (Robot) markup;
  }

  @Override
  public AbstractMarkup getMarkup() {
    return markup;
  }

  /**
   * The markup must be set before this runs, since the lookup is keyed by the markup and by its
   * space. It only asks the settings for a controller; the field itself is filled by
   * attachController.
   */
  void ensureController() {
    if (controller == null) {
      if (markup == null) {
        error("Internal error: markup is not ready yet!");
      }
      MHLUtils.getStartupConf(markup.getSpace()).getSettings().getController(markup);
    }
  }

  public void onFailed() {
  }

  public void onRepaired() {
  }

  private double currentTime() {
    return time();
  }

  //--------------------------------------------------
  //#region Presentation
  //--------------------------------------------------
  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> viewAreas) {
    // A null map is allowed and only counts the areas. This class contributes one area, so the
    // result is 1 plus the superclass count.
    if (viewAreas != null) {
      viewAreas.put("_origin_VA", _origin_VA);
    }
    return 1 + super.getViewAreas(viewAreas);
  }

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent owner) {
    return super.isEmbeddedAgentPresentationVisible(owner);
  }

  @MireMexInternalCodegenAPI
  private void populateLevel() {
    level.addAll();
  }

  /**
   * @return The collection of outer-level drawing layers.
   * @see #level
   */
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
  }

  //--------------------------------------------------
  //#endregion Presentation
  //--------------------------------------------------

  @MireMexInternalCodegenAPI
  private void onBeforeLevelInit() {
  }

  @MireMexInternalCodegenAPI
  private void onCreated() {
  }

  /**
   * Creates the single level drawn in both 2D and 3D, which becomes the only entry of levels.
   */
  private void createLevels() {
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = new Level[]{level};
    onLevelsCreated();
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  /**
   * Returns the icon group.
   */
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * Builds the level at once, so doCreate can later populate it.
   */
  public RobotDescriptor(Engine engine, Agent owner, AgentList<? extends RobotDescriptor> owningPopulation) {
    super(engine, owner, owningPopulation);
    initStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    onStructureReady();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }

  @MireMexInternalCodegenAPI
  private void initStructure() {
    createLevels();
    onStructureReady();
  }

  @MireMexInternalCodegenAPI
  private void onStructureReady() {
  }

  /**
   * Creates no level. instantiateBaseStructure_xjal must run before doCreate, which uses level.
   */
  public RobotDescriptor() {
  }

  /**
   * Marks the parameters as set before assigning the five values straight to the fields, without
   * change callbacks. It builds no structure either.
   */
  public RobotDescriptor(RobotEndEffector endEffector, double gripperLength, double vacuumGripperWidth, double vacuumGripperLength, double weldingGunLength) {
    markParametersAreSet();
    this.endEffector = endEffector;
    this.gripperLength = gripperLength;
    this.vacuumGripperWidth = vacuumGripperWidth;
    this.vacuumGripperLength = vacuumGripperLength;
    this.weldingGunLength = weldingGunLength;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();

    onPlainVariablesInit();
    // The supplier creates a LinkedHashMap only when the root agent does not yet hold
    // "UsdCollections", so all agents under one root see the same map.
    Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class)
        .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    onBeforeLevelInit();
    populateLevel();

    level.initialize();

    // Shapes
    presentation = new ShapeTopLevelPresentationGroup(this, true,
      0.0, 0.0, 0.0, 0.0,
      new Object[] {
          level,
      });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    // The icon's element descriptors are read from an element property under this class's
    // qualified icon key.
    icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.RobotDescriptor.icon","modelElementDescriptors"), new Object[] {});
    icon.setIconOffsets(0.0, 0.0);

    // Sets up a 500 by 500 space with zero depth.
    setupSpace(500.0, 500.0, 0.0);

    disableSteps();
    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);
    setupInitialConditions_xjal(RobotDescriptor.class);
    onCreated();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    onPlainVariablesInit();
  }

  @MireMexInternalCodegenAPI
  private void onPlainVariablesInit() {
  }

  //--------------------------------------------------
  //#region CodeGen_Agent_APIOverride
  //--------------------------------------------------

  @Override
  public AgentList<? extends RobotDescriptor> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends RobotDescriptor> agentsInRange(double range) {
    return super.agentsInRange(range);
  }

  //--------------------------------------------------
  //#endregion CodeGen_Agent_APIOverride
  //--------------------------------------------------

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType loggingType) {
    return false;
  }

  /**
   * Built once and reused; the markup must be set by the time of the first call.
   */
  private RobotKinematic getKinematic() {
    if (kinematic == null) {
      kinematic = RobotUtils.createKinematic(markup);
    }
    return kinematic;
  }

  /**
   * Triggers the controller lookup, then returns whatever attachController has stored in the
   * field.
   */
  private RobotController_xjal getController() {
    ensureController();
    return controller;
  }

  private boolean hasController() {
    if (controller != null) {
      return true;
    }
    return false;
  }

  /**
   * The two paths index differently: without a controller, link 0 maps to getXYZ(1) on the
   * kinematic, while the controller receives linkNumber unchanged.
   */
  public double[] getLinkEnd(int linkNumber) {
    if (controller == null) {
      return getKinematic().getXYZ(linkNumber + 1);
    }
    return controller.getLinkEnd(linkNumber);
  }

  /**
   * Converts the stored meters into pixels using the scale of the markup's space.
   */
  public double getGripperLength() {
    return markup.getSpace().getScale().toPixels(this.gripperLength(LengthUnits.METER), LengthUnits.METER);
  }

  /**
   * Inverse of getGripperLength: pixels are divided by pixels per meter, so 3 pixels at 10 pixels
   * per meter gives 0.3 m, which then goes through set_gripperLength.
   */
  public void setGripperLength(double gripperLength) {
    this.set_gripperLength(gripperLength / markup.getSpace().getScale().pixelsPerUnit(METER), METER);
  }

  /**
   * Pixel-based accessor pair for the vacuum gripper length, using the same scale conversion as
   * the gripper length.
   */
  public double getVacuumGripperLength() {
    return markup.getSpace().getScale().toPixels(this.vacuumGripperLength(LengthUnits.METER), LengthUnits.METER);
  }

  public void setVacuumGripperLength(double vacuumGripperLength) {
    this.set_vacuumGripperLength(vacuumGripperLength / markup.getSpace().getScale().pixelsPerUnit(METER), METER);
  }

  /**
   * Pixel-based accessor pair for the vacuum gripper width, using the same scale conversion as the
   * gripper length.
   */
  public double getVacuumGripperWidth() {
    return markup.getSpace().getScale().toPixels(this.vacuumGripperWidth(LengthUnits.METER), LengthUnits.METER);
  }

  public void setVacuumGripperWidth(double vacuumGripperWidth) {
    this.set_vacuumGripperWidth(vacuumGripperWidth / markup.getSpace().getScale().pixelsPerUnit(METER), METER);
  }

  /**
   * Pixel-based accessor pair for the welding gun length, using the same scale conversion as the
   * gripper length.
   */
  public double getWeldingGunLength() {
    return markup.getSpace().getScale().toPixels(this.weldingGunLength(LengthUnits.METER), LengthUnits.METER);
  }

  public void setWeldingGunLength(double weldingGunLength) {
    this.set_weldingGunLength(weldingGunLength / markup.getSpace().getScale().pixelsPerUnit(METER), METER);
  }

  public RobotEndEffector getEndEffector() {
    return endEffector;
  }

  /**
   * Forces a controller lookup. A change is refused with a warning while an agent is active,
   * unless the robot is moving home. The field is written directly, so the onChange hooks do not
   * fire.
   */
  public void setEndEffector(RobotEndEffector endEffector) {
    RobotController_xjal controller = getController();
    if (controller.getActiveAgent() != null && getState() != RobotState.MOVING_HOME) {
      markup.getSpace().warning(Messages.WarningMessage.ROBOT_CANNOT_CHANGE_END_EFFECTOR.getText(), markup.getName());
      return;
    }

    this.endEffector = endEffector;

    // Reconfigures around the agent in hand: first the active agent, else the one held by manual
    // movement. With no agent, only the bare end effector is configured; otherwise the gripper is
    // fitted to the agent using the last approach type and the agent's coordinates are updated.
    Agent agent = controller.getActiveAgent();
    if (agent == null) {
      agent = controller.manualMovementController.getAgent();
    }

    if (agent == null) {
      RobotUtils.configureEndEffector(controller.markup, controller.kinematic);
    } else {
      RobotUtils.configureGripperForAgent(controller.markup, controller.kinematic, agent, controller.lastApproachType);
      controller.updateCoordinates(agent);
    }
  }

  /**
   * Checks whether the given point can be reached with the given approach type. It needs a
   * controller, so it triggers the lookup first.
   */
  public boolean canReach(double x, double y, double z, RobotApproachType orientation) {
    ensureController();
    return controller.canReach(new Point(x, y, z), orientation);
  }

  public boolean canReach(Agent agent, RobotApproachType orientation) {
    ensureController();
    return controller.canReach(agent, orientation);
  }

  /**
   * A robot counts as failed exactly when its controller is suspended. With no controller, it
   * reports not failed.
   */
  public boolean isFailed() {
    if (hasController()) {
      return controller.isSuspended();
    }
    return false;
  }

  /**
   * Because isFailed is false without a controller, this looks one up and suspends it.
   */
  public void fail() {
    if (!isFailed()) {
      getController().suspend();
    }
  }

  /**
   * Resumes the controller only if it is currently suspended, so calling this on a working robot
   * does nothing.
   */
  public void repair() {
    if (isFailed()) {
      getController().resume();
    }
  }

  public double getStatisticsStartTime() {
    return statisticsStartTime;
  }

  /**
   * Returns the controller's busy ratio, or 0 when no controller is attached.
   */
  public double getUtilization() {
    if (hasController()) {
      return controller.getBusyRatio();
    }
    return 0;
  }

  /**
   * Records the current time as the new start of idle counting, then resets the controller's
   * statistics if one exists.
   */
  public void resetStats() {
    statisticsStartTime = time();
    if (hasController()) {
      controller.resetStatistics();
    }
  }

  /**
   * The cast to T is unchecked; null is returned when there is no controller or no active agent.
   */
  public T getAgent() {
    if (hasController()) {
      return (T)controller.getActiveAgent();
    }
    return null;
  }

  /**
   * Both branches return a list that cannot be modified: a snapshot of the pending agents, or an
   * empty list.
   */
  public java.util.List<T> getAgentsInQueue() {
    if (hasController()) {
      return controller.getPendingAgents().stream().map(agent -> (T)agent).collect(Collectors.toUnmodifiableList());
    }
    return Collections.emptyList();
  }

  /**
   * Reports the controller's state, or IDLE when no controller is attached.
   */
  public RobotState getState() {
    if (hasController()) {
      return controller.getRobotState();
    }
    return RobotState.IDLE;
  }

  /**
   * Unlike getLinkEnd, the kinematic fallback receives linkNumber unchanged.
   */
  public double[] getLinkRotations(int linkNumber) {
    if (hasController()) {
      return controller.getLinkRotations(linkNumber);
    }
    return getKinematic().getRotations(linkNumber);
  }

  /**
   * The duration is measured in the engine's time unit and converted into inUnits.
   */
  public double timeInState(RobotState state, TimeUnits inUnits) {
    return this.getEngine().getTimeUnit().convertTo(this.timeInState(state), inUnits);
  }

  /**
   * Without a controller, all time since statisticsStartTime counts as idle. For example, a start
   * time of 20 at model time 120 gives 100 for IDLE and 0 for every other state.
   */
  public double timeInState(RobotState state) {
    if (hasController()) {
      return controller.getStateDuration(state);
    }
    if (state == RobotState.IDLE) {
      return time() - statisticsStartTime;
    }
    return 0;
  }

  /**
   * Returns the controller's completed count, or 0 when no controller is attached.
   */
  public int numberOfItemsProcessed() {
    if (hasController()) {
      return controller.getCompletedCount();
    }
    return 0;
  }

  /**
   * Returns the controller's average processing time in the engine's time unit, or 0 without a
   * controller.
   */
  public double averageCycleTime() {
    if (hasController()) {
      return controller.getAverageProcessingTime();
    }
    return 0;
  }

  public double averageCycleTime(TimeUnits inUnits) {
    return this.getEngine().getTimeUnit().convertTo(this.averageCycleTime(), inUnits);
  }

  /**
   * Forces a controller lookup, then hands the whole request to the controller.
   */
  public void move(T agent, RobotApproachType orientation, double vacuumGripperTime, TimeUnits vacuumGripperTimeUnits, RobotState stateToReport, double maxSpeed) {
    getController().move(agent, orientation, vacuumGripperTime, vacuumGripperTimeUnits, stateToReport, maxSpeed);
  }

  public void move(Point target, RobotApproachType orientation, double acquireAgent, TimeUnits timeUnits, RobotState stateToReport, double maxSpeed) {
    getController().move(target, orientation, acquireAgent, timeUnits, stateToReport, maxSpeed);
  }

  /**
   * Goes through the controller's manual movement part, which is also the agent source
   * setEndEffector falls back on.
   */
  public void attachAgentAnimation(T agent) {
    getController().manualMovementController.attachAgentAnimation(agent);
  }

  public void detachAgentAnimation() {
    getController().manualMovementController.detachAgentAnimation();
  }

  /**
   * Builds the kinematic from the markup first. The markup's gripper width is taken from
   * gripperLength, not from vacuumGripperWidth. When no settings exist, new ones are created with
   * this robot as owner, given defaults, then created and started.
   */
  @Override
  public void onStartup() {
    getKinematic();
    markup.setGripperWidth(gripperLength(LengthUnits.METER));
    MHLSettings settings = MHLUtils.getStartupConf(this).getSettings();
    if (settings == null) {
      settings = new MHLSettings(getEngine(), this, null);
      settings.setParametersToDefaultValues();
      settings.create();
      settings.start();
    }
  }

  /**
   * Only settings owned by this robot, meaning those made in onStartup, are destroyed here, and
   * this happens before the superclass teardown.
   */
  @Override
  public void onDestroy() {
    MHLSettings settings = MHLUtils.getStartupConf(this).getSettings();
    if (settings != null && settings.getOwner() == this) {
      settings.onDestroy();
    }
    super.onDestroy();
  }
}
