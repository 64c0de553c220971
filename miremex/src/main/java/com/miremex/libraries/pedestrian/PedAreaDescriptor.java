/*
 * Tracks which pedestrians are inside one polygonal area of a level and applies that area's
 * movement rules to them: a speed cap, a speed multiplier, an area velocity, optional boundary
 * constraints for access control, and a throughput limit. On each call, currentTime() scans every
 * pedestrian of the level system. Members whose position is inside the route, or whose membership
 * is forced, go through enterAgent; all others go through exitAgent. It then lets throughputQueue
 * release held agents. Each parameter setter stores the value and calls an onChange_*_xjal hook
 * that reapplies the setting to agents already inside. loadSettings needs locationArea set and
 * needs throughputQueue and movingVelocity, which initializePlainVariables creates; it also
 * fetches the areaNodeController that later route, slope and direction lookups rely on.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Point;
import com.miremex.engine.RateUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.level_system.Constraint;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * T is the agent type held in the area; iterating yields the agents currently inside, through a
 * read-only view of agentsInArea.
 */
public class PedAreaDescriptor<T extends Agent> extends PedBlock_xjal implements java.lang.Iterable<T> {

  /**
   * Assigns each field straight from its default method instead of calling set_*, so no change
   * hook or onChange() runs during the reset.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    locationArea = _locationArea_DefaultValue_xjal();
    speedIsLimited = _speedIsLimited_DefaultValue_xjal();
    maximumSpeed = _maximumSpeed_DefaultValue_xjal();
    speedIsMultiplied = _speedIsMultiplied_DefaultValue_xjal();
    speedFactor = _speedFactor_DefaultValue_xjal();
    isMoving = _isMoving_DefaultValue_xjal();
    movingSpeed = _movingSpeed_DefaultValue_xjal();
    enableAccessControl = _enableAccessControl_DefaultValue_xjal();
    throughput = _throughput_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  public AreaNode<?> _locationArea_DefaultValue_xjal() {
    return null;
  }
  
  /**
   * The area node whose controller supplies the route polygon, level and slope. Once a non-null
   * value is in place it cannot be replaced: the change hook reports an error whenever the
   * previous value was non-null.
   */
  public AreaNode<?> locationArea;
  
  /**
   * Every set_* method follows this shape: return early if the value is unchanged, store it, run
   * the hook with the old value, then call onChange().
   */
  public void set_locationArea(AreaNode<?> _locationArea) {
    if(_locationArea == locationArea) return;
    AreaNode<?> _oldValue = locationArea;
    locationArea = _locationArea;
    onChange_locationArea_xjal(_oldValue);
    onChange();
  }
  
  /**
   * Passes the current value as the "old" value, so with a non-null area this path always reaches
   * the cannot-be-changed error.
   */
  protected void onChange_locationArea() {
    onChange_locationArea_xjal(locationArea);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_locationArea_xjal(AreaNode<?> _oldValue) {
    // First a previous area is rejected, then a null new area; only after both checks does
    // loadSettings re-register the descriptor with its level.
    if(_oldValue != null) error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("locationArea"));  
      if(locationArea == null) error(Messages.ValidationMessage.ARGUMENT_IS_NULL.formatMessage("locationArea")); 
    loadSettings();
    
  }
  
  @MireMexInternalCodegenAPI
  public boolean _speedIsLimited_DefaultValue_xjal() {
    return false;
  }
  
  public boolean speedIsLimited;
  
  public void set_speedIsLimited(boolean _speedIsLimited) {
    if(_speedIsLimited == speedIsLimited) return;
    boolean _oldValue = speedIsLimited;
    speedIsLimited = _speedIsLimited;
    onChange_speedIsLimited_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_speedIsLimited() {
    onChange_speedIsLimited_xjal(speedIsLimited);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_speedIsLimited_xjal(boolean _oldValue) {
    // Reapplies the limit flag and the maximum speed to agents whose modifiers this descriptor
    // owns.
    createLevels();
    
  }
  
  @MireMexInternalCodegenAPI
  public double _maximumSpeed_DefaultValue_xjal() {
    return 1.0;
  }
  
  /**
   * The field is stored in metres per second; this converts on read, so maximumSpeed(MPS) returns
   * the raw field.
   */
  public double maximumSpeed(SpeedUnits units) {
    return MPS.convertTo(maximumSpeed, units);
  
  }
  
  /**
   * Converts the given value into metres per second first, so the hook and the validation always
   * see MPS.
   */
  public void set_maximumSpeed(double _maximumSpeed, SpeedUnits units) {
    set_maximumSpeed(units.convertTo(_maximumSpeed, MPS));
  
  }
  
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double maximumSpeed;
  
  public void set_maximumSpeed(double _maximumSpeed) {
    if(_maximumSpeed == maximumSpeed) return;
    double _oldValue = maximumSpeed;
    maximumSpeed = _maximumSpeed;
    onChange_maximumSpeed_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_maximumSpeed() {
    onChange_maximumSpeed_xjal(maximumSpeed);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_maximumSpeed_xjal(double _oldValue) {
    // Only negative values are reported; zero is accepted and caps affected agents at a speed of
    // zero.
    if(maximumSpeed < 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("maximumSpeed", 0));  
      createLevels();
    
  }
  
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_maximumSpeed() {
    return MPS;
  }
  
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_maximumSpeed() {
    return MPS;
  }
  
  @MireMexInternalCodegenAPI
  public boolean _speedIsMultiplied_DefaultValue_xjal() {
    return false;
  }
  
  public boolean speedIsMultiplied;
  
  public void set_speedIsMultiplied(boolean _speedIsMultiplied) {
    if(_speedIsMultiplied == speedIsMultiplied) return;
    boolean _oldValue = speedIsMultiplied;
    speedIsMultiplied = _speedIsMultiplied;
    onChange_speedIsMultiplied_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_speedIsMultiplied() {
    onChange_speedIsMultiplied_xjal(speedIsMultiplied);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_speedIsMultiplied_xjal(boolean _oldValue) {
    // Despite its name, onCreated only pushes the speed factor (or 1.0 when multiplication is off)
    // to agents this descriptor owns.
    onCreated();
    
  }
  
  @MireMexInternalCodegenAPI
  public double _speedFactor_DefaultValue_xjal() {
    return 1.0;
  }
  
  public double speedFactor;
  
  public void set_speedFactor(double _speedFactor) {
    if(_speedFactor == speedFactor) return;
    double _oldValue = speedFactor;
    speedFactor = _speedFactor;
    onChange_speedFactor_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_speedFactor() {
    onChange_speedFactor_xjal(speedFactor);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_speedFactor_xjal(double _oldValue) {
    // Here zero is reported even when speedIsMultiplied is false, whereas loadSettings checks zero
    // only when multiplication is on.
    if(speedFactor == 0) error(Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.formatMessage("speedFactor", 0));  
      onCreated();
    
  }
  
  @MireMexInternalCodegenAPI
  public boolean _isMoving_DefaultValue_xjal() {
    return false;
  }
  
  public boolean isMoving;
  
  public void set_isMoving(boolean _isMoving) {
    if(_isMoving == isMoving) return;
    boolean _oldValue = isMoving;
    isMoving = _isMoving;
    onChange_isMoving_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_isMoving() {
    onChange_isMoving_xjal(isMoving);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_isMoving_xjal(boolean _oldValue) {
    // onPresentationCreated copies movingVelocity into each owned agent's area velocity, or writes
    // (0, 0) when the area is not moving.
    onPresentationCreated();
    
  }
  
  @MireMexInternalCodegenAPI
  public double _movingSpeed_DefaultValue_xjal() {
    return 1.0;
  }
  
  public double movingSpeed(SpeedUnits units) {
    return MPS.convertTo(movingSpeed, units);
  
  }
  
  public void set_movingSpeed(double _movingSpeed, SpeedUnits units) {
    set_movingSpeed(units.convertTo(_movingSpeed, MPS));
  
  }
  
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double movingSpeed;
  
  public void set_movingSpeed(double _movingSpeed) {
    if(_movingSpeed == movingSpeed) return;
    double _oldValue = movingSpeed;
    movingSpeed = _movingSpeed;
    onChange_movingSpeed_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_movingSpeed() {
    onChange_movingSpeed_xjal(movingSpeed);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_movingSpeed_xjal(double _oldValue) {
    // refreshOwner must run first so that onPresentationCreated copies the new vector. For
    // example, speed 1.5 with direction (0.6, 0.8) gives (0.9, 1.2).
    refreshOwner();
    onPresentationCreated();
    
  }
  
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_movingSpeed() {
    return MPS;
  }
  
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_movingSpeed() {
    return MPS;
  }
  
  @MireMexInternalCodegenAPI
  public boolean _enableAccessControl_DefaultValue_xjal() {
    return false;
  }
  
  public boolean enableAccessControl;
  
  public void set_enableAccessControl(boolean _enableAccessControl) {
    if(_enableAccessControl == enableAccessControl) return;
    boolean _oldValue = enableAccessControl;
    enableAccessControl = _enableAccessControl;
    onChange_enableAccessControl_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_enableAccessControl() {
    onChange_enableAccessControl_xjal(enableAccessControl);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_enableAccessControl_xjal(boolean _oldValue) {
    // Enabling adds the boundary constraints built by resetPlainVariables to the route's level;
    // disabling removes the same objects again.
    if(enableAccessControl) {
      getTopBlock();
    } else {
      disableConstraints();
    }
    
  }
  
  @MireMexInternalCodegenAPI
  public double _throughput_DefaultValue_xjal() {
    // An infinite rate means agents pass without being held, and toString leaves out the
    // throughput part.
    return Double.POSITIVE_INFINITY;
  }
  
  /**
   * The field holds agents per hour. throughputQueue receives agents per second, so 1800 per hour
   * becomes a rate of 0.5.
   */
  public double throughput(RateUnits units) {
    return PER_HOUR.convertTo(throughput, units);
  
  }
  
  public void set_throughput(double _throughput, RateUnits units) {
    set_throughput(units.convertTo(_throughput, PER_HOUR));
  
  }
  
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PER_HOUR)
  public double throughput;
  
  public void set_throughput(double _throughput) {
    if(_throughput == throughput) return;
    double _oldValue = throughput;
    throughput = _throughput;
    onChange_throughput_xjal(_oldValue);
    onChange();
  }
  
  protected void onChange_throughput() {
    onChange_throughput_xjal(throughput);
  }
  
  @MireMexInternalCodegenAPI
  protected void onChange_throughput_xjal(double _oldValue) {
    if(throughput < 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("throughput", "0"));  
      // Keeps the queue's per-second rate in step with the new hourly value; agents already queued
      // stay queued.
      throughputQueue.setRate(throughput(PER_SECOND));
    
  }
  
  @MireMexInternalCodegenAPI
  public RateUnits getUnitsForCodeOf_throughput() {
    return PER_HOUR;
  }
  
  @MireMexInternalCodegenAPI
  public RateUnits getUnitsOf_throughput() {
    return PER_HOUR;
  }
  
  /**
   * Lazily built by getParameterNames and shared by every instance of the class.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames = null;
  
  @Override
  public boolean setParameter(String propertyName, Object val, boolean shouldProcessAsInflatedValue) {
    switch(propertyName) {
      case "locationArea" :
      if(shouldProcessAsInflatedValue) set_locationArea((AreaNode<?>)val);
      else locationArea = (AreaNode<?>)val;
      return true;
      case "speedIsLimited" :
      if(shouldProcessAsInflatedValue) set_speedIsLimited((boolean)val);
      else speedIsLimited = (boolean)val;
      return true;
      case "maximumSpeed" :
      if(shouldProcessAsInflatedValue) set_maximumSpeed(((Number)val).doubleValue());
      else maximumSpeed = ((Number)val).doubleValue();
      return true;
      case "speedIsMultiplied" :
      if(shouldProcessAsInflatedValue) set_speedIsMultiplied((boolean)val);
      else speedIsMultiplied = (boolean)val;
      return true;
      case "speedFactor" :
      if(shouldProcessAsInflatedValue) set_speedFactor(((Number)val).doubleValue());
      else speedFactor = ((Number)val).doubleValue();
      return true;
      case "isMoving" :
      if(shouldProcessAsInflatedValue) set_isMoving((boolean)val);
      else isMoving = (boolean)val;
      return true;
      case "movingSpeed" :
      if(shouldProcessAsInflatedValue) set_movingSpeed(((Number)val).doubleValue());
      else movingSpeed = ((Number)val).doubleValue();
      return true;
      case "enableAccessControl" :
      if(shouldProcessAsInflatedValue) set_enableAccessControl((boolean)val);
      else enableAccessControl = (boolean)val;
      return true;
      case "throughput" :
      if(shouldProcessAsInflatedValue) set_throughput(((Number)val).doubleValue());
      else throughput = ((Number)val).doubleValue();
      return true;
      default: return super.setParameter(propertyName, val, shouldProcessAsInflatedValue);
    }
  }
  
  @Override
  public <T> T getParameter(String propertyName) {
    switch(propertyName) {
      case "locationArea":
      return (T)this.locationArea;
      case "speedIsLimited":
      return (T)(Boolean)this.speedIsLimited;
      case "maximumSpeed":
      return (T)(Double)this.maximumSpeed;
      case "speedIsMultiplied":
      return (T)(Boolean)this.speedIsMultiplied;
      case "speedFactor":
      return (T)(Double)this.speedFactor;
      case "isMoving":
      return (T)(Boolean)this.isMoving;
      case "movingSpeed":
      return (T)(Double)this.movingSpeed;
      case "enableAccessControl":
      return (T)(Boolean)this.enableAccessControl;
      case "throughput":
      return (T)(Double)this.throughput;      
      default: return super.getParameter(propertyName);
    }
  }
  
  @Override
  public String[] getParameterNames() {
    if(parameterNames != null) return parameterNames;
    List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
    list.add("locationArea");
    list.add("speedIsLimited");
    list.add("maximumSpeed");
    list.add("speedIsMultiplied");
    list.add("speedFactor");
    list.add("isMoving");
    list.add("movingSpeed");
    list.add("enableAccessControl");
    list.add("throughput");
    parameterNames = list.toArray(new String[list.size()]);
    return parameterNames;
  }
  
  @SuppressWarnings("hiding")
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors13 = createElementDescriptors(PedAreaDescriptor.class);
  
  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors13;
  }
  
  @Override
  void loadSettings() {
    super.loadSettings();
    if (locationArea == null) {
      error(Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage("locationArea"));
    }
    if(speedIsMultiplied && speedFactor == 0) error(Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.formatMessage("speedFactor", 0));
    if(speedIsLimited && maximumSpeed < 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("maximumSpeed", 0));
    if(throughput < 0) error(Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.formatMessage("throughput", 0));    
    // Makes this descriptor the one recorded for locationArea on that level's pedestrian data.
    getSettings().getPedLevel(locationArea.getLevel()).putAreaDescriptor(locationArea, this);
    // initLabels, refreshOwner, resetAgentVelocity and updateAgentVelocity all read this
    // controller, so none of them can run before this line.
    areaNodeController = getSettings().getAreaNodeController(locationArea);
    // Computes movingVelocity from movingSpeed and the controller's direction; it needs the
    // controller set on the line above.
    refreshOwner();
    throughputQueue.setRate(throughput(PER_SECOND));
    
    // Appends one constraint per polygon edge to constraints. The following block attaches them to
    // the level only when access control is on.
    resetPlainVariables();
    if (enableAccessControl) {
      getTopBlock();
    }
  }
  
  /**
   * Adapter attached to every boundary constraint. It returns this descriptor's access cost: 0
   * while the area is open or for agents already inside, 1 otherwise.
   */
  class AgentAccessCost implements AgentCostFunction, Serializable {
  
    private static final long serialVersionUID = 1L;
  
    @Override
    public double getAccessCost(Agent agent) {
      return PedAreaDescriptor.this.getAccessCost(agent);
    }
  
  }
  
  /**
   * Holds agents in entry order. While an agent is queued, updateAgentVelocity sets its velocity
   * scale to zero. release() and dequeue() restore the scale through resetAgentVelocity.
   */
  class ThroughputQueue implements Serializable {
  
    private static final long serialVersionUID = 1L;
  
    /**
     * elements per second
     */
    private double rate = Double.POSITIVE_INFINITY;
  
    /**
     * Time in seconds of the last release that let at least one agent go. It stays put while count
     * is below 1, so fractions add up. With rate 0.5 and calls at t = 1 and t = 2, the first gives
     * count 0.5 and returns, and the second gives count 1 and releases one agent.
     */
    private double lastTime = 0.0D;
  
    /**
     * FIFO: poll() in release hands out the agent that entered earliest.
     */
    private Queue<Agent> queue = new LinkedList<>();
  
    /**
     * @return the rate
     */
    public double getRate() {
      return rate;
    }
  
    /**
     * @param rate the rate to set
     */
    public void setRate(double rate) {
      this.rate = rate;
    }
  
    public void enqueue(Agent a) {
      queue.add(a);
    }
  
    public void dequeue(Agent a) {
      // Restores the velocity scale only if the agent was actually waiting in the queue.
      if (queue.remove(a)) {
        resetAgentVelocity(a);
      }
    }
  
    public boolean contains2(Agent a) {
      return queue.contains(a);
    }
  
    /**
     * Releases agents in proportion to the time since the last release, with rate in agents per
     * second and time in seconds. With a rate of 0.5 and 6 s elapsed, count is 3 and the loop
     * polls three agents. With an infinite rate, the loop runs until the queue is empty.
     */
    public void release(double time) {
      // lastTime is not advanced while the queue is empty, so idle time counts toward the next
      // release. With rate 0.5, last release at 0, and a queued agent at t = 10, count is 5.
      if(queue.isEmpty()) return;
      // With an infinite rate and time equal to lastTime, count is NaN. NaN passes the count < 1
      // test, but the loop condition is then false, so nothing is released.
      double count = rate*(time  - lastTime);
      if(count < 1) return;
      // A fractional count is floored by the loop bound: count 2.7 releases 2 agents. Setting
      // lastTime afterwards drops the 0.7 remainder.
      for(int i = 1; i <= count; i++) {
        Agent agent = queue.poll();
        resetAgentVelocity(agent);
        if(queue.isEmpty()) break;
      }
      lastTime = time;
    }
  
  
  }
  
  /**
   * Created anew by initializePlainVariables, so its rate is infinite until loadSettings or the
   * throughput hook sets it.
   */
  private ThroughputQueue throughputQueue;
  
  /**
   * Read-only wrapper over agentsInArea returned by getPeds and iterator. It is transient, so
   * readCustomData rebuilds it after deserialization.
   */
  private transient Set<T> pedsView;
  
  /**
   * Selects the access cost reported to the constraints; initializePlainVariables starts it as
   * true.
   */
  private boolean open;
  
  private LevelLink areaNodeController;
  
  /**
   * World-space area velocity in metres per second, recomputed by refreshOwner and copied into
   * owned agents when isMoving is set.
   */
  private PedMotion movingVelocity;
  
  /**
   * Restores an agent's velocity scale to the slope factor when the area has a slope, or to (1, 1)
   * otherwise. Agents now owned by another descriptor are left alone.
   */
  void resetAgentVelocity(Agent agent) {
    PedExtension pedExt = GroupRegistry.getExtension(agent);
    if (pedExt.getAreaDescriptor() != this) return;
    if (locationArea.getSlope() != null) {
      pedExt.getAreaModifiers().getVelocityScale().set(areaNodeController.getSlopeScale());
    } else {
      pedExt.getAreaModifiers().getVelocityScale().set(1.0,1.0);
    }
  }
  
  /**
   * Called when an agent enters the area
   */
  public void onEnter(T ped){
  }
  
  /**
   * Called when an agent leaves the area
   */
  public void onExit(T ped){
  }
  
  /**
   * Insertion-ordered set of the agents inside. An agent may be in several descriptors' sets, but
   * its PedExtension names only one owner; the owner's settings are the ones applied to it.
   */
  @MireMexCustomSerialization
  private transient LinkedHashSet<T> agentsInArea = new LinkedHashSet<T>();
  
  /**
   * Enters the agent when its position lies inside the route polygon. Unlike currentTime, it does
   * not consult area memberships.
   */
  void tryEnterAgent(final T a){
    final PedExtension pedExt = GroupRegistry.getExtension(a);
    final Point p = pedExt.getPosition();
    final PedRoute r = initLabels();
    if(!r.contains(p)) return;
  
    enterAgent(a);
  }
  
  void removeAgent(final T a) {
    exitAgent(a);
  }
  
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(Messages.ElementName.AREA_DESCRIPTOR.formatMessage(getFullName(), size()));
    if (speedIsLimited) {
      buf.append(Messages.ElementName.AREA_DESCRIPTOR_MAXIMUM_SPEED.formatMessage(maximumSpeed(SpeedUnits.MPS)));
    }
    if (speedIsMultiplied) {
      buf.append(Messages.ElementName.AREA_DESCRIPTOR_SPEED_FACTOR.formatMessage(speedFactor));
    }
    if (isMoving) {
      buf.append(Messages.ElementName.AREA_DESCRIPTOR_MOVING_SPEED.formatMessage(movingSpeed(SpeedUnits.MPS)));
    }
    if (throughput != java.lang.Double.POSITIVE_INFINITY) {
      buf.append(Messages.ElementName.AREA_DESCRIPTOR_THROUGHPUT.formatMessage(throughput));
    }
    return buf.toString();
  }
  
  /**
   * Counts every agent in the set, including ones whose modifiers another descriptor owns.
   */
  public int size() {
    return agentsInArea.size();
  }
  
  /**
   * Despite its name, onPresentationCreated only rewrites area velocities. Like onCreated and
   * createLevels, it skips agents owned by another descriptor so it does not overwrite that area's
   * settings.
   */
  void onPresentationCreated() {
    for (T a: agentsInArea) {
      PedExtension pe = GroupRegistry.getExtension(a);
      if (pe.getAreaDescriptor() != this) continue;
      if (isMoving) {
        pe.getAreaModifiers().getAreaVelocity().set(movingVelocity);
      } else {
        pe.getAreaModifiers().getAreaVelocity().set(0.0, 0.0);
      }
    }
  }
  
  void onCreated() {
    for (T a: agentsInArea) {
      PedExtension pe = GroupRegistry.getExtension(a);
      if(pe.getAreaDescriptor() != this) continue;
      pe.getAreaModifiers().setSpeedFactor(speedIsMultiplied?speedFactor:1.0);
    }
  }
  
  void createLevels() {
    for (T a: agentsInArea) {
      PedExtension pe = GroupRegistry.getExtension(a);
      if (pe.getAreaDescriptor() != this) continue;
      pe.getAreaModifiers().setSpeedLimited(speedIsLimited);
      // When the limit is off, Double.MAX_VALUE serves as the maximum, so no real speed is capped.
      pe.getAreaModifiers().setMaximumSpeed(speedIsLimited?maximumSpeed(MPS):Double.MAX_VALUE);
    }
  }
  
  /**
   * A queued agent is frozen with a zero velocity scale. Otherwise only a sloped area sets the
   * slope factor; on flat ground the scale is left as it was.
   */
  private void updateAgentVelocity(PedExtension pe) {
    if (pe.getAreaDescriptor() != this) return;
    if (throughputQueue.contains2(pe.getAgent())) {
      pe.getAreaModifiers().getVelocityScale().set(0.0, 0.0);
    } else {
      if (locationArea.getSlope() != null) {
         pe.getAreaModifiers().getVelocityScale().set(areaNodeController.getSlopeScale());
      }
    }
  }
  
  
  
  /**
   * add() returns false for an agent already inside. Such an agent that is already owned here
   * needs nothing. One owned by an overlapping descriptor is reclaimed and has the settings
   * reapplied, but it is not queued again and does not trigger onEnter.
   */
  private void enterAgent(final T a) {
    boolean newAgent = agentsInArea.add(a);
    PedExtension pe = GroupRegistry.getExtension(a);
    if (!newAgent && pe.getAreaDescriptor() == this) return;
    // Change owner
    pe.setAreaDescriptor(this);
    PedMotion2 pedMotion = pe.getAreaModifiers();
    // Clears the other descriptor's or earlier modifiers, so only the options enabled here take
    // effect below.
    pedMotion.reset();
    if (speedIsLimited) {
      pedMotion.setSpeedLimited(true);
      pedMotion.setMaximumSpeed(maximumSpeed(MPS));
    }
    if (speedIsMultiplied) {
      pedMotion.setSpeedFactor(speedFactor);
    }
    if (isMoving) {
      pedMotion.getAreaVelocity().set(movingVelocity);
    }
    // Queueing and onEnter happen only on a real first entry, so a reclaimed agent is not held by
    // throughput a second time.
    if (newAgent) {
      throughputQueue.enqueue(a);
      onEnter(a);
    }
  }
  
  /**
   * Returns early for agents not in the set. Modifiers are reset only when this descriptor owns
   * them, so leaving an overlapping non-owning area keeps the owner's settings.
   */
  void exitAgent(final T a){
    boolean agentLeft = agentsInArea.remove(a);
    if (!agentLeft) return;
    PedExtension pe = GroupRegistry.getExtension(a);
    if (pe.getAreaDescriptor() == this) pe.getAreaModifiers().reset();
    throughputQueue.dequeue(a);
    onExit(a);
  }
  
  @Override
  public Iterator<T> iterator() {
    return pedsView.iterator();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    
    initializePlainVariables();
  }
  
  /**
   * Replaces the queue, dropping any agents it held, and reopens the area.
   */
  @MireMexInternalCodegenAPI
  private void initializePlainVariables() {
    throughputQueue = new ThroughputQueue();
    pedsView = Collections.unmodifiableSet(agentsInArea);
    open = true;
    movingVelocity = new PedMotion();
  }
  
  /**
   * Boundary segments built by resetPlainVariables; getTopBlock and disableConstraints add or
   * remove exactly these objects on the level.
   */
  private ArrayList<Constraint> constraints = new ArrayList<>();
  
  // Builds the boundary constraints of the area
  private void resetPlainVariables() {
    final PedRoute r = initLabels();
    final PolylineShape polygon = r.getPolygon();
    AgentAccessCost f = new AgentAccessCost();
    Point[] points = polygon.getPoints();
    for (int i = 1; i < points.length; i++) {
      Point p1 = points[i-1];
      Point p2 = points[i];
      Constraint constraint = new Constraint(p1, p2);
      constraint.addUserObject(f);
      constraints.add(constraint);
    }
    Constraint constraint = new Constraint(points[0], points[points.length-1]);
    constraint.addUserObject(f);
    constraints.add(constraint);
  }
  
  /**
   * Despite its name, getTopBlock attaches every boundary constraint to the level of this area's
   * route.
   */
  private void getTopBlock() {
    PedLevel_xjal plainOwner = initLabels().getLevel();
    for(Constraint c : constraints) {
      plainOwner.addConstraint(c);
    }
  }
  
  /**
   * Detaches the same constraint objects from the route's level.
   */
  private void disableConstraints() {
    PedLevel_xjal plainOwner = initLabels().getLevel();
    for(Constraint c : constraints) {
      plainOwner.removeConstraint(c);
    }    
  
  }
  
  
  /**
   * Picks a random point inside the route, using the settings passed to getRandomPoint.
   */
  private Point setupBlock(){
    final PedRoute r = initLabels();
    return r.getRandomPoint(getSettings());
  }
  
  public Set<T> getPeds() {
    return pedsView;
  }
  
  public boolean contains(Agent p) {
    return agentsInArea.contains(p);
  }
  
  /**
   * Open areas cost nothing to cross. When closed, agents already inside see 0 and all others see
   * 1.
   */
  private double getAccessCost(Agent a) {
    if (open) return 0.0d;
    if (contains(a)) return 0.0d;
    return 1.0d;
  }
  
  @MireMexInternalAPI
  public void readCustomData(ObjectInputStream stream) {
    // recreate collections
    pedsView = Collections.unmodifiableSet(agentsInArea);
  }
  
  /**
   * Changes only the cost that the constraints report; it neither adds nor removes constraints.
   */
  public void setOpen(boolean isOpen) {
    open = isOpen;
  }
  
  public boolean isOpen() {
    return open;
  }
  
  
  public double area() {
    PedRoute labels = initLabels();
    return labels.getArea();
  }
  
  /**
   * Agents per unit of route area: 6 agents in 12 units gives 0.5. Zero area gives Infinity, or
   * NaN when the area is also empty.
   */
  public double density() {
    PedRoute initLabels = initLabels();
    return agentsInArea.size()/initLabels.getArea();
  }
  
  /**
   * Scales the controller's direction by the moving speed in metres per second: speed 2 with
   * direction (1, 0) gives (2, 0).
   */
  private void refreshOwner() {
    movingVelocity.set(movingSpeed(MPS)*areaNodeController.getDirectionX(), movingSpeed(MPS) * areaNodeController.getDirectionY());
  }
  
  /**
   * Reads the route through areaNodeController, so it fails until loadSettings has set that field.
   */
  PedRoute initLabels() {
    return areaNodeController.getRoute();
  }
  
  /**
   * Places a LevelNode on the route's level at a random point inside the area.
   */
  LevelNode onLevelsCreated() {
    return new LevelNode(initLabels().getLevel(), setupBlock());
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
      return super.isPublicPresentationDefined();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent item) {
      return super.isEmbeddedAgentPresentationVisible(item);
  }
  
  
  
  
  /**
   * Returns the model time in the time() default units, whereas currentTime releases the
   * throughput queue with time in seconds.
   */
  private double currentTime4() {
    return time();
  }
  
  
  
  /**
   * Runs one membership pass over all pedestrians of the level system, then releases throughput.
   */
  void currentTime() {
    AreaContext ac=initLabels();
    for (Agent a : ac.getLevel().getLevelSystem().getPeds()) {
      PedExtension ped = PedExtension.getPedExtension(a);
      // Get agent's membership for this area
      AreaMemberships.AreaMembership memb = ped.getAreaMemberships().getMembership(locationArea);
      // If agent is a member of this area... 
      if (memb!=null && (memb.forced || ac.contains(ped.getPosition()))) {
        // The cast to T is unchecked; any agent of the level system is treated as this
        // descriptor's agent type.
        enterAgent((T) a);
        // Must follow enterAgent: updateAgentVelocity returns early unless this descriptor now
        // owns the agent.
        updateAgentVelocity(ped);
      } else {
        exitAgent((T) a);
      }
      
    }
    // Uses seconds to match the queue's per-second rate.
    throughputQueue.release(time(SECOND));
  }
  
  /***
   * Presentation related stuff
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[] {0.0,0.0,29.0,38.0,38.0,8.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[] {0.0,10.0,10.0,1.0,-8.0,-8.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0,0.0,0.0,0.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDX_xjal() { return new double[] {0.0,0.0,40.0,40.0,9.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDY_xjal() { return new double[] {0.0,11.0,11.0,-9.0,-9.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0,0.0,0.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[] {0.0,-10.0,6.123233995736766E-16}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[] {0.0,10.0,10.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDX_xjal() { return new double[] {0.0,0.75,4.25,3.25,6.375,8.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDY_xjal() { return new double[] {0.0,-3.25,-5.875,0.0,2.625,7.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0,0.0,0.0,0.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDX_xjal() { return new double[] {0.0,-0.5,-2.875}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDY_xjal() { return new double[] {0.0,3.5,6.5}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline1_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDX_xjal() { return new double[] {0.0,0.875,3.125}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDY_xjal() { return new double[] {0.0,3.125,4.375}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline2_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDX_xjal() { return new double[] {0.0,-9.0,-5.0,7.0,7.0,2.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDY_xjal() { return new double[] {0.0,0.0,-14.0,-14.0,-7.0,-7.0}; }
  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDZ_xjal() { return new double[] {0.0,0.0,0.0,0.0,0.0,0.0}; }
  /**
   * The integer constants from here down are shape ids; onShapeClick switches on them, and
   * _SHAPE_NEXT_ID_xjal is one past the last.
   */
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel1 = 2;
  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel1_Font = new Font("SansSerif", Font.BOLD, 16);
  protected ShapeText ParametersLabel1;
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel1 = 3;
  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel1_Font = _ParametersLabel1_Font;
  protected ShapeText FunctionsLabel1;
  @MireMexInternalCodegenAPI
  protected static final int _iconClickSensor = 4;
  protected ShapePolyLine iconClickSensor;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoSize = 5;
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoSize_Font = new Font("SansSerif", Font.PLAIN, 10);
  protected ShapeText iconInfoSize;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 6;
  protected ShapeGroup iconInfo;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 7;
  protected static final Color _iconBackground_Fill_Color = new Color(-13714642,true);
  protected ShapePolyLine iconBackground;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButton = 8;
  protected ShapePolyLine iconInfoButton;
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoButtonLine = 9;
  protected ShapeLine iconInfoButtonLine;
  @MireMexInternalCodegenAPI
  protected static final int _oval = 10;
  protected ShapeOval oval;
  @MireMexInternalCodegenAPI
  protected static final int _polyline = 11;
  protected ShapePolyLine polyline;
  @MireMexInternalCodegenAPI
  protected static final int _polyline1 = 12;
  protected ShapePolyLine polyline1;
  @MireMexInternalCodegenAPI
  protected static final int _polyline2 = 13;
  protected ShapePolyLine polyline2;
  @MireMexInternalCodegenAPI
  protected static final int _polyline3 = 14;
  protected static final Color _polyline3_Fill_Color = new Color(-8725126,true);
  protected ShapePolyLine polyline3;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 15;
  protected ShapeGroup iconMnemonic;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 16;
  
  protected Level level1;
  
  private Level[] levels13;
  
  
  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int shapeIndex, double XInLocalCS, double YInLocalCS) {
    switch (shapeId) {
      case _iconClickSensor: {
        ShapePolyLine self = this.iconClickSensor;
        return true;
      }
      case _iconInfo: {
        ShapeGroup self = this.iconInfo;
        setCountersVisible(false);
        iconClickSensor.setFillColor(ColorConstants.red);
        break;
      }
      case _iconInfoButton: {
        ShapePolyLine self = this.iconInfoButton;
        setCountersVisible(!isCountersVisible());
        iconClickSensor.setFillColor((isCountersVisible()?ColorConstants.gold:ColorConstants.red));
        break;
      }
      default:
        return super.onShapeClick(shapeId, shapeIndex, XInLocalCS, YInLocalCS);
    }
    return false;
  }
  
  @MireMexInternalCodegenAPI
  private void updateLabel(ShapeText shape) {
    shape.setX(2.0);
    shape.setY(-13.0);
    shape.setText(agentsInArea.size());
  }
  
  @MireMexInternalCodegenAPI
  private void updateIconVisibility(ShapeGroup shape) {
    shape.setVisible(isCountersVisible());
  }
  
  @MireMexInternalCodegenAPI
  private void updateCountColor(ShapePolyLine shape) {
    // The background colour depends only on whether the area holds at least one agent.
    shape.setFillColor(ElevatorColors.fillColor(size()>0));
  }
  
  @MireMexInternalCodegenAPI
  private void updateButtonColor(ShapePolyLine shape) {
    shape.setFillColor(ElevatorColors.infoButtonColor);
  }
  
  @MireMexInternalCodegenAPI
  private void updateLineColor(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }
  
  @Override
  public Level[] getLevels() {
    return levels13;
  }
  
  @MireMexInternalCodegenAPI
  private void createShapes() {
    ParametersLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 70.0d, 60.0d,  0.0d, 0.0d, ColorConstants.gray, "Parameters", _ParametersLabel1_Font, ALIGNMENT_LEFT);
    FunctionsLabel1 = new ShapeText(SHAPE_DRAW_2D, false, 370.0d, 60.0d,  0.0d, 0.0d, ColorConstants.gray, "Functions", _FunctionsLabel1_Font, ALIGNMENT_LEFT);
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, -24.0d, -1.0d,  0.0d, null, ColorConstants.red, 6, _iconClickSensor_pointsDX_xjal(),  _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true,  10.0d,  1.0d, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double XInLocalCS, double YInLocalCS) {
        return PedAreaDescriptor.this.onShapeClick(_iconClickSensor,  0, XInLocalCS, YInLocalCS);
      }
    };
    iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 31.0d, -3.0d,  0.0d, 0.0d, ColorConstants.blue, "123", _iconInfoSize_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        PedAreaDescriptor.this.updateLabel(this);
        super.updateDynamicProperties();
      }
    };
    iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, -25.0d, -1.0d,  0.0d, null, _iconBackground_Fill_Color, 5, _iconBackground_pointsDX_xjal(),  _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(), true,  10.0d,  1.0d, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        PedAreaDescriptor.this.updateCountColor(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 15.0d, 0.0d,  0.0d, null, null, 3, _iconInfoButton_pointsDX_xjal(),  _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true,  10.0d,  1.0d, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        PedAreaDescriptor.this.updateButtonColor(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double XInLocalCS, double YInLocalCS) {
        return PedAreaDescriptor.this.onShapeClick(_iconInfoButton,  0, XInLocalCS, YInLocalCS);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 15.0d, 0.0d,  0.0d, null, -10.0d, 10.0d, 0.0d,  1.0d,  10.0d, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        PedAreaDescriptor.this.updateLineColor(this);
        super.updateDynamicProperties();
      }
    };
    oval = new ShapeOval(SHAPE_DRAW_2D, true, -10.0d, -7.0d,  0.0d, 0.0d, null, ColorConstants.white, 2.5d, 2.5d,  10.0d,  1.0d, LINE_STYLE_SOLID);
    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15.0d, 2.0d,  0.0d, ColorConstants.white, null, 6, _polyline_pointsDX_xjal(),  _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false,  10.0d,  2.0d, LINE_STYLE_SOLID);
    polyline1 = new ShapePolyLine(SHAPE_DRAW_2D, true, -11.5d, 2.375d,  0.0d, ColorConstants.white, null, 3, _polyline1_pointsDX_xjal(),  _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), false,  10.0d,  2.0d, LINE_STYLE_SOLID);
    polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -10.5d, -3.5d,  0.0d, ColorConstants.white, null, 3, _polyline2_pointsDX_xjal(),  _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), false,  10.0d,  2.0d, LINE_STYLE_SOLID);
    polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 6.0d, 7.0d,  0.0d, ColorConstants.white, _polyline3_Fill_Color, 6, _polyline3_pointsDX_xjal(),  _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), true,  10.0d,  1.0d, LINE_STYLE_DOTTED);
  }
  
  @MireMexInternalCodegenAPI
  private void createIconShapes() {
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, -25.0d, 0.0d,  0.0d,  0.0d, new Object[] {iconInfoSize} ) {
      @Override
      public void updateDynamicProperties() {
        PedAreaDescriptor.this.updateIconVisibility(this);
        super.updateDynamicProperties();
      }
      @MireMexInternalCodegenAPI
      @Override
      public boolean onClick(double XInLocalCS, double YInLocalCS) {
        return PedAreaDescriptor.this.onShapeClick(_iconInfo,  0, XInLocalCS, YInLocalCS);
      }
    };
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, -2.0d, 0.0d,  0.0d,  0.0d, new Object[] {oval, polyline, polyline1, polyline2, polyline3} );
  }
  
  @MireMexInternalCodegenAPI
  private void afterCreate() {
    // empty method
  }
  
  
  /**
   * Creates levels for the current collection
   */
  private void createLevels9() {
    // The new level is added after all superclass levels in the array that getLevels returns.
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0,  true, true);
    levels13 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
    createShapes();
    
    
  }
  
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level1.addAll(
      new LevelElement[] { 
        ParametersLabel1, 
        FunctionsLabel1
      }
    );
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }
  

  /**
   * Builds levels and shapes immediately, then caches the owner-derived references.
   */
  public PedAreaDescriptor(Engine engine, Agent owner, AgentList<? extends PedAreaDescriptor> population) {
    super(engine, owner, population);
    initializeComponents();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    updateOwnerReferences();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initializeComponents();
  }
  
  /**
   * Levels and shapes come first, then the owner references.
   */
  @MireMexInternalCodegenAPI
  private void initializeComponents() {
    createLevels9();
    updateOwnerReferences();
  }
  
  @MireMexInternalCodegenAPI
  private void updateOwnerReferences() {
    pedLevel_xjal = get_PedLevel_xjal();
    pedSettings = get_PedSettings();
  }

  /**
   * Does not build levels or shapes; instantiateBaseStructure_xjal calls initializeComponents to
   * do that.
   */
  public PedAreaDescriptor() {
    super();
  }
  
  /**
   * Stores the values directly, without set_* calls, so no validation or change hook runs here;
   * loadSettings performs the checks later.
   */
  public PedAreaDescriptor(AreaNode<?> locationArea, boolean speedIsLimited, double maximumSpeed, boolean speedIsMultiplied, double speedFactor, boolean isMoving, double movingSpeed, boolean enableAccessControl, double throughput) {
    super();
    this.markParametersAreSet();
    this.locationArea = locationArea;
    this.speedIsLimited = speedIsLimited;
    this.maximumSpeed = maximumSpeed;
    this.speedIsMultiplied = speedIsMultiplied;
    this.speedFactor = speedFactor;
    this.isMoving = isMoving;
    this.movingSpeed = movingSpeed;
    this.enableAccessControl = enableAccessControl;
    this.throughput = throughput;
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    initializePlainVariables();
    // Collections
    Map<?, ?> collections = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    // Shape variables
    createIconShapes();
    addLevelElements();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    icon.initialize_xjal(this.<ModelElementDescriptorUtils[]>getElementProperty("com.miremex.libraries.pedestrian.PedAreaDescriptor.icon", "modelElementDescriptors"), false, true, new Object[] {iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic});
    icon.setIconOffsets(-20.0D, 0.0D);
    setupInitialConditions_xjal(PedAreaDescriptor.class);
    afterCreate();
  }

  
  @Override
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // Applies a speed of 1/60 m/s (about 0.0167) only when the new extension offers both spatial
    // metrics and a space type, and the extension already registered for spatial metrics is not a
    // space type.
    if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
      ((ExtAgentWithSpatialMetrics)ext).setSpeed((double)1/(double)60, MPS);
    }
  }

  
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
  }

  
  /**
   * Returns the owner only when it is a pedestrian level; otherwise null.
   */
  public PedLevel_xjal get_PedLevel_xjal() {
    Agent _owner = getOwner();
    if (_owner instanceof PedLevel_xjal) {
      return (PedLevel_xjal)_owner;
    }
    return null;
  }
  
  /**
   * Null when there is no pedestrian level owner or when that level has no settings.
   */
  public PedSettings get_PedSettings() {
    PedLevel_xjal _owner = get_PedLevel_xjal();
    if (_owner != null) {
      PedSettings res = _owner.get_PedSettings();
      if (res != null) {
        return res;
      }
    }
    return null;
  }
  

  
  @Override
  @SuppressWarnings("unchecked")
  public AgentList<? extends PedAreaDescriptor> getPopulation() {
    // Narrows the superclass result with an unchecked cast.
    return (AgentList<? extends PedAreaDescriptor>)(super.getPopulation());
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public List<? extends PedAreaDescriptor> agentsInRange(double radius) {
    return (List<? extends PedAreaDescriptor>)(super.agentsInRange(radius));
  }
  

  /**
   * Stored by reference for custom serialization and refreshed by updateOwnerReferences whenever
   * the owner changes.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedLevel_xjal pedLevel_xjal;

  
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedSettings pedSettings;

}
