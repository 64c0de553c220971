/*
 * Checks at run time that an exit choice made for an agent matches a value the checker computes
 * again for that agent, and reports any mismatch through the owning agent. With useProbabilities
 * set, a caller stores a copy of each agent's probability array via registerProbabilities before
 * the choice. checkChoice then removes that copy, refills the shared currentProbabilities buffer
 * through calcProbabilitiesForCheck and compares the two element by element; matching copies go to
 * a spare pool that later registrations reuse. Otherwise checkChoice compares the taken exit
 * number with calcExitNumberForCheck, unless conditionIsVolatile is set. A mismatch marks
 * portToMarkOnError, when one is set, and calls error on the owner.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.Scale;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Custom {@link SelectOutput} exit choice checker. Can be used for real time checks of exit choice by SelectOutput blocks.
 */
public class SelectOutputChecker_xjal<T extends Agent> extends com.miremex.engine.Agent
{

  /**
   * Whether an explicit probability array of size [{@link #nProbabilities}] is calculated for each agent. Otherwise, each exit is trivially checked against its condition.
   */
  public boolean useProbabilities;

  /**
   * Options to choose from.
   */
  public int nProbabilities;

  /**
   * Whether the exit condition may change between the choice and the check. If set, exit numbers are not checked.
   */
  public boolean conditionIsVolatile;

  /**
   * Defines the flowchart port whose border should be marked if the result obtained in checkChoice() does not meet the choice result obtained before.
   */
  public FlowchartPort<?,?> portToMarkOnError;

  @MireMexInternalCodegenAPI
  public boolean _useProbabilities_DefaultValue_xjal()
  {
    // Probability mode is on by default, so checkChoice compares stored arrays unless this is
    // overridden or set to false.
    return true;
  }

  public void set_useProbabilities(boolean useProbabilities)
  {
    // An unchanged value returns early, so neither the change handler nor onChange runs.
    if (useProbabilities == this.useProbabilities) {
      return;
    }
    boolean oldValue = this.useProbabilities;
    this.useProbabilities = useProbabilities;
    // The handler ignores the old value it is given and only rebuilds currentProbabilities from
    // the new field values.
    onChange_useProbabilities_xjal(oldValue);
    onChange();
  }

  /**
   * Passes the current value rather than an old one; since the handler ignores its argument, the
   * effect is the same as after set_useProbabilities.
   */
  protected void onChange_useProbabilities()
  {
    onChange_useProbabilities_xjal(useProbabilities);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_useProbabilities_xjal(boolean __oldValue)
  {
    // Arrays already pending or pooled were sized for the previous setting, so a mode change while
    // any exist is reported as an error; the reallocation below runs only if error returns.
    if (!pendingProbabilities.isEmpty() || !spareArrays.isEmpty()) {
      this.error(Messages.format(Messages.dL, "useProbabilities"));
    }
    // In non-probability mode the buffer is null; checkChoice reads it only when useProbabilities
    // is true, so null is never dereferenced there.
    currentProbabilities = useProbabilities ? new double[nProbabilities] : null;
  }

  @MireMexInternalCodegenAPI
  public int _nProbabilities_DefaultValue_xjal()
  {
    // One option by default, which gives a one-element buffer matching the single-value
    // registerProbabilities overload.
    return 1;
  }

  public void set_nProbabilities(int nProbabilities)
  {
    if (nProbabilities == this.nProbabilities) {
      return;
    }
    int oldValue = this.nProbabilities;
    this.nProbabilities = nProbabilities;
    onChange_nProbabilities_xjal(oldValue);
    onChange();
  }

  protected void onChange_nProbabilities()
  {
    onChange_nProbabilities_xjal(nProbabilities);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_nProbabilities_xjal(int __oldValue)
  {
    // Same guard as for useProbabilities, because pending and pooled arrays keep the old length.
    if (!pendingProbabilities.isEmpty() || !spareArrays.isEmpty()) {
      this.error(Messages.format(Messages.dL, "nProbabilities"));
    }
    // The new buffer is zero-filled with the new length; for example, nProbabilities 3 gives {0.0,
    // 0.0, 0.0}. A negative count makes the allocation throw NegativeArraySizeException.
    currentProbabilities = useProbabilities ? new double[nProbabilities] : null;
  }

  /**
   * A single scratch buffer shared across all agents and overwritten on every check, so its
   * contents are valid only until the next checkChoice call.
   */
  private double[] currentProbabilities;

  /**
   * Callback action calculating probabilities of exit choice for a given agent.
   * <p>To be overloaded for fine-grained checks.</p>
   * Use {@link #calcExitNumberForCheck} for very simple checks.
   * <p>Called if {@link #useProbabilities} is set</p>
   *
   * @param agent a specific agent
   * @param outputProbabilities array of length [{@link #nProbabilities}] to be filled with probabilities of exits choice
   *
   * @see #calcExitNumberForCheck
   * @see #useProbabilities
   */
  public void calcProbabilitiesForCheck(T agent, double[] outputProbabilities){
  }

  @MireMexInternalCodegenAPI
  public boolean _conditionIsVolatile_DefaultValue_xjal()
  {
    // Non-volatile by default, so in non-probability mode every exit number is checked.
    return false;
  }

  public void set_conditionIsVolatile(boolean conditionIsVolatile)
  {
    if (conditionIsVolatile == this.conditionIsVolatile) {
      return;
    }
    boolean oldValue = this.conditionIsVolatile;
    this.conditionIsVolatile = conditionIsVolatile;
    onChange_conditionIsVolatile_xjal(oldValue);
    onChange();
  }

  protected void onChange_conditionIsVolatile()
  {
    onChange_conditionIsVolatile_xjal(conditionIsVolatile);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_conditionIsVolatile_xjal(boolean __oldValue)
  {
    // Any change made through the setter is reported as an error, whatever the old and new values.
    this.error(Messages.format(Messages.dL, "conditionIsVolatile"));
  }

  /**
   * Callback action calculating an exit number for a given agent.
   * <p>To be overloaded for fine-grained checks.</p>
   * Use {@link #calcProbabilitiesForCheck} to calculate probabilities
   * <p>Called if {@link #useProbabilities} is not set</p>
   *
   * @param agent a specific agent
   * @return exit number (starting from 0) to be taken by the agent
   *
   * @see #calcProbabilitiesForCheck
   * @see #useProbabilities
   */
  public int calcExitNumberForCheck(T agent){
    // Without an override every expected exit is 0, so a non-volatile check passes only for exit
    // 0.
    return 0;
  }

  @MireMexInternalCodegenAPI
  public FlowchartPort<?,?> _portToMarkOnError_DefaultValue_xjal()
  {
    return null;
  }

  public void set_portToMarkOnError(FlowchartPort<?,?> portToMarkOnError)
  {
    if (portToMarkOnError == this.portToMarkOnError) {
      return;
    }
    FlowchartPort<?,?> oldValue = this.portToMarkOnError;
    this.portToMarkOnError = portToMarkOnError;
    onChange_portToMarkOnError_xjal(oldValue);
    onChange();
  }

  protected void onChange_portToMarkOnError()
  {
    onChange_portToMarkOnError_xjal(portToMarkOnError);
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  protected void onChange_portToMarkOnError_xjal(FlowchartPort<?,?> value)
  {
  }

  public String exitNameFormatter(int exitNumber){
    // Used only to render the taken and expected exit numbers in the mismatch message; an override
    // can print names instead of indices.
    return String.valueOf(exitNumber);
  }

  @Override
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    // Defaults are written straight to the fields, so no change handler runs; currentProbabilities
    // is built later by initializeProbabilities.
    useProbabilities = _useProbabilities_DefaultValue_xjal();
    nProbabilities = _nProbabilities_DefaultValue_xjal();
    conditionIsVolatile = _conditionIsVolatile_DefaultValue_xjal();
    portToMarkOnError = _portToMarkOnError_DefaultValue_xjal();
  }

  @SuppressWarnings("unchecked")
  public boolean setParameter(String name, Object value, boolean isApplying)
  {
    // With isApplying true a value goes through the setter and its change handler; with false only
    // the field is written and currentProbabilities is not rebuilt. Known names return true, and
    // any other name is passed to the superclass.
    switch(name){
      case "useProbabilities":{
        if( isApplying) set_useProbabilities((Boolean)value);
        else useProbabilities = (Boolean)value;
        return true;
      }
      case "nProbabilities":{
        // Accepting any Number lets Integer, Long or Double values through; intValue truncates, so
        // 2.7 becomes 2.
        if( isApplying) set_nProbabilities(((Number)value).intValue());
        else nProbabilities = ((Number)value).intValue();
        return true;
      }
      case "conditionIsVolatile":{
        if( isApplying) set_conditionIsVolatile((Boolean)value);
        else conditionIsVolatile = (Boolean)value;
        return true;
      }
      case "portToMarkOnError":{
        if( isApplying) set_portToMarkOnError((FlowchartPort<?,?>)value);
        else portToMarkOnError = (FlowchartPort<?,?>)value;
        return true;
      }
    }
    return super.setParameter(name, value, isApplying);
  }

  @SuppressWarnings("unchecked")
  public <T> T getParameter(String name)
  {
    switch(name){
      case "useProbabilities":{
        // The boolean is boxed through Object and cast to the caller's type parameter, so asking
        // for an unrelated type fails with ClassCastException where the caller uses the result.
        return (T)(Object)useProbabilities;
      }
      case "nProbabilities":{
        return (T)(Object)nProbabilities;
      }
      case "conditionIsVolatile":{
        return (T)(Object)conditionIsVolatile;
      }
      case "portToMarkOnError":{
        return (T)(Object)portToMarkOnError;
      }
    }
    return super.getParameter(name);
  }

  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;

  public String[] getParameterNames()
  {
    // The name array is static and built on first use: the superclass names come first, then the
    // four parameters declared here, and every later call returns the same array.
    String[] names = parameterNamesCache;
    if(names == null) {
      java.util.List<String> allNames = new java.util.ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));
      allNames.add("useProbabilities");
      allNames.add("nProbabilities");
      allNames.add("conditionIsVolatile");
      allNames.add("portToMarkOnError");
      names = allNames.toArray(new String[allNames.size()]);
      parameterNamesCache = names;
    }
    return names;
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(SelectOutputChecker_xjal.class);

  @com.miremex.engine.MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    return elementDescriptors;
  }

  @MireMexCustomProposalPriority(
    type=MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final Scale scale = new Scale( 10);

  public Scale getScale()
  {
    return scale;
  }

  /**
   * Pending copies keyed by agent in insertion order, so lookup relies on the agent's equals and
   * hashCode; each entry lives from registration until checkChoice or dropEvaluatedChoice.
   */
  private LinkedHashMap<T, double[]> pendingProbabilities = new LinkedHashMap<>();
  /**
   * A pool of arrays returned after a successful check or a drop. push adds at the front and
   * pollFirst takes from the front, so the most recently returned array is reused first.
   */
  private LinkedList<double[]> spareArrays = new LinkedList<>();
  public void checkChoice(T agent, int exitNumber)
  {
    if (useProbabilities) {
      // An agent with no registration yields null, which never equals the non-null buffer, so it
      // is reported as a mismatch with "null" in the message.
      double[] probabilities = pendingProbabilities.remove(agent);
      // The callback writes into the shared buffer in place; a callback that writes nothing leaves
      // the values from the previous check there.
      calcProbabilitiesForCheck(agent, currentProbabilities);
      // Arrays.equals on doubles compares exact values, so 0.1 + 0.2 against 0.3 counts as a
      // mismatch, while NaN against NaN counts as a match.
      if (!Arrays.equals(probabilities, currentProbabilities)) {
        if (portToMarkOnError != null) portToMarkOnError.markError();
        // The message shows the stored and the recomputed arrays, formatted with Arrays.toString.
        getOwner().error(Messages.format(Messages.dt, agent, Arrays.toString(probabilities), Arrays.toString(currentProbabilities)));
      } else {
        // Only matched arrays return to the pool; a mismatched array is left to garbage
        // collection.
        spareArrays.push(probabilities); //reuse array if we don't need it
      }
    } else if (!conditionIsVolatile) {
      // For example, if the block took exit 2 and the override returns 1, both are passed through
      // exitNameFormatter and reported.
      int n = calcExitNumberForCheck(agent);
      if (exitNumber != n) {
        if (portToMarkOnError != null) portToMarkOnError.markError();
        getOwner().error(Messages.format(Messages.dt, agent, exitNameFormatter(exitNumber), exitNameFormatter(n)));
      }
    }
  }

  public void registerProbabilities(T agent, double[] probabilities)
  {
    // A pooled array is reused when one exists; otherwise a new array sized to the incoming one is
    // allocated. The values are copied in, so the caller may reuse its own array afterwards.
    double[] put = spareArrays.pollFirst();
    if (put == null) put = new double[probabilities.length];
    System.arraycopy(probabilities, 0, put, 0, probabilities.length);
    // A second registration for the same agent replaces the earlier entry, and the replaced array
    // does not go back to the pool.
    pendingProbabilities.put(agent, put);
  }

  public void dropEvaluatedChoice(T agent)
  {
    // Only probability mode keeps per-agent state, so in exit-number mode there is nothing to
    // release.
    if (useProbabilities) {
      double[] remove = pendingProbabilities.remove(agent);
      // An agent without a pending entry gives null, and nothing is added to the pool.
      if (remove != null) spareArrays.push(remove);
    }
  }

  public void registerProbabilities(T agent, double p)
  {
    // Single-value form: the probability goes into element 0 of a pooled array or a new
    // one-element array.
    double[] put = spareArrays.pollFirst();
    if (put == null) put = new double[1];
    put[0] = p;
    pendingProbabilities.put(agent, put);
  }


  private double currentTime(){
    // Thin wrapper around the engine clock.
    return time();
  }


  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> map)
  {
    // Registers the one origin view area; a null map only counts, so the total is 1 plus the
    // superclass count.
    if(map != null) map.put("_origin_VA", _origin_VA);
    int num = 1;
    return num + super.getViewAreas(map);
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined(){
    return false;
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent agent){
    boolean res = super.isEmbeddedAgentPresentationVisible(agent);

    return res;
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  private void addLevelElements(){
    // No level elements are added; the level stays empty.
    level.addAll(new LevelElement[0]);
  }

  public Level[] getLevels()
  {
    return levels;
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void initializeLevels(){
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void initializeData(){

  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void finishCreate(){

  }

  private void createLevels(){
    // The single level is created during construction, before doCreate initializes it and wraps it
    // in the presentation group.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.000, true, true);
    levels = new Level[]{level};

    initializeLevels();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape()
  {
    return presentation;
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape()
  {
    return icon;
  }


  public SelectOutputChecker_xjal(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends SelectOutputChecker_xjal> population){
    super(engine, owner, population);

    // Builds the level structure right away, so doCreate can rely on level being non-null.
    initializeBaseStructure();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  @Override
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();

    initializeOwner();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();

    this.initializeBaseStructure();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void initializeBaseStructure()
  {
    createLevels();

    initializeOwner();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void initializeOwner()
  {
  }




  /**
   * Default agent constructor.
   */
  public SelectOutputChecker_xjal(){}

  /**
   * Convenience constructor allowing to fully initialize this agent type.
   */
  public SelectOutputChecker_xjal(boolean useProbabilities, int nProbabilities, boolean conditionIsVolatile, FlowchartPort<?,?> portToMarkOnError)
  {
    // Fields are assigned directly rather than through setters, so no change handler runs here;
    // the buffer is allocated in doCreate.
    markParametersAreSet();

    this.useProbabilities = useProbabilities;
    this.nProbabilities = nProbabilities;
    this.conditionIsVolatile = conditionIsVolatile;
    this.portToMarkOnError = portToMarkOnError;
  }


  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;
  @com.miremex.engine.MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;


  protected Level level;
  private Level[] levels;
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.000, 0.000, 1000.000, 600.000);


  protected ShapeTopLevelPresentationGroup presentation;

  protected ShapeModelElementsGroup icon;

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();


    // Allocates currentProbabilities from the final parameter values before any check can run.
    initializeProbabilities();

    Map customObject = (Map)this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
      return new LinkedHashMap();
    });

    this.initializeData();
    this.addLevelElements();



    // The level is initialized before the presentation group below takes it as content.
    this.level.initialize();

    this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[]{this.level});
    this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    // The icon group is built from element descriptors stored under this class's icon property.
    this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.processmodeling.SelectOutputChecker_xjal.icon", "modelElementDescriptors"), new Object[0]);
    this.icon.setIconOffsets(0.0D, 0.0D);

    // Space, stepping, network and layout settings for this agent are fixed here and not exposed
    // as parameters.
    setupSpace( 500, 500, 0);
    disableSteps();
    setNetworkUserDefined();
    setLayoutType( LAYOUT_USER_DEFINED);
    //setup() inlined
    setupInitialConditions_xjal(SelectOutputChecker_xjal.class); //import agent's initial non-plain variables
    //setup() inlined

    this.finishCreate();




  }

  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();

  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    // Re-runs the buffer allocation when plain variables are set up, so the buffer matches the
    // parameters in effect at that point.
    initializeProbabilities();
  }

  @com.miremex.engine.MireMexInternalCodegenAPI
  private void initializeProbabilities()
  {
    // Same rule as the change handlers: a zeroed buffer of length nProbabilities, or null when
    // probabilities are off.
    currentProbabilities = useProbabilities ? new double[nProbabilities] : null;
  }



  public SelectOutput get_SelectOutput()
  {
    com.miremex.engine.Agent owner = getOwner();
    // Returns null when the owner is another block type, so callers must check the result.
    if(owner instanceof SelectOutput) return (SelectOutput)owner;
    return null;
  }


  public SelectOutput5 get_SelectOutput5()
  {
    com.miremex.engine.Agent owner = getOwner();
    if(owner instanceof SelectOutput5) return (SelectOutput5)owner;
    return null;
  }


  public SelectOutputIn get_SelectOutputIn()
  {
    com.miremex.engine.Agent owner = getOwner();
    if(owner instanceof SelectOutputIn) return (SelectOutputIn)owner;
    return null;
  }

  public Seize get_Seize()
  {
    // The lookups below all go through a SelectOutput owner and return null when there is no such
    // owner or when it has no such element.
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      Seize child = owner.get_Seize();
      if(child != null) return child;
    }
    return null;
  }

  public Service get_Service()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      Service child = owner.get_Service();
      if(child != null) return child;
    }
    return null;
  }

  public Assembler get_Assembler()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      Assembler child = owner.get_Assembler();
      if(child != null) return child;
    }
    return null;
  }

  public RackPick get_RackPick()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      RackPick child = owner.get_RackPick();
      if(child != null) return child;
    }
    return null;
  }

  public RackStore get_RackStore()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      RackStore child = owner.get_RackStore();
      if(child != null) return child;
    }
    return null;
  }

  public Downtime get_Downtime()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      Downtime child = owner.get_Downtime();
      if(child != null) return child;
    }
    return null;
  }

  public Release get_Release()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      Release child = owner.get_Release();
      if(child != null) return child;
    }
    return null;
  }

  public PMLSettings get_PMLSettings()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      PMLSettings child = owner.get_PMLSettings();
      if(child != null) return child;
    }
    return null;
  }

  public ResourceTaskEnd get_ResourceTaskEnd()
  {
    SelectOutput owner = get_SelectOutput();
    if(owner != null){
      ResourceTaskEnd child = owner.get_ResourceTaskEnd();
      if(child != null) return child;
    }
    return null;
  }


  /**
   * Returns the population that contains this agent.
   */
  public com.miremex.engine.AgentList<? extends SelectOutputChecker_xjal> getPopulation()
  {
    // Narrows the inherited return type to populations of this checker type.
    return super.getPopulation();
  }

  /**
   * Convenience method for getting agents in range of radius from this agent.
   */
  public java.util.List<? extends SelectOutputChecker_xjal> agentsInRange(double radius)
  {
    // Same narrowing for agents found within the radius.
    return super.agentsInRange(radius);
  }



  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isLoggingToDB(com.miremex.engine.database.LoggingType loggingType){
    // Database logging is off for every logging type.
    return false;
  }

}
