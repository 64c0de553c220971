package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The class represents the entire transporter network.
 */
public class TransporterNetworkSystem_xjal extends MHLBlock_xjal {



  /**
   * <p>Network settings</p>
   */
  public MHLSettings  settings;
 /**
  * The network markup this system controls. Its default is null.
  */
 public Network  markup;

  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  /**
   * Path controllers by their path markup.
   */
  @MireMexCustomSerialization
 private transient LinkedHashMap<Path, TransporterPathController_xjal> pathControllerByPath = new LinkedHashMap<Path, TransporterPathController_xjal>(); 
  /**
   * Node controllers by their node markup.
   */
  @MireMexCustomSerialization
 private transient LinkedHashMap<Node, TransporterNodeController_xjal> nodeControllerByNode = new LinkedHashMap<Node, TransporterNodeController_xjal>(); 


  /**
   * Property descriptors
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterNetworkSystem_xjal.class);


  /**
   * Controllers of the individual paths, each created on demand for a Path markup.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "TransporterPathController_xjal<Agent>")
  public _pathControllers_Population pathControllers = new _pathControllers_Population (this);

  /**
   * Controllers of the individual nodes, each created on demand for a Node markup.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "TransporterNodeController_xjal<Agent>")
  public _nodeControllers_Population nodeControllers = new _nodeControllers_Population (this);

  public class _pathControllers_Population extends AgentArrayList<TransporterPathController_xjal<Agent>> {

    _pathControllers_Population(Agent owner) {
      super(owner);
    }

    /**
     * Instantiates and returns an agent for this population.
     * <p><i><b>Note</b>: This method is intended for framework use only.</i></p>
     *
     * @param index The index of the agent to be instantiated
     * @return The newly created agent
     */
    @MireMexInternalCodegenAPI
    @Override
    public TransporterPathController_xjal<Agent> instantiateAgent(int index) {
      return createPathController(index);
    }

    /**
     * Sets up agent parameters.
     * <p><i><b>Note</b>: This method is intended for framework use only.</i></p>
     *
     * @param agent      The agent to be set up
     * @param index      The index of the agent to be set up
     * @param pathControllersTableRow A TableInput for this agent defining parameter values of the agent from the table row (may = null)
     */
    @MireMexInternalCodegenAPI
    @Override
    public void callSetupParameters(TransporterPathController_xjal<Agent> agent, int index, TableInput pathControllersTableRow) {
      setupPathController(agent, index, pathControllersTableRow);
    }

    /**
     * Calls the agent's create() method
     * to perform initialization after agent's creation
     * (and setting up its parameters if not done yet).
     * <p><i><b>Note</b>: This method is intended for framework use only.</i></p>
     *
     * @param agent      The agent to be set up
     * @param index      The index of the agent to be set up
     * @param pathControllersTableRow A TableInput for this agent defining parameter values of the agent from the table row (may = null)
     */
    @MireMexInternalCodegenAPI
    @Override
    public void callCreate(TransporterPathController_xjal<Agent> agent, int index, TableInput pathControllersTableRow) {
      // The hook runs before the agent's own create(), so anything it sets is in place during
      // creation.
      onPathControllerCreate(agent, index, pathControllersTableRow);
      agent.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      // Agents of this population have no presentation of their own.
      return false;
    }
  }

  public TransporterPathController_xjal<Agent> pathControllers(int index) {
    return pathControllers.get(index);
  }

  public TransporterPathController_xjal<Agent> add_pathControllers() {
    // The index is the population size before the controller is added, so it ends up at the last
    // position. With 3 controllers, the new one gets index 3.
    int pathControllersIndex = pathControllers.size();
    // createPathController already appends the controller to the population. It must not be added
    // again here.
    TransporterPathController_xjal<Agent> pathControllers = createPathController(pathControllersIndex);
    this.pathControllers.callSetupParameters(pathControllers, pathControllersIndex);
    this.pathControllers.callCreate(pathControllers, pathControllersIndex);
    pathControllers.start();
    return pathControllers;
  }
  
  public TransporterPathController_xjal<Agent> add_pathControllers(Path markup) {
    int pathControllersIndex = pathControllers.size();
    TransporterPathController_xjal<Agent> pathControllers = createPathController(pathControllersIndex);
    // Parameters are flagged as set and callSetupParameters is skipped, so setupPathController
    // does not replace the markup assigned on the next line with its default.
    pathControllers.markParametersAreSet();
    pathControllers.markup = markup;
    this.pathControllers.callCreate(pathControllers, pathControllersIndex);
    pathControllers.start();
    return pathControllers;
  }
  
  public boolean remove_pathControllers(TransporterPathController_xjal<Agent> pathControllers) {
    // A controller that is not in this population is left untouched: it is neither removed from
    // the flowchart nor destroyed.
    if (!this.pathControllers._remove(pathControllers)) {
      return false;
    }
    pathControllers.removeFromFlowchart();
    pathControllers.setDestroyed();
    return true;
  }

  /**
   * Creates a path controller that is not logged to the database and adds it to the population.
   */
  protected TransporterPathController_xjal<Agent> createPathController(int index) {
    // Each controller is an anonymous subclass that turns off database logging for every logging
    // type. The index argument is not used.
    TransporterPathController_xjal<Agent> pathController = new TransporterPathController_xjal<Agent>(getEngine(), this, pathControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }
    };
    pathControllers._add(pathController);
    return pathController;
  }

  private void setupPathController(TransporterPathController_xjal<Agent> pathController, int index, TableInput tableRow) {
    // The markup is always reset to the controller's own default, whatever the index or table row.
    pathController.markup = pathController._markup_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void onPathControllerCreate(TransporterPathController_xjal<Agent> pathController, int index, TableInput tableRow) {
  }

  public class _nodeControllers_Population extends AgentArrayList<TransporterNodeController_xjal<Agent>> {

    _nodeControllers_Population(Agent owner) {
      super(owner);
    }

    /**
     * Instantiates and returns an agent for this population.
     * <p><i><b>Note</b>: This method is intended for framework use only.</i></p>
     *
     * @param index The index of the agent to be instantiated
     * @return The newly created agent
     */
    @MireMexInternalCodegenAPI
    @Override
    public TransporterNodeController_xjal<Agent> instantiateAgent(int index) {
      return createNodeController(index);
    }

    /**
     * Sets up agent parameters.
     * <p><i><b>Note</b>: This method is intended for framework use only.</i></p>
     *
     * @param agent      The agent to be set up
     * @param index      The index of the agent to be set up
     * @param nodeControllersTableRow A TableInput for this agent defining parameter values of the agent from the table row (may = null)
     */
    @MireMexInternalCodegenAPI
    @Override
    public void callSetupParameters(TransporterNodeController_xjal<Agent> agent, int index, TableInput nodeControllersTableRow) {
      setupNodeController(agent, index, nodeControllersTableRow);
    }

    /**
     * Calls the agent's create() method
     * to perform initialization after agent's creation
     * (and setting up its parameters if not done yet).
     * <p><i><b>Note</b>: This method is intended for framework use only.</i></p>
     *
     * @param agent      The agent to be set up
     * @param index      The index of the agent to be set up
     * @param nodeControllersTableRow A TableInput for this agent defining parameter values of the agent from the table row (may = null)
     */
    @MireMexInternalCodegenAPI
    @Override
    public void callCreate(TransporterNodeController_xjal<Agent> agent, int index, TableInput nodeControllersTableRow) {
      onNodeControllerCreate(agent, index, nodeControllersTableRow);
      agent.create();
    }

    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled() {
      return false;
    }
  }

  public TransporterNodeController_xjal<Agent> nodeControllers(int index) {
    return nodeControllers.get(index);
  }

  public TransporterNodeController_xjal<Agent> add_nodeControllers() {
    int nodeControllersIndex = nodeControllers.size();
    TransporterNodeController_xjal<Agent> nodeControllers = createNodeController(nodeControllersIndex);
    this.nodeControllers.callSetupParameters(nodeControllers, nodeControllersIndex);
    this.nodeControllers.callCreate(nodeControllers, nodeControllersIndex);
    nodeControllers.start();
    return nodeControllers;
  }
  
  public TransporterNodeController_xjal<Agent> add_nodeControllers(Node markup) {
    int nodeControllersIndex = nodeControllers.size();
    TransporterNodeController_xjal<Agent> nodeControllers = createNodeController(nodeControllersIndex);
    // Skips parameter setup so the given node markup is not replaced by the default value.
    nodeControllers.markParametersAreSet();
    nodeControllers.markup = markup;
    this.nodeControllers.callCreate(nodeControllers, nodeControllersIndex);
    nodeControllers.start();
    return nodeControllers;
  }
  
  public boolean remove_nodeControllers(TransporterNodeController_xjal<Agent> nodeControllers) {
    // Only a controller that was actually removed from the population is detached and destroyed.
    // Otherwise false is returned with no side effects.
    if (!this.nodeControllers._remove(nodeControllers)) {
      return false;
    }
    nodeControllers.removeFromFlowchart();
    nodeControllers.setDestroyed();
    return true;
  }

  /**
   * Creates a node controller that is not logged to the database and adds it to the population.
   */
  protected TransporterNodeController_xjal<Agent> createNodeController(int index) {
    // Node controllers are likewise made with database logging off and are appended to the
    // population at once.
    TransporterNodeController_xjal<Agent> nodeController = new TransporterNodeController_xjal<Agent>(getEngine(), this, nodeControllers) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type) {
        return false;
      }
    };
    nodeControllers._add(nodeController);
    return nodeController;
  }

  private void setupNodeController(TransporterNodeController_xjal<Agent> nodeController, int index, TableInput tableRow) {
    // The node markup is set to the controller's default. The index and row are not used.
    nodeController.markup = nodeController._markup_DefaultValue_xjal();
  }

  @MireMexInternalCodegenAPI
  private void onNodeControllerCreate(TransporterNodeController_xjal<Agent> nodeController, int index, TableInput tableRow) {
  }



  /**
   * Returns the controller of the given path, building it on first request.
   */
  /* package */ TransporterPathController_xjal getOrCreatePathController(Path pathMarkup) {
    // A controller is made only on the first request for a given Path. Later calls return the same
    // instance, keyed by the markup object.
    TransporterPathController_xjal pathController = pathControllerByPath.get(pathMarkup);
    if (pathController == null) {
      pathController = buildPathController(pathMarkup);
    }
    return pathController;
  }

  private TransporterPathController_xjal buildPathController(Path pathMarkup) {
    TransporterPathController_xjal pathController = add_pathControllers(pathMarkup);
    pathControllerByPath.put(pathMarkup, pathController);
   	// The controller is put in the map before build() runs, so any lookup for the same path made
   	// during build() returns this controller instead of adding a second one for the same markup.
   	pathController.build();
    return pathController;
  }

  /**
   * Returns the controller of the given node, building it on first request.
   */
  /* package */ TransporterNodeController_xjal getOrCreateNodeController(Node nodeMarkup) {
    // The controller is made on the first request for a node. After that the stored one is
    // returned.
    TransporterNodeController_xjal nodeController = nodeControllerByNode.get(nodeMarkup);
    if (nodeController == null) {
      nodeController = buildNodeController(nodeMarkup);
    }
    return nodeController;
  }

  private TransporterNodeController_xjal buildNodeController(Node nodeMarkup) {
    TransporterNodeController_xjal nodeController = add_nodeControllers(nodeMarkup);
    nodeControllerByNode.put(nodeMarkup, nodeController);
   	// Registered before build() for the same reason as paths: a lookup for this node made during
   	// build() finds the existing controller and creates no duplicate.
   	nodeController.build();
    return nodeController;
  }

    
  
  
  @MireMexInternalCodegenAPI
  protected static final int INITIAL_INDEX = 0;

  @MireMexInternalCodegenAPI
  protected static final int NEXT_ELEMENT_ID = 2;


  /**
   * <p>Network settings</p>
   * Default value:
   * <pre data-language='java'>
   *  null;
   * </pre>
   */
  @MireMexInternalCodegenAPI
  public com.miremex.libraries.material_handling.MHLSettings _settings_DefaultValue_xjal() {

      return null;

  }

  public void set_settings(MHLSettings v) {
    // Values are compared by reference. Setting the same instance again triggers neither the
    // change callback nor onChange().
    if (v == settings) return;
    com.miremex.libraries.material_handling.MHLSettings oldValue = settings;
    this.settings = v;
    onSettingsChanged(oldValue);
    onChange();
  }
  /**
   * The current value is passed as the "old" value, so the callback can reapply the settings
   * without a real change.
   */
  protected void applySettings() {
    onSettingsChanged(settings);
  }

  /**
   * Called when parameter 'settings' was changed.
   * Generated method that should be overridden in a subclass of the element (override only if necessary).
   * @param oldValue
   */
  @MireMexInternalCodegenAPI
  protected void onSettingsChanged(com.miremex.libraries.material_handling.MHLSettings oldValue) {
  }

  /**
   * Default value:
   * <pre data-language='java'>
   *  null;
   * </pre>
   */
  @MireMexInternalCodegenAPI
  public com.miremex.engine.markup.Network _markup_DefaultValue_xjal() {

      return null;

  }

  public void set_markup(Network v) {
    // Compared by reference. An identical network leaves the callbacks untouched.
    if (v == markup) return;
    com.miremex.engine.markup.Network oldValue = markup;
    this.markup = v;
    onMarkupChanged(oldValue);
    onChange();
  }
  /**
   * Reapplies the current markup by passing it as the old value.
   */
  protected void applyMarkup() {
    onMarkupChanged(markup);
  }

  /**
   * Called when parameter 'markup' was changed.
   * Generated method that should be overridden in a subclass of the element (override only if necessary).
   * @param oldValue
   */
  @MireMexInternalCodegenAPI
  protected void onMarkupChanged(com.miremex.engine.markup.Network oldValue) {
  }



  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    settings = _settings_DefaultValue_xjal();
 markup = _markup_DefaultValue_xjal();
  }
  
  @Override
  public boolean setParameter(String name, Object value, boolean forceUpdate) {
    switch(name) {
      // With forceUpdate, the setter runs and change callbacks may fire. Without it, the field is
      // assigned silently.
      case "settings": if (forceUpdate) set_settings((com.miremex.libraries.material_handling.MHLSettings)value); else settings = (com.miremex.libraries.material_handling.MHLSettings)value; return true;
      case "markup": if (forceUpdate) set_markup((com.miremex.engine.markup.Network)value); else markup = (com.miremex.engine.markup.Network)value; return true;
    }
    // Names not handled here go to the parent, which decides what happens to unknown names.
    return super.setParameter(name, value, forceUpdate);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public <T> T getParameter(String name) {
    switch(name) {
    case "settings": { return(T)settings; }
    case "markup": { return(T)markup; }
    }
    return super.getParameter(name);
  }
  
  @Override
  public String[] getParameterNames() {
    // The list is built once and shared by all instances through a static field. It holds the
    // parent's names first, then "settings" and "markup".
    String[] names = parameterNamesCache;
    if (names == null) {
      List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      list.add("settings");
      list.add("markup");
      parameterNamesCache = names = list.toArray(new String[list.size()]);
    }
    return names;
  }

  @MireMexInternalCodegenAPI
  @Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent e) {
    return super.getNameOf(e);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent e) {
    return super.getAnimationSettingsOf(e);
  }


  @Override
  public String getNameOf(AgentList<?> e) {
    // Populations are matched by identity. Any other list is named by the parent.
    if (e == pathControllers) return "pathControllers";
    if (e == nodeControllers) return "nodeControllers";
    return super.getNameOf(e);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> e) {
    return super.getAnimationSettingsOf(e);
  }


/* presentation { */

  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined() {
    return super.isPublicPresentationDefined();
  }

  
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }

  
  /**
   * Adds level elements to the level.
   */
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    // No elements are added to the network level.
    networkLevel.addAll(new LevelElement[0]);
  }

  /**
   * The network level of the agent.
   * Call {@link #addLevelElements()} method to add model elements.
   */
  protected Level networkLevel;


  private Level[] levels;
  @Override
  public Level[] getLevels() {
    return levels;
  }
  
  /** 
   * Called after all levels are created.
   * @see #networkLevel 
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
  }

  /**
   * Creates network level.
   */
  @MireMexInternalCodegenAPI
  private void createLevels() {
    this.networkLevel = new Level(
      this,
      "level",
      SHAPE_DRAW_2D3D,
      0.0,
      true,
      true
    );
    
    // This agent's levels are the parent's levels with the network level appended last.
    this.levels = UtilitiesArray.concatenateArrays(super.getLevels(),
      new Level[]{ networkLevel });
    onLevelsCreated();
  }
  
  /**
   * Abstract shape.
   *
   * @see MHLBlock_xjal#getPresentationShape()
   */
  @MireMexInternalCodegenAPI
  @Override
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }
  
  /**
   * Abstract shape of model elements group.
   *
   * @see MHLBlock_xjal#getModelElementsShape()
   */
  @MireMexInternalCodegenAPI
  @Override
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /* } */


  /**
   * <b>TransporterNetworkSystem's constructor.</b>
   *
   * @param engine        a reference to the engine of the model where this agent is located
   * @param owner         owner (this agent should be nested into) or null if there is no owner
   * @param population    a live collection this agent should be added to, or null
   *                      if this agent should be added to a default parent population
   */
  public TransporterNetworkSystem_xjal(Engine engine, Agent owner, AgentList<? extends TransporterNetworkSystem_xjal> population) {
    super(engine, owner, population);
    // The levels are created during construction. instantiateBaseStructure_xjal creates them again
    // when the base structure is instantiated.
    this.initStructure();
  }

  /**
   * @see com.miremex.engine.Agent#onOwnerChanged()
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // A change of owner counts as a structure change.
    onStructureChanged();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    this.initStructure();
  }
  
  @MireMexInternalCodegenAPI
  private void initStructure() {
    this.createLevels();
    onStructureChanged();
  }

  /** 
   * Called after agent structure changed: 
   *       - when the agent (base structure or the whole) was just created
   *       - when the owner of the agent changed
   */
  @MireMexInternalCodegenAPI
  private void onStructureChanged() {
  }

  /**
   * @lower <b>Internal constructor.</b>
   * @lower The constructor is used by MireMex pattern to create nested agents (inner classes).
   */
  public TransporterNetworkSystem_xjal() {
    // this constructor is in use by MireMex pattern,
    // please use TransporterNetworkSystem_xjal(Engine, Agent, AgentList) instead
  }

  /**
   * @lower External constructor.
   * @lower Caution: this constructor creates a TransporterNetworkSystem_xjal agent instance detached from any Engine.
   */
  public TransporterNetworkSystem_xjal(com.miremex.libraries.material_handling.MHLSettings settings,
                         com.miremex.engine.markup.Network markup) {
    // The parameters are marked as set before they are assigned. This instance has no engine.
    markParametersAreSet();
    
    this.settings = settings;
    this.markup = markup;
  }

  /**
   * Resets the state of model variables; this agent has none.
   */
  @MireMexInternalCodegenAPI
  private void resetState(){
  }


  /**
   * @lower The core-engine calls this method once when this agent is being created.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    
    // State is reset both before and after presentation setup. With no state variables, both calls
    // do nothing.
    resetState();
    prepareVariables();
    prepareCreate();    
    
    addLevelElements();
    networkLevel.initialize();
    
    // The presentation group is initialized with the network level, which has just been
    // initialized and so must come first.
    presentation.initialize_xjal(false, false, networkLevel);
    
    resetState();
    icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty(
                    "com.miremex.libraries.material_handling.TransporterNetworkSystem_xjal.icon", "modelElementDescriptors"), false, true);
    
    icon.setIconOffsets(0, 0);
    
    // Controllers already in the population when this agent is created get their markup from the
    // default value, with no table row, and are created as embedded agents.
    for (int _i = 0; _i < pathControllers.size(); _i++) {
      TransporterPathController_xjal controller = pathControllers.get(_i);
    
      setupPathController(controller, _i, null);
      onPathControllerCreate(controller, _i, null);
      controller.createAsEmbedded();
    }
    
    for (int _i = 0; _i < nodeControllers.size(); _i++) {
      TransporterNodeController_xjal controller = nodeControllers.get(_i);
    
      setupNodeController(controller, _i, null);
      onNodeControllerCreate(controller, _i, null);
      controller.createAsEmbedded();
    }
    
    // initial conditions
    setupInitialConditions_xjal(TransporterNetworkSystem_xjal.class);
    
    finishCreate();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    // This agent starts before its path controllers, and the path controllers start before the
    // node controllers.
    super.doStart();
    for (Agent e : pathControllers) {
      e.startAsEmbedded();
    }
    for (Agent e : nodeControllers) {
      e.startAsEmbedded();
    }
  }

  /**
   * @lower Initializes values in plain variables as well as the variables which may be dependent on the ones.
   * @lower It is called before the elements are initialized.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    super.setupPlainVariables_xjal();
    prepareVariables();
    
  }

  @MireMexInternalCodegenAPI
  private void prepareVariables() {
  } 

  
  @MireMexInternalCodegenAPI
  private void prepareCreate(){
  }
  @MireMexInternalCodegenAPI
  private void finishCreate(){
  }
  /**
   * Returns the owner of this agent if it is an MHLSettings instance, or null otherwise.
   */
  public MHLSettings get_MHLSettings() {
    Agent o = getOwner();
    // Returns null when there is no owner or the owner is of another type.
    return o instanceof MHLSettings ? (MHLSettings)o : null;
  }

  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> objects = super.getEmbeddedObjects();
    // The parent may return null. In that case a new list is made so both controller populations
    // are still reported.
    if (objects == null) {
      objects = new LinkedList<>();
    }
    objects.add(pathControllers);
    objects.add(nodeControllers);
    return objects;
  }




  @SuppressWarnings("CovariantReturnType")
  @Override
  public AgentList<? extends TransporterNetworkSystem_xjal> getPopulation() {
    // The cast narrows the parent's population type to this class.
    return (AgentList<? extends TransporterNetworkSystem_xjal>)super.getPopulation();
  }

  @SuppressWarnings("CovariantReturnType")
  @Override
  public List<? extends TransporterNetworkSystem_xjal> agentsInRange(double maxDistanceFromThis) {
    return (List<? extends TransporterNetworkSystem_xjal>) super.agentsInRange(maxDistanceFromThis);
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
    // This system is never logged to the database.
    return false;
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // The controllers are destroyed before this agent's own onDestroy, the reverse of the order
    // used in doFinish.
    for (Agent e : pathControllers) {
      e.onDestroy();
    }
    for (Agent e : nodeControllers) {
      e.onDestroy();
    }
    super.onDestroy();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    // This agent finishes first, then the path controllers, then the node controllers.
    super.doFinish();
    for (Agent e : pathControllers) {
      e.doFinish();
    }
    for (Agent e : nodeControllers) {
      e.doFinish();
    }
  }
}
