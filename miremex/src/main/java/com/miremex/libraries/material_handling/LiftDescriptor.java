/*
 * Holds a lift's settings: floor elevation in meters, a main-landing flag, a main lift reference,
 * lifting speed in meters per second and a queue selection mode. It also offers per-agent
 * callbacks (pick-up and drop-off times, priority, comparison, event hooks) that subclasses can
 * override. Each parameter setter ignores an equal value, stores the new one, runs that
 * parameter's change hook and then onChange. setParameter and getParameter reach the same fields
 * by name. Runtime state comes from a controller attached by bindController, and the query and
 * control methods return false, 0 or null while none is attached. The constructor builds the
 * single level that doCreate later fills and wraps in the presentation group.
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
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftSelectionMode;
import com.miremex.engine.markup.material_handling.ILiftDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * LiftDescriptor – базовый класс для лифтов; экземпляры этого класса определяют параметры работы
 * {@link Lift лифта}.
 *
 * @param <T> Тип агентов, обрабатываемых лифтом.
 */
public class LiftDescriptor<T extends Agent> extends Agent implements ILiftDescriptor<T> {

    /**
     * Static, so every instance shares one map, built from this class when the class is
     * initialised and handed out by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(LiftDescriptor.class);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     * Held in meters. The unit-taking getter and setter convert from and to METER, so a stored 3
     * means 3 meters.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double floorElevation;
    /** The area of a diagram; use it to specify the view area for an embedded animation. */
    public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0D, 0.0D, 1000.0D, 600.0D);
    /** Определяет высоту уровня пола */
    @MireMexInternalCodegenAPI
    public double _floorElevation_DefaultValue_xjal() {
        // Read by setParametersToDefaultValues, which assigns it without running the change hooks.
        return 0;
    }

    public double floorElevation(LengthUnits units) {
        return METER.convertTo(floorElevation, units);
    }

    public void set_floorElevation(double floorElevation, LengthUnits units) {
        // Converts to meters first, so the equality check and change hook in the one-argument
        // setter work on meter values.
        set_floorElevation(units.convertTo(floorElevation, METER));
    }

    /**
     * Определяет высоту уровня пола
     */
    public void set_floorElevation(double floorElevation) {
        // Exact double comparison: setting the current value again fires neither the change hook
        // nor onChange.
        if (floorElevation == this.floorElevation) return;
        double oldValue = this.floorElevation;
        this.floorElevation = floorElevation;
        // The hook gets the previous value and runs before the general onChange notification.
        onChange_floorElevation_xjal(oldValue);
        onChange();
    }

    protected void onChange_floorElevation() {
        // Passes the current value as the "old" value, so the same check runs without a real
        // change; with a controller bound this raises the error.
        onChange_floorElevation_xjal(floorElevation);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_floorElevation_xjal(double oldValue) {
        // Once a controller is bound, any change is reported through error. The setter has already
        // stored the new value before this hook runs.
        if (controller != null) {
            error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("floorLevel"));
        }
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_floorElevation() { return METER; }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_floorElevation() { return METER; }

    public boolean mainLanding;

    @MireMexInternalCodegenAPI
    public boolean _mainLanding_DefaultValue_xjal() {
        return false;
    }

    /**
     * Главный ли это этаж для лифта
     */
    public void set_mainLanding(boolean mainLanding) {
        // Same pattern as the floor elevation setter, but its hook below has no body, so the flag
        // may change after a controller is bound.
        if (mainLanding == this.mainLanding) return;
        boolean oldValue = this.mainLanding;
        this.mainLanding = mainLanding;
        onChange_mainLanding_xjal(oldValue);
        onChange();
    }

    protected void onChange_mainLanding() {
        onChange_mainLanding_xjal(mainLanding);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_mainLanding_xjal(boolean oldValue) {
    }

    

    /**
     * Default null. getMainLanding returns this field, and setMainLanding(Lift) writes it through
     * set_mainLift.
     */
    public Lift<?> mainLift;

    @MireMexInternalCodegenAPI
    public Lift<?> _mainLift_DefaultValue_xjal() {
        return null;
    }

    /**
     * Задаёт значение параметра <code>mainLift</code>.
     */
    public void set_mainLift(Lift<?> mainLift) {
        // Compares references, not equals, so a different but equal Lift object still counts as a
        // change.
        if (mainLift == this.mainLift) return;
        Lift<?> oldValue = this.mainLift;
        this.mainLift = mainLift;
        onChange_mainLift_xjal(oldValue);
        onChange();
    }

    protected void onChange_mainLift() {
        onChange_mainLift_xjal(mainLift);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_mainLift_xjal(Lift<?> oldValue) {
    }

    /** Скорость лифта при перемещении. */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double liftingSpeed;
    /** Скорость лифта при перемещении. */
    @MireMexInternalCodegenAPI
    public double _liftingSpeed_DefaultValue_xjal() {
        return 1;
    }

    public double liftingSpeed(SpeedUnits units) {
        return MPS.convertTo(liftingSpeed, units);
    }

    public void set_liftingSpeed(double liftingSpeed, SpeedUnits units) {
        set_liftingSpeed(units.convertTo(liftingSpeed, MPS));
    }

    /**
     * Скорость лифта при перемещении.
     */
    public void set_liftingSpeed(double liftingSpeed) {
        // Exact double comparison, as in the other setters.
        if (liftingSpeed == this.liftingSpeed) return;
        double oldValue = this.liftingSpeed;
        this.liftingSpeed = liftingSpeed;
        onChange_liftingSpeed_xjal(oldValue);
        onChange();
    }

    protected void onChange_liftingSpeed() {
        onChange_liftingSpeed_xjal(liftingSpeed);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_liftingSpeed_xjal(double oldValue) {
        // Unlike floor elevation, a speed change is allowed while bound: the field already holds
        // the new speed when the controller's onBeforeInit is called.
        if (controller != null) {
            controller.onBeforeInit();
        }
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_liftingSpeed() { return MPS; }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_liftingSpeed() { return MPS; }

    

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double pickingUpTime(T who) {
        return 1;
    }

    /**
     * Final, so subclasses change the timing only by overriding the one-argument version, and this
     * overload converts the result out of SECOND.
     */
    public final double pickingUpTime(T who, TimeUnits units) { return SECOND.convertTo(pickingUpTime(who), units); }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_pickingUpTime() { return SECOND; }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_pickingUpTime() { return SECOND; }

    

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double droppingOffTime(T who) {
        return 1;
    }

    public final double droppingOffTime(T who, TimeUnits units) { return SECOND.convertTo(droppingOffTime(who), units); }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_droppingOffTime() { return SECOND; }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_droppingOffTime() { return SECOND; }

    

    /** The mode to choose next agent in queue. */
    public LiftSelectionMode selectionMode;
    /** The mode to choose next agent in queue. */
    @MireMexInternalCodegenAPI
    public LiftSelectionMode _selectionMode_DefaultValue_xjal() {
        // First-in, first-out unless set otherwise.
        return LIFT_SELECTION_MODE_FIFO;
    }

    /**
     * The mode to choose next agent in queue.
     */
    public void set_selectionMode(LiftSelectionMode selectionMode) {
        if (selectionMode == this.selectionMode) return;
        LiftSelectionMode oldValue = this.selectionMode;
        this.selectionMode = selectionMode;
        onChange_selectionMode_xjal(oldValue);
        onChange();
    }

    protected void onChange_selectionMode() {
        onChange_selectionMode_xjal(selectionMode);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_selectionMode_xjal(LiftSelectionMode oldValue) {
    }

    

    /**
     * Override points with neutral defaults: every agent gets priority 0, and comparison answers
     * false for any pair.
     */
    public double priority(T what) {
        return 0;
    }

    

    public boolean comparison(T first, T second) {
        return false;
    }

    

    /**
     * Event hooks with empty bodies; subclasses override them to react.
     */
    public void onPickupStarted(T what) {
    }

    

    public void onDropoffFinished(T what) {
    }

    

    @Override
    public void setParametersToDefaultValues() {
        // Runs super first, then assigns each field directly, so no change hooks or onChange fire
        // here.
        super.setParametersToDefaultValues();
        floorElevation = _floorElevation_DefaultValue_xjal();
        mainLanding = _mainLanding_DefaultValue_xjal();
        mainLift = _mainLift_DefaultValue_xjal();
        liftingSpeed = _liftingSpeed_DefaultValue_xjal();
        selectionMode = _selectionMode_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean force) {
        // With force true the value goes through the setter (equality check, hook, onChange);
        // otherwise the field is written directly. Numeric values are read through Number, so an
        // Integer 2 becomes 2.0. A value of the wrong type throws ClassCastException, and a null
        // numeric or boolean throws NullPointerException on unboxing.
        switch (name) {
            case "floorElevation":
                if (force) set_floorElevation(((Number) value).doubleValue());
                else floorElevation = ((Number) value).doubleValue();
                return true;
            case "mainLanding":
                if (force) set_mainLanding(((Boolean) value).booleanValue());
                else mainLanding = ((Boolean) value).booleanValue();
                return true;
            case "mainLift":
                if (force) set_mainLift((Lift<?>) value);
                else mainLift = (Lift<?>) value;
                return true;
            case "liftingSpeed":
                if (force) set_liftingSpeed(((Number) value).doubleValue());
                else liftingSpeed = ((Number) value).doubleValue();
                return true;
            case "selectionMode":
                if (force) set_selectionMode((LiftSelectionMode) value);
                else selectionMode = (LiftSelectionMode) value;
                return true;
        }
        // Names not matched above are left for the superclass to handle.
        return super.setParameter(name, value, force);
    }

    @Override
    public <T> T getParameter(String name) {
        // The method's type parameter T shadows the class's T. Primitives are boxed and the cast
        // is unchecked, so a wrong expected type fails only where the caller assigns the result.
        switch (name) {
            case "floorElevation":
                return (T) Double.valueOf(floorElevation);
            case "mainLanding":
                return (T) Boolean.valueOf(mainLanding);
            case "mainLift":
                return (T) mainLift;
            case "liftingSpeed":
                return (T) Double.valueOf(liftingSpeed);
            case "selectionMode":
                return (T) selectionMode;
        }
        return super.getParameter(name);
    }

    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache = null;

    @Override
    public String[] getParameterNames() {
        // The static cache is read into a local once. On first use it is built from the
        // superclass's names followed by these five, in this order.
        String[] cache = parameterNamesCache;
        if (cache == null) {
            List<String> res = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            res.add("floorElevation");
            res.add("mainLanding");
            res.add("mainLift");
            res.add("liftingSpeed");
            res.add("selectionMode");
            cache = res.toArray(new String[res.size()]);
            parameterNamesCache = cache;
        }
        // Hands out the cached array itself, so a caller writing into it changes what later calls
        // return.
        return cache;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @MireMexCustomSerialization
    private transient LiftController_xjal<T> controller;

    @SuppressWarnings("unchecked")
    void bindController(LiftController_xjal<?> controller) {
        // Unchecked cast to this descriptor's agent type. Engine and owner are taken from the
        // controller only where not already set, so existing ones are kept.
        this.controller = (LiftController_xjal<T>) controller;
        if (getEngine() == null) setEngine(controller.getEngine());
        if (getOwner() == null) restoreOwner(controller.getOwner());
    }

    public double getLiftingSpeed(SpeedUnits units) {
        return liftingSpeed(units);
    }

    public void setLiftingSpeed(double speed, SpeedUnits units) {
        set_liftingSpeed(speed, units);
    }

    /**
     * Returns true if this lift is in failure state.
     */
    public boolean isFailed() {
        // With no controller bound, the lift reports itself as not failed.
        return controller == null ? false : controller.isFailed();
    }

    /**
     * Sets this lift into failure state (stop its operation).
     */
    public void fail() {
        // With no controller bound, the startup settings are first asked for the markup's lift
        // controller. If the field is still null afterwards, fail has no effect.
        ensureMarkupReady();
        if (controller != null) controller.fail();
    }

    /**
     * Sets this lift into operating state (resume its operation).
     */
    public void repair() {
        // Unlike fail, no controller is requested here, so repair before binding does nothing.
        if (controller != null) controller.repair();
    }

    public double getFloorElevation(LengthUnits units) {
        return floorElevation(units);
    }

    public void setFloorElevation(double floorElevation, LengthUnits units) {
        set_floorElevation(floorElevation, units);
    }

    public boolean isMainLanding() {
        return mainLanding;
    }

    public void setMainLanding(boolean value) {
        set_mainLanding(value);
    }

    /**
     * Overload on the argument type: a boolean sets the mainLanding flag, a Lift sets mainLift.
     */
    public void setMainLanding(Lift<?> lift) {
        set_mainLift(lift);
    }

    public Lift<?> getMainLanding() {
        return mainLift;
    }

    public LiftSelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(LiftSelectionMode mode) {
        set_selectionMode(mode);
    }

    public double getPlatformZ() {
        // Before binding, the platform height reads 0 and the platform floor reads null.
        return controller == null ? 0 : controller.platformZ();
    }

    public Lift<?> getPlatformFloor() {
        return controller == null ? null : controller.currentLandingLift();
    }

    public int queueSize() {
        // Before binding, the queue looks empty: size 0 and null for any position, with no range
        // check.
        return controller == null ? 0 : controller.queueSize();
    }

    public Agent getAgentFromQueue(int position) {
        return controller == null ? null : controller.queueAgentAt(position);
    }

    @MireMexCustomSerialization
    private transient Lift markup;

    public void setMarkup(AbstractMarkup markup) {
        // Narrowed to Lift, so markup of any other type throws ClassCastException.
        this.markup = (Lift) markup;
    }

    public AbstractMarkup getMarkup() {
        return markup;
    }

    void ensureMarkupReady() {
        if (controller == null) {
            // Markup must be set through setMarkup before a controller can be requested. The value
            // returned by getLiftController is discarded here.
            if (markup == null) error("Internal error: markup is not ready yet!");
            MHLUtils.getStartupConf(this).getSettings().getLiftController(markup);
        }
    }

    private double currentTime() {
        return time();
    }


    @Override
    @MireMexInternalCodegenAPI
    public int getViewAreas(Map<String, ViewArea> views) {
        // A null map only asks for the count: this class adds one view area to the superclass's
        // total.
        if (views != null) {
            views.put("_origin_VA", _origin_VA);
        }
        return 1 + super.getViewAreas(views);
    }
    
    @MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {		
		return false;
	}
    
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		if (!super.isEmbeddedAgentPresentationVisible(agent)) return false;
		return true;
	}
    
    

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        // Adds an empty array, so the level gets no elements from this class.
        level.addAll(new LevelElement[0]);
    }

    protected Level       level;

    public Level[]  getLevels() { return levels; }

    /**
     * Set by createLevels and holds only level; getLevels returns this array itself.
     */
    private Level[] levels;

    @MireMexInternalCodegenAPI
    private void initLevels() {
    }

    @MireMexInternalCodegenAPI
    private void initCustomData() {
    }

    @MireMexInternalCodegenAPI
    private void finishCreate() {
    }

    private void createLevels() {
        
    	// Builds the single level with SHAPE_DRAW_2D3D drawing. createLevels runs from
    	// initStructure, so level exists before doCreate uses it.
    	level = new Level(
    		  this
    		, "level"
    	    , SHAPE_DRAW_2D3D
    		, 0
    		, true
    		, true
    	);
    	levels = new Level[] { level };
        initLevels();
    }

    /* Shape components */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 1;
    protected ShapeTopLevelPresentationGroup presentation;


	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
    
    protected ShapeModelElementsGroup icon;


	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
    

    /**
     * Runs initStructure at once, so the level exists before doCreate calls addLevelElements and
     * level.initialize.
     */
    public LiftDescriptor(Engine engine,	Agent owner, AgentList<? extends LiftDescriptor> population) {
        super(engine, owner, population);

        initStructure();
    }

    @MireMexInternalCodegenAPI
	@Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
	    // Repeats onStructureReady whenever the owner changes; its body is empty here.
	    onStructureReady();
    }

    @MireMexInternalCodegenAPI
	@Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // Path that builds the level for instances made without the engine constructor.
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
	 * Leaves parameters and level unset; instantiateBaseStructure_xjal builds the level later.
	 */
	public LiftDescriptor() {
		
	}	

	/**
	 * Marks the parameters as set, then assigns the fields directly, without equality checks,
	 * hooks or onChange. It does not build the level.
	 */
	public LiftDescriptor(
	
		  double floorElevation
				  
		, boolean mainLanding
		
		, Lift<?> mainLift
		
		, double liftingSpeed
		
		, LiftSelectionMode selectionMode
	) {	
    	 markParametersAreSet();
    	
		this.floorElevation = floorElevation;
		
    	this.mainLanding = mainLanding;
	    
		this.mainLift = mainLift;
	    
		this.liftingSpeed = liftingSpeed;
	    
		this.selectionMode = selectionMode;
	}
    

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        

        setupVariables();

        // Looks up the root agent's custom object under this key, creating an empty LinkedHashMap
        // when none exists yet.
        Map usdCollections = (Map)this.getRootAgent()
                .ext(ExtRootModelAgent.class)
                .getCustomObject("UsdCollections", () -> new LinkedHashMap());
              initCustomData();

        // Elements are added and the level initialised before the presentation group below refers
        // to level.
        addLevelElements();
        level.initialize();
        presentation = new ShapeTopLevelPresentationGroup(this, true,
                0.000000, 0.000000, 0.000000, 0.000000,
            new Object[] {
                level,

            }
        );
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

        // The icon takes its descriptors from an element property keyed by this class's icon name,
        // and starts with no shapes.
        this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.LiftDescriptor.icon", "modelElementDescriptors"),
                new Object[] {

                }
            );
        this.icon.setIconOffsets(
                0.000000, 0.000000);

        
        // Sets up a 500 by 500 space with zero third dimension. Steps are then disabled, and the
        // network and layout are user-defined.
        setupSpace(500.000000, 500.000000, 0.000000);

        disableSteps();

        setNetworkUserDefined();
        setLayoutType(LAYOUT_USER_DEFINED);

        // Applies this class's initial conditions, then calls finishCreate, which is empty here.
        this.setupInitialConditions_xjal(LiftDescriptor.class);
        finishCreate();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();

    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    	// Gives generated code a public entry to setupVariables, which has no body in this class.
    	setupVariables();
    }

    @MireMexInternalCodegenAPI
    private void setupVariables() {
    }
    
    

    

    @Override
    public AgentList<? extends LiftDescriptor> getPopulation() {
        // Narrows the return types to LiftDescriptor lists and only delegates to the superclass.
        return super.getPopulation();
    }

    @Override
    public List<? extends LiftDescriptor> agentsInRange(double range) {
        return super.agentsInRange(range);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType lt) {
        // Answers false for every logging type, so this descriptor reports nothing to the database
        // log.
        return false;
    }

}
