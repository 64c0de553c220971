/*
 * Turns a continuous fluid inflow into discrete agents that leave through a flowchart port. Fluid
 * arriving on the in port is stored in a linear integrator whose slope follows the input rate. In
 * agent-per-amount mode the ready timeout is scheduled for the moment the stored amount reaches
 * the captured capacity. In agent-per-batch mode an agent is cut when a different batch arrives
 * while fluid is stored, or when flush() is called. Either way createAgent() queues the amount and
 * batch, then injects one agent through an embedded Source whose callbacks route back to this
 * block's overridable methods, and the queued pair is consumed when that agent exits.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.StorageTankDataSource;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.InitialLocationType;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A block which constructs agents out of a fluid.
 * Incoming fluid is accumulated, and agents are injected through the embedded source,
 * whose out port is mapped to the <code>out</code> port of this block.
 */
public class FluidToAgent<T extends Agent> extends FluidBlock implements StorageTankDataSource {

  /**
   * Agent creation strategy:
   * - <code>false</code> - “agent per batch” mode: a new agent is created when the batch received via input
   *   is changed to another one.
   * - <code>true</code> (default) - “agent per amount” mode: a new agent is created each time the amount
   *   {@link #fluidInAgent fluidInAgent} has been accumulated.
   */
  public boolean agentPerAmount;
  /**
   * Location of the created agent. Passed on to the embedded source.
   */
  public InitialLocationType locationType;
  /**
   * If true, XYZ coordinates are interpreted as a network location. Passed on to the embedded source.
   */
  public boolean locationXYZInNetwork;

  //// Properties specific to FluidToAgent:
  /**
   * A storage tank which displays the contents of this block
   */
  public StorageTank storageTank;
  /**
   * When enabled, the batch received via input to this block is shown with its color in the flowchart.
   */
  public boolean showBatchesInFlowchart;
  /**
   * Passed on to the embedded source.
   */
  public boolean addToCustomPopulation;

  /**
   * Cache of parameter names shared by all instances of the class; getParameterNames() fills it on
   * the first call and hands out the same array afterwards.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;
  /**
   * Aliases of the location types, so model code and parameter values can name them through this
   * class; each is the same constant as in InitialLocationType, so == comparisons work with either
   * spelling.
   */
  public static final InitialLocationType LOCATION_XYZ = InitialLocationType.LOCATION_XYZ;
  public static final InitialLocationType LOCATION_NOT_SPECIFIED = InitialLocationType.LOCATION_NOT_SPECIFIED;
  public static final InitialLocationType LOCATION_NODE = InitialLocationType.LOCATION_NODE;
  public static final InitialLocationType LOCATION_ATTRACTOR = InitialLocationType.LOCATION_ATTRACTOR;
  public static final InitialLocationType LOCATION_LATLON = InitialLocationType.LOCATION_LATLON;
  public static final InitialLocationType LOCATION_GEO_PLACE = InitialLocationType.LOCATION_GEO_PLACE;

  /**
   * Fires when the agent being filled is due to be complete; makeMaster() and flush() reset and
   * reschedule it, and its action in executeActionOf() creates the agent.
   */
  public EventTimeout ready = new EventTimeout(this);
  /**
   * Restarted by addLevelElements() each time the input rate changes; its timeout is zero, so
   * onRateChange() runs at the same model time as the change.
   */
  public EventTimeout eventOnRateChange = new EventTimeout(this);

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  /**
   * Creates the agent made of the given batch and amount of fluid.
   */
  public Agent newAgent(Object batch, double amount)  {
    // The default ignores batch and amount and returns a plain Agent; overriding it is how a model
    // picks the agent class and fills it from the pair that createEntity() reads off the queues.
    return new Agent();
  }

  /**
   * Agent-per-amount is the default; setParametersToDefaultValues() assigns this value straight to
   * the field, so no change handler runs.
   */
  @MireMexInternalCodegenAPI
  public boolean _agentPerAmount_DefaultValue_xjal()  {
    return true;
  }
  @MireMexInternalCodegenAPI
  protected void onChange_agentPerAmount_xjal(boolean oldValue)  {
  }
  /**
   * Runs the change handler without altering the field, for callers that assigned agentPerAmount
   * directly; the handler here is empty.
   */
  protected void onChange_agentPerAmount()  {
    onChange_agentPerAmount_xjal(agentPerAmount);
  }
  /**
   * An unchanged value returns at once with no callbacks. Otherwise the field is set first, so the
   * handler sees the new value in the field and the previous one as its argument, and then
   * onChange() notifies the block. Switching mode here does not touch the integrator limit or the
   * ready event; setBatch(), makeMaster(), the ready action and flush() read the flag when they
   * next run.
   */
  public void set_agentPerAmount(boolean newValue)  {
    if(newValue == agentPerAmount)  {
      return;
    }
    final boolean oldValue = agentPerAmount;
    agentPerAmount = newValue;
    onChange_agentPerAmount_xjal(oldValue);
    onChange();
  }

  /**
   * The quantity of fluid which is passed to a newly generated agent. Measured in cubic meters.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
  public double fluidInAgent()  {
    // The default is 100 cubic meters. addLevelElements2() reads it each time a new agent starts
    // filling, so an override may return a different value per agent; that value goes through
    // checkPositiveValue() and checkTinyValue() before becoming the capacity.
    return 100;
  }

  /**
   * Returns <code>fluidInAgent()</code> with the values converted to the specified units.
   */
  public final double fluidInAgent(AmountUnits _units)  {
    // The no-argument version is declared in cubic meters, so its result is converted from
    // CUBIC_METER into the requested units.
    return CUBIC_METER.convertTo(fluidInAgent(), _units);
  }

  /**
   * Both unit getters report cubic meters; getAmountUnits2(), defaultAmountType() and the units
   * entry logged in onDestroy() take their units from this one.
   */
  @MireMexInternalCodegenAPI
  public AmountUnits getUnitsForCodeOf_fluidInAgent()  {
    return CUBIC_METER;
  }

  /**
   * Returns units of the <code>fluidInAgent()</code> function.
   */
  @MireMexInternalCodegenAPI
  public AmountUnits getUnitsOf_fluidInAgent()  {
    return CUBIC_METER;
  }

  @MireMexInternalCodegenAPI
  public InitialLocationType _locationType_DefaultValue_xjal()  {
    return LOCATION_NOT_SPECIFIED;
  }
  /**
   * Pushes the new location type to the embedded source, so agents injected after the change use
   * it; the oldValue argument is not needed for that.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_locationType_xjal(InitialLocationType oldValue)  {
    source.set_locationType(locationType);
  }
  protected void onChange_locationType()  {
    onChange_locationType_xjal(locationType);
  }
  /**
   * The handler keeps source.locationType in step with this field; assigning the field directly,
   * as setParameter() does without useSetter, leaves the source on the old value.
   */
  public void set_locationType(InitialLocationType newValue)  {
    if(newValue == locationType)  {
      return;
    }
    final InitialLocationType oldValue = locationType;
    locationType = newValue;
    onChange_locationType_xjal(oldValue);
    onChange();
  }

  /**
   * X coordinate of the entity location.
   */
  public double locationX(T agent)  {
    // X, Y and Z all default to 0, placing agents at the origin; the embedded source reaches these
    // through sourceLocationX(), sourceLocationY() and sourceLocationZ().
    return 0;
  }

  /**
   * Y coordinate of the entity location.
   */
  public double locationY(T agent)  {
    return 0;
  }

  /**
   * Z coordinate of the new entity location.
   */
  public double locationZ(T agent)  {
    return 0;
  }

  /**
   * Latitude of the created agent.
   */
  public double locationLatitude(T agent)  {
    // Latitude, longitude and place name default to 0, 0 and null; the source reaches them through
    // sourceLatitude(), sourceLongitude() and sourceGeoPlaceName().
    return 0;
  }

  /**
   * Longitude of the created agent.
   */
  public double locationLongitude(T agent)  {
    return 0;
  }

  /**
   * Name of the geographic place of the created agent.
   */
  public String locationGeoPlaceName(T agent)  {
    return null;
  }

  @MireMexInternalCodegenAPI
  public boolean _locationXYZInNetwork_DefaultValue_xjal()  {
    return false;
  }
  /**
   * Forwards the flag to the embedded source, so later injections interpret XYZ coordinates
   * accordingly.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_locationXYZInNetwork_xjal(boolean oldValue)  {
    source.set_locationXYZInNetwork(locationXYZInNetwork);
  }
  protected void onChange_locationXYZInNetwork()  {
    onChange_locationXYZInNetwork_xjal(locationXYZInNetwork);
  }
  /**
   * Same guard and order as the other setters; only this path, not a direct assignment, updates
   * the source.
   */
  public void set_locationXYZInNetwork(boolean newValue)  {
    if(newValue == locationXYZInNetwork)  {
      return;
    }
    final boolean oldValue = locationXYZInNetwork;
    locationXYZInNetwork = newValue;
    onChange_locationXYZInNetwork_xjal(oldValue);
    onChange();
  }

  /**
   * Network of the created agent.
   */
  public INetwork locationNetwork(T agent)  {
    // Network, node and attractor all default to null; the source reaches them through
    // sourceNetwork(), sourceNode() and sourceAttractor().
    return null;
  }

  /**
   * Node of the created agent.
   */
  public INode locationNode(T agent)  {
    return null;
  }

  /**
   * Attractor of the created agent.
   */
  public Attractor locationAttractor(T agent)  {
    return null;
  }

  /**
   * Speed of the created agent. Measured in meters per second.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double speed(T agent)  {
    // The default of 10 m/s matches the speed setSourceSpeed() gives the source at creation;
    // sourceSpeed() asks for the value in MPS, so an override written in meters per second passes
    // through unchanged.
    return 10;
  }

  /**
   * Returns <code>speed(arg)</code> with the values converted to the specified units.
   */
  public final double speed(T arg, SpeedUnits _units)  {
    // Treats speed(arg) as meters per second and converts it into the requested speed units.
    return MPS.convertTo(speed(arg), _units);
  }

  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsForCodeOf_speed()  {
    return MPS;
  }

  /**
   * Returns units of the <code>speed()</code> function.
   */
  @MireMexInternalCodegenAPI
  public SpeedUnits getUnitsOf_speed()  {
    return MPS;
  }

  @MireMexInternalCodegenAPI
  public StorageTank _storageTank_DefaultValue_xjal()  {
    return null;
  }
  /**
   * A non-null tank is told to read its contents from this block through the StorageTankDataSource
   * methods further down; assigning null runs no code, so the previous tank keeps this block as
   * its data source.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_storageTank_xjal(StorageTank oldValue)  {
    if (storageTank != null) {
      storageTank.setDataSource(this);
    }
  }
  protected void onChange_storageTank()  {
    onChange_storageTank_xjal(storageTank);
  }
  public void set_storageTank(StorageTank newValue)  {
    if(newValue == storageTank)  {
      return;
    }
    final StorageTank oldValue = storageTank;
    storageTank = newValue;
    onChange_storageTank_xjal(oldValue);
    onChange();
  }

  @MireMexInternalCodegenAPI
  public boolean _showBatchesInFlowchart_DefaultValue_xjal()  {
    return true;
  }
  /**
   * Empty, because updateBarUtilization() reads the flag on each redraw and so needs no action
   * when it changes.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_showBatchesInFlowchart_xjal(boolean oldValue)  {
  }
  protected void onChange_showBatchesInFlowchart()  {
    onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
  }
  public void set_showBatchesInFlowchart(boolean newValue)  {
    if(newValue == showBatchesInFlowchart)  {
      return;
    }
    final boolean oldValue = showBatchesInFlowchart;
    showBatchesInFlowchart = newValue;
    onChange_showBatchesInFlowchart_xjal(oldValue);
    onChange();
  }

  @MireMexInternalCodegenAPI
  public boolean _addToCustomPopulation_DefaultValue_xjal()  {
    return false;
  }
  /**
   * Forwards the flag to the embedded source, which adds agents created after the change
   * accordingly.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_addToCustomPopulation_xjal(boolean oldValue)  {
    source.set_addToCustomPopulation(addToCustomPopulation);
  }
  protected void onChange_addToCustomPopulation()  {
    onChange_addToCustomPopulation_xjal(addToCustomPopulation);
  }
  public void set_addToCustomPopulation(boolean newValue)  {
    if(newValue == addToCustomPopulation)  {
      return;
    }
    final boolean oldValue = addToCustomPopulation;
    addToCustomPopulation = newValue;
    onChange_addToCustomPopulation_xjal(oldValue);
    onChange();
  }

  /**
   * Population to which the created agent is added.
   */
  public AgentList population(T agent)  {
    // Default null; the source's population callback reaches it through sourcePopulation().
    return null;
  }

  /**
   * Called when a created agent exits the block, with the amount of fluid and the batch it was made of.
   */
  public void onExit(T agent, double amount, Object batch)  {
  }

  /**
   * Called when the input rate changes, with the new rate.
   */
  public void onRateChange(double rate)  {
  }

  /**
   * Resets this block's six parameters after the superclass ones by direct assignment, so no
   * change handler runs and the embedded source is not updated here; doCreate() copies
   * locationType, locationXYZInNetwork and addToCustomPopulation into the source through
   * configureSource().
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    agentPerAmount = _agentPerAmount_DefaultValue_xjal();
    locationType = _locationType_DefaultValue_xjal();
    locationXYZInNetwork = _locationXYZInNetwork_DefaultValue_xjal();
    storageTank = _storageTank_DefaultValue_xjal();
    showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
    addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
  }

  /**
   * Sets the value to the parameter with the specified name
   * @param name the name of the parameter
   * @param value new value for the parameter
   * @param useSetter if true, use the corresponding setter, otherwise set the parameter directly
   * @return <code>true</code> if the parameter has been set, otherwise the result of the superclass
   */
  @Override
  public boolean setParameter(String name, Object value, boolean useSetter) {
    // Names must match exactly; unknown names go to the superclass. A value of the wrong type
    // throws ClassCastException at the cast, and a null passed for a boolean parameter throws
    // NullPointerException on unboxing. With useSetter the change handlers and onChange() run;
    // without it only the field changes.
    switch (name) {
      case "agentPerAmount":
        if (useSetter) {
          set_agentPerAmount((Boolean) value);
        }
        else {
          agentPerAmount = (Boolean) value;
        }
        return true;
      case "locationType":
        if (useSetter) {
          set_locationType((InitialLocationType) value);
        }
        else {
          locationType = (InitialLocationType) value;
        }
        return true;
      case "locationXYZInNetwork":
        if (useSetter) {
          set_locationXYZInNetwork((Boolean) value);
        }
        else {
          locationXYZInNetwork = (Boolean) value;
        }
        return true;
      case "storageTank":
        if (useSetter) {
          set_storageTank((StorageTank) value);
        }
        else {
          storageTank = (StorageTank) value;
        }
        return true;
      case "showBatchesInFlowchart":
        if (useSetter) {
          set_showBatchesInFlowchart((Boolean) value);
        }
        else {
          showBatchesInFlowchart = (Boolean) value;
        }
        return true;
      case "addToCustomPopulation":
        if (useSetter) {
          set_addToCustomPopulation((Boolean) value);
        }
        else {
          addToCustomPopulation = (Boolean) value;
        }
        return true;
      default:
        return super.setParameter(name, value, useSetter);
    }
  }

  /**
   * Returns the value of the parameter with the specified name
   * @param name the name of the parameter
   * @return value of the parameter, otherwise the result of the superclass
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    // Here T is the method's own type parameter, which hides the class's agent type; the caller's
    // expected type drives the unchecked cast, so asking for a parameter as the wrong type fails
    // only where the result is used. Boolean fields are boxed with Boolean.valueOf first.
    switch (name) {
      case "agentPerAmount":
        return (T) Boolean.valueOf(agentPerAmount);
      case "locationType":
        return (T) locationType;
      case "locationXYZInNetwork":
        return (T) Boolean.valueOf(locationXYZInNetwork);
      case "storageTank":
        return (T) storageTank;
      case "showBatchesInFlowchart":
        return (T) Boolean.valueOf(showBatchesInFlowchart);
      case "addToCustomPopulation":
        return (T) Boolean.valueOf(addToCustomPopulation);
      default:
        return super.getParameter(name);
    }
  }

  @Override
  public String[] getParameterNames() {
    // Built only once: superclass names first, then this block's six in declaration order. The
    // same array goes to every caller, so changing its contents changes what later callers see.
    if (parameterNames == null) {
      List<String> parameters = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      parameters.add("agentPerAmount");
      parameters.add("locationType");
      parameters.add("locationXYZInNetwork");
      parameters.add("storageTank");
      parameters.add("showBatchesInFlowchart");
      parameters.add("addToCustomPopulation");
      parameterNames = parameters.toArray(new String[parameters.size()]);
    }
    return parameterNames;
  }

  /**
   * Built once when the class loads, from FluidToAgent.class, and returned by
   * getElementDesciptors() for every instance.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors =
      createElementDescriptors(FluidToAgent.class);

  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(EventTimeout eventTimeout) {
    // Identity comparison against the two event fields; any other timeout belongs to the
    // superclass.
    if (eventTimeout == ready) return "ready";
    if (eventTimeout == eventOnRateChange) return "eventOnRateChange";
    return super.getNameOf(eventTimeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public EventTimeout.Mode getModeOf(EventTimeout eventTimeout) {
    // Both events report EVENT_TIMEOUT_MODE_USER; other timeouts get the superclass's mode.
    if (eventTimeout == ready) return EVENT_TIMEOUT_MODE_USER;
    if (eventTimeout == eventOnRateChange) return EVENT_TIMEOUT_MODE_USER;
    return super.getModeOf(eventTimeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getFirstOccurrenceTime(EventTimeout eventTimeout) {
    // The first occurrence time is zero for both events.
    if (eventTimeout == ready) return toModelTime(0, MINUTE);
    if (eventTimeout == eventOnRateChange) return toModelTime(0, SECOND);
    return super.getFirstOccurrenceTime(eventTimeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(EventTimeout eventTimeout) {
    // ready's default timeout is one minute, but makeMaster() restarts it with an explicit delay.
    // eventOnRateChange uses a zero delay, so its action runs at the time of the rate change.
    if (eventTimeout == ready) return toModelTime(1, MINUTE);
    if (eventTimeout == eventOnRateChange) return toModelTime(0, SECOND);
    return super.evaluateTimeoutOf(eventTimeout);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventTimeout eventTimeout) {
    // ready was scheduled for the moment the stored amount reaches capacity, so createAgent()
    // queues that capacity as the new agent's amount. In agent-per-amount mode the next capacity
    // is then read and the next fill scheduled; in agent-per-batch mode the action only creates
    // the agent, leaving the integrator without an upper limit and nothing scheduled.
    if (eventTimeout == ready) {
      {
        EventTimeout root = eventTimeout;
        createAgent();
        if (agentPerAmount) { 
          addLevelElements2();
          makeMaster();
        }
      }
      return;
    }
    // The rate is read when the event runs, not when it was restarted, so two rate changes at the
    // same model time report the latest rate.
    if (eventTimeout == eventOnRateChange) {
      {
        EventTimeout root = eventTimeout;
        onRateChange(in.rate());
      }
      return;
    }
    super.executeActionOf(eventTimeout);
  }

  @Override
  public String getNameOf(Agent agent) {
    // The embedded source is the only named child agent here; every other agent is named by the
    // superclass.
    if (agent == source) return "source";
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent)  {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> agentList) {
    return super.getNameOf(agentList);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList)  {
    return super.getAnimationSettingsOf(agentList);
  }

  public Source<T> source;

  /**
   * Builds the embedded source as an anonymous subclass whose callbacks lead back into this block.
   * Database logging is off for every logging type on it, newEntity() comes from createEntity(),
   * and onExit() goes to sourceOnExit(), which dequeues the pair set aside for that agent.
   */
  protected Source<T> instantiate_source_xjal()  {
    return new Source<T>(getEngine(), this, null)  {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }

      // Each location, speed and population callback hands the source and agent to a private
      // bridge method on the outer block, which calls the block's public overridable method of the
      // same purpose.
      public double locationX(T agent)  {
        return FluidToAgent.this.sourceLocationX(this, agent);
      }
      public double locationY(T agent)  {
        return FluidToAgent.this.sourceLocationY(this, agent);
      }
      public double locationZ(T agent)  {
        return FluidToAgent.this.sourceLocationZ(this, agent);
      }
      public double locationLatitude(T agent)  {
        return FluidToAgent.this.sourceLatitude(this, agent);
      }
      public double locationLongitude(T agent)  {
        return FluidToAgent.this.sourceLongitude(this, agent);
      }
      public String locationGeoPlaceName(T agent)  {
        return FluidToAgent.this.sourceGeoPlaceName(this, agent);
      }
      public INetwork locationNetwork(T agent)  {
        return FluidToAgent.this.sourceNetwork(this, agent);
      }
      public INode locationNode(T agent)  {
        return FluidToAgent.this.sourceNode(this, agent);
      }
      public Attractor locationAttractor(T agent)  {
        return FluidToAgent.this.sourceAttractor(this, agent);
      }
      public double speed(T agent)  {
        return FluidToAgent.this.sourceSpeed(this, agent);
      }
      // The source's speed code is in meters per second, matching sourceSpeed(), which asks for
      // MPS.
      @MireMexInternalCodegenAPI
      public SpeedUnits getUnitsForCodeOf_speed()  {
        return MPS;
      }
      public Agent newEntity()  {
        return FluidToAgent.this.createEntity(this);
      }
      public AgentList population(T agent)  {
        return FluidToAgent.this.sourcePopulation(this, agent);
      }
      public void onExit(T agent)  {
        FluidToAgent.this.sourceOnExit(this, agent);
      }
    };
  }

  private void configureSource(Source<T> source, TableInput dataSource)  {
    // Arrivals are manual, so agents appear only through inject() from createAgent(). Location
    // and population settings come from this block. Everything else takes the source's own
    // defaults.
    source.arrivalType = Source.MANUAL;
    source.rate = source._rate_DefaultValue_xjal();
    source.firstArrivalMode = source._firstArrivalMode_DefaultValue_xjal();
    source.firstArrivalTime = source._firstArrivalTime_DefaultValue_xjal();
    source.rateSchedule = source._rateSchedule_DefaultValue_xjal();
    source.modifyRate = source._modifyRate_DefaultValue_xjal();
    source.arrivalSchedule = source._arrivalSchedule_DefaultValue_xjal();
    source.setAgentParametersFromDB = source._setAgentParametersFromDB_DefaultValue_xjal();
    source.databaseTable = source._databaseTable_DefaultValue_xjal();
    source.multipleEntitiesPerArrival = source._multipleEntitiesPerArrival_DefaultValue_xjal();
    source.limitArrivals = source._limitArrivals_DefaultValue_xjal();
    source.maxArrivals = source._maxArrivals_DefaultValue_xjal();
    // These three settings are copied once at creation; later changes reach the source only
    // through the setters' change handlers.
    source.locationType = locationType;
    source.locationXYZInNetwork = locationXYZInNetwork;
    source.enableCustomStartTime = source._enableCustomStartTime_DefaultValue_xjal();
    source.startTime = source._startTime_DefaultValue_xjal();
    source.addToCustomPopulation = addToCustomPopulation;
    source.pushProtocol = source._pushProtocol_DefaultValue_xjal();
    source.discardHangingEntities = source._discardHangingEntities_DefaultValue_xjal();
  }

  /**
   * Gives the source a starting speed of 10 m/s; per-agent speeds come from the speed callback,
   * which calls sourceSpeed().
   */
  @MireMexInternalCodegenAPI
  private void setSourceSpeed(Source<T> source, TableInput dataSource)  {
    source.setSpeed(10, MPS);
  }

  /**
   * The Source argument is unused by these bridges; each returns the block's own method for the
   * agent.
   */
  private double sourceLocationX(Source<T> source, T agent)  {
    return locationX(agent);
  }

  private double sourceLocationY(Source<T> source, T agent)  {
    return locationY(agent);
  }

  private double sourceLocationZ(Source<T> source, T agent)  {
    return locationZ(agent);
  }

  private double sourceLatitude(Source<T> source, T agent)  {
    return locationLatitude(agent);
  }

  private double sourceLongitude(Source<T> source, T agent)  {
    return locationLongitude(agent);
  }

  private String sourceGeoPlaceName(Source<T> source, T agent)  {
    return locationGeoPlaceName(agent);
  }

  private INetwork sourceNetwork(Source<T> source, T agent)  {
    return locationNetwork(agent);
  }

  private INode sourceNode(Source<T> source, T agent)  {
    return locationNode(agent);
  }

  private Attractor sourceAttractor(Source<T> source, T agent)  {
    return locationAttractor(agent);
  }

  /**
   * speed(agent, MPS) converts from meters per second into meters per second, so the value of
   * speed(agent) comes through unchanged, e.g. 10 stays 10.
   */
  private double sourceSpeed(Source<T> source, T agent)  {
    return speed(agent, MPS);
  }

  /**
   * Reads, without removing, the pair queued by createAgent(). The pair stays queued until the
   * agent exits, so newAgent() gets exactly the amount and batch that were set aside for it.
   */
  private Agent createEntity(Source<T> source)  {
    return newAgent(agentBatches.getLast(), agentAmounts.getLast());
  }

  private AgentList sourcePopulation(Source<T> source, T agent)  {
    return population(agent);
  }

  /**
   * Each exit removes one amount/batch pair from the head of the queues. Java evaluates the
   * arguments left to right, so the amount is removed before the batch, and both always go. This
   * relies on createAgent() having queued a pair before the matching inject.
   */
  private void sourceOnExit(Source<T> source, T agent)  {
    onExit(agent, agentAmounts.removeFirst(), agentBatches.removeFirst());
  }

  @Override
  boolean connectTo(FluidPort port, FluidBlock block) {
    return super.connectTo(port, block);
  }
  @Override
  int reserveRates(int indexStart) {
    return in.assignIndex(indexStart);
  }

  @Override
  void addLevelElements() {
    // Acts only when the port's recorded rate differs from the solved rate from getRate(in). The
    // port then takes the new rate, the integrator's slope follows it, makeMaster() recomputes
    // when the current agent fills, and eventOnRateChange is restarted. Example: with capacity 100
    // m3 and 40 m3 stored, a rate change from 1 to 2 m3/s moves the ready event from 60 s ahead to
    // 30 s ahead.
    if (in.rate() != getRate(in)) {
      in.updateRate();
      integrator.setChangeRate(in.rate());
      makeMaster();
      eventOnRateChange.restart();
    }
  }

  @Override
  void currentTime() {
    // Stores the constraint returned by addUnconnectedZeroRate(in), so constraintsToString() can
    // print it; beforeInitialize() clears it again.
    rateConstraint = addUnconnectedZeroRate(in);
  }

  @Override
  public String toString()  {
    // Multi-line status text: the in port's rate, amount passed and priority, the source's out
    // count, the stored amount, the mode, the target amount in agent-per-amount mode while
    // something is stored, and the current batch.
    String s = getFullName() + " - " + "FluidToAgent"+ "\n";
    s += "in: Rate = " + formatFlowRateUnits(in.rate(), getFlowRateUnits()) + "\n";
    s += "   Amount passed = " + formatAmountUnits(in.amountPassed(), getAmountUnits2()) + "\n";
    s += "   Priority = " + getCount(in) + "\n";
    s += "out count = " + source.out.count() + "\n";
    s += "Contains " + formatAmountUnits(amount(), getAmountUnits2()) + "\n";
    s += "Mode: " + (agentPerAmount ? "Agent per amount" : "Agent per batch") + "\n";
    if (agentPerAmount && amount() > 0) {
      s += "Total amount in current agent: " + formatAmountUnits(capacity, getAmountUnits2()) + "\n";
    }
    s += "Batch: " + batch + "\n";
    return s;
  }

  /**
   * Cumulative amount through the in port in cubic meters; amountPassed(units) converts it.
   */
  public double amountPassed() {
    return in.amountPassed();
  }

  /**
   * The integrator's value is the stored amount; createAgent() sets it back to zero after each
   * agent.
   */
  public double amount() {
    return integrator.value();
  }

  /**
   * Cancels ready and, in agent-per-amount mode, schedules it for when the stored amount reaches
   * capacity at the current rate. Example: capacity 100 m3, 40 m3 stored and a rate of 2 m3/s give
   * a delay of (100 - 40) / 2 = 30 seconds. With a rate of zero or less nothing is scheduled until
   * a rate change calls this again; agent-per-batch mode only cancels.
   */
  private void makeMaster() {
    // Read before reset() clears the pending state; the zero-delay branch below applies only when
    // ready had been pending.
    boolean active = ready.isActive();
    ready.reset();
    if (agentPerAmount) {
      // If ready was pending and the amount is already within 1e-6 of capacity, the agent is
      // created at the current time with restart(0) rather than with a delay computed from that
      // tiny remaining gap.
      if (active && amount() >= capacity - 1e-6){ //Prevents near 0 time event from being scheduled
        ready.restart(0);
      } else if (in.rate() > 0) {
        ready.restart((capacity - amount()) / in.rate(), SECOND);
      }
    }
  }

  /**
   * Target amount of the agent being filled in agent-per-amount mode; in the other paths it holds
   * the stored amount captured just before createAgent() queues it.
   */
  private double capacity; //Remember capacity because fluidInAgent() can be dynamic
  /**
   * Color that came with the current batch; drawn on the utilization bar and reported to the
   * storage tank.
   */
  public Color batchcolor;
  /**
   * Called from the in port for each batch it receives. The first batch is simply adopted. A batch
   * equal to the current one by equals() changes nothing, including the color. A different batch
   * in agent-per-batch mode with fluid stored first turns that fluid into an agent tagged with the
   * old batch; in agent-per-amount mode stored fluid just carries on under the new batch.
   */
  private void setBatch(Object batch, Color color) {
    if (this.batch == null) {
      this.batch = batch;
      this.batchcolor = color;
    } else if (batch.equals(this.batch)) {
      return;
    } else { //batches are not equal
      if (!agentPerAmount && amount() > 0) { //Flush current agent in AgentPerBatch mode
        // Cancelling ready and capturing the stored amount as capacity makes the queued amount the
        // real content, e.g. 37 m3 stored gives a 37 m3 agent. this.batch still holds the old
        // batch at this point, so createAgent() tags the agent with it.
        ready.reset();
        capacity = amount();
        createAgent(); //Create agent for current batch
      }
      this.batch = batch;
      this.batchcolor = color;
    }
  }

  public Object getBatch() {
    return batch;
  }

  /**
   * Current batch; initPlainVariables() sets it to null, and it stays null until the first batch
   * arrives.
   */
  private Object batch;

  /**
   * Stored amount over time; created in initPlainVariables(), with its upper limit moved between
   * capacity and infinity by addLevelElements2() and createAgent().
   */
  private LinearIntegrator integrator;
  /**
   * Amount and batch of each agent from createAgent() until that agent exits; position i in one
   * list belongs with position i in the other.
   */
  private LinkedList<Double> agentAmounts = new LinkedList<>();
  private LinkedList<Object> agentBatches = new LinkedList<>();

  @Override
  void onLevelsCreated() {
    // Clears the port's rate index; reserveRates() gives it a new one.
    in.resetIndex();
  }

  @Override
  void beforeInitialize() {
    // Drops any constraint recorded earlier, before currentTime() records a new one.
    rateConstraint = null;
  }

  /**
   * Checks the requested unit against this block's amount type, then converts the stored amount
   * from cubic meters.
   */
  public double amount(AmountUnits _amountUnits) {
    checkAmountType(_amountUnits.getAmountType());
    return CUBIC_METER.convertTo(amount(), _amountUnits);
  }

  public double amountPassed(AmountUnits _amountUnits) {
    checkAmountType(_amountUnits.getAmountType());
    return CUBIC_METER.convertTo(amountPassed(), _amountUnits);
  }

  @Override
  AmountType defaultAmountType() {
    // Agent-per-amount mode reports the amount type of the fluidInAgent() units, which are cubic
    // meters; agent-per-batch mode reports ANY, having no per-agent amount to size.
    return agentPerAmount ? getUnitsForCodeOf_fluidInAgent().getAmountType() : AmountType.ANY;
  }

  public double currentRate() {
    return in.rate();
  }

  public double currentRate(FlowRateUnits _rateUnits) {
    checkAmountType(_rateUnits.getAmountUnits().getAmountType());
    // The rate is held in cubic meters per second and converted after the same amount-type check
    // on the rate unit's amount part.
    return CUBIC_METER_PER_SECOND.convertTo(currentRate(), _rateUnits);
  }

  @Override
  AmountUnits getAmountUnits2() {
    // Units that toString() uses when it formats amounts.
    return getUnitsForCodeOf_fluidInAgent();
  }

  @Override
  void afterInitialize() {
    super.afterInitialize();
    in.propagate(this);
  }

  private RateConstraint rateConstraint;
  @Override
  public String constraintsToString() {
    String s = "";
    if (rateConstraint != null) {
      s += rateConstraint + "\n";
    }
    return s;
  }

  // Implementation of StorageTankDataSource
  @MireMexInternalAPI
  public int numberOfBatches() {
    // The tank sees at most one batch: the whole stored amount with the current batch color, or
    // nothing when empty; the index argument is ignored. Capacity is the current agent's target,
    // so the tank fills toward the agent size, and progress is reported as 0.
    return amount() > 0 ? 1 : 0;
  }
  @MireMexInternalAPI
  public double getBatchSize(int index) {
    return amount();
  }
  @MireMexInternalAPI
  public Color getBatchColor(int index) {
    return amount() > 0 ? this.batchcolor : null;
  }
  @MireMexInternalAPI
  public double getProcessingProgress() {
    return 0;
  }
  @MireMexInternalAPI
  public double getCapacity() {
    return capacity;
  }

  @Override
  public void resetStats() {
    integrator.reset();
    in.resetStats();
  }

  /**
   * Turns the fluid stored so far into one agent. The amount and batch are queued before inject()
   * because the source calls createEntity() while injecting, and that reads the tail of both
   * queues. The two queues are always appended together and trimmed together, so they stay the
   * same length. The integrator is then emptied and its upper limit lifted. In agent-per-amount
   * mode, callers restore the limit through addLevelElements2().
   */
  private void createAgent()  {
    agentAmounts.addLast(capacity);
    agentBatches.addLast(batch);
    source.inject(1);
    integrator.setValue(0);
    integrator.setUpperLimit(Double.POSITIVE_INFINITY);
  }

  /**
   * Flushes fluid stored in the current agent by creating a new agent with current amount of fluid
   */
  public void flush() {
    // An empty block is an error; the message carries the current amount.
    if (amount() <= 0) {
      error(Messages.formatString(Messages.FLUSH_AMOUNT_NOT_POSITIVE, amount()));
    }
    // Same steps as a batch change: cancel ready, capture the stored amount, create the agent. In
    // agent-per-amount mode the next capacity is then read and ready rescheduled, e.g. flushing 37
    // m3 of a 100 m3 target yields a 37 m3 agent, and the next agent again targets fluidInAgent().
    ready.reset();
    capacity = amount();
    createAgent();
    if (agentPerAmount) { 
      addLevelElements2(); 
      makeMaster(); 
    }
  }

  /**
   * Starts filling a new agent in agent-per-amount mode: captures fluidInAgent() as capacity,
   * checks it, and caps the integrator at it. Called from onStartup(), the ready action and
   * flush(), each time after any createAgent() that lifted the limit.
   */
  private void addLevelElements2() {
    capacity = fluidInAgent();
    checkPositiveValue("fluidInAgent()", capacity);
    checkTinyValue("fluidInAgent()", capacity);
    integrator.setUpperLimit(capacity);
  }

  private double onLevelsCreated2() {
    return time();
  }
////-----------------------Icon element properties active binding method override--------------------//
  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
    return super.isEmbeddedAgentPresentationVisible(embedded);
  }
////-----------------------Icon element properties active binding method override--------------------//
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoAmount_Font = new Font("SansSerif", Font.PLAIN, 10);


  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOut_Font = _iconInfoAmount_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = _iconInfoAmount_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);


  @MireMexInternalCodegenAPI
  protected static final Font _commentText1_Font = _commentText_Font;


  /**
   * Starting fills of the icon rectangles; updateAgentBackgroundFill(),
   * updateFluidBackgroundFill() and updateBarUtilization() replace them on each redraw.
   */
  protected static final Color _iconBackgroundAgent_Fill_Color = new Color(-8740391, true);


  protected static final Color _iconBackgroundFluid_Fill_Color = new Color(-11051052, true);


  protected static final Color _iconBarUtilization_Fill_Color = new Color(-11051052, true);


  /**
   * Point offsets of the icon polylines and curve, relative to each shape's position; the X, Y and
   * Z arrays of a shape have as many entries as the point count passed in createLevel(), e.g. five
   * for the click sensor and nine for the drop curve.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDX_xjal()  {
    return new double[]{0, 0, 40, 40, 30};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDY_xjal()  {
    return new double[]{0, 30, 30, 10, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconClickSensor_pointsDZ_xjal()  {
    return new double[]{0, 0, 0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDX_xjal()  {
    return new double[]{0, 10, 10};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDY_xjal()  {
    return new double[]{0, 10, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconInfoButton_pointsDZ_xjal()  {
    return new double[]{0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDX_xjal()  {
    return new double[]{0, 4, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDY_xjal()  {
    return new double[]{0, 4, 8};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _polyline3_pointsDZ_xjal()  {
    return new double[]{0, 0, 0};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconDrop_pointsDX_xjal()  {
    return new double[]{0, 0, -7, 0, 7, 0, 0, 0, 2};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconDrop_pointsDY_xjal()  {
    return new double[]{0, 0, 11, 11, 11, 0, 0, -3.333, -2.333};
  }

  @MireMexInternalCodegenAPI
  protected static final double[] _iconDrop_pointsDZ_xjal()  {
    return new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
  }

  /**
   * Icon and comment shapes; createLevel() builds them and initializeStructure() puts them in
   * groups.
   */
  protected ShapePolyLine iconClickSensor;
  protected ShapeText iconInfoAmount;
  protected ShapeText iconInfoOut;
  protected ShapeText iconInfoIn;
  protected ShapeGroup iconInfo;
  protected ShapeRectangle iconBackgroundAgent;
  protected ShapeRectangle iconBackgroundFluid;
  protected ShapeRectangle iconBarUtilization;
  protected ShapePolyLine iconInfoButton;
  protected ShapeLine iconInfoButtonLine;
  protected ShapePolyLine polyline3;
  protected ShapeLine line2;
  protected ShapeLine line1;
  protected ShapeCurve iconDrop;
  protected ReplicatedShape<ShapeOval> ovalActivityIn;
  protected ShapeGroup iconMnemonic;
  protected ShapeOval indicatorInError;
  protected ShapeGroup iconIndicators;
  protected ShapeLine commentLine;
  protected ShapeText commentText;
  protected ShapeLine commentLine1;
  protected ShapeText commentText1;

  /**
   * Ids that the shapes' click handlers pass to onShapeClick(); _SHAPE_NEXT_ID_xjal is one past
   * the last id used.
   */
  @MireMexInternalCodegenAPI
  protected static final int
    _iconClickSensor = 3,
    _iconInfoAmount = 4,
    _iconInfoOut = 5,
    _iconInfoIn = 6,
    _iconInfo = 7,
    _iconBackgroundAgent = 8,
    _iconBackgroundFluid = 9,
    _iconBarUtilization = 10,
    _iconInfoButton = 11,
    _iconInfoButtonLine = 12,
    _polyline3 = 13,
    _line2 = 14,
    _line1 = 15,
    _iconDrop = 16,
    _ovalActivityIn = 17,
    _iconMnemonic = 18,
    _indicatorInError = 19,
    _iconIndicators = 20,
    _commentLine = 21,
    _commentText = 22,
    _commentLine1 = 23,
    _commentText1 = 24,
    _SHAPE_NEXT_ID_xjal = 25;

  /**
   * A click on the sensor is consumed by returning true. Clicking the info group hides the
   * counters, and the info button toggles them, e.g. hidden counters become visible; both return
   * false. Other ids go to the superclass.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int id, int shapeFlowIndex, double mx, double my) {
    switch (id) {
      case _iconClickSensor:
        return true;
      case _iconInfo:
        setCountersVisible(false);
        return false;
      case _iconInfoButton:
        if (!isCountersVisible()) {
          setCountersVisible(true);
        } else {
          setCountersVisible(false);
        }
        return false;
      default:
        return super.onShapeClick(id, shapeFlowIndex, mx, my);
    }
  }

  /**
   * The info counters show the stored amount above the icon, the source's out count to the right
   * and the input rate to the left; each update also resets the text's position.
   */
  @MireMexInternalCodegenAPI
  private void updateInfoAmount(ShapeText shape) {
    shape.setY(-27);
    shape.setText(amount());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoOut(ShapeText shape) {
    shape.setX(41);
    shape.setY(0);
    shape.setText(source.out.count());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoIn(ShapeText shape) {
    shape.setX(-1);
    shape.setY(0);
    shape.setText(in.rate());
  }

  @MireMexInternalCodegenAPI
  private void updateInfoVisibility(ShapeGroup shape) {
    shape.setVisible(isCountersVisible());
  }

  @MireMexInternalCodegenAPI
  private void updateAgentBackgroundFill(ShapeRectangle shape) {
    // The agent background uses the inactive color while source.out.count() is zero and the idle
    // color afterwards.
    shape.setFillColor((source.out.count() == 0) ? FluidColors.inactiveColor : FluidColors.idleColor);
  }

  @MireMexInternalCodegenAPI
  private void updateFluidBackgroundFill(ShapeRectangle shape) {
    // The fluid background counts as active once any fluid is stored or has passed the in port.
    shape.setFillColor(FluidColors.backgroundColor(amount() > 0
        || amountPassed() > 0
    ));
  }

  @MireMexInternalCodegenAPI
  private void updateBarUtilization(ShapeRectangle shape) {
    // In agent-per-amount mode the width comes from the stored amount and capacity through zidz;
    // in agent-per-batch mode a fixed 15 shows only whether anything is stored. The batch color is
    // used only when showBatchesInFlowchart is on and a batch has arrived.
    shape.setWidth(agentPerAmount ? zidz(30 * amount(), capacity) : (amount() > 0 ? 15 : 0));
    shape.setFillColor((showBatchesInFlowchart && batch != null) ? batchcolor : FluidColors.defaultFluidColor);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButtonFill(ShapePolyLine shape) {
    shape.setFillColor(FluidColors.infoButtonColor);
  }

  @MireMexInternalCodegenAPI
  private void updateInfoButtonLine(ShapeLine shape) {
    shape.setColor(ColorConstants.white);
  }

  @MireMexInternalCodegenAPI
  private void updateActivityIn(ShapeOval shape, int index) {
    // The dots move only while fluid flows. Each is offset by 5 within a 25-unit cycle, spreading
    // the five dots evenly. Example: phase 7 and index 3 give (7 + 15) % 25 = 22, so y = -13 + 22
    // = 9.
    boolean visible = in.rate() > 0;
    shape.setVisible(visible);
    if (visible) {
      shape.setY(-13 +
      (FluidColors.animationPhase(this, 25) + index * 5) % 25
      );
      shape.setFillColor(FluidColors.activityColor);
    }
  }

  @MireMexInternalCodegenAPI
  private void updateIndicatorInError(ShapeOval shape) {
    // The error dot shows only while the in port reports an error, and is recolored only when
    // visible.
    boolean visible = in.isError();
    shape.setVisible(visible);
    if (visible) shape.setFillColor(FluidColors.errorColor);
  }

  @MireMexInternalCodegenAPI
  protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int index)  {
    return new ShapeOval(SHAPE_DRAW_2D, true, 2, -13, 0, 0, null, null, 1, 1, 10, 1, LINE_STYLE_SOLID);
  }


  @MireMexInternalCodegenAPI
  private int onCreateEnd() {
    // Replication count of the activity dots.
    return 5;
  }

  /**
   * Extra presentation level holding the hidden comment shapes; getLevels() returns it after the
   * superclass levels.
   */
  protected Level level2;
  private Level[] levels;

  @Override
  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void createLevel() {
    // Each shape subclass below sets its dynamic values first and then calls the superclass
    // update; clickable shapes forward clicks to onShapeClick() with their own id.
    iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 60, 35, 0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID)  {
      @MireMexInternalCodegenAPI
      public boolean onClick(final double mx, final double my) {
        return FluidToAgent.this.onShapeClick(_iconClickSensor, 0, mx, my);
      }
    };
    iconInfoAmount = new ShapeText(SHAPE_DRAW_2D, true, 10, -1, 0, 0, ColorConstants.blue, "0", _iconInfoAmount_Font, ALIGNMENT_CENTER)  {
      @Override
      public void updateDynamicProperties() {
        updateInfoAmount(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22, 1, 0, 0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT)  {
      @Override
      public void updateDynamicProperties() {
        updateInfoOut(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8, 1, 0, 0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT)  {
      @Override
      public void updateDynamicProperties() {
        updateInfoIn(this);
        super.updateDynamicProperties();
      }
    };
    iconBackgroundAgent = new ShapeRectangle(SHAPE_DRAW_2D, true, 80, 35, 0, 0, null, _iconBackgroundAgent_Fill_Color, 20, 30, 10, 1, LINE_STYLE_SOLID)  {
      @Override
      public void updateDynamicProperties() {
        updateAgentBackgroundFill(this);
        super.updateDynamicProperties();
      }
    };
    iconBackgroundFluid = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 35, 0, 0, null, _iconBackgroundFluid_Fill_Color, 20, 30, 10, 1, LINE_STYLE_SOLID)  {
      @Override
      public void updateDynamicProperties() {
        updateFluidBackgroundFill(this);
        super.updateDynamicProperties();
      }
    };
    iconBarUtilization = new ShapeRectangle(SHAPE_DRAW_2D, true, 60, 65, 0, 4.71238898038469, null, _iconBarUtilization_Fill_Color, 7, 20, 10, 1, LINE_STYLE_SOLID)  {
      @Override
      public void updateDynamicProperties() {
        updateBarUtilization(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 90, 35, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID)  {
      @Override
      public void updateDynamicProperties() {
        updateInfoButtonFill(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(final double mx, final double my) {
        return FluidToAgent.this.onShapeClick(_iconInfoButton, 0, mx, my);
      }
    };
    iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 90, 35, 0, null, 10, 10, 0, 1, 10, LINE_STYLE_SOLID)  {
      @Override
      public void updateDynamicProperties() {
        updateInfoButtonLine(this);
        super.updateDynamicProperties();
      }
    };
    polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 30, -4, 0, ColorConstants.white, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
    line2 = new ShapeLine(SHAPE_DRAW_2D, true, 25, 3, 0, ColorConstants.white, 0, -6, 0, 2, 10, LINE_STYLE_SOLID);
    line1 = new ShapeLine(SHAPE_DRAW_2D, true, 22, 0, 0, ColorConstants.white, 6, 0, 0, 2, 10, LINE_STYLE_SOLID);
    iconDrop = new ShapeCurve(true, 11, -6, null, ColorConstants.white, 9, true, _iconDrop_pointsDX_xjal(), _iconDrop_pointsDY_xjal(), false, 1, LINE_STYLE_SOLID);
    // The dot count comes from onCreateEnd(); each dot is made by the static factory and updated
    // by updateActivityIn() with its index.
    ovalActivityIn = new ReplicatedShape<ShapeOval>() {
      @Override
      public Class<ShapeOval> getShapeClass() {
        return ShapeOval.class;
      }
      @Override
      public int getReplication() {
        return onCreateEnd();
      }
      public ShapeOval createShape(int index) {
        return _ovalActivityIn_createShapeWithStaticProperties_xjal(index);
      }
      public void updateShape(ShapeOval shape, int index) {
        updateActivityIn(shape, index);
      }
      @Override
      public ShapeOval createShapeWithStaticProperties_xjal(int index) { return createShape(index);
      }
      @Override
      public void setShapeDynamicProperties_xjal(ShapeOval shape, int index) { updateShape(shape, index);
      }
    };
    indicatorInError = new ShapeOval(SHAPE_DRAW_2D, true, 0, 0, 0, 0, null, null, 6, 6, 10, 0, LINE_STYLE_SOLID)  {
      @Override
      public void updateDynamicProperties() {
        updateIndicatorInError(this);
        super.updateDynamicProperties();
      }
    };
    // Comment lines and texts are built hidden; onCreateBeforeLevels() puts them on level2.
    commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 190, 800, 0, ColorConstants.black, 620, 0, 0, 1, 10, LINE_STYLE_SOLID);
    commentLine.setVisible(false);
    commentText = new ShapeText(SHAPE_DRAW_2D, false, 190, 785, 0, 0, ColorConstants.black, "Batches", _commentText_Font, ALIGNMENT_LEFT);
    commentText.setVisible(false);
    commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 190, 1100, 0, ColorConstants.black, 620, 0, 0, 1, 10, LINE_STYLE_SOLID);
    commentLine1.setVisible(false);
    commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 190, 1085, 0, 0, ColorConstants.black, "Animation", _commentText1_Font, ALIGNMENT_LEFT);
    commentText1.setVisible(false);
  }

  @MireMexInternalCodegenAPI
  private void onCreateBeforeLevels() {
    level2.addAll(new LevelElement[] {commentLine, commentText, commentLine1, commentText1});
  }

  @MireMexInternalCodegenAPI
  private void initializeStructure() {
    // The groups hold shapes that createLevel() built, so this must run after resetVariables();
    // doCreate() calls it.
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0, 0, new Object[] {
        iconInfoAmount
    , iconInfoOut
    , iconInfoIn
    }) {
      @Override
      public void updateDynamicProperties() {
        updateInfoVisibility(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(final double mx, final double my) {
        return FluidToAgent.this.onShapeClick(_iconInfo, 0, mx, my);
      }
    };
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0, 0, new Object[] {
        polyline3
    , line2
    , line1
    , iconDrop
    , ovalActivityIn
    });
    iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60, 50, 0, 0, new Object[] {
        indicatorInError
    });
  }

  @MireMexInternalCodegenAPI
  private void updateStructure() {
  }

  private void resetVariables() {
    // Creates level2 and the level array before createLevel() builds the shapes; runs from
    // initStructure7() once the source exists.
    level2 = new Level(this, "level2", SHAPE_DRAW_2D3D, 0, true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level2});
    createLevel();
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @MireMexInternalCodegenAPI
  @Override
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> port) {
    if (port == in) {
      return "in";
    }
    if (port == out) {
      return "out";
    }
    return super.getNameOf(port);
  }

  /**
   * Each received batch and color goes to setBatch(), which may create an agent in the middle of
   * the flow in agent-per-batch mode.
   */
  public FluidInPort in = new FluidInPort(this) {
    @Override
    void onBatchReceived(Object batch, Color color) {
      setBatch(batch, color);
    }
  };
  /**
   * Mapped to source.out in doCreate(), so agents injected by the embedded source leave the block
   * through this port.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);

///-----------------------
/// Constructors
///-----------------------

  public FluidToAgent(Engine engine_, Agent owner_, AgentList<? extends FluidToAgent> ownersPopulation_) {
    // Creates the embedded source and presentation structure at construction.
    super(engine_, owner_, ownersPopulation_);
    initStructure7();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    initOwnerState2();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    // Rebuilds the source and presentation structure after the superclass's base structure.
    super.instantiateBaseStructure_xjal();
    initStructure7();
  }

  @MireMexInternalCodegenAPI
  private void initStructure7() {
    // The source comes first because the change handlers and the info updates use it; the levels
    // and shapes follow.
    source = instantiate_source_xjal();
    resetVariables();
    initOwnerState2();
  }


  @MireMexInternalCodegenAPI
  private void initOwnerState2() {
  }

  /**
   * Creates no source or shapes; instantiateBaseStructure_xjal() does that.
   */
  public FluidToAgent() {
  }

  public FluidToAgent(boolean agentPerAmount_, InitialLocationType locationType_, boolean locationXYZInNetwork_, StorageTank storageTank_, boolean showBatchesInFlowchart_, boolean addToCustomPopulation_) {
    // Marks the parameters as supplied and assigns them directly, so no change handler runs and no
    // source exists yet; doCreate() later passes the relevant values to the source.
    markParametersAreSet();
    agentPerAmount = agentPerAmount_;
    locationType = locationType_;
    locationXYZInNetwork = locationXYZInNetwork_;
    storageTank = storageTank_;
    showBatchesInFlowchart = showBatchesInFlowchart_;
    addToCustomPopulation = addToCustomPopulation_;
  }

////-----------------------Base structure instantiate and state transition methods--------------------//
  @MireMexInternalCodegenAPI
  private void initBaseState() {
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    // initPlainVariables() clears the batch and creates a fresh integrator before any shape or
    // source reads them. The source is then configured with this block's location and population
    // settings, given its starting speed, created as embedded and mapped to the out port.
    super.doCreate();
    initBaseState();
    initPlainVariables();
    Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class)
        .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    initializeStructure();
    onCreateBeforeLevels();
    level2.initialize();
    presentation.initialize_xjal(false, false, new Object[] {level2});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    ovalActivityIn.createShapes();
    initBaseState();
    icon.initialize_xjal(
    		(ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.fluid.FluidToAgent.icon", "modelElementDescriptors"),
    true, true, new Object[] {iconClickSensor,  iconInfo,  iconBackgroundAgent,
    iconBackgroundFluid,  iconBarUtilization,  iconInfoButton,  iconInfoButtonLine,
    iconMnemonic,  iconIndicators});
    icon.setIconOffsets(
    	60,
    	30);
    configureSource(source, null);
    setSourceSpeed(source, null);
    source.createAsEmbedded();
    out.map(source.out);
    setupInitialConditions_xjal(FluidToAgent.class);
    updateStructure();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    // Starts both events and then the embedded source.
    ready.start();
    eventOnRateChange.start();
    source.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onStartup() {
    super.onStartup();
    // The flag makes repeated onStartup() calls no-ops after the first. In agent-per-amount mode
    // the first capacity and integrator cap are set here; in agent-per-batch mode the integrator
    // stays unlimited.
    if (!startUpExecutedWorkaround) { // ensure onStartup() is called once
      startUpExecutedWorkaround = true;
      in.activate();
      attachToPort(in);
      if (agentPerAmount) { 
        addLevelElements2(); 
      }
      if (storageTank != null) {
        // Registers the tank as in onChange_storageTank_xjal(), covering a tank assigned without
        // the setter.
        storageTank.setDataSource(this);
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public void setupPlainVariables_xjal() {
    // Re-runs the plain variable setup after the superclass's.
    super.setupPlainVariables_xjal();
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
    batch = null;
    // Replaces the integrator, discarding the stored amount and statistics of any earlier run, and
    // clears the batch.
    integrator = new LinearIntegrator(this, 0, 0, Double.POSITIVE_INFINITY, 1e-6);
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    // The superclass may return null; a new list is created then, so the source is listed either
    // way.
    List<Object> objs = super.getEmbeddedObjects();
    if (objs == null) objs = new LinkedList<Object>();
    objs.add(source);
    return objs;
  }

  @Override
  public AgentList<? extends FluidToAgent> getPopulation() {
    // Narrows the superclass's population to the FluidToAgent element type.
    return (AgentList<? extends FluidToAgent>)super.getPopulation();
  }

  @Override
  public List<? extends FluidToAgent> agentsInRange(double radius) {
    return (List<? extends FluidToAgent>)super.agentsInRange(radius);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(EventOriginator eventOriginator) {
    // Neither event is logged to the database; other originators follow the superclass.
    if (eventOriginator == ready) return false;
    if (eventOriginator == eventOnRateChange) return false;
    return super.isLoggingToDB(eventOriginator);
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // Both events, both ports and the source are destroyed before logging. The three statistics
    // entries are built lazily through lambdas: units (null in agent-per-batch mode), storage min,
    // max and average from the integrator, and the in port's amount and rates.
    ready.onDestroy();
    eventOnRateChange.onDestroy();
    in.onDestroy();
    out.onDestroy();
    source.onDestroy();
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> 
        LogEntryFactory.fluidUnitsLogEntry(this, agentPerAmount ? getUnitsForCodeOf_fluidInAgent().getName() : null, null));
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> 
        LogEntryFactory.fluidStoragesLogEntry(this, integrator.min(), integrator.max(), integrator.average()));
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS, () -> 
        LogEntryFactory.fluidRatesLogEntry(this, "in", in.amountPassed(), in.minRate(), in.maxRate(), in.averageRate()));
    super.onDestroy();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    // The embedded source finishes after the superclass.
    super.doFinish();
    source.doFinish();
  }

}
