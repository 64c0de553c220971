/*
 * Defines an agent type that describes a custom conveyor station: agentLocation says where a
 * processed agent sits, giving the near-conveyor location for every agent, and onEnter is an empty
 * hook run when an agent enters. The rest wires the agent into the engine. Construction builds a
 * single level through initBaseStructure, and doCreate then initializes that level, builds the
 * presentation group on it and the icon, and sets space, layout and initial conditions, so the
 * level must exist before doCreate runs.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorCustomStationAgentLocation;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.material_handling.IConveyorCustomStationDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConveyorCustomStationDescriptor<T extends Agent> extends Agent implements
    IConveyorCustomStationDescriptor<T> {

  /**
   * Agent is located near the conveyor
   */
  public static final ConveyorCustomStationAgentLocation AGENT_LOCATION_NEAR_CONVEYOR = CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR;

  /**
   * Agent is located at the center
   */
  public static final ConveyorCustomStationAgentLocation AGENT_LOCATION_CENTER = CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER;

  /**
   * Agent is located at a random point
   */
  public static final ConveyorCustomStationAgentLocation AGENT_LOCATION_RANDOM = CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM;

  /**
   * Built once per class when the class loads and shared by every instance through
   * getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(
      ConveyorCustomStationDescriptor.class
  );

  /**
   * Returns the location of the agent during its processing on the conveyor station.
   *
   * @param agent agent to provide the location for
   * @return the location
   */
  public ConveyorCustomStationAgentLocation agentLocation(T agent) {
    ConveyorCustomStationDescriptor descriptor = this;
    // The agent argument is not consulted; every call gives the near-conveyor location.
    return CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR;
  }

  /**
   * Occurs when agent enters the station on the conveyor belt
   */
  public void onEnter(T agent) {
    // No action on entry; a subclass can override this public method to react.
    ConveyorCustomStationDescriptor descriptor = this;
  }

  /**
   * Registered under the key _origin_VA by getViewAreas.
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600)  ;

  private double currentTime() { return time(); }

  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> areas) {
    int count = 1;
    // A null map only counts the areas; this class adds one to the count from the superclass
    // whether or not a map is given.
    if (areas!=null) {
      areas.put("_origin_VA", _origin_VA);
    }
    return count + super.getViewAreas(areas);
  }

  @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() { return false; }


  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;


  @MireMexInternalCodegenAPI
  private void addLevelElements(){
    // No shapes are passed, so the level starts with no elements.
    level.addAll(
    );
  }

  public Level[] getLevels(){
    return levels;
  }

  /**************** Animation ****************/

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent a) {
    return super.isEmbeddedAgentPresentationVisible(a);
  }

  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {

  }

  /**************** Populations ****************/

  @Override
  public AgentList<? extends ConveyorCustomStationDescriptor> getPopulation(){
    return super.getPopulation();
  }

  @Override
  public List<? extends ConveyorCustomStationDescriptor> agentsInRange(double range){
    return super.agentsInRange(range);
  }

  @MireMexInternalCodegenAPI
  private void initCollections() {

  }

  /**************** Events ****************/

  @MireMexInternalCodegenAPI
  private void initEvents() {

  }

  /**************** Levels ****************/

  protected Level level ;
  private Level[] levels ;

  private void initLevels() {
    // Replaces any earlier level, and levels always holds just this one.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
    levels = new Level[] { level };
    onLevelsCreated();
  }

  /**************** Presentation ****************/

  protected ShapeTopLevelPresentationGroup presentation;
  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  protected ShapeModelElementsGroup icon;
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }


  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType logType) {
    // Logging to the database is off for every log type.
    return false;
  }
  /**************** Agent constructors ****************/

  public ConveyorCustomStationDescriptor(Engine e, Agent a, AgentList<? extends ConveyorCustomStationDescriptor> p) {
    // Levels are created here, so level is set before doCreate initializes it.
    super(e, a, p);
    initBaseStructure();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // Owner-dependent setup does nothing in this class, so only the superclass reacts to a new
    // owner.
    updateOwnerDependencies();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilding the base structure creates a new level and replaces the old one.
    initBaseStructure();
  }

  @MireMexInternalCodegenAPI
  private void initBaseStructure() {
    initLevels();
    updateOwnerDependencies();
  }

  @MireMexInternalCodegenAPI
  private void updateOwnerDependencies() {

  }

  /**************** Agent lifecycle ****************/

  public ConveyorCustomStationDescriptor() {
  }

  @Override
  @MireMexInternalCodegenAPI
  @SuppressWarnings("unchecked")
  public void doCreate()
  {
    super.doCreate();
    // Plain variables are set before the level is initialized and the presentation is built.
    initPlainVariables();
    Map<?, ?> us = (Map<?, ?>)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

    initCollections();

    addLevelElements();

    // The level is initialized before the presentation group is built on it.
    level.initialize();

      presentation = new ShapeTopLevelPresentationGroup(this, true, 0,0,0,0,level);
      presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

      // The icon reads its element descriptors from a class property under this class's icon key.
      icon = new ShapeModelElementsGroup(
          this,
          (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorCustomStationDescriptor.icon", "modelElementDescriptors")
          );
      icon.setIconOffsets(0,0); 
        setupSpace(500,500 ,0 );
    disableSteps();
    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);
    // Initial conditions are set up for this class after space and layout are fixed.
    setupInitialConditions_xjal(ConveyorCustomStationDescriptor.class);



    // There are no events, so this final step does nothing.
    initEvents();

  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();

  }


  /**************** Initialization of the plain state ****************/

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    // Re-applies plain variable defaults, which in this class sets nothing.
    initPlainVariables();


  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {

  }






}
