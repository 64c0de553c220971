/*
 * Conveyor transfer block that wraps one embedded ConveyorEnter_xjal agent, maps its own in and
 * out ports onto that agent's ports, and routes the inner agent's location, direction, orientation
 * and enter/exit callbacks back to overridable methods here. On entry, handleEnter runs the user
 * hook, records the agent's ConveyorItem in itemsByAgent, and compares the item's path controller
 * markup with the conveyor of the target location: on a match it calls cancelItemEvent, otherwise
 * it clears the agent's conveyor item link. On exit, handleExit reads the record back and links
 * the item ahead when the conveyors differ. It then drops the record and runs the user hook. The
 * remaining code builds the level and icon shapes, passes create, start, finish and destroy on to
 * the embedded agent, and looks up the owning controller to reach the conveyor system, settings
 * and spur controller.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConveyorTransfer_xjal<T extends Agent> extends MHLBlock_xjal {
  /**
   * Keeps the ConveyorItem taken from the agent at entry. handleEnter may set the agent's
   * extension link to null, and after that this holder is the only place the block can find the
   * item again.
   */
  class ItemHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    @MireMexCustomSerialization
    private final transient ConveyorItem item;
    
    ItemHolder(ConveyorItem item) {
      this.item = item;
    }
    
  }

  
  /**
   * Entries are added by registerItem in handleEnter and removed by unregisterItem in handleExit.
   * handleExit dereferences the looked-up holder, so an agent must pass through handleEnter before
   * it can exit.
   */
  @MireMexCustomSerialization
  private transient LinkedHashMap<T, ConveyorTransfer_xjal<T>.ItemHolder> itemsByAgent = new LinkedHashMap<>();
  /** Element descriptors */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorTransfer_xjal.class);
  
  /** STATECHART_COUNT */
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  
  /**
   * Created in initStructure. Every lifecycle call of this block (create, start, finish, destroy)
   * is passed on to it.
   */
  public ConveyorEnter_xjal<T> enter;
  // PRESENTATION
  /** rectangle shape */
  @MireMexInternalCodegenAPI
  protected static final int _rectangle = 2;
  /** iconOval1 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconOval1 = 3;
  /** iconOval2 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconOval2 = 4;
  /** iconLine4 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconLine4 = 5;
  /** iconOval3 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconOval3 = 6;
  /** iconLine5 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconLine5 = 7;
  /** iconLine3 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconLine3 = 8;
  /** iconMnemonic shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 9;
  /** iconLine6 shape */
  @MireMexInternalCodegenAPI
  protected static final int _iconLine6 = 10;

  /**
   * One past the highest shape index above, which is 10.
   */
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 11;
  protected ShapeRectangle rectangle;
  protected ShapeOval iconOval1;
  protected ShapeOval iconOval2;
  protected ShapeLine iconLine4;

  protected ShapeOval iconOval3;
  protected ShapeLine iconLine5;

  protected ShapePolyLine iconLine3;

  protected ShapeGroup iconMnemonic;
  protected ShapeLine iconLine6;
 
  protected Level level1;
  /**
   * Built in createLevels as the parent's levels followed by level1, and returned as-is by
   * getLevels.
   */
  private Level[] levels;
 

  /**
   * Mapped to enter.in in doCreate, so agents arriving here go straight to the embedded block.
   */
  public Port<Object, Object> in = new Port<Object, Object>(this);
  public Port<Object, Object> out = new Port<Object, Object>(this);
  /**
   * Returns null by default. handleEnter and handleExit cast this result to LocationConveyorOffset
   * and call getConveyor on it, so an override must return that type, and never null, whenever
   * those run.
   */
  public ILocation location(T waiting) {return null;}
  public ConveyorDirection direction(T waiting) {return null;}
  public boolean changeOrientation(T waiting) {return false;}
  /**
   * By default the agent faces front.
   */
  public AgentOrientation orientation(T waiting) {return AGENT_ORIENTATION_FRONT;}
  /**
   * Runs before the agent's item is registered in itemsByAgent. onExit, by contrast, runs after
   * the item has been unregistered.
   */
  public void onEnter(T waiting) {}
  public void onExit(T waiting) {}
  /** Override to set local parameters to custom default values */
  @Override
  public void setParametersToDefaultValues(){
    super.setParametersToDefaultValues();
  }
  @Override
  @MireMexInternalCodegenAPI
  public Map<String,IElementDescriptor> getElementDesciptors(){
    return elementDescriptors;
  }
  @Override
  public String getNameOf(Agent child){
    // Matches by reference, so only this block's own enter instance is named "enter".
    if ( child==enter ) return "enter";
    return super.getNameOf(child);
  }
  @Override
  public AgentAnimationSettings getAnimationSettingsOf( Agent child ){
    return super.getAnimationSettingsOf(child);
  }
  @Override
  public String getNameOf(AgentList<?> children){
    return super.getNameOf(children);
  }
  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> children){
    return super.getAnimationSettingsOf(children);
  }
  /**
   * Each hook override passes the inner block and the agent to a private helper of the enclosing
   * transfer. The helpers answer from this transfer's public methods, so overriding those methods
   * changes how the embedded block behaves.
   */
  protected ConveyorEnter_xjal<T> instantiate_enter_xjal() {
    return new ConveyorEnter_xjal<T>(getEngine(), this, /*population=*/null){
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType type){
        /* declare inner agent as not logged to database */
        return false;
      }
  
      @Override
      public ILocation location(T waiting) {
        return ConveyorTransfer_xjal.this.enterLocation(this, waiting);
      }
      @Override
      public ConveyorDirection direction(T waiting) {
        return ConveyorTransfer_xjal.this.enterDirection(this, waiting);
      }
      @Override
      public boolean changeOrientation(T waiting) {
        return ConveyorTransfer_xjal.this.enterChangeOrientation(this, waiting);
      }
      @Override
      public AgentOrientation orientation(T waiting) {
        return ConveyorTransfer_xjal.this.enterOrientation(this, waiting);
      }
      @Override
      public void onEnter(T waiting) {
        ConveyorTransfer_xjal.this.handleEnter(this, waiting);
      }
      @Override
      public void onExit(T waiting) {
        ConveyorTransfer_xjal.this.handleExit(this, waiting);
      }
    };
  }
  private void initEnterTable(ConveyorEnter_xjal<T> self, TableInput tab){
    
  }
  @MireMexInternalCodegenAPI
  private void loadEnterTable(ConveyorEnter_xjal<T> self, TableInput tab){
  }
  /** Default 'location' method implementation */
  private ILocation enterLocation(ConveyorEnter_xjal<T> rtctrl, T waiting) {
      return location(waiting);
    }
  private ConveyorDirection enterDirection(ConveyorEnter_xjal<T> rtctrl, T waiting) {
      return direction(waiting);
    }
  private boolean enterChangeOrientation(ConveyorEnter_xjal<T> rtctrl, T waiting) {
      return changeOrientation(waiting);
    }
  private AgentOrientation enterOrientation(ConveyorEnter_xjal<T> rtctrl, T waiting) {
      return orientation(waiting);
    }
  /** Default 'onEnter' method implementation */
  private void handleEnter(ConveyorEnter_xjal<T> rtctrl, T waiting) {
      onEnter(waiting);
      registerItem(waiting);
      ItemHolder itemHolder = itemsByAgent.get(waiting);
      ILocation start = location(waiting);
      ConveyorItem item = itemHolder.item;
      ConveyorPathController_xjal pathCtrl = item.getController();
      // Compares by reference. If the item's controller already moves on the target conveyor, only
      // its pending item event is cancelled. Otherwise the agent's link is set to null, and the
      // item stays reachable only through the holder.
      if ( pathCtrl.markup == ((LocationConveyorOffset)start).getConveyor() ) {
        pathCtrl.cancelItemEvent(item);
      } else {
        MaterialItemExtension.ext(waiting).setConveyorItem((ConveyorItem) null);
      }
    }
  /** Default 'onExit' method implementation */
  private void handleExit(ConveyorEnter_xjal<T> rtctrl, T waiting) {
      // Takes the item from the holder, not from the agent's extension, because the extension may
      // have been set to null at entry.
      ItemHolder itemHolder = itemsByAgent.get(waiting);
      ILocation finish = location(waiting);
      ConveyorItem item = itemHolder.item;
      ConveyorPathController_xjal pathCtrl = item.getController();
      // When the item's controller is not on the finish conveyor, the item is linked ahead of
      // whatever conveyor item the agent holds now, and the controller then rechecks its enter
      // target.
      if ( pathCtrl.markup != ((LocationConveyorOffset)finish).getConveyor() ) {
        item.linkAhead(MaterialItemExtension.ext(waiting).getConveyorItem());
        pathCtrl.checkEnterTarget(item);
      }
      // The record is removed before onExit runs, so the hook already sees the agent as gone from
      // itemsByAgent.
      unregisterItem(waiting);
      onExit(waiting);
    }
  /**
   * A second call for the same agent replaces its holder with one for the agent's current item.
   */
  void registerItem(T waiting){
    MaterialItemExtension ext = MaterialItemExtension.ext(waiting);
    ConveyorItem conveyorItem = ext.getConveyorItem();
    if(conveyorItem == null) {
      throw new RuntimeException();
    }
    itemsByAgent.put(waiting, new ItemHolder(conveyorItem));
  }
  /**
   * Removing an agent that has no entry leaves the map unchanged.
   */
  void unregisterItem(T waiting){
    itemsByAgent.remove(waiting);
  }
  private double currentTime(){
    return time();
  }
  @MireMexInternalCodegenAPI
  @Override
  public boolean isPublicPresentationDefined(){
    return super.isPublicPresentationDefined();
  }
  @MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(Agent agent){
    return super.isEmbeddedAgentPresentationVisible(agent);
}

  /**
   * Together with the DY values, these give the points (0,0), (4,4) and (0,8), measured from
   * iconLine3's position (5,-11): a chevron that goes right and then back.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDX_xjal(){
    return new double[] {0.0, 4.0, 0.0};    
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDY_xjal(){
    return new double[] {0.0, 4.0, 8.0};    
  }
  @MireMexInternalCodegenAPI
  protected static final double[] _iconLine3_pointsDZ_xjal(){
    return new double[] {0.0, 0.0, 0.0};    
  }
  
  /**
   * Adds an empty array, so level1 holds no level elements.
   */
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level1.addAll(new LevelElement[0]);
 }
  @Override
  public Level[] getLevels() {
    return levels;
  }
  /**
   * Called from createLevels, so every shape exists before doCreate and onBeforeInit use them. The
   * ovals and lines have small coordinates and are grouped into iconMnemonic at (251,-199).
   * rectangle and iconLine6 are placed near (230,-215) directly in the icon.
   */
  @MireMexInternalCodegenAPI
  private void onLevelsCreated() {
    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 230.0, -215.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
    iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, -5.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
    iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, 5.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
    iconLine4 = new ShapeLine(SHAPE_DRAW_2D, true, 5.0, 2.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
    iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -8.0, -3.0, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
    iconLine5 = new ShapeLine(SHAPE_DRAW_2D, true, -3.0, -7.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
    iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 5.0, -11.0, 0.0, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    iconLine6 = new ShapeLine(SHAPE_DRAW_2D, true, 236.0, -197.0, 0.0, ColorConstants.white, 10.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
  }
  /**
   * Must run after onLevelsCreated, because the group is built from shape fields that would
   * otherwise still be null.
   */
  @MireMexInternalCodegenAPI
  private void onBeforeInit() {
    iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 251.0, -199.0, 0.0, 0.0, new Object[] {
      iconOval1,
      iconOval2,
      iconLine4,
      iconOval3,
      iconLine5,
      iconLine3
    });
  }
  @MireMexInternalCodegenAPI
  private void onInitDone() {
  }
  /**
   * level1 is appended after the parent's levels. onLevelsCreated is called last so the shapes are
   * created once the levels exist.
   */
  private void createLevels() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {
      level1
    });
    onLevelsCreated();
  }
  @Override
  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape(){
    return presentation;
  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape(){
    return icon;
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> child){
    if ( child==in )
      return "in";
    if ( child==out )
      return "out";
    return super.getNameOf(child);
  }
  
  /**
   * initStructure builds the embedded enter block, the levels and the shapes during construction.
   */
  public ConveyorTransfer_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorTransfer_xjal> population) {
    super(engine, owner, population);
    initStructure();
  }
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal(){
    super.onOwnerChanged_xjal();
    onStructureReady();
  }
  /**
   * Runs initStructure again, which replaces enter, level1, levels and the shapes with new
   * instances.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal(){
    super.instantiateBaseStructure_xjal();
    initStructure();
  }
  @MireMexInternalCodegenAPI
  private void initStructure(){
    enter = instantiate_enter_xjal();
    createLevels();
    onStructureReady();
  }
  @MireMexInternalCodegenAPI
  private void onStructureReady(){
  }
  /**
   * Leaves enter, levels and the shapes null until instantiateBaseStructure_xjal builds them.
   */
  public ConveyorTransfer_xjal(){
    
  }
  
  @MireMexInternalCodegenAPI
  private void resetPlainVariables(){

  }
  /**
   * The order matters here. iconMnemonic must exist before the icon is initialized with it, level1
   * must be initialized before presentation, and enter must be created as embedded before its
   * ports are mapped to in and out.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    resetPlainVariables();
    getTopBlock();
    Map<String, Object> usdCollectionsMap = (Map<String, Object>)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
    onBeforeInit();
    addLevelElements();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {
      level1
    });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    resetPlainVariables();
    // The icon is initialized with rectangle, iconMnemonic and iconLine6, in that order.
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorTransfer_xjal.icon", "modelElementDescriptors"), true, true, new Object[] {
      rectangle,
      iconMnemonic,
      iconLine6
    });
    icon.setIconOffsets(230.0, -210.0);
    // Both table steps receive a null table, and their bodies are empty.
    initEnterTable(enter, null);
    loadEnterTable(enter, null);
    enter.createAsEmbedded();
    out.map(enter.out);
    in.map(enter.in);
    setupInitialConditions_xjal(ConveyorTransfer_xjal.class);
    onInitDone();
  }
  /**
   * The embedded block is started only after this block's own start.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    enter.startAsEmbedded();
  }
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal(){
    super.setupPlainVariables_xjal();
    getTopBlock();
  }
  @MireMexInternalCodegenAPI
  private void getTopBlock(){
  }
  /**
   * Checks only the direct owner and returns null when the owner is of another type. It does not
   * search further up.
   */
  public Convey get_Convey(){
    Agent top = getOwner();
    if ( top instanceof Convey )
      return (Convey)top;
    return null;
  }
  public ConveyorTurntableController_xjal get_ConveyorTurntableController_xjal(){
    Agent top = getOwner();
    if ( top instanceof ConveyorTurntableController_xjal )
      return (ConveyorTurntableController_xjal)top;
    return null;
  }
  public ConveyorTurnStationController_xjal get_ConveyorTurnStationController_xjal(){
    Agent top = getOwner();
    if ( top instanceof ConveyorTurnStationController_xjal )
      return (ConveyorTurnStationController_xjal)top;
    return null;
  }
  public ConveyorTransferTableController_xjal get_ConveyorTransferTableController_xjal(){
    Agent top = getOwner();
    if ( top instanceof ConveyorTransferTableController_xjal )
      return (ConveyorTransferTableController_xjal)top;
    return null;
  }
  public ConveyorMergeController_xjal get_ConveyorMergeController_xjal(){
    Agent top = getOwner();
    if ( top instanceof ConveyorMergeController_xjal )
      return (ConveyorMergeController_xjal)top;
    return null;
  }
  public ConveyorSplitController_xjal get_ConveyorSplitController_xjal(){
    Agent top = getOwner();
    if ( top instanceof ConveyorSplitController_xjal )
      return (ConveyorSplitController_xjal)top;
    return null;
  }
  /**
   * Tries the owner as a turntable, turn station, transfer table, merge and then split controller,
   * and returns the first non-null system found. For example, a split owner whose system is null
   * makes the method return null.
   */
  public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
    ConveyorTurntableController_xjal ownerTurn = get_ConveyorTurntableController_xjal();
    if (ownerTurn != null) { ConveyorSystem_xjal system = ownerTurn.get_ConveyorSystem_xjal(); if (system != null) return system; }
    ConveyorTurnStationController_xjal ownerStation = get_ConveyorTurnStationController_xjal();
    if (ownerStation != null) { ConveyorSystem_xjal system = ownerStation.get_ConveyorSystem_xjal(); if (system != null) return system; }
    ConveyorTransferTableController_xjal ownerTable = get_ConveyorTransferTableController_xjal();
    if (ownerTable != null) { ConveyorSystem_xjal system = ownerTable.get_ConveyorSystem_xjal(); if (system != null) return system; }
    ConveyorMergeController_xjal ownerMerge = get_ConveyorMergeController_xjal();
    if (ownerMerge != null) { ConveyorSystem_xjal system = ownerMerge.get_ConveyorSystem_xjal(); if (system != null) return system; }
    ConveyorSplitController_xjal ownerSplit = get_ConveyorSplitController_xjal();
    if (ownerSplit != null) { ConveyorSystem_xjal system = ownerSplit.get_ConveyorSystem_xjal(); if (system != null) return system; }
    return null;
  }
  /**
   * Same lookup order as get_ConveyorSystem_xjal, but returns the first non-null MHLSettings.
   */
  public MHLSettings get_MHLSettings() {
    ConveyorTurntableController_xjal ownerTurn = get_ConveyorTurntableController_xjal();
    if (ownerTurn != null) { MHLSettings settings = ownerTurn.get_MHLSettings(); if (settings != null) return settings; }
    ConveyorTurnStationController_xjal ownerStation = get_ConveyorTurnStationController_xjal();
    if (ownerStation != null) { MHLSettings settings = ownerStation.get_MHLSettings(); if (settings != null) return settings; }
    ConveyorTransferTableController_xjal ownerTable = get_ConveyorTransferTableController_xjal();
    if (ownerTable != null) { MHLSettings settings = ownerTable.get_MHLSettings(); if (settings != null) return settings; }
    ConveyorMergeController_xjal ownerMerge = get_ConveyorMergeController_xjal();
    if (ownerMerge != null) { MHLSettings settings = ownerMerge.get_MHLSettings(); if (settings != null) return settings; }
    ConveyorSplitController_xjal ownerSplit = get_ConveyorSplitController_xjal();
    if (ownerSplit != null) { MHLSettings settings = ownerSplit.get_MHLSettings(); if (settings != null) return settings; }
    return null;
  }
  /**
   * Only merge and split owners are asked for a spur controller. Any other owner gives null.
   */
  public ConveyorSpurController_xjal get_ConveyorSpurController_xjal() {
    ConveyorMergeController_xjal ownerMerge = get_ConveyorMergeController_xjal();
    if (ownerMerge != null) { ConveyorSpurController_xjal spur = ownerMerge.get_ConveyorSpurController_xjal(); if (spur != null) return spur; }
    ConveyorSplitController_xjal ownerSplit = get_ConveyorSplitController_xjal();
    if (ownerSplit != null) { ConveyorSpurController_xjal spur = ownerSplit.get_ConveyorSpurController_xjal(); if (spur != null) return spur; }
    return null;
  }
  /**
   * Starts a new list if the parent returns null, then adds enter, so the result always contains
   * the embedded block.
   */
  @Override
  public List<Object> getEmbeddedObjects() {
    List<Object> _xjal_result_list = super.getEmbeddedObjects();
    if(_xjal_result_list == null) {
      _xjal_result_list = new LinkedList<>();
    }
    _xjal_result_list.add(enter);
    return _xjal_result_list;
  }
  @Override
  public AgentList<? extends ConveyorTransfer_xjal> getPopulation() {
    return (AgentList<? extends ConveyorTransfer_xjal>) super.getPopulation();
  }
  
  @Override
  public List<? extends ConveyorTransfer_xjal> agentsInRange(double range) {
    return (List<? extends ConveyorTransfer_xjal>) super.agentsInRange(range);
  }
  
  
  @MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(LoggingType type){
    /* declare agent as not logged to database */
    return false;
  }
  
  /**
   * Destroys the ports and the embedded block before the parent's own destroy.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy(){
    in.onDestroy();
    out.onDestroy();
    enter.onDestroy();
    super.onDestroy();
  }
  /**
   * Finishes this block through the parent first, and the embedded block after it.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish(){
    super.doFinish();
    enter.doFinish();
  }
  
}
