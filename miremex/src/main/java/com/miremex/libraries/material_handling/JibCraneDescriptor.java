/*
 * Describes a jib crane element. It holds the movement mode and downtime parameters and offers
 * speed and event hooks that can be overridden. It passes state, statistics, failure and
 * maintenance queries on to a controller. The controller is null until setController supplies it,
 * and until then most queries return fixed defaults: idle state, ready, not failed, zero
 * utilization. Operations that need a controller first call refreshStatistics, which gets or
 * creates the settings and asks them for a controller for the markup. Presentation is built at
 * construction (a level and a hidden text shape) and initialized in doCreate.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Position;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.JibCraneMovementMode;
import com.miremex.engine.markup.JibCraneState;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.material_handling.IJibCraneDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Downtime;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JibCraneDescriptor<T extends Agent> extends MaintenanceableMarkupDescriptor_xjal implements IJibCraneDescriptor<T> {
  /**
   * Current movement mode; change it through set_movementMode or setMovementMode so that the
   * change hooks run.
   */
  public JibCraneMovementMode movementMode;

  /**
   * Downtime blocks for this crane; null by default, meaning none are configured.
   */
  public Downtime[] downtimes;

  /**
   * Cache of parameter names shared by every instance; it is built by the first call to
   * getParameterNames and reused after that.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;

  /**
   * Runtime controller; it stays null until setController is called, so each method below either
   * checks it for null or calls refreshStatistics first.
   */
  @MireMexCustomSerialization
  private transient JibCraneController_xjal controller;

  @MireMexCustomSerialization
  private transient JibCrane markup;

  /**
   * Simulation time in seconds from which statistics are counted; set at creation and again by
   * resetStats.
   */
  private double statisticsStartTime;

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(JibCraneDescriptor.class);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  @MireMexInternalCodegenAPI
  protected static final Font _text_Font = new Font("SansSerif", Font.PLAIN, 10);

  /**
   * Id of the text shape; _SHAPE_NEXT_ID_xjal holds the next unused id after it.
   */
  @MireMexInternalCodegenAPI
  protected static final int _text = 2;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 3;

  protected ShapeText text;

  // Hooks
  // Hook_movementMode
  @MireMexInternalCodegenAPI
  public JibCraneMovementMode _movementMode_DefaultValue_xjal() {
    return JIB_CRANE_MOVEMENT_STEP_BY_STEP;
  }

  /**
   * Set the value of the {@link com.miremex.libraries.material_handling.JibCraneDescriptor#movementMode movementMode} parameter
   *
   * @param value the new value of the parameter
   */
  public void set_movementMode(JibCraneMovementMode value) {
    // Comparison is by reference, so setting the same value again returns early, with no change
    // hook and no onChange.
    if(value == this.movementMode)
      return;
    JibCraneMovementMode oldValue = this.movementMode;
    this.movementMode = value;
    // The hook receives the previous value; onChange then notifies the element in general.
    onChange_movementMode_xjal(oldValue);
    onChange();
  }

  // Hook onChange_movementMode
  protected void onChange_movementMode() {
    // Passes the current value as the old value, so the hook fires even though nothing changed.
    onChange_movementMode_xjal(this.movementMode);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_movementMode_xjal(JibCraneMovementMode oldValue) {
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  // Hook trolleySpeed
  public double trolleySpeed(T object, boolean slow) {
    // Default trolley speed is 0.5 in MPS units; the slow flag is ignored here and is only used by
    // overrides.
    return 0.5D;
  }

  /**
   * Calculates trolleySpeed for given object in given units.
   *
   * @param object object being handled
   * @param unitsTo units to convert to
   */
  public final double trolleySpeed(T object, boolean slow, SpeedUnits unitsTo) {
    // Converts the hook's result from MPS into unitsTo, so overrides of the two-argument hook must
    // return MPS values.
    return MPS.convertTo(trolleySpeed(object, slow), unitsTo);
  }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_trolleySpeed() {
    return MPS;
  }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_trolleySpeed() {
    return MPS;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  // Hook liftingSpeed
  public double liftingSpeed(T object, boolean toFloor) {
    // Default lifting speed is 0.1 in MPS units, whether or not the load moves toward the floor.
    return 0.1D;
  }

  /**
   * Calculates liftingSpeed for given object in given units.
   *
   * @param object object being handled
   * @param unitsTo units to convert to
   */
  public final double liftingSpeed(T object, boolean toFloor, SpeedUnits unitsTo) {
    return MPS.convertTo(liftingSpeed(object, toFloor), unitsTo);
  }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_liftingSpeed() {
    return MPS;
  }
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_liftingSpeed() {
    return MPS;
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.RPM)
  // Hook rotationSpeed
  public double rotationSpeed(T object, boolean slow) {
    // Default rotation speed is 0.5 in RPM units; the slow flag does not change it here.
    return 0.5D;
  }

  /**
   * Calculates rotationSpeed for given object in given units.
   *
   * @param object object being handled
   * @param unitsTo units to convert to
   */
  public final double rotationSpeed(T object, boolean slow, RotationSpeedUnits unitsTo) {
    return RPM.convertTo(rotationSpeed(object, slow), unitsTo);
  }
  @MireMexInternalCodegenAPI
  public RotationSpeedUnits getUnitsForCodeOf_rotationSpeed() {
    return RPM;
  }
  @MireMexInternalCodegenAPI
  public RotationSpeedUnits getUnitsOf_rotationSpeed() {
    return RPM;
  }

  // Hook onLoading
  public void onLoading(T object) {
  } // end onLoading()

  // Hook onUnloading
  public void onUnloading(T object) {
  } // end onUnloading()

  // Hook onSeize
  public void onSeize(T object) {
  } // end onSeize()

  // Hook onRelease
  public void onRelease(T object) {
  } // end onRelease()

  // Hook_downtimes
  @MireMexInternalCodegenAPI
  public Downtime[] _downtimes_DefaultValue_xjal() {
    return null;
  }

  /**
   * Set the value of the {@link com.miremex.libraries.material_handling.JibCraneDescriptor#downtimes downtimes} parameter
   *
   * @param value the new value of the parameter
   */
  public void set_downtimes(Downtime[] value) {
    // Same early-return rule as set_movementMode: the same array reference means no callbacks.
    if(value == this.downtimes)
      return;
    Downtime[] oldValue = this.downtimes;
    this.downtimes = value;
    onChange_downtimes_xjal(oldValue);
    onChange();
  }

  // Hook onChange_downtimes
  protected void onChange_downtimes() {
    onChange_downtimes_xjal(this.downtimes);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_downtimes_xjal(Downtime[] oldValue) {
  }

  @Override
  public void setParametersToDefaultValues() {
    // Base parameters are reset first, then both of this class's parameters are set from their
    // default hooks without firing change callbacks.
    super.setParametersToDefaultValues();
    this.movementMode = _movementMode_DefaultValue_xjal();
    this.downtimes = _downtimes_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean isOnChangeCall) {
    switch(name) {
      case "movementMode":
        // When isOnChangeCall is true the setter runs the change hooks; otherwise the field is
        // written directly and no hooks fire. Returns true because the name was handled here.
        if(isOnChangeCall)
          set_movementMode((JibCraneMovementMode)value);
        else
          this.movementMode = (JibCraneMovementMode)value;
        return true;
      case "downtimes":
        if(isOnChangeCall)
          set_downtimes((Downtime[])value);
        else
          this.downtimes = (Downtime[])value;
        return true;
      default:
        // Names not handled here go to the superclass, which decides the return value.
        return super.setParameter(name, value, isOnChangeCall);
    }
  }


  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch(name) {
      case "movementMode":
        // The cast is unchecked, so a wrong expected type fails only where the caller uses the
        // result.
        return (T)JibCraneDescriptor.this.movementMode;
      case "downtimes":
        return (T)JibCraneDescriptor.this.downtimes;
      default:
        return super.getParameter(name);
    }
  }

  @Override
  public String[] getParameterNames() {
    // The first call builds the superclass names followed by movementMode and downtimes and stores
    // them in the static cache; for example, base names [x, y] give [x, y, movementMode,
    // downtimes].
    String[] result = parameterNames;
    if(result == null) {
      List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      list.add("movementMode");
      list.add("downtimes");
      parameterNames = result = list.toArray(new String[list.size()]);
    }
    return result;
  }

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  public void repair() {
    if(controller != null) {
      // repair does not create a controller; with none set it does nothing.
      controller.repair();
    }
  }

  public void fail() {
    // Makes sure a controller exists before failing it; the null check after it still covers the
    // case where none was supplied.
    refreshStatistics();
    if(controller != null) {
      controller.fail();
    }
  }

  public boolean isFailed() {
    // With no controller the crane is reported as not failed.
    return controller == null ? false : controller.isFailed();
  }

  void setController(JibCraneController_xjal c) {
    controller = c;
  }

  public Position getCurrentHookPosition() {
    if(controller == null) {
      return null;
    }
    // The position from the controller is rescaled from the controller's scale to the markup's
    // space.
    Position position = controller.onInitDone();
    double pixelsFromSiblingToThis = controller.markup.getSpace().toPixels(1D, METER);
    double pixelsFromThisToSibling = controller.getScale().toPixels(1D, METER);
    // Ratio of pixels per meter in the markup space to pixels per meter in the controller scale;
    // for example, 10 and 5 give 2, so a hook at x=3 becomes x=6.
    double sibToThis = pixelsFromSiblingToThis / pixelsFromThisToSibling;
    // Coordinates are scaled in place on the object the controller returned.
    position.x *= sibToThis;
    position.y *= sibToThis;
    position.z *= sibToThis;
    return position;
  }

  public boolean isReady() {
    // With no controller the crane counts as ready.
    return controller == null ? true : controller.isReady();
  }

  public JibCraneMovementMode getMovementMode() {
    return movementMode;
  }

  public void setMovementMode(JibCraneMovementMode movementMode) {
    set_movementMode(movementMode);
  }

  public void resetStats() {
    // Restarts the statistics window at the current time in seconds and notifies the controller,
    // if there is one.
    statisticsStartTime = time(SECOND);
    if(controller != null) {
      controller.currentTime();
    }
  }

  public double getUtilization() {
    // Utilization is 0 when there is no controller; otherwise it is the value returned by the
    // controller call.
    return controller == null ? 0D : controller.onBeforeInit();
  }

  public boolean isLoaded() {
    // With no controller the crane is reported as not loaded.
    return controller == null ? false : controller.onLevelsCreated();
  }

  public void setMarkup(AbstractMarkup markup) {
    // The cast throws ClassCastException if the markup is not a JibCrane.
    this.markup = (JibCrane)markup;
  }

  @Override
  public AbstractMarkup getMarkup() {
    return this.markup;
  }

  // Makes sure the controller for the markup has been set up
  @Override
  void refreshStatistics() {
    // Does nothing once a controller exists, so repeated calls cost little.
    if(controller == null) {
      // With no markup there is nothing to build a controller for, so an error is raised.
      if(markup == null)
        error("Internal error: markup is not ready yet!");
      // Settings come from the startup configuration; if there are none, a fresh set is made with
      // default parameters, then created and started before use.
      MHLSettings settings = MHLUtils.getStartupConf(this).getSettings();
      if(settings == null) {
        settings = new MHLSettings(getEngine(), this, null);
        settings.setParametersToDefaultValues();
        settings.create();
        settings.start();
      }
      // Asks the settings for a controller for this markup; this method does not set the
      // controller field itself, which in this class only setController does.
      settings.getController(markup);
    }
  }

  public double getStatisticsStartTime() {
    return statisticsStartTime;
  }

  @Override
  public IDowntime<?>[] getDowntimeBlocks() {
    // Returns the downtimes array itself, cast through Object to the interface type; null when no
    // downtimes are set.
    return (IDowntime<?>[])(Object)this.downtimes;
  }

  public void stopMaintenanceManually(IDowntime<?> block) {
    // Relies on refreshStatistics to leave a controller in place; blocks that are not Downtime are
    // ignored.
    refreshStatistics();
    if(block instanceof Downtime) {
      controller.stopMaintenanceManually((Downtime)block);
    }
  }

  public void startMaintenanceManually(IDowntime<?> block) {
    refreshStatistics();
    if(block instanceof Downtime) {
      controller.startMaintenanceManually((Downtime)block);
    }
  }

  public void restartMaintenanceTriggers(IDowntime<?> block) {
    refreshStatistics();
    if(block instanceof Downtime) {
      controller.restartMaintenanceTriggers((Downtime)block);
    }
  }

  public boolean isMaintenanceActive(IDowntime<?> block) {
    refreshStatistics();
    if(block instanceof Downtime) {
      return controller.isMaintenanceActive((Downtime)block);
    }
    // Blocks of other types are never reported as active.
    return false;
  }

  private double currentTime() {
    return time();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    // Adds the text shape to the level; doCreate calls this before level.initialize.
    level.addAll(new LevelElement[]{text
    });
  }

  private Level[] levels;
  protected Level level;

  /**
   * Get the levels associated with this object
   */
  @Override
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
    // The text shape is built at construction and hidden at once, so it does not show unless
    // something makes it visible.
    text = new ShapeText(SHAPE_DRAW_2D, false, 90D, 90D, 0D, 0D, ColorConstants.black, "if you are going to rename this\nmethods, then fix strings in \nOverheadCraneParameterHelper", _text_Font, ALIGNMENT_LEFT);
    text.setVisible(false);
  }

  @MireMexInternalCodegenAPI
  private void initCustomObjects() {
  }

  @MireMexInternalCodegenAPI
  private void onCreateFinished() {
  }

  private void createLevels() {
    // Level drawn in 2D and 3D at zero elevation; it is appended after the superclass levels, so
    // getLevels returns both.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0D, true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
    // The text shape is created only after the level exists; addLevelElements adds it to the level
    // later.
    onLevelsCreated();
  }

  /**
   * Gets the top-level group for static presentation of the element.
   * @return the shape
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  /**
   * Gets the model elements group for static icon representation of the element.
   * @return the shape
   */
  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * Creates an instance of {@code com.miremex.libraries.material_handling.JibCraneDescriptor}.
   */
  public JibCraneDescriptor(Engine engine_xjal, Agent owner_xjal, AgentList<? extends JibCraneDescriptor> population) {
    super(engine_xjal, owner_xjal, population);
    // Builds the level and the text shape now; the no-argument and parameter constructors build no
    // levels.
    initStructure();
  }

  /**
   * Called when a new owner is set for this element.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    onOwnerUpdated();
  }

  /**
   * Initializes the structures dedicated to this class
   */
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }

  @MireMexInternalCodegenAPI
  private void initStructure() {
    createLevels();
    onOwnerUpdated();
  }

  @MireMexInternalCodegenAPI
  private void onOwnerUpdated() {
  }

  public JibCraneDescriptor() {
  }

  public JibCraneDescriptor(JibCraneMovementMode movementMode, Downtime[] downtimes) {
    // Marks the parameters as set and stores both values directly, without change callbacks; this
    // constructor builds no levels.
    markParametersAreSet();
    this.movementMode = movementMode;
    this.downtimes = downtimes;
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    // Sets the statistics start time to the current time before any presentation is built.
    initPlainVariables();
    // Make sure the root agent holds the UsdCollections map
    Map usdCollections = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
      return new LinkedHashMap();
    });
    initCustomObjects();
    // The text shape must be in the level before the level is initialized.
    addLevelElements();
    level.initialize();
    presentation.initialize_xjal(false, false, new Object[]{level});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    // The icon uses descriptors stored as an element property under this class's icon key.
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.JibCraneDescriptor.icon", "modelElementDescriptors"), false, true, new Object[]{});
    icon.setIconOffsets(0D, 0D);
    // Initial conditions are applied only after the level, presentation and icon are initialized.
    setupInitialConditions_xjal(JibCraneDescriptor.class);
    onCreateFinished();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    // Records the current time in seconds as the start of the statistics window.
    statisticsStartTime = time(SECOND);
  }

  @Override
  public AgentList<? extends JibCraneDescriptor> getPopulation() {
    return (AgentList<? extends JibCraneDescriptor>)super.getPopulation();
  }

  @Override
  public List<? extends JibCraneDescriptor> agentsInRange(double range) {
    return (List<? extends JibCraneDescriptor>)super.agentsInRange(range);
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType type) {
    // This element never logs to the database, whatever the logging type.
    return false;
  }

  @Override
  public void onDestroy() {
    MHLSettings settings = MHLUtils.getStartupConf(this).getSettings();
    // Settings are destroyed only when this descriptor is their owner, so settings owned by
    // another agent are left alone; base cleanup runs after that.
    if(settings != null && settings.getOwner() == this) {
      settings.onDestroy();
    }
    super.onDestroy();
  }

  public void setDowntimeBlocks(IDowntime<?>[] blocks) {
    // Makes sure a controller exists before replacing the array; the cast throws
    // ClassCastException unless the array's runtime type is Downtime[] or a subtype.
    refreshStatistics();
    this.downtimes = (Downtime[])blocks;
  }

  public JibCraneState getState() {
    if(controller == null) {
      // With no controller the crane reports the idle waiting state.
      return JibCraneStates.IDLE_WAITING.toJibCraneState();
    }
    return controller.getCurrentState().toJibCraneState();
  }

  @Override
  public IMaintenanceableController getController() {
    return controller;
  }

  public Object getPMLProxy() {
    refreshStatistics();
    // Relies on refreshStatistics to leave a controller in place, then returns that controller's
    // maintenance controller.
    return controller.getMaintenanceController();
  }
}
