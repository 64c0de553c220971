/*
 * Routes pedestrian agents to one of five exits through a chain of embedded process blocks. The
 * outer in port feeds a transfer block, which feeds an inner select block whose choice is
 * delegated back here; five exit blocks have their out ports mapped to out1 through out5. The exit
 * depends on type: the first true of four conditions (else exit 5), a user exit number in 1..5, or
 * a weighted random draw over five probabilities. Agents in a group get their exit through a group
 * choice manager, registered when the transfer accepts them and released on entry to the select
 * block or on cancel. An embedded checker gets the same probabilities and exit numbers and is
 * asked to check each exit an agent leaves by while choice tracking is on. The rest builds the
 * icon, live counters and levels, and takes the embedded blocks through create, start, finish and
 * destroy.
 */
package com.miremex.libraries.pedestrian;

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
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.UtilitiesCollection;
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
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;
import com.miremex.libraries.processmodeling.SelectOutputChecker_xjal;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the agent type T that flows through the block; getInPort provides the
 * ResourceCompatibleBlock part.
 */
public class PedSelectOutput<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock {
/**
 * How exits are chosen. selectOutput and evaluateExitNumber read it on every choice, and
 * initPlainVariables and configureChecker read it at creation. set_type reports an error, so it is
 * meant to stay fixed after create.
 */
public Type type ;
/**
 * Passed to the checker as conditionIsVolatile and, with type, decides trackChoices. It is not
 * passed to the inner select block, which configureInBlock always marks volatile.
 */
public boolean choiceIsVolatile ;
@MireMexInternalCodegenAPI 
 private static String[] parameterNames ;
/**
 * These alias the enum values so the code and callers can write TYPE_... without the Type prefix.
 */
public static final Type TYPE_CONDITIONS=Type.TYPE_CONDITIONS;
public static final Type TYPE_PROBABILITIES=Type.TYPE_PROBABILITIES;
public static final Type TYPE_EXIT_NUMBER=Type.TYPE_EXIT_NUMBER;
/**
 * Holds the exit choices of grouped agents. It listens to the settings' group manager from
 * loadSettings until dispose.
 */
private final PedGroupChoiceManager<T,SelectOutputOut> choiceManager= new PedGroupChoiceManager<>();
/**
 * Scratch buffer of five weights, allocated in initPlainVariables and overwritten by each
 * probability-based choice; index i holds the weight of exit i+1.
 */
private double[] probabilities ;
/** whether the chosen exits are verified by the checker */
private boolean trackChoices ;
/**
 * The exit blocks in order, filled in doCreate. selectOutput maps exit number k to index k-1, so
 * this list must be filled before the first choice.
 */
private ArrayList<SelectOutputOut>exitOutputs = new ArrayList<>();
/**
 * Grouped agents whose exit was computed through choiceManager and not yet checked on leaving.
 * Being a set, adding an agent twice keeps one entry.
 */
private LinkedHashSet<T>pendingAgents = new LinkedHashSet<>();
/**
 * Built once per class from the descriptors of PedSelectOutput and returned by
 * getElementDesciptors.
 */
@MireMexInternalCodegenAPI private static Map<String,IElementDescriptor>elementDescriptors = createElementDescriptors(PedSelectOutput.class);
@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal =0;
/**
 * Inner select block; its choice and onEnter callbacks come back into this block.
 */
public SelectOutputIn<T>inBlock ;
/**
 * Exit blocks 1 to 5. Each is linked back to inBlock in its configureOutBlock method, and its out
 * port is mapped to the matching outer port.
 */
public SelectOutputOut<T>outBlock1 ;
public SelectOutputOut<T>outBlock2 ;
public SelectOutputOut<T>outBlock3 ;
public SelectOutputOut<T>outBlock4 ;
public SelectOutputOut<T>outBlock5 ;
/**
 * Transfer block behind the outer in port; its enter and cancel callbacks register and release
 * group choices.
 */
public PlainTransfer<T>enter ;
/**
 * Checker fed from forwardProbabilities and forwardExitNumber; checkExitChoice asks it to check
 * each actual exit.
 */
@MireMexInternalAPI public SelectOutputChecker_xjal<T>selectOutputChecker_xjal ;
@MireMexInternalCodegenAPI protected static final Font _ParametersLabel1_Font =new Font("SansSerif",Font.BOLD,16);
@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel1_Font =_ParametersLabel1_Font;
@MireMexInternalCodegenAPI protected static final Font _VariablesLabel1_Font =_ParametersLabel1_Font;
@MireMexInternalCodegenAPI protected static final Font _text5_Font =new Font("SansSerif",Font.BOLD,14);
@MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font =new Font("SansSerif",Font.PLAIN,10);
@MireMexInternalCodegenAPI protected static final Font _iconInfoOut1_Font =_iconInfoIn_Font;
@MireMexInternalCodegenAPI protected static final Font _iconInfoOut2_Font =_iconInfoIn_Font;
@MireMexInternalCodegenAPI protected static final Font _iconInfoOut3_Font =_iconInfoIn_Font;
@MireMexInternalCodegenAPI protected static final Font _iconInfoOut4_Font =_iconInfoIn_Font;
@MireMexInternalCodegenAPI protected static final Font _iconInfoOut5_Font =_iconInfoIn_Font;
/**
 * The Color(int, true) form takes the int as packed ARGB, alpha included.
 */
protected static final Color _roundRectangle_Fill_Color =new Color(1838861618,true);
protected static final Color _iconBackground_Fill_Color =new Color(-13714642,true);
/**
 * Shape ids used by onShapeClick. The iconInfo and iconBackground onClick overrides pass 16 and 21
 * as literals, which must stay equal to _iconInfo and _iconBackground.
 */
@MireMexInternalCodegenAPI protected static final int _ParametersLabel1 =2;
@MireMexInternalCodegenAPI protected static final int _FunctionsLabel1 =3;
@MireMexInternalCodegenAPI protected static final int _VariablesLabel1 =4;
@MireMexInternalCodegenAPI protected static final int _roundRectangle1 =5;
@MireMexInternalCodegenAPI protected static final int _roundRectangle =6;
@MireMexInternalCodegenAPI protected static final int _text5 =7;
@MireMexInternalCodegenAPI protected static final int _group2 =8;
@MireMexInternalCodegenAPI protected static final int _iconFakeShape =9;
@MireMexInternalCodegenAPI protected static final int _iconInfoIn =10;
@MireMexInternalCodegenAPI protected static final int _iconInfoOut1 =11;
@MireMexInternalCodegenAPI protected static final int _iconInfoOut2 =12;
@MireMexInternalCodegenAPI protected static final int _iconInfoOut3 =13;
@MireMexInternalCodegenAPI protected static final int _iconInfoOut4 =14;
@MireMexInternalCodegenAPI protected static final int _iconInfoOut5 =15;
@MireMexInternalCodegenAPI protected static final int _iconInfo =16;
@MireMexInternalCodegenAPI protected static final int _iconLine1 =17;
@MireMexInternalCodegenAPI protected static final int _iconLine2 =18;
@MireMexInternalCodegenAPI protected static final int _iconLine3 =19;
@MireMexInternalCodegenAPI protected static final int _iconLine4 =20;
@MireMexInternalCodegenAPI protected static final int _iconBackground =21;
@MireMexInternalCodegenAPI protected static final int _oval =22;
@MireMexInternalCodegenAPI protected static final int _polyline =23;
@MireMexInternalCodegenAPI protected static final int _polyline1 =24;
@MireMexInternalCodegenAPI protected static final int _polyline2 =25;
@MireMexInternalCodegenAPI protected static final int _iconMnemonic =26;
/**
 * One past the highest shape id used here.
 */
@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal =27;
protected ShapeText ParametersLabel1 ;
protected ShapeText FunctionsLabel1 ;
protected ShapeText VariablesLabel1 ;
protected ShapeRoundedRectangle roundRectangle1 ;
protected ShapeRoundedRectangle roundRectangle ;
protected ShapeText text5 ;
protected ShapeGroup group2 ;
protected ShapeLine iconFakeShape ;
protected ShapeText iconInfoIn ;
protected ShapeText iconInfoOut1 ;
protected ShapeText iconInfoOut2 ;
protected ShapeText iconInfoOut3 ;
protected ShapeText iconInfoOut4 ;
protected ShapeText iconInfoOut5 ;
protected ShapeGroup iconInfo ;
protected ShapePolyLine iconLine1 ;
protected ShapeLine iconLine2 ;
protected ShapeLine iconLine3 ;
protected ShapeLine iconLine4 ;
protected ShapePolyLine iconBackground ;
protected ShapeOval oval ;
protected ShapePolyLine polyline ;
protected ShapePolyLine polyline1 ;
protected ShapePolyLine polyline2 ;
protected ShapeGroup iconMnemonic ;
protected Level level1 ;
private Level[]levels ;
/**
 * Outer ports. doCreate maps in to enter.in and out1..out5 to the out ports of the exit blocks.
 */
public FlowchartMappedPort in =new FlowchartMappedPort(this);
public FlowchartMappedPort out5 =new FlowchartMappedPort(this);
public FlowchartMappedPort out1 =new FlowchartMappedPort(this);
public FlowchartMappedPort out3 =new FlowchartMappedPort(this);
public FlowchartMappedPort out2 =new FlowchartMappedPort(this);
public FlowchartMappedPort out4 =new FlowchartMappedPort(this);
/**
 * Default for type, applied by setParametersToDefaultValues.
 */
@MireMexInternalCodegenAPI public Type _type_DefaultValue_xjal (){return TYPE_PROBABILITIES;}
/**
 * Returns at once for an unchanged value. Otherwise it stores the value, runs the change hook with
 * the previous value, then the generic onChange. trackChoices is not recomputed here.
 */
public void set_type(Type type){
 if (type==this.type)return;
 Type old_type=this.type;
 this.type = type;
 onChange_type_xjal(old_type);
 onChange();
}
/**
 * Passes the current value as the old one; the hook reads this.type and does not use its argument.
 */
protected void onChange_type(){
 onChange_type_xjal(type);
}
/**
 * Reports that type cannot change while running, then sets the checker's useProbabilities from the
 * new type, the same rule configureChecker applies at creation.
 */
@MireMexInternalCodegenAPI protected void onChange_type_xjal(Type old_type){
 error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("type"));
 SelectOutputChecker_xjal this_checker_xjal=selectOutputChecker_xjal;
 boolean useProbabilities = this.type==TYPE_PROBABILITIES;
 this.selectOutputChecker_xjal.set_useProbabilities(useProbabilities);
}
/**
 * Condition hooks for TYPE_CONDITIONS, tried in order 1 to 4 by evaluateExitNumber. All return
 * false here, so with these bodies every agent goes to exit 5.
 */
public boolean condition1(T agent){
 return false;
}
public boolean condition2(T agent){
 return false;
}
public boolean condition3(T agent){
 return false;
}
public boolean condition4(T agent){
 return false;
}
/**
 * Weight hooks for TYPE_PROBABILITIES, copied into the probabilities buffer by
 * computeProbabilities. At 0.2 each, every exit gets an equal share.
 */
public double probability1(T agent){
 return 0.2;}
public double probability2(T agent){
 return 0.2;}
public double probability3(T agent){
 return 0.2;}
public double probability4(T agent){
 return 0.2;}
public double probability5(T agent){
 return 0.2;}
/**
 * Exit hook for TYPE_EXIT_NUMBER. Its result must lie in 1..5; the 0 returned here is below that
 * range, so evaluateExitNumber reports it.
 */
public int exitNumber(T agent){
 return 0;
}
/**
 * Default for choiceIsVolatile, applied by setParametersToDefaultValues.
 */
@MireMexInternalCodegenAPI public boolean _choiceIsVolatile_DefaultValue_xjal (){return false;}
/**
 * Same pattern as set_type: no-op when unchanged, otherwise store, run the hook with the old
 * value, then onChange.
 */
public void set_choiceIsVolatile(boolean choiceIsVolatile){
 if (choiceIsVolatile==this.choiceIsVolatile)return;
 boolean old_choiceIsVolatile=this.choiceIsVolatile;
 this.choiceIsVolatile = choiceIsVolatile;
 onChange_choiceIsVolatile_xjal(old_choiceIsVolatile);
 onChange();
}
protected void onChange_choiceIsVolatile(){
 onChange_choiceIsVolatile_xjal(choiceIsVolatile);
}
/**
 * Reports that the value cannot change while running, then copies the new value to the checker's
 * conditionIsVolatile.
 */
@MireMexInternalCodegenAPI protected void onChange_choiceIsVolatile_xjal(boolean old_choiceIsVolatile){
 error(Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.formatMessage("choiceIsVolatile"));
 SelectOutputChecker_xjal this_checker_xjal=selectOutputChecker_xjal;
 boolean conditionIsVolatile = this.choiceIsVolatile;
 this.selectOutputChecker_xjal.set_conditionIsVolatile(conditionIsVolatile);
}
/**
 * Empty hooks. onEnter runs when an agent enters the inner select block; each onExitN runs after
 * the exit check on leaving exit N.
 */
public void onEnter(T agent){
}
public void onExit1(T agent){
}
public void onExit2(T agent){
}
public void onExit3(T agent){
}
public void onExit4(T agent){
}
public void onExit5(T agent){
}
/**apply default value expressions to parameters(usually at creation time)*/
@Override public void setParametersToDefaultValues(){
 super.setParametersToDefaultValues();
 type = _type_DefaultValue_xjal();
 choiceIsVolatile = _choiceIsVolatile_DefaultValue_xjal();
}
@Override public boolean setParameter(String name,Object value,boolean needNotify){
 
 {
 // Matches on the name's hash, then confirms with equals, so another name with a colliding hash
 // breaks out to the superclass. With needNotify the setter runs, with its error report; otherwise
 // the field is assigned quietly.
 switch(name.hashCode()){

 case 3575610:
 if(!name.equals("type"))break;
 if(needNotify)set_type((Type)value);else type=(Type)value;
 return true;

 case 241305959:
 if(!name.equals("choiceIsVolatile"))break;
 // The cast to Boolean unboxes, so a null value throws NullPointerException.
 if(needNotify)set_choiceIsVolatile((Boolean)value);else choiceIsVolatile=(Boolean)value;
 return true;
 }

 return super.setParameter(name,value,needNotify);
 }}
@Override @SuppressWarnings("unchecked")
public <T>T getParameter(String name){
 switch(name.hashCode()){

 case 3575610:
  if(!name.equals("type"))break;
  return (T)type;

 case 241305959:
  if(!name.equals("choiceIsVolatile"))break;
  return (T)((Object)choiceIsVolatile);
 }
 return super.getParameter(name);}
/**
 * Builds the superclass names plus the two added here once, then caches them in the static field;
 * later calls from any instance return the same array.
 */
@Override public String[] getParameterNames(){
 if(parameterNames == null){
  List<String>names=new ArrayList(Arrays.asList(super.getParameterNames()));
  names.add("type");
  names.add("choiceIsVolatile");
  parameterNames= names.toArray(new String[names.size()]);
 }
 return parameterNames;
}
@Override @MireMexInternalCodegenAPI public Map<String,IElementDescriptor>getElementDesciptors(){
 return elementDescriptors;
}
/**
 * Maps each embedded block to its field name by identity; any other agent goes to the superclass.
 */
@Override public String getNameOf(Agent agent){
 if(agent == inBlock)return "inBlock";
 if(agent == outBlock1)return "outBlock1";
 if(agent == outBlock2)return "outBlock2";
 if(agent == outBlock3)return "outBlock3";
 if(agent == outBlock4)return "outBlock4";
 if(agent == outBlock5)return "outBlock5";
 if(agent == enter)return "enter";
 if(agent == selectOutputChecker_xjal)return "selectOutputChecker_xjal";
 return super.getNameOf(agent);
}
@Override public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
return super.getAnimationSettingsOf(agent);
}
@Override public String getNameOf(AgentList<?> list) {
return super.getNameOf(list);
}
@Override public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
return super.getAnimationSettingsOf(list);
}
/**
 * Anonymous SelectOutputIn whose choice and onEnter call back into this block, with database
 * logging off.
 */
protected SelectOutputIn<T>instantiate_inBlock_xjal(){
 return new SelectOutputIn<T>(getEngine(),this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){return false;}
public SelectOutputOut choice(T agent){
 return PedSelectOutput.this.chooseOutputFromIn(this,agent);
}
public void onEnter(T agent){
 PedSelectOutput.this.onInEnter(this,agent);
}

 };}
/**
 * Makes the inner block non-probabilistic and volatile, since the actual exit comes from
 * chooseOutput. This block's own choiceIsVolatile goes to the checker instead.
 */
private void configureInBlock(SelectOutputIn<T>agent,TableInput tableInput){
 agent.conditionIsProbabilistic=false;
 agent.choiceIsVolatile=true;
}
@MireMexInternalCodegenAPI
private void setInBlockSpeed(SelectOutputIn<T>agent,TableInput tableInput){
 // Speed of the embedded block itself, 10 in MPS units; each exit block gets the same setting.
 agent.setSpeed(10,MPS );
}
/**
 * Each exit block's onExit calls handleExitN with its own number N, which runs the check before
 * the user hook.
 */
protected SelectOutputOut<T>instantiate_outBlock1_xjal(){
 return new SelectOutputOut<T>(getEngine(),this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){return false;}
public void onExit(T agent){
 PedSelectOutput.this.handleExit1(this,agent);
}

 };}
private void configureOutBlock1(SelectOutputOut<T>agent,TableInput tableInput){
 // Links exit 1 to the inner select block it serves; configureOutBlock2..5 do the same for their
 // blocks.
 agent.selectOutputIn=inBlock;
}
@MireMexInternalCodegenAPI
private void setOutBlock1Speed(SelectOutputOut<T>agent,TableInput tableInput){
 agent.setSpeed(10,MPS );
}
protected SelectOutputOut<T>instantiate_outBlock2_xjal(){
 return new SelectOutputOut<T>(getEngine(),this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){return false;}
public void onExit(T agent){
 PedSelectOutput.this.handleExit2(this,agent);
}

 };}
private void configureOutBlock2(SelectOutputOut<T>agent,TableInput tableInput){
 agent.selectOutputIn=inBlock;
}
@MireMexInternalCodegenAPI
private void setOutBlock2Speed(SelectOutputOut<T>agent,TableInput tableInput){
 agent.setSpeed(10,MPS );
}
protected SelectOutputOut<T>instantiate_outBlock3_xjal(){
 return new SelectOutputOut<T>(getEngine(),this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){return false;}
public void onExit(T agent){
 PedSelectOutput.this.handleExit3(this,agent);
}

 };}
private void configureOutBlock3(SelectOutputOut<T>agent,TableInput tableInput){
 agent.selectOutputIn=inBlock;
}
@MireMexInternalCodegenAPI
private void setOutBlock3Speed(SelectOutputOut<T>agent,TableInput tableInput){
 agent.setSpeed(10,MPS );
}
protected SelectOutputOut<T>instantiate_outBlock4_xjal(){
 return new SelectOutputOut<T>(getEngine(),this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){return false;}
public void onExit(T agent){
 PedSelectOutput.this.handleExit4(this,agent);
}

 };}
private void configureOutBlock4(SelectOutputOut<T>agent,TableInput tableInput){
 agent.selectOutputIn=inBlock;
}
@MireMexInternalCodegenAPI
private void setOutBlock4Speed(SelectOutputOut<T>agent,TableInput tableInput){
 agent.setSpeed(10,MPS );
}
protected SelectOutputOut<T>instantiate_outBlock5_xjal(){
 return new SelectOutputOut<T>(getEngine(),this,null){
@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType type){return false;}
public void onExit(T agent){
 PedSelectOutput.this.handleExit5(this,agent);
}

 };}
private void configureOutBlock5(SelectOutputOut<T>agent,TableInput tableInput){
 agent.selectOutputIn=inBlock;
}
@MireMexInternalCodegenAPI
private void setOutBlock5Speed(SelectOutputOut<T>agent,TableInput tableInput){
 agent.setSpeed(10,MPS );
}
/**
 * Transfer whose accepted and cancelled entries go to onEnterTransfer and onCancelTransfer.
 */
protected PlainTransfer<T>instantiate_enter_xjal(){
 return new PlainTransfer<T>(getEngine(),this,null){
public void onAtEnter(T agent){
 PedSelectOutput.this.onEnterTransfer(this,agent);
}
public void onCancelEnter(T agent){
 PedSelectOutput.this.onCancelTransfer(this,agent);
}

 };}
private void configureEnter(PlainTransfer<T>agent,TableInput tableInput){
}
@MireMexInternalCodegenAPI
private void configureEnterCancel(PlainTransfer<T>agent,TableInput tableInput){
}
/**
 * The checker's callbacks reuse the same computations as the choosing code, so both see the same
 * weights and exit numbers.
 */
protected SelectOutputChecker_xjal<T>instantiate_selectOutputChecker_xjal_xjal(){
 return new SelectOutputChecker_xjal<T>(getEngine(),this,null){
public void calcProbabilitiesForCheck(T agent,double[]probabilities){
 PedSelectOutput.this.forwardProbabilities(this,agent,probabilities);
}
public int calcExitNumberForCheck(T agent){
 return PedSelectOutput.this.forwardExitNumber(this,agent);
}

 };}
/**
 * Copies this block's parameters onto the checker: probability mode when type is
 * TYPE_PROBABILITIES, five weights, volatility from choiceIsVolatile, and the outer in port to
 * mark when a check fails.
 */
private void configureChecker(SelectOutputChecker_xjal<T>agent,TableInput tableInput){
 agent.useProbabilities=type==TYPE_PROBABILITIES;
 agent.nProbabilities=5;
 agent.conditionIsVolatile=choiceIsVolatile;
 agent.portToMarkOnError=in;
}
@MireMexInternalCodegenAPI
private void setCheckerEnvironment(SelectOutputChecker_xjal<T>agent,TableInput tableInput){
 // Gives the checker this block as its environment.
 agent.setEnvironment(this);
}
/**
 * The inner select block's choice callback; the srcIn argument is not needed to pick the exit.
 */
private SelectOutputOut chooseOutputFromIn(SelectOutputIn<T>srcIn,T agent){
 return chooseOutput(agent);
}
/**
 * On entry to the inner select block, runs the user hook, then clears and releases any group
 * choice held for the agent. Both group steps do nothing for ungrouped agents.
 */
private void onInEnter(SelectOutputIn<T>srcIn,T agent){
 onEnter(agent);
 clearChoice(agent);
 releaseAgent(agent);
}
/**
 * Checks exit 1 against the recorded choice before the user's onExit1 runs; handleExit2 to
 * handleExit5 do the same with their own numbers.
 */
private void handleExit1(SelectOutputOut<T>srcOut,T agent){
 checkExitChoice(agent,1);
 onExit1(agent);
}
private void handleExit2(SelectOutputOut<T>srcOut,T agent){
 checkExitChoice(agent,2);
 onExit2(agent);
}
private void handleExit3(SelectOutputOut<T>srcOut,T agent){
 checkExitChoice(agent,3);
 onExit3(agent);
}
private void handleExit4(SelectOutputOut<T>srcOut,T agent){
 checkExitChoice(agent,4);
 onExit4(agent);
}
private void handleExit5(SelectOutputOut<T>srcOut,T agent){
 checkExitChoice(agent,5);
 onExit5(agent);
}
/**
 * When the transfer accepts an agent, only grouped agents are registered with the choice manager.
 */
private void onEnterTransfer(PlainTransfer<T>agent,T ped){
 registerAgent(ped);
}
/**
 * On a cancelled entry, releases the group choice and has the checker drop any choice it
 * evaluated. With tracking on, it also removes the agent from pendingAgents, so a later exit is
 * not taken as a pending grouped choice.
 */
private void onCancelTransfer(PlainTransfer<T>agent,T ped){
 releaseAgent(ped);
 this.selectOutputChecker_xjal.dropEvaluatedChoice(ped);
 if(trackChoices){
  this.pendingAgents.remove(ped);
 }
}
/**
 * Fills the checker's array with the same five weights that selectOutput uses.
 */
private void forwardProbabilities(SelectOutputChecker_xjal<T>srcChecker,T agent,double[]probabilities){
 computeProbabilities(agent,probabilities);
}
/**
 * Gives the checker the exit number that evaluateExitNumber computes for the agent.
 */
private int forwardExitNumber(SelectOutputChecker_xjal<T>srcChecker,T agent){
 return evaluateExitNumber(agent);}
/**
 * Computes an exit for the agent by type. registerPending is true only when called through
 * choiceManager for grouped agents; then, if tracking is on, the agent is added to pendingAgents
 * so checkExitChoice checks it once.
 */
private SelectOutputOut selectOutput(T agent,boolean registerPending){
 SelectOutputOut selectOutputOut;
 choice:
 switch(type){

 case TYPE_CONDITIONS:
 case TYPE_EXIT_NUMBER:{
 // Both types yield a number 1..5 and index exitOutputs at number-1; for example condition2 true
 // gives 2 and exitOutputs.get(1), which is outBlock2.
 int exitNo=evaluateExitNumber(agent);
 selectOutputOut = this.exitOutputs.get(exitNo-1);
 break;
 }

 case TYPE_PROBABILITIES:{
 // Fills the shared buffer, then hands the same array to the checker before drawing.
 double[]probs=this.probabilities;
 computeProbabilities(agent,probs);
 this.selectOutputChecker_xjal.registerProbabilities(agent,probs);
 // pick an exit with the weights of the probabilities; the last exit takes the rest
 double random=uniform(probs[0]+probs[1]+probs[2]+probs[3]+probs[4]);
 double cumulative=0;
 int n=probs.length;
 // Running totals are tried over the first four weights. With all at 0.2 and a draw of 0.5, the
 // totals 0.2 and 0.4 are passed and 0.6 is above it, so index 2 (outBlock3) is chosen. A draw of
 // 0.85 is not below any total up to 0.8, so it falls through to outBlock5.
 for(int i=0;i<n-1;i++){
  cumulative+=probs[i];
  if(random<cumulative){
  selectOutputOut = this.exitOutputs.get(i);
  // The labeled break leaves the whole switch and skips the outBlock5 fallback.
  break choice;
  }
 }
 // Reached when the draw is not below any of the four totals; exit 5 takes whatever share is left.
 selectOutputOut = outBlock5;
 break;
 }
 default:
  // Every Type constant has a case above, so only a constant without a case reaches here.
  throw new IncompatibleClassChangeError();
 }
 SelectOutputOut out=selectOutputOut;
 // Only choices made through choiceManager are recorded as pending, and only while tracking.
 if(registerPending&&trackChoices){
 this.pendingAgents.add(agent);
 }
 return out;}
/**
 * Runs the superclass load first so getSettings() is available, then attaches the choice manager
 * to the group manager.
 */
@Override void loadSettings(){
 super.loadSettings();
 this.getSettings().getGroupManager().addListener(this.choiceManager);
}
/**
 * Detaches the choice manager before the superclass disposes of the block.
 */
@Override protected void dispose(){
 this.getSettings().getGroupManager().removeListener(this.choiceManager);
 super.dispose();
}
/**
 * Sum of the counts on the five exit blocks' out ports; what it counts depends on what count()
 * tallies for those ports.
 */
public long countPeds(){
 return outBlock1.out.count()+outBlock2.out.count()+outBlock3.out.count()+outBlock4.out.count()+outBlock5.out.count();}
@MireMexInternalAPI
public InPort getInPort(Port<?,?>port){
 if(this.outBlock1.getInPort(port)==null&&this.outBlock2.getInPort(port)==null&&this.outBlock3.getInPort(port)==null&&this.outBlock4.getInPort(port)==null&&this.outBlock5.getInPort(port)==null)return null;
 return inBlock.input.in;
}
/**
 * Hands only grouped agents to choiceManager, together with a function that picks their exit via
 * selectOutput with registerPending true. Ungrouped agents are chosen directly when they reach the
 * select block.
 */
private void registerAgent(T ped){
 if(GroupRegistry.getGroup(ped)!=null){
 this.choiceManager.addAgent(ped,agent1 -> selectOutput(agent1,true));
 }
}
private void releaseAgent(T ped){
 if(GroupRegistry.getGroup(ped)!=null){
 this.choiceManager.removeAgent(ped);
 }
}
/**
 * Grouped agents take the exit choiceManager holds for them. Others get a fresh selectOutput
 * without pending registration, and they are still checked on exit because checkExitChoice skips
 * only non-pending grouped agents.
 */
private SelectOutputOut chooseOutput(T ped){
 if(GroupRegistry.getGroup(ped)!=null){
  return this.choiceManager.getChoice(ped);
 }
 else{
  return selectOutput(ped,false);
 }
}
/**
 * Clears a grouped agent's held choice; ungrouped agents have nothing to clear.
 */
private void clearChoice(T ped){
 if(GroupRegistry.getGroup(ped)!=null){
  this.choiceManager.clearChoice(ped);
 }
}
/**
 * With TYPE_CONDITIONS the first true condition wins; for example condition1 false with condition2
 * and condition3 true gives 2. If none of the four holds, the result is 5.
 */
private int evaluateExitNumber(T ped){
 if(type==TYPE_CONDITIONS){
 if(condition1(ped)){
 return 1;
 }
 else if(condition2(ped)){
 return 2;
 }
 else if(condition3(ped)){
 return 3;
 }
 else if(condition4(ped)){
 return 4;
 }
 else{
 return 5;
 }
 }
 else if(type==TYPE_EXIT_NUMBER){
 // An out-of-range number is reported but still returned; for example 6 is reported against the
 // range 1 to 5.
 int exitNo=exitNumber(ped);
 if(exitNo<1||exitNo>5){
 error(Messages.ValidationMessage.PARAMETER_SHOULD_BE_IN_RANGE.formatMessage("exitNumber","1","5"));
 }
 return exitNo;
 }
 else{
 // error(...) returns the throwable that is thrown here. selectOutput sends only the two number
 // types, so TYPE_PROBABILITIES arrives here only through the checker's calcExitNumberForCheck
 // callback.
 throw error(("Internal error: incorrect type: "+type));
 }
}
/**
 * Writes indexes 0 to 4 from probability1 to probability5, so the array must hold at least five
 * entries.
 */
private void computeProbabilities(T ped,double[]probabilities){
 probabilities[0]=probability1(ped);
 probabilities[1]=probability2(ped);
 probabilities[2]=probability3(ped);
 probabilities[3]=probability4(ped);
 probabilities[4]=probability5(ped);
}
/**
 * Checks nothing while tracking is off. A grouped agent is checked only if it was pending, and
 * removing it means a second exit is not checked again. Ungrouped agents are passed to the checker
 * with the exit number on every exit while tracking is on.
 */
private void checkExitChoice(T ped,int outputIndex){
 if(!trackChoices){
 return;
 }
 boolean isGroup=GroupRegistry.getGroup(ped)!=null;
 if(isGroup&&!this.pendingAgents.remove(ped)){
 return;
 }
 this.selectOutputChecker_xjal.checkChoice(ped,outputIndex);
}
private double currentTime(){
 return time();
}
@Override @MireMexInternalCodegenAPI public boolean isPublicPresentationDefined(){
return super.isPublicPresentationDefined();
}
@Override @MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible(Agent child){
return super.isEmbeddedAgentPresentationVisible(child);
}
/**
 * Point offsets relative to each shape's position. iconLine1 runs 70 down and then 8 right;
 * iconBackground outlines a diamond 26 wide and 26 tall, starting at its left tip.
 */
@MireMexInternalCodegenAPI protected static final double[]_iconLine1_pointsDX_xjal(){return new double[]{0,0,8};}
@MireMexInternalCodegenAPI protected static final double[]_iconLine1_pointsDY_xjal(){return new double[]{0,70,70};}
@MireMexInternalCodegenAPI protected static final double[]_iconLine1_pointsDZ_xjal(){return new double[]{0,0,0};}
@MireMexInternalCodegenAPI protected static final double[]_iconBackground_pointsDX_xjal(){return new double[]{0,13,26,13};}
@MireMexInternalCodegenAPI protected static final double[]_iconBackground_pointsDY_xjal(){return new double[]{0,-13,0,13};}
@MireMexInternalCodegenAPI protected static final double[]_iconBackground_pointsDZ_xjal(){return new double[]{0,0,0,0};}
@MireMexInternalCodegenAPI protected static final double[]_polyline_pointsDX_xjal(){return new double[]{0,1.25,3.625,3.125,5.5,7};}
@MireMexInternalCodegenAPI protected static final double[]_polyline_pointsDY_xjal(){return new double[]{0,-2.75,-3.875,0,1.75,5};}
@MireMexInternalCodegenAPI protected static final double[]_polyline_pointsDZ_xjal(){return new double[]{0,0,0,0,0,0};}
@MireMexInternalCodegenAPI protected static final double[]_polyline1_pointsDX_xjal(){return new double[]{0,-0.5,-2};}
@MireMexInternalCodegenAPI protected static final double[]_polyline1_pointsDY_xjal(){return new double[]{0,2.75,5.125};}
@MireMexInternalCodegenAPI protected static final double[]_polyline1_pointsDZ_xjal(){return new double[]{0,0,0};}
@MireMexInternalCodegenAPI protected static final double[]_polyline2_pointsDX_xjal(){return new double[]{0,2.5,5.375};}
@MireMexInternalCodegenAPI protected static final double[]_polyline2_pointsDY_xjal(){return new double[]{0,1.125,1.375};}
@MireMexInternalCodegenAPI protected static final double[]_polyline2_pointsDZ_xjal(){return new double[]{0,0,0};}
/**
 * Adds the labels and group2 to level1; group2 is built in onCreated, so doCreate calls onCreated
 * before this.
 */
@MireMexInternalCodegenAPI private void onLevelsCreated(){
  level1.addAll(new LevelElement[]{ParametersLabel1,FunctionsLabel1,VariablesLabel1,group2});
    
}
/**
 * Clicking the counters hides them and turns the marker line red. Clicking the background toggles
 * the counters, with the marker yellow while they show and red while hidden. Both return false;
 * other ids go to the superclass.
 */
@Override @MireMexInternalCodegenAPI public boolean onShapeClick(int id,int meta,double absClickX,double absClickY){
 switch(id){
 case _iconInfo:{
 ShapeGroup shape=this.iconInfo;
 setCountersVisible(false);
 iconFakeShape.setColor(ColorConstants.red);
 return false;
 }
 case _iconBackground:{
 ShapePolyLine shape=this.iconBackground;
 setCountersVisible(!isCountersVisible());
 iconFakeShape.setColor(isCountersVisible()?ColorConstants.yellow:ColorConstants.red);
 return false;
 }
 }
 return super.onShapeClick(id,meta,absClickX,absClickY);
}
/**
 * Places the counter labels: in at (0,0), exit N at x 20 and y 20*(N-1), that is 0, 20, 40, 60 and
 * 80. Each shows its outer port's count.
 */
@MireMexInternalCodegenAPI private void updateInCounter(ShapeText text){
 text.setX(0.0);;
 text.setY(0.0);;
 text.setText(in.count());;
}
@MireMexInternalCodegenAPI private void updateOut1Counter(ShapeText text){
 text.setX(20.0);;
 text.setY(0.0);;
 text.setText(out1.count());;
}
@MireMexInternalCodegenAPI private void updateOut2Counter(ShapeText text){
 text.setX(20.0);;
 text.setY(20.0);;
 text.setText(out2.count());;
}
@MireMexInternalCodegenAPI private void updateOut3Counter(ShapeText text){
 text.setX(20.0);;
 text.setY(40.0);;
 text.setText(out3.count());;
}
@MireMexInternalCodegenAPI private void updateOut4Counter(ShapeText text){
 text.setX(20.0);;
 text.setY(60.0);;
 text.setText(out4.count());;
}
@MireMexInternalCodegenAPI private void updateOut5Counter(ShapeText text){
 text.setX(20.0);;
 text.setY(80.0);;
 text.setText(out5.count());;
}
/**
 * Keeps the counter group's visibility in step with the toggle driven by onShapeClick.
 */
@MireMexInternalCodegenAPI private void updateCountersGroup(ShapeGroup group){
 group.setVisible(isCountersVisible());;
}
/**
 * Icon lines get their color from whether the outer in port's count is above zero.
 */
@MireMexInternalCodegenAPI private void updateIconLine1Color(ShapePolyLine line){
 line.setLineColor(ElevatorColors.lineColor(((in.count())>(0))));;
}
@MireMexInternalCodegenAPI private void updateIconLine2Color(ShapeLine line){
 line.setColor(ElevatorColors.lineColor(((in.count())>(0))));;
}
@MireMexInternalCodegenAPI private void updateIconLine3Color(ShapeLine line){
 line.setColor(ElevatorColors.lineColor(((in.count())>(0))));;
}
@MireMexInternalCodegenAPI private void updateIconLine4Color(ShapeLine line){
 line.setColor(ElevatorColors.lineColor(((in.count())>(0))));;
}
/**
 * The background fill instead uses the count on the inner select block's in port.
 */
@MireMexInternalCodegenAPI private void updateIconBackgroundFill(ShapePolyLine line){
 line.setFillColor(ElevatorColors.fillColor(((inBlock.in.count())>(0))));;
}
@Override public Level[]getLevels(){return levels;}
/**
 * Creates the shapes unattached; setupBlock calls this before doCreate groups them in onCreated.
 * The flowchart frame shapes start hidden.
 */
@MireMexInternalCodegenAPI private void onPresentationCreated(){
  ParametersLabel1=new ShapeText(SHAPE_DRAW_2D,false,70.0,60.0,0.0,0.0,ColorConstants.gray,"Parameters",_ParametersLabel1_Font,ALIGNMENT_LEFT);
                        
  FunctionsLabel1=new ShapeText(SHAPE_DRAW_2D,false,670.0,60.0,0.0,0.0,ColorConstants.gray,"Functions",_FunctionsLabel1_Font,ALIGNMENT_LEFT);
                         
  VariablesLabel1=new ShapeText(SHAPE_DRAW_2D,false,370.0,60.0,0.0,0.0,ColorConstants.gray,"Variables",_VariablesLabel1_Font,ALIGNMENT_LEFT);
                         
  roundRectangle1=new ShapeRoundedRectangle(true,-350.0,-190.0,0.0,null,ColorConstants.oliveDrab,400.0,30.0,10.0,1.0,LINE_STYLE_SOLID);
                                  
  roundRectangle1.setVisible(false);;
  roundRectangle=new ShapeRoundedRectangle(true,-350.0,-190.0,0.0,ColorConstants.black,_roundRectangle_Fill_Color,400.0,480.0,10.0,1.0,LINE_STYLE_SOLID);
                                    
  roundRectangle.setVisible(false);;
  text5=new ShapeText(SHAPE_DRAW_2D,true,-340.0,-184.0,0.0,0.0,ColorConstants.white,"Flowchart",_text5_Font,ALIGNMENT_LEFT);
                         
  text5.setVisible(false);;
  iconFakeShape=new ShapeLine(SHAPE_DRAW_2D,true,213.0,-450.0,0.0,ColorConstants.red,14.0,0.0,0.0,2.0,0.0,LINE_STYLE_SOLID);
                     
  // Each counter text refreshes its position and value through its updater on every dynamic
  // update, before the superclass update.
  iconInfoIn=new ShapeText(SHAPE_DRAW_2D,true,10.0,-6.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoIn_Font,ALIGNMENT_RIGHT){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateInCounter(this);
   super.updateDynamicProperties();
  }
 };
                    
  iconInfoOut1=new ShapeText(SHAPE_DRAW_2D,true,8.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut1_Font,ALIGNMENT_LEFT){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateOut1Counter(this);
   super.updateDynamicProperties();
  }
 };
                     
  iconInfoOut2=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut2_Font,ALIGNMENT_LEFT){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateOut2Counter(this);
   super.updateDynamicProperties();
  }
 };
                     
  iconInfoOut3=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut3_Font,ALIGNMENT_LEFT){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateOut3Counter(this);
   super.updateDynamicProperties();
  }
 };
                     
  iconInfoOut4=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut4_Font,ALIGNMENT_LEFT){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateOut4Counter(this);
   super.updateDynamicProperties();
  }
 };
                     
  iconInfoOut5=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut5_Font,ALIGNMENT_LEFT){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateOut5Counter(this);
   super.updateDynamicProperties();
  }
 };
                     
  // The icon lines refresh their color through their updaters before the superclass update.
  iconLine1=new ShapePolyLine(SHAPE_DRAW_2D,true,220.0,-440.0,0.0,ColorConstants.forestGreen,null,3,_iconLine1_pointsDX_xjal(),_iconLine1_pointsDY_xjal(),_iconLine1_pointsDZ_xjal(),false,(double)10,2.0,LINE_STYLE_SOLID){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateIconLine1Color(this);
   super.updateDynamicProperties();
  }
 };
                   
  iconLine2=new ShapeLine(SHAPE_DRAW_2D,true,221.0,-430.0,0.0,ColorConstants.forestGreen,7.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateIconLine2Color(this);
   super.updateDynamicProperties();
  }
 };
                       
  iconLine3=new ShapeLine(SHAPE_DRAW_2D,true,221.0,-410.0,0.0,ColorConstants.forestGreen,7.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateIconLine3Color(this);
   super.updateDynamicProperties();
  }
 };
                       
  iconLine4=new ShapeLine(SHAPE_DRAW_2D,true,221.0,-390.0,0.0,ColorConstants.forestGreen,7.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID){
  @Override public void updateDynamicProperties(){
   PedSelectOutput.this.updateIconLine4Color(this);
   super.updateDynamicProperties();
  }
 };
                       
  // onClick forwards literal id 21, which equals _iconBackground, so the click reaches the toggle
  // branch of onShapeClick.
  iconBackground=new ShapePolyLine(SHAPE_DRAW_2D,true,207.0,-450.0,0.0,null,_iconBackground_Fill_Color,4,_iconBackground_pointsDX_xjal(),_iconBackground_pointsDY_xjal(),_iconBackground_pointsDZ_xjal(),false,(double)10,1.0,LINE_STYLE_SOLID){
  @MireMexInternalCodegenAPI public boolean onClick(double clickX,double clickY){return PedSelectOutput.this.onShapeClick(21,0,clickX,clickY);}
  public void updateDynamicProperties(){
   PedSelectOutput.this.updateIconBackgroundFill(this);
   super.updateDynamicProperties();
  }
 };
                 
  oval=new ShapeOval(SHAPE_DRAW_2D,true,-1.125,-8.5,0.0,0.0,null,ColorConstants.white,2.0,2.0,10.0,1.0,LINE_STYLE_SOLID);
                       
  polyline=new ShapePolyLine(SHAPE_DRAW_2D,true,-5.375,-1.125,0.0,ColorConstants.white,null,6,_polyline_pointsDX_xjal(),_polyline_pointsDY_xjal(),_polyline_pointsDZ_xjal(),false,(double)10,2.0,LINE_STYLE_SOLID);
                   
  polyline1=new ShapePolyLine(SHAPE_DRAW_2D,true,-2.25,-1.125,0.0,ColorConstants.white,null,3,_polyline1_pointsDX_xjal(),_polyline1_pointsDY_xjal(),_polyline1_pointsDZ_xjal(),false,(double)10,2.0,LINE_STYLE_SOLID);
                    
  polyline2=new ShapePolyLine(SHAPE_DRAW_2D,true,-2.0,-4.625,0.0,ColorConstants.white,null,3,_polyline2_pointsDX_xjal(),_polyline2_pointsDY_xjal(),_polyline2_pointsDZ_xjal(),false,(double)10,2.0,LINE_STYLE_SOLID);
                    
}
/**
 * Groups the shapes created in onPresentationCreated: the hidden flowchart frame, the six counters
 * and the pictogram parts.
 */
@MireMexInternalCodegenAPI private void onCreated(){
 group2=new ShapeGroup(this,SHAPE_DRAW_2D,false,400.0,-340.0,0.0,0.0,new Object[]{roundRectangle1,roundRectangle,text5});
 group2.setVisible(false);;
 // onClick forwards literal id 16, which equals _iconInfo; each update syncs visibility with the
 // counters toggle.
 iconInfo=new ShapeGroup(this,SHAPE_DRAW_2D,true,210.0,-450.0,0.0,0.0,new Object[]{iconInfoIn,iconInfoOut1,iconInfoOut2,iconInfoOut3,iconInfoOut4,iconInfoOut5}){
 @MireMexInternalCodegenAPI public boolean onClick(double clickX,double clickY){return PedSelectOutput.this.onShapeClick(16,0,clickX,clickY);}
 public void updateDynamicProperties(){
   PedSelectOutput.this.updateCountersGroup(this);
   super.updateDynamicProperties();
  }
 };
 iconMnemonic=new ShapeGroup(this,SHAPE_DRAW_2D,true,221.0,-448.0,0.0,0.0,new Object[]{oval,polyline,polyline1,polyline2});
}
@MireMexInternalCodegenAPI private void createLevels(){
}
/**
 * Creates level1 and appends it to the superclass levels, then builds the shapes. It runs from
 * instantiateEmbeddedBlocks, so it precedes doCreate.
 */
private void setupBlock(){
  level1=new Level(this,"level1",SHAPE_DRAW_2D3D,0.0,true,true);
    
 levels = UtilitiesArray.concatenateArrays(super.getLevels(),new Level[]{level1});
 onPresentationCreated();
}
/**get presentation shape*/
@Override @MireMexInternalCodegenAPI public ShapeTopLevelPresentationGroup getPresentationShape(){
 return presentation;
}
/**get model elements group*/
@Override @MireMexInternalCodegenAPI public ShapeModelElementsGroup getModelElementsShape(){
 return icon;
}
/**
 * Maps each outer port to its field name by identity; other ports go to the superclass.
 */
@Override @MireMexInternalCodegenAPI public String getNameOf(Port<?,?>port){
 if(port == in)return "in";
 if(port == out5)return "out5";
 if(port == out1)return "out1";
 if(port == out3)return "out3";
 if(port == out2)return "out2";
 if(port == out4)return "out4";
 return super.getNameOf(port);
}
/**
 * Builds all embedded blocks and shapes right away. The no-argument constructors leave that to
 * instantiateBaseStructure_xjal.
 */
public PedSelectOutput(Engine engine,Agent owner,AgentList<? extends PedSelectOutput>population){
 super(engine,owner,population);
 instantiateEmbeddedBlocks();
}
@Override @MireMexInternalCodegenAPI public void onOwnerChanged_xjal(){
    super.onOwnerChanged_xjal();
    setupOwnerDependencies();
   }
@Override @MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal(){
    super.instantiateBaseStructure_xjal();
    instantiateEmbeddedBlocks();
   }
/**
 * Creates the embedded blocks in a fixed order, then the presentation. doCreate later configures
 * and creates the blocks.
 */
@MireMexInternalCodegenAPI private void instantiateEmbeddedBlocks(){
    inBlock=instantiate_inBlock_xjal();
    outBlock1=instantiate_outBlock1_xjal();
    outBlock2=instantiate_outBlock2_xjal();
    outBlock3=instantiate_outBlock3_xjal();
    outBlock4=instantiate_outBlock4_xjal();
    outBlock5=instantiate_outBlock5_xjal();
    enter=instantiate_enter_xjal();
    selectOutputChecker_xjal=instantiate_selectOutputChecker_xjal_xjal();
    setupBlock();
    setupOwnerDependencies();
   }
@MireMexInternalCodegenAPI private void setupOwnerDependencies(){
}
public PedSelectOutput(){super();}
/**
 * Marks parameters as set, then stores both values directly without running the change hooks.
 */
public PedSelectOutput(Type type,boolean choiceIsVolatile){
 super();
 markParametersAreSet();
 this.type=type;
 this.choiceIsVolatile=choiceIsVolatile;
}
@MireMexInternalCodegenAPI private void getTopBlock(){
 }
/**
 * The order here matters. Shapes are grouped and levels filled before presentation init,
 * exitOutputs is filled before any choice, each embedded block is configured before
 * createAsEmbedded, and ports are mapped and wired at the end.
 */
@Override @MireMexInternalCodegenAPI public void doCreate(){
 super.doCreate();
 getTopBlock();
 // Runs after the parameters are in place, since trackChoices is derived from type and
 // choiceIsVolatile.
 initPlainVariables();
 Map collectionByName = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
 onCreated();
 onLevelsCreated();
 this.level1.initialize();
 presentation.initialize_xjal(false,false,new Object[]{level1});
 this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
 // The order outBlock1..outBlock5 fixes exit numbers 1..5 for selectOutput.
 UtilitiesCollection.addAll(exitOutputs,new SelectOutputOut[]{outBlock1,outBlock2,outBlock3,outBlock4,outBlock5});
 getTopBlock();
 icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedSelectOutput.icon","modelElementDescriptors"),true,true,new Object[]{iconFakeShape,iconInfo,iconLine1,iconLine2,iconLine3,iconLine4,iconBackground,iconMnemonic});
 icon.setIconOffsets(200.0,-450.0);
 // For each embedded block, configuration and speed are applied before createAsEmbedded.
 configureInBlock(inBlock,(TableInput)null);
 setInBlockSpeed(inBlock,(TableInput)null);
 this.inBlock.createAsEmbedded();
 configureOutBlock1(outBlock1,(TableInput)null);
 setOutBlock1Speed(outBlock1,(TableInput)null);
 this.outBlock1.createAsEmbedded();
 configureOutBlock2(outBlock2,(TableInput)null);
 setOutBlock2Speed(outBlock2,(TableInput)null);
 this.outBlock2.createAsEmbedded();
 configureOutBlock3(outBlock3,(TableInput)null);
 setOutBlock3Speed(outBlock3,(TableInput)null);
 this.outBlock3.createAsEmbedded();
 configureOutBlock4(outBlock4,(TableInput)null);
 setOutBlock4Speed(outBlock4,(TableInput)null);
 this.outBlock4.createAsEmbedded();
 configureOutBlock5(outBlock5,(TableInput)null);
 setOutBlock5Speed(outBlock5,(TableInput)null);
 this.outBlock5.createAsEmbedded();
 configureEnter(enter,(TableInput)null);
 configureEnterCancel(enter,(TableInput)null);
 this.enter.createAsEmbedded();
 configureChecker(selectOutputChecker_xjal,(TableInput)null);
 setCheckerEnvironment(selectOutputChecker_xjal,(TableInput)null);
 this.selectOutputChecker_xjal.createAsEmbedded();
 // Outer exits show the exit blocks' out ports, and the outer in port leads to the transfer.
 this.out1.map(this.outBlock1.out);
 this.out2.map(this.outBlock2.out);
 this.out3.map(this.outBlock3.out);
 this.out4.map(this.outBlock4.out);
 this.out5.map(this.outBlock5.out);
 this.in.map(this.enter.in);
 // Joins the transfer to the inner select block, so every agent passes enter before it is routed.
 this.enter.out.connect(this.inBlock.in);
 setupInitialConditions_xjal(PedSelectOutput.class);
 createLevels();
}
@MireMexInternalCodegenAPI @Override public void setupExt_xjal(AgentExtension ext){
 // Sets a speed of 1/60 MPS only when the new extension is both kinds and the current
 // ExtAgentWithSpatialMetrics extension is not an ExtWithSpaceType; a null result from tryExt also
 // passes, since instanceof is false for null.
 if(ext instanceof ExtAgentWithSpatialMetrics&&(Object)ext instanceof ExtWithSpaceType&&!((Object)tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)){
 ((ExtAgentWithSpatialMetrics)ext).setSpeed(1/60.0,MPS );
 }
}
/**
 * Starts the superclass, then each embedded block in creation order.
 */
@MireMexInternalCodegenAPI public void doStart(){
 super.doStart();
 this.inBlock.startAsEmbedded();
 this.outBlock1.startAsEmbedded();
 this.outBlock2.startAsEmbedded();
 this.outBlock3.startAsEmbedded();
 this.outBlock4.startAsEmbedded();
 this.outBlock5.startAsEmbedded();
 this.enter.startAsEmbedded();
 this.selectOutputChecker_xjal.startAsEmbedded();
}
@Override @MireMexInternalCodegenAPI public void setupPlainVariables_xjal(){
    super.setupPlainVariables_xjal();
    initPlainVariables();
   }
/**
 * For example, TYPE_CONDITIONS with choiceIsVolatile true gives trackChoices false, so no exit is
 * checked; TYPE_PROBABILITIES gives true whatever choiceIsVolatile is.
 */
@MireMexInternalCodegenAPI private void initPlainVariables(){
 this.probabilities = new double[5];
 this.trackChoices = (type==TYPE_PROBABILITIES)||(!choiceIsVolatile);
}
/**
 * Starts from the superclass list, or a new one if that is null, and appends the eight embedded
 * blocks in creation order.
 */
@Override public List<Object>getEmbeddedObjects(){
 List<Object>list = super.getEmbeddedObjects();
 if(list==null)list=new LinkedList<>();
 list.add(inBlock);
 list.add(outBlock1);
 list.add(outBlock2);
 list.add(outBlock3);
 list.add(outBlock4);
 list.add(outBlock5);
 list.add(enter);
 list.add(selectOutputChecker_xjal);
 return list;
}
/**gets population accessor*/
@SuppressWarnings("unchecked")
@Override public AgentList<? extends PedSelectOutput>getPopulation(){
 return(AgentList<? extends PedSelectOutput>)super.getPopulation();
}
/**gets agent list of embedded objects of specified type within given distance*/
@SuppressWarnings("unchecked")
@Override public List<? extends PedSelectOutput>agentsInRange(double radius){
 return(List<? extends PedSelectOutput>)super.agentsInRange(radius);
}
/**
 * Destroys the outer ports, then the embedded blocks, and the superclass last.
 */
@MireMexInternalCodegenAPI @Override public void onDestroy(){
 this.in.onDestroy();
 this.out5.onDestroy();
 this.out1.onDestroy();
 this.out3.onDestroy();
 this.out2.onDestroy();
 this.out4.onDestroy();
 this.inBlock.onDestroy();
 this.outBlock1.onDestroy();
 this.outBlock2.onDestroy();
 this.outBlock3.onDestroy();
 this.outBlock4.onDestroy();
 this.outBlock5.onDestroy();
 this.enter.onDestroy();
 this.selectOutputChecker_xjal.onDestroy();
 super.onDestroy();
}
/**
 * Finishes the superclass first, then each embedded block.
 */
@Override @MireMexInternalCodegenAPI public void doFinish(){
 super.doFinish();
 this.inBlock.doFinish();
 this.outBlock1.doFinish();
 this.outBlock2.doFinish();
 this.outBlock3.doFinish();
 this.outBlock4.doFinish();
 this.outBlock5.doFinish();
 this.enter.doFinish();
 this.selectOutputChecker_xjal.doFinish();
}
/**
 * Port state animation is off for this block.
 */
@MireMexInternalLibraryAPI public boolean isPortStateAnimated(){
 return(false);
}
/**
 * The three ways an exit is picked; selectOutput has a case for each.
 */
public enum Type{TYPE_CONDITIONS,TYPE_PROBABILITIES,TYPE_EXIT_NUMBER,}

}
