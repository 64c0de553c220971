/*
 * Routes each entity arriving at the in port to one of two push outputs, outT or outF, choosing
 * per entity with either a boolean condition or a probability draw, as conditionIsProbabilistic
 * selects. The inMonitor event condition drives the flow. testConditionOf reports whether in has
 * an entity ready, and executeActionOf then pulls it, calls onEnter, makes the choice, calls
 * onExitTrue or onExitFalse, hands the entity to the chosen port and restarts the monitor. The
 * latest choice is kept in conditionValue, which the icon reads to decide which branch line is
 * visible. Ports are built in the constructors, registered in onStartup and unregistered in
 * onDestroy, and the monitor starts in doStart.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Block that checks in a condition (true/false) whether the incoming item should be transferred 
 * to the first or second output alternative. Distributes the items (that implement {@link Entity})
 * among the two outputs (out T/out F) according to the specified condition.
 * @param <T> Type of entities that can be sent through input port
 */
public class SelectOutput<T extends Entity> extends Agent 
{

 /// parameters
 /**
  * Defines whether the condition is specified by the simple 
  * “condition” or as a probability. If probability is random - use "probability"
  * function. Otherwise use "condition" function.
  */
 public boolean conditionIsProbabilistic;

 /**
  * Returns early on an equal value, so no hooks fire. Otherwise it stores the new value, passes
  * the previous one to the per-parameter hook, and then calls onChange, which also forwards the
  * change to inMonitor.
  */
 @SuppressWarnings("all") public  void set_conditionIsProbabilistic(boolean v){ 
  if(v == conditionIsProbabilistic)return;
  boolean __v_old = conditionIsProbabilistic;
  conditionIsProbabilistic = v;
  onChange_conditionIsProbabilistic_xjal(__v_old);
  onChange();
 } 

 /**
  * Passes the current value as oldValue, so a hook reached this way sees the old and new values as
  * equal.
  */
 @SuppressWarnings("all") protected  void onChange_conditionIsProbabilistic(){
  onChange_conditionIsProbabilistic_xjal(conditionIsProbabilistic); 
 }

 /**
  * Empty by default; it receives the value held before the change, while the field already holds
  * the new one.
  */
 @SuppressWarnings("all") protected  void onChange_conditionIsProbabilistic_xjal(boolean oldValue){ 
 }

 /**
  * Supplies the value applied by setParametersToDefaultValues, so routing is probabilistic unless
  * it is set otherwise.
  */
 @MireMexInternalCodegenAPI  public  boolean _conditionIsProbabilistic_DefaultValue_xjal() {SelectOutput self = this;
  return true; 
 } 

 //methods

 /**
  *  If the condition is met, the object is sent to output T, otherwise it is sent
  *  to output F.
  */
 public  boolean condition(T entity){
  SelectOutput self=this;
  // Consulted only when conditionIsProbabilistic is false. The default answers true about half the
  // time, so outT and outF each receive roughly half the entities.
  return randomTrue(0.5);
 }

 /**
  * The probability that the object entering the block is sent to output T.
  */
 public  double probability(T entity){
  SelectOutput self=this;
  // Consulted only when conditionIsProbabilistic is true. executeActionOf passes the result to
  // randomTrue, so with 0.3 about 30 of every 100 entities would go to outT and the rest to outF.
  return 0.5;
 }

 // action blocks
 public  void onEnter(T entity){
  // Runs after the entity has been taken from in and before the routing decision is made; the
  // default does nothing.
  SelectOutput self=this;
 }

 public  void onExitTrue(T entity){
  // Runs before outT.take, so it sees the entity before the downstream block receives it.
  SelectOutput self=this;
 }

 public  void onExitFalse(T entity){
  // Runs before outF.take, so it sees the entity before the downstream block receives it.
  SelectOutput self=this;
 }

 // variables

 private  boolean conditionValue;
 /**
  * Its condition holds while in has an entity ready. Each firing routes at most one entity and
  * then restarts the monitor.
  */
 public EventCondition inMonitor=new EventCondition(this);
 @MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal=0;

 @Override
 public  void setParametersToDefaultValues(){ 
  super.setParametersToDefaultValues();
  // Replaces whatever value the field held, including one passed to the boolean constructor, if
  // this runs afterwards.
  conditionIsProbabilistic = _conditionIsProbabilistic_DefaultValue_xjal();
 }

 @Override
 public  boolean setParameter(String name, Object v, boolean callOnChange){
  // The hash only narrows the search; equals confirms the name, so a different name with the same
  // hash breaks out and falls through to super.
  switch(name.hashCode()){
  case -1804513978:
   if(!name.equals("conditionIsProbabilistic"))break;
   // With callOnChange true, the setter runs, skipping equal values and firing the hooks.
   // Otherwise the field is written with no notification. A non-Boolean v throws
   // ClassCastException, and a null v throws NullPointerException on unboxing.
   if(callOnChange)set_conditionIsProbabilistic((Boolean)v);
   else conditionIsProbabilistic = (Boolean)v;
   return true;
  }
  // Names this class does not declare are resolved by the superclass.
  return super.setParameter(name, v, callOnChange);
 }

 @SuppressWarnings("unchecked")
 @Override
 public <T_> T_ getParameter(String name){
  switch(name.hashCode()){
  case -1804513978:
   if(!name.equals("conditionIsProbabilistic"))break;
   // The value is boxed to Boolean and cast unchecked to the type the caller asks for, so a
   // mismatched type fails only where the caller uses the result.
   return (T_)(Boolean)conditionIsProbabilistic;
  }
  return super.<T_>getParameter(name);
 }

 @MireMexInternalCodegenAPI private static String[] _parameterNames_xjal=null;
 @Override
 public  String[] getParameterNames(){
  // Built on first call and cached in a static field shared by every instance, with this class's
  // single parameter appended after the inherited names.
  if(_parameterNames_xjal==null){
   List<String> names=new ArrayList<String>(Arrays.asList(super.getParameterNames()));
   names.add("conditionIsProbabilistic");
   _parameterNames_xjal=names.toArray(new String[names.size()]);
  }
  return _parameterNames_xjal;
 }


 @MireMexInternalCodegenAPI
 private static Map<String, IElementDescriptor> elementDesciptors_xjal=null;

 @MireMexInternalCodegenAPI @Override public Map<String,IElementDescriptor>getElementDesciptors(){
  if(elementDesciptors_xjal==null){
   // Computed once per class from the inherited descriptors and then reused by all instances.
   elementDesciptors_xjal=createElementDescriptors(super.getElementDesciptors(),SelectOutput.class);
  }
  return elementDesciptors_xjal;
 }

 @MireMexInternalCodegenAPI @Override
 public  String getNameOf(EventCondition e){ 
  // Gives the monitor the same name as its field, so lookups by name match it.
  if(e == inMonitor)return "inMonitor";
  return super.getNameOf(e);
 }

 @MireMexInternalCodegenAPI @Override
 public  boolean testConditionOf(EventCondition e){
  if(e == inMonitor){
   // The monitor's condition is exactly the port's readiness, so an empty input never triggers
   // routing.
   return in.isEntityReady();
  }
  return super.testConditionOf(e);
 }

 @SuppressWarnings("unchecked")
 @MireMexInternalCodegenAPI @Override
 public  void executeActionOf(EventCondition e){
  if(e == inMonitor){
   EventCondition self=e;
   /// on receive
   {
    // May yield null. In that case nothing is routed, but the monitor is still restarted below.
    T entity = (T) in.getEntity();

    if (entity != null) {
     onEnter(entity);

     // The branch is chosen afresh for every entity. Changing conditionIsProbabilistic mid-run
     // takes effect with the next entity.
     if (conditionIsProbabilistic) {
      conditionValue = randomTrue(probability(entity));
     } else {
      conditionValue = condition(entity);
     }
     // conditionValue keeps the last result after routing, so the icon shows the branch the most
     // recent entity took.
     if (conditionValue) {
      onExitTrue(entity);
      outT.take(entity);
     } else {
      onExitFalse(entity);
      outF.take(entity);
     }
    }
   }/// end of action on receive
   // Runs after every firing, whether or not an entity was obtained, so a later ready entity can
   // trigger the monitor again.
   inMonitor.restart();
   return;
  }
  super.executeActionOf(e);
 }

 @Override public String toString(){
  // Produces four lines: the full name, then the in, outT and outF ports, each preceded by a
  // localized label.
  String s=getFullName()+": SelectOutput\n";
  s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
  s += Messages.get(Messages.SELECTOUT_TOSTR_OUTT) + outT + "\n";
  s += Messages.get(Messages.SELECTOUT_TOSTR_OUTF) + outF;
  return s;
 }

 // presentation shapes
 @MireMexInternalCodegenAPI protected static final Font _text1_Font=new Font("SansSerif",0,7);
 @MireMexInternalCodegenAPI protected static final Font _text_Font=_text1_Font;
 @MireMexInternalCodegenAPI protected static final Font _textOutFCount_Font=new Font("SansSerif",0,8);
 @MireMexInternalCodegenAPI protected static final Font _textInCount_Font=_textOutFCount_Font;
 @MireMexInternalCodegenAPI protected static final Font _textOutTCount_Font=_textOutFCount_Font;
 /**
  * Shape ids used by the presentation switch methods below. Ids 1 to 12 make up the icon group, 0
  * is the empty presentation group and 13 is the next free id.
  */
 @MireMexInternalCodegenAPI protected static final int _text1=1;
 @MireMexInternalCodegenAPI protected static final int _text=2;
 protected static final int line=3;
 protected static final int line1=4;
 protected static final int line2=5;
 protected static final int textOutFCount=6;
 protected static final int textInCount=7;
 protected static final int textOutTCount=8;
 protected static final int oval=9;
 protected static final int clickSensitiveArea=10;
 protected static final int cannotExitTIndicator=11;
 protected static final int cannotExitFIndicator=12;
 @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal=13;
 @MireMexInternalCodegenAPI protected static final int[] _presentation_content=new int[0];
 protected static final int presentation=0;

 @MireMexInternalCodegenAPI public  boolean isPublicPresentationDefined(){
  return false;
 }

 @MireMexInternalCodegenAPI @Override
 public  boolean isEmbeddedAgentPresentationVisible(Agent agent){
  return super.isEmbeddedAgentPresentationVisible(agent);
 }


 /**
  * Lists every icon shape id from text1 to cannotExitFIndicator, so they are drawn as one group.
  */
 @MireMexInternalCodegenAPI protected static final int[] _icon_content=new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
 protected static final int icon=-1;
 protected ShapeText text1;
 protected ShapeText text;
 public InPort in;
 public OutPortPush outT;
 public OutPortPush outF;

 /**
  * The persistent text shapes are created before the ports. instantiateBaseStructureThis_xjal runs
  * last, after all three ports exist.
  */
 public SelectOutput(Engine engine, Agent owner, AgentList<? extends SelectOutput> ownerPopulation){
  super(engine, owner, ownerPopulation);
  _createPersistentElementsBP0_xjal();
  in = new InPort(this);
  outT = new OutPortPush(this);
  outF = new OutPortPush(this);
  instantiateBaseStructureThis_xjal();
 }

 @MireMexInternalCodegenAPI
 @Override
 public  void onOwnerChanged_xjal(){
  super.onOwnerChanged_xjal();
  setupReferences_xjal();
 }

 @MireMexInternalCodegenAPI
 @Override
 public  void instantiateBaseStructure_xjal(){
  super.instantiateBaseStructure_xjal();
  instantiateBaseStructureThis_xjal();
 }

 @MireMexInternalCodegenAPI
 private void instantiateBaseStructureThis_xjal(){
  setupReferences_xjal();
 }

 @MireMexInternalCodegenAPI
 private void setupReferences_xjal(){
 }

 /**
  * Unlike the engine constructor, this one passes no engine or owner and does not run the
  * base-structure setup.
  */
 public SelectOutput(){
  _createPersistentElementsBP0_xjal();
  in = new InPort(this);
  outT = new OutPortPush(this);
  outF = new OutPortPush(this);
 }

 /**
  * Marks the parameters as set and then writes the field directly, so no change hooks fire for
  * this initial value.
  */
 public SelectOutput(boolean conditionIsProbabilistic){
  _createPersistentElementsBP0_xjal();
  in = new InPort(this);
  outT = new OutPortPush(this);
  outF = new OutPortPush(this);
  markParametersAreSet();
  this.conditionIsProbabilistic = conditionIsProbabilistic;
 }

 @MireMexInternalCodegenAPI
 @Override
 public  void doCreate(){
  // conditionValue is reset to true here, before initial conditions are applied, so every newly
  // created block starts by showing the outT line.
  super.doCreate();
  setupPlainVariables_SelectOutput_xjal();
  _createPersistentElementsAP0_xjal();
  setupInitialConditions_xjal(SelectOutput.class);
 }

 @MireMexInternalCodegenAPI public  boolean onShapeClick(int shapeId,int arrayIndex,double clickX,double clickY){
  switch(shapeId){
  // Clicks inside the 20 by 20 area are consumed here and do not reach the superclass.
  case clickSensitiveArea:
   return true;
  }
  return super.onShapeClick(shapeId, arrayIndex, clickX, clickY);
 }

 @MireMexInternalCodegenAPI @Override
 public  int[] getShapeGroupContent(int shapeId){
  switch(shapeId){
  case icon:
   return _icon_content;
  case presentation:
   return _presentation_content;
  }
  return super.getShapeGroupContent(shapeId);
 }

 @MireMexInternalCodegenAPI @Override
 public  String getNameOfShape(int shapeId){
  switch(shapeId){
  case line:
   return "line";
  case line1:
   return "line1";
  case line2:
   return "line2";
  case textOutFCount:
   return "textOutFCount";
  case textInCount:
   return "textInCount";
  case textOutTCount:
   return "textOutTCount";
  case oval:
   return "oval";
  case clickSensitiveArea:
   return "clickSensitiveArea";
  case cannotExitTIndicator:
   return "cannotExitTIndicator";
  case cannotExitFIndicator:
   return "cannotExitFIndicator";
  }
  return super.getNameOfShape(shapeId);
 }

 @MireMexInternalCodegenAPI @Override
 public  ShapeType getShapeType(int shapeId){
  switch(shapeId){
  case icon:
   return SHAPE_GROUP;
  case presentation:
   return SHAPE_GROUP;
  case line:
   return SHAPE_LINE;
  case line1:
   return SHAPE_LINE;
  case line2:
   return SHAPE_LINE;
  case textOutFCount:
   return SHAPE_TEXT;
  case textInCount:
   return SHAPE_TEXT;
  case textOutTCount:
   return SHAPE_TEXT;
  case oval:
   return SHAPE_OVAL;
  case clickSensitiveArea:
   return SHAPE_ROUNDED_RECTANGLE;
  case cannotExitTIndicator:
   return SHAPE_OVAL;
  case cannotExitFIndicator:
   return SHAPE_OVAL;
  }
  return super.getShapeType(shapeId);
 }

 @MireMexInternalCodegenAPI @Override
 public  boolean isShapeVisible(int shapeId){
  switch(shapeId){
  case line1:
   // Exactly one of line1 and line2 is visible at any time. line1 runs from (65,50) by dx 10 and
   // dy -10 to (75,40), towards outT at (80,40). line2 runs to (75,60), towards outF at (80,60).
   return conditionValue;
  case line2:
   return !conditionValue;
  case cannotExitTIndicator:
   // A red ring appears beside an output while that port reports a time violation.
   return outT.timeViolation();
  case cannotExitFIndicator:
   return outF.timeViolation();
  }
  return super.isShapeVisible(shapeId);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeX(int shapeId,int arrayIndex){
  switch(shapeId){
  case line:
   return 55;
  case line1:
   return 65;
  case line2:
   return 65;
  case textOutFCount:
   return 70;
  case textInCount:
   return 60;
  case textOutTCount:
   return 70;
  case oval:
   return 65;
  case clickSensitiveArea:
   return 55;
  case cannotExitTIndicator:
   return 80;
  case cannotExitFIndicator:
   return 80;
  }
  return super.getShapeX(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeY(int shapeId,int arrayIndex){
  switch(shapeId){
  case line:
   return 50;
  case line1:
   return 50;
  case line2:
   return 50;
  case textOutFCount:
   return 66;
  case textInCount:
   return 56;
  case textOutTCount:
   return 27;
  case oval:
   return 50;
  case clickSensitiveArea:
   return 40;
  case cannotExitTIndicator:
   return 40;
  case cannotExitFIndicator:
   return 60;
  }
  return super.getShapeY(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  Color getShapeLineColor(int shapeId,int arrayIndex){
  switch(shapeId){
  case line:
   return UtilitiesColor.black;
  case line1:
   return UtilitiesColor.black;
  case line2:
   return UtilitiesColor.black;
  case oval:
   return UtilitiesColor.black;
  case clickSensitiveArea:
   // A null line color leaves the click-sensitive area without an outline.
   return null;
  case cannotExitTIndicator:
   return UtilitiesColor.red;
  case cannotExitFIndicator:
   return UtilitiesColor.red;
  }
  return super.getShapeLineColor(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  Color getShapeFillColor(int shapeId,int arrayIndex){
  switch(shapeId){
  case textOutFCount:
   // For the three count texts, the fill color is the color the text is drawn in.
   return UtilitiesColor.royalBlue;
  case textInCount:
   return UtilitiesColor.royalBlue;
  case textOutTCount:
   return UtilitiesColor.royalBlue;
  case oval:
   return UtilitiesColor.white;
  }
  return super.getShapeFillColor(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  LineStyle getShapeLineStyle(int shapeId,int arrayIndex){
  switch(shapeId){
  case line:
   return LINE_STYLE_SOLID;
  case line1:
   return LINE_STYLE_SOLID;
  case line2:
   return LINE_STYLE_SOLID;
  case oval:
   return LINE_STYLE_SOLID;
  case clickSensitiveArea:
   return LINE_STYLE_SOLID;
  case cannotExitTIndicator:
   return LINE_STYLE_SOLID;
  case cannotExitFIndicator:
   return LINE_STYLE_SOLID;
  }
  return super.getShapeLineStyle(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeLineWidth(int shapeId,int arrayIndex){
  switch(shapeId){
  case cannotExitTIndicator:
   // Only the two indicator rings use a thicker line; the other shapes keep the inherited width.
   return 3;
  case cannotExitFIndicator:
   return 3;
  }
  return super.getShapeLineWidth(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeLineDx(int shapeId,int arrayIndex){
  switch(shapeId){
  case line:
   return 10;
  case line1:
   return 10;
  case line2:
   return 10;
  }
  return super.getShapeLineDx(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeLineDy(int shapeId,int arrayIndex){
  switch(shapeId){
  case line:
   return 0;
  case line1:
   return -10;
  case line2:
   return 10;
  }
  return super.getShapeLineDy(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeWidth(int shapeId,int arrayIndex){
  switch(shapeId){
  case oval:
   return 6;
  case clickSensitiveArea:
   return 20;
  case cannotExitTIndicator:
   return 20;
  case cannotExitFIndicator:
   return 20;
  }
  return super.getShapeWidth(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeHeight(int shapeId,int arrayIndex){
  switch(shapeId){
  case oval:
   return 6;
  case clickSensitiveArea:
   return 20;
  case cannotExitTIndicator:
   return 20;
  case cannotExitFIndicator:
   return 20;
  }
  return super.getShapeHeight(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeRadiusX(int shapeId,int arrayIndex){
  switch(shapeId){
  case oval:
   return 3;
  case clickSensitiveArea:
   return 5;
  case cannotExitTIndicator:
   return 10;
  case cannotExitFIndicator:
   return 10;
  }
  return super.getShapeRadiusX(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  double getShapeRadiusY(int shapeId,int arrayIndex){
  switch(shapeId){
  case oval:
   // Circles reuse the X radius, so an oval's width and radius must stay consistent: 6 wide with
   // radius 3, or 20 wide with radius 10.
   return getShapeRadiusX(shapeId,arrayIndex);
  case clickSensitiveArea:
   return 5;
  case cannotExitTIndicator:
   return getShapeRadiusX(shapeId,arrayIndex);
  case cannotExitFIndicator:
   return getShapeRadiusX(shapeId,arrayIndex);
  }
  return super.getShapeRadiusY(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  Object getShapeText(int shapeId,int arrayIndex){
  switch(shapeId){
  case textOutFCount:
   // Shows the running count of each port, formatted for display and refreshed on each redraw.
   return format(outF.count);
  case textInCount:
   return format(in.count);
  case textOutTCount:
   return format(outT.count);
  }
  return super.getShapeText(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  Font getShapeFont(int shapeId,int arrayIndex){
  switch(shapeId){
  case textOutFCount:
   return _textOutFCount_Font;
  case textInCount:
   return _textInCount_Font;
  case textOutTCount:
   return _textOutTCount_Font;
  }
  return super.getShapeFont(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI @Override
 public  TextAlignment getShapeTextAlignment(int shapeId,int arrayIndex){
  switch(shapeId){
  case textOutFCount:
   return ALIGNMENT_LEFT;
  case textInCount:
   return ALIGNMENT_RIGHT;
  case textOutTCount:
   return ALIGNMENT_LEFT;
  }
  return super.getShapeTextAlignment(shapeId, arrayIndex);
 }

 @MireMexInternalCodegenAPI
 private void _createPersistentElementsBP0_xjal(){
  // The T and F labels sit to the right of the outputs, at (87,32) and (88,61), next to the ports
  // at (80,40) and (80,60).
  text1 = new ShapeText(SHAPE_DRAW_2D, true, 87, 32, 0, 0, UtilitiesColor.dimGray, "T",_text1_Font,ALIGNMENT_CENTER);
  text = new ShapeText(SHAPE_DRAW_2D, true, 88, 61, 0, 0, UtilitiesColor.dimGray, "F",_text_Font,ALIGNMENT_CENTER);
 }

 @MireMexInternalCodegenAPI
 private void _createPersistentElementsAP0_xjal(){
 }

 @MireMexInternalCodegenAPI @Override
 public  Object getPersistentShape(int shapeId){
  switch(shapeId){
  case presentation:
   return null;
  case _text1:
   return text1;
  case _text:
   return text;
  }
  return super.getPersistentShape(shapeId);
 }

 @MireMexInternalCodegenAPI @Override
 public  String getNameOfShape_xjal(Object shape){
  try{
   // A null shape gives null. Any exception while matching also gives null instead of deferring to
   // the superclass.
   if(shape==null)return null;
   String shapeName;
   shapeName=checkNameOfShape_xjal(shape,text1,"text1");
   if(shapeName!=null)return shapeName;
   shapeName=checkNameOfShape_xjal(shape,text,"text");
   if(shapeName!=null)return shapeName;
  }catch(Exception e){
   return null;
  }
  return super.getNameOfShape_xjal(shape);
 }

 @MireMexInternalCodegenAPI
 private void drawModelElements_Ports_xjal(Panel panel,Graphics2D g,boolean isPublic,boolean isSuperClass){
  // Ports are skipped only when this class is drawn as a superclass in a public view.
  if(isSuperClass && isPublic){
   return;
  }
  drawPort(panel, g, 50, 50, -20, -20, null, in);
  drawPort(panel, g, 80, 40, 0, -20, null, outT);
  drawPort(panel, g, 80, 60, 0, 20, null, outF);
 }

 @MireMexInternalCodegenAPI
 private void drawModelElements_Parameters_xjal(Panel panel,Graphics2D g,boolean isPublic,boolean isSuperClass){
  // Each parameter is drawn only in the non-public view, stacked 50 units apart at x 350. The
  // function-like entries pass no value.
  if(!isPublic){
   drawParameter(panel, g, 350, 50, 10, 0, "conditionIsProbabilistic", conditionIsProbabilistic, 0);
  }
  if(!isPublic){
   drawParameter(panel, g, 350, 100, 10, 0, "condition", null, 0x1000);
  }
  if(!isPublic){
   drawParameter(panel, g, 350, 150, 10, 0, "probability", null, 0x1000);
  }
  if(!isPublic){
   drawParameter(panel, g, 350, 200, 10, 0, "onEnter", null, 0x1000);
  }
  if(!isPublic){
   drawParameter(panel, g, 350, 250, 10, 0, "onExitTrue", null, 0x1000);
  }
  if(!isPublic){
   drawParameter(panel, g, 350, 300, 10, 0, "onExitFalse", null, 0x1000);
  }
 }

 @MireMexInternalCodegenAPI @Override
 public  void drawModelElements(Panel panel,Graphics2D g,boolean isPublic,boolean isSuperClass){
  super.drawModelElements(panel, g, isPublic, true);
  drawModelElements_Ports_xjal(panel, g, isPublic, isSuperClass);
  drawModelElements_Parameters_xjal(panel, g, isPublic, isSuperClass);
 }

 @MireMexInternalCodegenAPI
 private boolean onClickModelAt_Parameters_xjal(Panel panel,double x,double y,int clicks,boolean isPublic,boolean isSuperClass){
  // Only conditionIsProbabilistic opens an inspector when clicked; the function-like entries drawn
  // below it do not respond to clicks.
  if(!isPublic && modelElementContains(x, y, 350, 50)){
   panel.addInspect(350, 50, this, "conditionIsProbabilistic");
   return true;
  }
  return false;
 }

 @MireMexInternalCodegenAPI
 private boolean onClickModelAt_Ports_xjal(Panel panel,double x,double y,int clicks,boolean isPublic,boolean isSuperClass){
  if(isSuperClass && isPublic){
   return false;
  }
  // The hit tests use the same points where the ports are drawn: in at (50,50), outT at (80,40)
  // and outF at (80,60).
  if(modelElementContains(x, y, 50, 50)){
   panel.addInspect(50, 50, this, "in");
   return true;
  }
  if(modelElementContains(x, y, 80, 40)){
   panel.addInspect(80, 40, this, "outT");
   return true;
  }
  if(modelElementContains(x, y, 80, 60)){
   panel.addInspect(80, 60, this, "outF");
   return true;
  }
  return false;
 }

 @MireMexInternalCodegenAPI @Override
 public  boolean onClickModelAt(Panel panel,double x,double y,int clicks,boolean isPublic,boolean isSuperClass){
  // Parameters are tested first and ports second. Only when neither matches does the superclass
  // handle the click, with isSuperClass forced to true.
  if(onClickModelAt_Parameters_xjal(panel, x, y, clicks, isPublic, isSuperClass)){
   return true;
  }
  if(onClickModelAt_Ports_xjal(panel, x, y, clicks, isPublic, isSuperClass)){
   return true;
  }
  return super.onClickModelAt(panel, x, y, clicks, isPublic, true);
 }

 @MireMexInternalCodegenAPI @Override
 public  String getNameOf(Port<?,?> port){
  // Identity comparison, so only these three port objects get names here.
  if(port==in)return "in";
  if(port==outT)return "outT";
  if(port==outF)return "outF";
  return super.getNameOf(port);
 }

 @MireMexInternalCodegenAPI private static final long serialVersionUID=-6151343505130596647L;
 /// get methods
 public NetworkSeize get_NetworkSeize(){
  // Gives the direct owner only when it is a NetworkSeize, and null otherwise, including when
  // there is no owner.
  Agent owner = getOwner();

  if (owner instanceof NetworkSeize) {
   return (NetworkSeize)owner;
  }

  return null;
 }


 public NetworkStoragePick get_NetworkStoragePick(){
  Agent owner = getOwner();

  if (owner instanceof NetworkStoragePick) {
   return (NetworkStoragePick)owner;
  }

  // When the direct owner is not a NetworkStoragePick, it tries one level up through a
  // NetworkSeize owner before giving null.
  NetworkSeize ownerAccessor = get_NetworkSeize();
  if (ownerAccessor != null) {
   NetworkStoragePick owner1 = ownerAccessor.get_NetworkStoragePick();
   if (owner1 != null) {
    return owner1;
   }
  }

  return null;
 }


 public NetworkStoragePut get_NetworkStoragePut(){
  Agent owner = getOwner();

  if (owner instanceof NetworkStoragePut) {
   return (NetworkStoragePut)owner;
  }

  // Same two-step lookup as get_NetworkStoragePick: first the direct owner, then through a
  // NetworkSeize owner.
  NetworkSeize ownerAccessor = get_NetworkSeize();
  if (ownerAccessor != null) {
   NetworkStoragePut owner1 = ownerAccessor.get_NetworkStoragePut();
   if (owner1 != null) {
    return owner1;
   }
  }

  return null;
 }

 @Override
 public AgentList<? extends SelectOutput> getPopulation() {
  // Only narrows the element type of the inherited population.
  return super.<SelectOutput>getPopulation();
 }

 @Override
 public List<? extends SelectOutput> agentsInRange(double range) {
  return super.<SelectOutput>agentsInRange(range);
 }

 //service technical methods

 @MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(EventOriginator e) {
  // Firings of the routing monitor are never logged to the database; other originators follow the
  // superclass.
  if (e == inMonitor) return false;
  return super.isLoggingToDB(e);
 }

 @MireMexInternalCodegenAPI
 public  void setupPlainVariables_xjal(){
  setupPlainVariables_SelectOutput_xjal();
 }

 @MireMexInternalCodegenAPI
 private void setupPlainVariables_SelectOutput_xjal(){
  // Starting at true makes line1 visible before any entity has passed.
  conditionValue=true;
 }

 @MireMexInternalCodegenAPI
 public  void setupExt_xjal(AgentExtension ext){
  if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType){
   // Converts 10 pixels per minute to meters per second. At 10 pixels per meter, 10/10/60 gives
   // about 0.0167 m/s. The speed is set only when the extension has both spatial metrics and a
   // space type.
   double spd=10/getScale().pixelsPerUnit(METER)/60;
   ((ExtAgentWithSpatialMetrics)ext).setSpeed(spd, MPS);
  }
 }

 @MireMexInternalCodegenAPI @Override
 public  void onStartup(){
  super.onStartup();
  // Ports are registered at startup and unregistered in onDestroy.
  in.register();
  outT.register();
  outF.register();
 }

 @MireMexInternalCodegenAPI @Override
 public  void onChange(){
  super.onChange();
  // Forwards every change to the monitor, including those triggered by
  // set_conditionIsProbabilistic.
  inMonitor.onChange();
 }

 @MireMexInternalCodegenAPI @Override
 public  void doStart(){
  super.doStart();
  // The monitor starts only here, so no entity is pulled before the block has started.
  inMonitor.start();
 }

 @MireMexInternalCodegenAPI
 @Override public void onDestroy(){
  // The monitor is shut down first so it cannot fire on ports that are being torn down. The ports
  // are then destroyed and unregistered, and the superclass is cleaned up last.
  inMonitor.onDestroy();
  in.onDestroy();
  outT.onDestroy();
  outF.onDestroy();
  in.unregister();
  outT.unregister();
  outF.unregister();
  super.onDestroy();
 }
}
