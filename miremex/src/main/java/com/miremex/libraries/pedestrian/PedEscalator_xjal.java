/*
 * Models one escalator of a group as a chain of embedded flowchart blocks plus one or two line
 * agents that carry pedestrians. A pedestrian leaving the container's selection block through
 * enterBlock is registered with a landing target. It then walks there in pedGoTo_xjal, passes
 * pedWait_xjal with a zero timeout, and selectLineBlock hands it to the entry block of the line
 * that chooseLine picks. Lines feed exitBlock and the out port; cancellations from the go-to and
 * wait blocks reach cancelBlock and the ccl port; both exit blocks unregister the pedestrian.
 * pedTargets and pedOrder hold registered pedestrians between those points. setupEscalator builds
 * the landing paths, lines and end constraints that registration and the markup's commands depend
 * on.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorDataSource;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.EscalatorPedestrianBehavior;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An escalator, a type of vertical transportation that moves people upward or downward with continuously running stairs or treads of a stairway.
 */
public class PedEscalator_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater {
  /** Container agent for this object */
  public PedEscalators_xjal<T>  container;
  /** Markup element of this block */
  public Escalator  markup;
  /**
   * Landing segments built by createLandingPaths, one just before the lower end and one just
   * beyond the upper end. registerAgent targets the midpoint of one of them, so both must exist
   * before the first pedestrian arrives.
   */
  private SerpentineNode lowerPath, upperPath;
  /**
   * Speed last pushed to every line: the requested speed while the markup reports running,
   * otherwise 0.0.
   */
  private double currentSpeed;
  
  /**
   * Read-only view over pedOrder returned by getPeds. It is reassigned in
   * setupPlainVariables_xjal, doCreate and readCustomData so that it wraps the current pedOrder
   * object.
   */
  private List<T> pedestrians;
  /**
   * Landing target per registered pedestrian, filled by registerAgent and cleared by
   * unregisterAgent. The go-to and wait blocks look targets up here, and containsAgent tests key
   * presence for the end constraints' cost.
   */
  private LinkedHashMap<T, PedTargetHolder> pedTargets = new LinkedHashMap<T, PedTargetHolder>();
  /**
   * Registration order of the pedestrians in pedTargets. It is transient under the custom
   * serialization annotation, which is why the pedestrians view is rebuilt in readCustomData.
   */
  @MireMexCustomSerialization
  private transient LinkedList<T> pedOrder = new LinkedList<T>();
  /**
   * The two end constraints from createConstraints, lower end first, each carrying a
   * DirectionCostFunction; getConstraints returns this list itself.
   */
  private LinkedList<Constraint> constraints = new LinkedList<Constraint>();
  
  /**
   * Computed once per class and shared by every instance through getElementDesciptors.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedEscalator_xjal.class);
  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  /**
   * Moves pedestrians to the entry landing of the escalator.
   */
  public PedGoTo_xjal<T> pedGoTo_xjal;
  
  /**
   * Holds pedestrians at the entry landing before a line is selected.
   */
  public PedWait_xjal<T> pedWait_xjal;
  
  /**
   * Passes pedestrians leaving the escalator lines to the out port.
   */
  public PlainTransfer<T> exitBlock;
  
  /**
   * Passes cancelled pedestrians to the ccl port.
   */
  public PlainTransfer<T> cancelBlock;
  
  /**
   * Entry of the escalator, chosen by the container's escalator selection block.
   */
  public SelectOutputOut<T> enterBlock;
  
  /**
   * Selects the escalator line for a pedestrian.
   */
  public SelectOutputIn<T> selectLineBlock;
  
  /**
   * Line agents added by createEscalatorLines. With two lines, index 0 lies at the smaller lateral
   * offset and index 1 at the larger one, which getWalkLeftLine and getWalkRightLine rely on.
   */
  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = "PedEscalatorLine_xjal<T>")
  public _escalatorLines_Population escalatorLines = new _escalatorLines_Population(this);
  @MireMexInternalCodegenAPI
  protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
  @MireMexInternalCodegenAPI
  protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
  /**
   * Agent
   */
  public Port<Object, Object> out = new Port<Object, Object>(this);
  protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
  
  /**
   * Cancel notification
   */
  public Port<Object, Object> ccl = new Port<Object, Object>(this);
  /**
   * Dependency on PedLevel_xjal model service.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedLevel_xjal pedLevel_xjal;
  
  /**
   * Dependency on PedSettings model service.
   */
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient PedSettings pedSettings;
  
  /**
   * Shape ids 2 to 6 for the shapes below; _SHAPE_NEXT_ID_xjal is the next free id.
   */
  @MireMexInternalCodegenAPI
  protected static final int _ParametersLabel = 2;
  @MireMexInternalCodegenAPI
  protected static final int _FunctionsLabel = 3;
  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 4;
  @MireMexInternalCodegenAPI
  protected static final int _polyline = 5;
  @MireMexInternalCodegenAPI
  protected static final int _iconMnemonic = 6;
  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 7;
  protected ShapeText ParametersLabel;
  protected ShapeText FunctionsLabel;
  protected ShapeRectangle iconBackground;
  protected ShapePolyLine polyline;
  protected ShapeGroup iconMnemonic;
  protected Level level1;
  /**
   * Base class levels followed by level1, built in createLevels and returned by getLevels.
   */
  private Level[] levels;
  /**
   * Parameter names shared by all instances, built on the first call of getParameterNames.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;
  
  /**
   * The default container is null. applyEnterDefaults reads container.selectEscalatorBlock during
   * doCreate, so a container has to be set before creation.
   */
  @MireMexInternalCodegenAPI
  public PedEscalators_xjal<T> _container_DefaultValue_xjal(){
    PedEscalator_xjal<T> _this = this;
    return null;
  }
  
  
  /**
   * Does nothing when given the current value. Otherwise it stores the value, rewires enterBlock
   * to the new container's selection block, then fires the general onChange. A null container
   * makes the rewiring dereference null.
   */
  public void set_container(PedEscalators_xjal<T>  container_) {
    if (container_ == container) return;
    PedEscalators_xjal<T> oldValue = container;
    this.container = container_;
    onChange_container_xjal(oldValue);
    // call all onChange notification
    onChange();
  }
  
  /**
   * Reapplies the wiring for the current container; the handler ignores its argument, so passing
   * the current value as the old one has no effect on the result.
   */
  protected void onChange_container() {
    onChange_container_xjal(container);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_container_xjal(PedEscalators_xjal<T> oldValue){
    SelectOutputOut<T> block =  this.enterBlock;
    SelectOutputIn<T> target =  container.selectEscalatorBlock;
    this.enterBlock.set_selectOutputIn(target);
  }
  @MireMexInternalCodegenAPI
  public Escalator _markup_DefaultValue_xjal(){
    PedEscalator_xjal<T> _this = this;
    return null;
  }
  
  
  /**
   * Same pattern as set_container, but the markup handler does nothing, so only onChange fires.
   * Paths, lines and constraints built by setupEscalator are not rebuilt for the new markup.
   */
  public void set_markup(Escalator  markup_) {
    if (markup_ == markup) return;
    Escalator  oldValue = markup;
    this.markup = markup_;
    onChange_markup_xjal(oldValue);
    // call all onChange notification
    onChange();
  }
  
  protected void onChange_markup() {
    onChange_markup_xjal(markup);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_markup_xjal(Escalator  oldValue){
  }
  
  /**
   * Resets both parameters to their null defaults after the base class defaults.
   */
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
    container = _container_DefaultValue_xjal();
    markup = _markup_DefaultValue_xjal();
  }
  
  /**
   * With onChange true the value goes through the setter and its side effects. With false it is
   * stored directly, skipping the enterBlock rewiring. Unknown names fall through to the base
   * class, whose result is returned.
   */
  @Override
  public boolean setParameter(String name, Object val, boolean onChange) {
    switch (name) {
      case "container" : 
        if (onChange) {
          set_container((PedEscalators_xjal<T>) val);
        } else {
          container = (PedEscalators_xjal<T>) val;
        }
        return true;
      case "markup" : 
        if (onChange) {
          set_markup((Escalator) val);
        } else {
          markup = (Escalator) val;
        }
        return true;
    }
    return super.setParameter(name, val, onChange);
  }
  
  /**
   * The method's own type variable T shadows the class parameter. The cast is unchecked, so a
   * wrong expected type fails only where the caller uses the result.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name) {
    switch (name) {
      case "container" : return (T)container;
      case "markup" : return (T)markup;
    }
    return super.getParameter(name);
  }
  
  /**
   * Builds the list once from the base names plus container and markup, then caches it in the
   * static field, so later calls on any instance return the same array.
   */
  @Override
  public String[] getParameterNames() {
    String[] result = parameterNamesCache;
    if (result == null) {
      List<String> paramNames = new ArrayList<String>(Arrays.<String>asList(super.getParameterNames()));
      paramNames.add("container");
      paramNames.add("markup");
      result = paramNames.toArray(new String[paramNames.size()]);
      parameterNamesCache = result;
    }
    return result;
  }
  @Override
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }
  
  /**
   * Names embedded blocks by identity comparison; anything else is resolved by the base class.
   */
  public String getNameOf(Agent nested) {
    if (nested == pedGoTo_xjal) return "pedGoTo_xjal";
    if (nested == pedWait_xjal) return "pedWait_xjal";
    if (nested == exitBlock) return "exitBlock";
    if (nested == cancelBlock) return "cancelBlock";
    if (nested == enterBlock) return "enterBlock";
    if (nested == selectLineBlock) return "selectLineBlock";
    return super.getNameOf(nested);
  }
  
  public AgentAnimationSettings getAnimationSettingsOf(Agent nested) {
    return super.getAnimationSettingsOf(nested);
  }
  
  /**
   * Only escalatorLines is named here; other lists go to the base class.
   */
  public String getNameOf(AgentList<?> nested) {
    if (nested == escalatorLines) return "escalatorLines";
    return super.getNameOf(nested);
  }
  
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> nested) {
    return super.getAnimationSettingsOf(nested);
  }
  
  /**
   * Returns the element from the collection <code>escalatorLines</code> at the specified position.
   *
   * @param index  the index of the element to return.
   */
  public PedEscalatorLine_xjal<T> escalatorLines(int index) {
    PedEscalatorLine_xjal<T> agent = escalatorLines.get(index);
    return agent;
  }
  
  /**
   * Adds a new element to the collection <code>escalatorLines</code>.
   */
  public PedEscalatorLine_xjal<T> add_escalatorLines() {
    // The new index equals the current size because instantiate_escalatorLines_xjal appends the
    // agent. callSetupParameters then applies the line defaults, and callCreate wires the line to
    // exitBlock and creates it before start.
    int index = escalatorLines.size(); 
    PedEscalatorLine_xjal<T> agent = instantiate_escalatorLines_xjal(index);
  
    escalatorLines.callSetupParameters(agent, index);
    escalatorLines.callCreate(agent,index);
    agent.start();
    
    return agent;
  }
  
  /**
   * Adds a new element with the given parameters to the collection <code>escalatorLines</code>.
   */
  @SuppressWarnings("unchecked")
  public PedEscalatorLine_xjal<T> add_escalatorLines(PedEscalator_xjal<?> container, double offset, boolean isRight, double speed) {
    int index = escalatorLines.size(); 
    PedEscalatorLine_xjal<T> agent = instantiate_escalatorLines_xjal(index);
  
    // Parameters are marked set and assigned directly, so applyLineDefaults is skipped. callCreate
    // still wires the line's out port to exitBlock.
    agent.markParametersAreSet();
    agent.container = container;
    agent.offset = offset;
    agent.isRight = isRight;
    agent.speed = speed;
    escalatorLines.callCreate(agent,index);
    agent.start();
    return agent;
  }
  
  /**
   * Removes the given element from the collection, removes it from the flowchart, marks it destroyed and removes its service objects.
   */
  public boolean remove_escalatorLines(PedEscalatorLine_xjal<T> agent) {
    // Returns false with no side effects if the agent is not in the collection. Otherwise it
    // detaches, destroys and clears the agent and returns true.
    if (!this.escalatorLines._remove(agent)) {
      return false;
    } else {
      agent.removeFromFlowchart();
      agent.setDestroyed();
      agent.removeUsdObjects();
    }
    return true;  
  }
  /**
   * Moves pedestrians to the entry landing of the escalator.
   */
  protected PedGoTo_xjal<T> instantiate_pedGoTo_xjal_xjal(){
    // Go-to block whose target is the landing target stored by registerAgent. It marks the
    // pedestrian as moving when it enters, and database logging is off.
    return new PedGoTo_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      @Override
      public NodeTarget target(T agent) {
        return goToTarget(this, agent);
      }
      
      @Override
      public void onEnter(T agent) {
        onGoToEnter(this, agent);
      }
    };
  }
  /**
   * Copies path choice, obstacle and group path settings from the block's own defaults.
   */
  private void applyGoToDefaults(PedGoTo_xjal<T> modelObject, TableInput tableInput) {
    modelObject.pathChoice = modelObject._pathChoice_DefaultValue_xjal();
    modelObject.ignoreObstacles = modelObject._ignoreObstacles_DefaultValue_xjal();
    modelObject.disableGroupPaths = modelObject._disableGroupPaths_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setGoToSpeed(PedGoTo_xjal<T> modelObject, TableInput tableInput) {
    // Sets the block speed to 10.0 in MPS units; each of the six embedded blocks receives the same
    // value.
    modelObject.setSpeed(10.0, MPS);
  }
  /**
   * Holds pedestrians at the entry landing before a line is selected.
   */
  protected PedWait_xjal<T> instantiate_pedWait_xjal_xjal(){
    // Wait block that uses the same target lookup as the go-to block, takes its timeout from
    // waitDelay, and marks the pedestrian as waiting when it enters.
    return new PedWait_xjal<T>(getEngine(), this, null) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      @Override
      public NodeTarget target(T agent) {
        return waitTarget(this, agent);
      }
      
      @Override
      public double delayTimeout(T agent) {
        return waitDelay(this, agent);
      }
      
      @Override
      public void onEnter(T agent) {
        onWaitEnter(this, agent);
      }
    };
  }
  /**
   * Copies the wait block's own defaults for delay type, capacities, cancellation push and
   * distancing.
   */
  private void applyWaitDefaults(PedWait_xjal<T> modelObject, TableInput tableInput) {
    modelObject.delayType = modelObject._delayType_DefaultValue_xjal();
    modelObject.maximumCapacity = modelObject._maximumCapacity_DefaultValue_xjal();
    modelObject.capacity = modelObject._capacity_DefaultValue_xjal();
    modelObject.forcePushOnCancel = modelObject._forcePushOnCancel_DefaultValue_xjal();
    modelObject.abideSocialDistancing = modelObject._abideSocialDistancing_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void setWaitSpeed(PedWait_xjal<T> modelObject, TableInput tableInput) {
    modelObject.setSpeed(10.0, MPS);
  }
  /**
   * Passes pedestrians leaving the escalator lines to the out port.
   */
  protected PlainTransfer<T> instantiate_exitBlock_xjal(){
    // Exit block: pedestrians leaving any line enter here, are unregistered, and pass on to the
    // out port.
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      public void onEnter(T agent) {
        onExitEnter(this, agent);
      }
    };
  }
  private void applyExitDefaults(PlainTransfer<T> modelObject, TableInput tableInput) {
  }
  
  @MireMexInternalCodegenAPI
  private void setExitSpeed(PlainTransfer<T> modelObject, TableInput tableInput) {
    modelObject.setSpeed(10.0, MPS);
  }
  /**
   * Passes cancelled pedestrians to the ccl port.
   */
  protected PlainTransfer<T> instantiate_cancelBlock_xjal(){
    // Cancel block: pedestrians cancelled in the go-to or wait block enter here, are unregistered,
    // and pass on to the ccl port.
    return new PlainTransfer<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      public void onEnter(T agent) {
        PedEscalator_xjal.this.onCancelEnter(this, agent);
      }
    };
  }
  private void applyCancelDefaults(PlainTransfer<T> modelObject, TableInput tableInput) {
  }
  
  @MireMexInternalCodegenAPI
  private void setCancelSpeed(PlainTransfer<T> modelObject, TableInput tableInput) {
    modelObject.setSpeed(10.0, MPS);
  }
  /**
   * Entry of the escalator, chosen by the container's escalator selection block.
   */
  protected SelectOutputOut<T> instantiate_enterBlock_xjal(){
    // Output of the container's selection block. A pedestrian leaving it is registered, which
    // gives it a landing target before it reaches pedGoTo_xjal.
    return new SelectOutputOut<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      public void onExit(T agent) {
        onEnterExit(this, agent);
      }
    };
  }
  private void applyEnterDefaults(SelectOutputOut<T> modelObject, TableInput tableInput) {
    // Ties this entry to the container's selection block; container must already be set.
    modelObject.selectOutputIn = container.selectEscalatorBlock;
  }
  
  @MireMexInternalCodegenAPI
  private void setEnterSpeed(SelectOutputOut<T> modelObject, TableInput tableInput) {
    modelObject.setSpeed(10.0, MPS);
  }
  /**
   * Selects the escalator line for a pedestrian.
   */
  protected SelectOutputIn<T> instantiate_selectLineBlock_xjal(){
    // Choice block that sends each pedestrian to the entry block of the line returned by
    // chooseLine.
    return new SelectOutputIn<T>(getEngine(), this, null) {
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      public SelectOutputOut choice(T agent) {
        return getEnterBlock(this, agent);
      }
    };
  }
  private void applySelectLineDefaults(SelectOutputIn<T> modelObject, TableInput tableInput) {
    // Conditions are not probabilistic: choice names the output directly.
    modelObject.conditionIsProbabilistic = false;
    modelObject.choiceIsVolatile = true;
  }
  
  @MireMexInternalCodegenAPI
  private void setSelectLineSpeed(SelectOutputIn<T> modelObject, TableInput tableInput) {
    modelObject.setSpeed(10.0, MPS);
  }
  /**
   * Escalator lines for modeling multiple lanes on escalator.
   */
  protected PedEscalatorLine_xjal<T> instantiate_escalatorLines_xjal(int index){
    final int index_final_xjal = index;
    // Each line's agentLength comes from computeSpacing, so it is the same for every pedestrian on
    // that escalator. The captured index is passed along, but the spacing does not depend on it.
    PedEscalatorLine_xjal<T> newAgent = new PedEscalatorLine_xjal<T>(getEngine(), this, escalatorLines) {
      @Override
      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType loggingType) {
        return false;
      }
      
      @Override
      public double agentLength(T agent) {
        return lineLength(this, agent, index_final_xjal);
      }
    };
    // Appending here makes the collection size before the call equal to the new agent's index.
    escalatorLines._add(newAgent);
    return newAgent;
  }
  /**
   * Resets the line's parameters to the line's own defaults. Called by callSetupParameters and, in
   * doCreate, for each line already present.
   */
  private void applyLineDefaults(PedEscalatorLine_xjal<T> modelObject, int index, TableInput tableInput) {
    modelObject.container = modelObject._container_DefaultValue_xjal();
    modelObject.offset = modelObject._offset_DefaultValue_xjal();
    modelObject.isRight = modelObject._isRight_DefaultValue_xjal();
    modelObject.speed = modelObject._speed_DefaultValue_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void connectLineExit(PedEscalatorLine_xjal<T> modelObject, int index, TableInput tableInput) {
    // Connects the line's out port to exitBlock's in port, so all lines share one exit.
    this.exitBlock.in.connect((Port) modelObject.out);
  }
  
  /**
   * Returns the target stored at registration. For an unregistered pedestrian, get returns null
   * and getTarget then fails.
   */
  private NodeTarget goToTarget(PedGoTo_xjal<T> blk, T agent) {
      return pedTargets.get(agent).getTarget(); 
  }
  
  private void onGoToEnter(PedGoTo_xjal<T> blk, T agent) {
    GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.MOVE, this);
  }
  
  private NodeTarget waitTarget(PedWait_xjal<T> blk, T agent) {
    return pedTargets.get(agent).getTarget(); 
  }
  
  /**
   * Returns 0.0 for every pedestrian as the wait block's timeout.
   */
  private double waitDelay(PedWait_xjal<T> blk, T agent) {
    return 0.0;
  }
  
  private void onWaitEnter(PedWait_xjal<T> blk, T agent) {
    GroupRegistry.getExtension(agent).setFlowchartActivityType(FlowchartActivityType.WAIT, this);
  }
  
  /**
   * The exit and cancel paths both end registration. As a result, pedTargets and pedOrder hold
   * pedestrians that left enterBlock and have not yet reached either block.
   */
  private void onExitEnter(PlainTransfer<T> blk, T agent) {
    unregisterAgent(agent);
  }
  
  private void onCancelEnter(PlainTransfer<T> blk, T agent) {
    unregisterAgent(agent);
  }
  
  private void onEnterExit(SelectOutputOut<T> blk, T agent) {
    registerAgent(agent);
  }
  
  /**
   * chooseLine picks the line; its enterBlock is the output this choice returns.
   */
  private SelectOutputOut getEnterBlock(SelectOutputIn<T> blkSelectLineBlock, T agent) {
    return chooseLine(agent).enterBlock;
  }
  
  private double lineLength(PedEscalatorLine_xjal<T> line, T agent,int index) {
    return computeSpacing(agent);
  } 
  
  /**
   * Spacing is the step width divided by the absolute cosine of the group angle (Math.cos reads it
   * in radians), plus the personal space in meters. Example: step width 0.4, angle 0.5236 (cos
   * 0.866) and personal space 0.5 give 0.4 / 0.866 + 0.5 ≈ 0.962. Near π/2 the cosine nears zero
   * and the spacing grows sharply.
   */
  private double computeSpacing(T agent) {
    double stepWidth = markup.getOwner().getStepWidth();
    double angle = markup.getOwner().getAngle();
    return stepWidth/Math.abs(Math.cos(angle))+getSettings().getPersonalSpace(METER);
  }
  /**
   * @remark Called when an agent enters this entity (on {@link com.miremex.libraries.processmodeling.SelectOutputOut#onExit(Agent)} event).
   * @param agent - agent
   */
  private void registerAgent(T agent) {
    randomTrue(0.5);
    
    SerpentineNode src;
    // An UP escalator is entered from the lower landing; any other direction uses the upper
    // landing.
    if(markup.getMovementDirection() == EscalatorMovementDirection.UP){
      src = lowerPath;
    }else{
      src = upperPath;
    }
    // lowerPath or upperPath must already exist, so setupEscalator has to have run before the
    // first pedestrian arrives.
    Point startPoint = src.getSegment().getPoint(0);
    Point finishPoint = src.getSegment().getPoint(1);
    
    // The target is the midpoint of the landing segment; endpoints (10, 0) and (10, 40) give (10,
    // 20).
    NodeTarget target = createTarget(src, new Point((startPoint.getX()+finishPoint.getX())*0.5,(startPoint.getY()+finishPoint.getY())*0.5));
    
    PedTargetHolder  targetHolder = new PedTargetHolder(target);
    // A pedestrian registered twice replaces its map entry but is appended to pedOrder a second
    // time.
    pedTargets.put(agent, targetHolder);
    pedOrder.add(agent);
  }
  
  /**
   * @remark Called when an agent exits this entity (on {@link com.miremex.libraries.processmodeling.PlainTransfer#onEnter(Agent)} event).
   * @param agent - agent
   */
  private void unregisterAgent(T agent) {
    // LinkedList.remove drops only the first occurrence; removing an unregistered pedestrian
    // changes nothing.
    pedTargets.remove(agent);
    pedOrder.remove(agent);
  }
  /**
   * Target node at the given point inside the area, reached within
   * PedConstants.POSITION_TOLERANCE.
   */
  private NodeTarget createTarget(AreaContext area, Point target) {
    return new NodeTarget<>(area, target, PedConstants.POSITION_TOLERANCE);
  }
  
  /**
   * The order matters: registerAgent needs the landing paths, and the lines must exist before
   * setEscalatorSpeed pushes the speed to them. After the data source is set, markup commands
   * reach the lines through DataSourceAdapter.
   */
  void setupEscalator() {
    createLandingPaths();
    createEscalatorLines();    
    createConstraints();
    
    markup.setDataSource(new DataSourceAdapter());
    setEscalatorSpeed(markup.getSpeed());
            
  }
  
  /**
   * Receives the markup's run, stop, block, direction, speed and pedestrian queries and forwards
   * each to the matching method of the enclosing escalator, which applies it to every line. As an
   * inner class it holds a reference to that escalator.
   */
  class DataSourceAdapter implements EscalatorDataSource, Serializable {
    private static final long serialVersionUID = 1L;
    
    @Override
    public void turnOn() {
      turnOnLines();
    }
    
    @Override
    public void turnOff() {
      turnOffLines();
    }
    
    @Override
    public void block() {
      blockLines();
    }
    
    @Override
    public void unblock() {
      unblockLines();
    }
    
    @Override
    public void setMovementDirection(EscalatorMovementDirection direction) {
      updateMovementDirection(direction);
    }
    
    @Override
    public void setSpeed(double speed) {
      setEscalatorSpeed(speed);
    }
    
    @Override
    public List<? extends Agent> getPeds() {
      return pedestriansOnEscalator();
    }
  }
  
  /**
   * Forwards the moved agent to every line and returns true whatever the lines do.
   */
  public boolean updateCoordinates(Agent moved, boolean on) {
    
    for (PedEscalatorLine_xjal<T> line : escalatorLines) {
      line.updateCoordinates(moved, on);
    }
    
    return true;
  }
  
  /**
   * Cancels the given pedestrian in the escalator's go-to and wait blocks.
   * @param ped - The agent to cancel.
   */
   public void cancel(T ped) {
     // Cancels in both blocks because the pedestrian may be in either; their ccl ports lead to
     // cancelBlock, which unregisters.
     pedGoTo_xjal.cancel(ped);
     pedWait_xjal.cancel(ped);
   }

   /**
    * Cancels all pedestrians in the escalator's go-to and wait blocks.
    */
    public void cancelAll() {
      pedGoTo_xjal.cancelAll();
      pedWait_xjal.cancelAll();
    }
    
    /**
     * A stopped markup forces 0.0 regardless of the requested speed. For example, a speed of 0.5
     * while not running still sets every line to 0.0.
     */
    void setEscalatorSpeed(double speed) {
      if(markup.isRunning()){
        currentSpeed = speed;
      }else{
        currentSpeed = 0.0;
      }
      for (PedEscalatorLine_xjal<T> line : escalatorLines) {
        line.set_speed(currentSpeed);
      }
    }

    /**
     * Each line handles the new direction itself through checkDirectionChange. The landing paths
     * are not rebuilt, but registerAgent and the constraint costs read the markup direction each
     * time they run.
     */
    void updateMovementDirection(EscalatorMovementDirection direction) {
      for (PedEscalatorLine_xjal<T> line : escalatorLines) {
        line.checkDirectionChange(direction);
      }
    }
    
    /**
     * Includes pedestrians still walking to the landing, since they are added at registration on
     * leaving enterBlock, not on boarding a line.
     */
    List<T> pedestriansOnEscalator() {
      return pedestrians;
    }
    
    
    /**
     * Builds both landing segments in the group's local frame, then rotates them by the group
     * rotation and translates them to the group position. Local x runs from 0 to the sum of the
     * landing and run lengths; local y runs across the group.
     */
    private void createLandingPaths() {
      
      EscalatorGroup group = markup.getOwner();
      
      // Lateral offset of this escalator: the width plus internal balustrade width of each
      // escalator before it. Example: the third escalator with width 40 and balustrade 10 gives y
      // = 2 × (10 + 40) = 100. If markup is not in the group, the sum covers all escalators.
      double y = 0;
      for (Escalator escalator : group.getEscalators()) {
        if (escalator == markup) {
          break;
        }
        y += group.getInternalBalustradeWidth();
        y += group.getWidth();
      }

      Level lowerMarkupLevel = group.getLevel();
      Level upperMarkupLevel = group.getUpperLevel();
      PedLevel_xjal lowerLevel = getSettings().getPedLevel(lowerMarkupLevel);
      PedLevel_xjal upperLevel = getSettings().getPedLevel(upperMarkupLevel);

      // Both landings sit 0.25, converted to pixels by the lower level, outside the escalator
      // ends: the lower one before x = 0, the upper one after the total length. Each spans the
      // full width from y to y + width.
      double offset = lowerLevel.toPixelUnits(0.25);
      LineSegment2D lowerPoints = new LineSegment2D(0 - offset, y, 0 - offset, y + group.getWidth());
      LineSegment2D upperPoints = new LineSegment2D( //
         group.getLowerLandingLength() + group.getLength() + group.getUpperLandingLength() + offset, //
         y, //
         group.getLowerLandingLength() + group.getLength() + group.getUpperLandingLength() + offset,
         y + group.getWidth());

      // Rotation is applied in local coordinates, before translation to the group position.
      PedGeometry.rotateSegment(lowerPoints, group.getRotation());
      PedGeometry.rotateSegment(upperPoints, group.getRotation());

      PedGeometry.translateSegment(lowerPoints, group.getX(), group.getY());
      PedGeometry.translateSegment(upperPoints, group.getX(), group.getY());
      
      
      //Escalator line
      TargetLine tl = new TargetLine();
      // Target lines in the group's space along each landing segment: the first point is the
      // position, and the second point is stored relative to it.
      tl.setOwner(group.getSpace());
      tl.setPos(lowerPoints.getPoint(0).x,lowerPoints.getPoint(0).y);
      tl.addPoint(0,0);
      tl.addPoint(lowerPoints.getPoint(1).x - lowerPoints.getPoint(0).x,lowerPoints.getPoint(1).y - lowerPoints.getPoint(0).y);
      tl.initialize();
      
      TargetLine tlUp = new TargetLine();
      tlUp.setOwner(group.getSpace());
      tlUp.setPos(upperPoints.getPoint(0).x,upperPoints.getPoint(0).y);
      tlUp.addPoint(0,0);
      tlUp.addPoint(upperPoints.getPoint(1).x - upperPoints.getPoint(0).x,upperPoints.getPoint(1).y - upperPoints.getPoint(0).y);
      tlUp.initialize();
      
      // Each landing node belongs to the level at its own end: the group's level for the lower one
      // and its upper level for the upper one.
      lowerPath = new SerpentineNode(lowerLevel, lowerPoints);
      upperPath = new SerpentineNode(upperLevel, upperPoints);
  }
    
    /**
     * After deserialization the read-only view is pointed at the restored pedOrder; nothing is
     * read from the stream here.
     */
    @SuppressWarnings("unchecked")
    public void readCustomData(ObjectInputStream in) {
      pedestrians = Collections.unmodifiableList(pedOrder);
    }
    
    /**
     * Each line resumes through updateSpeedRunning. setEscalatorSpeed is not called here, so
     * currentSpeed keeps its last value.
     */
    void turnOnLines() {

      for (PedEscalatorLine_xjal<T> line : escalatorLines) {
        line.updateSpeedRunning();
      }
    }
    
    /**
     * Stops each line through stopMoving, whereas blockLines calls stopMovingAll.
     */
    void turnOffLines() {
      for (PedEscalatorLine_xjal<T> line : escalatorLines) {
        line.stopMoving();
      }
    }
    
    /**
     * Midpoint of the lower landing segment, the same point registerAgent targets for an UP
     * escalator; lowerPath must already be built.
     */
    Point getLowerLandingCenter() {
      LineSegment2D sp = lowerPath.getSegment();
      return new Point((sp.getPoint(0).x + sp.getPoint(1).x) * 0.5, (sp.getPoint(0).y + sp.getPoint(1).y) * 0.5);
    }
    
    Point getUpperLandingCenter() {
      LineSegment2D sp = upperPath.getSegment();
      return new Point((sp.getPoint(0).x + sp.getPoint(1).x) * 0.5, (sp.getPoint(0).y + sp.getPoint(1).y) * 0.5);
    }
    
    /**
     * With one line, that line is returned. With more, the group's behaviour for the current
     * direction decides. A walking side sends the pedestrian to the walk line when randomTrue,
     * given the walking percentage, returns true, and to the other line otherwise. Any other
     * behaviour takes the least occupied line.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private PedEscalatorLine_xjal chooseLine(T agent) {
      PedEscalatorLine_xjal line = null;
      if(escalatorLines.size()==1) {
        line = escalatorLines.get(0);
      }else {
        EscalatorGroup group = container.markup;
        EscalatorPedestrianBehavior pedBehavior = markup.getMovementDirection() == EscalatorMovementDirection.UP ? group.getPedestrianBehaviorUp() 
            : group.getPedestrianBehaviorDown();

        switch (pedBehavior) {
          case ESCALATOR_WALK_ON_LEFT_SIDE: {
            double p = markup.getMovementDirection() == EscalatorMovementDirection.UP ? group.walkingPercentageUp()
                : group.walkingPercentageDown();
            // Example: walk-on-left, UP, two lines: a true draw gives index 0 through
            // getWalkLeftLine, a false draw gives index 1.
            boolean trueIfPed = randomTrue(p);
            line = trueIfPed ? getWalkLeftLine() : getWalkRightLine();
          }
            break;
          case ESCALATOR_WALK_ON_RIGHT_SIDE: {
            double p = markup.getMovementDirection() == EscalatorMovementDirection.UP ? group.walkingPercentageUp()
                : group.walkingPercentageDown();
            boolean trueIfPed = randomTrue(p);
            line = trueIfPed ? getWalkRightLine() : getWalkLeftLine();
          }
            break;
          default:
            // pick the line with the lowest occupancy
            for (PedEscalatorLine_xjal<T> line1 : escalatorLines) {
              if (line == null) {
                line = line1;
              } else {
                // The strict comparison keeps the earlier line on equal occupancy; occupancies 3
                // and 3 select index 0.
                if (line1.getOccupancy() < line.getOccupancy()) {
                  line = line1;
                }
              }
            }
        }
      }
      return line;
    }
    
    /**
     * True for pedestrians registered and not yet unregistered; the end constraints use it to
     * waive their cost.
     */
    boolean containsAgent(Agent agent) {
      return pedTargets.containsKey(agent);
    }  
    
    /**
     * Creates the lines across this escalator's width at the same lateral offset as the landings,
     * with the markup speed in meters per second.
     */
    private void createEscalatorLines() {
      EscalatorGroup group = markup.getOwner();
      
      double speed = markup.getSpeed(SpeedUnits.MPS);

      double y = 0;
      for (Escalator escalator : group.getEscalators()) {
        if (escalator == markup) {
          break;
        }
        y += group.getInternalBalustradeWidth();
        y += group.getWidth();
      }

      PedLevel_xjal level = getSettings().getPedLevel(group.getLevel());

      double escWidth = group.getWidth();

      // Two lines when the width is at least 0.8 converted to pixels by the group's level, one
      // line otherwise.
      if (escWidth >= level.toPixelUnits(0.8)) {

        // Two lines split the width into thirds: width 60 at y = 100 gives 120 (isRight false,
        // index 0) and 140 (isRight true, index 1).
        double secondLineWidth = escWidth / 3.0;

        PedEscalatorLine_xjal line1 = add_escalatorLines(this, y + secondLineWidth, false, speed);
        
        line1.setUpGeometry();

        PedEscalatorLine_xjal  line2 = add_escalatorLines(this, y + 2 * secondLineWidth, true, speed);

        line2.setUpGeometry();

      } else {

        // A single line runs along the centre; width 30 at y = 0 places it at 15.
        PedEscalatorLine_xjal  line1 = add_escalatorLines(this, y + escWidth / 2.0, false, speed);

        line1.setUpGeometry();
      }
    }
    
    /**
     * Blocking calls stopMovingAll on each line; unblockLines calls updateSpeed to undo it.
     */
    void blockLines() {
      for (PedEscalatorLine_xjal<T> line : escalatorLines) {
        line.stopMovingAll();
      }
    }
    
    void unblockLines() {
      for (PedEscalatorLine_xjal<T> line : escalatorLines) {
        line.updateSpeed();
      }
    }
    
  /**
   * Index 0 for UP and index 1 for any other direction; getWalkRightLine is the mirror image. With
   * exactly one line, both return it. Indices 0 and 1 are the two lines createEscalatorLines adds.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private PedEscalatorLine_xjal getWalkLeftLine() {
    if (escalatorLines.size() == 1) {
      return escalatorLines.get(0);
    }
    return markup.getMovementDirection() == EscalatorMovementDirection.UP ? (PedEscalatorLine_xjal)escalatorLines.get(0) : (PedEscalatorLine_xjal)escalatorLines.get(1);
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private PedEscalatorLine_xjal getWalkRightLine() {
    if (escalatorLines.size() == 1) {
      return escalatorLines.get(0);
    }
    return markup.getMovementDirection() == EscalatorMovementDirection.UP ? (PedEscalatorLine_xjal)escalatorLines.get(1) : (PedEscalatorLine_xjal)escalatorLines.get(0);
  }
  
  /**
   * Cost attached to each end constraint; lower is true for the constraint at the lower end.
   */
  private class DirectionCostFunction implements AgentCostFunction, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    final boolean lower;

    DirectionCostFunction(boolean lower) {
      super();
      this.lower = lower;
    }
    
    @Override
    public double getAccessCost(Agent agent) {
      if(containsAgent(agent) || markup.getMovementDirection() == (lower ? EscalatorMovementDirection.DOWN : 
        EscalatorMovementDirection.UP)) {
        return 0.0;
      }
      
      return 1.0;
    }
    
  }
  
  /**
   * Places one constraint across the escalator width at each end: at x = 0 and at the total
   * length, without the landing offset. The lateral offset, rotation and translation match
   * createLandingPaths.
   */
  private void createConstraints() {  
    
    double y = 0;
    
    EscalatorGroup group = markup.getOwner();
    
    for (Escalator escalator : group.getEscalators()) {
      if (escalator == markup) {
        break;
      }
      y += group.getInternalBalustradeWidth();
      y += group.getWidth();
    }
  
    getSettings().getPedLevel(group.getLevel());
    
    Point p1 = new Point(0, y);
    Point p2 = new Point(0, y + group.getWidth());
    
    PedGeometry.rotatePoint(p1, group.getRotation());
    PedGeometry.rotatePoint(p2, group.getRotation());
    
    PedGeometry.translatePoint(p1, group.getX(), group.getY());
    PedGeometry.translatePoint(p2, group.getX(), group.getY());
    
    Constraint con = new Constraint(p1, p2);
    
    con.addUserObject(new DirectionCostFunction(true));
    
    constraints.add(con);
    
    p1 = new Point(group.getLength() + group.getLowerLandingLength() + group.getUpperLandingLength(), y );
    p2 = new Point(group.getLength() + group.getLowerLandingLength() + group.getUpperLandingLength(), y + group.getWidth());
    
    PedGeometry.rotatePoint(p1, group.getRotation());
    PedGeometry.rotatePoint(p2, group.getRotation());
    
    PedGeometry.translatePoint(p1, group.getX(), group.getY());
    PedGeometry.translatePoint(p2, group.getX(), group.getY());
    
    con = new Constraint(p1, p2);
    
    con.addUserObject(new DirectionCostFunction(false));
    
    constraints.add(con);
  }
  
  /**
   * Returns the field itself, holding both constraints in creation order.
   */
  List<Constraint> getConstraints() {
    return constraints;
  }
  
  /**
   * Current model time from the inherited time().
   */
  public double getTime() {
      return time();
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined(){
    return super.isPublicPresentationDefined();
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible( Agent agent){
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
  
  /**
   * Offsets of the eight icon polyline points from its position; all z offsets are zero.
   */
  @MireMexInternalCodegenAPI 
  protected final static double[] _polyline_pointsDX_xjal() {
    return new double[] {0,5,25,30,30,25,5,0};
  }
  
  @MireMexInternalCodegenAPI 
  protected final static double[] _polyline_pointsDY_xjal() {
    return new double[] {0,0,-15,-15,-10,-10,5,5};
  }
  
  @MireMexInternalCodegenAPI 
  protected final static double[] _polyline_pointsDZ_xjal() {
    return new double[] {0,0,0,0,0,0,0,0};
  }
  @MireMexInternalCodegenAPI
  private void addLabelsToLevel() {
    level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel});
  }
  @Override
  public Level[] getLevels() {
    return levels;
  }
  /**
   * Creates the hidden Parameters and Functions labels, the icon background and the white
   * polyline.
   */
  @MireMexInternalCodegenAPI
  private void initShapes() {
    ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, ColorConstants.gray,
      "Parameters", 
      _ParametersLabel_Font, 
      ALIGNMENT_LEFT);
    ParametersLabel.setVisible(false);
    FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, ColorConstants.gray,
      "Functions", 
      _FunctionsLabel_Font, 
      ALIGNMENT_LEFT);
    FunctionsLabel.setVisible(false);
    iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 430, -265, 0, 0, null,
      _iconBackground_Fill_Color, 
      40, 30, 
      10, 1, LINE_STYLE_SOLID);
    polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -15, 5, 0,ColorConstants.white, ColorConstants.white, 
      8,
      _polyline_pointsDX_xjal(),
      _polyline_pointsDY_xjal(),
      _polyline_pointsDZ_xjal(),
      
      true, 
      10, 2, LINE_STYLE_SOLID);
  }
  @MireMexInternalCodegenAPI
  private void createIconGroup() {
    // The icon group holds only the polyline, so initShapes must have run first; it does, through
    // createLevels in createBlocks.
    iconMnemonic = new ShapeGroup(this,SHAPE_DRAW_2D, true, 450, -250, 0, 0, new Object[]{polyline});
  }
  
  @MireMexInternalCodegenAPI
  private void afterCreate() {
    
  }
  /**
   * Appends level1 to the base levels, then creates the shapes that addLabelsToLevel later places
   * on it.
   */
  private void createLevels() {
    level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
    levels = UtilitiesArray.<Level>concatenateArrays(super.getLevels(), new Level[]{level1});
    initShapes();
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
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> port) {
    if (port == out) return "out";
    if (port == ccl) return "ccl";
    return super.getNameOf(port);
  }
  
  /**
   * Builds the embedded blocks, levels, shapes and services immediately.
   */
  public PedEscalator_xjal(Engine engine_xjal, Agent owner, AgentList<? extends PedEscalator_xjal> population) {
    super(engine_xjal, owner, population);
    createBlocks();
  }
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal(){
  // Services are looked up through the owner, so they are resolved again whenever the owner
  // changes.
  super.onOwnerChanged_xjal();
    resolveServices();
  }
  
  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal(){
    super.instantiateBaseStructure_xjal();
    createBlocks();
  }
  
  /**
   * Creates the six embedded blocks, then levels and shapes, then resolves services; called from
   * the engine constructor and from instantiateBaseStructure_xjal.
   */
  @MireMexInternalCodegenAPI
  private void createBlocks() {
    pedGoTo_xjal = instantiate_pedGoTo_xjal_xjal();
    pedWait_xjal = instantiate_pedWait_xjal_xjal();
    exitBlock = instantiate_exitBlock_xjal();
    cancelBlock = instantiate_cancelBlock_xjal();
    enterBlock = instantiate_enterBlock_xjal();
    selectLineBlock = instantiate_selectLineBlock_xjal();
    createLevels();
  
    resolveServices();
  }
  
  @MireMexInternalCodegenAPI
  private void resolveServices(){
  
    pedLevel_xjal = get_PedLevel_xjal();
  
    pedSettings = get_PedSettings();
  }
  /**
   * Does no setup of its own.
   */
  public PedEscalator_xjal(){
  }
  
  /**
   * Stores both parameters directly and marks them set, so their defaults are not applied.
   * enterBlock is wired from container later, in doCreate.
   */
  public PedEscalator_xjal(PedEscalators_xjal<T> container, Escalator markup) {
    markParametersAreSet();
    this.container = container;
    this.markup = markup;
  }
  @MireMexInternalCodegenAPI
  private void createInitialLines() {
    int count = 0;
    int existing = escalatorLines.size();
    for (int i = existing; i < count; i++) {
      instantiate_escalatorLines_xjal(i);
    }
  }  
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // Sets up presentation first, then configures and creates each embedded block, then wires the
    // flowchart and any lines already present.
    super.doCreate();
    createInitialLines();
    updatePedestrianView();
    Map<String, Object> usdObjects_xjal = (getRootAgent().<ExtRootModelAgent>ext(ExtRootModelAgent.class)).<Map<String, Object>>getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
    createIconGroup();
    addLabelsToLevel();
    level1.initialize();
    presentation.initialize_xjal(false, false, new Object[] {level1});
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    createInitialLines();
    icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedEscalator_xjal.icon", "modelElementDescriptors"), true, true, new Object[] {iconBackground, iconMnemonic});
    icon.setIconOffsets(430, -260);
    {
      // Each block gets its defaults and speed before createAsEmbedded.
      applyGoToDefaults(pedGoTo_xjal, null);
      setGoToSpeed(pedGoTo_xjal, null);
      pedGoTo_xjal.createAsEmbedded();
    }
    {
      applyWaitDefaults(pedWait_xjal, null);
      setWaitSpeed(pedWait_xjal, null);
      pedWait_xjal.createAsEmbedded();
    }
    {
      applyExitDefaults(exitBlock, null);
      setExitSpeed(exitBlock, null);
      exitBlock.createAsEmbedded();
    }
    {
      applyCancelDefaults(cancelBlock, null);
      setCancelSpeed(cancelBlock, null);
      cancelBlock.createAsEmbedded();
    }
    {
      applyEnterDefaults(enterBlock, null);
      setEnterSpeed(enterBlock, null);
      enterBlock.createAsEmbedded();
    }
    {
      applySelectLineDefaults(selectLineBlock, null);
      setSelectLineSpeed(selectLineBlock, null);
      selectLineBlock.createAsEmbedded();
    }
      // Main path: enterBlock, pedGoTo_xjal, pedWait_xjal, selectLineBlock. The line entries that
      // selectLineBlock reaches are chosen at run time by choice, not through port connections.
      pedWait_xjal.in.connect(pedGoTo_xjal.out);
      selectLineBlock.in.connect(pedWait_xjal.out);
      // Both cancellable blocks send cancelled pedestrians to cancelBlock.
      pedWait_xjal.ccl.connect((Port) cancelBlock.in);
      pedGoTo_xjal.ccl.connect((Port) cancelBlock.in);
      // The escalator's out and ccl ports are mapped onto the outputs of exitBlock and
      // cancelBlock.
      out.map((Port) exitBlock.out);
      ccl.map((Port) cancelBlock.out);
      enterBlock.out.connect(pedGoTo_xjal.in);
      // Lines already present get defaults, are wired to exitBlock and are created. Lines added
      // afterwards through add_escalatorLines go through callCreate instead.
      for(int i = 0; i < escalatorLines.size(); i++) {
        PedEscalatorLine_xjal<T> line = escalatorLines.get(i);
        applyLineDefaults(line, i, null);
        connectLineExit(line, i, null);
        line.createAsEmbedded();
      }
    setupInitialConditions_xjal(PedEscalator_xjal.class);
    
    
    
      afterCreate();
  }
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // Lines are started before the blocks.
    for(Agent agent : escalatorLines){
      agent.startAsEmbedded();
    }
    pedGoTo_xjal.startAsEmbedded();
    pedWait_xjal.startAsEmbedded();
    exitBlock.startAsEmbedded();
    cancelBlock.startAsEmbedded();
    enterBlock.startAsEmbedded();
    selectLineBlock.startAsEmbedded();
    

  }
  @Override
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal(){
    super.setupPlainVariables_xjal();
    updatePedestrianView();
  }
  /**
   * Points pedestrians at the current pedOrder as a read-only view that reflects later additions
   * and removals.
   */
  @MireMexInternalCodegenAPI
  private void updatePedestrianView() {
    pedestrians = Collections.<T>unmodifiableList(pedOrder);
  }
    
  /**
   * Returns the owner when it is a PedEscalators_xjal, otherwise null.
   */
  public PedEscalators_xjal get_PedEscalators_xjal(){
    com.miremex.engine.Agent owner = getOwner();
    if (owner instanceof PedEscalators_xjal)
      return (PedEscalators_xjal)owner;
    return null;
  };
  
  /**
   * Delegates to the owning PedEscalators_xjal; returns null when there is no such owner or the
   * owner has no level.
   */
  public PedLevel_xjal get_PedLevel_xjal(){
      PedEscalators_xjal _owner = this.get_PedEscalators_xjal();
      if (_owner != null) {
        // try to get from owner
        PedLevel_xjal _service_of_owner = _owner.get_PedLevel_xjal();
        if (_service_of_owner != null)
          return _service_of_owner;
      }
      return null;
  };
  
  /**
   * Same owner lookup as get_PedLevel_xjal, for the settings service.
   */
  public PedSettings get_PedSettings(){
      PedEscalators_xjal _owner = this.get_PedEscalators_xjal();
      if (_owner != null) {
        // try to get from owner
        PedSettings _service_of_owner = _owner.get_PedSettings();
        if (_service_of_owner != null)
          return _service_of_owner;
      }
      return null;
  };
  @Override
  @SuppressWarnings("rawtypes")
  public List<Object> getEmbeddedObjects() {
    // Starts from the base objects, or a new list if the base returns null, then appends the six
    // blocks and the line population.
    List<Object> result = super.getEmbeddedObjects();
    if (result==null) result = new LinkedList<Object>();
    result.add(pedGoTo_xjal);
    result.add(pedWait_xjal);
    result.add(exitBlock);
    result.add(cancelBlock);
    result.add(enterBlock);
    result.add(selectLineBlock);
  
    result.add(escalatorLines);
    return result;
  }
  @SuppressWarnings("unchecked")
  @Override
  public AgentList<? extends PedEscalator_xjal> getPopulation(){
    return (AgentList<? extends PedEscalator_xjal>) super.getPopulation();
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public List<? extends PedEscalator_xjal> agentsInRange(double radius) {
    return (List<? extends PedEscalator_xjal>) super.agentsInRange(radius);
  }
  @Override
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType loggingType) {
    return false;
  }
  /**
   * Ports and blocks are destroyed before the lines, and the base class last.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    out.onDestroy();
    ccl.onDestroy();
    pedGoTo_xjal.onDestroy();
    pedWait_xjal.onDestroy();
    exitBlock.onDestroy();
    cancelBlock.onDestroy();
    enterBlock.onDestroy();
    selectLineBlock.onDestroy();
  
    for(Agent agent : escalatorLines){
      agent.onDestroy();
    }
      super.onDestroy();
  }
  /**
   * Unlike destruction, the base class finishes first, then the blocks, then the lines.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doFinish() {
      super.doFinish();
    pedGoTo_xjal.doFinish();
    pedWait_xjal.doFinish();
    exitBlock.doFinish();
    cancelBlock.doFinish();
    enterBlock.doFinish();
    selectLineBlock.doFinish();
    for(Agent agent : escalatorLines){
      agent.doFinish();
    }
    
  }
  public boolean isInsideFlowchartBlock() {
   return false;
  }
  /**
   * Population whose hooks route back to the escalator. Instantiation appends to this list,
   * parameter setup applies the line defaults, and creation wires the line to exitBlock before
   * create.
   */
  public class _escalatorLines_Population extends AgentArrayList<PedEscalatorLine_xjal<T>> {
    _escalatorLines_Population(Agent owner) {
      super(owner);
    }
  
    @Override
    @MireMexInternalCodegenAPI
    public PedEscalatorLine_xjal<T> instantiateAgent(int index) {
      return PedEscalator_xjal.this.instantiate_escalatorLines_xjal(index);
    }
    @Override
    @MireMexInternalCodegenAPI
    public void callSetupParameters(PedEscalatorLine_xjal<T> agent, int index, TableInput tableInput){
      applyLineDefaults(agent, index, tableInput);
    }
    @Override
    @MireMexInternalCodegenAPI
    public void callCreate(PedEscalatorLine_xjal<T> agent, int index, TableInput tableInput){
      connectLineExit(agent, index, tableInput);
      agent.create();
    }
    /**
     * Presentation is disabled for this population.
     */
    @MireMexInternalCodegenAPI
    public boolean isPresentationEnabled()
      {
        return false;
      }
  }
}
