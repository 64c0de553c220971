/*
 * Holds pedestrians in place until they are released to one of two exits. When inMonitor sees an
 * entity ready at in, executeActionOf sets the pedestrian's currentCommand, calls onEnter, stops
 * it and adds it to waiting. In delay mode it also schedules a DelayEvent whose execute calls
 * completed. completed, reached from free, freeAll or a DelayEvent, pushes a pedestrian through
 * out. cancel, cancelAll and cancelGroup push pedestrians through ccl, releasing them first when
 * releaseOnCancel is set. Each of these paths removes the pedestrian from waiting before handing
 * it on, so it leaves at most once, and the shape methods draw an icon whose counters read the
 * ports and waiting.
 */
package com.miremex.libraries.pedestrian6;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class PedCmdWait<T extends com.miremex.libraries.pedestrian6.Ped> extends com.miremex.libraries.pedestrian6.PedAgentBase implements com.miremex.libraries.pedestrian6.PedHolder, com.miremex.libraries.pedestrian6.PedAnalyzer {
  /**
   * Selects the release mode. TYPE_DELAY (0) schedules an automatic release for each pedestrian on
   * entry. Any other value, including TYPE_MANUAL (1), leaves pedestrians waiting until free,
   * freeAll, cancel or cancelAll is called, and toString labels every non-zero value as manual.
   */
  public int type;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static String[] parameterNamesCache;
  public static final int TYPE_DELAY = 0;
  public static final int TYPE_MANUAL = 1;
  /**
   * Set true by setupReleasePolicy, from both doCreate and setupPlainVariables_xjal. When true,
   * every cancel path calls release before ccl, and cancel lets a pedestrian whose group cancels
   * together take the whole group out.
   */
  boolean releaseOnCancel;
  /**
   * Membership here is the test of whether a pedestrian is still held. completed, cancel and
   * cancelGroup act only when remove returns true, so a late DelayEvent or a repeated free for the
   * same pedestrian does nothing. As a HashSet it does not keep arrival order, so freeAll and
   * cancelAll do not visit pedestrians in the order they came.
   */
  private HashSet<T> waiting = new HashSet<>();
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptorsCache = null;
  /**
   * Condition event that testConditionOf evaluates as in.isEntityReady. It is started in doStart,
   * re-checked from onChange and restarted after each admission.
   */
  public com.miremex.engine.EventCondition inMonitor = new com.miremex.engine.EventCondition(this);
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static short serialVersionUIDfield=0;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2452354303976262459L;
  @com.miremex.engine.MireMexInternalCodegenAPI
  public int _type_DefaultValue_xjal(){
   return 0;
  }
  public void set_type(int value){
   // An unchanged value returns without calling onChange, so inMonitor is re-checked only on a
   // real change.
   if(value==type)return;
   type = value;
   this.onChange();
  }
  private void initDefaults(){
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static void initStatics(){
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Font defaultFont=outFont=new Font("SansSerif",Font.PLAIN,8);
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Font outFont=defaultFont;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Font cclFont=defaultFont;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static Font sizeFont=defaultFont;
  /**
   * Ids 1 to 10 are the cases matched by the getShape methods. Id 0 is the empty group, and -1 is
   * the group whose content is allShapeIds.
   */
  private static int polylineShape=1;
  private static int line1Shape=2;
  private static int line2Shape=3;
  private static int ovalShape=4;
  private static int lineShape=5;
  private static int line3Shape=6;
  private static int textShape=7;
  private static int text1Shape=8;
  private static int text2Shape=9;
  private static int text3Shape=10;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static int noneShape=11;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup=new int[0];
  private static int none1Shape=0;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static int[] allShapeIds=new int[]{polylineShape,line1Shape,line2Shape,ovalShape,lineShape,line3Shape,textShape,text1Shape,text2Shape,text3Shape};
  private static int noneOfShape=-1;
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static double[] polylineDxPoints(){
   // Paired with polylineDy, this gives five points relative to shape 1 at (163,92): (0,0),
   // (0,16), (19,16), (24,8), (19,0). isShapeClosed joins the last point back to the first.
   return new double[]{0,0,19,24,19};
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static double[] polylineDx=polylineDxPoints();
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static double[] polylineDyPoints(){
   return new double[]{0,16,16,8,0};
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static double[] polylineDy=polylineDyPoints();
  public com.miremex.libraries.enterprise.InPort in = new com.miremex.libraries.enterprise.InPort(this);
  /**
   * Clears currentCommand before onExit runs, then forwards the pedestrian with super.take. When
   * the hook runs, the pedestrian no longer points at this block but has not yet left through the
   * port.
   */
  public com.miremex.libraries.enterprise.OutPortPush out = new com.miremex.libraries.enterprise.OutPortPush(this){
    @Override
    public final void take(com.miremex.libraries.enterprise.Entity e){
      ((com.miremex.libraries.pedestrian6.Ped)e).currentCommand = null;
      onExit((T)e);
      super.take(e);
    }
  };
  /**
   * The same order as out, but calling onCancel. Every cancel path removes the pedestrian from
   * waiting, and releases it if configured, before this take runs.
   */
  public com.miremex.libraries.enterprise.OutPortPush ccl = new com.miremex.libraries.enterprise.OutPortPush(this){
    @Override
    public final void take(com.miremex.libraries.enterprise.Entity e){
      ((com.miremex.libraries.pedestrian6.Ped)e).currentCommand = null;
      onCancel((T)e);
      super.take(e);
    }
  };
  /**
   * Called once per pedestrian at entry, and only in delay mode. The default draws uniformly
   * between 2 and 3 seconds, so a draw of 2.4 releases that pedestrian 2.4 model seconds after it
   * arrived.
   */
  public double delay(com.miremex.libraries.pedestrian6.Ped ped){
    return uniform(2*second(), 3*second());
  }
  /**
   * Runs after currentCommand is set but before the stop and before the pedestrian joins waiting,
   * so size and contains do not yet count it here.
   */
  public void onEnter(T ped){
  }
  public void onExit(T ped){
  }
  public void onCancel(T ped){
  }
  @Override
  public void setParametersToDefaultValues(){
   super.setParametersToDefaultValues();
   type=_type_DefaultValue_xjal();
  }
  @Override
  public boolean setParameter(java.lang.String name, java.lang.Object newValue, boolean notifyChanged){
    // With notifyChanged the value goes through set_type, which calls onChange only if it differs.
    // Otherwise the field is written directly and inMonitor is not re-checked. A value that is not
    // a Number throws ClassCastException.
    switch(name){
    case "type":
    if (notifyChanged) {
      set_type(((Number)newValue).intValue());
    }
    else {
      type = ((Number)newValue).intValue();
    }
    return true;
    default: return super.setParameter(name, newValue, notifyChanged);
    }
  }
  @Override
  @SuppressWarnings("unchecked")
  public <T> T getParameter(java.lang.String name){
    switch(name){
    case "type":  return (T) Integer.valueOf(type);
    default: return super.getParameter(name);
    }
  }
  @Override
  public java.lang.String[] getParameterNames(){
   String[] pnames;
   // The static cache is built on the first call from the parent's names plus "type", and every
   // later call returns that same array.
   if((pnames=parameterNamesCache)!=null)return pnames;
   java.util.List<String> nml = new ArrayList<>(Arrays.asList(super.getParameterNames()));
    nml.add("type");
   parameterNamesCache=pnames=nml.toArray(new String[nml.size()]);
   return pnames;
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors(){
   // Built lazily on the first call and shared by all instances of the class.
   if(elementDescriptorsCache==null)elementDescriptorsCache = createElementDescriptors(super.getElementDesciptors(),PedCmdWait.class);
   return elementDescriptorsCache;
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.lang.String getNameOf(com.miremex.engine.EventCondition ec){
    if(ec==inMonitor)return "inMonitor";
    return super.getNameOf(ec);
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean testConditionOf(com.miremex.engine.EventCondition ec){
    if(ec==inMonitor)return in.isEntityReady();
    return super.testConditionOf(ec);
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void executeActionOf(com.miremex.engine.EventCondition ec){
    if(ec==inMonitor){
      // getEntity may return null. In that case nothing is admitted, but the monitor is still
      // restarted below.
      com.miremex.libraries.pedestrian6.Ped ped=(com.miremex.libraries.pedestrian6.Ped)in.getEntity();
      if(ped!=null){
        // Set first so that onEnter and any later exit can see which command holds the pedestrian.
        ped.currentCommand = this;
        onEnter((T)ped);
        ped.stopAt(ped.lastX, ped.lastY, 0.1);
        // The pedestrian must be in waiting before its DelayEvent exists, because completed only
        // forwards pedestrians it can remove from the set.
        waiting.add((T)ped);
        // TYPE_MANUAL schedules nothing, so the pedestrian stays until an explicit free or cancel.
        if(type==TYPE_DELAY)create_DelayEvent(delay(ped), (T)ped);
      }
      // Re-arms the monitor so the next pedestrian ready at in is admitted; without this, no
      // further pedestrian would be taken in.
      inMonitor.restart();
      return;
    }
    super.executeActionOf(ec);
  }
  public PedCmdWait.DelayEvent create_DelayEvent(double time, com.miremex.libraries.pedestrian6.Ped ped) {
    return new PedCmdWait.DelayEvent(this, time, ped);
  }
  public PedCmdWait.DelayEvent create_DelayEvent(double time, com.miremex.engine.TimeUnits units, com.miremex.libraries.pedestrian6.Ped ped) {
    return new PedCmdWait.DelayEvent(this, time, units, ped);
  }
  @com.miremex.engine.MireMexInternalAPI
  public PedCmdWait.DelayEvent create_DelayEvent_absoluteTime_xjal(double time, com.miremex.libraries.pedestrian6.Ped ped) {
    return new PedCmdWait.DelayEvent(this, time, true, ped);
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void on_DelayEvent_xjal(com.miremex.libraries.pedestrian6.Ped ped){
    // Only forwards to completed, which ignores a pedestrian that has already left through free or
    // cancel.
    completed(ped);
  }
  public PedCmdWait(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends PedCmdWait> ownerPopulation) {
   super(engine, owner, ownerPopulation);
  }
  public PedCmdWait() {
  }
  public PedCmdWait(int type1) {
   markParametersAreSet();
   type=type1;
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void initInstance(){
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private static void initStaticHook(){
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doCreate(){
   super.doCreate();
   // The release policy is set before setupInitialConditions_xjal runs, so releaseOnCancel is
   // already true at that point.
   setupReleasePolicy();
   setupInitialConditions_xjal(PedCmdWait.class);
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void setupExt_xjal(com.miremex.engine.AgentExtension ext){
   if(ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics&&ext instanceof com.miremex.engine.ExtWithSpaceType){
   // The value is 10 divided by pixels per meter, divided by 60. At 10 pixels per meter that gives
   // 10/10/60 ≈ 0.0167, which is then passed as MPS.
   double speedInMPS=10/getScale().pixelsPerUnit(METER)/60;
   ((com.miremex.engine.ExtAgentWithSpatialMetrics)ext).setSpeed(speedInMPS,MPS);
   }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void doStart(){
   super.doStart();
   // The monitor starts only after the base start has finished, so admissions begin after the
   // agent is fully started.
   inMonitor.start();
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal(){
   setupReleasePolicy();
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  private void setupReleasePolicy() {
   releaseOnCancel=true;
  }
  public PedChangeGround get_PedChangeGround() {
    com.miremex.engine.Agent owner=getOwner();
    if(owner instanceof PedChangeGround)return (PedChangeGround)owner;
    return null;
  }
  public PedCmdQueue get_PedCmdQueue() {
    com.miremex.engine.Agent owner=getOwner();
    if(owner instanceof PedCmdQueue)return (PedCmdQueue)owner;
    return null;
  }
  public PedCmdService get_PedCmdService() {
    com.miremex.engine.Agent owner=getOwner();
    if(owner instanceof PedCmdService)return (PedCmdService)owner;
    return null;
  }
  public PedWait get_PedWait() {
    com.miremex.engine.Agent owner=getOwner();
    if(owner instanceof PedWait)return (PedWait)owner;
    return null;
  }
  /**
   * Asks the owner in a fixed order: PedCmdQueue, then PedCmdService, then PedWait. The first
   * non-null answer wins, and it returns null otherwise, including when the owner is a
   * PedChangeGround.
   */
  public PedServices get_PedServices() {
    PedCmdQueue owner;
    PedServices retval;
    if((owner=get_PedCmdQueue())!=null&&(retval=owner.get_PedServices())!=null)return retval;
    PedCmdService owner1;
    PedServices retval1;
    if((owner1=get_PedCmdService())!=null&&(retval1=owner1.get_PedServices())!=null)return retval1;
    PedWait owner2;
    PedServices retval2;
    if((owner2=get_PedWait())!=null&&(retval2=owner2.get_PedServices())!=null)return retval2;
    return null;
  }
  public PedGroupAssemble get_PedGroupAssemble() {
    PedWait owner;
    PedGroupAssemble retval;
    // Only a PedWait owner is asked, so under any other owner this returns null.
    if((owner=get_PedWait())!=null&&(retval=owner.get_PedGroupAssemble())!=null)return retval;
    return null;
  }
  @Override
  public com.miremex.engine.AgentList<? extends PedCmdWait> getPopulation(){
   return super.getPopulation();
  }
  @Override
  public java.util.List<? extends PedCmdWait> agentsInRange(double range){
   return super.agentsInRange(range);
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isLoggingToDB(com.miremex.engine.EventOriginator originator){
  // The monitor and the per-pedestrian delay events are excluded from database logging; every
  // other originator defers to the parent.
  if(originator==inMonitor)return false;
  if(originator instanceof DelayEvent)return false;
  return super.isLoggingToDB(originator);
  }
  @Override
  public void onChange(){
   super.onChange();
   inMonitor.onChange();
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onDestroy(){
   // Stops the monitor before tearing down the ports, and only then clears waiting. Held
   // pedestrians are dropped from the set without being sent through either exit.
   inMonitor.onDestroy();
   in.onDestroy();out.onDestroy();ccl.onDestroy();
   in.unregister();ccl.unregister();out.unregister();
   waiting.clear();
   super.onDestroy();
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal(){
   super.onOwnerChanged_xjal();
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal(){
   super.instantiateBaseStructure_xjal();
  }
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined(){
    return false;
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedAgent){
   return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.lang.Object getPersistentShape(int idx){
    switch(idx){
    case 0:
      return null;
    default: return super.getPersistentShape(idx);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public void drawModelElements(com.miremex.engine.presentation.Panel painter, java.awt.Graphics2D g, boolean visible, boolean modelAtRuntime){
      // The parent always receives true for modelAtRuntime, whatever value this method was given.
      super.drawModelElements(painter, g, visible, true);

      // Ports are drawn in every case except when the model is running and the block is visible.
      if (!(modelAtRuntime && visible)) {
        drawPort(painter,g,150,100,-10,-20,null,in);
        drawPort(painter,g,200,100,-10,-20,null,out);
        drawPort(painter,g,190,110,10,0,null,ccl);
      }

      // Parameter, constant and function labels are drawn only when the block itself is not
      // visible.
      if(!visible)drawParameter(painter,g,200,150,10,0,"type",type,0);
      if(!visible)drawParameter(painter,g,220,190,10,0,"delay",null,0x1000);
      if(!visible)drawParameter(painter,g,200,230,10,0,"onEnter",null,0x1000);
      if(!visible)drawParameter(painter,g,200,250,10,0,"onExit",null,0x1000);
      if(!visible)drawParameter(painter,g,200,270,10,0,"onCancel",null,0x1000);

      if(!visible)drawPlainVariable(painter,g,210,170,10,0,"TYPE_DELAY",0,true);
      if(!visible)drawPlainVariable(painter,g,210,210,10,0,"TYPE_MANUAL",1,true);

      if(!visible)drawFunction(painter,g,60,210,10,0,"cancel");
      if(!visible)drawFunction(painter,g,400,170,10,0,"completed");
      if(!visible)drawFunction(painter,g,60,170,10,0,"contains");
      if(!visible)drawFunction(painter,g,60,270,10,0,"free");
      if(!visible)drawFunction(painter,g,60,250,10,0,"forget");
      if(!visible)drawFunction(painter,g,60,150,10,0,"size");
      if(!visible)drawFunction(painter,g,60,230,10,0,"cancelAll");
      if(!visible)drawFunction(painter,g,60,290,10,0,"freeAll");
      if(!visible)drawFunction(painter,g,400,190,10,0,"analyze");
      if(!visible)drawFunction(painter,g,400,210,10,0,"readCustomData");
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean onClickModelAt(com.miremex.engine.presentation.Panel painter, double x, double y, int clickCount, boolean visible, boolean modelAtRuntime){
    // Hit tests run in order and the first match opens its inspect and returns true. Unmatched
    // clicks fall through to the parent, again with modelAtRuntime passed as true.
    if(!visible&&modelElementContains(x,y,200.0,150.0)){
      painter.addInspect(200.0,150.0,this,"type");
      return true;
    }
    if(!visible&&modelElementContains(x,y,210.0,170.0)){
      painter.addInspect(210.0,170.0,this,"TYPE_DELAY");
      return true;
    }
    if(!visible&&modelElementContains(x,y,210.0,210.0)){
      painter.addInspect(210.0,210.0,this,"TYPE_MANUAL");
      return true;
    }
    // Port hits use the same condition as drawing the ports, so a port can be clicked only when it
    // is drawn.
    if(!(modelAtRuntime&&visible)){
      if(modelElementContains(x,y,150.0,100.0)){
        painter.addInspect(150.0,100.0,this,"in");
        return true;
      }
      if(modelElementContains(x,y,200.0,100.0)){
        painter.addInspect(200.0,100.0,this,"out");
        return true;
      }
      if(modelElementContains(x,y,190.0,110.0)){
        painter.addInspect(190.0,110.0,this,"ccl");
        return true;
      }
    }
    return super.onClickModelAt(painter,x,y,clickCount,visible,true);
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.lang.String getNameOf(com.miremex.engine.Port<?, ?> port){
    if(port==in)return "in";
    if(port==out)return "out";
    if(port==ccl)return "ccl";
    return super.getNameOf(port);
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.lang.String getNameOfShape(int idx){
    switch(idx){
    case 1:
      return "polyline2";
    case 2:
      return "line1";
    case 3:
      return "line2";
    case 4:
      return "oval";
    case 5:
      return "line";
    case 6:
      return "line3";
    case 7:
      return "text";
    case 8:
      return "text1";
    case 9:
      return "text2";
    case 10:
      return "text3";
    default: return super.getNameOfShape(idx);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean onShapeClick(int idx,int idx2,double localX,double localY){
    // Clicks on the indicator polyline are consumed and go no further.
    switch(idx){
    case 1:
     return true;
    default:  return super.onShapeClick(idx,idx2,localX,localY);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.ShapeType getShapeType(int idx){
    switch(idx){
    case -1:
    return com.miremex.engine.presentation.ShapeType.SHAPE_GROUP;
    case 0:
    return com.miremex.engine.presentation.ShapeType.SHAPE_GROUP;
    case 1:
    return com.miremex.engine.presentation.ShapeType.SHAPE_POLYLINE;
    case 2:
    return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
    case 3:
    return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
    case 4:
    return com.miremex.engine.presentation.ShapeType.SHAPE_OVAL;
    case 5:
    return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
    case 6:
    return com.miremex.engine.presentation.ShapeType.SHAPE_LINE;
    case 7:
    return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
    case 8:
    return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
    case 9:
    return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
    case 10:
    return com.miremex.engine.presentation.ShapeType.SHAPE_TEXT;
    default: return super.getShapeType(idx);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int idx){
    switch(idx){
    case -1:
    return allShapeIds;
    case 0:
    return emptyShapeGroup;
    default: return super.getShapeGroupContent(idx);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeX(int idx,int idx2){
    switch(idx){
    case 1:
    return (double)163;
    case 2:
    return (double)150;
    case 3:
    return (double)189;
    case 4:
    return (double)174;
    case 5:
    return (double)174;
    case 6:
    return (double)173;
    case 7:
    return (double)150;
    case 8:
    return (double)200;
    case 9:
    return (double)185;
    case 10:
    return (double)160;
    default: return super.getShapeX(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeY(int idx,int idx2){
    switch(idx){
    case 1:
    return (double)92;
    case 2:
    return (double)100;
    case 3:
    return (double)100;
    case 4:
    return (double)100;
    case 5:
    return (double)101;
    case 6:
    return (double)100;
    case 7:
    return (double)105;
    case 8:
    return (double)105;
    case 9:
    return (double)110;
    case 10:
    return (double)110;
    default: return super.getShapeY(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.awt.Color getShapeLineColor(int idx,int idx2){
    switch(idx){
    case 1:
    // The indicator outline uses the shared indicator color and width, while the other lines are
    // fixed black.
    return getIndicatorLineColor();
    case 2:
    return com.miremex.engine.presentation.UtilitiesColor.black;
    case 3:
    return com.miremex.engine.presentation.UtilitiesColor.black;
    case 4:
    return com.miremex.engine.presentation.UtilitiesColor.black;
    case 5:
    return com.miremex.engine.presentation.UtilitiesColor.black;
    case 6:
    return com.miremex.engine.presentation.UtilitiesColor.black;
    default: return super.getShapeLineColor(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.awt.Color getShapeFillColor(int idx,int idx2){
    switch(idx){
    case 1:
    // the indicator is filled only while pedestrians are waiting
    if(size()==0)return null;
    return com.miremex.engine.presentation.UtilitiesColor.YELLOW_GREEN;
    case 7:
    return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
    case 8:
    return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
    case 9:
    return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
    case 10:
    return com.miremex.engine.presentation.UtilitiesColor.black;
    default: return super.getShapeFillColor(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.LineStyle getShapeLineStyle(int idx,int idx2){
    switch(idx){
    case 1:
    return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
    case 2:
    return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
    case 3:
    return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
    case 4:
    return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
    case 5:
    return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
    case 6:
    return com.miremex.engine.presentation.LineStyle.LINE_STYLE_SOLID;
    default: return super.getShapeLineStyle(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeWidth(int idx,int idx2){
    switch(idx){
    case 4:
    return (double)12;
    default: return super.getShapeWidth(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeHeight(int idx,int idx2){
    switch(idx){
    case 4:
    return (double)12;
    default: return super.getShapeHeight(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeRadiusX(int idx,int idx2){
    switch(idx){
    case 4:
    return (double)6;
    default: return super.getShapeRadiusX(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeRadiusY(int idx,int idx2){
    switch(idx){
    case 4:
    // Mirrors the X radius, so the oval is a circle of radius 6 within its 12 by 12 box.
    return getShapeRadiusX(idx,idx2);
    default: return super.getShapeRadiusY(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.lang.Object getShapeText(int idx,int idx2){
    switch(idx){
    case 7:
    // The four text shapes show, in order, the counts from in, out and ccl and the current number
    // waiting.
    return format(in.count());
    case 8:
    return format(out.count());
    case 9:
    return format(ccl.count());
    case 10:
    return format(size());
    default: return super.getShapeText(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeLineWidth(int idx,int idx2){
    switch(idx){
    case 1:
    return getIndicatorLineWidth();
    default: return super.getShapeLineWidth(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public int getShapeNPoints(int idx,int idx2){
    switch(idx){
    case 1:
    return 5;
    default: return super.getShapeNPoints(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public boolean isShapeClosed(int idx,int idx2){
    switch(idx){
    case 1:
      return true;
    default: return super.isShapeClosed(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int idx,int idx2){
    switch(idx){
    case 1:
     return polylineDx;
    default:  return super.getShapePointsDx(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int idx,int idx2){
    switch(idx){
    case 1:
     return polylineDy;
    default:  return super.getShapePointsDy(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeLineDx(int idx,int idx2){
    switch(idx){
    case 2:
    return (double)11;
    case 3:
    return (double)11;
    case 5:
    return (double)1;
    case 6:
    return (double)4;
    default: return super.getShapeLineDx(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public double getShapeLineDy(int idx,int idx2){
    switch(idx){
    case 2:
    return (double)0;
    case 3:
    return (double)0;
    case 5:
    return (double)-6;
    case 6:
    return (double)1;
    default: return super.getShapeLineDy(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public java.awt.Font getShapeFont(int idx,int idx2){
    switch(idx){
    case 7:
    return defaultFont;
    case 8:
    return outFont;
    case 9:
    return cclFont;
    case 10:
    return sizeFont;
    default: return super.getShapeFont(idx,idx2);
    }
  }
  @Override
  @com.miremex.engine.MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.TextAlignment getShapeTextAlignment(int idx,int idx2){
    switch(idx){
    case 7:
    return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_CENTER;
    case 8:
    return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_CENTER;
    case 9:
    return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_RIGHT;
    case 10:
    return com.miremex.engine.presentation.TextAlignment.ALIGNMENT_LEFT;
    default: return super.getShapeTextAlignment(idx,idx2);
    }
  }
  @Override
  public java.lang.String toString(){
  // The type label is DELAY only for 0 and MANUAL for any other value, followed by the number
  // currently waiting.
  return Messages.formatMessage("CMD_WAIT_TOSTRING",getFullName(),Messages.lookupMessage((type == TYPE_DELAY ? "CMD_WAIT_TYPE_DELAY" : "CMD_WAIT_TYPE_MANUAL")),size());
  }
  @Override
  final void validateOwner(PedAgentBase.CreationContext context){
   // Only PedWait, PedCmdQueue, PedCmdService or PedChangeGround may own this block; any other
   // owner gets a prepared RuntimeException.
   if(!(getOwner() instanceof PedWait || getOwner() instanceof PedCmdQueue || getOwner() instanceof PedCmdService || getOwner() instanceof PedChangeGround)){
   throw prepareException(new RuntimeException(Messages.formatMessage(Messages.secondaryMessage,PedCmdWait.class.getSimpleName())));
   }
  }
  public void readCustomData(java.io.ObjectInputStream stream){
   // Points each held pedestrian's currentCommand back at this block; the stream itself is not
   // read.
   for(Ped e:waiting)e.currentCommand=this;
  }

  /**
   * null frees everyone. It iterates a copy because completed removes from waiting, and changing a
   * HashSet while iterating it would throw ConcurrentModificationException.
   */
  public void free(com.miremex.libraries.pedestrian6.Ped ped) {
    if(ped==null){
      Ped[] was=waiting.toArray(new Ped[waiting.size()]);
      for(Ped e:was) completed(e);
      return;
    }
    completed(ped);
  }
  public void freeAll(){
    free(null);
  }
  @Override
  public void completed(com.miremex.libraries.pedestrian6.Ped ped){
    if(waiting.remove(ped)){
      out.take(ped);
    }
  }
  @Override
  public int size(){
   return waiting.size();
  }
  @Override
  public void cancel(com.miremex.libraries.pedestrian6.Ped ped){
   // The group check runs only when releaseOnCancel is true; when it is false, a group member is
   // cancelled alone.
   if(releaseOnCancel){
    // a pedestrian of a group that cancels together takes the whole group along
    if(ped!=null&&ped.isInGroup()&&ped.group.cancelTogether){
    cancelGroup(ped.group);
    return;
    }
   }
   if(ped==null){
    // Iterates over a copy and removes each pedestrian from waiting before it leaves through ccl,
    // so onCancel may change waiting while the loop runs.
    Ped[] was=waiting.toArray(new Ped[waiting.size()]);
    for(Ped e:was){
     // Skips pedestrians that have already left, for example those removed by an earlier
     // pedestrian's onCancel.
     if(!waiting.remove(e))continue;
     if(releaseOnCancel)e.release();
     ccl.take(e);
    }
    return;
   }
   // A single pedestrian is handled the same way: removed, optionally released, then sent through
   // ccl, and ignored if it is not held.
   if(waiting.remove(ped)){
    if(releaseOnCancel)ped.release();
    ccl.take(ped);
   }
  }
  @Override
  public boolean contains(com.miremex.libraries.pedestrian6.Ped ped){
   return waiting.contains(ped);
  }
  public void cancelAll(){
   cancel(null);
  }
  @Override
  public void forget(com.miremex.libraries.pedestrian6.Ped ped) {
    forgetInPort(ccl,ped);
    forgetInPort(out,ped);
    if(ped==null){
      waiting.clear();
      return;
    }
    waiting.remove(ped);
  }
  @Override
  void onFactStartup() {
    in.register();
    ccl.register();
    out.register();
  }
  /**
   * Iterates the group itself, not waiting, so members held elsewhere are skipped. Only members
   * still in waiting are released and sent through ccl.
   */
  final void cancelGroup(Group group) {
    for(com.miremex.libraries.pedestrian6.Ped e:group) {
      if(waiting.remove(e)) {
        if(releaseOnCancel) e.release();
        ccl.take(e);
      }
    }
  }
  @Override
  public void analyze(com.miremex.libraries.pedestrian6.Ped ped, double distance) {

  }
  /**
   * Carries the pedestrian whose delay is running. The relative-time constructors pass asAbsolute
   * as false, and the absolute variant is reached through create_DelayEvent_absoluteTime_xjal.
   */
  public static class DelayEvent<T extends com.miremex.libraries.pedestrian6.Ped> extends com.miremex.engine.DynamicEvent{
    @com.miremex.engine.MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2452354304173055595L;
    public com.miremex.libraries.pedestrian6.Ped ped;
    public DelayEvent(com.miremex.libraries.pedestrian6.PedCmdWait owner, double time, com.miremex.libraries.pedestrian6.Ped ped) {
      this(owner,time,false,ped);
    }
    public DelayEvent(com.miremex.libraries.pedestrian6.PedCmdWait owner, double time, com.miremex.engine.TimeUnits timeUnits, com.miremex.libraries.pedestrian6.Ped ped) {
      this(owner,time,timeUnits,false,ped);
    }
    public DelayEvent(com.miremex.libraries.pedestrian6.PedCmdWait owner, double time, boolean asAbsolute, com.miremex.libraries.pedestrian6.Ped ped) {
      super(owner,time,asAbsolute);
      this.ped = ped;
    }
    public DelayEvent(com.miremex.libraries.pedestrian6.PedCmdWait owner, double time, com.miremex.engine.TimeUnits timeUnits, boolean asAbsolute, com.miremex.libraries.pedestrian6.Ped ped) {
      super(owner,time,timeUnits,asAbsolute);
      this.ped = ped;
    }
    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void execute() {
      // After the base execution it hands the pedestrian to the owning block, which releases it
      // through completed only if it is still waiting.
      super.execute();
      ((PedCmdWait)getAgent()).on_DelayEvent_xjal(ped);
    }
  }
}
