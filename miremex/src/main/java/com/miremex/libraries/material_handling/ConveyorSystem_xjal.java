/*
 * Turns a conveyor network into a tree of controller agents and manages their lifecycle. Once the
 * network parameter is set, build walks each path and then each node. It adds a controller for
 * every path, simple station, position, transition path, turntable, turn station and transfer
 * table, and one spur controller for each path that has spurs. Each controller is stored in a
 * lookup map keyed by its markup and registered with the settings object. Every controller kind
 * lives in its own population with the same add, remove, instantiate, setup and prepare methods.
 * doCreate, doStart, doFinish and onDestroy pass each lifecycle step on to all nine populations in
 * a fixed order.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPortImpl;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorStation;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.IDowntime;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A material-handling block whose only parameter is the network. build needs that network to be
 * non-null, because it calls Objects.requireNonNull on it before touching any path.
 */
public class ConveyorSystem_xjal extends com.miremex.libraries.material_handling.MHLBlock_xjal {


  /**
   * The network that build reads paths and nodes from. Its default value is null, so it has to be
   * supplied through the one-argument constructor, set_network or setParameter before build runs.
   */
  public com.miremex.engine.markup.ConveyorNetwork network;

  /**
   * Default for the network parameter, applied by setParametersToDefaultValues. It returns null,
   * so a block left at defaults fails the null check at the start of build.
   */
  @MireMexInternalCodegenAPI
  public com.miremex.engine.markup.ConveyorNetwork _network_DefaultValue_xjal() {
    return null;
  }
  /**
   * Returns early when the same reference is passed, so no hooks fire for a no-op assignment.
   * Otherwise the new value is stored first, then the previous value goes to
   * onChange_network_xjal, then the general onChange notification runs.
   */
  public void set_network(com.miremex.engine.markup.ConveyorNetwork val) {
    if (val == this.network) return;
    com.miremex.engine.markup.ConveyorNetwork old_xjal = this.network;
    this.network = val;
    onChange_network_xjal(old_xjal);
    onChange();
  }

  protected void onChange_network() {
     onChange_network_xjal(this.network);
  }

  /**
   * Receives the previous network value whenever set_network changes it. The body is empty here,
   * so overriding it is the way to react to a network swap.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_network_xjal(com.miremex.engine.markup.ConveyorNetwork old) {
     // hook for subclasses
  }
  /** parameters setup */
  @Override
  public void setParametersToDefaultValues() {
    // The superclass resets its own parameters first, and then network is set to its default of
    // null.
    super.setParametersToDefaultValues();
    this.network = _network_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(String name, Object value, boolean notifySubscribers) {
    // Only the name "network" is handled here. With notifySubscribers true it goes through
    // set_network and its identity check and hooks; with false the field is assigned silently.
    // Every other name is handed to the superclass, which decides what its boolean result means. A
    // non-null value that is not a ConveyorNetwork makes the cast throw ClassCastException.
    switch (name) {
      case "network": {
        if (notifySubscribers) set_network((com.miremex.engine.markup.ConveyorNetwork) value);
        else this.network = (com.miremex.engine.markup.ConveyorNetwork) value;
        return true;
      }
    }
    return super.setParameter(name, value, notifySubscribers);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String s) {
    // The cast to T is unchecked, so asking for "network" as the wrong type fails with
    // ClassCastException in the caller's code rather than here. Unknown names go to the
    // superclass.
    switch (s) {
      case "network": return (T)(java.lang.Object)network;
    }
    return super.getParameter(s);
  }

  /**
   * A static cache shared by every instance of this class, filled on the first call to
   * getParameterNames. If the superclass reports names a and b, the cached array is a, b, network,
   * and later calls return that same array object.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;
  @Override
  public String[] getParameterNames() {
    if (parameterNamesCache == null) {
      List<String> result = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      result.add("network");
      parameterNamesCache = result.toArray(new String[result.size()]);
    }
    return parameterNamesCache;
  }



  /**
   * Maps each path markup to its controller: main paths plus the transition paths of spurs,
   * turntables, turn stations and transfer tables. build fills it and findPathController reads it.
   * It is created in an instance initializer, so every instance starts with its own empty map, and
   * the LinkedHashMap keeps build's insertion order.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.ConveyorPath, com.miremex.libraries.material_handling.ConveyorPathController_xjal> pathControllersByPath;
   {
    pathControllersByPath = new java.util.LinkedHashMap<>();
  }

  /**
   * Maps each position on a conveyor to its controller. It is filled in build's position loop and
   * read only by findPositionController.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.PositionOnConveyor, com.miremex.libraries.material_handling.ConveyorPositionController_xjal> positionControllersByPosition;
   {
    positionControllersByPosition = new java.util.LinkedHashMap<>();
  }

  /**
   * Maps each simple station to its controller, which is either the batch or the async variant
   * depending on the station's processing mode. findSimpleStationController reads it.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.ConveyorSimpleStation, com.miremex.libraries.material_handling.ConveyorSimpleStation_xjal> simpleStationControllersByStation;
   {
    simpleStationControllersByStation = new java.util.LinkedHashMap<>();
  }

  /**
   * Maps each turntable node to its controller, filled in build's node loop and read by
   * findTurntableController.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.ConveyorTurntable, com.miremex.libraries.material_handling.ConveyorTurntableController_xjal> turntableControllersByTurntable;
   {
    turntableControllersByTurntable = new java.util.LinkedHashMap<>();
  }

  /**
   * Maps each turn station node to its controller. build fills it, but findTurnStationController
   * searches the population instead of this map.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.ConveyorTurnStation, com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal> turnStationControllersByStation;
   {
    turnStationControllersByStation = new java.util.LinkedHashMap<>();
  }

  /**
   * Maps each transfer table node to its controller, filled in build's node loop and read by
   * findTransferTableController.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.ConveyorTransferTable, com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal> transferTableControllersByTable;
   {
    transferTableControllersByTable = new java.util.LinkedHashMap<>();
  }

  /**
   * Maps each path that has at least one spur to the single spur controller created for it. Paths
   * without spurs have no entry here.
   */
  @MireMexCustomSerialization()
  private transient java.util.LinkedHashMap<com.miremex.engine.markup.ConveyorPath, com.miremex.libraries.material_handling.ConveyorSpurController_xjal> spurControllersByPath;
   {
    spurControllersByPath = new java.util.LinkedHashMap<>();
  }

  /**
   * Returns a static descriptor map, so every instance of this class shares the same map.
   */
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors15;
  }

  /**
   * Computed once when the class is initialized, by passing this class to
   * createElementDescriptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors15 = createElementDescriptors(com.miremex.libraries.material_handling.ConveyorSystem_xjal.class);

  @Override
  public String getNameOf(Agent agent) {
    return super.getNameOf(agent);
  }

  @Override
  public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  /**
   * Matches the list by reference (==) against each of the nine populations and returns that
   * field's name. A list that is not one of them, such as a population declared in the superclass,
   * falls through to super.
   */
  @Override
  public String getNameOf(com.miremex.engine.AgentList<?> p) {
    if (p == turntableControllers)
      return "turntableControllers";
    if (p == turnStationControllers)
      return "turnStationControllers";
    if (p == transferTableControllers)
      return "transferTableControllers";
    if (p == positionControllers)
      return "positionControllers";
    if (p == pathControllers)
      return "pathControllers";
    if (p == spurControllers)
      return "spurControllers";
    if (p == batchStationControllers_xjal)
      return "batchStationControllers_xjal";
    if (p == asyncStationControllers_xjal)
      return "asyncStationControllers_xjal";
    if (p == maintenanceController_xjal)
      return "maintenanceController_xjal";
    return super.getNameOf(p);
  }

  @Override
  public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> p) {
    return super.getAnimationSettingsOf(p);
  }


  /**
   * This class declares no statecharts, so the count is zero.
   */
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;


  /**
   * Population of turntable controllers; build adds one member for each turntable node in the
   * network.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorTurntableController_xjal<Agent>")
  public _turntableControllers_Population turntableControllers = new _turntableControllers_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  turntableControllers(int i) {
    return turntableControllers.get(i);
  }

  /**
   * Links the engine's generic agent list to this class's factory and setup hooks.
   * instantiateAgent creates through instantiate_turntableControllers_xjal, callSetupParameters
   * applies the default markup, and callCreate runs the prepare hook before create. Presentation
   * is switched off for the whole population.
   */
  @SuppressWarnings("unchecked")
  public class _turntableControllers_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent> > {

    _turntableControllers_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  instantiateAgent(int index) {
      return instantiate_turntableControllers_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      setupTurntableController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      prepareTurntableController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _turntableControllers_Population

  /**
   * The index is the size before the new agent is added, because instantiate appends it. With
   * three turntable controllers present, the new one gets index 3. Parameter setup, preparation,
   * create and start then run in that order, so the markup ends up as its default value.
   */
  public com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  add_turntableControllers() {
    int index = turntableControllers.size();
    com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  _a = instantiate_turntableControllers_xjal(index);
    turntableControllers.callSetupParameters(_a, index);
    turntableControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Marks the parameters as set and assigns the given markup without calling the setup step,
   * because that step would overwrite the markup with its default. Create and start follow, so the
   * returned controller is already running when build continues with it.
   */
  public com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  add_turntableControllers(com.miremex.engine.markup.ConveyorTurntable<Agent> markup) {
    int index = turntableControllers.size();
    com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  _a = instantiate_turntableControllers_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    turntableControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false with no side effects when the agent is not in this population. Otherwise the
   * agent is taken out of the list first, then detached from the flowchart, marked destroyed, and
   * its usd objects are removed.
   */
  public boolean remove_turntableControllers(com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent> agent) {
    if (!turntableControllers._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * Each controller is an anonymous subclass whose isLoggingToDB returns false for every logging
   * type. The agent is added to the population here, which is why the add methods must read size()
   * before calling this.
   */
  protected com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  instantiate_turntableControllers_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  _a = new com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent> (getEngine(), this, turntableControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final com.miremex.engine.database.LoggingType loggingType) {
        return false;
      }
    };
    turntableControllers._add(_a);
    return _a;
  }
  /**
   * Resets markup to the controller's own default. It is reached from the no-argument add and from
   * doCreate, but not from the add that takes markup.
   */
  private void setupTurntableController(com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  /**
   * No preparation is needed for turntable controllers. Only the spur and async-station prepare
   * hooks do any work, by setting the environment.
   */
  @MireMexInternalCodegenAPI
  private void prepareTurntableController(com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
  }

  /**
   * Population of turn station controllers; build adds one member for each turn station node.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorTurnStationController_xjal<Agent>")
  public _turnStationControllers_Population turnStationControllers = new _turnStationControllers_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  turnStationControllers(int i) {
    return turnStationControllers.get(i);
  }

  /**
   * Follows the turntable population's wiring: it creates through
   * instantiate_turnStationControllers_xjal, sets up the default markup, prepares before create,
   * and has no presentation.
   */
  @SuppressWarnings("unchecked")
  public class _turnStationControllers_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent> > {

    _turnStationControllers_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  instantiateAgent(int index) {
      return instantiate_turnStationControllers_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      setupTurnStationController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      prepareTurnStationController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _turnStationControllers_Population

  /**
   * The new agent's index equals the population size before the call. Setup gives it the default
   * markup, and it is started before being returned.
   */
  public com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  add_turnStationControllers() {
    int index = turnStationControllers.size();
    com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  _a = instantiate_turnStationControllers_xjal(index);
    turnStationControllers.callSetupParameters(_a, index);
    turnStationControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Skips the setup step so that the markup passed in by build survives create and start.
   */
  public com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  add_turnStationControllers(com.miremex.engine.markup.ConveyorTurnStation<Agent> markup) {
    int index = turnStationControllers.size();
    com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  _a = instantiate_turnStationControllers_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    turnStationControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Does nothing and returns false for an agent that is not a member. Members are removed from the
   * list, then detached, destroyed, and their usd objects removed.
   */
  public boolean remove_turnStationControllers(com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent> agent) {
    if (!turnStationControllers._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * The anonymous subclass turns off database logging for these controllers. The agent is appended
   * to the population before it is returned.
   */
  protected com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  instantiate_turnStationControllers_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  _a = new com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent> (getEngine(), this, turnStationControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final com.miremex.engine.database.LoggingType loggingType) {
        return false;
      }
    };
    turnStationControllers._add(_a);
    return _a;
  }
  /**
   * Replaces the markup with the controller's own default value.
   */
  private void setupTurnStationController(com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void prepareTurnStationController(com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
  }

  /**
   * Population of transfer table controllers; build adds one member for each transfer table node.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorTransferTableController_xjal<Agent>")
  public _transferTableControllers_Population transferTableControllers = new _transferTableControllers_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  transferTableControllers(int i) {
    return transferTableControllers.get(i);
  }

  /**
   * The same wiring as the other controller populations, aimed at the transfer-table instantiate,
   * setup and prepare methods.
   */
  @SuppressWarnings("unchecked")
  public class _transferTableControllers_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent> > {

    _transferTableControllers_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  instantiateAgent(int index) {
      return instantiate_transferTableControllers_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      setupTransferTableController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      prepareTransferTableController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _transferTableControllers_Population

  /**
   * Index is taken as the size before appending. Setup, create and start run in order, leaving the
   * markup at its default.
   */
  public com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  add_transferTableControllers() {
    int index = transferTableControllers.size();
    com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  _a = instantiate_transferTableControllers_xjal(index);
    transferTableControllers.callSetupParameters(_a, index);
    transferTableControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Assigns the table markup after marking parameters as set and bypasses setup, then creates and
   * starts the controller.
   */
  public com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  add_transferTableControllers(com.miremex.engine.markup.ConveyorTransferTable<Agent> markup) {
    int index = transferTableControllers.size();
    com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  _a = instantiate_transferTableControllers_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    transferTableControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false untouched for a non-member. Otherwise it removes the agent, then detaches,
   * destroys, and removes its usd objects.
   */
  public boolean remove_transferTableControllers(com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent> agent) {
    if (!transferTableControllers._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * Creates the controller with database logging disabled and appends it to this population.
   */
  protected com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  instantiate_transferTableControllers_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  _a = new com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent> (getEngine(), this, transferTableControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final com.miremex.engine.database.LoggingType loggingType) {
        return false;
      }
    };
    transferTableControllers._add(_a);
    return _a;
  }
  /**
   * Resets the markup to the controller's own default value.
   */
  private void setupTransferTableController(com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void prepareTransferTableController(com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
  }

  /**
   * Population of position controllers, one for each position on every path in the network.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorPositionController_xjal<Agent>")
  public _positionControllers_Population positionControllers = new _positionControllers_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  positionControllers(int i) {
    return positionControllers.get(i);
  }

  /**
   * Connects the generic agent list to the position-controller factory and hooks, with
   * presentation disabled.
   */
  @SuppressWarnings("unchecked")
  public class _positionControllers_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent> > {

    _positionControllers_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  instantiateAgent(int index) {
      return instantiate_positionControllers_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      setupPositionController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      preparePositionController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _positionControllers_Population

  /**
   * The new index is the size before the append. The controller gets its default markup and is
   * started before it is returned.
   */
  public com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  add_positionControllers() {
    int index = positionControllers.size();
    com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  _a = instantiate_positionControllers_xjal(index);
    positionControllers.callSetupParameters(_a, index);
    positionControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Keeps the given position markup by skipping setup, then creates and starts the controller.
   * build calls the controller's own build right after this returns.
   */
  public com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  add_positionControllers(com.miremex.engine.markup.PositionOnConveyor<Agent> markup) {
    int index = positionControllers.size();
    com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  _a = instantiate_positionControllers_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    positionControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * A non-member gives false and nothing changes. A member is removed, detached, destroyed, and
   * its usd objects are cleared.
   */
  public boolean remove_positionControllers(com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent> agent) {
    if (!positionControllers._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * The anonymous subclass disables database logging. The agent joins the population before it is
   * returned.
   */
  protected com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  instantiate_positionControllers_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  _a = new com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent> (getEngine(), this, positionControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final com.miremex.engine.database.LoggingType loggingType) {
        return false;
      }
    };
    positionControllers._add(_a);
    return _a;
  }
  /**
   * Puts back the controller's default markup.
   */
  private void setupPositionController(com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void preparePositionController(com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
  }

  /**
   * Population of path controllers. It holds both the main network paths and every transition path
   * of spurs, turntables, turn stations and transfer tables.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorPathController_xjal<Agent>")
  public _pathControllers_Population pathControllers = new _pathControllers_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  pathControllers(int i) {
    return pathControllers.get(i);
  }

  /**
   * The same factory and hook delegation as the other populations, aimed at the path-controller
   * methods.
   */
  @SuppressWarnings("unchecked")
  public class _pathControllers_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent> > {

    _pathControllers_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  instantiateAgent(int index) {
      return instantiate_pathControllers_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      setupPathController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  component, int index, com.miremex.engine.database.TableInput input) {
      preparePathController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _pathControllers_Population

  /**
   * The index is the size before the append. Setup gives the default markup, then create and start
   * run.
   */
  public com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  add_pathControllers() {
    int index = pathControllers.size();
    com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  _a = instantiate_pathControllers_xjal(index);
    pathControllers.callSetupParameters(_a, index);
    pathControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Used by build for main and transition paths alike. It keeps the given path as markup, creates
   * and starts the controller, and leaves the controller's build to attachMaintenanceToPath.
   */
  public com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  add_pathControllers(com.miremex.engine.markup.ConveyorPath<Agent> markup) {
    int index = pathControllers.size();
    com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  _a = instantiate_pathControllers_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    pathControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false for a non-member without side effects. Otherwise it removes, detaches and
   * destroys the agent and clears its usd objects.
   */
  public boolean remove_pathControllers(com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent> agent) {
    if (!pathControllers._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * Path controllers are created with database logging disabled and added to this population right
   * away.
   */
  protected com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  instantiate_pathControllers_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  _a = new com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent> (getEngine(), this, pathControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(final com.miremex.engine.database.LoggingType loggingType) {
        return false;
      }
    };
    pathControllers._add(_a);
    return _a;
  }
  /**
   * Restores the controller's default markup.
   */
  private void setupPathController(com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void preparePathController(com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  _a, int index, com.miremex.engine.database.TableInput input) {
  }


  /**
   * Population of spur controllers. Its element type is not generic, and its parameter is called
   * conveyor rather than markup.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorSpurController_xjal")
  public _spurControllers_Population spurControllers = new _spurControllers_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorSpurController_xjal  spurControllers(int i) {
    return spurControllers.get(i);
  }

  /**
   * Wired like the other populations, but its prepare step also sets the environment before
   * create.
   */
  @SuppressWarnings("unchecked")
  public class _spurControllers_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorSpurController_xjal> {

    _spurControllers_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorSpurController_xjal  instantiateAgent(int index) {
      return instantiate_spurControllers_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorSpurController_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      setupSpurController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorSpurController_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      prepareSpurController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _spurControllers_Population

  /**
   * The index is the size before the append. Setup sets conveyor to its default, and prepare sets
   * the environment before create and start.
   */
  public com.miremex.libraries.material_handling.ConveyorSpurController_xjal  add_spurControllers() {
    int index = spurControllers.size();
    com.miremex.libraries.material_handling.ConveyorSpurController_xjal  _a = instantiate_spurControllers_xjal(index);
    spurControllers.callSetupParameters(_a, index);
    spurControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Assigns the path that owns the spurs to conveyor without running setup. The prepare hook
   * inside callCreate still sets the environment.
   */
  public com.miremex.libraries.material_handling.ConveyorSpurController_xjal  add_spurControllers(com.miremex.engine.markup.ConveyorPath<Agent> conveyor) {
    int index = spurControllers.size();
    com.miremex.libraries.material_handling.ConveyorSpurController_xjal  _a = instantiate_spurControllers_xjal(index);
    _a.markParametersAreSet();
    _a.conveyor = conveyor;
    spurControllers.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false without side effects for a non-member. Members are removed, detached, destroyed,
   * and their usd objects cleared.
   */
  public boolean remove_spurControllers(com.miremex.libraries.material_handling.ConveyorSpurController_xjal agent) {
    if (!spurControllers._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * Unlike the generic controllers, no anonymous subclass is made here, so database logging
   * follows whatever ConveyorSpurController_xjal itself returns.
   */
  protected com.miremex.libraries.material_handling.ConveyorSpurController_xjal  instantiate_spurControllers_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorSpurController_xjal  _a = new com.miremex.libraries.material_handling.ConveyorSpurController_xjal (getEngine(), this, spurControllers);
    spurControllers._add(_a);
    return _a;
  }
  /**
   * Resets conveyor to the spur controller's own default.
   */
  private void setupSpurController(com.miremex.libraries.material_handling.ConveyorSpurController_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.conveyor = _a._conveyor_DefaultValue_xjal();
  }
  /**
   * Makes this conveyor system the spur controller's environment. Because it runs inside
   * callCreate before create, the environment is already set when create executes, and doCreate
   * sets it again.
   */
  @MireMexInternalCodegenAPI
  private void prepareSpurController(com.miremex.libraries.material_handling.ConveyorSpurController_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.setEnvironment(this);
  }


  /**
   * Population for simple stations whose processing mode equals
   * SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorSimpleBatchStation_xjal")
  public _batchStationControllers_xjal_Population batchStationControllers_xjal = new _batchStationControllers_xjal_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  batchStationControllers_xjal(int i) {
    return batchStationControllers_xjal.get(i);
  }

  /**
   * The standard delegation to the batch-station instantiate, setup and prepare methods, with
   * presentation disabled.
   */
  @SuppressWarnings("unchecked")
  public class _batchStationControllers_xjal_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal> {

    _batchStationControllers_xjal_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  instantiateAgent(int index) {
      return instantiate_batchStationControllers_xjal_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      setupBatchStationController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      prepareBatchStationController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _batchStationControllers_xjal_Population

  /**
   * The index is the size before the append. The station gets its default markup and is started
   * before it is returned.
   */
  public com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  add_batchStationControllers_xjal() {
    int index = batchStationControllers_xjal.size();
    com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  _a = instantiate_batchStationControllers_xjal_xjal(index);
    batchStationControllers_xjal.callSetupParameters(_a, index);
    batchStationControllers_xjal.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Keeps the simple-station markup that build passes in by skipping setup, then creates and
   * starts the station.
   */
  public com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  add_batchStationControllers_xjal(com.miremex.engine.markup.ConveyorSimpleStation<Agent> markup) {
    int index = batchStationControllers_xjal.size();
    com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  _a = instantiate_batchStationControllers_xjal_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    batchStationControllers_xjal.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false for a non-member. Otherwise it removes the station, detaches it, marks it
   * destroyed and removes its usd objects.
   */
  public boolean remove_batchStationControllers_xjal(com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal agent) {
    if (!batchStationControllers_xjal._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * A plain instance with no logging override, appended to the population before it is returned.
   */
  protected com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  instantiate_batchStationControllers_xjal_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  _a = new com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal (getEngine(), this, batchStationControllers_xjal);
    batchStationControllers_xjal._add(_a);
    return _a;
  }
  /**
   * Resets the markup to the station's own default.
   */
  private void setupBatchStationController(com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void prepareBatchStationController(com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
  }


  /**
   * Population for simple stations whose processing mode is anything other than the
   * when-capacity-full constant.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "ConveyorSimpleAsyncStation_xjal")
  public _asyncStationControllers_xjal_Population asyncStationControllers_xjal = new _asyncStationControllers_xjal_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  asyncStationControllers_xjal(int i) {
    return asyncStationControllers_xjal.get(i);
  }

  /**
   * The standard delegation to the async-station factory and hooks. Its prepare step also sets the
   * environment.
   */
  @SuppressWarnings("unchecked")
  public class _asyncStationControllers_xjal_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal> {

    _asyncStationControllers_xjal_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  instantiateAgent(int index) {
      return instantiate_asyncStationControllers_xjal_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      setupAsyncStationController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      prepareAsyncStationController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _asyncStationControllers_xjal_Population

  /**
   * The index is the size before the append. Setup applies the default markup and prepare sets the
   * environment before create and start.
   */
  public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  add_asyncStationControllers_xjal() {
    int index = asyncStationControllers_xjal.size();
    com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  _a = instantiate_asyncStationControllers_xjal_xjal(index);
    asyncStationControllers_xjal.callSetupParameters(_a, index);
    asyncStationControllers_xjal.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Skips setup so the markup passed in is kept. The environment is still set through prepare
   * inside callCreate.
   */
  public com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  add_asyncStationControllers_xjal(com.miremex.engine.markup.ConveyorSimpleStation<Agent> markup) {
    int index = asyncStationControllers_xjal.size();
    com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  _a = instantiate_asyncStationControllers_xjal_xjal(index);
    _a.markParametersAreSet();
    _a.markup = markup;
    asyncStationControllers_xjal.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false for a non-member. Otherwise it removes the station, detaches it, destroys it and
   * clears its usd objects.
   */
  public boolean remove_asyncStationControllers_xjal(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal agent) {
    if (!asyncStationControllers_xjal._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * A plain instance with no logging override, added to the population at once.
   */
  protected com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  instantiate_asyncStationControllers_xjal_xjal(int index) {
    com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  _a = new com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal (getEngine(), this, asyncStationControllers_xjal);
    asyncStationControllers_xjal._add(_a);
    return _a;
  }
  /**
   * Puts back the station's default markup.
   */
  private void setupAsyncStationController(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.markup = _a._markup_DefaultValue_xjal();
  }
  /**
   * Gives the async station this system as its environment before create runs. doCreate also sets
   * the environment on the whole population.
   */
  @MireMexInternalCodegenAPI
  private void prepareAsyncStationController(com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.setEnvironment(this);
  }


  /**
   * Population of maintenance controllers. One is added for each path or simple-station controller
   * that reports a non-empty downtime collection.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "MaintenanceController_xjal")
  public _maintenanceController_xjal_Population maintenanceController_xjal = new _maintenanceController_xjal_Population(this);

  @SuppressWarnings("unchecked")
  public com.miremex.libraries.material_handling.MaintenanceController_xjal  maintenanceController_xjal(int i) {
    return maintenanceController_xjal.get(i);
  }

  /**
   * The standard delegation to the maintenance-controller factory and hooks, with presentation
   * disabled.
   */
  @SuppressWarnings("unchecked")
  public class _maintenanceController_xjal_Population extends com.miremex.engine.AgentArrayList<com.miremex.libraries.material_handling.MaintenanceController_xjal> {

    _maintenanceController_xjal_Population(com.miremex.engine.Agent owner) {
      super(owner);
    }

    @MireMexInternalCodegenAPI
    @Override
    public com.miremex.libraries.material_handling.MaintenanceController_xjal  instantiateAgent(int index) {
      return instantiate_maintenanceController_xjal_xjal(index);
    }



    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(com.miremex.libraries.material_handling.MaintenanceController_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      setupMaintenanceController(component, index, input);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(com.miremex.libraries.material_handling.MaintenanceController_xjal  component, int index, com.miremex.engine.database.TableInput input) {
      prepareMaintenanceController(component, index, input);
      component.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }

  } //class _maintenanceController_xjal_Population

  /**
   * The index is the size before the append. Setup sets downtimeList to its default, then create
   * and start run.
   */
  public com.miremex.libraries.material_handling.MaintenanceController_xjal  add_maintenanceController_xjal() {
    int index = maintenanceController_xjal.size();
    com.miremex.libraries.material_handling.MaintenanceController_xjal  _a = instantiate_maintenanceController_xjal_xjal(index);
    maintenanceController_xjal.callSetupParameters(_a, index);
    maintenanceController_xjal.callCreate(_a, index);
    _a.start();
    return _a;
  }



  /**
   * Stores the given collection itself as downtimeList, without copying it, and skips setup so
   * that collection is kept. createMaintenanceController uses this overload.
   */
  public com.miremex.libraries.material_handling.MaintenanceController_xjal  add_maintenanceController_xjal(java.util.Collection<IDowntime> _downtimes) {
    int index = maintenanceController_xjal.size();
    com.miremex.libraries.material_handling.MaintenanceController_xjal  _a = instantiate_maintenanceController_xjal_xjal(index);
    _a.markParametersAreSet();
    _a.downtimeList = _downtimes;
    maintenanceController_xjal.callCreate(_a, index);
    _a.start();
    return _a;
  }

  /**
   * Returns false for a non-member. A member is removed, detached, destroyed, and its usd objects
   * are cleared.
   */
  public boolean remove_maintenanceController_xjal(com.miremex.libraries.material_handling.MaintenanceController_xjal agent) {
    if (!maintenanceController_xjal._remove(agent)) return false;
    agent.removeFromFlowchart();
    agent.setDestroyed();
    agent.removeUsdObjects();
    return true;
  }

  /**
   * A plain instance that is appended to this population before it is returned.
   */
  protected com.miremex.libraries.material_handling.MaintenanceController_xjal  instantiate_maintenanceController_xjal_xjal(int index) {
    com.miremex.libraries.material_handling.MaintenanceController_xjal  _a = new com.miremex.libraries.material_handling.MaintenanceController_xjal (getEngine(), this, maintenanceController_xjal);
    maintenanceController_xjal._add(_a);
    return _a;
  }
  /**
   * Resets downtimeList to the controller's own default.
   */
  private void setupMaintenanceController(com.miremex.libraries.material_handling.MaintenanceController_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
    _a.downtimeList = _a._downtimeList_DefaultValue_xjal();
  }
  @MireMexInternalCodegenAPI
  private void prepareMaintenanceController(com.miremex.libraries.material_handling.MaintenanceController_xjal  _a, int index, com.miremex.engine.database.TableInput input) {
  }

  /**
   * Looks the path up by the map's key equality. A path that build never registered, main or
   * transition, gives null.
   */
  com.miremex.libraries.material_handling.ConveyorPathController_xjal findPathController(com.miremex.engine.markup.ConveyorPath path) {
    return pathControllersByPath.get(path);
  }
  /**
   * Gives null for a station that build did not register, including station types other than
   * simple stations.
   */
  com.miremex.libraries.material_handling.ConveyorSimpleStation_xjal findSimpleStationController(ConveyorSimpleStation station) {
    return simpleStationControllersByStation.get(station);
  }
  /**
   * Map lookup that returns null when the turntable is unknown.
   */
  com.miremex.libraries.material_handling.ConveyorTurntableController_xjal findTurntableController(ConveyorTurntable turntable) {
    return turntableControllersByTurntable.get(turntable);
  }
  /**
   * Scans the turn station population and takes the first controller whose markup is the same
   * object as the station.
   */
  com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal findTurnStationController(ConveyorTurnStation station) {
    return turnStationControllers.findFirst(t -> t.markup == station);
  }
  /**
   * Map lookup that returns null when the transfer table is unknown.
   */
  com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal findTransferTableController(ConveyorTransferTable table) {
    return transferTableControllersByTable.get(table);
  }
  /**
   * Fails with NullPointerException if network is null. For each path in order it adds the path
   * controller, then simple-station controllers, then position controllers, then spur transition
   * controllers, then one spur controller, and finally builds the path through
   * attachMaintenanceToPath. After all paths are done, every spur controller is built. Last, each
   * turntable, turn station and transfer table gets its transition path controllers and then its
   * own controller.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  void build() {
    super.build();

    Objects.requireNonNull(network);

    network.getRelatedNetworks();
    // The raw list is cast to List<ConveyorPath>. The iteration order here sets the order of the
    // path controllers in the population and in pathControllersByPath.
    for (ConveyorPath path : (List<ConveyorPath>) network.paths()) {
      ConveyorPathController_xjal pathController;
      // The controller is created and started now, but its build call comes at the end of this
      // iteration, after its stations, positions and spurs have controllers.
      pathController = add_pathControllers(path);
      pathControllersByPath.put(path, pathController);
      getSettings().registerController(path, pathController);

      for (ConveyorStation station : (List<ConveyorStation>) path.getStations()) {
        // Only simple stations get a controller, and any other station type on the path is passed
        // over. The check goes through Object so it compiles against the declared station type.
        if ((Object) station instanceof ConveyorSimpleStation) {
          ConveyorSimpleStation_xjal simpleController = null;
          ConveyorSimpleStation simpleStation = (ConveyorSimpleStation) (Object) station;
          // A station whose mode equals the when-capacity-full constant gets a batch controller. A
          // station with any other mode value gets an async controller, and both kinds are stored
          // under the common simple-station type.
          if (simpleStation.getProcessingMode() == SIMPLE_STATION_PROCESSING_WHEN_CAPACITY_FULL) {
            simpleController = add_batchStationControllers_xjal(simpleStation);
          } else {
            simpleController = add_asyncStationControllers_xjal(simpleStation);
          }
          // The controller is recorded and registered before maintenance is attached, so the
          // settings object already knows it when attachMaintenance runs.
          simpleStationControllersByStation.put(simpleStation, simpleController);
          getSettings().registerController(simpleStation, simpleController);
          attachMaintenanceToStation(simpleController);
        }

      }
      for (PositionOnConveyor positionOnConveyor : (List<PositionOnConveyor>) path.getPositionsOnConveyor()) {
        // Unlike path controllers, each position controller is built straight after it is created
        // and registered.
        ConveyorPositionController_xjal positionController = add_positionControllers(positionOnConveyor);
        positionControllersByPosition.put(positionOnConveyor, positionController);
        getSettings().registerController(positionOnConveyor, positionController);
        positionController.build();
      }
      for (ConveyorSpur spur : (List<ConveyorSpur>) path.getSpurs()) {
        // only spurs paired with a connected port get a transition controller
        if (!(spur.getPairedPort() instanceof ConveyorPortImpl)) continue;
        // Both conditions must pass: the paired port must be a ConveyorPortImpl, and it must have
        // at least one incoming or outgoing path. A port with one incoming path and no outgoing
        // paths qualifies, while a port with neither is skipped.
        ConveyorPortImpl pairedPort = (ConveyorPortImpl) spur.getPairedPort();
        if (pairedPort.getOutgoingPaths().isEmpty() && pairedPort.getIncomingPaths().isEmpty()) continue;
        // The transition path is keyed in the same map as main paths, so findPathController finds
        // both kinds.
        ConveyorPath transitionPath = spur.getTransition();
        ConveyorPathController_xjal transitionController = add_pathControllers(transitionPath);
        pathControllersByPath.put(transitionPath, transitionController);
        getSettings().registerController(transitionPath, transitionController);
        // Unlike the main path, the transition path is built at once here, and gets its own
        // maintenance controller if it has downtimes.
        attachMaintenanceToPath(transitionController);
      }
      // One spur controller is added for any path with at least one spur, even when every spur
      // failed the port checks above and got no transition controller.
      if (!path.getSpurs().isEmpty()) {
        ConveyorSpurController_xjal spurController = add_spurControllers(path);
        spurControllersByPath.put(path, spurController);
        // Spur controllers are registered through registerSpurController, not registerController.
        getSettings().registerSpurController(path, spurController);
      }
      // The main path is built last in its iteration, once all of its stations, positions and spur
      // transitions have controllers.
      attachMaintenanceToPath(pathController);
    }
    // Spur controllers are built only after every path has been processed. By then every main and
    // spur transition path controller of the network is already in pathControllersByPath.
    spurControllers.forEach(c -> {
      c.build();
    });
    // Only turntables, turn stations and transfer tables get controllers, and any other node kind
    // is skipped. For each kind, the transition path controllers are created, registered and built
    // before the node controller is added and built.
    for (ConveyorNode node : (List<ConveyorNode>) network.nodes()) {
      if (node instanceof ConveyorTurntable) {
        ConveyorTurntable turntable = (ConveyorTurntable) node;
        // Each turntable transition becomes a path controller, added to the shared path map and
        // built through attachMaintenanceToPath.
        for (ConveyorPath transitionPath : (List<ConveyorPath>) turntable.getTransitions()) {
          ConveyorPathController_xjal transitionController = add_pathControllers(transitionPath);
          pathControllersByPath.put(transitionPath, transitionController);
          getSettings().registerController(transitionPath, transitionController);
          attachMaintenanceToPath(transitionController);
        }
        // The turntable controller is added with the markup already set, recorded, registered, and
        // then built, after all of its transitions have controllers.
        ConveyorTurntableController_xjal turntableController = add_turntableControllers(turntable);
        turntableControllersByTurntable.put(turntable, turntableController);
        getSettings().registerController(turntable, turntableController);
        turntableController.build();
      } else if ((Object) node instanceof ConveyorTurnStation) {
        ConveyorTurnStation station = (ConveyorTurnStation) (Object) node;
        for (ConveyorPath transitionPath : (List<ConveyorPath>) station.getTransitions()) {
          ConveyorPathController_xjal transitionController = add_pathControllers(transitionPath);
          pathControllersByPath.put(transitionPath, transitionController);
          getSettings().registerController(transitionPath, transitionController);
          attachMaintenanceToPath(transitionController);
        }
        // The controller is recorded in turnStationControllersByStation and registered before its
        // build runs.
        ConveyorTurnStationController_xjal turnStationController = add_turnStationControllers(station);
        turnStationControllersByStation.put(station, turnStationController);
        getSettings().registerController(station, turnStationController);
        turnStationController.build();
      } else if (node instanceof ConveyorTransferTable) {
        ConveyorTransferTable table = (ConveyorTransferTable) node;
        for (ConveyorPath transitionPath : (List<ConveyorPath>) table.getTransitions()) {
          ConveyorPathController_xjal transitionController = add_pathControllers(transitionPath);
          pathControllersByPath.put(transitionPath, transitionController);
          getSettings().registerController(transitionPath, transitionController);
          attachMaintenanceToPath(transitionController);
        }
        // Built last, after the table's transition path controllers exist in the shared map.
        ConveyorTransferTableController_xjal transferTableController = add_transferTableControllers(table);
        transferTableControllersByTable.put(table, transferTableController);
        getSettings().registerController(table, transferTableController);
        transferTableController.build();
      }
    }

  }
  /**
   * Returns null for a position that build never registered.
   */
  com.miremex.libraries.material_handling.ConveyorPositionController_xjal findPositionController(PositionOnConveyor positionOnConveyor) {
    return positionControllersByPosition.get(positionOnConveyor);
  }
  /**
   * Returns null for a path with no spurs, because build adds spur controllers only for paths
   * whose spur list is non-empty.
   */
  com.miremex.libraries.material_handling.ConveyorSpurController_xjal findSpurController(ConveyorPath path) {
    return spurControllersByPath.get(path);
  }


  /**
   * A private wrapper that returns the engine's current model time through time().
   */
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
  public boolean isEmbeddedAgentPresentationVisible(final Agent owner) {
    return super.isEmbeddedAgentPresentationVisible(owner);
  }

  /** Levels */
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    // Adds no elements to level1, because the array passed in is empty.
    level1.addAll(new LevelElement[0]);
  }
  /**
   * Returns the array built in createLevels. It stays null until initStructure has run.
   */
  @Override
  public com.miremex.engine.markup.Level[] getLevels() {
    return levels15;
  }
  /**
   * The one level this class adds on top of those inherited. It is created in createLevels and
   * initialized in doCreate.
   */
  protected com.miremex.engine.markup.Level level1;
  /**
   * The superclass levels followed by level1, so with two inherited levels level1 ends up at index
   * 2.
   */
  private Level[] levels15;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 2;

  /**
   * An extension point run right after the levels array is assembled. It has no body.
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
    // the basic levels are created, you can create your own levels and add them to the return value
  }
  @MireMexInternalCodegenAPI
  private void onBeforeInit() {
    // executed in doCreate() before the level elements are added
  }
  @MireMexInternalCodegenAPI
  private void onInitDone() {
    // executed at the end of doCreate()
  }
  /**
   * Creates level1 and builds the combined levels array from super.getLevels() plus level1. It
   * must run before doCreate, which calls level1.initialize() and would otherwise hit a null
   * level.
   */
  private void createLevels() {
    level1 = new com.miremex.engine.markup.Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels15 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
    onLevelsCreated();
  }

  @Override
  @MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }

  @Override
  @MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * The engine constructor builds levels immediately through initStructure, so getLevels is
   * non-null right after construction.
   */
  public ConveyorSystem_xjal(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends ConveyorSystem_xjal> ownerPopulation) {
    super(engine, owner, ownerPopulation);
    initStructure();
  }

  /**
   * After an ownership change, only the empty onStructureReady hook runs again; the levels are not
   * rebuilt.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    onStructureReady();
  }

  /**
   * Rebuilds the levels after the superclass structure is in place. This is how instances made
   * with the no-argument or network constructors get level1 and levels15.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }

  /**
   * Levels first, then the ready hook. The order matters because level1 must exist before anything
   * initializes it.
   */
  @MireMexInternalCodegenAPI
  private void initStructure() {
    createLevels();
    onStructureReady();
  }

  @MireMexInternalCodegenAPI
  private void onStructureReady() {
  }

  /**
   * Neither creates levels nor sets network, so level1 and levels15 stay null until
   * instantiateBaseStructure_xjal runs initStructure.
   */
  public ConveyorSystem_xjal() {
  }

  /**
   * Marks the parameters as set before storing the network, the same way the markup-taking add
   * methods do. No levels are created here.
   */
  public ConveyorSystem_xjal(com.miremex.engine.markup.ConveyorNetwork _network) {
    markParametersAreSet();
    this.network = _network;
  }

  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
  }

  /**
   * Runs the superclass create first, then the hooks, then sets up level1 and the presentation,
   * then the icon. After that it re-runs setup, prepare and embedded creation for every member
   * already in the nine populations, and finally applies the initial conditions and the onInitDone
   * hook.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    resetPlainVariables();
    getTopBlock();
    // Fetches the root agent's shared object stored under "UsdCollections", creating an empty
    // LinkedHashMap there the first time it is requested.
    Map<String, Object> usd_xjal_collections = getRootAgent().ext(com.miremex.engine.ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
      return new LinkedHashMap<>();
    });

    onBeforeInit();

    addLevelElements();
    level1.initialize();
    // level1 has to be initialized on the line before, because the presentation is initialized
    // with it as its only level.
    presentation.initialize_xjal(false, false, new Object[]{level1});
    // Sets the 3D background of this block's presentation to silver.
    presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);

    resetPlainVariables();

    // The icon descriptors come from an element property named after this class's icon. The cast
    // throws ClassCastException if that property holds some other type.
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorSystem_xjal.icon", "modelElementDescriptors"), false, true, new Object[0]);
    icon.setIconOffsets(0.0, 0.0);
    // Each existing member goes through setup and prepare with a null table input and then
    // createAsEmbedded, in population order: turntables, turn stations, transfer tables,
    // positions, paths, spurs, batch stations, async stations, maintenance.
    for (int index = 0; index < turntableControllers.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorTurntableController_xjal<Agent>  _a = this.turntableControllers.get(index);
      setupTurntableController( _a, index, null);
      prepareTurntableController( _a, index, null);
      _a.createAsEmbedded();
    }
    for (int index = 0; index < turnStationControllers.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorTurnStationController_xjal<Agent>  _a = this.turnStationControllers.get(index);
      setupTurnStationController( _a, index, null);
      prepareTurnStationController( _a, index, null);
      _a.createAsEmbedded();
    }
    for (int index = 0; index < transferTableControllers.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorTransferTableController_xjal<Agent>  _a = this.transferTableControllers.get(index);
      setupTransferTableController( _a, index, null);
      prepareTransferTableController( _a, index, null);
      _a.createAsEmbedded();
    }
    for (int index = 0; index < positionControllers.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorPositionController_xjal<Agent>  _a = this.positionControllers.get(index);
      setupPositionController( _a, index, null);
      preparePositionController( _a, index, null);
      _a.createAsEmbedded();
    }
    for (int index = 0; index < pathControllers.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorPathController_xjal<Agent>  _a = this.pathControllers.get(index);
      setupPathController( _a, index, null);
      preparePathController( _a, index, null);
      _a.createAsEmbedded();
    }
    // The spur population gets this system as its environment before its members are created. Each
    // member also gets it again in prepareSpurController.
    spurControllers.setEnvironment(this);
    for (int index = 0; index < spurControllers.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorSpurController_xjal  _a = this.spurControllers.get(index);
      setupSpurController( _a, index, null);
      prepareSpurController( _a, index, null);
      _a.createAsEmbedded();
    }
    for (int index = 0; index < batchStationControllers_xjal.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorSimpleBatchStation_xjal  _a = this.batchStationControllers_xjal.get(index);
      setupBatchStationController( _a, index, null);
      prepareBatchStationController( _a, index, null);
      _a.createAsEmbedded();
    }
    // As with the spurs, the async-station population's environment is set before its members are
    // prepared and created.
    asyncStationControllers_xjal.setEnvironment(this);
    for (int index = 0; index < asyncStationControllers_xjal.size(); ++index) {
      com.miremex.libraries.material_handling.ConveyorSimpleAsyncStation_xjal  _a = this.asyncStationControllers_xjal.get(index);
      setupAsyncStationController( _a, index, null);
      prepareAsyncStationController( _a, index, null);
      _a.createAsEmbedded();
    }
    for (int index = 0; index < maintenanceController_xjal.size(); ++index) {
      com.miremex.libraries.material_handling.MaintenanceController_xjal  _a = this.maintenanceController_xjal.get(index);
      setupMaintenanceController( _a, index, null);
      prepareMaintenanceController( _a, index, null);
      _a.createAsEmbedded();
    }
    // Applied only after every embedded controller has been created.
    setupInitialConditions_xjal(ConveyorSystem_xjal.class);

    onInitDone();
  }

  /**
   * The superclass start runs first, then every member of each population is started in the same
   * order doCreate uses.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    for (Agent _a : turntableControllers) {
      _a.startAsEmbedded();
    }
    for (Agent _a : turnStationControllers) {
      _a.startAsEmbedded();
    }
    for (Agent _a : transferTableControllers) {
      _a.startAsEmbedded();
    }
    for (Agent _a : positionControllers) {
      _a.startAsEmbedded();
    }
    for (Agent _a : pathControllers) {
      _a.startAsEmbedded();
    }
    for (Agent _a : spurControllers) {
      _a.startAsEmbedded();
    }
    for (Agent _a : batchStationControllers_xjal) {
      _a.startAsEmbedded();
    }
    for (Agent _a : asyncStationControllers_xjal) {
      _a.startAsEmbedded();
    }
    for (Agent _a : maintenanceController_xjal) {
      _a.startAsEmbedded();
    }

  }

  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // The superclass variables are set up first, then the empty getTopBlock hook runs.
    super.setupPlainVariables_xjal();
    getTopBlock();
  }
  @MireMexInternalCodegenAPI
  private void getTopBlock() {
  }


  /**
   * Returns the owner only when it is an MHLSettings. A null owner or any other owner type gives
   * null, since instanceof is false for both.
   */
  public com.miremex.libraries.material_handling.MHLSettings get_MHLSettings() {
    com.miremex.engine.Agent owner = getOwner();
    if (owner instanceof com.miremex.libraries.material_handling.MHLSettings) return (com.miremex.libraries.material_handling.MHLSettings) owner;
    return null;
  }

  /**
   * The list the superclass returns gets the nine populations appended to it. When the superclass
   * returns null, a new LinkedList takes its place, so the result is never null.
   */
  @Override
  public java.util.List<java.lang.Object> getEmbeddedObjects() {
    java.util.List<java.lang.Object> supercollection = super.getEmbeddedObjects();
    if (supercollection == null) supercollection = new java.util.LinkedList<>();
    supercollection.add(this.turntableControllers);
    supercollection.add(this.turnStationControllers);
    supercollection.add(this.transferTableControllers);
    supercollection.add(this.positionControllers);
    supercollection.add(this.pathControllers);
    supercollection.add(this.spurControllers);
    supercollection.add(this.batchStationControllers_xjal);
    supercollection.add(this.asyncStationControllers_xjal);
    supercollection.add(this.maintenanceController_xjal);
    return supercollection;
  }

  /**
   * Narrows the inherited population to this type with an unchecked cast.
   */
  @Override
  public com.miremex.engine.AgentList<? extends ConveyorSystem_xjal> getPopulation() {
    return (com.miremex.engine.AgentList<? extends ConveyorSystem_xjal>)super.getPopulation();
  }
  /**
   * Narrows the inherited neighbour list to this type with an unchecked cast.
   */
  @Override
  public java.util.List<? extends ConveyorSystem_xjal> agentsInRange(double range) {
    return (java.util.List<? extends ConveyorSystem_xjal>)super.agentsInRange(range);
  }

  /**
   * Turns off database logging for this block for every logging type.
   */
  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(final com.miremex.engine.database.LoggingType loggingType) {
      return false;
  }

  /**
   * Each controller's onDestroy runs before the superclass's, in the same population order used
   * elsewhere. This is the reverse of doFinish, where the superclass goes first.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    for (Agent _a : this.turntableControllers) {
      _a.onDestroy();
    }
    for (Agent _a : this.turnStationControllers) {
      _a.onDestroy();
    }
    for (Agent _a : this.transferTableControllers) {
      _a.onDestroy();
    }
    for (Agent _a : this.positionControllers) {
      _a.onDestroy();
    }
    for (Agent _a : this.pathControllers) {
      _a.onDestroy();
    }
    for (Agent _a : this.spurControllers) {
      _a.onDestroy();
    }
    for (Agent _a : this.batchStationControllers_xjal) {
      _a.onDestroy();
    }
    for (Agent _a : this.asyncStationControllers_xjal) {
      _a.onDestroy();
    }
    for (Agent _a : this.maintenanceController_xjal) {
      _a.onDestroy();
    }
    super.onDestroy();
    }
  /**
   * The superclass finish runs first, then every controller is finished population by population
   * in the fixed order.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
    super.doFinish();
    for (Agent _a : this.turntableControllers) {
      _a.doFinish();
    }
    for (Agent _a : this.turnStationControllers) {
      _a.doFinish();
    }
    for (Agent _a : this.transferTableControllers) {
      _a.doFinish();
    }
    for (Agent _a : this.positionControllers) {
      _a.doFinish();
    }
    for (Agent _a : this.pathControllers) {
      _a.doFinish();
    }
    for (Agent _a : this.spurControllers) {
      _a.doFinish();
    }
    for (Agent _a : this.batchStationControllers_xjal) {
      _a.doFinish();
    }
    for (Agent _a : this.asyncStationControllers_xjal) {
      _a.doFinish();
    }
    for (Agent _a : this.maintenanceController_xjal) {
      _a.doFinish();
    }
  }

  /**
   * Adds and starts a maintenance controller holding the downtimes reported by the given scope,
   * and returns it to the caller.
   */
  com.miremex.libraries.material_handling.MaintenanceController_xjal createMaintenanceController(IMaintenanceableController maintencnaceScope) {
    return add_maintenanceController_xjal(maintencnaceScope.getDowntimes());
  }

  /**
   * A maintenance controller is made only for a non-null, non-empty downtime collection; otherwise
   * null is passed. The path controller's build runs in both cases, so this method is where every
   * path controller gets built. The cast to IMaintenanceableController throws ClassCastException
   * if the path controller does not implement that interface.
   */
  private void attachMaintenanceToPath(ConveyorPathController_xjal pathController) {
      Collection<IDowntime> downtimes = pathController.getDowntimes();
      MaintenanceController_xjal maintenance = null;
      if(downtimes != null && !downtimes.isEmpty()){
        maintenance = createMaintenanceController((IMaintenanceableController) pathController);
      }
      pathController.build(maintenance, this);
  }

    /**
     * Mirrors attachMaintenanceToPath for simple stations: a maintenance controller is made only
     * for a non-empty, non-null downtime collection, and attachMaintenance runs either way with
     * that controller or with null.
     */
    void attachMaintenanceToStation(ConveyorSimpleStation_xjal simpleStation) {
        Collection<IDowntime> downtimes = simpleStation.getDowntimes();
        MaintenanceController_xjal maintenance = null;
        if(downtimes != null && !downtimes.isEmpty()){
            maintenance = createMaintenanceController((IMaintenanceableController) simpleStation);
        }
        simpleStation.attachMaintenance(maintenance, this);
    }
}
