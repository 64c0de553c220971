/*
 * Holds the settings of a conveyor turn station: mode, linear speed kept in metres per second, and
 * rotation speed kept in RPM. The model can change them through typed setters or by name through
 * setParameter. Changing speed or rotation speed through a set_ method runs a hook that passes the
 * old and new values to an attached controller. Item, failure and repair queries also go to that
 * controller and return empty or false results while none is attached. The rest builds the agent's
 * presentation: one level, a view area, a presentation group and an icon, created in doCreate.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.AngleUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.RotationSpeedUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurnStationMode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.material_handling.IConveyorTurnStationDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The descriptor is itself an Agent and is generic in the type T of agents handled by the station;
 * angle, orientation and the edge callbacks each take a T.
 */
public class ConveyorTurnStationDescriptor<T extends Agent> extends Agent implements IConveyorTurnStationDescriptor<T>
{
  public ConveyorTurnStationMode mode;

  /**
   * Stored in metres per second; speed(units) and set_speed(value, units) convert from and to this
   * unit.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double speed;

  /**
   * Stored in RPM; the unit-aware accessors convert from and to RPM.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.RPM)
  public double rotationSpeed;

  @MireMexInternalCodegenAPI
  public ConveyorTurnStationMode _mode_DefaultValue_xjal() {
    // The mode that setParametersToDefaultValues assigns.
    return TURN_STATION_MODE_ANGLE;
  }

  public void set_mode( ConveyorTurnStationMode val ) {
    // Reference equality, so passing the current mode fires no hooks; otherwise the old value goes
    // to onChange_mode_xjal before the general onChange.
    if ( val == mode ) return;

    ConveyorTurnStationMode oldVal = mode;
    mode = val;
    onChange_mode_xjal(oldVal);
    onChange();
  }
  protected void onChange_mode() {
    // Passes the current value as the old value, so the hook sees old and new equal.
    onChange_mode_xjal( this.mode );
  }
  /**
   * Called after the parameter value has changed.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_mode_xjal(ConveyorTurnStationMode oldValue) {
  }

  /**
   * Turn angle for one agent in TURN units; the base returns 0.0, and a subclass can override it
   * to give each agent its own angle.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.TURN)
  public double angle(T agent) {
    return 0.0;
  }

  public final double angle(T agent, AngleUnits units) {
    // Final, so every unit request goes through angle(T) and converts its TURN result into the
    // requested units.
    return TURN.convertTo(angle(agent), units);
  }

  @MireMexInternalCodegenAPI
  public AngleUnits getUnitsForCodeOf_angle() {
    return TURN
	;
  }

  @MireMexInternalCodegenAPI
  public AngleUnits getUnitsOf_angle() {
    return TURN
	;
  }

  public AgentOrientation orientation(T agent) {
    // Every agent gets the front orientation unless a subclass overrides this.
    return AGENT_ORIENTATION_FRONT;
  }

  @MireMexInternalCodegenAPI
  public double _speed_DefaultValue_xjal() {
    return 1.0;
  }

  public double speed( SpeedUnits units ) {
    return MPS.convertTo(this.speed, units);
  }

  public void set_speed(double value, SpeedUnits units) {
    // Converts the value into MPS first, so the equality check, the stored field and the hook all
    // work in metres per second.
    set_speed( units.convertTo( value, MPS ) );
  }
  public void set_speed( double val ) {
    // Exact double comparison: setting 1.0 while speed is already 1.0 returns early, and the
    // controller is not told.
    if ( val == speed ) return;

    double oldVal = speed;
    speed = val;
    onChange_speed_xjal(oldVal);
    onChange();
  }
  protected void onChange_speed() {
    onChange_speed_xjal( this.speed );
  }
  /**
   * Called after the parameter value has changed.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_speed_xjal(double oldValue) {
    // Without a controller, only the field changes. With one, the controller receives the old and
    // new speeds, both in MPS.
    if( controller != null )
    {
      controller.setTransitionSpeed( oldValue, speed );
    }
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_speed() {
    return MPS;
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_speed() {
    return MPS;
  }

  @MireMexInternalCodegenAPI
  public double _rotationSpeed_DefaultValue_xjal() {
    // Default of 3.0 RPM, used by setParametersToDefaultValues.
    return 3.0;
  }

  public double rotationSpeed( RotationSpeedUnits units ) {
    return RPM.convertTo(this.rotationSpeed, units);
  }

  public void set_rotationSpeed(double value, RotationSpeedUnits units) {
    set_rotationSpeed( units.convertTo( value, RPM ) );
  }
  public void set_rotationSpeed( double val ) {
    // Exact comparison as in set_speed; an unchanged value fires neither hook nor onChange.
    if ( val == rotationSpeed ) return;

    double oldVal = rotationSpeed;
    rotationSpeed = val;
    onChange_rotationSpeed_xjal(oldVal);
    onChange();
  }
  protected void onChange_rotationSpeed() {
    onChange_rotationSpeed_xjal( this.rotationSpeed );
  }
  /**
   * Called after the parameter value has changed.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_rotationSpeed_xjal(double oldValue) {
    if( controller != null )
    {
      // The controller gets both speeds in radians per second, not RPM. For example, the default 3
      // RPM arrives as about 0.314 rad/s.
      controller.applyTransitionSpeed( RPM.convertTo( oldValue, RAD_PER_SECOND ), rotationSpeed( RAD_PER_SECOND ) );
    }
  }

  @MireMexInternalCodegenAPI
  public RotationSpeedUnits getUnitsForCodeOf_rotationSpeed() {
    return RPM;
  }

  @MireMexInternalCodegenAPI
  public RotationSpeedUnits getUnitsOf_rotationSpeed() {
    return RPM;
  }

  /**
   * This and the three edge callbacks below are empty here and take the agent concerned; a
   * subclass overrides them to react.
   */
  public void onLeadingEdgeEnter(T agent) {
  }

  public void onTrailingEdgeEnter(T agent) {
  }

  public void onLeadingEdgeExit(T agent) {
  }

  public void onTrailingEdgeExit(T agent) {
  }

  @Override
  public void setParametersToDefaultValues() {
    // Assigns fields directly, so no change hooks run and no controller is notified.
    super.setParametersToDefaultValues();

    mode = _mode_DefaultValue_xjal();

    speed = _speed_DefaultValue_xjal();

    rotationSpeed = _rotationSpeed_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String parameterName, Object value, boolean markAsInput) {
    // With markAsInput, the set_ methods run so hooks and onChange fire; without it, the field is
    // written silently. Any Number is accepted, so an Integer 2 becomes 2.0. Names not handled
    // here fall through to the superclass.
    switch(parameterName) {
      case "mode": {
        if (markAsInput) {
          set_mode( (ConveyorTurnStationMode) value );
        } else {
          this.mode = (ConveyorTurnStationMode)value;
        }
        return true;
      }
      case "speed": {
        if (markAsInput) {
          set_speed( ((Number) value).doubleValue() );
        } else {
          this.speed = ((Number)value).doubleValue();
        }
        return true;
      }
      case "rotationSpeed": {
        if (markAsInput) {
          set_rotationSpeed( ((Number) value).doubleValue() );
        } else {
          this.rotationSpeed = ((Number)value).doubleValue();
        }
        return true;
      }
    }
    return super.setParameter(parameterName, value, markAsInput);
  }

  @Override
  public <T> T getParameter(String parameterName) {
    // Doubles come back boxed; names not listed here are looked up in the superclass.
    switch(parameterName) {
      case "mode": {
        return (T)this.mode;
      }
      case "speed": {
        return (T)Double.valueOf(this.speed);
      }
      case "rotationSpeed": {
        return (T)Double.valueOf(this.rotationSpeed);
      }
    }
    return super.getParameter(parameterName);
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  @Override
  public String[] getParameterNames() {
    if (parameterNamesCache == null) {
      // The superclass names come first, then mode, speed and rotationSpeed in that order.
      List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      names.add("mode");
      names.add("speed");
      names.add("rotationSpeed");
      parameterNamesCache = names.toArray(new String[names.size()]);
    }
    return parameterNamesCache;
  }

  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors=createElementDescriptors(ConveyorTurnStationDescriptor.class);

  @MireMexInternalCodegenAPI
  public java.util.Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @MireMexCustomSerialization
  private transient ConveyorTurnStationController_xjal<T> controller;

  /**
   * Takes the engine and owner from the controller only where this descriptor has none yet, and
   * keeps any it already has.
   */
  void attachController(ConveyorTurnStationController_xjal<T> controller ) {
    this.controller = controller;
    if( getEngine() == null )
      setEngine(controller.getEngine());
    if( getOwner() == null )
      restoreOwner(controller.getOwner());
  }

  @Override
  public void setSpeed( double speed, SpeedUnits units ) {
    set_speed(speed, units);
  }

  public void setRotationSpeed( double rotationSpeed, RotationSpeedUnits units  ) {
    set_rotationSpeed( rotationSpeed, units );
  }

  @Override
  public double getSpeed( SpeedUnits units ) {
    return speed( units );
  }

  public double getRotationSpeed( RotationSpeedUnits units  ) {
    return rotationSpeed( units );
  }

  public ConveyorTurnStationMode getMode() {
    return mode;
  }

  public void setMode(ConveyorTurnStationMode mode) {
    set_mode(mode);
  }

  /**
   * This and the item queries below return 0, null, an empty list or false while no controller is
   * attached.
   */
  public int size() {
    return controller == null ? 0 : controller.itemCount();
  }

  public T getAgent(int index) {
    return controller == null ? null : controller.itemAt(index);
  }

  public List<T> getAgents() {
    return controller == null ? Collections.emptyList() : controller.getItems();
  }

  public boolean contains(Agent agent) {
    return controller == null ? false : controller.containsItem(agent);
  }

  public boolean removeAgent(Agent agent) {
    // Reports true only when the controller's remove returned a non-null result.
    return controller == null ? false : controller.remove(agent) != null;
  }

  public boolean isFailed(){
    return controller == null ? false : controller.isFailed();
  }

  public void fail() {
    // fail first tries to get a controller; repair does not, so repair does nothing while none is
    // attached.
    prepareController();
    if( controller != null ){
      controller.fail();
    }
  }

  public void repair() {
    if( controller != null ) {
      controller.repair();
    }
  }

  @MireMexCustomSerialization
  private transient ConveyorTurnStation markup;

  public void setMarkup( AbstractMarkup markup ){
    // The cast means any markup other than a ConveyorTurnStation throws ClassCastException.
    this.markup = (ConveyorTurnStation)markup;
  }

  public AbstractMarkup getMarkup( ){
    return markup;
  }

  /**
   * Makes sure the controller exists, creating it from the markup if needed.
   */
  void prepareController(){
    if( controller == null) {
      if (markup == null) {
        // A missing markup is reported here before the lookup. The settings are still asked
        // afterwards with the null markup.
        error( "Internal error: markup is not ready yet!" );
      }
      // This method does not assign the controller itself. The field stays null unless the
      // conveyor system, building the station's controller, attached it through attachController.
      MHLUtils.getStartupConf( this ).getSettings().getPathController( markup );
    }
  }

  private double currentTime(){
    // Current model time as returned by time().
    return time();
  }

	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType loggingType)
	{
		// This descriptor never logs to the database, whatever the logging type.
		return false;
	}

@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal=1;
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal=0;
	
	/**
	 * Origin view area at 0,0 with size 1000 by 600.
	 */
	public ViewArea _origin_VA=new ViewArea(this,"[Origin]",0.0,0.0,1000.0,600.0);
;
@MireMexInternalCodegenAPI
	@Override public int getViewAreas(Map<String,ViewArea> list)
	{
	// Adds the entry only when a map is given, but always counts it: the result is this one view
	// area plus the superclass count.
	if( list != null )
		{
			list.put("_origin_VA",_origin_VA);
		}
	return 1+super.getViewAreas(list);
	}
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined()
	{
		return false;
	}
	
	/**
	 * The single level created by createLevels; doCreate initializes it before building the
	 * presentation that uses it.
	 */
	protected Level level;
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent)
	{
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}
	private Level[] levels;
	@MireMexInternalCodegenAPI
	private void addLevelElements()
	{
		// The list of shapes is empty, so the level holds no elements of its own.
		level.addAll
		(
		);
	}
	
	public Level[] getLevels()
	{
		return levels;
	}
	@MireMexInternalCodegenAPI
	private void onLevelsCreated()
	{
	}
	@MireMexInternalCodegenAPI
	private void beforeLevelSetup()
	{
	}
	@MireMexInternalCodegenAPI
	private void onCreateFinished()
	{
	}
	private void createLevels()
	{
		// One level drawn in both 2D and 3D, which also becomes the only entry of levels.
		level=new Level(this,"level",SHAPE_DRAW_2D3D,0.0,true,true);
		levels=new Level[]{level};
		onLevelsCreated();
	}
	protected ShapeTopLevelPresentationGroup presentation;
	@MireMexInternalCodegenAPI
	@Override
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}
	protected ShapeModelElementsGroup icon;
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}
	public ConveyorTurnStationDescriptor(Engine root, Agent owner, AgentList<? extends ConveyorTurnStationDescriptor> populationToPutAgentIn)
	{
		super(root, owner, populationToPutAgentIn);
		// Creates the levels at construction, so level is already set when doCreate runs.
		initStructure();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		// Re-runs onStructureReady whenever the owner changes.
		onStructureReady();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		initStructure();
	}
	@MireMexInternalCodegenAPI
	private void initStructure()
	{
		createLevels();
		onStructureReady();
	}
	@MireMexInternalCodegenAPI
	private void onStructureReady()
	{
	}
/**
 * Creates new ConveyorTurnStationDescriptor with default values.
 */
public ConveyorTurnStationDescriptor()
{
}
/**
 * Creates new ConveyorTurnStationDescriptor with specified values.
 * @param mode
 * @param speed
 * @param rotationSpeed
 */
public ConveyorTurnStationDescriptor( ConveyorTurnStationMode mode, double speed, double rotationSpeed){
  // Marks the parameters as given, then assigns them directly; no hooks run, and no controller is
  // attached yet.
  markParametersAreSet();
  this.mode = mode;
  this.speed = speed;
  this.rotationSpeed = rotationSpeed;
}

	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		// Order matters: levels get their elements and are initialized before the presentation
		// group that takes level is built, and onCreateFinished runs last.
		super.doCreate();
		initPlainVariables();
		Map<Object,Object> allUsdCollections=getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections",()->new LinkedHashMap<>());
		beforeLevelSetup();
		addLevelElements();
		level.initialize();
		presentation=new ShapeTopLevelPresentationGroup(this,true,0,0,0,0,level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		// The icon group's element descriptors come from the element property stored under this
		// class's icon key.
		icon=new ShapeModelElementsGroup(this,getElementProperty("com.miremex.libraries.material_handling.ConveyorTurnStationDescriptor.icon","modelElementDescriptors"));
		icon.setIconOffsets(0,0);
		// Space of 500 by 500, with steps disabled and user-defined network and layout.
		setupSpace(500,500,0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		setupInitialConditions_xjal(ConveyorTurnStationDescriptor.class);
		onCreateFinished();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
	}
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		initPlainVariables();
	}
	@MireMexInternalCodegenAPI
	private void initPlainVariables()
	{
	}
	@Override
	public AgentList<? extends ConveyorTurnStationDescriptor> getPopulation()
	{
		// Narrows the population type by a cast.
		return (AgentList<? extends ConveyorTurnStationDescriptor>)super.getPopulation();
	}
	@Override
	public List<? extends ConveyorTurnStationDescriptor> agentsInRange(double r)
	{
		return super.agentsInRange(r);
	}
}
