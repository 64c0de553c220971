package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorDirection;
import com.miremex.engine.markup.ElevatorDoor;
import com.miremex.engine.markup.ElevatorDoorsConfiguration;
import com.miremex.engine.markup.ElevatorMovementMode;
import com.miremex.engine.markup.ElevatorState;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.pedestrian.IElevatorDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElevatorDescriptor<T extends Agent>
       extends Agent
    implements
       IElevatorDescriptor<T>
   {
   public ElevatorDescriptor() {}
   
   /**
   * Constructs agent with the given parameter values
   */
   public ElevatorDescriptor(int capacity, ElevatorMovementMode movementMode, double speed, double timePerLevel, boolean allLevels, Level[] levels)
   {
      markParametersAreSet();
      this.capacity = capacity;
      this.movementMode = movementMode;
      this.speed = speed;
      this.timePerLevel = timePerLevel;
      this.allLevels = allLevels;
      this.levels = levels;
   }
   
   @MireMexInternalCodegenAPI
   protected static final int _STATECHART_COUNT_xjal = 0;
   
   public ViewArea _origin_VA = new ViewArea(this,"[Origin]",0D,0D,1000D,600D)
      ;
   
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 1;
   
   @MireMexInternalCodegenAPI
   @Override
   public int getViewAreas(Map<String,ViewArea> va) {
      // A null map is allowed and only counts areas. The result adds this class's single area to
      // the superclass count.
      if(va != null) {
        va.put("_origin_VA",_origin_VA);
      }
      return 1+super.getViewAreas(va);
   }
   
   protected Level level;
   
   private Level[] shapeLevels;
   
   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }
   
   protected ShapeTopLevelPresentationGroup presentation;
   
   @MireMexInternalCodegenAPI
   @Override
   public boolean isEmbeddedAgentPresentationVisible(Agent agent)
   {
      return super.isEmbeddedAgentPresentationVisible(agent);
   }
   
   protected ShapeModelElementsGroup icon;
   
   @MireMexInternalCodegenAPI
   @Override
   public ShapeTopLevelPresentationGroup getPresentationShape() {
      return presentation;
   }
   
   @MireMexInternalCodegenAPI
   public ShapeModelElementsGroup getModelElementsShape() {
      return icon;
   }
   
   /**
   * The number of pedestrians that can ride in the elevator simultaneously.
   */
   public int capacity;
   
   
   
   @MireMexInternalCodegenAPI
   public int _capacity_DefaultValue_xjal()
   {
      return 10;
   }
   
   
   public void set_capacity(int p)
   {
      if (p == capacity) return;
         
      int oldValue = capacity;
      capacity=p;
      onChange_capacity_xjal(oldValue);
      
      onChange();
      
   }
   
   
   protected void onChange_capacity()
   {
      onChange_capacity_xjal(capacity);
   }
   
   
   
   @MireMexInternalCodegenAPI
   protected void onChange_capacity_xjal(int oldValue)
   {
      // This handler runs on every real change of capacity, so set_capacity always raises an error
      // after the new value is stored. setCapacity and setParameter with usePreset false write the
      // field without reaching it.
      error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("capacity"));
      
   }
   
   
   
   
   /**
   * Defines elevator movement behavior.
   */
   public ElevatorMovementMode movementMode;
   
   
   
   @MireMexInternalCodegenAPI
   public ElevatorMovementMode _movementMode_DefaultValue_xjal()
   {
      return ELEVATOR_MOVEMENT_BY_SPEED;
   }
   
   
   public void set_movementMode(ElevatorMovementMode p)
   {
      if (p == movementMode) return;
         
      ElevatorMovementMode oldValue = movementMode;
      movementMode=p;
      onChange_movementMode_xjal(oldValue);
      
      onChange();
      
   }
   
   
   protected void onChange_movementMode()
   {
      onChange_movementMode_xjal(movementMode);
   }
   
   
   
   @MireMexInternalCodegenAPI
   protected void onChange_movementMode_xjal(ElevatorMovementMode oldValue)
   {
      error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("movementMode"));
      
   }
   
   
   
   
   /**
   * Defines the elevator movement speed between floors. 
   */
   @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.MPS)
   public double speed;
   
   
   
   @MireMexInternalCodegenAPI
   public double _speed_DefaultValue_xjal()
   {
      return 1.0;
   }
   
   public double speed(SpeedUnits un){
      // The field is stored in metres per second. For example, speed 1.0 requested in KPH returns
      // 3.6.
      return MPS.convertTo(speed, un);
   }
   
   
   public void set_speed(double p, SpeedUnits un) {
      // The value is converted to metres per second before storing, so set_speed(3.6, KPH) stores
      // 1.0.
      set_speed(un.convertTo(p, MPS));
   }
   
   public void set_speed(double p)
   {
      // Values equal to the current one skip the change handler, so re-setting the same speed
      // never errors. NaN never equals itself, so set_speed(NaN) always reaches the handler.
      if (p == speed) return;
      double oldValue = speed;
      speed=p;
      onChange_speed_xjal(oldValue);
   
      onChange();
      
   }
   
   
   protected void onChange_speed()
   {
      onChange_speed_xjal(speed);
   }
   
   
   
   @MireMexInternalCodegenAPI
   protected void onChange_speed_xjal(double oldValue)
   {
      // Unlike capacity, speed can be changed freely until a controller exists. After that, a
      // change raises an error.
      if(controller != null) {
         error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("speed"));
      }
      
   }
   
   
   @MireMexInternalCodegenAPI
   public SpeedUnits getUnitsForCodeOf_speed() {return MPS;}
   @MireMexInternalCodegenAPI
   public SpeedUnits getUnitsOf_speed() {return MPS;}
   
   
   /**
   * Defines the elevator movement time between floors. 
   */
   @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.SECOND)
   public double timePerLevel;
   
   
   
   @MireMexInternalCodegenAPI
   public double _timePerLevel_DefaultValue_xjal()
   {
      return 5.0;
   }
   
   public double timePerLevel(TimeUnits un){
      return SECOND.convertTo(timePerLevel, un);
   }
   
   
   public void set_timePerLevel(double p, TimeUnits un) {
      // The value is converted to seconds before storing. The same controller-time restriction as
      // set_timePerLevel applies.
      set_timePerLevel(un.convertTo(p, SECOND));
   }
   
   public void set_timePerLevel(double p)
   {
      if (p == timePerLevel) return;
      double oldValue = timePerLevel;
      timePerLevel=p;
      onChange_timePerLevel_xjal(oldValue);
      
      onChange();
      
   }
   
   
   protected void onChange_timePerLevel()
   {
      onChange_timePerLevel_xjal(timePerLevel);
   }
   
   
   
   @MireMexInternalCodegenAPI
   protected void onChange_timePerLevel_xjal(double oldValue)
   {
      if(controller != null) {
         error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("timePerLevel"));
      }
      
   }
   
   /**
   * Defines the minimum interval the elevator stops at each floor. 
   */
   @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.SECOND)
   public double minStayTime()
   {
      return 10.0;
   }
   
   public final double minStayTime(TimeUnits un){
      return SECOND.convertTo(minStayTime(), un);
   }
   
   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsForCodeOf_minStayTime() {return SECOND;}
   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsOf_minStayTime() {return SECOND;}
   
   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsForCodeOf_timePerLevel() {return SECOND;}
   @MireMexInternalCodegenAPI
   public TimeUnits getUnitsOf_timePerLevel() {return SECOND;}
   
   
   /**
   * Whether to allow access to all floors in the space. 
   */
   public boolean allLevels;
   
   
   
   @MireMexInternalCodegenAPI
   public boolean _allLevels_DefaultValue_xjal()
   {
      return true;
   }
   
   
   public void set_allLevels(boolean p)
   {
      if (p == allLevels) return;
         
      boolean oldValue = allLevels;
      allLevels=p;
      onChange_allLevels_xjal(oldValue);
      
      onChange();
      
   }
   
   
   protected void onChange_allLevels()
   {
      onChange_allLevels_xjal(allLevels);
   }
   
   
   
   @MireMexInternalCodegenAPI
   protected void onChange_allLevels_xjal(boolean oldValue)
   {
      error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("allLevels"));
      
   }
   
   
   
   
   /**
   * The list of floors the elevator can access. 
   */
   public Level[] levels;
   
   
   
   @MireMexInternalCodegenAPI
   public Level[] _levels_DefaultValue_xjal()
   {
      return null;
   }
   
   
   public void set_levels(Level[] p)
   {
      // This is a reference comparison. A different array with identical contents still counts as
      // a change and reaches the error handler.
      if (p == levels) return;
         
      Level[] oldValue = levels;
      levels=p;
      onChange_levels_xjal(oldValue);
      
      onChange();
      
   }
   
   
   protected void onChange_levels()
   {
      onChange_levels_xjal(levels);
   }
   
   
   
   @MireMexInternalCodegenAPI
   protected void onChange_levels_xjal(Level[] oldValue)
   {
      error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("levels"));
      
   }
   
   
   
   /**
   * Called when the elevator arrives at a floor. 
   * @param level the floor the elevator arrived to
   * @param peds the list of pedestrians
   */
   public void onArrival(Level level,List<T> peds) {
      }
   
   /**
   * Called when the elevator is leaving a floor. 
   * @param level the floor the elevator leaves
   */
   public void onDeparture(Level level) {
      }
   
   
   /**
   * Called when the elevator fails. 
   */
   public void onFailed() {
      }
   
   /**
   * Called when the elevator is repaired. 
   */
   public void onRepaired() {
      }
   
   /**
   * Called when the elevator changes its state. 
   * @param oldState the elevator state
   */
   public void onStateChanged(ElevatorState oldState) {
      }
   
   @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // Defaults are 10 pedestrians, movement by speed, 1 m/s, 5 s per level, all levels, and no
        // explicit level list.
        this.capacity = _capacity_DefaultValue_xjal();
        this.movementMode = _movementMode_DefaultValue_xjal();
        this.speed = _speed_DefaultValue_xjal();
        this.timePerLevel = _timePerLevel_DefaultValue_xjal();
        this.allLevels = _allLevels_DefaultValue_xjal();
        this.levels = _levels_DefaultValue_xjal();
        
    }
    @Override
    public boolean setParameter(String name, Object value, boolean usePreset) {
        // With usePreset true the value goes through the set_ method and its change handler. With
        // usePreset false only the field is written. A value of the wrong type throws
        // ClassCastException.
        switch(name){
            case "levels":
                if (usePreset) {
                    set_levels((Level[]) value);
                } else {
                    this.levels = (Level[]) value;
                }
                return true;
            case "movementMode":
                if (usePreset) {
                    set_movementMode((ElevatorMovementMode) value);
                } else {
                    this.movementMode = (ElevatorMovementMode) value;
                }
                return true;
            case "allLevels":
                if (usePreset) {
                    // Unboxing a null Boolean throws NullPointerException.
                    set_allLevels((Boolean) value);
                } else {
                    this.allLevels = (Boolean) value;
                }
                return true;
            case "capacity":
                if (usePreset) {
                    // Any Number is accepted, and intValue truncates, so 10.7 becomes capacity 10.
                    set_capacity(((Number) value).intValue());
                } else {
                    this.capacity = ((Number) value).intValue();
                }
                return true;
            case "speed":
                if (usePreset) {
                    set_speed(((Number) value).doubleValue());
                } else {
                    this.speed = ((Number) value).doubleValue();
                }
                return true;
            case "timePerLevel":
                if (usePreset) {
                    set_timePerLevel(((Number) value).doubleValue());
                } else {
                    this.timePerLevel = ((Number) value).doubleValue();
                }
                return true;
        }
        return super.setParameter(name, value, usePreset);
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String name) {
        switch (name) {
            case "levels":
                // The cast to T is unchecked. A mismatched type surfaces as ClassCastException at
                // the caller's assignment.
                return (T) levels;
            case "movementMode":
                return (T) movementMode;
            case "allLevels":
                return (T) ((Boolean)allLevels);
            case "capacity":
                return (T) ((Integer)capacity);
            case "speed":
                return (T) ((Double)speed);
            case "timePerLevel":
                return (T) ((Double)timePerLevel);
        }
        return super.getParameter(name);
    }
    
    /** Array of parameter names for this agent type */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache = null;
    
    @Override
    public String[] getParameterNames() {
        // The static field is read once into a local. Concurrent callers then see either null,
        // which makes them build an identical array, or a finished array, never a partial one.
        String[] cache = parameterNamesCache;
        if(cache== null) {
            // The superclass names come first, followed by this class's six parameters in a fixed
            // order.
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("capacity");
            list.add("movementMode");
            list.add("speed");
            list.add("timePerLevel");
            list.add("allLevels");
            list.add("levels");
            
            parameterNamesCache = cache =list.toArray(new String[list.size()]);
        }
        return cache;
    }
    
    
    
    
    @MireMexInternalCodegenAPI
    public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal=new LinkToAgentAnimationSettingsImpl(false,ColorConstants.black,1,LINE_STYLE_SOLID,ARROW_NONE,0.0)
       ;  
    
    
    
    
    public LinkToAgentCollection<Agent,Agent> connections = (LinkToAgentCollection)new LinkToAgentStandardImpl<ElevatorDescriptor,Agent>(this,_connections_commonAnimationSettings_xjal)
            ;
    
    
    @MireMexInternalCodegenAPI
    private static Map<String,IElementDescriptor> elementDescriptors = createElementDescriptors(
       ElevatorDescriptor.class);
    
    
    /**
    * [*internal*] Returns indexed collection of element descriptors for this agent class.
    */
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
       return elementDescriptors;
    }
    
    @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
    static public final Scale scale = new Scale(10.0);
    
    @Override 
    public Scale getScale() {
       return scale;
    }
    
    // transient reference to the controller of this elevator, attached by the controller itself
    @MireMexCustomSerialization
    private transient ElevatorController_xjal<T> controller; 
    
    /**
    * Called by the agent controller to attach self. 
    */
    void attachController(ElevatorController_xjal controller) {
       this.controller = controller;
       
       // Engine and owner are taken from the controller only when missing, so values already set
       // on this descriptor win.
       if (getEngine() == null) {
          setEngine(controller.getEngine());
       }
       
       if (getOwner() == null) {
          restoreOwner(controller.getOwner());
       }
    }
    
    
    /**
    * [*internal*] Reference to the elevator markup. Internal property!
    */
    @MireMexCustomSerialization
    private transient Elevator<T> markup; 
    
    
    
    /**
    * [*internal*] Sets elevator markup to which this descriptor is attached. ^Internal method! 
    */
    public void setMarkup(Elevator<T> markup){
       this.markup = markup;
    }
    
    /**
    * [*internal*] Returns elevator markup to which this descriptor is attached. ^Internal method! 
    */
    public Elevator<T> getMarkup() {
       return markup;
    }
    
    
    /**
    * [*internal*] Ensures that elevator controller is created and configured.^Internal method!
    */
    void ensureControllerCreated() {
       // The controller is only ever assigned through attachController, never in this method. The
       // field reads below therefore rely on bindMarkup having attached a controller to this
       // descriptor by the time it returns.
       if (controller == null) {
          // A null markup means setMarkup has not run yet. MireMex's error() throws, so nothing
          // below runs in that case.
          if(markup == null) {
             error("Internal error: markup is not ready yet!");
          }
          PedSettings settings = getPedCustomObject().getSettings();
          if (settings == null) {
              // no settings available: create temporary ones owned by this descriptor
              settings = new PedSettings(getEngine(),this,null);
              settings.setParametersToDefaultValues();
              settings.create();
              settings.start();
          }
          settings.bindMarkup(markup);
          // Both controller timestamps start at the descriptor's last reset, in seconds. Time
          // spent before the controller existed is then counted from the same origin as
          // timeInState uses without a controller.
          controller.resetStatsTime = this.statsResetTime; //sync with stats time
          controller.enterStateTime = this.statsResetTime; //sync with stats time
       }
    }
    
    /**
    * @return array of accessible levels. If all levels access is enabled, then all levels are listed in the array.
    */
    public Level[] accessibleLevels() {
       // With allLevels set, the stored levels array is ignored and the answer comes from the
       // space of the attached markup, so markup must be set.
       if (allLevels) {
          return markup.getSpace().getLevels();
       } else if (levels==null) {
          return new Level[0];
       } else {
          // The copy keeps callers from altering the stored levels array through the result.
          return Arrays.copyOf(levels, levels.length);
       }
    }
    
    /**
    * Augments accessible levels current value
    */
    public void addAccessibleLevels(Level...levels) {
       // Adding levels always switches off all-level access. Afterwards only the explicitly listed
       // levels are reachable, even if the elevator could previously reach every level.
       setAllLevels(false);
       if (this.levels==null || this.levels.length==0) {
          // When nothing is stored yet, the caller's array itself is kept, not a copy. Later
          // changes to that array show up here.
          this.levels = levels;
       } else {
          // For example, stored {L1} plus L2, L3 gives {L1, L2, L3}.
          this.levels = UtilitiesArray.concatenateArrays(this.levels, levels);
       }
    }
    
    /**
    * Returns elevator capacity as the number of pedestrians that can be boarded
    * onto the elevator simultaneously.
    */
    public int getCapacity() {
       return capacity;
    }
    
    /**
    * Returns current movement mode of the elevator
    */
    public ElevatorMovementMode getMovementMode() {
       return movementMode;
    }
    
    public double getSpeed(SpeedUnits unit) {
       return speed(unit);
    
    }
    
    public double getTimePerLevel(TimeUnits unit) {
       return timePerLevel(unit);
    }
    
    /**
    * ^[internal] method
    * Returns pedestrian custom object associated with the root agent, creating it if absent
    */
    PedCustomObject getPedCustomObject() {
       // The PedCustomObject is stored in the root agent under the startup-configuration key. All
       // descriptors in one model therefore share the same object and its settings.
       ExtRootModelAgent rootExt = getRootAgent().ext(ExtRootModelAgent.class);
       PedCustomObject obj = (PedCustomObject)rootExt.getCustomObject(PedConstants.CustomObjectKeys.STARTUP_CONFIGURATION);
       // It is created lazily on first access, so this method never returns null.
       if (obj==null) {
          obj = new PedCustomObject();
          rootExt.setCustomObject(PedConstants.CustomObjectKeys.STARTUP_CONFIGURATION, obj);
       }
       return obj;
    }
    
    /**
    * Fails the elevator.
    */
    public void fail() {
       // Failing requires a controller, so this may create one. repair, by contrast, does nothing
       // when there is none.
       ensureControllerCreated();
       controller.fail();
    }
    
    /**
    * Repairs the failed elevator. 
    */
    public void repair() {
       // With no controller there is nothing failed to repair, so this is a no-op and never
       // creates a controller.
       if (controller!=null) {
          controller.repair();
       }
    }
    
    /**
    * Returns true if the elevator is failed
    */
    public boolean isFailed() {
       return controller==null ? false : controller.isFailed();
    }
    
    /**
    * Current state of the elevator. 
    */
    public ElevatorState getState() {
       return controller == null ? ElevatorState.IDLE : controller.getState();
    }
    
    /**
    * Elevator calls queue.
    */
    public List<ElevatorCall<T>> getCalls() {
       // With no controller, this returns an immutable empty list. Callers must not modify it.
       return controller == null ? Collections.emptyList() : controller.getCalls();
    }
    
    /**
    * Current direction of elevator movement.
    */
    public ElevatorDirection getCurrentDirection() {
       return controller==null ? ELEVATOR_DIRECTION_NONE : controller.getCurrentDirection();  
    }
    
    /**
    * @return the set of pedestrians in the elevator
    */
    public Set<T> getPeds() {
       // With no controller, this returns an immutable empty set.
       return controller==null ? Collections.emptySet() : controller.getPeds();
    }
    
    
    /**
    * Set elevator capacity as the number of pedestrians that can be boarded
    * onto the elevator simultaneously.
    */
    public void setCapacity(int capacity) {
       // This is a direct field write. Unlike set_capacity, it never raises the dynamic-change
       // error.
       this.capacity = capacity; 
    }
    
    /**
    * Set elevator movement mode. 
    */
    public void setMovementMode(ElevatorMovementMode movementMode) {
       this.movementMode = movementMode;
    }
    
    /**
    * Sets the elevator movement speed between floors. 
    */
    @Override
    public void setSpeed(double value, SpeedUnits unit) {
       set_speed(value, unit);
    }
    
    /**
    * Sets the elevator movement time between floors. 
    */
    public void setTimePerLevel(double value, TimeUnits unit) {
       set_timePerLevel(value, unit);
    }
    
    
    private double statsResetTime;
    
    /**
    * Creates and starts the agent in the given owner if it has no owner yet.
    */
    public void setOwner(Agent owner) {
       // Only the first call has an effect. An agent that already has an owner is neither moved
       // nor restarted.
       if(getOwner()==null) {
           createAndStart(owner);
       }
    }
    
    /**
    * Resets elevator statistics.
    */
    public void resetStats() {
       // The controller's statistics are reset first. The descriptor's own timestamp is then moved
       // to now, in seconds, whether or not a controller exists.
       if (controller!=null) {
          controller.resetStats();
       }
       // statsResetTime is always in seconds, matching the SECOND conversions in timeInState.
       statsResetTime = time(SECOND);
    }
    
    /**
    * Returns elevator time in state totals, time units
    */
    public double timeInState(ElevatorState state, TimeUnits units) {
       // Without a controller the elevator has never moved, so all time since the last reset
       // counts as IDLE. For example, a reset at 100 s and a query at 160 s give IDLE = 60 s and 0
       // for every other state.
       if(controller == null) {
          if(state==ElevatorState.IDLE) {
             return SECOND.convertTo(time(SECOND)-statsResetTime, units);
          } else {
            return 0.0;
          }
       } else {
          return controller.timeInState(state, units);
       }
    }
    
    /**
    * Returns utilization of the elevator.
    */
    public double utilization() {
       return controller==null ? 0 : controller.utilization();
    }
    
    /**
    * Returns total travel time
    */
    public double totalTravelTime(TimeUnits units) {
       return controller==null ? 0 : controller.totalTravelTime(units);
    }
    
    /**
    * Returns mean waiting time
    */
    public double meanWaitingTime(TimeUnits units) {
       return controller==null ? 0 : controller.meanWaitingTime(units);
    }
    
    /**
    * Returns mean waiting time on the specific floor
    */
    public double meanWaitingTime(Level level, TimeUnits units) {
       return controller==null ? 0 : controller.meanWaitingTime(level, units);
    }
    
    /**
    * Returns the total number of pedestrians picked up from the floor
    */
    public int nPickedUpPeds(Level level) {
       return controller==null ? 0 : controller.nPickedUpPeds(level);
    }
    
    /**
    * Returns number of pedestrians dropped off at the floor
    */
    public int nDroppedOffPeds(Level level) {
       return controller==null ? 0 : controller.nDroppedOffPeds(level);
    }
    
    /**
    * Returns number of pedestrians moved via elevator
    */
    public int nTransportedPeds() {
       return controller==null ? 0 : controller.nTransportedPeds();
    }
    
    
    /**
    * Enables or disables manual control of the elevator.
    */
    public void setManualMode(boolean manualMode) {
       // Switching manual mode needs a controller and creates one if absent. isManualMode reports
       // false until one exists.
       ensureControllerCreated();
       controller.setManualMode(manualMode);
    }
    
    /**
    * Moves the elevator to the specific level. 
    * @param level the level to move to
    * @param clear whether to clear previous call list
    */
    public void moveTo(Level level, boolean clear) {
       ensureControllerCreated();
       controller.moveTo(level, clear);
    }
    
    
    /**
    * Tells the elevator to pick up the given pedestrians.
    */
    public void pickUpPeds(Collection<? extends Agent> peds) {
       ensureControllerCreated();
       controller.pickUpPeds(peds);
    }
    
    
    /**
    * Tells the elevator to drop off the given pedestrians.
    */
    public void dropOffPeds(Collection<? extends Agent> peds) {
       ensureControllerCreated();
       controller.dropOffPeds(peds);
    }
    
    /**
    * Returns the target floor of the elevator or null if there is no controller
    */
    public Level getTargetLevel() {
       return controller==null ? null : controller.getTargetFloor();
    }
    
    /**
    * Removes the calls on the given floor. 
    */
    public void deleteCallsOnLevel(Level floor) {
       if (controller!=null) {
           controller.deleteCallsOnFloor(floor);
       }
    }
    
    /**
    * @return true if this elevator can move to all floors within the space
    */
    public boolean isAllLevels() {
       return allLevels;
    }
    
    
    /**
    * Sets or resets elevator's ability to reach all floors within the space.
    */
    public void setAllLevels(boolean allf) {
       // This writes the field directly, bypassing set_allLevels and its change-time error.
       this.allLevels = allf;
    }
    
    /**
    * Returns current elevator level.
    */
    public Level getCurrentLevel() {
       // Before a controller exists, the cabin is taken to sit at the markup's level, so markup
       // must be set.
       return controller==null ? markup.getLevel() : controller.getCurrentFloor();
    }
    
    
    /**
    * @return pedestrians awaiting the elevator on the floor
    */
    public Set<T> getWaitingPeds(Level currentFloor) {
       return controller==null ? Collections.emptySet() : controller.getWaitingPeds(currentFloor);
    }
    
    
    /**
    * @return true when elevator is in manual mode
    */
    public boolean isManualMode() {
       return controller==null ? false : controller.isManualMode();
    }
    
    
    /**
    * Enables the elevator door on the given floor.
    * @param floor the floor
    * @param doorType which door to enable
    */
    public void enableDoor(Level floor, ElevatorDoor doorType) {
       ensureControllerCreated();
       controller.enableDoor(floor, doorType);
    }
    
    /**
    * Disables the elevator door on the given floor.
    * @param floor the floor
    * @param doorType which door to disable
    */
    public void disableDoor(Level floor, ElevatorDoor doorType) {
       ensureControllerCreated();
       controller.disableDoor(floor, doorType);
    }
    
    /**
    * @param door which door to check
    * @return true if the door is enabled on the given level.
    */
    public boolean isDoorEnabled(Level level, ElevatorDoor door) {
       // Without a controller, the front door is always enabled, and the rear door is enabled only
       // when the doors configuration is FRONT_REAR.
       return controller==null ? 
           door==ELEVATOR_DOOR_FRONT || markup.getDoorsConfiguration()==ElevatorDoorsConfiguration.FRONT_REAR : 
           controller.isDoorEnabled(level, door);
    }
    
    /**
    * @return target floor for a specific pedestrian or null if there is no controller
    */
    public Level getPedTargetLevel(Agent ped) {
       return controller==null ? null : controller.getPedTargetFloor(ped);
    }
    
    /**
    * @return the nearest floor
    */
    public Level getNearestLevel() {
       return controller==null ? null : controller.getNearestFloor();
    }
    
    /**
    * @return pedestrians awaiting the elevator
    */
    public Set<T> getWaitingPeds() {
       return controller==null ? Collections.emptySet() : controller.getWaitingPeds();
    }
    
    /**
    * Returns elevator time in state totals, model time units
    */
    public double timeInState(ElevatorState state) {
       // These overloads use the engine's model time unit, so an engine must be set.
       return timeInState(state, getEngine().getTimeUnit());
    }
    
    /**
    * Returns total travel time, model time units
    */
    public double totalTravelTime() {
       return totalTravelTime(getEngine().getTimeUnit());
    }
    
    /**
    * Returns mean waiting time, model time units
    */
    public double meanWaitingTime() {
       return meanWaitingTime(getEngine().getTimeUnit());
    }
    
    /**
    * Returns mean waiting time on the specific floor, model time units
    */
    public double meanWaitingTime(Level level) {
       return meanWaitingTime(level, getEngine().getTimeUnit());
    }
    
    /**
    * Returns current elevator height
    */
    public double getCabinZ() {
       // As with getCurrentLevel, the height comes from the markup's level until a controller
       // exists.
       return controller==null ? markup.getLevel().getZ() : controller.getZ();
    }
    
    /**
    * @return the route the elevator follows
    */
    public List<Level> getRoute() {
       // Reading the route creates a controller if none exists yet.
       ensureControllerCreated();
       return controller.getRoute();
    }
    
    private double currentTime() {
       return time();
    }

   
   /**
   * Initializes structure property.
   */
   @MireMexInternalCodegenAPI
   private void initStructure() {
      // Levels must exist before doCreate, because addLevelElements, level.initialize and the
      // presentation group all use the level field.
      createLevels();
      onOwnerInitialized();
   }
   
   
   @MireMexInternalCodegenAPI
   private void onOwnerInitialized() {
   }
   
   @MireMexInternalCodegenAPI @Override
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      onOwnerInitialized();
   }
   
   @MireMexInternalCodegenAPI
   private void addLevelElements() {
      level.addAll(new LevelElement[0]);
   }
   
   /**
   * Creates model elements for shape only.
   */
   @MireMexInternalCodegenAPI
   private void createLevels() {
      // Output Level element level
      level = new Level(
             this, 
             "level", 
             SHAPE_DRAW_2D3D, 
             0.0D, 
             true, 
             true
          );
      shapeLevels = new Level[]{level};
      afterLevelsCreated();
   }
   
   /**
   * Called after model elements for shape have been created.
   */
   @MireMexInternalCodegenAPI
   private void afterLevelsCreated() {
   }
   
   @Override
   public Level[] getLevels() {
      return shapeLevels;
   }
   
   /**
   * Called after model elements are created, before level elements are added.
   */
   @MireMexInternalCodegenAPI
   private void afterElementsCreated() {
   }
   
   /**
   * Called at the end of the create() method.
   */
   @MireMexInternalCodegenAPI
   private void afterCreate() {
   }
   
   public ElevatorDescriptor(Engine _root, Agent _owner, AgentList<? extends ElevatorDescriptor> _population) {
      super(_root, _owner, (AgentList) _population);
      
      // The same initialization runs in instantiateBaseStructure_xjal, so structure exists
      // whichever path builds the agent.
      initStructure();
      
   }
   
   /**
   * Instantiates all structures.
   */
   @MireMexInternalCodegenAPI
   @Override
   public void instantiateBaseStructure_xjal() {
      super.instantiateBaseStructure_xjal();
      
      initStructure();
   }
   
   
   /**
   * Creates the agent.
   */
   @MireMexInternalCodegenAPI
   @Override
   public void doCreate() {
      
      super.doCreate();
      
      // The statistics origin is set at creation time, so timeInState without a controller
      // measures from here.
      resetTimeStamp();
      
      ExtRootModelAgent rootAgentExt = getRootAgent().ext(ExtRootModelAgent.class);
      Map<?, ?> collectionsMap =
         (Map<?, ?>) rootAgentExt.getCustomObject(
               "UsdCollections", () -> new LinkedHashMap<>()
            );
      
      afterElementsCreated();
      
      addLevelElements();
      
      
      // Level elements are added before the level is initialized.
      level.initialize();
      
      
      // The presentation group wraps the level, so it can only be built after createLevels and
      // initialize.
      presentation = new ShapeTopLevelPresentationGroup(
             this, 
             true, 
             0.0D, 
             0.0D, 
             0.0D, 
             0.0D, 
             new Object[]{
                level
             }        );
      
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      
      icon = new ShapeModelElementsGroup(
             this, 
             (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.ElevatorDescriptor.icon", "modelElementDescriptors"),
             new Object[]{
             }        );
      
      icon.setIconOffsets(0.0D, 0.0D);
      
      setupSpace(500.0D, 500.0D, 0.0D);
      
      disableSteps();
      
      setNetworkUserDefined();
      
      setLayoutType(LAYOUT_USER_DEFINED);
      
      // processing initial conditions
      setupInitialConditions_xjal(ElevatorDescriptor.class);
      afterCreate();
      
   }
   
   /**
   * Starts the agent.
   */
   @MireMexInternalCodegenAPI
   @Override
   public void doStart() {
      super.doStart();
      
   }
   
   /**
   * Initializes non-collection and non-dataset variables.
   */
   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      resetTimeStamp();
   }
   
   /**
   * Sets the statistics reset time to the current time.
   */
   @MireMexInternalCodegenAPI
   private void resetTimeStamp() {
      statsResetTime = time(SECOND);
   }
   
   /**
   * Returns the standard collection of links to agents.
   */
   public LinkToAgentCollection<? extends Agent,? extends Agent> getLinkToAgentStandard_xjal() {
      return connections;
   }
   
   /**
   * Draws links to agents.
   */
   @MireMexInternalCodegenAPI
   @Override
   public void drawLinksToAgents(boolean runtime, LinkToAgentAnimator animator) {
      super.drawLinksToAgents(runtime, animator);
      // StandardLinkTo collection
      if (runtime) {
          // Links are drawn only at runtime, not in the editor view.
          animator.drawLink(this, connections, true, true);
      }
      
   }
   
   
   @Override
   public AgentList<? extends ElevatorDescriptor> getPopulation() {
      return (AgentList<? extends ElevatorDescriptor>)super.getPopulation();
   }
   
   @Override
   public List<? extends ElevatorDescriptor> agentsInRange(double range) {
      return (List<? extends ElevatorDescriptor>)super.agentsInRange(range);
   }
   
   
   @Override
   public void onDestroy() {
      // destroy pedestrian settings owned by this descriptor
      PedCustomObject pedCustomObj = getPedCustomObject();
      // Only settings created by this descriptor in ensureControllerCreated are destroyed here.
      // Settings owned by another agent are left alone.
      PedSettings s = pedCustomObj.getSettings();
      if (s!=null && s.getOwner()==this) {
          s.onDestroy();
      }
      // The owned settings are destroyed before the agent itself is torn down.
      super.onDestroy();
   }

}
