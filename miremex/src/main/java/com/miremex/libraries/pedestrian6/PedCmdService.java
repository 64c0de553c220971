/*
 * Models a pedestrian service point that admits one pedestrian at a time, walks it to a stop
 * point, holds it there for a drawn service time, and then either lets it out at once or walks it
 * along a service line first. Pedestrians arrive through the in port or through take() into hold,
 * which blocks itself on every entry; approach, serviceDelay and mode_check then run in turn, and
 * mode_check sends stop-leave pedestrians straight to out and stop-pass-leave pedestrians into
 * go_along_shape. Hold opens again only when a RelaxationTimer fires and calls
 * on_RelaxationTimer_xjal, which unblocks it and calls onBecomeIdle. The drawn durations, the
 * served pedestrian, the target pixels and a map from pedestrian to end pixel are shared by these
 * steps. Cancellation collects pedestrians from the internal output ports and routes them through
 * entityCCL to the ccl port, and the rest of the class draws the block's icon, ports and
 * inspectable elements.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePixel;
import com.miremex.libraries.enterprise.Enter;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.Hold;
import com.miremex.libraries.enterprise.SelectOutput;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the pedestrian type carried by every child block, and the child callbacks cast their
 * argument to T before passing it to the hooks below, so pedestrians sent into this block are
 * expected to be of that type.
 */
public class PedCmdService<T extends Ped> extends PedAgentBase {

    /**
     * Holds the mode, compared against STOP_LEAVE (0, the default) and STOP_PASS_LEAVE (1).
     * startService, placePixels and isStopLeave each read it when they run, so a change takes
     * effect for the next pedestrian to reach those steps. toString labels every value other than
     * STOP_LEAVE as stop-pass-leave.
     */
    public int type;
    /**
     * The line pedestrians walk along in stop-pass-leave mode; in stop-leave mode only its
     * midpoint is used, as the stop point. placePixels reads its global start and its dx and dy
     * extent, and onFactStartup adds it to the environment when it is non-null.
     */
    public ShapeLine serviceShape;
    /**
     * Drawn once per pedestrian in startService. The default is uniform between 2 and 3 seconds.
     */
    public double service(T ped)
    {
                // The value is stored in serviceDuration and later returned as the wait of
                // serviceDelay through getServiceDuration, so it is fixed for the pedestrian
                // before it even starts walking to the stop point.
                return uniform(2*second(),3*second());
    }
    /**
     * Drawn once per pedestrian in startService. With 0, hold is unblocked by a timer at the same
     * model time the recovery starts.
     */
    public double recoveryTime(T ped)
    {
                // The result becomes recoveryDelay, which every RelaxationTimer created for this
                // pedestrian uses, including a timer started by cancel().
                return 0;
    }
    /**
     * Matters only in stop-pass-leave mode. Stop-leave always starts the recovery as the
     * pedestrian exits service.
     */
    public boolean waitForPedToExit;
    /**
     * Hook for model code, called from startService each time a pedestrian is admitted to hold.
     * Empty by default.
     */
    public void onEnter(T ped)
    {
                
    }
    /**
     * Called through beginPedService when the pedestrian enters serviceDelay, which happens only
     * after approach has brought it within the reach tolerance of frontPixel.
     */
    public void onBeginService(T ped)
    {
                
    }
    /**
     * Called through endPedService when the pedestrian leaves serviceDelay after its drawn service
     * duration, before mode_check chooses the exit route.
     */
    public void onEndService(T ped)
    {
                
    }
    /**
     * Called as the pedestrian leaves the block: from finishPedExit in stop-leave mode, and from
     * exitPedService after the walk along the shape in stop-pass-leave mode.
     */
    public void onExit(T ped)
    {
                
    }
    /**
     * Called from every cancel path: cancelServedPed, abortPed and dropPed for pedestrians
     * cancelled inside approach, serviceDelay or go_along_shape, and cancelPedOnly for pedestrians
     * routed through entityCCL.
     */
    public void onCancel(T ped)
    {
                
    }
    /**
     * Called from on_RelaxationTimer_xjal once hold has been unblocked, and from ping() whenever
     * hold is not blocked.
     */
    public void onBecomeIdle()
    {
                
    }
    /**
     * Consulted only in stop-pass-leave mode, when the end pixels are placed.
     */
    public boolean straightDirection(T ped)
    {
                // Returning false makes placePixels reverse the walk, so the pedestrian is brought
                // to the shape's end and walks back to its start.
                return true;
    }
    /**
     * The value reaches approach as its targetReachTolerance through getReachTolerance, and is
     * asked once per pedestrian, so it may differ between pedestrians. go_along_shape keeps its
     * own default tolerance.
     */
    public double serviceReachTolerance(T ped)
    {
                return 0.1;
    }
    
    /**
     * Null until the first getParameterNames call fills it.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    
    /**
     * Drawn by recoveryTime in startService. Every timer created until the next admission uses
     * this value, whether it comes from the normal exit or from cancel().
     */
    private double recoveryDelay;
    /**
     * Drawn by service in startService and read by serviceDelay's delay. It is overwritten only
     * when the next pedestrian enters hold, which cannot happen while hold stays blocked.
     */
    private double serviceDuration;
    /**
     * The pedestrian most recently admitted through hold, compared by identity in cancel and
     * cancelGroup to decide whether a recovery timer must be started. startRelaxationTimer sets it
     * back to null.
     */
    private T servedPed;
    /**
     * Target of approach: the stop point in stop-leave mode, or the end of the shape where the
     * walk begins in stop-pass-leave mode.
     */
    private ShapePixel frontPixel;
    /**
     * In stop-pass-leave mode placePixels sets it to the end of the shape opposite frontPixel.
     */
    private ShapePixel backPixel;
    /**
     * Fixed at the shape's start on the first stop-pass-leave placement; it is the walk target for
     * pedestrians walking in reverse.
     */
    private ShapePixel startPixel;
    /**
     * Fixed at the shape's end on the first stop-pass-leave placement; it is the walk target for
     * pedestrians walking in straight direction.
     */
    private ShapePixel endPixel;
    /**
     * A scratch list for one cancel pass. It is never kept between calls.
     */
    private transient ArrayList<Entity> cclEntities = new ArrayList<Entity>();
    /**
     * Maps each pedestrian to the end pixel it walks to. Entries are added only in stop-pass-leave
     * mode and removed on exit or cancel.
     */
    private HashMap<T, ShapePixel> pedPixels = new HashMap<T, ShapePixel>();
    
    /**
     * The two values of type. STOP_LEAVE equals the default returned by _type_DefaultValue_xjal.
     */
    public static final int STOP_LEAVE = 0;
    public static final int STOP_PASS_LEAVE = 1;
    
    
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;
    /**
     * Entry port, mapped to hold.in in doCreate.
     */
    public Port<Object,Object> in = new Port<Object,Object>(this);
    /**
     * Exit port, mapped in doCreate to both mode_check.outT and go_along_shape.out, so both modes
     * leave through it.
     */
    public Port<Object,Object> out = new Port<Object,Object>(this);
    /**
     * Cancellation exit, mapped in doCreate to the ccl ports of approach, serviceDelay and
     * go_along_shape and to entityCCL.out.
     */
    public Port<Object,Object> ccl = new Port<Object,Object>(this);
    @MireMexInternalCodegenAPI
    private static short unusedShort = 0;

    
    /**
     * Gate in front of the service. It is blocked on each entry in startService and unblocked only
     * in on_RelaxationTimer_xjal.
     */
    public Hold<T> hold;
    /**
     * Walks the admitted pedestrian to frontPixel with obstacles ignored.
     */
    public PedCmdGoTo<T> approach;
    /**
     * Keeps the pedestrian at the stop point for serviceDuration and fires the begin and end
     * hooks.
     */
    public PedCmdWait<T> serviceDelay;
    /**
     * Splits pedestrians by mode after service: true goes to out, false goes on to go_along_shape.
     */
    public SelectOutput<T> mode_check;
    /**
     * Walks stop-pass-leave pedestrians from frontPixel to the end pixel stored for them in
     * pedPixels.
     */
    public PedCmdGoTo<T> go_along_shape;
    /**
     * Entry used by take(); it resets the pedestrian's command state and passes it on to hold.
     */
    public Enter<T> enter;
    /**
     * Receives pedestrians collected from internal output ports during a cancel, fires onCancel
     * for each and sends them to ccl.
     */
    public Enter<T> entityCCL;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -8466580658000892103L;
    
    @MireMexInternalCodegenAPI
	public int _type_DefaultValue_xjal(){
        return 0;
    }
    
    @MireMexInternalCodegenAPI
    private static void initTypeStatics(){
    
    }
    
    /**
     * Assigning the current value returns early, so onChange runs only on a real change. The other
     * two setters follow the same rule.
     */
    public void set_type(int value) {
        if (value == type) return;
    
        // Only the field changes here; no pixel is moved, and the new mode is applied from the
        // next startService onward.
        type = value;
        onChange();
    }
    
    private void onTypeChanged() {
    
    }
    
    @MireMexInternalCodegenAPI
	public ShapeLine _serviceShape_DefaultValue_xjal(){
        return null;
    }
    
    @MireMexInternalCodegenAPI
    private static void initServiceShapeStatics(){
    
    }
    
    public void set_serviceShape(ShapeLine value) {
        if (value == serviceShape) return;
    
        // The new shape is not added to the environment and no pixel is moved here; onFactStartup
        // and startService are the only callers of placePixels.
        serviceShape = value;
        onChange();
    }
    
    private void onServiceShapeChanged() {
    
    }
    
    @MireMexInternalCodegenAPI
	public boolean _waitForPedToExit_DefaultValue_xjal(){
        return false;
    }
    
    @MireMexInternalCodegenAPI
    private static void initWaitForPedToExitStatics(){
    
    }
    
    public void set_waitForPedToExit(boolean value) {
        if (value == waitForPedToExit) return;
    
        // startRelaxationTimer and exitPedService both read this field at the moment they run, not
        // the value it had when the pedestrian was admitted.
        waitForPedToExit = value;
        onChange();
    }
    
    private void onWaitForPedToExitChanged() {
    
    }
    
    @Override
    public void setParametersToDefaultValues(){
        // The superclass defaults are applied first; the three fields are then assigned directly,
        // bypassing the setters, so onChange is not called.
        super.setParametersToDefaultValues();
        type = _type_DefaultValue_xjal();
        serviceShape = _serviceShape_DefaultValue_xjal();
        waitForPedToExit = _waitForPedToExit_DefaultValue_xjal();
    }
    
    @Override
    public boolean setParameter(String parameterName, Object value, boolean useSetter) {
        // useSetter picks between the change-checking setter and a plain assignment. type accepts
        // any Number and is narrowed with intValue, so a Double of 1.7 becomes 1. A null value
        // throws when unboxed for type or waitForPedToExit, while for serviceShape it is stored.
        // Names not matched here are passed to the superclass.
        switch(parameterName) {
            case "type":
                if (useSetter) 
                    set_type(((Number)value).intValue());
                else 
                    type = ((Number)value).intValue();
                return true;
            
            case "serviceShape":
                if (useSetter) 
                    set_serviceShape((ShapeLine)value);
                else 
                    serviceShape = (ShapeLine)value;
                return true;
            
            case "waitForPedToExit":
                if (useSetter) 
                    set_waitForPedToExit((Boolean)value);
                else 
                    waitForPedToExit = (Boolean)value;
                return true;
            
        }
        return super.setParameter(parameterName, value, useSetter);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameter(String parameterName) {
        // The method's own type parameter T shadows the class's pedestrian type. Primitive fields
        // are boxed before the unchecked cast, so the caller must expect Integer, ShapeLine or
        // Boolean, or a ClassCastException occurs where the result is used.
        switch(parameterName) {
            case "type":
                return (T)Integer.valueOf(type);
            case "serviceShape":
                return (T)(serviceShape);
            case "waitForPedToExit":
                return (T)Boolean.valueOf(waitForPedToExit);
        }
        return super.getParameter(parameterName);
    }
    
    /**
     * The list is built once and cached in a static field, shared by every instance of this class.
     */
    @Override
    public String [] getParameterNames() {
        if (parameterNames == null) {
            // Superclass names come first, followed by this class's three names in a fixed order.
            List<String> paramList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            paramList.add("type");
            paramList.add("serviceShape");
            paramList.add("waitForPedToExit");
            parameterNames = paramList.toArray(new String[paramList.size()]);
        }
        return parameterNames;
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built once per class and cached statically, like the parameter names.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedCmdService.class);
        }
        return elementDescriptors;
    }
    
    /**
     * Each call schedules a new timer. Even with a delay of 0, hold is unblocked only when the
     * event fires, not inside this call.
     */
    public RelaxationTimer create_RelaxationTimer(double delay) {
        return new RelaxationTimer<T>(this, delay);
    }
    
    /**
     * Same as the one-argument form, but the delay is given in the stated time units.
     */
    public RelaxationTimer create_RelaxationTimer(double delay, com.miremex.engine.TimeUnits units) {
        return new RelaxationTimer<T>(this, delay, units);
    }
    
    @SuppressWarnings("unused")
	@MireMexInternalAPI
    public RelaxationTimer create_RelaxationTimer_absoluteTime_xjal(double delay) {
        // Passes true as the timer's absoluteTime flag instead of the false used by the other
        // overloads.
        return new RelaxationTimer<T>(this, delay, true);
    }
    
    /**
     * Invoked when a relaxation timer fires. Unblocking hold before onBecomeIdle means isIdle()
     * already returns true inside that callback.
     */
    @MireMexInternalCodegenAPI
    public void on_RelaxationTimer_xjal() {
       hold.setBlocked(false); onBecomeIdle(); 
    }
    
    @Override	
    public String getNameOf(Agent agent) {
        // Children are matched by identity in the order they are declared; any other agent is
        // named by the superclass.
        if (agent == hold) {
    		return "hold";
    	}
        if (agent == approach) {
    		return "approach";
    	}
        if (agent == serviceDelay) {
    		return "serviceDelay";
    	}
        if (agent == mode_check) {
    		return "mode_check";
    	}
        if (agent == go_along_shape) {
    		return "go_along_shape";
    	}
        if (agent == enter) {
    		return "enter";
    	}
        if (agent == entityCCL) {
    		return "entityCCL";
    	}
    	return super.getNameOf(agent);
    }
    
    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }
    
    @Override
    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }
    
    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }
    
    /**
     * Only Hold's own defaults are applied here; this block changes the blocked state at run time
     * through setBlocked.
     */
    private static void setHoldDefaults(Hold agent) {
        agent.mode = agent._mode_DefaultValue_xjal();
        agent.nEntitiesForSelfBlock = agent._nEntitiesForSelfBlock_DefaultValue_xjal();
        agent.initiallyBlocked = agent._initiallyBlocked_DefaultValue_xjal();
    }
    
    private Hold<T> newHold() {
        // An anonymous Hold whose onEnter starts the service for each pedestrian that passes in.
        return new Hold<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                // Each child block returns false here, so none of them writes to the database log.
                return false;
            }
    
            @Override
            public final void onEnter(Entity entity) {
                    // startService is the only place hold is blocked, and it runs for every
                    // pedestrian that enters.
                    startService((T)entity);
            }
    
        };
    }
    
    private void applyHoldParameters(Hold<T> agent) {
        setHoldDefaults(agent);
    }
    
    @MireMexInternalCodegenAPI
    private void createHoldAt(Hold<T> agent) {
        createHold(agent);
    }
    
    @MireMexInternalCodegenAPI
    private static void createHold(Hold agent) {
        agent.create();
    }
    
    /**
     * ignoreObstacles is forced true so the walk to the stop point is not routed around obstacles;
     * fallToLineAt and enableApproachEvent keep the defaults of PedCmdGoTo.
     */
    private static void setApproachDefaults(PedCmdGoTo agent) {
        agent.ignoreObstacles = true;
        agent.fallToLineAt = agent._fallToLineAt_DefaultValue_xjal();
        agent.enableApproachEvent = agent._enableApproachEvent_DefaultValue_xjal();
    }
    
    private PedCmdGoTo<T> newApproach() {
        // An anonymous PedCmdGoTo aimed at frontPixel, whose cancel handler clears the
        // per-pedestrian state of this block.
        return new PedCmdGoTo<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                return false;
            }
    
            // Every pedestrian approaches frontPixel, which startService repositions for each
            // pedestrian in stop-pass-leave mode.
            @Override
            public final Shape destination(Ped ped) {
                    return getFrontPixel();
            }
    
            @Override
            public final double targetReachTolerance(Ped ped) {
                    // The tolerance is asked per pedestrian, so serviceReachTolerance may depend
                    // on the pedestrian.
                    return getReachTolerance((T)ped);
            }
    
            @Override
            public final void onCancel(Ped ped) {
                    // A pedestrian cancelled while approaching already has any pedPixels entry
                    // made in startService, so cancelServedPed removes it.
                    cancelServedPed((T)ped);
            }
    
        };
    }
    
    private void applyApproachParameters(PedCmdGoTo<T> agent) {
        setApproachDefaults(agent);
    }
    
    @MireMexInternalCodegenAPI
    private void createApproachAt(PedCmdGoTo<T> agent) {
        createApproach(agent);
    }
    
    @MireMexInternalCodegenAPI
    private static void createApproach(PedCmdGoTo agent) {
        agent.create();
    }
    
    private static void setServiceDelayDefaults(PedCmdWait agent) {
        // Only the wait type default is applied; the actual length comes from the delay override
        // below.
        agent.type = agent._type_DefaultValue_xjal();
    }
    
    private PedCmdWait<T> newServiceDelay() {
        return new PedCmdWait<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                return false;
            }
    
            // This reuses the duration drawn in startService, so it is fixed from the moment the
            // pedestrian entered hold.
            @Override
            public final double delay(Ped ped) {
                    return getServiceDuration();
            }
    
            @Override
            public final void onEnter(Ped ped) {
                    // The pedestrian has reached the stop point when it enters this block, which
                    // is when onBeginService is reported.
                    beginPedService((T)ped);
            }
    
            @Override
            public final void onExit(Ped ped) {
                    // Runs when the drawn service time has passed, just before the pedestrian
                    // reaches mode_check.
                    endPedService((T)ped);
            }
    
            @Override
            public final void onCancel(Ped ped) {
                    // A pedestrian cancelled during its service loses its pedPixels entry here
                    // through abortPed.
                    abortPed((T)ped);
            }
    
        };
    }
    
    private void applyServiceDelayParameters(PedCmdWait<T> agent) {
        setServiceDelayDefaults(agent);
    }
    
    @MireMexInternalCodegenAPI
    private void createServiceDelayAt(PedCmdWait<T> agent) {
        createServiceDelay(agent);
    }
    
    @MireMexInternalCodegenAPI
    private static void createServiceDelay(PedCmdWait agent) {
        agent.create();
    }
    
    private static void setModeCheckDefaults(SelectOutput agent) {
        // With the flag false, condition is used as a plain true or false test, not as a
        // probability.
        agent.conditionIsProbabilistic = false;
    }
    
    private SelectOutput<T> newModeCheck() {
        return new SelectOutput<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                return false;
            }
    
            // True sends stop-leave pedestrians to outT, which is mapped straight to out.
            @Override
            public final boolean condition(Entity entity) {
                    return isStopLeave();
            }
    
            @Override
            public final void onExitTrue(Entity entity) {
                    // Runs only for pedestrians leaving through outT, that is, stop-leave
                    // pedestrians on their way out.
                    finishPedExit((T)entity);
            }
    
        };
    }
    
    private void applyModeCheckParameters(SelectOutput<T> agent) {
        setModeCheckDefaults(agent);
    }
    
    @MireMexInternalCodegenAPI
    private void createModeCheckAt(SelectOutput<T> agent) {
        createModeCheck(agent);
    }
    
    @MireMexInternalCodegenAPI
    private static void createModeCheck(SelectOutput agent) {
        agent.create();
    }
    
    private static void setGoAlongShapeDefaults(PedCmdGoTo agent) {
        // Same settings as approach: the walk along the shape ignores obstacles.
        agent.ignoreObstacles = true;
        agent.fallToLineAt = agent._fallToLineAt_DefaultValue_xjal();
        agent.enableApproachEvent = agent._enableApproachEvent_DefaultValue_xjal();
    }
    
    private PedCmdGoTo<T> newGoAlongShape() {
        return new PedCmdGoTo<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                return false;
            }
    
            // Only stop-pass-leave pedestrians reach this block, through mode_check's false
            // branch. Their target is the end pixel recorded for them in placePixels.
            @Override
            public final Shape destination(Ped ped) {
                    return getPedShape((T)ped);
            }
    
            @Override
            public final void onEnter(Ped ped) {
                    // Fires as the pedestrian starts walking the shape; whether the recovery
                    // starts now depends on waitForPedToExit.
                    startRelaxationTimer();
            }
    
            @Override
            public final void onExit(Ped ped) {
                    // Runs when the pedestrian reaches its end pixel and leaves through out.
                    exitPedService((T)ped);
            }
    
            @Override
            public final void onCancel(Ped ped) {
                    // A pedestrian cancelled while walking loses its pedPixels entry here through
                    // dropPed.
                    dropPed((T)ped);
            }
    
        };
    }
    
    private void applyGoAlongShapeParameters(PedCmdGoTo<T> agent) {
        setGoAlongShapeDefaults(agent);
    }
    
    @MireMexInternalCodegenAPI
    private void createGoAlongShapeAt(PedCmdGoTo<T> agent) {
        createGoAlongShape(agent);
    }
    
    @MireMexInternalCodegenAPI
    private static void createGoAlongShape(PedCmdGoTo agent) {
        agent.create();
    }
    
    private Enter<T> newEnter() {
        return new Enter<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                return false;
            }
    
            @Override
            public final void onEnter(Entity entity) {
                    // Pedestrians handed in by take() get their command state reset before they
                    // reach hold.
                    resetPed((Ped)entity);
            }
    
        };
    }
    
    private void applyEnterParameters(Enter<T> agent) {
    
    }
    
    @MireMexInternalCodegenAPI
    private void createEnterAt(Enter<T> agent) {
        createEnter(agent);
    }
    
    private static void initEnterStatics() {
        
    }
    
    @MireMexInternalCodegenAPI
    private static void createEnter(Enter agent) {
        agent.create();
    }
    
    private Enter<T> newEntityCCL() {
        return new Enter<T>(getEngine(), this, null) {
    
            @MireMexInternalCodegenAPI
            @Override
            public final boolean isLoggingToDB(LoggingType type) {
                return false;
            }
    
            @Override
            public final void onEnter(Entity entity) {
                    // Only the onCancel hook runs here; entityCCL's output then takes the
                    // pedestrian to ccl.
                    cancelPedOnly((T)entity);
            }
    
        };
    }
    
    private void applyEntityCCLParameters(Enter<T> agent) {
    
    }
    
    @MireMexInternalCodegenAPI
    private void createEntityCCLAt(Enter<T> agent) {
        createEntityCCL(agent);
    }
    
    private static void initEntityCCLStatics() {
        
    }
    
    @MireMexInternalCodegenAPI
    private static void createEntityCCL(Enter agent) {
        agent.create();
    }
    
    /**
     * Runs when a pedestrian enters hold. Blocking hold first keeps every later pedestrian out
     * until the relaxation timer unblocks it, so only one pedestrian at a time is between hold and
     * the end of its recovery.
     */
    private void startService(T ped) {
        hold.setBlocked(true);
        // onEnter runs before service() and recoveryTime() are evaluated, so values it sets can
        // influence both results.
        onEnter(ped);
        // These two fields keep the values for this pedestrian until the next admission, which
        // hold prevents until the recovery timer has fired.
        serviceDuration = service(ped);
        recoveryDelay = recoveryTime(ped);
        // Only stop-pass-leave needs the end pixels. This call dereferences serviceShape, so the
        // shape must be set for that mode.
        if (type==STOP_PASS_LEAVE) placePixels(ped, straightDirection(ped));
    
        // servedPed is what cancel() compares against to decide whether the recovery timer has to
        // be started. It is cleared only when startRelaxationTimer() starts the recovery early.
        servedPed = ped;
    }
    
    /**
     * Package-level accessor used by approach's destination; the object is created in
     * createShapePixels and moved by placePixels.
     */
    final Shape getFrontPixel() {
        return frontPixel;
    }
    
    private double getReachTolerance(T ped) {
        return serviceReachTolerance(ped);
    }
    
    /**
     * Cancel handler for approach: the hook runs first, then the pedestrian's pedPixels entry is
     * dropped.
     */
    private void cancelServedPed(T ped) {
        onCancel(ped);
        removePedPixel(ped);
    
    }
    
    /**
     * Read by serviceDelay's delay override when the pedestrian enters service.
     */
    final double getServiceDuration() {
        return serviceDuration;
    }
    
    /**
     * Forwards serviceDelay's enter event to the onBeginService hook.
     */
    private void beginPedService(T ped) {
        onBeginService(ped);
    
    }
    
    /**
     * Forwards serviceDelay's exit event to the onEndService hook.
     */
    private void endPedService(T ped) {
        onEndService(ped);
    
    }
    
    /**
     * Cancel handler for serviceDelay, with the same two steps as cancelServedPed.
     */
    private void abortPed(T ped) {
        onCancel(ped);
        removePedPixel(ped);
    }
    
    /**
     * Used as mode_check's condition, so stop-leave pedestrians take the true branch.
     */
    final boolean isStopLeave() {
        return type==STOP_LEAVE;
    }
    
    /**
     * This is the stop-leave exit. Here the recovery timer always starts when the pedestrian
     * leaves service, whatever waitForPedToExit says.
     */
    private void finishPedExit(T ped) {
        onExit(ped);
        // recoveryDelay still holds the value drawn for this pedestrian, since hold stays blocked
        // until this timer fires.
        create_RelaxationTimer(recoveryDelay);
        // No pedPixels entry is made for stop-leave pedestrians in startService, so this removal
        // normally finds nothing.
        removePedPixel(ped);
    
    }
    
    /**
     * Returns the end pixel stored in placePixels, or null when the pedestrian has no entry.
     */
    private Shape getPedShape(T ped) {
        return findPedPixel(ped);
    }
    
    /**
     * Called when a pedestrian starts walking along the shape. With waitForPedToExit false the
     * recovery begins here, so the next pedestrian can be admitted while this one is still
     * passing.
     */
    final void startRelaxationTimer() {
        if (!waitForPedToExit) {
            create_RelaxationTimer(recoveryDelay);
            // Clearing servedPed means a later cancel of this pedestrian during its walk does not
            // schedule a second timer, since its recovery is already running.
            servedPed = null;
        }
    }
    
    /**
     * With waitForPedToExit true the recovery only starts once the pedestrian has left the shape.
     * Between this method and startRelaxationTimer(), exactly one of the two starts the timer for
     * a pedestrian that completes the walk.
     */
    final void exitPedService(T ped) {
        onExit(ped);
        // For exactly one timer per pedestrian, waitForPedToExit must have the same value here as
        // when startRelaxationTimer ran for this pedestrian.
        if (waitForPedToExit) create_RelaxationTimer(recoveryDelay);
        removePedPixel(ped);
    }
    
    /**
     * Cancel handler for go_along_shape: the hook runs, then the pedestrian's pedPixels entry is
     * dropped.
     */
    final void dropPed(T ped) {
        onCancel(ped);
        removePedPixel(ped);
    
    }
    
    /**
     * Static because it uses only the pedestrian passed in.
     */
    static void resetPed(Ped ped) {
        ped.resetCommandState();
    }
    
    /**
     * Used for pedestrians passing through entityCCL; only the hook runs, and pedPixels is left
     * unchanged.
     */
    final void cancelPedOnly(T ped) {
        onCancel(ped);
    
    }
    
    /**
     * Cancels one pedestrian, or, with a null argument as used by cancelAll(), every pedestrian in
     * the block.
     */
    public void cancel(Ped ped) {
        // a pedestrian of a group that is cancelled as a whole cancels the entire group
        if (ped != null && ped.isInGroup() && ped.group.cancelTogether) {
            // cancelGroup gathers and cancels every member and starts the timer itself, so this
            // method returns without reaching the served-pedestrian check below.
            cancelGroup(ped.group);
            return;
					} else {
        
            // Pedestrians gathered from these output ports are handed to entityCCL. Its onEnter
            // fires onCancel, and its output is mapped to the ccl port.
            collectPedEntities(enter.out, ped, cclEntities);
            collectPedEntities(approach.out, ped, cclEntities);
            collectPedEntities(serviceDelay.out, ped, cclEntities);
            collectPedEntities(mode_check.outF, ped, cclEntities);
            // The loop and the clear run only when something was collected.
            if (!cclEntities.isEmpty()) {
                for (Entity e : cclEntities) {
                    Ped p = (Ped)e;
                    p.prepareForCancel();
                    // entityCCL's onEnter calls cancelPedOnly, and its output then carries the
                    // pedestrian to ccl.
                    entityCCL.take((T)p);
                }
        
        
                // The scratch list is shared by cancel() and cancelGroup(), so it is emptied after
                // each use.
                cclEntities.clear();
            }
            // Cancelling inside these blocks runs their own onCancel handlers (cancelServedPed,
            // abortPed, dropPed), which also drop the pedestrian's entry in pedPixels.
            approach.cancel(ped);
            serviceDelay.cancel(ped);
            go_along_shape.cancel(ped);
        
        }
        // Removing the served pedestrian ends its service, so the recovery delay is started here
        // to unblock hold. With a null argument it starts whenever hold is blocked.
        if (hold.isBlocked() && (servedPed == ped || ped == null)) {
            // For example, if pedestrian A is being served and cancel(A) is called, A is removed
            // from serviceDelay and, because servedPed is A and hold is blocked, a timer with
            // recoveryDelay is scheduled; cancelling a pedestrian B while it walks, after
            // servedPed was cleared, schedules none.
            create_RelaxationTimer(recoveryDelay);
        }
    }
    
    /**
     * A null argument is ignored. Pedestrians taken here pass through enter, which resets their
     * command state before they reach hold.
     */
    public void take(T ped) {
        if (ped != null) enter.take(ped);
    }
    
    /**
     * Re-announces idleness without changing any state. It does nothing while a service or its
     * recovery is in progress.
     */
    public void ping() {
        if (!hold.isBlocked()) onBecomeIdle();
    }
    
    /**
     * The two GoTo children are driven by this block, so they run outside standalone mode and skip
     * owner validation. A given service shape is added to the environment and the pixels are
     * placed once, with no pedestrian and in straight direction.
     */
    @Override
    void onFactStartup() {
        approach.standaloneMode = false;
        go_along_shape.standaloneMode = false;
        approach.validateOwner = false;
        go_along_shape.validateOwner = false;
        if (serviceShape != null) {
            environment.addEnvShape(serviceShape);
            // ped is null, so no pedPixels entry is made: in stop-leave mode this places the stop
            // point, and in stop-pass-leave mode it creates startPixel and endPixel and sets
            // frontPixel and backPixel for straight direction.
            placePixels(null, true);
        }
    }
    
    /**
     * Counts pedestrians walking to the service point, being served, or walking along the shape.
     * Those waiting in front of the blocked hold are not included.
     */
    @Override
    public int size() {
        return approach.size() + serviceDelay.size() + go_along_shape.size();
    }
    
    // Places the target pixels at the middle (stop-leave) or at the ends (stop-pass-leave) of the service shape
    private void placePixels(T ped, boolean isStraightDir) {
        // Shape origin and offsets are converted to meters so every target below is computed in
        // one unit and turned back into pixels with toPixels. For example, a shape starting at
        // (10, 4) m with dx 6 and dy 0 puts the stop-leave target at (13, 4) m.
        double ax = toMeters(toGlobalX(serviceShape.getX(), serviceShape));
        double ay = toMeters(toGlobalY(serviceShape.getY(), serviceShape));
        double dx = toMeters(serviceShape.getDx());
        double dy = toMeters(serviceShape.getDy());
    
        // In stop-leave mode only frontPixel moves, to the midpoint of the shape. No
        // per-pedestrian pixel is recorded, so go_along_shape has nothing to look up in this mode.
        if (type == STOP_LEAVE) {
            frontPixel.setPos(toPixels(ax + 0.5*dx),toPixels(ay + 0.5*dy));
            // The stop-leave target is attached through the environment's tie handler right after
            // being moved, as the stop-pass-leave pixels are below.
            environment.getTieHandler().getTie(frontPixel).attach(frontPixel);
            return;
        }
    
    // startPixel and endPixel are created and positioned only on the first stop-pass-leave call.
    // Later calls reuse them at those first positions, even if the shape has been changed since.
    if (startPixel == null || endPixel == null) {
        // The first stop-pass-leave call may be the startup call made with no pedestrian.
        startPixel = new ShapePixel();
        startPixel.setPos(toPixels(ax), toPixels(ay));
        environment.getTieHandler().getTie(startPixel).attach(startPixel);

        endPixel = new ShapePixel();
        endPixel.setPos(toPixels(ax + dx), toPixels(ay + dy));
        environment.getTieHandler().getTie(endPixel).attach(endPixel);
    }

        // In straight direction the pedestrian is brought to the shape start (frontPixel) and then
        // walks to endPixel. Otherwise the two ends swap roles. For a shape from (0, 0) to (5, 0)
        // m, a straight pedestrian goes from x 0 to x 5 and a reversed one from x 5 to x 0.
        if (isStraightDir) {
            frontPixel.setPos(toPixels(ax), toPixels(ay));
            backPixel.setPos(toPixels(ax + dx), toPixels(ay + dy));
            // putPedPixel ignores a null pedestrian, so the startup call places the pixels without
            // mapping anyone.
            putPedPixel(ped, endPixel);
                } else {
            backPixel.setPos(toPixels(ax), toPixels(ay));
            frontPixel.setPos(toPixels(ax + dx), toPixels(ay + dy));
            // A pedestrian walking in reverse ends at the shape's start, so startPixel is stored
            // as its target.
            putPedPixel(ped, startPixel);
                    }
                        // Both repositioned pixels are attached again through the environment's
                        // tie handler after every move.
                        environment.getTieHandler().getTie(frontPixel).attach(frontPixel);
        environment.getTieHandler().getTie(backPixel).attach(backPixel);
    
    }
    
    /**
     * The block is idle exactly when hold is not blocked, which spans both the service and the
     * recovery delay that follows it.
     */
    public boolean isIdle() {
        if (hold.isBlocked()) return false;
        return true;
    }
    
    public void cancelAll() {
        // null selects every pedestrian in cancel, which also schedules a recovery timer whenever
        // hold is blocked.
        cancel(null);
    }
    
    @Override
    public String toString() {
        // The message is built from the full name, a mode label and the current size(); any type
        // other than STOP_LEAVE is labelled stop-pass-leave.
        return Messages.formatMessage("CMD_SERVICE_TOSTRING",
            getFullName(),
            Messages.lookupMessage(type == STOP_LEAVE ? "CMD_SERVICE_TYPE_STOP_LEAVE" : "CMD_SERVICE_TYPE_STOP_PASS_LEAVE"),
            size()
        );
    }
    
    /**
     * Follows the same sequence as cancel() for every member of the group. The recovery timer
     * starts only if one of the members is the pedestrian being served.
     */
    private void cancelGroup(Group group) {
        boolean groupIsUnderService = false;
        for (Ped ped : group) {
            // The flag accumulates with |= so a match on any member keeps it true.
            groupIsUnderService |= (servedPed == ped);
        
            // cclEntities is filled from all members first and handed to entityCCL in one pass
            // after the loop.
            collectPedEntities(enter.out, ped, cclEntities);
        
            collectPedEntities(approach.out, ped, cclEntities);
            collectPedEntities(serviceDelay.out, ped, cclEntities);
            collectPedEntities(mode_check.outF, ped, cclEntities);
        
        }
        if (!cclEntities.isEmpty()) {
            for (Entity e : cclEntities) {
                Ped p = (Ped)e;
                p.prepareForCancel();
                entityCCL.take((T)p);
            }
            cclEntities.clear();
        }
        // Each of the three child blocks cancels the whole group in one call, running its own
        // cancel handler for each member it holds.
        approach.cancelGroup(group);
    
        serviceDelay.cancelGroup(group);
        go_along_shape.cancelGroup(group);
    
        if (hold.isBlocked() && groupIsUnderService) {
            // For example, in a group of three where the second member is servedPed, the flag
            // becomes true on the second iteration and stays true through the third, so one timer
            // is scheduled.
            create_RelaxationTimer(recoveryDelay);
        }
    }
    
    private void putPedPixel(T ped, ShapePixel pixel){
        if (ped == null) return;
        // A pedestrian that enters again replaces its earlier entry with the new pixel.
        pedPixels.put(ped, pixel);
    }
    
    private void removePedPixel(T ped) {
        // Removing a pedestrian that has no entry leaves the map unchanged.
        pedPixels.remove(ped);
    }
    
    private ShapePixel findPedPixel(T ped) {
        // Null when the pedestrian has no entry.
        return pedPixels.get(ped);
    }
    
    
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }
    
    /**
     * Identifiers of the icon shapes; the presentation methods below switch on them to supply
     * geometry, colours, text and fonts.
     */
    private static final int polyline6ShapeId = 1;
    private static final int line2ShapeId = 2;
    private static final int lineShapeId = 3;
    private static final int polyline1ShapeId = 4;
    private static final int polyline3ShapeId = 5;
    private static final int polyline5ShapeId = 6;
    private static final int ovalShapeId = 7;
    private static final int textShapeId = 8;
    private static final int text1ShapeId = 9;
    private static final int text2ShapeId = 10;
    private static final int text3ShapeId = 11;
    private static final int line1ShapeId = 12;
    @MireMexInternalCodegenAPI
    private static final int unusedShapeId = 13;
    
    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroupIds = {};
    private static final int unusedCount = 0;
    @MireMexInternalCodegenAPI
    private static int[] allShapeIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    private static final int noShapeId = -1;
    
    @MireMexInternalCodegenAPI
    private static Font textFont = new Font("SansSerif", Font.PLAIN, 8);
    @MireMexInternalCodegenAPI
    private static Font text1Font = textFont;
    @MireMexInternalCodegenAPI
    private static Font text2Font = textFont;
    @MireMexInternalCodegenAPI
    private static Font text3Font = textFont;
    
    @MireMexInternalCodegenAPI
    private static double[] initPolyline6PointsDx() {
        // Five x offsets that pair with the five y offsets of polyline6; isShapeClosed joins the
        // last point back to the first.
        return new double[] {
            0,
            0,
            19,
            24,
            19
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline6PointsDx = initPolyline6PointsDx();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline6PointsDy() {
        return new double[] {
            0,
            16,
            16,
            8,
            0
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline6PointsDy = initPolyline6PointsDy();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline1PointsDx() {
        // polyline1 and polyline3 share these x offsets, and their y offsets are mirror images, 2
        // against -2.
        return new double[] {
            0,
            2,
            12,
            14
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline1PointsDx = initPolyline1PointsDx();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline1PointsDy() {
        return new double[] {
            0,
            2,
            2,
            0
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline1PointsDy = initPolyline1PointsDy();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline3PointsDx() {
        return new double[] {
            0,
            2,
            12,
            14
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDx = initPolyline3PointsDx();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline3PointsDy() {
        return new double[] {
            0,
            -2,
            -2,
            0
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDy = initPolyline3PointsDy();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline5PointsDx() {
        // First and last points are both at the origin, so the four points return to where they
        // start.
        return new double[] {
            0,
            -5,
            -5,
            0
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline5PointsDx = initPolyline5PointsDx();
    @MireMexInternalCodegenAPI
    private static double[] initPolyline5PointsDy() {
        return new double[] {
            0,
            -3,
            3,
            0
        };
    }
    @MireMexInternalCodegenAPI
    private static double[] polyline5PointsDy = initPolyline5PointsDy();

    
    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shapeId, int mod, double mouseX, double mouseY) {
        // A click on polyline6 is consumed here; clicks on any other shape go to the superclass.
        switch (shapeId) {
        case polyline6ShapeId:
            return true;
        }
        return super.onShapeClick(shapeId, mod, mouseX, mouseY);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public int[] getShapeGroupContent(int shapeId) {
        // -1 yields the full list of shape ids and 0 yields an empty one; any other id is handled
        // by the superclass.
        switch (shapeId) {
        case noShapeId:
            return allShapeIds;
        case unusedCount:
            return emptyShapeGroupIds;
        default:
            return super.getShapeGroupContent(shapeId);
        }
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape(int shapeId) {
        switch (shapeId) {
        case polyline6ShapeId:
            return "polyline6";
        case line2ShapeId:
            return "line2";
        case lineShapeId:
            return "line";
        case polyline1ShapeId:
            return "polyline1";
        case polyline3ShapeId:
            return "polyline3";
        case polyline5ShapeId:
            return "polyline5";
        case ovalShapeId:
            return "oval";
        case textShapeId:
            return "text";
        case text1ShapeId:
            return "text1";
        case text2ShapeId:
            return "text2";
        case text3ShapeId:
            return "text3";
        case line1ShapeId:
            return "line1";
        }
        return super.getNameOfShape(shapeId);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.engine.presentation.ShapeType getShapeType(int shapeId) {
        // Both group ids, -1 and 0, are reported as SHAPE_GROUP.
        switch (shapeId) {
        case polyline6ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_POLYLINE;
        case line2ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
        case lineShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
        case polyline1ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_POLYLINE;
        case polyline3ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_POLYLINE;
        case polyline5ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_POLYLINE;
        case ovalShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_OVAL;
        case textShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
        case text1ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
        case text2ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
        case text3ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
        case line1ShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
        case noShapeId:
            return com.miremex.engine.presentation.ShapeType.SHAPE_GROUP;
        case unusedCount:
            return com.miremex.engine.presentation.ShapeType.SHAPE_GROUP;
        }
        return super.getShapeType(shapeId);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeX(int shapeId, int index) {
        // Each shape has one fixed position here, and index is ignored for them.
        switch (shapeId) {
        case polyline6ShapeId:
            return 663;
        case line2ShapeId:
            return 665;
        case lineShapeId:
            return 650;
        case polyline1ShapeId:
            return 666;
        case polyline3ShapeId:
            return 666;
        case polyline5ShapeId:
            return 685;
        case ovalShapeId:
            return 673;
        case textShapeId:
            return 650;
        case text1ShapeId:
            return 700;
        case text2ShapeId:
            return 685;
        case text3ShapeId:
            return 660;
        case line1ShapeId:
            return 689;
        }
        return super.getShapeX(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeY(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            return 242;
        case line2ShapeId:
            return 250;
        case lineShapeId:
            return 250;
        case polyline1ShapeId:
            return 244;
        case polyline3ShapeId:
            return 256;
        case polyline5ShapeId:
            return 250;
        case ovalShapeId:
            return 250;
        case textShapeId:
            return 255;
        case text1ShapeId:
            return 255;
        case text2ShapeId:
            return 260;
        case text3ShapeId:
            return 260;
        case line1ShapeId:
            return 250;
        }
        return super.getShapeY(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Color getShapeLineColor(int shapeId, int index) {
        // polyline6 follows the block's icon line colour, while polyline5 and oval return null for
        // the line colour.
        switch (shapeId) {
        case polyline6ShapeId:
            return getIconLineColor();
        case line2ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.black;
        case lineShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.black;
        case polyline1ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.darkOliveGreen;
        case polyline3ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.darkOliveGreen;
        case polyline5ShapeId:
            return null;
        case ovalShapeId:
            return null;
        case line1ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.black;
        }
        return super.getShapeLineColor(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Color getShapeFillColor(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            // The icon is filled only while size() is non-zero.
            return (size() == 0) ? null : com.miremex.engine.presentation.UtilitiesColor.YELLOW_GREEN;
        case line2ShapeId:
            // Shapes that break out of the switch take the superclass fill colour.
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.black;
        case ovalShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.darkOliveGreen;
        case textShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
        case text1ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
        case text2ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
        case text3ShapeId:
            return com.miremex.engine.presentation.UtilitiesColor.black;
        case line1ShapeId:
            break;
        }
        return super.getShapeFillColor(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.engine.presentation.LineStyle getShapeLineStyle(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case line2ShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case lineShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case polyline1ShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case polyline3ShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case polyline5ShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case ovalShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        case line1ShapeId:
            return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
        }
        return super.getShapeLineStyle(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineWidth(int shapeId, int index) {
        // Only polyline6 supplies its own width, from the icon settings; every other shape takes
        // the superclass value.
        switch (shapeId) {
        case polyline6ShapeId:
            return getIconLineWidth();
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapeLineWidth(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDx(int shapeId, int index) {
        // line and line1 are 11 long and line2 is 18, and the dy values below make all three
        // horizontal.
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            return 18;
        case lineShapeId:
            return 11;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            return 11;
        }
        return super.getShapeLineDx(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDy(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            return 0;
        case lineShapeId:
            return 0;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            return 0;
        }
        return super.getShapeLineDy(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeWidth(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            // Width and height of 6 match the radius of 3 returned by getShapeRadiusX.
            return 6;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapeWidth(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeHeight(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            return 6;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapeHeight(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusX(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            return 3;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapeRadiusX(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusY(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            // Returning the X radius makes the oval a circle of radius 3, matching its width and
            // height of 6.
            return getShapeRadiusX(shapeId, index);
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapeRadiusY(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public int getShapeNPoints(int shapeId, int index) {
        // The counts match the lengths of the point arrays: 5 for polyline6 and 4 for each of the
        // others.
        switch (shapeId) {
        case polyline6ShapeId:
            return 5;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            return 4;
        case polyline3ShapeId:
            return 4;
        case polyline5ShapeId:
            return 4;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapeNPoints(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public boolean isShapeClosed(int shapeId, int index) {
        // polyline6 is the only shape closed here.
        switch (shapeId) {
        case polyline6ShapeId:
            return true;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.isShapeClosed(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double[] getShapePointsDx(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            return polyline6PointsDx;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            return polyline1PointsDx;
        case polyline3ShapeId:
            return polyline3PointsDx;
        case polyline5ShapeId:
            return polyline5PointsDx;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapePointsDx(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public double[] getShapePointsDy(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            return polyline6PointsDy;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            return polyline1PointsDy;
        case polyline3ShapeId:
            return polyline3PointsDy;
        case polyline5ShapeId:
            return polyline5PointsDy;
        case ovalShapeId:
            break;
        case textShapeId:
            break;
        case text1ShapeId:
            break;
        case text2ShapeId:
            break;
        case text3ShapeId:
            break;
        case line1ShapeId:
            break;
        }
        return super.getShapePointsDy(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Object getShapeText(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            // hold.in also receives pedestrians from enter, so the count of enter.out is
            // subtracted from it.
            return format(hold.in.count() - enter.out.count());
        case text1ShapeId:
            // Both exit routes feed the out port, so their counts are summed.
            return format(mode_check.outT.count() + go_along_shape.out.count());
        case text2ShapeId:
            // This sums cancellations from the three blocks mapped to ccl. Pedestrians routed
            // through entityCCL are not part of this figure.
            return format(approach.ccl.count() + serviceDelay.ccl.count() + go_along_shape.ccl.count());
        case text3ShapeId:
            // Same value as size(): pedestrians approaching, being served or walking the shape.
            return format(size());
        case line1ShapeId:
            break;
        }
        return super.getShapeText(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Font getShapeFont(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            // The four text shapes share one font object through textFont.
            return textFont;
        case text1ShapeId:
            return text1Font;
        case text2ShapeId:
            return text2Font;
        case text3ShapeId:
            return text3Font;
        case line1ShapeId:
            break;
        }
        return super.getShapeFont(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.engine.presentation.TextAlignment getShapeTextAlignment(int shapeId, int index) {
        switch (shapeId) {
        case polyline6ShapeId:
            break;
        case line2ShapeId:
            break;
        case lineShapeId:
            break;
        case polyline1ShapeId:
            break;
        case polyline3ShapeId:
            break;
        case polyline5ShapeId:
            break;
        case ovalShapeId:
            break;
        case textShapeId:
            return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_CENTER;
        case text1ShapeId:
            return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_CENTER;
        case text2ShapeId:
            // text2 is right-aligned and text3 left-aligned, while text and text1 are centred.
            return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_RIGHT;
        case text3ShapeId:
            return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_LEFT;
        case line1ShapeId:
            break;
        }
        return super.getShapeTextAlignment(shapeId, index);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int shapeId) {
        switch (shapeId) {
        // -1 falls through to the superclass, while 0 returns null.
        case noShapeId:
            break;
        case unusedCount:
            return null;
        }
        return super.getPersistentShape(shapeId);
    }
    
    @MireMexInternalCodegenAPI
    private void drawPorts(Panel g, Graphics2D gx, boolean constructorMode, boolean hidePorts) {
        // Ports are skipped only when hidden in constructor mode.
        if (hidePorts && constructorMode) return;
    
        // Each port is drawn at the same spot that inspectPorts tests, so a click there selects
        // that port.
        drawPort(g, gx, 650, 250, 10, 0, null, in);
        drawPort(g, gx, 700, 250, 10, 0, null, out);
        drawPort(g, gx, 690, 260, 10, 0, null, ccl);
    }
    
    @MireMexInternalCodegenAPI
    private void drawParameters(Panel g, Graphics2D gx, boolean constructorMode) {
        // The three value parameters are drawn at the spots inspectParameters tests; the remaining
        // entries are drawn with null values and have no inspect hit test.
        if (!constructorMode) drawParameter(g, gx, 300, 70, 10, 0, "type", type, 0);
        if (!constructorMode) drawParameter(g, gx, 300, 50, 10, 0, "serviceShape", serviceShape, 0);
        if (!constructorMode) drawParameter(g, gx, 300, 190, 10, 0, "service", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 300, 210, 10, 0, "recoveryTime", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 300, 150, 10, 0, "waitForPedToExit", waitForPedToExit, 0);
        if (!constructorMode) drawParameter(g, gx, 500, 50, 10, 0, "onEnter", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 500, 70, 10, 0, "onBeginService", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 500, 90, 10, 0, "onEndService", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 500, 110, 10, 0, "onExit", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 500, 130, 10, 0, "onCancel", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 500, 150, 10, 0, "onBecomeIdle", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 300, 130, 10, 0, "straightDirection", null, 4096);
        if (!constructorMode) drawParameter(g, gx, 300, 170, 10, 0, "serviceReachTolerance", null, 4096);
    }
    
    @MireMexInternalCodegenAPI
    private void drawPlainVariables(Panel g, Graphics2D gx, boolean constructorMode) {
        // The two mode constants are drawn where inspectPlainVariables looks for clicks.
        if (!constructorMode) drawPlainVariable(g, gx, 320, 90, 10, 0, "STOP_LEAVE", STOP_LEAVE, true);
        if (!constructorMode) drawPlainVariable(g, gx, 320, 110, 10, 0, "STOP_PASS_LEAVE", STOP_PASS_LEAVE, true);
    }
    
    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel g, Graphics2D gx, boolean constructorMode) {
        // These entries are only drawn; onClickModelAt has no hit test for them.
        if (!constructorMode) drawFunction(g, gx, 50, 120, 10, 0, "cancel");
        if (!constructorMode) drawFunction(g, gx, 50, 50, 10, 0, "take");
        if (!constructorMode) drawFunction(g, gx, 50, 70, 10, 0, "ping");
        if (!constructorMode) drawFunction(g, gx, 50, 170, 10, 0, "size");
        if (!constructorMode) drawFunction(g, gx, 50, 200, 10, 0, "isIdle");
        if (!constructorMode) drawFunction(g, gx, 50, 140, 10, 0, "cancelAll");
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public void drawModelElements(Panel g, Graphics2D gx, boolean constructorMode, boolean hidePorts) {
        // super is told to hide ports so that this class draws them itself and honours the
        // caller's flag.
        super.drawModelElements(g, gx, constructorMode, true);
        drawPorts(g, gx, constructorMode, hidePorts);
        drawParameters(g, gx, constructorMode);
        drawPlainVariables(g, gx, constructorMode);
        drawFunctions(g, gx, constructorMode);
    }
    
    @MireMexInternalCodegenAPI
    private boolean inspectParameters(Panel g, double cx, double cy, boolean constructorMode) {
        // Tests run in a fixed order and the first element whose area contains the click wins.
        if (!constructorMode && modelElementContains(cx, cy, 300, 70)) {
            g.addInspect(300, 70, this, "type");
            return true;
        }
        if (!constructorMode && modelElementContains(cx, cy, 300, 50)) {
            g.addInspect(300, 50, this, "serviceShape");
            return true;
        }
        if (!constructorMode && modelElementContains(cx, cy, 300, 150)) {
            g.addInspect(300, 150, this, "waitForPedToExit");
            return true;
        }
        return false;
    }
    
    @MireMexInternalCodegenAPI
    private boolean inspectPlainVariables(Panel g, double cx, double cy, boolean constructorMode) {
        if (!constructorMode && modelElementContains(cx, cy, 320, 90)) {
            g.addInspect(320, 90, this, "STOP_LEAVE");
            return true;
        }
        if (!constructorMode && modelElementContains(cx, cy, 320, 110)) {
            g.addInspect(320, 110, this, "STOP_PASS_LEAVE");
            return true;
        }
        return false;
    }
    
    @MireMexInternalCodegenAPI
    private boolean inspectPorts(Panel g, double cx, double cy, boolean constructorMode, boolean hidePorts) {
        // Mirrors the early return in drawPorts, so ports hidden in constructor mode are not
        // clickable.
        if (hidePorts && constructorMode) return false;
    
        if (modelElementContains(cx, cy, 650, 250)) {
            g.addInspect(650, 250, this, "in");
            return true;
        }
        if (modelElementContains(cx, cy, 700, 250)) {
            g.addInspect(700, 250, this, "out");
            return true;
        }
        if (modelElementContains(cx, cy, 690, 260)) {
            g.addInspect(690, 260, this, "ccl");
            return true;
        }
        return false;
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public boolean onClickModelAt(Panel g, double cx, double cy, int mod, boolean constructorMode, boolean hidePorts) {
        // Parameters are tested before variables and ports; the superclass sees the click only if
        // none of them matched.
        if (inspectParameters(g, cx, cy, constructorMode)) {
            return true;
        }
        if (inspectPlainVariables(g, cx, cy, constructorMode)) {
            return true;
        }
        if (inspectPorts(g, cx, cy, constructorMode, hidePorts)) {
            return true;
        }
        // super gets hidePorts true because this class already handled its own ports.
        return super.onClickModelAt(g, cx, cy, mod, constructorMode, true);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(Port<?,?> port) {
        // Ports are matched by identity; any other port is named by the superclass.
        if (port == in) {
            return "in";
        }
        if (port == out) {
            return "out";
        }
        if (port == ccl) {
            return "ccl";
        }
        return super.getNameOf(port);
    }

    
    public PedCmdService(Engine engine, Agent owner, AgentList<? extends PedCmdService> population) {
        super(engine, owner, population);
        // Children are built here and again in instantiateBaseStructure_xjal. Each call replaces
        // the child fields with fresh instances.
        createChildren();
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal(){
        super.onOwnerChanged_xjal();
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal(){
        super.instantiateBaseStructure_xjal();
        createChildren();
    }
    
    @MireMexInternalCodegenAPI
    private void createChildren(){
        // Only builds the children; they are configured, created, wired and started later, in
        // doCreate and doStart.
        hold = newHold();
        approach = newApproach();
        serviceDelay = newServiceDelay();
        mode_check = newModeCheck();
        go_along_shape = newGoAlongShape();
        enter = newEnter();
        entityCCL = newEntityCCL();
    }
    
    @MireMexInternalCodegenAPI
    private static void initChildStatics(){
    
    }
    
    /**
     * Only the three ports are built by field initializers; the children stay null until
     * createChildren runs.
     */
    public PedCmdService() {
        
    }
    
    public PedCmdService(
        int _type,
        ShapeLine _serviceShape,
        boolean _waitForPedToExit
    ){
        // The parameters are assigned directly, so no setter runs and onChange is not called.
        markParametersAreSet();
        type = _type;
        serviceShape = _serviceShape;
        waitForPedToExit = _waitForPedToExit;
    }
    
    @MireMexInternalCodegenAPI
    private static void initStaticDefaults(){
    
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        super.doCreate();
        // frontPixel and backPixel exist before any child is created and before startup places
        // them.
        createShapePixels();
        applyHoldParameters(hold);
        createHoldAt(hold);
        applyApproachParameters(approach);
        createApproachAt(approach);
        applyServiceDelayParameters(serviceDelay);
        createServiceDelayAt(serviceDelay);
        applyModeCheckParameters(mode_check);
        createModeCheckAt(mode_check);
        applyGoAlongShapeParameters(go_along_shape);
        createGoAlongShapeAt(go_along_shape);
        createEnterAt(enter);
        createEntityCCLAt(entityCCL);
        // in and enter both feed hold, and the flow runs hold, approach, serviceDelay, mode_check.
        // The true branch (stop-leave) leaves straight through out. The false branch walks
        // go_along_shape and then leaves through out.
        in.map(hold.in);
        hold.out.connect(approach.in);
        approach.out.connect(serviceDelay.in);
        serviceDelay.out.connect(mode_check.in);
        out.map(mode_check.outT);
        out.map(go_along_shape.out);
        mode_check.outF.connect(go_along_shape.in);
        // Cancellations from approach, go_along_shape, serviceDelay and entityCCL all leave
        // through the single ccl port.
        ccl.map(approach.ccl);
        ccl.map(go_along_shape.ccl);
        ccl.map(serviceDelay.ccl);
        // enter feeds hold in addition to the in port, which is why take() bypasses the in port.
        enter.out.connect(hold.in);
        ccl.map(entityCCL.out);
        // Called after all children are created and every port is wired.
        setupInitialConditions_xjal(PedCmdService.class);
    }
    
    @SuppressWarnings("unused")
	@MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension agentExt){
        // Sets the extension speed to 10 pixels per minute, expressed in meters per second. For
        // example, at 10 pixels per meter, h is 1 m and the speed is 1/60 m/s.
        ExtAgentWithSpatialMetrics ext = null;
        // The speed is set only when the extension has both spatial metrics and a space type; any
        // other extension is left unchanged.
        if ((agentExt instanceof ExtAgentWithSpatialMetrics) && ((Object) agentExt instanceof ExtWithSpaceType)) {
            ext = (ExtAgentWithSpatialMetrics) agentExt;
            double m = getScale().pixelsPerUnit(METER);
            double h = 10 / m;
            double min = h / 60.0;
            ext.setSpeed(min, MPS);
        }
    }
    
    
    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // Children start in the same order they were created in doCreate.
        hold.start();
        approach.start();
        serviceDelay.start();
        mode_check.start();
        go_along_shape.start();
        enter.start();
        entityCCL.start();
    }
    
    
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal(){
        // This also recreates frontPixel and backPixel, replacing any earlier instances.
        createShapePixels();
    }
    
    
    @MireMexInternalCodegenAPI
    private void createShapePixels() {
        // Both pixels stay at their default position until placePixels moves them.
        frontPixel = new ShapePixel();
        backPixel = new ShapePixel();
    }
    
    
    public PedServices get_PedServices() {
        Agent _owner = getOwner();
        if (_owner instanceof PedServices) return (PedServices) _owner;
        return null;
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public java.util.List<Object> getEmbeddedObjects() {
        java.util.List<Object> list = super.getEmbeddedObjects();
        // super may return null, in which case a new list is used so the children can still be
        // added.
        if (list == null) {
            list = new java.util.LinkedList<Object>();
        }
        // Children are appended after whatever the superclass listed, in creation order.
        list.add(hold);
        list.add(approach);
        list.add(serviceDelay);
        list.add(mode_check);
        list.add(go_along_shape);
        list.add(enter);
        list.add(entityCCL);
        return list;
    }
    
    @Override
    public AgentList<? extends PedCmdService> getPopulation(){
        return super.getPopulation();
    }
    
    @Override
    public java.util.List<? extends PedCmdService>  agentsInRange(double range){
        return super.agentsInRange(range);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(EventOriginator originator) {
        // Relaxation timers are kept out of database logging, as are all the child blocks.
        if (originator instanceof RelaxationTimer) {
            return false;
        }
        return super.isLoggingToDB(originator);
    }
    
    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy(){
        // Ports are destroyed first, then the children, and the superclass last.
        in.onDestroy();
        out.onDestroy();
        ccl.onDestroy();
        hold.onDestroy();
        approach.onDestroy();
        serviceDelay.onDestroy();
        mode_check.onDestroy();
        go_along_shape.onDestroy();
        enter.onDestroy();
        entityCCL.onDestroy();
        super.onDestroy();
    }
    
    /**
     * The block must be owned by PedServices, otherwise creation fails with an exception.
     * get_PedServices() returns null for any other owner.
     */
    @Override
    final void validateContext(CreationContext creationContext) {
        Agent _owner = getOwner();
        if (!(_owner instanceof PedServices)) {
            throw decorateException(new RuntimeException(Messages.formatMessage(Messages.secondaryMessage, PedCmdService.class.getSimpleName())));
        }
    }
    
    /**
     * cclEntities is transient, so it is rebuilt here after deserialization, before cancel() can
     * use it.
     */
    private void readObject(java.io.ObjectInputStream stream) throws java.io.IOException, ClassNotFoundException {
        stream.defaultReadObject();
        cclEntities = new ArrayList<Entity>();
    }

    /**
     * A one-shot event scheduled with the recovery delay. When it fires, it unblocks the owning
     * block's hold.
     */
    public static class RelaxationTimer<T extends Ped>  extends DynamicEvent {

        @MireMexInternalCodegenAPI
        private static final long serialVersionUID = -8466580659288604820L;
        
        public RelaxationTimer(PedCmdService owner, double delay) {
            // These two constructors pass false, so the delay counts from the current model time.
            this(owner, delay, false);
        }
        
        public RelaxationTimer(PedCmdService owner, double delay, com.miremex.engine.TimeUnits units) {
            this(owner, delay, units, false);
        }
        
        public RelaxationTimer(PedCmdService owner, double delay, boolean absoluteTime){
            // The owner given here is the agent that execute later casts back to PedCmdService.
            super(owner, delay, absoluteTime);
        }
        
        public RelaxationTimer(PedCmdService owner, double delay, com.miremex.engine.TimeUnits units, boolean absoluteTime){
            super(owner, delay, units, absoluteTime);
        }
        
        @MireMexInternalCodegenAPI
        @Override
        public void execute() {
            // The base event runs first, then the owner unblocks hold and reports idleness.
            super.execute();
            ((PedCmdService<T>)getAgent()).on_RelaxationTimer_xjal();
        }

    }
}
