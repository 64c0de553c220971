/*
 * Seize holds arriving entities in an embedded Queue and, as each one reaches the head, asks a
 * ResourcePool for the number of units it needs. Every setter copies its new value into the queue,
 * and every queue callback is routed back through private onQueue* handlers to the overridable
 * hooks. doCreate copies the parameters into the queue, creates it and maps the in, outTimeout and
 * outPreempted ports onto the queue's ports, and onStartup then registers out and access. When
 * granted is called, the head entity leaves through out. An entity whose quantity is zero is
 * released through the zero-delay goWithoutResources event. The remaining methods describe the
 * icon shapes and the editor-style drawing and inspection of ports and parameters.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the entity type that the block and its inner queue carry, so hooks such as quantity and
 * onExit receive typed entities.
 */
public class Seize<T extends Entity> extends Agent {
/**
 * Each of these parameter fields mirrors the field of the same name in queue. Writing it through
 * its set_ method pushes the change on, whereas a direct assignment after creation leaves the
 * queue unchanged.
 */
public int capacity;
public boolean maximumCapacity;
public boolean enableTimeout;
public boolean enablePreemption;
public Shape animationGuide;
public int animationType;
public boolean animationForward;
public boolean enableStats;
/**
 * Hook for the number of units requested for an entity; it defaults to 1. Zero is a valid result:
 * requestResource then skips the pool and releases the entity through goWithoutResources.
 */
public int quantity(T entity) {
final Seize self = this;
return 1;
}
public void onEnter(T entity) {
final Seize self = this;
}
/**
 * Hook called from granted just before the entity is pushed out, with the granted quantity and
 * pool. On the zero-quantity path these are 0 and null.
 */
public void onExit(T entity, int quantity, ResourcePool resourcePool) {
final Seize self = this;
}
/**
 * Hook selecting a per-entity pool; the default null makes requestResource and cancelRequest fall
 * back to the pool reached through the access port.
 */
public ResourcePool resourcePool(T entity) {
final Seize self = this;
return null;
}
/**
 * The default capacity is 100. setParametersToDefaultValues assigns it directly, so the queue only
 * receives it when setupParametersQueue runs in doCreate.
 */
@MireMexInternalCodegenAPI
public int _capacity_DefaultValue_xjal() {
final Seize self = this;
return 100;
}
/**
 * The setter does nothing when the value is unchanged, so neither the queue nor onChange is
 * touched. Otherwise it stores the value, forwards it to the queue through the change hook and
 * then calls onChange. The other set_ methods below follow the same sequence.
 */
public void set_capacity(int v) {
if (v == this.capacity) return;
int _old_ = this.capacity; 
this.capacity = v;
this.onChange_capacity_xjal(_old_);
onChange();
}
/**
 * The no-argument variant passes the current value as the old value, so it re-pushes capacity to
 * the queue even if nothing changed.
 */
protected void onChange_capacity()
{
onChange_capacity_xjal(capacity);
}
/**
 * The old value is ignored here; only the current field is forwarded to queue.set_capacity.
 * Calling this before queue exists would fail with a NullPointerException.
 */
@MireMexInternalCodegenAPI
protected void onChange_capacity_xjal(int _old_)
{
Queue<T> self=queue;
int _new_=capacity;
queue.set_capacity(_new_);
}
@MireMexInternalCodegenAPI
public boolean _maximumCapacity_DefaultValue_xjal() {
final Seize self = this;
return false;
}
public void set_maximumCapacity(boolean v) {
if (v == this.maximumCapacity) return;
boolean _old_ = this.maximumCapacity; 
this.maximumCapacity = v;
this.onChange_maximumCapacity_xjal(_old_);
onChange();
}
protected void onChange_maximumCapacity()
{
onChange_maximumCapacity_xjal(maximumCapacity);
}
@MireMexInternalCodegenAPI
protected void onChange_maximumCapacity_xjal(boolean _old_)
{
Queue<T> self=queue;
boolean _new_=maximumCapacity;
queue.set_maximumCapacity(_new_);
}
@MireMexInternalCodegenAPI
public boolean _enableTimeout_DefaultValue_xjal() {
final Seize self = this;
return false;
}
public void set_enableTimeout(boolean v) {
if (v == this.enableTimeout) return;
boolean _old_ = this.enableTimeout; 
this.enableTimeout = v;
this.onChange_enableTimeout_xjal(_old_);
onChange();
}
protected void onChange_enableTimeout()
{
onChange_enableTimeout_xjal(enableTimeout);
}
@MireMexInternalCodegenAPI
protected void onChange_enableTimeout_xjal(boolean _old_)
{
Queue<T> self=queue;
boolean _new_=enableTimeout;
queue.set_enableTimeout(_new_);
}
/**
 * Per-entity waiting limit handed to the queue; the default is positive infinity, so an entity
 * never times out unless this is overridden.
 */
public double timeout(T entity) {
final Seize self = this;
return Double.POSITIVE_INFINITY;
}
public void onExitTimeout(T entity) {
final Seize self = this;
}
@MireMexInternalCodegenAPI
public boolean _enablePreemption_DefaultValue_xjal() {
final Seize self = this;
return false;
}
public void set_enablePreemption(boolean v) {
if (v == this.enablePreemption) return;
boolean _old_ = this.enablePreemption; 
this.enablePreemption = v;
this.onChange_enablePreemption_xjal(_old_);
onChange();
}
protected void onChange_enablePreemption()
{
onChange_enablePreemption_xjal(enablePreemption);
}
@MireMexInternalCodegenAPI
protected void onChange_enablePreemption_xjal(boolean _old_)
{
Queue<T> self=queue;
boolean _new_=enablePreemption;
queue.set_enablePreemption(_new_);
}
/**
 * Priority handed to the queue for each entity; all entities share 0 by default. When preemption
 * is enabled, a new entity that lands at the head triggers cancelRequestPreempted.
 */
public double priority(T entity) {
final Seize self = this;
return 0;
}
public void onExitPreempted(T entity) {
final Seize self = this;
}
@MireMexInternalCodegenAPI
public Shape _animationGuide_DefaultValue_xjal() {
final Seize self = this;
return null;
}
public void set_animationGuide(Shape v) {
// The comparison uses reference identity, so a different Shape object with equal content still
// counts as a change.
if (v == this.animationGuide) return;
Shape _old_ = this.animationGuide; 
this.animationGuide = v;
this.onChange_animationGuide_xjal(_old_);
onChange();
}
protected void onChange_animationGuide()
{
onChange_animationGuide_xjal(animationGuide);
}
@MireMexInternalCodegenAPI
protected void onChange_animationGuide_xjal(Shape _old_)
{
Queue<T> self=queue;
Shape _new_=animationGuide;
queue.set_animationGuide(_new_);
}
@MireMexInternalCodegenAPI
public int _animationType_DefaultValue_xjal() {
final Seize self = this;
return 1;
}
public void set_animationType(int v) {
if (v == this.animationType) return;
int _old_ = this.animationType; 
this.animationType = v;
this.onChange_animationType_xjal(_old_);
onChange();
}
protected void onChange_animationType()
{
onChange_animationType_xjal(animationType);
}
@MireMexInternalCodegenAPI
protected void onChange_animationType_xjal(int _old_)
{
Queue<T> self=queue;
int _new_=animationType;
queue.set_animationType(_new_);
}
@MireMexInternalCodegenAPI
public boolean _animationForward_DefaultValue_xjal() {
final Seize self = this;
return true;
}
public void set_animationForward(boolean v) {
if (v == this.animationForward) return;
boolean _old_ = this.animationForward; 
this.animationForward = v;
this.onChange_animationForward_xjal(_old_);
onChange();
}
protected void onChange_animationForward()
{
onChange_animationForward_xjal(animationForward);
}
@MireMexInternalCodegenAPI
protected void onChange_animationForward_xjal(boolean _old_)
{
Queue<T> self=queue;
boolean _new_=animationForward;
queue.set_animationForward(_new_);
}
@MireMexInternalCodegenAPI
public boolean _enableStats_DefaultValue_xjal() {
final Seize self = this;
return false;
}
public void set_enableStats(boolean v) {
if (v == this.enableStats) return;
boolean _old_ = this.enableStats; 
this.enableStats = v;
this.onChange_enableStats_xjal(_old_);
onChange();
}
protected void onChange_enableStats()
{
onChange_enableStats_xjal(enableStats);
}
@MireMexInternalCodegenAPI
protected void onChange_enableStats_xjal(boolean _old_)
{
Queue<T> self=queue;
boolean _new_=enableStats;
queue.set_enableStats(_new_);
}
/**
 * The defaults are assigned straight to the fields, without the setters, so the queue is not
 * updated by this call.
 */
public void setParametersToDefaultValues() {
super.setParametersToDefaultValues();
capacity = _capacity_DefaultValue_xjal();
maximumCapacity = _maximumCapacity_DefaultValue_xjal();
enableTimeout = _enableTimeout_DefaultValue_xjal();
enablePreemption = _enablePreemption_DefaultValue_xjal();
animationGuide = _animationGuide_DefaultValue_xjal();
animationType = _animationType_DefaultValue_xjal();
animationForward = _animationForward_DefaultValue_xjal();
enableStats = _enableStats_DefaultValue_xjal();
}
/**
 * With callOnChange the value goes through the setter and reaches the queue; otherwise only the
 * field is written. Numeric parameters accept any Number and are truncated by intValue, so 2.7
 * becomes 2. A Boolean parameter given a non-Boolean value fails the cast, and null fails on
 * unboxing. Names not matched here are passed to the superclass.
 */
public boolean setParameter(String name, Object _value_, boolean callOnChange) {
switch(name){
case "capacity": 
if (callOnChange) set_capacity(((Number)_value_).intValue());
else capacity = ((Number)_value_).intValue();
return true;
case "maximumCapacity": 
if (callOnChange) set_maximumCapacity((Boolean)_value_);
else maximumCapacity = (Boolean)_value_;
return true;
case "enableTimeout": 
if (callOnChange) set_enableTimeout((Boolean)_value_);
else enableTimeout = (Boolean)_value_;
return true;
case "enablePreemption": 
if (callOnChange) set_enablePreemption((Boolean)_value_);
else enablePreemption = (Boolean)_value_;
return true;
case "animationGuide": 
if (callOnChange) set_animationGuide((Shape)_value_);
else animationGuide = (Shape)_value_;
return true;
case "animationType": 
if (callOnChange) set_animationType(((Number)_value_).intValue());
else animationType = ((Number)_value_).intValue();
return true;
case "animationForward": 
if (callOnChange) set_animationForward((Boolean)_value_);
else animationForward = (Boolean)_value_;
return true;
case "enableStats": 
if (callOnChange) set_enableStats((Boolean)_value_);
else enableStats = (Boolean)_value_;
return true;
}
return super.setParameter(name, _value_, callOnChange);
}
/**
 * This method-level T shadows the class's entity type. Primitive fields are boxed via Object, and
 * an unsafe cast returns them as whatever type the caller expects.
 */
public <T> T getParameter(String name) {
switch(name){
case "capacity": 
return (T)(Object)capacity;
case "maximumCapacity": 
return (T)(Object)maximumCapacity;
case "enableTimeout": 
return (T)(Object)enableTimeout;
case "enablePreemption": 
return (T)(Object)enablePreemption;
case "animationGuide": 
return (T)(Object)animationGuide;
case "animationType": 
return (T)(Object)animationType;
case "animationForward": 
return (T)(Object)animationForward;
case "enableStats": 
return (T)(Object)enableStats;
}
return super.getParameter(name);
}
/**
 * This static cache is shared by every Seize instance. It is filled once, with the superclass
 * names followed by the eight names added here.
 */
@MireMexInternalCodegenAPI 
static private String[] parameterNames; 
/**
 * This is a lazy check-then-set without synchronization. Concurrent first calls may each build the
 * array, but they build the same content.
 */
public String[] getParameterNames() {
if(parameterNames == null){
List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
list.add("capacity");
list.add("maximumCapacity");
list.add("enableTimeout");
list.add("enablePreemption");
list.add("animationGuide");
list.add("animationType");
list.add("animationForward");
list.add("enableStats");
parameterNames = (String[])list.toArray(new String[list.size()]);
}
return parameterNames;
}
/**
 * This is a lazily built static map shared by all instances and keyed by the descriptors of this
 * class and its superclass.
 */
@MireMexInternalCodegenAPI
static private Map<String, IElementDescriptor> elementDescriptors = null;
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors(){
if(elementDescriptors == null){
elementDescriptors = createElementDescriptors(super.getElementDesciptors(), Seize.class);
}
return elementDescriptors;
}
/**
 * This zero-delay event releases an entity that needs no resources. doStart starts it,
 * requestResource restarts it, and executeActionOf turns its firing into granted(0, null).
 */
public EventTimeout goWithoutResources = new EventTimeout(this);
@MireMexInternalCodegenAPI
protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal=0;
/**
 * This embedded queue holds every waiting entity in order. It is created by
 * instantiateBaseStructureThis, configured and created in doCreate, and destroyed in onDestroy.
 */
public Queue<T> queue;
@MireMexInternalCodegenAPI
public String getNameOf(EventTimeout e)
{
if (e == goWithoutResources) return "goWithoutResources";
return super.getNameOf(e);
}
/**
 * The goWithoutResources event runs in user mode, with a first occurrence and a timeout of zero
 * minutes in model time. It therefore fires at the current time after being restarted.
 */
@MireMexInternalCodegenAPI
public EventTimeout.Mode getModeOf(EventTimeout e) {
if (e == goWithoutResources) return EVENT_TIMEOUT_MODE_USER;
return super.getModeOf(e);
}
@MireMexInternalCodegenAPI
public double getFirstOccurrenceTime(EventTimeout e)
{
if (e == goWithoutResources) return toModelTime(0, MINUTE);
return super.getFirstOccurrenceTime(e);
}
@MireMexInternalCodegenAPI
public double evaluateTimeoutOf(EventTimeout e){
if (e == goWithoutResources) return toModelTime(0, MINUTE);
return super.evaluateTimeoutOf(e);
}
/**
 * When goWithoutResources fires, granted(0, null) takes the head of the queue and sends it out,
 * with onExit receiving quantity 0 and no pool.
 */
@MireMexInternalCodegenAPI
public void executeActionOf(EventTimeout e)
{
if (e == goWithoutResources) {final EventTimeout self=e;
granted(0,null); return;}
super.executeActionOf(e);
}
public String getNameOf(Agent ao)
{
if (ao == queue) return "queue";
return super.getNameOf(ao);
}
public AgentAnimationSettings getAnimationSettingsOf(Agent ao)
{
return super.getAnimationSettingsOf(ao);
}
public String getNameOf(AgentList<?> aolist)
{
return super.getNameOf(aolist);
}
public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> aolist)
{
return super.getAnimationSettingsOf(aolist);
}
/**
 * The queue is an anonymous subclass that never logs to the database and forwards each of its
 * callbacks to a private handler of this Seize. That lets the block add resource bookkeeping
 * around the user hooks.
 */
protected Queue<T> instantiate_queue_xjal()
{
Queue<T> result = new Queue<T>(getEngine(), this, null){
@MireMexInternalCodegenAPI
public boolean isLoggingToDB(LoggingType loggingType){
return false;
}
public void onEnter(T entity) {
onQueueEnter(entity);
}
// Reaching the exit point of the queue is what starts the resource request. Entities therefore ask
// for units only once they are at the exit, not when they arrive.
public void onAtExit(T entity) {
onQueueAtExit(entity);
}
public double timeout(T entity) {
return onQueueTimeout(entity);
}
public void onExitTimeout(T entity) {
onQueueExitTimeout(entity);
}
public double priority(T entity) {
return onQueuePriority(entity);
}
public void onExitPreempted(T entity) {
onQueueExitPreempted(entity);
}
@MireMexInternalCodegenAPI
private static final long serialVersionUID = -9185046341328096305L;
};
return result;
}
/**
 * The parameters are copied into the queue's fields directly, bypassing the queue's setters.
 * doCreate calls this before createQueue so that the queue starts with this block's values.
 */
private void setupParametersQueue(Queue<T> result){setupParametersQueue(result,null);}
private void setupParametersQueue(Queue<T> result, TableInput tableInput){result.capacity = capacity;result.maximumCapacity = maximumCapacity;result.enableTimeout = enableTimeout;result.enablePreemption = enablePreemption;result.animationGuide = animationGuide;result.animationType = animationType;result.animationForward = animationForward;result.enableStats = enableStats;}
@MireMexInternalCodegenAPI
private void createQueue(Queue<T> result){ createQueue(result, null); }
@MireMexInternalCodegenAPI
private void createQueue(Queue<T> result, TableInput tableInput){ result.create(); }
/**
 * The user onEnter hook runs first, and then any preemption cancellation. A hook that changes
 * priorities therefore affects which entity is seen at index 0.
 */
private void onQueueEnter(T entity)
{
onEnter(entity);
cancelRequestPreempted(entity);
}
private void onQueueAtExit(T entity)
{
requestResource(entity);
}
private double onQueueTimeout(T entity)
{
double value = timeout(entity);
return value;
}
/**
 * A timed-out or preempted entity first has its pending pool request withdrawn and only then goes
 * to the user hook. Without the cancel, the pool could later grant units for an entity that has
 * already left.
 */
private void onQueueExitTimeout(T entity)
{
cancelRequest(entity);
onExitTimeout(entity);
}
private double onQueuePriority(T entity)
{
double value = priority(entity);
return value;
}
private void onQueueExitPreempted(T entity)
{
cancelRequest(entity);
onExitPreempted(entity);
}
/**
 * The head of the queue is removed, whichever entity the grant was meant for, so grants are
 * matched to entities strictly in queue order. Both the pool path and the zero-quantity event end
 * here, followed by onExit and then out.take.
 */
void granted(int quantity, ResourcePool p) {
T entity = queue.removeFirst();
onExit(entity, quantity, p);
out.take(entity);
}
/**
 * The units are requested from the entity's own pool when resourcePool supplies one, and from the
 * access port's pool otherwise. error is raised when neither exists.
 */
private void requestResource(T entity) {
int qty = quantity(entity); 
if (qty == 0) {
// nothing to seize: release the entity through the zero-delay event
goWithoutResources.restart(); 
} else {
ResourcePool pool = resourcePool(entity);
if (pool == null) pool = access.getResourcePool();
if (pool == null) error(Messages.format(Messages.ERROR_SEIZE_NO_RESOURCE_POOL));
pool.request(this, entity, qty);
}
}
/**
 * The request is cancelled with the same pool lookup as requestResource, so the cancellation
 * reaches the pool that received the request, provided resourcePool returns the same pool for the
 * entity both times.
 */
private void cancelRequest(T entity) {
ResourcePool p = resourcePool(entity);
if (p == null) p = access.getResourcePool();
if (p == null) error(Messages.format(Messages.ERROR_SEIZE_NO_RESOURCE_POOL));
p.cancel(entity);
}
/**
 * This builds a multi-line description: name, capacity read from the queue, timeout and preemption
 * flags, ports, size, and at most 100 contained entities. For example, with 150 entities, 100
 * lines are listed and then "  ..." is appended.
 */
public String toString(){
String s = this.getFullName();
s += ": " + "Seize" + "\n";
s += Messages.get(Messages.TOSTR_CAPACITY) + format(queue.capacity) + "\n";
s += Messages.get(Messages.TOSTR_TIMEOUT) + (this.enableTimeout ? Messages.get(Messages.TOSTR_ENABLED) : Messages.get(Messages.TOSTR_DISABLED)) + "\n";
s += Messages.get(Messages.TOSTR_PREEMPTION) + (this.enablePreemption ? Messages.get(Messages.TOSTR_ENABLED) : Messages.get(Messages.TOSTR_DISABLED)) + "\n";
s += Messages.get(Messages.TOSTR_STD_IN) + queue.in + "\n";
s += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
if(this.enableTimeout)
s += Messages.get(Messages.TOSTR_OUTTIMEOUT) + queue.outTimeout + "\n";
if(this.enablePreemption)
s += Messages.get(Messages.TOSTR_OUTPREEMPTED) + queue.outPreempted + "\n";
s += Messages.get(Messages.TOSTR_CONTAINS) + format(queue.size()) + "\n";
int i = 0;
int maxContents = 100;
for(Entity c : queue.queue) 
{   
s += "  " + c + "\n";
if(++i >= maxContents) break;
}
if(queue.size() > maxContents) s += "  ...";
return s;
}
/**
 * The no-argument constructor only builds the shapes and ports. queue stays null until
 * instantiateBaseStructure_xjal runs.
 */
public Seize(){
createPersistentElementsBP();
in = new Port(this); 
out = new OutPortPush(this); 
access = new ResourceAccessPort(this); 
outTimeout = new Port(this); 
outPreempted = new Port(this); 
}
public T get(int i){ return queue.get(i); }
/**
 * The entity is taken out of the queue, and its pool request is cancelled only if it was actually
 * found. An absent entity returns null and leaves the pool untouched.
 */
public T remove(T _e_){ 
T e = queue.remove(_e_);
if(e != null) cancelRequest(e);
return e;
}
public int size(){ return queue.size(); }
/**
 * This runs only when preemption is on, the entity just entered at the head and at least one other
 * entity waits. The previous head, now at index 1, then loses its pending request. For example, if
 * queue [A] receives B with a higher priority, the queue becomes [B, A] and A's request is
 * cancelled, so the pool can serve B.
 */
private void cancelRequestPreempted(T entity){
if(!enablePreemption) 
return;
if(entity != queue.get(0))
return;
if(queue.size() <= 1)
return;
cancelRequest(queue.get(1));
}
@MireMexInternalCodegenAPI
protected static final Font _text1_Font = new Font("SansSerif", Font.PLAIN, 7);
@MireMexInternalCodegenAPI
protected static final Font _text_Font=_text1_Font;
@MireMexInternalCodegenAPI
protected static final Font _textOutCount_Font = new Font("SansSerif", Font.PLAIN, 8);
@MireMexInternalCodegenAPI
protected static final Font _textInCount_Font=_textOutCount_Font;
@MireMexInternalCodegenAPI
protected static final Font _textSize_Font=_textOutCount_Font;
@MireMexInternalCodegenAPI
protected static final Font _textOutTimeoutCount_Font=_textOutCount_Font;
@MireMexInternalCodegenAPI
protected static final Font _textOutPreemptedCount_Font=_textOutCount_Font;
@MireMexInternalCodegenAPI
protected static final int _text1 = 1;
@MireMexInternalCodegenAPI
protected static final int _text = 2;
/**
 * These identifiers index the icon shapes; they are listed in _icon_content and resolved by the
 * getShape* switches below.
 */
protected static final int rectFill = 3;
protected static final int line = 4;
protected static final int line1 = 5;
protected static final int textOutCount = 6;
protected static final int textInCount = 7;
protected static final int textSize = 8;
protected static final int poly = 9;
protected static final int line3 = 10;
protected static final int line4 = 11;
protected static final int oval = 12;
protected static final int poly1 = 13;
protected static final int textOutTimeoutCount = 14;
protected static final int clickSensitiveArea = 15;
protected static final int cannotExitIndicator = 16;
protected static final int textOutPreemptedCount = 17;
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 18;
@MireMexInternalCodegenAPI
protected static final int[] _presentation_content = new int[0];
protected static final int presentation = 0;
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() 
{ 
return false; 
}
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent a) 
{ 
return super.isEmbeddedAgentPresentationVisible(a); 
}
@MireMexInternalCodegenAPI
protected static final int[] _icon_content = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17};
protected static final int icon = -1;
/**
 * poly outlines a 13 by 8 rectangle with corners at (0,0), (13,0), (13,8) and (0,8), relative to
 * its position. poly1 is a triangle 8 wide whose apex lies 5 units above the base.
 */
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDX_xjal(){ 
return new double[]{0,13,13,0};
}
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDY_xjal(){ 
return new double[]{0,0,8,8};
}
@MireMexInternalCodegenAPI
protected static final double[] _poly1_pointsDX_xjal(){ 
return new double[]{0,4,8};
}
@MireMexInternalCodegenAPI
protected static final double[] _poly1_pointsDY_xjal(){ 
return new double[]{0,-5,0};
}
/**
 * A click on clickSensitiveArea, id 15, is consumed by returning true; other ids go to the
 * superclass.
 */
@MireMexInternalCodegenAPI
public boolean onShapeClick(int _elementId_, int _segmentIndex_, double x, double y) {
switch(_elementId_){
case 15: 
return true;
}
return super.onShapeClick(_elementId_, _segmentIndex_, x, y);
}
@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(int id)
{
switch(id){
case icon: return _icon_content;
case presentation: return _presentation_content;
default: return super.getShapeGroupContent(id);
}
}
@MireMexInternalCodegenAPI
public String getNameOfShape(int id){
switch(id){
case rectFill: return "rectFill";
case line: return "line";
case line1: return "line1";
case textOutCount: return "textOutCount";
case textInCount: return "textInCount";
case textSize: return "textSize";
case poly: return "poly";
case line3: return "line3";
case line4: return "line4";
case oval: return "oval";
case poly1: return "poly1";
case textOutTimeoutCount: return "textOutTimeoutCount";
case clickSensitiveArea: return "clickSensitiveArea";
case cannotExitIndicator: return "cannotExitIndicator";
case textOutPreemptedCount: return "textOutPreemptedCount";
default: return super.getNameOfShape(id);
}
}
@MireMexInternalCodegenAPI
public ShapeType getShapeType(int id){
switch(id){
case rectFill: return SHAPE_RECTANGLE;
case line: return SHAPE_LINE;
case line1: return SHAPE_LINE;
case textOutCount: return SHAPE_TEXT;
case textInCount: return SHAPE_TEXT;
case textSize: return SHAPE_TEXT;
case poly: return SHAPE_POLYLINE;
case line3: return SHAPE_LINE;
case line4: return SHAPE_LINE;
case oval: return SHAPE_OVAL;
case poly1: return SHAPE_POLYLINE;
case textOutTimeoutCount: return SHAPE_TEXT;
case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
case cannotExitIndicator: return SHAPE_OVAL;
case textOutPreemptedCount: return SHAPE_TEXT;
case icon: return SHAPE_GROUP;
case presentation: return SHAPE_GROUP;
default: return super.getShapeType(id);
}
}
/**
 * The visibility of the timeout and preempted counters follows the queue's own shapes.
 * cannotExitIndicator appears only while out reports a time violation.
 */
@MireMexInternalCodegenAPI
public boolean isShapeVisible(int id){
switch(id){
case textOutTimeoutCount: return queue.isShapeVisible(13);
case cannotExitIndicator: return out.timeViolation();
case textOutPreemptedCount: return queue.isShapeVisible(15);
}
return super.isShapeVisible(id);
}
@MireMexInternalCodegenAPI
public double getShapeX(int id, int index){
switch(id){
case rectFill: return 66.0;
case line: return 55.0;
case line1: return 83.0;
case textOutCount: return 90.0;
case textInCount: return 60.0;
case textSize: return 70.0;
case poly: return 63.0;
case line3: return 66.0;
case line4: return 71.0;
case oval: return 80.0;
case poly1: return 76.0;
case textOutTimeoutCount: return 86.0;
case clickSensitiveArea: return 55.0;
case cannotExitIndicator: return 100.0;
case textOutPreemptedCount: return 54.0;
default: return super.getShapeX(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeY(int id, int index){
switch(id){
case rectFill: return 46.0;
case line: return 50.0;
case line1: return 50.0;
case textOutCount: return 56.0;
case textInCount: return 56.0;
case textSize: return 28.0;
case poly: return 46.0;
case line3: return 46.0;
case line4: return 46.0;
case oval: return 50.0;
case poly1: return 63.0;
case textOutTimeoutCount: return 32.0;
case clickSensitiveArea: return 40.0;
case cannotExitIndicator: return 50.0;
case textOutPreemptedCount: return 32.0;
default: return super.getShapeY(id, index);
}
}
@MireMexInternalCodegenAPI
public Color getShapeLineColor(int id, int index){
switch(id){
case rectFill: return null;
case line: return UtilitiesColor.black;
case line1: return UtilitiesColor.black;
case poly: return UtilitiesColor.black;
case line3: return UtilitiesColor.black;
case line4: return UtilitiesColor.black;
case oval: return UtilitiesColor.black;
case poly1: return null;
case clickSensitiveArea: return null;
case cannotExitIndicator: return UtilitiesColor.red;
default: return super.getShapeLineColor(id, index);
}
}
/**
 * rectFill takes its fill colour from the queue's shape, so the icon reflects the queue's current
 * presentation.
 */
@MireMexInternalCodegenAPI
public Color getShapeFillColor(int id, int index){
switch(id){
case rectFill: return queue.getShapeFillColor(3);
case textOutCount: return UtilitiesColor.royalBlue;
case textInCount: return UtilitiesColor.royalBlue;
case textSize: return UtilitiesColor.green;
case oval: return UtilitiesColor.white;
case poly1: return UtilitiesColor.red;
case textOutTimeoutCount: return UtilitiesColor.royalBlue;
case textOutPreemptedCount: return UtilitiesColor.royalBlue;
default: return super.getShapeFillColor(id, index);
}
}
@MireMexInternalCodegenAPI
public LineStyle getShapeLineStyle(int id, int index){
switch(id){
case rectFill: return LINE_STYLE_SOLID;
case line: return LINE_STYLE_SOLID;
case line1: return LINE_STYLE_SOLID;
case poly: return LINE_STYLE_SOLID;
case line3: return LINE_STYLE_SOLID;
case line4: return LINE_STYLE_SOLID;
case oval: return LINE_STYLE_SOLID;
case poly1: return LINE_STYLE_SOLID;
case clickSensitiveArea: return LINE_STYLE_SOLID;
case cannotExitIndicator: return LINE_STYLE_SOLID;
default: return super.getShapeLineStyle(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeLineWidth(int id, int index){
switch(id){
case cannotExitIndicator: return 3.0;
default: return super.getShapeLineWidth(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeLineDx(int id, int index){
switch(id){
case line: return 6.0;
case line1: return 12.0;
case line3: return 0.0;
case line4: return 0.0;
default: return super.getShapeLineDx(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeLineDy(int id, int index){
switch(id){
case line: return 0.0;
case line1: return 0.0;
case line3: return 8.0;
case line4: return 8.0;
default: return super.getShapeLineDy(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeWidth(int id, int index){
switch(id){
case rectFill: return 10.0;
case oval: return 6.0;
case clickSensitiveArea: return 40.0;
case cannotExitIndicator: return 20.0;
default: return super.getShapeWidth(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeHeight(int id, int index){
switch(id){
case rectFill: return 8.0;
case oval: return 6.0;
case clickSensitiveArea: return 20.0;
case cannotExitIndicator: return 20.0;
default: return super.getShapeHeight(id, index);
}
}
@MireMexInternalCodegenAPI
public double getShapeRadiusX(int id, int index){
switch(id){
case oval: return 3.0;
case clickSensitiveArea: return 5.0;
case cannotExitIndicator: return 10.0;
default: return super.getShapeRadiusX(id, index);
}
}
/**
 * For oval and cannotExitIndicator, the y radius repeats the x radius, so both draw as circles of
 * radius 3 and 10.
 */
@MireMexInternalCodegenAPI
public double getShapeRadiusY(int id, int index){
switch(id){
case oval: return getShapeRadiusX(id, index);
case clickSensitiveArea: return 5.0;
case cannotExitIndicator: return getShapeRadiusX(id, index);
default: return super.getShapeRadiusY(id, index);
}
}
@MireMexInternalCodegenAPI
public int getShapeNPoints(int id, int index){
switch(id){
case poly: return 4;
case poly1: return 3;
default: return super.getShapeNPoints(id, index);
}
}
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDX=_poly_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDY=_poly_pointsDY_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _poly1_pointsDX=_poly1_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _poly1_pointsDY=_poly1_pointsDY_xjal();
@MireMexInternalCodegenAPI
private static final long serialVersionUID = -9185046338375354657L;
@MireMexInternalCodegenAPI
public double[] getShapePointsDx(int id, int index){
switch(id){
case poly: return _poly_pointsDX;
case poly1: return _poly1_pointsDX;
default: return super.getShapePointsDx(id, index);
}
}
@MireMexInternalCodegenAPI
public double[] getShapePointsDy(int id, int index){
switch(id){
case poly: return _poly_pointsDY;
case poly1: return _poly1_pointsDY;
default: return super.getShapePointsDy(id, index);
}
}
@MireMexInternalCodegenAPI
public Object getShapeText(int id, int index){
switch(id){
case textOutCount: return format(out.count);
case textInCount: return queue.getShapeText(7);
case textSize: return format(queue.size());
case textOutTimeoutCount: return queue.getShapeText(13);
case textOutPreemptedCount: return queue.getShapeText(15);
default: return super.getShapeText(id, index);
}
}
@MireMexInternalCodegenAPI
public Font getShapeFont(int id, int index){
switch(id){
case textOutCount: return _textOutCount_Font;
case textInCount: return _textInCount_Font;
case textSize: return _textSize_Font;
case textOutTimeoutCount: return _textOutTimeoutCount_Font;
case textOutPreemptedCount: return _textOutPreemptedCount_Font;
default: return super.getShapeFont(id, index);
}
}
@MireMexInternalCodegenAPI
public TextAlignment getShapeTextAlignment(int id, int index){
switch(id){
case textOutCount: return ALIGNMENT_LEFT;
case textInCount: return ALIGNMENT_RIGHT;
case textSize: return ALIGNMENT_CENTER;
case textOutTimeoutCount: return ALIGNMENT_LEFT;
case textOutPreemptedCount: return ALIGNMENT_RIGHT;
default: return super.getShapeTextAlignment(id, index);
}
}
/**
 * These two persistent labels, "P" and "T", are built once in createPersistentElementsBP and
 * served by getPersistentShape through the _text1 and _text ids.
 */
protected ShapeText text1;
protected ShapeText text;
@MireMexInternalCodegenAPI
private void createPersistentElementsBP()
{
text1 = new ShapeText(SHAPE_DRAW_2D, true, 63.0, 29.0, 0.0, 0.0, UtilitiesColor.dimGray, "P", _text1_Font, ALIGNMENT_CENTER); 
text = new ShapeText(SHAPE_DRAW_2D, true, 77.0, 29.0, 0.0, 0.0, UtilitiesColor.dimGray, "T", _text_Font, ALIGNMENT_CENTER); 
}
@MireMexInternalCodegenAPI
private void createPersistentElementsAP()
{
}
@MireMexInternalCodegenAPI
public Object getPersistentShape(int id){
switch(id){
case presentation: return null;
case _text1: return text1;
case _text: return text;
default: return super.getPersistentShape(id);
}
}
/**
 * Any exception while matching the shape names yields null instead of propagating.
 */
@MireMexInternalCodegenAPI
public String getNameOfShape_xjal(Object shape){
try {
if (shape==null) return null;
String n;
n = checkNameOfShape_xjal(shape, text1, "text1");
if (n!=null) return n;
n = checkNameOfShape_xjal(shape, text, "text");
if (n!=null) return n;
} catch (Exception e){ return null; }
return super.getNameOfShape_xjal(shape);
}
/**
 * Ports are skipped when only public elements are drawn for an agent that is not the target.
 * Otherwise each port is drawn at its fixed icon position.
 */
@MireMexInternalCodegenAPI
private void drawModelElementsPorts(Panel panel, Graphics2D g2d, boolean drawPublicElements, boolean isThisNotTheTarget){
if(isThisNotTheTarget && drawPublicElements) return;
drawPort(panel, g2d, 50, 50, -10, -20, null, in);
drawPort(panel, g2d, 100, 50, -10, -20, null, out);
drawPort(panel, g2d, 80, 70, 5, 10, null, access);
drawPort(panel, g2d, 80, 40, 10, 0, null, outTimeout);
drawPort(panel, g2d, 60, 40, -80, -15, null, outPreempted);
}
/**
 * Parameters and hooks are drawn only when non-public elements are requested. They are stacked at
 * x 350, 50 units apart, from 50 to 800.
 */
@MireMexInternalCodegenAPI
private void drawModelElementsParameters(Panel panel, Graphics2D g2d, boolean drawPublicElements, boolean isThisNotTheTarget){
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 50, 10, 0, "quantity", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 100, 10, 0, "onEnter", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 150, 10, 0, "onExit", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 200, 10, 0, "resourcePool", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 250, 10, 0, "capacity", capacity, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 300, 10, 0, "maximumCapacity", maximumCapacity, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 350, 10, 0, "enableTimeout", enableTimeout, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 400, 10, 0, "timeout", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 450, 10, 0, "onExitTimeout", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 500, 10, 0, "enablePreemption", enablePreemption, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 550, 10, 0, "priority", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 600, 10, 0, "onExitPreempted", null, 4096);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 650, 10, 0, "animationGuide", animationGuide, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 700, 10, 0, "animationType", animationType, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 750, 10, 0, "animationForward", animationForward, 0);
if(!drawPublicElements)
drawParameter(panel, g2d, 350, 800, 10, 0, "enableStats", enableStats, 0);
}
@MireMexInternalCodegenAPI
private void drawModelElementsFunctions(Panel panel, Graphics2D g2d, boolean drawPublicElements, boolean isThisNotTheTarget){
if(!drawPublicElements)
drawFunction(panel, g2d, 500, 100, 10, 0, "get");
if(!drawPublicElements)
drawFunction(panel, g2d, 500, 150, 10, 0, "remove");
if(!drawPublicElements)
drawFunction(panel, g2d, 500, 50, 10, 0, "size");
}
@MireMexInternalCodegenAPI
public void drawModelElements(Panel panel, Graphics2D g2d, boolean drawPublicElements, boolean isThisNotTheTarget){
super.drawModelElements(panel,g2d,drawPublicElements,true);
drawModelElementsPorts(panel, g2d, drawPublicElements, isThisNotTheTarget);
drawModelElementsParameters(panel, g2d, drawPublicElements, isThisNotTheTarget);
drawModelElementsFunctions(panel, g2d, drawPublicElements, isThisNotTheTarget);
}
/**
 * Only value parameters can be inspected by clicking; the hook entries drawn beside them, such as
 * quantity or timeout, have no click target here.
 */
@MireMexInternalCodegenAPI
private boolean onClickModelAtParameters(Panel panel, double clickX, double clickY, int clicks, boolean drawPublicElements, boolean isThisNotTheTarget){
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 250.0)){
panel.addInspect(350.0, 250.0, this, "capacity");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 300.0)){
panel.addInspect(350.0, 300.0, this, "maximumCapacity");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 350.0)){
panel.addInspect(350.0, 350.0, this, "enableTimeout");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 500.0)){
panel.addInspect(350.0, 500.0, this, "enablePreemption");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 650.0)){
panel.addInspect(350.0, 650.0, this, "animationGuide");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 700.0)){
panel.addInspect(350.0, 700.0, this, "animationType");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 750.0)){
panel.addInspect(350.0, 750.0, this, "animationForward");
return true;
}
}
if(!drawPublicElements){
if(modelElementContains(clickX, clickY, 350.0, 800.0)){
panel.addInspect(350.0, 800.0, this, "enableStats");
return true;
}
}
return false;
}
@MireMexInternalCodegenAPI
private boolean onClickModelAtPorts(Panel panel, double clickX, double clickY, int clicks, boolean drawPublicElements, boolean isThisNotTheTarget){
if(isThisNotTheTarget && drawPublicElements) return false;
if(modelElementContains(clickX, clickY, 50.0, 50.0)){
panel.addInspect(50.0, 50.0, this, "in");
return true;
}
if(modelElementContains(clickX, clickY, 100.0, 50.0)){
panel.addInspect(100.0, 50.0, this, "out");
return true;
}
if(modelElementContains(clickX, clickY, 80.0, 70.0)){
panel.addInspect(80.0, 70.0, this, "access");
return true;
}
if(modelElementContains(clickX, clickY, 80.0, 40.0)){
panel.addInspect(80.0, 40.0, this, "outTimeout");
return true;
}
if(modelElementContains(clickX, clickY, 60.0, 40.0)){
panel.addInspect(60.0, 40.0, this, "outPreempted");
return true;
}
return false;
}
/**
 * Clicks are tested against parameters first, then ports and finally the superclass. The first hit
 * opens an inspection and stops the search.
 */
@MireMexInternalCodegenAPI
public boolean onClickModelAt(Panel panel, double clickX, double clickY, int clicks, boolean drawPublicElements, boolean isThisNotTheTarget){
if(onClickModelAtParameters(panel, clickX, clickY, clicks, drawPublicElements, isThisNotTheTarget))
return true;
if(onClickModelAtPorts(panel, clickX, clickY, clicks, drawPublicElements, isThisNotTheTarget))
return true;
return super.onClickModelAt(panel, clickX, clickY, clicks, drawPublicElements, true);
}
@MireMexInternalCodegenAPI
public String getNameOf(Port<?,?> p){
if(p == in) return "in";
if(p == out) return "out";
if(p == access) return "access";
if(p == outTimeout) return "outTimeout";
if(p == outPreempted) return "outPreempted";
return super.getNameOf(p);
}
/**
 * in, outTimeout and outPreempted are mapped onto the queue's ports in doCreate. out and access
 * belong to this block and are registered in onStartup.
 */
public Port<Object, Object> in;
public OutPortPush out;
public ResourceAccessPort access;
public Port<Object, Object> outTimeout;
public Port<Object, Object> outPreempted;
/**
 * This is the only constructor that also instantiates the queue. The others leave that to
 * instantiateBaseStructure_xjal.
 */
public Seize(Engine _engine, Agent _owner, AgentList<? extends Seize> _population) {
super(_engine,_owner,(AgentList)_population);
this.createPersistentElementsBP();
in = new Port(this); 
out = new OutPortPush(this); 
access = new ResourceAccessPort(this); 
outTimeout = new Port(this); 
outPreempted = new Port(this); 
this.instantiateBaseStructureThis();
}
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal(){
super.onOwnerChanged_xjal();
this.setupReferences();
}
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
super.instantiateBaseStructure_xjal();
this.instantiateBaseStructureThis();
}
@MireMexInternalCodegenAPI
private void instantiateBaseStructureThis(){
queue = instantiate_queue_xjal();
this.setupReferences();
}
@MireMexInternalCodegenAPI
private void setupReferences(){
}
/**
 * The parameter constructor marks the parameters as set and stores them without the setters, since
 * queue does not exist yet. They reach the queue later through setupParametersQueue.
 */
public Seize (int capacity, boolean maximumCapacity, boolean enableTimeout, boolean enablePreemption, Shape animationGuide, int animationType, boolean animationForward, boolean enableStats) {
createPersistentElementsBP();
in = new Port(this); 
out = new OutPortPush(this); 
access = new ResourceAccessPort(this); 
outTimeout = new Port(this); 
outPreempted = new Port(this); 
this.markParametersAreSet();
this.capacity = capacity;
this.maximumCapacity = maximumCapacity;
this.enableTimeout = enableTimeout;
this.enablePreemption = enablePreemption;
this.animationGuide = animationGuide;
this.animationType = animationType;
this.animationForward = animationForward;
this.enableStats = enableStats;
}
@MireMexInternalCodegenAPI
private void instantiatePopulations()
{
}
/**
 * The order matters: the parameters must be copied into the queue before it is created, and the
 * ports can be mapped only once the queue's ports exist. Swapping these steps would create the
 * queue with its own values or map onto ports that are not ready.
 */
@MireMexInternalCodegenAPI
public void doCreate() {
super.doCreate();
this.instantiatePopulations();
this.setupPlainVariablesSeize();
this.createPersistentElementsAP();
this.instantiatePopulations();
this.setupParametersQueue(queue);
this.createQueue(queue);
in.map(queue.in);
outTimeout.map(queue.outTimeout);
outPreempted.map(queue.outPreempted);
this.setupInitialConditions_xjal(Seize.class);
}
/**
 * The default speed is 10 pixels per minute converted to metres per second. For example, at 10
 * pixels per metre it is (10 / 10) / 60, about 0.0167 m/s.
 */
@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension agentExt) {
if(agentExt instanceof ExtAgentWithSpatialMetrics && agentExt instanceof ExtWithSpaceType) {
double defSpeed = (10.0 / getScale().pixelsPerUnit(METER)) / 60.0;
 ((ExtAgentWithSpatialMetrics)agentExt).setSpeed(defSpeed, MPS); 
}
}
/**
 * The zero-delay event is started along with the queue, so requestResource can restart it later.
 */
@MireMexInternalCodegenAPI
public void doStart() {
super.doStart();
goWithoutResources.start();
queue.start();
}
/**
 * out and access are registered at startup and unregistered in onDestroy.
 */
@MireMexInternalCodegenAPI
public void onStartup() {
super.onStartup();
out.register();
access.register();
}
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
this.setupPlainVariablesSeize();
}
@MireMexInternalCodegenAPI
private void setupPlainVariablesSeize(){ 
}
/**
 * This returns the owner only when it is a Service, and null otherwise. get_Assembler builds on it
 * to reach one level further up.
 */
public Service get_Service(){
Agent owner = this.getOwner();
if(owner instanceof Service) return (Service)owner;
return null;
}
public Assembler get_Assembler(){
Service ownerAccessor = this.get_Service();
if(ownerAccessor != null) {
Assembler owner = ownerAccessor.get_Assembler();
if(owner != null) return owner;
}
return null;
}
/**
 * The queue is appended to the superclass list, and a new list is created when the superclass
 * returns null, so the result always includes the queue.
 */
public List<Object> getEmbeddedObjects()
{
List<Object> list=super.getEmbeddedObjects();
if(list==null)list=new LinkedList<Object>();
list.add(queue);
return list;
}
public AgentList<? extends Seize> getPopulation(){
return (AgentList) super.getPopulation();
}
public List<? extends Seize> agentsInRange(double distance){ 
return super.agentsInRange(distance); 
}
@MireMexInternalCodegenAPI
public boolean isLoggingToDB(EventOriginator e){
if(e == goWithoutResources)return false;
return super.isLoggingToDB(e);
}
/**
 * The event, the ports and the queue are torn down first, then out and access are unregistered,
 * and finally the superclass is destroyed.
 */
@MireMexInternalCodegenAPI
public void onDestroy() {
goWithoutResources.onDestroy();
in.onDestroy();
out.onDestroy();
access.onDestroy();
outTimeout.onDestroy();
outPreempted.onDestroy();
queue.onDestroy();
out.unregister();
access.unregister();
super.onDestroy();
}
}
