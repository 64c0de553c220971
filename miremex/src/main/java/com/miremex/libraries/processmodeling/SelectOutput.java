/*
 * Implements a two-way routing block for a process flowchart: agents enter through an embedded
 * input block and leave through one of two embedded output blocks, True or False. When the input
 * block asks where to send an agent, evaluateChoice picks the side. It uses a random draw weighted
 * by probability() or, in the other mode, the result of condition(). The chosen output's exit hook
 * runs routeTrue or routeFalse, which fire the user callbacks, record the last side for the icon
 * and let an embedded checker confirm the choice. doCreate configures and creates the children in
 * a fixed order before mapping the block's flowchart ports onto theirs; start, finish and destroy
 * follow the same children.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Routes the agents coming to its input port into one of the two output ports (True or False),
 * either probabilistically, according to the route-to-True probability returned by
 * {@link #probability(Agent)}, or according to the value of {@link #condition(Agent)}.
 * 
 * <p> 
 * The mode is selected with the parameter {@link #conditionIsProbabilistic},
 * which is <code>true</code> by default.
 * </p>
 * 
 * <p> 
 * Via the parameter {@link #choiceIsVolatile} it is possible to specify that
 * the choice of the port (<code>True</code> or <code>False</code>) may be re-evaluated.
 * The default setting is <code>false</code>.
 * </p>
 */
public class SelectOutput<T extends Agent>
    extends DEBlockResCompatible
    implements ResourceCompatibleBlock
{
  /**
   * Route to True output probabilistically, according to the value of route-to-True probability calculated in {@link #probability(Agent)}
   */
  public boolean conditionIsProbabilistic;
  /**
   * Defines whether the output port must be chosen once an agent arrives at the block or
   * may be re-evaluated.
   */
  public boolean choiceIsVolatile;

  
  /**
   * Lazily built by getParameterNames and, being static, shared by every SelectOutput instance
   * once filled.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNames;
  /**
   * Built once per class from SelectOutput.class when the class loads; getElementDesciptors hands
   * out this same map.
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(SelectOutput.class); 

  /**
   * Side the most recent agent left through: true after routeTrue, false after routeFalse. Only
   * the icon markers read it, and it starts false, so the False marker is the one shown until an
   * agent goes True.
   */
  @MireMexInternalCodegenAPI
  private boolean lastExitTrue;

  /**
   * Default value of {@link #conditionIsProbabilistic}: true
   */
  @MireMexInternalCodegenAPI
  public boolean _conditionIsProbabilistic_DefaultValue_xjal(){
    // Used by setParametersToDefaultValues, so a block reset to defaults routes by probability.
    return true; }


  /**
   * Does nothing when the value is unchanged, so the change handler and onChange run only on a
   * real change; the handler receives the previous value.
   */
  public void set_conditionIsProbabilistic(boolean conditionIsProbabilistic) {
    if (conditionIsProbabilistic==this.conditionIsProbabilistic) return;
    boolean oldVal = this.conditionIsProbabilistic;
    this.conditionIsProbabilistic = conditionIsProbabilistic;
    onChange_conditionIsProbabilistic_xjal(oldVal);
    onChange();
  }
  /**
   * Runs the change handler with the current value passed as its argument.
   */
  protected void onChange_conditionIsProbabilistic() {
    onChange_conditionIsProbabilistic_xjal(conditionIsProbabilistic);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_conditionIsProbabilistic_xjal(boolean oldValue) {
    error(Messages.format(Messages.dL, "conditionIsProbabilistic"));
        selectOutputChecker_xjal.set_useProbabilities(conditionIsProbabilistic);
  }

  /**
   * Returns the route-to-True condition.
   * This method must return true if an agent must be routed to the port <b>True</b> of the block, and false - otherwise.
   * @param agent - the agent that is checked for correctness of the condition.
   */
  public boolean condition(T agent){
    
            // With this default and the deterministic mode, every agent is routed to False unless
            // the method is overridden.
            return false;
  }

  /**
   * Returns the route-to-True probability, used when {@link #conditionIsProbabilistic} is set.
   * @param agent - the agent that goes through this block.
   */
  public double probability(T agent){
    
            // With this default and the probabilistic mode, each agent goes to True with
            // probability 0.5, about half of them over many arrivals.
            return 0.5;
  }


  /**
   * Default value of {@link #choiceIsVolatile}: false
   */
  @MireMexInternalCodegenAPI
  public boolean _choiceIsVolatile_DefaultValue_xjal(){
    // Used by setParametersToDefaultValues, so by default the port choice is fixed once made.
    return false; }


  /**
   * Same pattern as set_conditionIsProbabilistic: a no-op on an equal value, otherwise store, run
   * the handler with the old value, then onChange.
   */
  public void set_choiceIsVolatile(boolean choiceIsVolatile) {
    if (choiceIsVolatile==this.choiceIsVolatile) return;
    boolean oldVal = this.choiceIsVolatile;
    this.choiceIsVolatile = choiceIsVolatile;
    onChange_choiceIsVolatile_xjal(oldVal);
    onChange();
  }
  protected void onChange_choiceIsVolatile() {
    onChange_choiceIsVolatile_xjal(choiceIsVolatile);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_choiceIsVolatile_xjal(boolean oldValue) {
    error(Messages.format(Messages.dL, "conditionIsVolatile"));
        selectOutputChecker_xjal.set_conditionIsVolatile(choiceIsVolatile);
  }

  /**
   * Code executed when an agent enters the block.
   * @param agent - agent that enters the block. 
   */
  public void onEnter(T agent){
    
  }

  /**
   * Code executed when agent exits  <b>True-port</b> of the block.
   * @param agent - agent that exits <b>True</b> port of the block.
   */
  public void onExitTrue(T agent){
    
  }

  /**
   * Code executed when agent exits <b>False-port</b> of the block.
   * @param agent - agent that exits <b>False</b> port of the block.
   */
  public void onExitFalse(T agent){
    
  }

  @Override
  public void setParametersToDefaultValues() {
    // The superclass resets its own parameters first; this block then restores true for
    // conditionIsProbabilistic and false for choiceIsVolatile, bypassing the setters so no change
    // handlers run.
    super.setParametersToDefaultValues();
    this.conditionIsProbabilistic = _conditionIsProbabilistic_DefaultValue_xjal();
    this.choiceIsVolatile = _choiceIsVolatile_DefaultValue_xjal();
  }

  @Override
  public boolean setParameter(java.lang.String property, Object value, boolean doOnChange) {
    // Dispatches on the parameter name. A value that is not a Boolean fails the cast with
    // ClassCastException, and null fails on unboxing with NullPointerException.
    switch(property) {
      case "conditionIsProbabilistic": { 
        // doOnChange picks the setter, which runs the change handlers, over a plain field write,
        // which does not.
        if (doOnChange) set_conditionIsProbabilistic((Boolean) value); else conditionIsProbabilistic = (Boolean) value;
        return true; } 
      case "choiceIsVolatile": { 
        if (doOnChange) set_choiceIsVolatile((Boolean) value); else choiceIsVolatile = (Boolean) value;
        return true; } 
    }
    // Names this block does not own are passed to the superclass.
    return super.setParameter(property, value, doOnChange);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(java.lang.String property) { 
    // The method's own type parameter T shadows the class's T; the caller's expected type decides
    // the unchecked cast of the boxed Boolean.
    switch(property) {
      //Primitive
      case "conditionIsProbabilistic": return (T) Boolean.valueOf(conditionIsProbabilistic);
      case "choiceIsVolatile": return (T) Boolean.valueOf(choiceIsVolatile);
    }
    return super.<T>getParameter(property);
  }
  
  @Override
  public String[] getParameterNames() {
      // Built on the first call only: the superclass names followed by the two local ones. If the
      // superclass returns [a, b], the cached array is [a, b, conditionIsProbabilistic,
      // choiceIsVolatile] for all later calls on any instance.
      if(parameterNames == null) {
          List<String> parameters = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
          parameters.add("conditionIsProbabilistic");
          parameters.add("choiceIsVolatile");
          parameterNames = parameters.toArray(new String[parameters.size()]);
      }
      return parameterNames;
  }

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() {
    return elementDescriptors;
  }

  @Override
  public String getNameOf(Agent embedded)
  {
    // Matches by identity against the embedded children; anything else is named by the superclass.
    if (embedded == input) return "input";
    if (embedded == outputT) return "outputT";
    if (embedded == outputF) return "outputF";
    if (embedded == selectOutputChecker_xjal) return "selectOutputChecker_xjal";
    return super.getNameOf(embedded);  // for other embedded agents and population
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(Agent embedded) {
    return super.getAnimationSettingsOf(embedded);
  }
  @Override
  public String getNameOf(AgentList<?> pop)
  {
    return super.getNameOf(pop);
  }

  @Override
  public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> pop) {
    return super.getAnimationSettingsOf(pop);
  }


  protected InputBlock<T> instantiate_input_xjal()
  {
    // The anonymous input block holds no routing logic of its own; each hook calls back into the
    // enclosing SelectOutput.
    return new InputBlock<T>(getEngine(),  this, null) {

      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType dbmlLoggingType) {
        return false;
      }

      public boolean forwardImmediatelyToOutput(T agent, boolean assign)
      {
        return SelectOutput.this.forwardImmediately(this, agent, assign);
      }

      public OutputBlock outputBlock(T agent, boolean contimeOnly)
      {
        // Where the agent goes is decided here, by evaluating the choice each time the input asks
        // for an output block.
        return SelectOutput.this.selectOutputBlock(this, agent, contimeOnly);
      }

      public void onCancelEnter(T agent, boolean forContinuousTime)
      {
        // Called when an entry is cancelled, so the checker can forget the choice already
        // evaluated for that agent.
        SelectOutput.this.cancelEnter(this, agent, forContinuousTime);
      }

      public boolean isCannotAccept()
      {
        return SelectOutput.this.isInputCannotAccept(this);
      }

    };
  }


  private void configureInput(InputBlock<T> component, TableInput row)
  {









  }


  @MireMexInternalCodegenAPI
  private void setInputSpeed(InputBlock<T> component, TableInput row) {


        // The embedded input moves agents at speed 10 in MPS units; setOutputTSpeed and
        // setOutputFSpeed use the same value.
        component.setSpeed(10, MPS);


  }

  protected OutputBlock<T> instantiate_outputT_xjal()
  {
    // Built in the same way as the input block: the anonymous output block forwards its hooks to
    // private methods of this class.
    return new OutputBlock<T>(getEngine(),  this, null) {

      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType dbmlLoggingType) {
        return false;
      }

      public boolean instantTransmissionFromInput()
      {
        return SelectOutput.this.instantTransmissionFromInputT(this);
      }

      public InputBlock inputBlock()
      {
        return SelectOutput.this.inputBlockT(this);
      }

      public void onExit(T agent)
      {
        // An agent leaving the True output triggers routeTrue, so the user callbacks run at exit
        // time, not at the moment of entry.
        SelectOutput.this.routeTrue(this, agent);
      }

    };
  }


  private void configureOutputT(OutputBlock<T> component, TableInput row)
  {






        // Both settings take the output block's own defaults; configureOutputF does the same for
        // the False side.
        component.pushProtocol = component._pushProtocol_DefaultValue_xjal();





        component.allowDisconnectedOutPort = component._allowDisconnectedOutPort_DefaultValue_xjal();




  }


  @MireMexInternalCodegenAPI
  private void setOutputTSpeed(OutputBlock<T> component, TableInput row) {


        component.setSpeed(10, MPS);


  }

  protected OutputBlock<T> instantiate_outputF_xjal()
  {
    // Mirror of instantiate_outputT_xjal for the False side, with the exit hook going to
    // routeFalse.
    return new OutputBlock<T>(getEngine(),  this, null) {

      @MireMexInternalCodegenAPI
      public boolean isLoggingToDB(LoggingType dbmlLoggingType) {
        return false;
      }

      public boolean instantTransmissionFromInput()
      {
        return SelectOutput.this.instantTransmissionFromInputF(this);
      }

      public InputBlock inputBlock()
      {
        return SelectOutput.this.inputBlockF(this);
      }

      public void onExit(T agent)
      {
        SelectOutput.this.routeFalse(this, agent);
      }

    };
  }


  private void configureOutputF(OutputBlock<T> component, TableInput row)
  {






        component.pushProtocol = component._pushProtocol_DefaultValue_xjal();





        component.allowDisconnectedOutPort = component._allowDisconnectedOutPort_DefaultValue_xjal();




  }


  @MireMexInternalCodegenAPI
  private void setOutputFSpeed(OutputBlock<T> component, TableInput row) {


        component.setSpeed(10, MPS);


  }

  protected SelectOutputChecker_xjal<T> instantiate_selectOutputChecker_xjal_xjal()
  {
    // The checker asks the block for three things: the probability array in probabilistic mode,
    // the expected exit number in deterministic mode, and a display name for an exit number.
    return new SelectOutputChecker_xjal<T>(getEngine(),  this, null) {


      public void calcProbabilitiesForCheck(T agent, double[] probabilities)
      {
        SelectOutput.this.calcProbabilities(this, agent, probabilities);
      }

      public int calcExitNumberForCheck(T agent)
      {
        return SelectOutput.this.calcExitNumber(this, agent);
      }

      public String exitNameFormatter(int exitNum)
      {
        return SelectOutput.this.exitName(this, exitNum);
      }

    };
  }


  private void configureChecker(SelectOutputChecker_xjal<T> component, TableInput row)
  {








        // Copies this block's current mode flags into the checker. doCreate calls this after the
        // parameters are set, so the checker starts with the values in effect at creation.
        component.useProbabilities = conditionIsProbabilistic;




        // Number of probabilities left at the checker's default; calcProbabilities fills only
        // index 0.
        component.nProbabilities = component._nProbabilities_DefaultValue_xjal();





        component.conditionIsVolatile = choiceIsVolatile;






        // The checker marks the block's own input port when it reports an error.
        component.portToMarkOnError = in;



  }


  @MireMexInternalCodegenAPI
  private void setCheckerEnvironment(SelectOutputChecker_xjal<T> component, TableInput row) {


        // The checker lives in this block's environment at the local origin.
        component.setEnvironment(this);
        component.setXYZ(0,0,0);


  }


  private boolean forwardImmediately(InputBlock<T> inBlock, T agent, boolean assign){
    // Every entering agent is forwarded at once; the block holds no agents of its own.
    return true;
  }


  private OutputBlock selectOutputBlock(InputBlock<T> inBlock, T agent, boolean isContTime){
    // evaluateChoice runs each time this is asked, and the isContTime flag does not change the
    // decision.
    return evaluateChoice(agent) ? outputT : outputF;
  }


  private void cancelEnter(InputBlock<T> inBlock, T agent, boolean isContTime){
    // the choice was evaluated, now it is dropped
    selectOutputChecker_xjal.dropEvaluatedChoice(agent);
  }


  private boolean isInputCannotAccept(InputBlock<T> inBlock){
    // Entry is refused only when both outputs are connected and cannot accept; if either side can
    // take the agent, the input stays open.
    return outputT.isConnectedCannotAccept() && outputF.isConnectedCannotAccept();
  }


  private boolean instantTransmissionFromInputT(OutputBlock<T> outBlockT){
    // Agents pass from input to the True output within the same step.
    return true;
  }


  private InputBlock inputBlockT(OutputBlock<T> outBlockT){
    // Both outputs pair with the single embedded input, which is what inputBlockF returns as well.
    return input;
  }


  private void routeTrue(OutputBlock<T> outBlockT, T agent){
    // The order is onEnter, then the recorded side, then the checker, then onExitTrue, so both
    // user callbacks run back to back only once the agent actually leaves.
    onEnter(agent);

    lastExitTrue = true;
    // 1 stands for True, matching calcExitNumber and exitName; the checker compares it with the
    // choice it recorded.
    selectOutputChecker_xjal.checkChoice(agent, 1);
    onExitTrue(agent);
  }


  private boolean instantTransmissionFromInputF(OutputBlock<T> outBlockF){
    return true;
  }


  private InputBlock inputBlockF(OutputBlock<T> outBlockF){
    return input;
  }


  private void routeFalse(OutputBlock<T> outBlockF, T agent){
    onEnter(agent);
    lastExitTrue = false;
    // 0 stands for False, the counterpart of the 1 used in routeTrue.
    selectOutputChecker_xjal.checkChoice(agent, 0);

    onExitFalse(agent);
  }


  private void calcProbabilities(SelectOutputChecker_xjal<T> selectOutputChecker_xjal, T agent, double[] probabilities){
    // Only index 0 is written, holding the route-to-True probability; any other slots keep their
    // existing values.
    probabilities[0] = probability(agent);
  }


  private int calcExitNumber(SelectOutputChecker_xjal<T> selectOutputChecker_xjal, T agent){
    // Maps the condition to exit numbers: true gives 1 and false gives 0.
    return condition(agent) ? 1 : 0;
  }


  private String exitName(SelectOutputChecker_xjal<T> selectOutputChecker_xjal, int exitNum){
    // Only 1 is named "true"; 0 and any other number give "false".
    return exitNum == 1 ? "true" : "false";
  }

  /**
   *
   * @see com.miremex.engine.Agent#toString()
   */
  @Override
  public String toString()
  {
    // Produces four lines: the full name, then the in, outT and outF ports, each after a prefix
    // taken from Messages.
    String res = getFullName() + ": SelectOutput" + "\n";
    res += Messages.format(Messages.dR) + in + "\n";
    res += Messages.format(Messages.dd) + outT + "\n";
    res += Messages.format(Messages.de) + outF;
    return res;
  }

  @MireMexInternalAPI
  @Override
  public InPort getInPort(Port<?, ?> outPort)
  {
    // Both output ports trace back to the single input's port; any other port, including the
    // input's own, gives null.
    if (outPort == outputT.out || outPort == outputF.out)
      return input.in;
    return null;
  }

  /**
   * Returns the count of the embedded input block.
   *
   * @return the count of the input block.
   */
    public int count() {
    // Delegates to the embedded input block, as countT and countF do for the two outputs.
    return input.count();
  }

  /**
   * Returns the count of the embedded block of the True output.
   *
   * @return the count of the True output block.
   */
    public int countT() {
    return outputT.count();
  }

  /**
   * Returns the count of the embedded block of the False output.
   *
   * @return the count of the False output block.
   */
    public int countF() {
    return outputF.count();
  }

  /**
   * Only one of the user methods is called per evaluation, never both.
   */
  private boolean evaluateChoice(T agent) {
    boolean condition;
    
    if (conditionIsProbabilistic) {
            double prob = probability(agent);
      // The probability is registered with the checker before the draw, so the checker has the
      // expected value for the agent even when the draw goes False.
      selectOutputChecker_xjal.registerProbabilities(agent, prob);
      // randomTrue returns true with the given probability; with prob 0.3 about 30 of 100 agents
      // go True.
      condition = randomTrue(prob);
    }
    else
            condition = condition(agent);
        
    return condition;
  }

  /**
   * Returns the current model time
   *
   * @return the current model time on the engine
   */
  private double currentTime() {
    return time();
  }


  @Override
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String,ViewArea> result) {
    if (result != null) {
      // A null map means the caller only wants the count, so nothing is stored.
      result.put("_origin_VA", _origin_VA);
    }
    // The block has one view area of its own, _origin_VA, added to whatever the superclass
    // reports.
    return 1 + super.getViewAreas(result);
  }

  /**
   * Returns whether a public presentation is defined for this agent.
   */
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined(){
    return false;
  }

  /**
   * Returns true if the embedded object is automatically added to the presentation of the model.
   */
  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent)
  {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }


  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDX_xjal(){return new double[]{0.0, 13.0, 26.0, 13.0};}


  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDY_xjal(){return new double[]{0.0, -13.0, 0.0, 13.0};}


  @MireMexInternalCodegenAPI
  protected static final double[] _iconBackground_pointsDZ_xjal(){return new double[]{0.0, 0.0, 0.0, 0.0};}


  @MireMexInternalCodegenAPI
  protected static final double[] _iconLastRouteF_pointsDX_xjal(){return new double[]{0.0, 7.0, 7.0};}


  @MireMexInternalCodegenAPI
  protected static final double[] _iconLastRouteF_pointsDY_xjal(){return new double[]{0.0, 0.0, 7.0};}


  @MireMexInternalCodegenAPI
  protected static final double[] _iconLastRouteF_pointsDZ_xjal(){return new double[]{0.0, 0.0, 0.0};}

  @MireMexInternalCodegenAPI
  private void addLevelElements(){
    // No extra elements are added to the level; its contents come from the presentation groups
    // built in doCreate.
    level.addAll(new LevelElement[0]);
  }

  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shape_xjal, int shapePart_xjal, double x_xjal, double y_xjal) { 
    switch(shape_xjal) { 
      // Clicking the info group always hides the counters.
      case _iconInfo: { final ShapeGroup shape = this.iconInfo;
         { 
        setCountersVisible(false);; } 
      } break; 
      case _iconBackground: { final ShapePolyLine shape = this.iconBackground;
         { 
        // Clicking the diamond toggles the counters, so a second click hides them again.
        if (!isCountersVisible()) setCountersVisible(true);
        else setCountersVisible(false);; } 
      } break; 
      default: 
        // Shape IDs not handled here go to the superclass; the two handled cases return false.
        return super.onShapeClick(shape_xjal, shapePart_xjal, x_xjal, y_xjal); 
    } 
    return false; 
  } 

  // icon: elements 
  protected ShapeText iconInfoIn; 
  protected ShapeText iconInfoOutT; 
  protected ShapeText iconInfoOutF; 
  protected ShapeGroup iconInfo; 
  protected ShapePolyLine iconBackground; 
  protected ShapePolyLine iconLastRouteF; 
  protected ShapeLine iconLastRouteT; 

  // level: base elements 
  protected Level level; 

  // presentation: 
  protected ShapeTopLevelPresentationGroup presentation;

  // icon 
  protected ShapeModelElementsGroup icon; 


  @MireMexInternalCodegenAPI
  private void updateInCount(ShapeText shape_xjal) { 
    // Position and text are reset on every refresh, so the coordinates given when the shape is
    // constructed are replaced by (0, 0) relative to the info group.
    shape_xjal.setX(0.0);
    shape_xjal.setY(0.0);
    shape_xjal.setText(in.count());
  } 


  @MireMexInternalCodegenAPI
  private void updateOutTCount(ShapeText shape_xjal) { 
    // Placed 20 units to the right of the input count and shows how many agents have passed outT.
    shape_xjal.setX(20.0);
    shape_xjal.setY(0.0);
    shape_xjal.setText(outT.count());
  } 


  @MireMexInternalCodegenAPI
  private void updateOutFCount(ShapeText shape_xjal) { 
    // Placed below the other two counts and shows how many agents have passed outF.
    shape_xjal.setX(8.0);
    shape_xjal.setY(10.0);
    shape_xjal.setText(outF.count());
  } 


  @MireMexInternalCodegenAPI
  private void updateIconInfoVisibility(ShapeGroup shape_xjal) { 
    // The whole counter group follows the counters-visible flag toggled by clicks on the
    // background.
    shape_xjal.setVisible(isCountersVisible());
  } 


  @MireMexInternalCodegenAPI
  private void updateIconBackground(ShapePolyLine shape_xjal) { 
    // The fill shows an active color while the input port has counted agents.
    shape_xjal.setFillColor(BlockIcons.activityColor(this.in.count()>0));
  } 


  @MireMexInternalCodegenAPI
  private void updateLastRouteF(ShapePolyLine shape_xjal) { 
    // Visible only when agents have entered and the last exit was False; the line color is set
    // only while it is shown.
    boolean _v_xjal = in.count()>0 && !lastExitTrue; 
    shape_xjal.setVisible(_v_xjal);
    if (_v_xjal) {
      shape_xjal.setLineColor(BlockIcons.exitMarkerLine);
    }
  } 


  @MireMexInternalCodegenAPI
  private void updateLastRouteT(ShapeLine shape_xjal) { 
    // Counterpart of updateLastRouteF: shown when agents have entered and the last exit was True,
    // so at most one marker is visible at a time.
    boolean _v_xjal = in.count()>0 && lastExitTrue; 
    shape_xjal.setVisible(_v_xjal);
    if (_v_xjal) {
      shape_xjal.setColor(BlockIcons.exitMarkerLine);
    }
  } 


  // levels: 
  public Level[] getLevels() { return levels; } 

  /**
   * Set by createLevel to a one-element array holding level.
   */
  private Level[] levels;

  @MireMexInternalCodegenAPI
  private void createIconShapes() {
    // Each icon shape overrides updateDynamicProperties to run this block's update method before
    // the superclass, so counts, colors and visibility are recomputed on every refresh.
    iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0, -6.0, 0.0, 0.0, ColorConstants.blue, "0",
          _iconInfoIn_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateInCount(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutT = new ShapeText(SHAPE_DRAW_2D, true, 11.0, -6.0, 0.0, 0.0, ColorConstants.blue, "0",
          _iconInfoOutT_Font, ALIGNMENT_LEFT) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateOutTCount(this);
        super.updateDynamicProperties();
      }
    };
    iconInfoOutF = new ShapeText(SHAPE_DRAW_2D, true, 13.0, -4.0, 0.0, 0.0, ColorConstants.blue, "0",
          _iconInfoOutF_Font, ALIGNMENT_RIGHT) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateOutFCount(this);
        super.updateDynamicProperties();
      }
    };
    // The four-vertex diamond is placed at (57, 50) and filled. Clicks on it are routed to
    // onShapeClick with the _iconBackground ID.
    iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 57.0, 50.0, 0.0, null, _iconBackground_Fill_Color, 4,
          _iconBackground_pointsDX_xjal(), _iconBackground_pointsDY_xjal(), _iconBackground_pointsDZ_xjal(),
          false, 10.0, 1.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateIconBackground(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(double x_xjal, double y_xjal) {
        return SelectOutput.this.onShapeClick(_iconBackground, 0, x_xjal, y_xjal);
      }
    };
    // Built with no line or fill color; updateLastRouteF sets the line color whenever the marker
    // is shown.
    iconLastRouteF = new ShapePolyLine(SHAPE_DRAW_2D, true, 63.0, 50.0, 0.0, null, null, 3,
          _iconLastRouteF_pointsDX_xjal(), _iconLastRouteF_pointsDY_xjal(), _iconLastRouteF_pointsDZ_xjal(),
          false, 10.0, 2.0, LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateLastRouteF(this);
        super.updateDynamicProperties();
      }
    };
    iconLastRouteT = new ShapeLine(SHAPE_DRAW_2D, true, 63.0, 50.0, 0.0, null, 14.0, 0.0, 0.0, 2.0, 10.0,
          LINE_STYLE_SOLID) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateLastRouteT(this);
        super.updateDynamicProperties();
      }
    };
  }

  @MireMexInternalCodegenAPI
  private void createIconInfo() {
    // The group references the three text shapes, so createIconShapes must have run first;
    // instantiateChildren does this through createLevel before doCreate calls this method.
    iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 60.0, 50.0, 0.0, 0.0,
          new Object[] { iconInfoIn, iconInfoOutT, iconInfoOutF }) {
      @Override
      public void updateDynamicProperties() {
        SelectOutput.this.updateIconInfoVisibility(this);
        super.updateDynamicProperties();
      }

      @MireMexInternalCodegenAPI
      public boolean onClick(double x_xjal, double y_xjal) {
        // Clicks anywhere on the group reach onShapeClick as _iconInfo.
        return SelectOutput.this.onShapeClick(_iconInfo, 0, x_xjal, y_xjal);
      }
    };
  }

  private void createLevel() {
    // The level is created before the icon shapes, which createIconShapes then builds.
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true); 
    levels = new Level[] {level};
    createIconShapes();
  }

  // MireMex WB constants 

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10 );

  /**
   * All three counters share one 10-point SansSerif plain font object.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOutT_Font = _iconInfoIn_Font;

  @MireMexInternalCodegenAPI
  protected static final Font _iconInfoOutF_Font = _iconInfoIn_Font;

  protected static final Color _iconBackground_Fill_Color = new Color(0xFF529FD3, true);

  /**
   * Shape IDs matched by onShapeClick; _SHAPE_NEXT_ID_xjal is one past the last, 7.
   */
  @MireMexInternalCodegenAPI
  protected static final int _iconInfoIn = 1;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOutT = 2;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfoOutF = 3;

  @MireMexInternalCodegenAPI
  protected static final int _iconInfo = 4;

  @MireMexInternalCodegenAPI
  protected static final int _iconBackground = 5;

  @MireMexInternalCodegenAPI
  protected static final int _iconLastRouteF = 6;

  @MireMexInternalCodegenAPI
  protected static final int _iconLastRouteT = 7;

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 8;

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 0;


  // agent fields: 

  /**
   * Input port, from which an agent enters the block
   */

  public FlowchartMappedPort in = new FlowchartMappedPort(this);

  // embedded objects: 

  /**
   * Embedded output block of the True port
   */
  @MireMexInternalAPI
  public OutputBlock<T> outputT;
  
  /**
   * Embedded output block of the False port
   */
  @MireMexInternalAPI
  public OutputBlock<T> outputF;

  /**
   * Output port, from which an agent leaves the block when routed to <b>True</b>
   */

  public FlowchartMappedPort outT = new FlowchartMappedPort(this);
 
  /**
   * Embedded input block
   */
  @MireMexInternalAPI
  public InputBlock<T> input;
  /**
   * Output port, from which an agent leaves the block when routed to <b>False</b>
   */

  public FlowchartMappedPort outF = new FlowchartMappedPort(this);

  /**
   * Embedded checker of the choices made by the block
   */
  @MireMexInternalAPI
  public SelectOutputChecker_xjal<T> selectOutputChecker_xjal;

  // agent "origin" viewarea field: 

  /**
   * Origin view area of this agent
   */
  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);

  @Override
  public AgentList<? extends SelectOutput> getPopulation() {
    return super.getPopulation();
  }

  @Override
  public List<? extends SelectOutput> agentsInRange(double range) {
    return super.agentsInRange(range);
  }

  /**
   * Returns the name of the given flowchart port
   */
  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> flowchartPort)
  {
    if (flowchartPort == in) return "in";
    if (flowchartPort == outT) return "outT";
    if (flowchartPort == outF) return "outF";
    return super.getNameOf(flowchartPort);
  }

  /**
   * Constructor
   */
  public SelectOutput(Engine env, Agent owner, AgentList<? extends SelectOutput> pop) {
    // Embedded blocks and icon shapes are instantiated right after the superclass constructor,
    // before doCreate configures them.
    super(env, owner, pop);
    instantiateChildren();

  }

  /**
   * Called when the owner of the agent changes.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    // initDerived has an empty body, so this adds nothing beyond the superclass behavior.
    initDerived();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void instantiateBaseStructure_xjal() {
    // The no-argument and parameter constructors do not call instantiateChildren themselves; this
    // override creates the embedded blocks and icon after the superclass builds its base
    // structure.
    super.instantiateBaseStructure_xjal();
    instantiateChildren();
  }

  @MireMexInternalCodegenAPI
  private void instantiateChildren()
  {
      // Children come first, because createLevel and the later doCreate steps refer to them.
      this.input = instantiate_input_xjal();
      this.outputT = instantiate_outputT_xjal();
      this.outputF = instantiate_outputF_xjal();
      this.selectOutputChecker_xjal = instantiate_selectOutputChecker_xjal_xjal();
    createLevel();
    initDerived();
  }

  @MireMexInternalCodegenAPI
  private void initDerived()
  {
  }

  /**
   * Constructor
   */
  public SelectOutput()
  {
  }

  public SelectOutput(
      boolean conditionIsProbabilistic, boolean choiceIsVolatile)
  {
    // Fields are written directly after marking the parameters as set, so no change handlers run.
    markParametersAreSet();
    this.conditionIsProbabilistic = conditionIsProbabilistic;
    this.choiceIsVolatile = choiceIsVolatile;
  }

  @MireMexInternalCodegenAPI
  private void preCreate()
  {
  }

  /**
   * Creates the embedded objects and the presentation of the agent.
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doCreate() {
    // The superclass creates first; then the icon group, the level contents and the presentation
    // are built before the embedded blocks are configured.
    super.doCreate();
    preCreate();
    initPlainVariables();
    
    // Fetches the root model's custom object under this key, with a factory that creates an empty
    // LinkedHashMap if none is stored.
    Map<String, Object> map_xjal = (Map<String, Object>)(getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>()));
    createIconInfo();
    addLevelElements();
    // Initialized after addLevelElements so the level holds its final element set.
    level.initialize();

    // create presentation 
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0
          , new Object[] { level } 
          );
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
      

    preCreate();
    // The icon groups the info texts, the diamond and both route markers, using descriptors read
    // from the element property; the offsets 50 and 40 are applied after construction.
    icon = new ShapeModelElementsGroup(
          this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.SelectOutput.icon", "modelElementDescriptors")
          , new Object[] { iconInfo, iconBackground, iconLastRouteF, iconLastRouteT } 
          );

      double _xjal_offset_x_xjal = 50.0;
      double _xjal_offset_y_xjal = 40.0;
      icon.setIconOffsets(_xjal_offset_x_xjal, _xjal_offset_y_xjal);
    
    // Properties 
    setupSpace(500,500,0.0);
    // The space is 500 by 500, steps are off, and both the network and the layout are
    // user-defined, so nothing is placed automatically.
    disableSteps();
    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);


    // Each child is configured, given its speed and then created as embedded, in the order input,
    // True output, False output, checker. The checker copies the mode flags during its configure
    // step.
    configureInput(input, null);
                        
    setInputSpeed(input, null);
    
    input.createAsEmbedded();
    configureOutputT(outputT, (TableInput)null);
    
                
    setOutputTSpeed(outputT, (TableInput)null);
    
    outputT.createAsEmbedded();
    configureOutputF(outputF, (TableInput)null);
    
                        
    setOutputFSpeed(outputF, (TableInput)null);
    
    outputF.createAsEmbedded();
    configureChecker(selectOutputChecker_xjal, (TableInput)null);
        
                        
    setCheckerEnvironment(selectOutputChecker_xjal, (TableInput)null);
    
    selectOutputChecker_xjal.createAsEmbedded();

    // outPort & inPort handler

    outT.map(outputT.out);
    outF.map(outputF.out);
    in.map(input.in);
    setupInitialConditions_xjal(SelectOutput.class);
    finishCreate();
  }

  /**
   * invoked after the agent is created with all the created structures and embedded objects
   */
  @MireMexInternalCodegenAPI
  private void finishCreate()
  {
  }

  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // The speed of 1/60 MPS, about 0.0167, is applied only when the extension is both a
    // spatial-metrics and a space-type extension and this agent's current spatial-metrics
    // extension is not a space-type one.
    if ((ext instanceof ExtAgentWithSpatialMetrics) && (ext instanceof ExtWithSpaceType) && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(1/60.0,MPS);
  }

  @Override
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();
                    // Children start in the same order they were created.
                    input.startAsEmbedded();
                outputT.startAsEmbedded();
                outputF.startAsEmbedded();
                selectOutputChecker_xjal.startAsEmbedded();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    initPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void initPlainVariables() {
  }

  //=============================== <tools> ===================================

  public Seize get_Seize(){
    // Only the direct owner is checked; a Seize further up is not found.
    Agent owner = getOwner();
    if (owner instanceof Seize) {
      return (Seize)owner;
    }
    return null;
  }

  public Release get_Release(){
    Agent owner = getOwner();
    if (owner instanceof Release) {
      return (Release)owner;
    }
    // When the owner is not a Release, an owning ResourceTaskEnd is asked for its Release.
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      Release _release_xjal = _taskEnd_xjal.get_Release();
      if (_release_xjal != null) {
        return _release_xjal;
      }
    }
    return null;
  }

  public ResourceTaskEnd get_ResourceTaskEnd(){
    Agent owner = getOwner();
    if (owner instanceof ResourceTaskEnd) {
      return (ResourceTaskEnd)owner;
    }
    return null;
  }

  public RackPick get_RackPick(){
    // The sources are tried in order: the direct owner, then the Seize, Release and
    // ResourceTaskEnd links, and the first non-null result wins.
    Agent owner = getOwner();
    if (owner instanceof RackPick) {
      return (RackPick)owner;
    }
    Seize _seize_xjal = get_Seize();
    if (_seize_xjal != null) {
      RackPick _pick_xjal = _seize_xjal.get_RackPick();
      if (_pick_xjal != null) {
        return _pick_xjal;
      }
    }
    Release _release_xjal = get_Release();
    if (_release_xjal != null) {
      RackPick _pick_xjal = _release_xjal.get_RackPick();
      if (_pick_xjal != null) {
        return _pick_xjal;
      }
    }
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      RackPick _pick_xjal = _taskEnd_xjal.get_RackPick();
      if (_pick_xjal != null) {
        return _pick_xjal;
      }
    }
    return null;
  }

  public RackStore get_RackStore(){
    // Same search order as get_RackPick, for RackStore.
    Agent owner = getOwner();
    if (owner instanceof RackStore) {
      return (RackStore)owner;
    }
    Seize _seize_xjal = get_Seize();
    if (_seize_xjal != null) {
      RackStore _store_xjal = _seize_xjal.get_RackStore();
      if (_store_xjal != null) {
        return _store_xjal;
      }
    }
    Release _release_xjal = get_Release();
    if (_release_xjal != null) {
      RackStore _store_xjal = _release_xjal.get_RackStore();
      if (_store_xjal != null) {
        return _store_xjal;
      }
    }
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      RackStore _store_xjal = _taskEnd_xjal.get_RackStore();
      if (_store_xjal != null) {
        return _store_xjal;
      }
    }
    return null;
  }

  public Assembler get_Assembler(){
    // Same search order as get_RackPick, for Assembler.
    Agent owner = getOwner();
    if (owner instanceof Assembler) {
      return (Assembler)owner;
    }
    Seize _seize_xjal = get_Seize();
    if (_seize_xjal != null) {
      Assembler _assembler_xjal = _seize_xjal.get_Assembler();
      if (_assembler_xjal != null) {
        return _assembler_xjal;
      }
    }
    Release _release_xjal = get_Release();
    if (_release_xjal != null) {
      Assembler _assembler_xjal = _release_xjal.get_Assembler();
      if (_assembler_xjal != null) {
        return _assembler_xjal;
      }
    }
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      Assembler _assembler_xjal = _taskEnd_xjal.get_Assembler();
      if (_assembler_xjal != null) {
        return _assembler_xjal;
      }
    }
    return null;
  }

  public Downtime get_Downtime(){
    // Same search order as get_RackPick, for Downtime.
    Agent owner = getOwner();
    if (owner instanceof Downtime) {
      return (Downtime)owner;
    }
    Seize _seize_xjal = get_Seize();
    if (_seize_xjal != null) {
      Downtime _downtime_xjal = _seize_xjal.get_Downtime();
      if (_downtime_xjal != null) {
        return _downtime_xjal;
      }
    }
    Release _release_xjal = get_Release();
    if (_release_xjal != null) {
      Downtime _downtime_xjal = _release_xjal.get_Downtime();
      if (_downtime_xjal != null) {
        return _downtime_xjal;
      }
    }
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      Downtime _downtime_xjal = _taskEnd_xjal.get_Downtime();
      if (_downtime_xjal != null) {
        return _downtime_xjal;
      }
    }
    return null;
  }

  public Service get_Service(){
    // The direct owner is not checked here; the Service is found only through a Seize, Release or
    // ResourceTaskEnd.
    Seize _seize_xjal = get_Seize();
    if (_seize_xjal != null) {
      Service _service_xjal = _seize_xjal.get_Service();
      if (_service_xjal != null) {
        return _service_xjal;
      }
    }
    Release _release_xjal = get_Release();
    if (_release_xjal != null) {
      Service _service_xjal = _release_xjal.get_Service();
      if (_service_xjal != null) {
        return _service_xjal;
      }
    }
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      Service _service_xjal = _taskEnd_xjal.get_Service();
      if (_service_xjal != null) {
        return _service_xjal;
      }
    }
    return null;
  }

  public PMLSettings get_PMLSettings(){
    // The search goes only through the Release and ResourceTaskEnd links; an owning Seize is not
    // consulted.
    Release _release_xjal = get_Release();
    if (_release_xjal != null) {
      PMLSettings _settings_xjal = _release_xjal.get_PMLSettings();
      if (_settings_xjal != null) {
        return _settings_xjal;
      }
    }
    ResourceTaskEnd _taskEnd_xjal = get_ResourceTaskEnd();
    if (_taskEnd_xjal != null) {
      PMLSettings _settings_xjal = _taskEnd_xjal.get_PMLSettings();
      if (_settings_xjal != null) {
        return _settings_xjal;
      }
    }
    return null;
  }

  //=============================== </tools> ==================================

  @Override
  public List<Object> getEmbeddedObjects()
  {
    List<Object> result = super.getEmbeddedObjects();
    // A null list from the superclass is replaced, and the four children are appended in creation
    // order.
    if (result == null) result = new LinkedList<Object>();
    result.add(input);
    result.add(outputT);
    result.add(outputF);
    result.add(selectOutputChecker_xjal);
    return result;
  }

  /**
   * Destructor
   */
  @MireMexInternalCodegenAPI
  @Override
  public void onDestroy()
  {
    // The three flowchart ports are released first, then the embedded blocks, and only then the
    // superclass.
    in.onDestroy();
    outT.onDestroy();
    outF.onDestroy();
    input.onDestroy();
    outputT.onDestroy();
    outputF.onDestroy();
    selectOutputChecker_xjal.onDestroy();
    super.onDestroy();
  }

  @MireMexInternalCodegenAPI
  @Override
  public void doFinish() {
    // Unlike onDestroy, the superclass finishes before the children do.
    super.doFinish();
        input.doFinish();
        outputT.doFinish();
        outputF.doFinish();
        selectOutputChecker_xjal.doFinish();
  }

  @MireMexInternalLibraryAPI
  public boolean isPortStateAnimated()
  {
    // The block does not animate the state of its ports.
    return false;
  }

}
