/*
 * A flowchart block that hands each arriving agent to an embedded RackCommandExecutor and supplies
 * its callbacks. The block's in and out ports are mapped onto the executor's ports, so agents pass
 * straight through. When an agent enters, it is flagged as inside this block and registered for
 * target updates, and the flag is cleared again when it exits. The executor asks for a put program
 * per agent, built from the agent's reservation, seized rack, storage and speeds, and after the
 * put the addition is reported to the storage controller. The releaseBlock parameter is copied
 * into the executor during doCreate and forwarded again on every change.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.Scale;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Release;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RackPutInternal
  extends FlowchartBlock
{
  /**
   * Block parameter; every change made through set_releaseBlock is pushed to the executor, and
   * doCreate copies the initial value through setExecutorParameters.
   */
  public Release releaseBlock;
  
  /**
   * see {@link #getParameterNames()}
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;
    
  
  /**
   * Assigned in initHelper from doCreate or setupPlainVariables_xjal; handlePut and createProgram
   * dereference it, so it must be set before any agent arrives.
   */
  private RackModuleHelper helper;
  
  /**
   * see {@link #getElementDesciptors()}
   */   
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(RackPutInternal.class);
    
  
  /**
   * see {@link #getScale()}
   */  
  @MireMexCustomProposalPriority(type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public final static Scale scale = new Scale(10);
  
  
  // ---- Agents -----
  
  
  @MireMexInternalCodegenAPI
  protected final static int _STATECHART_COUNT_xjal = 0;
  
  /**
   * Embedded agent that does the actual processing; its in/out ports back this block's ports, and
   * its callbacks are routed to the private handle methods below.
   */
  public RackCommandExecutor executor;
  

  @MireMexInternalCodegenAPI
  protected final static Font _text4_Font = new Font("SansSerif", Font.PLAIN, 9);
  
  /**
   * Shape id of the rectangle; onShapeClick matches it as case 1.
   */
  @MireMexInternalCodegenAPI
  protected final static int _rectangle = 1;
  @MireMexInternalCodegenAPI
  protected final static int _text4 = 2;
  
  /**
   * First free shape id after the rectangle (1) and text4 (2).
   */
  @MireMexInternalCodegenAPI
  protected final static int _SHAPE_NEXT_ID_xjal = 3;
  
  protected ShapeRectangle rectangle;
  protected ShapeText text4;
  

  // ---- Fields ---

  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  /**
   * Mapped ports: doCreate maps in and out onto executor.in and executor.out, so this block holds
   * no agents itself.
   */
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  
  /**
   * Static, so one settings object is shared by the connections of every instance.
   */
  @MireMexInternalCodegenAPI
  static public LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = 
    new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);
  
  public LinkToAgentCollection<Agent, Agent> connections =
          new LinkToAgentStandardImpl<Agent, Agent>(this, _connections_commonAnimationSettings_xjal);
  
  
  protected Level level_default;
  /**
   * Holds only level_default, created in createLevels.
   */
  private Level[] levels;
  
  protected ShapeTopLevelPresentationGroup presentation;
  
  protected ShapeModelElementsGroup icon;

  
  
  //--- METHODS ---
  
  public void onEnter(final Agent item) { 
    final RackPutInternal self = this;
    
  } 

  /**
   * onEnter and onExit are empty hooks; handleEnter calls onEnter before the agent is flagged, and
   * handleExit calls onExit after the flag is cleared.
   */
  public void onExit(final Agent item) { 
    final RackPutInternal self = this;
    
  } 

  /**
   * Returns false here; the result becomes the free flag of the program info.
   */
  public Boolean isFreeSpace(final Agent item) { 
    final RackPutInternal self = this;
    
    return false;
  } 

  /**
   * Returns 0 here; -1 is the sentinel that isNoDelay checks, and the value is also passed as dt
   * into the program info.
   */
  public double delayTime(final Agent item) { 
    final RackPutInternal self = this;
    
    return 0;
  } 

  /**
   * Receives the agent and its seized rack; the result is the lift speed in the program info.
   */
  public double liftSpeed(final Agent item, final Agent rack) { 
    final RackPutInternal self = this;
    
    return 0;
  } 

  /**
   * Returns an int that createProgramInfo widens to double.
   */
  public int detachTime(final Agent item) { 
    final RackPutInternal self = this;
    
    return 0;
  } 

  /**
   * Default for releaseBlock is null, applied in setParametersToDefaultValues.
   */
  @MireMexInternalCodegenAPI
  public Release _releaseBlock_DefaultValue_xjal() { 
    final RackPutInternal self = this;
    
    return null;
  } 

  
  /**
   * Setter for releaseBlock.
   */
  public void set_releaseBlock(Release value) {
    // Same reference means no change, so neither the executor nor onChange is notified.
    if (value == releaseBlock) {
      return;
    }
    Release oldValue = releaseBlock;
    releaseBlock = value;
    // The hook receives the old value, but it forwards the current releaseBlock to the executor;
    // onChange runs after the executor is updated.
    onChange_releaseBlock_xjal(oldValue);
    onChange();
  }

  /**
   * Re-sends the current value, passing it as the "old" value as well.
   */
  protected void onChange_releaseBlock() {
    onChange_releaseBlock_xjal(releaseBlock);
  }

  @MireMexInternalCodegenAPI
  protected void onChange_releaseBlock_xjal(Release oldValue) {
    // Requires executor to exist, since it is dereferenced without a check.
    executor.set_releaseBlock(releaseBlock);
  }
  
  
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    
    // Assigns directly without the change hook, so the executor gets this value only when doCreate
    // calls setExecutorParameters.
    releaseBlock = _releaseBlock_DefaultValue_xjal();
    
  }
  
  public boolean setParameter(String param, Object value, boolean callOnChange) {
    switch(param) {
      
      // callOnChange chooses between the setter, which updates the executor, and a raw assignment
      // that leaves the executor's copy unchanged.
      case "releaseBlock":
        if (callOnChange) {
          set_releaseBlock((Release) value);
        } else {
          releaseBlock = (Release) value;
        }
        return true;          
      
      default:
        return super.setParameter(param, value, callOnChange);
      
    }
  }
  
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String param) {
    switch(param) {
      
      case "releaseBlock":
        // Unchecked cast: a caller assigning the result to a type other than Release fails with
        // ClassCastException at its own assignment.
        return (T) releaseBlock;          
      
      default:
        return super.getParameter(param);
      
    }
  }  
  
  @Override
  public String[] getParameterNames() {
    // Cached in a static field, so the list is built on the first call and shared by every
    // instance: the superclass names followed by "releaseBlock".
    String[] result = RackPutInternal.parameterNames;
    if (result == null) {
      List<String> resultSet = new ArrayList<>(Arrays.asList(super.getParameterNames()));
      
      resultSet.add("releaseBlock");
      
      result = resultSet.toArray(new String[resultSet.size()]);
      RackPutInternal.parameterNames = result;
    }
    return result;
  }
        
  
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return RackPutInternal.elementDescriptors;
  }
  
  public Scale getScale() {
    return RackPutInternal.scale;  
  }


  @Override
  public String getNameOf(Agent agent) {
    // Identity comparison; any other agent falls back to the superclass name.
    if (agent == executor) {
      return "executor";
    }
    return super.getNameOf(agent);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
    return super.getAnimationSettingsOf(agent);
  }

  @Override
  public String getNameOf(AgentList<?> list) {
    return super.getNameOf(list);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
    return super.getAnimationSettingsOf(list);
  }
  
  
  // ---- Agent Creation ----
  
  protected RackCommandExecutor instantiate_executor_xjal() {
    // Anonymous subclass that routes the executor's program, enter, exit and put callbacks to this
    // block, passing the executor itself along.
    return new RackCommandExecutor(getEngine(), this, null) {
      
      @Override
      public RackProgram program(Agent a) {
        return RackPutInternal.this.getProgram(this, a);
      }
      
      @Override
      public void onEnter(Agent a) {
        RackPutInternal.this.handleEnter(this, a);
      }
      
      @Override
      public void onExit(Agent a) {
        RackPutInternal.this.handleExit(this, a);
      }
      
      @Override
      public void onPut(Agent agent) {
        RackPutInternal.this.handlePut(this, agent);
      }
    };
  }
  
  /**
   * The parameters table is ignored; only releaseBlock is copied.
   */
  private void setExecutorParameters(RackCommandExecutor agent, TableInput parameters) {
    agent.releaseBlock = releaseBlock;
  }

  @MireMexInternalCodegenAPI
  private void initExecutorParameters(RackCommandExecutor agent, TableInput parameters) {
  }



  // --- Agent Methods ----

  private RackProgram getProgram(RackCommandExecutor executor, Agent a) {
    return createProgram(a);
  }
  
  /**
   * Order: user hook, then the inside-flag, then the executor's target updater for this agent.
   */
  private void handleEnter(RackCommandExecutor executor, Agent agent) {
    onEnter(agent);
    
    RackItemExtension.ext(agent).setInsidePutInternal(true);
    executor.registerTargetUpdater(agent);
  }

  private void handleExit(RackCommandExecutor executor, final Agent agent) {
    // Clears the flag before the user hook, the reverse of handleEnter.
    RackItemExtension.ext(agent).setInsidePutInternal(false);
    onExit(agent);
  }
  
  private void handlePut(RackCommandExecutor executor, Agent a) {
    RackItemExtension itemExt = RackItemExtension.ext(a);
    // The second argument is true unless delayTime returns exactly -1; for example, delayTime 0
    // gives isNoDelay false, so true is passed.
    helper.getStorageController(itemExt.getStorage()).registerAgentAddition(a, !isNoDelay(a));
  }
  
  private RackProgram createProgram(Agent a) {
    RackItemExtension ext = RackItemExtension.ext(a);
    IProgramInfo info = createProgramInfo(a);
    // The program comes from the storage controller of the agent's storage, with a false flag
    // passed alongside the collected info.
    return helper.getStorageController(ext.getStorage()).getProgramPut(info, false);
  }
  
  private IProgramInfo createProgramInfo(Agent a) {
    final RackItemExtension ext = a.ext(RackItemExtension.class);
    final RackReservation reservation = ext.getReservation();
    final Agent rack = ext.getSeizedResource();
    // Assumes the agent holds a reservation; a null reservation throws NullPointerException here.
    final Storage storage = reservation.getStorage();
    
    double inslotSpeed;
    // Uses the storage's own in-slot speed (in MPS) when one is specified, otherwise the speed
    // saved on the agent.
    if (storage.isSpecifiedInslotSpeed()) {
      inslotSpeed = storage.getInslotSpeed(MPS);
    } else {
      inslotSpeed = ext.getSavedSpeed();
    }
    
    double liftSpeed = liftSpeed(a, RackItemExtension.ext(a).getSeizedResource());
    double detachTime = detachTime(a);
    // Flag from the storage for the reserved unit, passed as the depth argument.
    boolean depth = storage.isUnitAccessibleFromRightAdd(reservation.getUnit());
    boolean free = isFreeSpace(a);
    double dt = delayTime(a);
    // Offset from the agent to the rack (rack position minus agent position); for example, rack
    // (10,5,0) and agent (4,1,0) give (6,4,0). With no rack it stays a new default Point.
    Point loc = new Point();
    if (rack != null) {
      // Cloning before sub leaves the point returned by getXYZ unchanged.
      loc = rack.getXYZ().clone();
      loc.sub(a.getXYZ());
    }
    
    return new AbstractProgramInfo(a, rack, storage, detachTime, inslotSpeed, liftSpeed, depth, free, dt, loc);
  }
  
  private boolean isNoDelay(Agent a) {
    // Exact comparison against the -1 sentinel; any other value, including 0, means a delay
    // applies.
    return delayTime(a) == -1;
  }
  
  private double getCurrentTime() {
    return time();
  }



  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    
    return false;
    
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agentValue) 
  {
  
    return super.isEmbeddedAgentPresentationVisible (agentValue);
    
  }
  

  

  
  @MireMexInternalCodegenAPI
  private void addLevelElements() {
    level_default.addAll(new LevelElement[0]);    
  }

  @MireMexInternalCodegenAPI
  @Override
  public boolean onShapeClick(int shapeId, int mouseButton, double x, double y) {
    // Case 1 is the rectangle; returning true consumes the click, so the superclass handler is
    // skipped.
    switch (shapeId) {
      case 1: {
      ShapeRectangle shape = rectangle;
      return true;
      }
    }
    return super.onShapeClick(shapeId, mouseButton, x, y);
  }

  public Level[] getLevels() {
    return levels;
  }

  @MireMexInternalCodegenAPI
  private void createShapes() {
    // Rectangle at (280,-95), 40 by 30; doCreate sets the icon offsets near it to (280,-90).
    rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 280.0, -95.0, 0.0, 0.0, null, ColorConstants.mediumOrchid, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y) {
        return RackPutInternal.this.onShapeClick(_rectangle, 0, x, y);
      }
    };
    text4 = new ShapeText(SHAPE_DRAW_2D, true, 282.0, -92.0, 0.0, 0.0, ColorConstants.white, "rack put\ninternal", _text4_Font, ALIGNMENT_LEFT);
  }


  @MireMexInternalCodegenAPI
  private void initDefaultState() {
  }


  @MireMexInternalCodegenAPI
  private void finishCreate() {
  }


  private void createLevels() {
    // Levels are created before the shapes; addLevelElements later adds an empty element array to
    // this level.
    level_default = new Level(this, "level_default", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = new Level[] { level_default };
    createShapes();
  }


  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() {
    return presentation;
  }


  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() {
    return icon;
  }

  /**
   * Returns port's name.
   *
   * @param port port object.
   * @return port's name.
   */
  @MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> port) {
    if (port == in) return "in";
    if (port == out) return "out";
    return super.getNameOf(port);
  }

  /**
   * Constructor 
   */
  
  public RackPutInternal(Engine root,  Agent __owner, AgentList<? extends RackPutInternal> __weakLinks) {
    super(root, __owner, __weakLinks);
    // Builds the executor, levels and shapes during construction with an engine.
    initBaseStructure();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    initOwner();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    // Rebuilds executor, levels and shapes when the base structure is instantiated again.
    initBaseStructure();
  }

  @MireMexInternalCodegenAPI
  private void initBaseStructure() {
    // The executor must exist before doCreate maps ports and before any releaseBlock change is
    // forwarded.
    executor = instantiate_executor_xjal();
    createLevels();
    initOwner();
  }

  @MireMexInternalCodegenAPI
  private void initOwner() {
  }



  /**
   * Sets no parameters.
   */
  public RackPutInternal() { 
    super();
    
    
  }

  /**
   * Public constructor. Use this constructor instead of the constructor without parameters.
   **/
  public RackPutInternal(Release releaseBlock) {
    super();
    // Marks parameters as set, then assigns releaseBlock directly; no change hook runs, and the
    // executor gets the value in doCreate.
    markParametersAreSet();
    this.releaseBlock = releaseBlock;
  }
  
  
  @MireMexInternalCodegenAPI
  private void resetState() {
  }
  
  
  @MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();

    resetState();
    
    // The helper is fetched first, so it exists before the executor can deliver agents.
    initHelper();

    // Ensures the root agent's extension holds a map under "UsdCollections", creating a
    // LinkedHashMap on the first request.
    Map<?, ?> collections =
        (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
    
    initDefaultState();
    addLevelElements();
    level_default.initialize();
    {presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,  new Object[] {level_default});}
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    resetState();
    // The icon groups the rectangle and text4 built in createShapes.
    icon = new ShapeModelElementsGroup(this,(ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.modules.rack_system_module.RackPutInternal.icon", "modelElementDescriptors"), 
      new Object[] {rectangle, text4});icon.setIconOffsets(280.0,-90.0);
    
    setupSpace(500.0, 500.0, 0.0);
    
    disableSteps();
    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);
    
    
    // ---- Root agents creation -----

    setExecutorParameters(executor, null);
    // Parameters are copied before createAsEmbedded, so the executor already holds releaseBlock
    // while it is created.
    initExecutorParameters(executor, null);
    executor.createAsEmbedded();

    // Ports are mapped only after the executor has been created.
    in.map(executor.in);
    out.map(executor.out);
    
    
    setupInitialConditions_xjal(RackPutInternal.class);  

    finishCreate();
  }
  
  @MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    // The executor starts after this block's own start.
    executor.startAsEmbedded();         
  }



  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    initHelper();
  }
  
  
  @MireMexInternalCodegenAPI
  private void initHelper() {
    // Each call re-fetches the helper for this block.
    helper = RackModuleHelper.getHelper(this);
  }




  public LinkToAgentCollection<? extends Agent,? extends Agent> getLinkToAgentStandard_xjal() {  return connections;  }
  @MireMexInternalCodegenAPI
  @Override
  public void drawLinksToAgents(boolean enable, LinkToAgentAnimator _animator) {
    super.drawLinksToAgents(enable,_animator);
    // Connections are drawn only when drawing is enabled.
    if (enable) _animator.drawLink(this, connections, true, true);
  }
  
  
  

  /**
   * Returns a list of all the embedded objects of the agent 
   *
   * @return a list which contains the embedded objects
   */
  @Override
  public List<Object> getEmbeddedObjects()
  {
    List<Object> result = super.getEmbeddedObjects();

    // The superclass may return null; a fresh list is used in that case.
    if (result == null) {
      result = new LinkedList<Object>();
    }

    // Adds the executor so it is reported as embedded.
    result.add(executor);
    
    return result;
  }
  
  @Override
  public AgentList<? extends RackPutInternal> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends RackPutInternal> agentsInRange(final double radius) {
   return super.agentsInRange(radius);
  }
 
  

  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy() {
    // Ports are destroyed first, then the executor, then the block itself.
    in.onDestroy();
    out.onDestroy();
    executor.onDestroy();
    super.onDestroy();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    super.doFinish();
    
    // The executor finishes after this block's own finish.
    executor.doFinish();
  }
  
}
