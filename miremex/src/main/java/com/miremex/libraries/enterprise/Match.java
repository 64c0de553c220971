/*
 * Pairs entities that arrive on two inputs. in1 and in2 are mapped onto queue1 and queue2, and
 * each arrival callback scans the opposite queue from its oldest entity for the first one that
 * satisfies matchCondition. A pair that is found is removed from both queues and pushed through
 * out1 and out2 after the onMatch and onExit hooks. Unmatched entities wait, and may leave through
 * the queues' timeout or preemption ports. Fifteen parameters are copied into the two queues when
 * doCreate builds them and again whenever a setter changes them. The rest draws the block's icon,
 * ports and parameter panel.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Combines entities arriving on two input ports into pairs based on a given match condition and
 * releases the paired entities through ports out1 and out2.
 */
  public class Match<T1 extends Entity ,T2 extends Entity> extends com.miremex.engine.Agent  {

  /**
   * Condition for combining two entities into a pair.
   * Parameters c1 and c2 refer to an entity waiting in queue1 and an entity waiting in queue2.
   */
  public boolean matchCondition(T1 c1, T2 c2){
    // Returning true means any waiting entity qualifies, so an arrival pairs with the oldest
    // entity of the other queue. checkMatch calls this once per candidate, oldest first, and stops
    // at the first true result, so an override with side effects runs only up to the first match.
    return true;
  }

  /**
   * Capacity of queue1
   */
  public int capacity1;


  /**
   * Specifies whether queue1 has maximum capacity
   */
  public boolean maximumCapacity1;


  /**
   * Default read by setParametersToDefaultValues, so a fresh block starts with room for 100
   * entities in queue1. capacity2 has its own default of the same value.
   */
  @MireMexInternalCodegenAPI
  public int _capacity1_DefaultValue_xjal() {

    return 100;

  }

  /**
   * Setter method for parameter capacity1
   * @param capacity1 new value
   */
  public void set_capacity1(int capacity1) {
    // An unchanged value returns early, so neither queue1 nor the agent-wide onChange is touched
    // when the setter receives the value already stored.
    if (capacity1 == this.capacity1)
      return;

    // The previous value is only passed along. The per-parameter handler ignores it and reads the
    // field, which by then already holds the new value.
    int _oldValue = this.capacity1;
    this.capacity1 = capacity1;
    // Pushes the new capacity into queue1 before the agent-wide onChange, so code reacting to
    // onChange sees the queue already updated. queue1 must exist at this point, which holds once
    // instantiateBaseStructureThis_xjal has run.
    onChange_capacity1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'capacity1' is changed
   */
  protected void onChange_capacity1() { onChange_capacity1_xjal(capacity1); }

  /**
   * Shared by the setter and by onChange_capacity1. Because the argument is ignored and the field
   * is copied to queue1, calling it with the current value, as onChange_capacity1 does, simply
   * resynchronises the queue.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_capacity1_xjal(int _oldValue){

     queue1.set_capacity(capacity1);
  }

  /**
   * Default false, read by setParametersToDefaultValues.
   */
  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity1_DefaultValue_xjal() {

    return false;

  }

  /**
   * Setter method for parameter maximumCapacity1
   * @param maximumCapacity1 new value
   */
  public void set_maximumCapacity1(boolean maximumCapacity1) {
    // Same early-return rule as set_capacity1: storing the flag it already holds does nothing.
    if (maximumCapacity1 == this.maximumCapacity1)
      return;

    boolean _oldValue = this.maximumCapacity1;
    this.maximumCapacity1 = maximumCapacity1;
    // Forwards the flag to queue1 first, then raises the agent-wide onChange.
    onChange_maximumCapacity1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'maximumCapacity1' is changed
   */
  protected void onChange_maximumCapacity1() { onChange_maximumCapacity1_xjal(maximumCapacity1); }

  /**
   * The argument is unused; queue1 receives the current field value.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity1_xjal(boolean _oldValue){

     queue1.set_maximumCapacity(maximumCapacity1);
  }

  /**
   * Capacity of queue2
   */
  public int capacity2;


  /**
   * Specifies whether queue2 has maximum capacity
   */
  public boolean maximumCapacity2;


  /**
   * Default capacity for queue2, applied by setParametersToDefaultValues just like capacity1.
   */
  @MireMexInternalCodegenAPI
  public int _capacity2_DefaultValue_xjal() {

    return 100;

  }

  /**
   * Setter method for parameter capacity2
   * @param capacity2 new value
   */
  public void set_capacity2(int capacity2) {
    // Equal values return early, so queue2 is only reconfigured on a real change.
    if (capacity2 == this.capacity2)
      return;

    int _oldValue = this.capacity2;
    this.capacity2 = capacity2;
    // Updates queue2 before onChange, mirroring set_capacity1 but for the second queue.
    onChange_capacity2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'capacity2' is changed
   */
  protected void onChange_capacity2() { onChange_capacity2_xjal(capacity2); }

  /**
   * The argument is ignored and queue2 always receives the current capacity2 field.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_capacity2_xjal(int _oldValue){

     queue2.set_capacity(capacity2);
  }

  /**
   * Default false for queue2, applied with the other defaults.
   */
  @MireMexInternalCodegenAPI
  public boolean _maximumCapacity2_DefaultValue_xjal() {

    return false;

  }

  /**
   * Setter method for parameter maximumCapacity2
   * @param maximumCapacity2 new value
   */
  public void set_maximumCapacity2(boolean maximumCapacity2) {
    // An unchanged flag leaves queue2 and onChange untouched.
    if (maximumCapacity2 == this.maximumCapacity2)
      return;

    boolean _oldValue = this.maximumCapacity2;
    this.maximumCapacity2 = maximumCapacity2;
    // Forwards to queue2, then raises onChange.
    onChange_maximumCapacity2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'maximumCapacity2' is changed
   */
  protected void onChange_maximumCapacity2() { onChange_maximumCapacity2_xjal(maximumCapacity2); }

  /**
   * The argument is ignored and queue2 takes the current field value.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_maximumCapacity2_xjal(boolean _oldValue){

     queue2.set_maximumCapacity(maximumCapacity2);
  }

  /**
   * Specifies action upon entity arrival to queue1
   */
  public void onEnter1(T1 e){

  }

  /**
   * Specifies action upon entity arrival to queue2
   */
  public void onEnter2(T2 e){

  }

  /**
   * Specifies action upon the matching event
   */
  public void onMatch(T1 c1, T2 c2){

  }

  /**
   * Specifies action upon entity exit
   */
  public void onExit1(T1 e){

  }

  /**
   * Specifies action upon entity exit
   */
  public void onExit2(T2 e){

  }

  /**
   * Enables timeout in queue1
   */
  public boolean enableTimeout1;

  /**
   * Default false, so timeouts in queue1 stay off until enabled by a setter, setParameter or the
   * parameterized constructor.
   */
  @MireMexInternalCodegenAPI
  public boolean _enableTimeout1_DefaultValue_xjal() {

    return false;

  }

  /**
   * Setter method for parameter enableTimeout1
   * @param enableTimeout1 new value
   */
  public void set_enableTimeout1(boolean enableTimeout1) {
    // An unchanged flag returns before queue1 is touched.
    if (enableTimeout1 == this.enableTimeout1)
      return;

    boolean _oldValue = this.enableTimeout1;
    this.enableTimeout1 = enableTimeout1;
    // Passes the flag to queue1 first, so the queue knows whether to consult timeout1 before
    // onChange is raised.
    onChange_enableTimeout1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'enableTimeout1' is changed
   */
  protected void onChange_enableTimeout1() { onChange_enableTimeout1_xjal(enableTimeout1); }

  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout1_xjal(boolean _oldValue){

     // The argument is unused; queue1 gets the current enableTimeout1.
     queue1.set_enableTimeout(enableTimeout1);
  }

  /**
   * Specifies period of time after which entity will leave the queue by timeout
   */
  public double timeout1(T1 c){
    // Positive infinity by default, so even with enableTimeout1 set no entity in queue1 gets a
    // finite waiting limit unless this is overridden. queue1 asks for it per entity through
    // _queue1_timeout_xjal.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Specifies action upon entity exit by timeout
   */
  public void onExitTimeout1(T1 c){

  }

  /**
   * Enables timeout in queue2
   */
  public boolean enableTimeout2;

  /**
   * Default false for queue2, applied by setParametersToDefaultValues.
   */
  @MireMexInternalCodegenAPI
  public boolean _enableTimeout2_DefaultValue_xjal() {

    return false;

  }

  /**
   * Setter method for parameter enableTimeout2
   * @param enableTimeout2 new value
   */
  public void set_enableTimeout2(boolean enableTimeout2) {
    // An unchanged flag returns before queue2 is touched.
    if (enableTimeout2 == this.enableTimeout2)
      return;

    boolean _oldValue = this.enableTimeout2;
    this.enableTimeout2 = enableTimeout2;
    // Forwards to queue2 before raising onChange.
    onChange_enableTimeout2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'enableTimeout2' is changed
   */
  protected void onChange_enableTimeout2() { onChange_enableTimeout2_xjal(enableTimeout2); }

  /**
   * The argument is unused; queue2 gets the current enableTimeout2.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_enableTimeout2_xjal(boolean _oldValue){

     queue2.set_enableTimeout(enableTimeout2);
  }

  /**
   * Specifies period of time after which entity will leave the queue by timeout
   */
  public double timeout2(T2 c){
    // Infinite by default, so T2 entities never time out unless this is overridden. queue2 asks
    // for it through _queue2_timeout_xjal.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Specifies action upon entity exit by timeout
   */
  public void onExitTimeout2(T2 c){

  }

  /**
   * Enables preemption in queue1
   */
  public boolean enablePreemption1;

  /**
   * Default false, so queue1 starts without preemption.
   */
  @MireMexInternalCodegenAPI
  public boolean _enablePreemption1_DefaultValue_xjal() {

    return false;

  }

  /**
   * Setter method for parameter enablePreemption1
   * @param enablePreemption1 new value
   */
  public void set_enablePreemption1(boolean enablePreemption1) {
    // An unchanged flag returns early, leaving queue1 alone.
    if (enablePreemption1 == this.enablePreemption1)
      return;

    boolean _oldValue = this.enablePreemption1;
    this.enablePreemption1 = enablePreemption1;
    // Forwards to queue1, then raises onChange.
    onChange_enablePreemption1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'enablePreemption1' is changed
   */
  protected void onChange_enablePreemption1() { onChange_enablePreemption1_xjal(enablePreemption1); }

  /**
   * The argument is unused; queue1 reads the current enablePreemption1.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption1_xjal(boolean _oldValue){

     queue1.set_enablePreemption(enablePreemption1);
  }

  /**
   * Specifies priority of an entity in queue1
   */
  public double priority1(T1 c){
    // Every entity gets priority 0 by default, so with preemption enabled no T1 outranks another
    // unless this is overridden. queue1 reaches it through _queue1_priority_xjal.
    return 0;
  }

  /**
   * Specifies action upon entity exit by preemption
   */
  public void onExitPreempted1(T1 c){

  }

  /**
   * Enables preemption in queue2
   */
  public boolean enablePreemption2;

  /**
   * Default false, so queue2 starts without preemption.
   */
  @MireMexInternalCodegenAPI
  public boolean _enablePreemption2_DefaultValue_xjal() {

    return false;

  }

  /**
   * Setter method for parameter enablePreemption2
   * @param enablePreemption2 new value
   */
  public void set_enablePreemption2(boolean enablePreemption2) {
    // An unchanged flag returns early, leaving queue2 alone.
    if (enablePreemption2 == this.enablePreemption2)
      return;

    boolean _oldValue = this.enablePreemption2;
    this.enablePreemption2 = enablePreemption2;
    // Forwards to queue2, then raises onChange.
    onChange_enablePreemption2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'enablePreemption2' is changed
   */
  protected void onChange_enablePreemption2() { onChange_enablePreemption2_xjal(enablePreemption2); }

  /**
   * The argument is unused; queue2 reads the current enablePreemption2.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_enablePreemption2_xjal(boolean _oldValue){

     queue2.set_enablePreemption(enablePreemption2);
  }

  /**
   * Specifies priority of an entity in queue2
   */
  public double priority2(T2 c){
    // Priority 0 for every T2 by default. queue2 reaches it through _queue2_priority_xjal.
    return 0;
  }

  /**
   * Specifies action upon entity exit by preemption
   */
  public void onExitPreempted2(T2 c){

  }

  /**
   * Defines shape of the entity path line for queue1
   */
  public com.miremex.engine.presentation.Shape animationGuide1;


  @MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.Shape _animationGuide1_DefaultValue_xjal() {

    // No guide shape by default; null is passed to queue1 unchanged by
    // setupParameters_queue1_xjal.
    return null;

  }

  /**
   * Setter method for parameter animationGuide1
   * @param animationGuide1 new value
   */
  public void set_animationGuide1(com.miremex.engine.presentation.Shape animationGuide1) {
    // Shapes are compared by reference, so a different Shape object with identical geometry still
    // counts as a change and is pushed to queue1.
    if (animationGuide1 == this.animationGuide1)
      return;

    com.miremex.engine.presentation.Shape _oldValue = this.animationGuide1;
    this.animationGuide1 = animationGuide1;
    // queue1 receives the new guide before onChange is raised.
    onChange_animationGuide1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'animationGuide1' is changed
   */
  protected void onChange_animationGuide1() { onChange_animationGuide1_xjal(animationGuide1); }

  /**
   * The argument is unused; queue1 gets the current animationGuide1, which may be null.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationGuide1_xjal(com.miremex.engine.presentation.Shape _oldValue){

     queue1.set_animationGuide(animationGuide1);
  }

  /**
   * Defines the way entities of queue1 are animated
   */
  public int animationType1;


  @MireMexInternalCodegenAPI
  public int _animationType1_DefaultValue_xjal() {

    // Default value 1, handed to queue1 as is; this class attaches no meaning of its own to it.
    return 1;

  }

  /**
   * Setter method for parameter animationType1
   * @param animationType1 new value
   */
  public void set_animationType1(int animationType1) {
    // Integers compare by value, so setting the same type again is a no-op.
    if (animationType1 == this.animationType1)
      return;

    int _oldValue = this.animationType1;
    this.animationType1 = animationType1;
    // Forwards to queue1, then raises onChange.
    onChange_animationType1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'animationType1' is changed
   */
  protected void onChange_animationType1() { onChange_animationType1_xjal(animationType1); }

  /**
   * The argument is unused; queue1 reads the current animationType1.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationType1_xjal(int _oldValue){

     queue1.set_animationType(animationType1);
  }

  /**
   * Animation direction along the path of queue1
   */
  public boolean animationForward1;

  @MireMexInternalCodegenAPI
  public boolean _animationForward1_DefaultValue_xjal() {

    // Default true, copied into queue1 at creation.
    return true;

  }

  /**
   * Setter method for parameter animationForward1
   * @param animationForward1 new value
   */
  public void set_animationForward1(boolean animationForward1) {
    // An unchanged direction returns early.
    if (animationForward1 == this.animationForward1)
      return;

    boolean _oldValue = this.animationForward1;
    this.animationForward1 = animationForward1;
    // Forwards to queue1, then raises onChange.
    onChange_animationForward1_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'animationForward1' is changed
   */
  protected void onChange_animationForward1() { onChange_animationForward1_xjal(animationForward1); }

  /**
   * The argument is unused; queue1 reads the current animationForward1.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationForward1_xjal(boolean _oldValue){

     queue1.set_animationForward(animationForward1);
  }

  /**
   * Defines shape of the entity path line for queue2
   */
  public com.miremex.engine.presentation.Shape animationGuide2;


  @MireMexInternalCodegenAPI
  public com.miremex.engine.presentation.Shape _animationGuide2_DefaultValue_xjal() {

    // No guide for queue2 by default.
    return null;

  }

  /**
   * Setter method for parameter animationGuide2
   * @param animationGuide2 new value
   */
  public void set_animationGuide2(com.miremex.engine.presentation.Shape animationGuide2) {
    // Reference comparison again: only a different Shape object counts as a change.
    if (animationGuide2 == this.animationGuide2)
      return;

    com.miremex.engine.presentation.Shape _oldValue = this.animationGuide2;
    this.animationGuide2 = animationGuide2;
    // queue2 receives the new guide before onChange.
    onChange_animationGuide2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'animationGuide2' is changed
   */
  protected void onChange_animationGuide2() { onChange_animationGuide2_xjal(animationGuide2); }

  /**
   * The argument is unused; queue2 gets the current animationGuide2.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationGuide2_xjal(com.miremex.engine.presentation.Shape _oldValue){

     queue2.set_animationGuide(animationGuide2);
  }

  /**
   * Defines the way entities of queue2 are animated
   */
  public int animationType2;


  @MireMexInternalCodegenAPI
  public int _animationType2_DefaultValue_xjal() {

    // Default value 1 for queue2, passed through unchanged.
    return 1;

  }

  /**
   * Setter method for parameter animationType2
   * @param animationType2 new value
   */
  public void set_animationType2(int animationType2) {
    // The same integer value returns early.
    if (animationType2 == this.animationType2)
      return;

    int _oldValue = this.animationType2;
    this.animationType2 = animationType2;
    // Forwards to queue2, then raises onChange.
    onChange_animationType2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'animationType2' is changed
   */
  protected void onChange_animationType2() { onChange_animationType2_xjal(animationType2); }

  /**
   * The argument is unused; queue2 reads the current animationType2.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationType2_xjal(int _oldValue){

     queue2.set_animationType(animationType2);
  }

  /**
   * Animation direction along the path of queue2
   */
  public boolean animationForward2;

  @MireMexInternalCodegenAPI
  public boolean _animationForward2_DefaultValue_xjal() {

    // Default true, copied into queue2 at creation.
    return true;

  }

  /**
   * Setter method for parameter animationForward2
   * @param animationForward2 new value
   */
  public void set_animationForward2(boolean animationForward2) {
    // An unchanged direction returns early.
    if (animationForward2 == this.animationForward2)
      return;

    boolean _oldValue = this.animationForward2;
    this.animationForward2 = animationForward2;
    // Forwards to queue2, then raises onChange.
    onChange_animationForward2_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'animationForward2' is changed
   */
  protected void onChange_animationForward2() { onChange_animationForward2_xjal(animationForward2); }

  /**
   * The argument is unused; queue2 reads the current animationForward2.
   */
  @MireMexInternalCodegenAPI
  protected void onChange_animationForward2_xjal(boolean _oldValue){

     queue2.set_animationForward(animationForward2);
  }

  /**
   * Should the statistics about entities inside this block be collected
   */
  public boolean enableStats;


  @MireMexInternalCodegenAPI
  public boolean _enableStats_DefaultValue_xjal() {

    // Statistics start disabled for both queues.
    return false;

  }

  /**
   * Setter method for parameter enableStats
   * @param enableStats new value
   */
  public void set_enableStats(boolean enableStats) {
    // An unchanged flag returns before either queue is touched.
    if (enableStats == this.enableStats)
      return;

    boolean _oldValue = this.enableStats;
    this.enableStats = enableStats;
    // Reconfigures both queues before raising onChange.
    onChange_enableStats_xjal(_oldValue);
    onChange();

  }

  /**
   * Triggered when parameter 'enableStats' is changed
   */
  protected void onChange_enableStats() { onChange_enableStats_xjal(enableStats); }

  @MireMexInternalCodegenAPI
  protected void onChange_enableStats_xjal(boolean _oldValue){

     // One flag drives both queues, so statistics are collected for both or for neither.
     queue1.set_enableStats(enableStats);
     queue2.set_enableStats(enableStats);
  }

  /**
  * Internal technical method for enabling live parameter modification.
  * @exclude
  */
	@Override
	public void setParametersToDefaultValues(){
		// Superclass defaults are applied first, then each parameter of this class from its
		// default method. The fields are written directly, so no setter, onChange or queue update
		// runs here, and already created queues keep their own settings.
		super.setParametersToDefaultValues();
		capacity1 = _capacity1_DefaultValue_xjal();
		maximumCapacity1 = _maximumCapacity1_DefaultValue_xjal();
		capacity2 = _capacity2_DefaultValue_xjal();
		maximumCapacity2 = _maximumCapacity2_DefaultValue_xjal();
		enableTimeout1 = _enableTimeout1_DefaultValue_xjal();
		enableTimeout2 = _enableTimeout2_DefaultValue_xjal();
		enablePreemption1 = _enablePreemption1_DefaultValue_xjal();
		enablePreemption2 = _enablePreemption2_DefaultValue_xjal();
		animationGuide1 = _animationGuide1_DefaultValue_xjal();
		animationType1 = _animationType1_DefaultValue_xjal();
		animationForward1 = _animationForward1_DefaultValue_xjal();
		animationGuide2 = _animationGuide2_DefaultValue_xjal();
		animationType2 = _animationType2_DefaultValue_xjal();
		animationForward2 = _animationForward2_DefaultValue_xjal();
		enableStats = _enableStats_DefaultValue_xjal();
	}

	/**
	 * Specify engine to support SET PARAMETER requests
	 * @exclude
	 */
	@Override
	public boolean setParameter(String name, Object value,boolean callOnChange) {
			// With callOnChange the value goes through the setter, which skips equal values and
			// forwards to the queue. Without it only the field changes, so an existing queue keeps
			// its old setting until it is set up again.
			switch (name) {
				case "capacity1":
					// Any Number is accepted and truncated by intValue; for example 12.9 becomes a
					// capacity of 12.
					if (callOnChange)
						set_capacity1(((Number) value).intValue());
					else
						this.capacity1 = ((Number) value).intValue();
						// Reached after either branch of the if, so every name listed here reports
						// success.
						return true;
				// Boolean parameters need a Boolean value. The cast unboxes it, so another type
				// throws ClassCastException and null throws NullPointerException.
				case "maximumCapacity1":
					if (callOnChange)
						set_maximumCapacity1((boolean) value);
					else
						this.maximumCapacity1 = (boolean) value;
						return true;
				case "capacity2":
					if (callOnChange)
						set_capacity2(((Number) value).intValue());
					else
						this.capacity2 = ((Number) value).intValue();
						return true;
				case "maximumCapacity2":
					if (callOnChange)
						set_maximumCapacity2((boolean) value);
					else
						this.maximumCapacity2 = (boolean) value;
						return true;
				case "enableTimeout1":
					if (callOnChange)
						set_enableTimeout1((boolean) value);
					else
						this.enableTimeout1 = (boolean) value;
						return true;
				case "enableTimeout2":
					if (callOnChange)
						set_enableTimeout2((boolean) value);
					else
						this.enableTimeout2 = (boolean) value;
						return true;
				case "enablePreemption1":
					if (callOnChange)
						set_enablePreemption1((boolean) value);
					else
						this.enablePreemption1 = (boolean) value;
						return true;
				case "enablePreemption2":
					if (callOnChange)
						set_enablePreemption2((boolean) value);
					else
						this.enablePreemption2 = (boolean) value;
						return true;
				// Shape parameters accept null, which the cast lets through and which clears the
				// guide.
				case "animationGuide1":
					if (callOnChange)
						set_animationGuide1((com.miremex.engine.presentation.Shape) value);
					else
						this.animationGuide1 = (com.miremex.engine.presentation.Shape) value;
						return true;
				// As with the capacities, a fractional Number is truncated, so 2.5 becomes
				// animation type 2.
				case "animationType1":
					if (callOnChange)
						set_animationType1(((Number) value).intValue());
					else
						this.animationType1 = ((Number) value).intValue();
						return true;
				case "animationForward1":
					if (callOnChange)
						set_animationForward1((boolean) value);
					else
						this.animationForward1 = (boolean) value;
						return true;
				case "animationGuide2":
					if (callOnChange)
						set_animationGuide2((com.miremex.engine.presentation.Shape) value);
					else
						this.animationGuide2 = (com.miremex.engine.presentation.Shape) value;
						return true;
				case "animationType2":
					if (callOnChange)
						set_animationType2(((Number) value).intValue());
					else
						this.animationType2 = ((Number) value).intValue();
						return true;
				case "animationForward2":
					if (callOnChange)
						set_animationForward2((boolean) value);
					else
						this.animationForward2 = (boolean) value;
						return true;
				// Routed through set_enableStats, so with callOnChange both queues change
				// together.
				case "enableStats":
					if (callOnChange)
						set_enableStats((boolean) value);
					else
						this.enableStats = (boolean) value;
						return true;
			}
			// Names not declared in this class are left to the superclass, which decides what an
			// unknown name returns.
			return super.setParameter(name,value,callOnChange);
	}

	/**
	 * Specify engine to support GET PARAMETER requests
	 * @exclude
	 */
	@Override
	public <T> T getParameter(String name) {
			// Primitive fields are boxed before the unchecked cast to T, so a caller expecting the
			// wrong type fails only when it uses the result.
			switch (name) {
				case "capacity1":
					return (T)(Integer)(capacity1);
				case "maximumCapacity1":
					return (T)(Boolean)(maximumCapacity1);
				case "capacity2":
					return (T)(Integer)(capacity2);
				case "maximumCapacity2":
					return (T)(Boolean)(maximumCapacity2);
				case "enableTimeout1":
					return (T)(Boolean)(enableTimeout1);
				case "enableTimeout2":
					return (T)(Boolean)(enableTimeout2);
				case "enablePreemption1":
					return (T)(Boolean)(enablePreemption1);
				case "enablePreemption2":
					return (T)(Boolean)(enablePreemption2);
				// The guide is returned by reference, so the caller gets the same Shape the queue
				// uses.
				case "animationGuide1":
					return (T)(com.miremex.engine.presentation.Shape)(animationGuide1);
				case "animationType1":
					return (T)(Integer)(animationType1);
				case "animationForward1":
					return (T)(Boolean)(animationForward1);
				case "animationGuide2":
					return (T)(com.miremex.engine.presentation.Shape)(animationGuide2);
				case "animationType2":
					return (T)(Integer)(animationType2);
				case "animationForward2":
					return (T)(Boolean)(animationForward2);
				case "enableStats":
					return (T)(Boolean)(enableStats);
			}
		// Names not declared here fall through to the superclass.
		return super.getParameter(name);
	}

  /**
   * An array of parameters, defined in this class of the agent
   * @see #getParameterNames()
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static String[] _parameterNames_xjal;

  /**
   * An array containing names of all parameters defined in this class
   * @return array of parameters' names
   * @see #getParameter(String)
   * @see #setParameter(String, Object, boolean)
   * @exclude
   */
  @Override
  public String[] getParameterNames(){
    // The array is static and built once, on the first call from any instance: the superclass
    // names come first, then this class's fifteen. Every later call on any Match returns that same
    // array, so a change to its contents would be seen by every caller.
    if(_parameterNames_xjal == null){
      List<String> names = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      names.add("capacity1");
      names.add("maximumCapacity1");
      names.add("capacity2");
      names.add("maximumCapacity2");
      names.add("enableTimeout1");
      names.add("enableTimeout2");
      names.add("enablePreemption1");
      names.add("enablePreemption2");
      names.add("animationGuide1");
      names.add("animationType1");
      names.add("animationForward1");
      names.add("animationGuide2");
      names.add("animationType2");
      names.add("animationForward2");
      names.add("enableStats");
      // Converting to an array fixes the order, so getParameterNames returns these names in the
      // order they were added.
      _parameterNames_xjal = names.toArray(new String[names.size()]);
    }
    return _parameterNames_xjal;
  }


  /**
   * Queue for entities of type T1
   */
  public Queue<T1> queue1;

  /**
   * Queue for entities of type T2
   */
  public Queue<T2> queue2;


  /**
   * Map containing references to all model's elements, relevant for run-time
   * @exclude
   */
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDesciptors_xjal=null;

  @MireMexInternalCodegenAPI
  protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

  /**
   * Returns an unsorted map containing references to all model's elements, relevant for
   *         run-time, which are defined in this class, where keys are element names.
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors(){
     // Built lazily once and stored in a static field, so all Match instances share one descriptor
     // map derived from the superclass map and this class.
     if(elementDesciptors_xjal==null)
      elementDesciptors_xjal=createElementDescriptors(
         super.getElementDesciptors(),
         com.miremex.libraries.enterprise.Match.class);
    return elementDesciptors_xjal;
  }

  /**
   * Return name of element (if available)
   * @exclude
   */
	@Override
	public String getNameOf(com.miremex.engine.Agent ao) {
    // Identity comparison: only the two embedded queues are named here, and any other agent is
    // passed to the superclass.
    if(ao==this.queue1) return "queue1";
    if(ao==this.queue2) return "queue2";
			return super.getNameOf(ao);
	}

  /**
   * Return animation settings for embedded object
   * @exclude
   */
	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent ao) {
		// No settings of its own for the embedded queues; the superclass answers.
		return super.getAnimationSettingsOf(ao);
	}

  /**
   * Return name of population (if available)
   * @exclude
   */
	@Override
	public String getNameOf(com.miremex.engine.AgentList<?> aolist) {
			// This block has no populations, so naming is left entirely to the superclass.
			return super.getNameOf(aolist);
	}

  /**
   * Return animation settings of population
   * @exclude
   */
	@Override
	public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> aolist) {
			// Animation settings for populations also come from the superclass.
			return super.getAnimationSettingsOf(aolist);
	}


    /**
    * Override in inheriting agent.
    * @exclude
    */
    protected Queue<T1> instantiate_queue1_xjal() {
       // Each queue is an anonymous Queue subclass whose callbacks forward to Match's private
       // _queue1_* methods, and those call the public hooks such as onEnter1 and timeout1.
       // Overriding those hooks in a Match subclass therefore changes queue1's behaviour, while
       // overriding this method replaces the queue itself.
       return new Queue<T1>(getEngine(),this,null){
       @MireMexInternalCodegenAPI
private static final long serialVersionUID=577071180443284666L;

       // Database logging is switched off for every table type, whatever tableType is passed.
       @com.miremex.engine.MireMexInternalCodegenAPI
       public boolean isLoggingToDB(LoggingType tableType){
          return false;
       }
    /**
    * Specifies action upon entity arrival
    * @param e entity arrived
    */
    @Override
     public void onEnter(T1 e){
       // Arrival is the only callback that leads to matching; timeout and preemption exits never
       // call checkMatch.
       Match.this._queue1_onEnter_xjal(this,e);
     }

    /**
    * Specifies period of time after which entity will leave the queue by timeout
    * @param c entity, currently being processed in agent
    * @return timeout period, specified in time units
    */
    @Override
     public double timeout(T1 c){
       // The queue asks this per entity; the value comes from timeout1 on the enclosing Match.
       return Match.this._queue1_timeout_xjal(this,c);
     }

    /**
    * Specifies action upon entity exit by timeout
    * @param c entity, exiting queue
    */
    @Override
     public void onExitTimeout(T1 c){
       // Called by the queue when an entity leaves by timeout; it is forwarded to onExitTimeout1.
       Match.this._queue1_onExitTimeout_xjal(this,c);
     }

    /**
    * Specifies entity priority
    * @param c entity, currently being processed in agent
    * @return entity priority
    */
    @Override
     public double priority(T1 c){
       // Priority comes from priority1 on the enclosing Match.
       return Match.this._queue1_priority_xjal(this,c);
     }

    /**
    * Specifies action upon entity exit by preemption
    * @param c entity, exiting queue
    */
    @Override
     public void onExitPreempted(T1 c){
       // Preemption exits are reported through onExitPreempted1.
       Match.this._queue1_onExitPreempted_xjal(this,c);
     }

       };
    } /* instantiate_queue1_xjal */

      /**
       * The one-argument form passes no input table; the two-argument form does not read one.
       */
      private void setupParameters_queue1_xjal(Queue<T1> owner){
        setupParameters_queue1_xjal(owner, null);
      }

     @MireMexInternalCodegenAPI
    private void create_queue1_xjal(Queue<T1> owner){
      // Delegates with a null table, which create_queue1_xjal ignores.
      create_queue1_xjal(owner, null);
    }

  /**
   * Copies this block's parameters straight into the queue's fields, not through the queue's
   * setters. doCreate calls this before create_queue1_xjal so the queue is created with these
   * values. Both queues receive the same enableStats.
   */
  private void setupParameters_queue1_xjal(Queue<T1> owner,com.miremex.engine.database.TableInput inputTable){
    owner.capacity=capacity1;
    owner.maximumCapacity=maximumCapacity1;
    owner.enableTimeout=enableTimeout1;
    owner.enablePreemption=enablePreemption1;
    owner.animationGuide=animationGuide1;
    owner.animationType=animationType1;
    owner.animationForward=animationForward1;
    owner.enableStats=enableStats;
  }

     @MireMexInternalCodegenAPI
    private void create_queue1_xjal(Queue<T1> owner,com.miremex.engine.database.TableInput inputTable){
    // Runs the queue's own creation after its fields have been set.
    owner.create();
    }

    /**
    * Override in inheriting agent.
    * @exclude
    */
    protected Queue<T2> instantiate_queue2_xjal() {
       // Same pattern as instantiate_queue1_xjal, with every queue2 callback forwarding to the
       // _queue2_* methods and through them to the T2 hooks.
       return new Queue<T2>(getEngine(),this,null){
       @MireMexInternalCodegenAPI
private static final long serialVersionUID=577071180443268538L;

       @com.miremex.engine.MireMexInternalCodegenAPI
       public boolean isLoggingToDB(LoggingType tableType){
          // Logging is switched off for queue2 as well, for every table type.
          return false;
       }
    /**
    * Specifies action upon entity arrival
    * @param e entity arrived
    */
    @Override
     public void onEnter(T2 e){
       // An arrival in queue2 runs onEnter2 and then the matching search over queue1.
       Match.this._queue2_onEnter_xjal(this,e);
     }

    /**
    * Specifies period of time after which entity will leave the queue by timeout
    * @param c entity, currently being processed in agent
    * @return timeout period, specified in time units
    */
    @Override
     public double timeout(T2 c){
       // The timeout comes from timeout2.
       return Match.this._queue2_timeout_xjal(this,c);
     }

    /**
    * Specifies action upon entity exit by timeout
    * @param c entity, exiting queue
    */
    @Override
     public void onExitTimeout(T2 c){
       // Timeout exits are reported through onExitTimeout2.
       Match.this._queue2_onExitTimeout_xjal(this,c);
     }

    /**
    * Specifies entity priority
    * @param c entity, currently being processed in agent
    * @return entity priority
    */
    @Override
     public double priority(T2 c){
       // Priority comes from priority2.
       return Match.this._queue2_priority_xjal(this,c);
     }

    /**
    * Specifies action upon entity exit by preemption
    * @param c entity, exiting queue
    */
    @Override
     public void onExitPreempted(T2 c){
       // Preemption exits are reported through onExitPreempted2.
       Match.this._queue2_onExitPreempted_xjal(this,c);
     }

       };
    } /* instantiate_queue2_xjal */

      /**
       * Delegates with a null table, which the two-argument form does not read.
       */
      private void setupParameters_queue2_xjal(Queue<T2> owner){
        setupParameters_queue2_xjal(owner, null);
      }

     @MireMexInternalCodegenAPI
    private void create_queue2_xjal(Queue<T2> owner){
      create_queue2_xjal(owner, null);
    }

  /**
   * Copies the second set of parameters into queue2 before it is created; enableStats is the same
   * value queue1 receives.
   */
  private void setupParameters_queue2_xjal(Queue<T2> owner,com.miremex.engine.database.TableInput inputTable){
    owner.capacity=capacity2;
    owner.maximumCapacity=maximumCapacity2;
    owner.enableTimeout=enableTimeout2;
    owner.enablePreemption=enablePreemption2;
    owner.animationGuide=animationGuide2;
    owner.animationType=animationType2;
    owner.animationForward=animationForward2;
    owner.enableStats=enableStats;
  }

     @MireMexInternalCodegenAPI
    private void create_queue2_xjal(Queue<T2> owner,com.miremex.engine.database.TableInput inputTable){
    // Runs queue2's creation after its fields have been set.
    owner.create();
    }

  /**
   * The user hook runs first, then matching. onEnter1 therefore sees e still waiting, and a match
   * may remove it again within the same arrival.
   */
  private void _queue1_onEnter_xjal(Queue<T1> deflt,T1 e){
   onEnter1(e); checkMatch(1);
  }

  /**
   * The deflt argument is not used; only the entity is passed on.
   */
  private double _queue1_timeout_xjal(Queue<T1> deflt,T1 c){
   return timeout1(c);
  }

  /**
   * Only the user hook runs; nothing is re-matched after a timeout exit.
   */
  private void _queue1_onExitTimeout_xjal(Queue<T1> deflt,T1 c){
   onExitTimeout1(c);
  }

  /**
   * Returns priority1 unchanged.
   */
  private double _queue1_priority_xjal(Queue<T1> deflt,T1 c){
   return priority1(c);
  }

  /**
   * Only the user hook runs on preemption.
   */
  private void _queue1_onExitPreempted_xjal(Queue<T1> deflt,T1 c){
   onExitPreempted1(c);
  }

  /**
   * Mirrors the queue1 arrival: onEnter2 first, then a search through queue1.
   */
  private void _queue2_onEnter_xjal(Queue<T2> deflt,T2 e){
   onEnter2(e); checkMatch(2);
  }

  /**
   * Returns timeout2 unchanged.
   */
  private double _queue2_timeout_xjal(Queue<T2> deflt,T2 c){
   return timeout2(c);
  }

  /**
   * Only the user hook runs after a timeout exit from queue2.
   */
  private void _queue2_onExitTimeout_xjal(Queue<T2> deflt,T2 c){
   onExitTimeout2(c);
  }

  /**
   * Returns priority2 unchanged.
   */
  private double _queue2_priority_xjal(Queue<T2> deflt,T2 c){
   return priority2(c);
  }

  /**
   * Only the user hook runs on preemption from queue2.
   */
  private void _queue2_onExitPreempted_xjal(Queue<T2> deflt,T2 c){
   onExitPreempted2(c);
  }

  /**
   * iarrived names the queue that received the newest entity; 1 means queue1 and any other value
   * is treated as queue2. Matching runs only from arrival callbacks, so two waiting entities that
   * become matchable later are not paired until another arrival triggers a search that reaches
   * them.
   */
  private void checkMatch(int iarrived){
    // With either queue empty no pair is possible, and returning here also keeps getLast from
    // being called on an empty list.
    if (queue1.size()==0||queue2.size()==0)
      return;

    T1 e1 = null;
    T2 e2 = null;
    // The loops leave e1 or e2 holding the last candidate even when nothing matched, so only this
    // flag decides whether a pair was found.
    boolean match=false;

    if (iarrived==1) {   // the arrived entity is the last in queue1; search queue2 from its oldest entity
      e1 = queue1.queue.getLast();
      // Example: queue2 holds a, b, c from oldest. If matchCondition(e1, a) is false and (e1, b)
      // is true, e1 pairs with b and c keeps waiting. If all three fail, e1 stays in queue1.
      for (ListIterator<T2> li2 = queue2.queue.listIterator(); li2.hasNext();){
        e2 = li2.next();
        if (matchCondition(e1, e2) ){
          match=true;
          break;
        }
      }
    }
    else {  // the arrived entity is the last in queue2; search queue1 from its oldest entity
      // Symmetric case: the newest T2 is tested against every waiting T1, oldest first.
      e2 = queue2.queue.getLast();
      for (ListIterator<T1> li1 = queue1.queue.listIterator(); li1.hasNext();){
        e1 = li1.next();
        if (matchCondition(e1, e2) ){
          match=true;
          break;
        }
      }

    }

    // Both entities are removed before matchOK, so the hooks and output ports see them already out
    // of their queues and later arrivals cannot pick them again.
    if (match) {
      queue1.remove(e1);
      queue2.remove(e2);
      matchOK(e1, e2);
		}
  }

  /**
   * The queues are notified first, then the hooks run in the fixed order onMatch, onExit1,
   * onExit2. Finally e1 goes to out1 before e2 goes to out2.
   */
  private void matchOK(T1 e1, T2 e2){
    // Tells both queues that their contents changed through the removals in checkMatch.
    queue1.onChange();
    queue2.onChange();
    onMatch(e1, e2);
    onExit1(e1);
    onExit2(e2);
    // The entities are handed to the output ports only after all three hooks have run.
    out1.take(e1);
    out2.take(e2);
  }

  /**
   * Returns the string representation of this class instance.
   * @return the string representation of this class instance.
   */
  @Override
  public String toString(){
    // Builds a multi-line report: capacities, timeout and preemption flags, the ports, the timeout
    // and preemption ports only for features that are enabled, and then the contents of each
    // queue.
    String s = getFullName() +": Match\n";
    s += Messages.get(Messages.TOSTR_CAPACITY_1) + format(queue1.capacity) + "\n";
    s += Messages.get(Messages.TOSTR_CAPACITY_2) + format(queue2.capacity) + "\n";
    s += Messages.get(Messages.TOSTR_TIMEOUT_1) + (enableTimeout1 ? Messages.get(Messages.TOSTR_ENABLED):Messages.get(Messages.TOSTR_DISABLED))+"\n";
    s += Messages.get(Messages.TOSTR_TIMEOUT_2) + (enableTimeout2 ? Messages.get(Messages.TOSTR_ENABLED):Messages.get(Messages.TOSTR_DISABLED))+"\n";
    s += Messages.get(Messages.TOSTR_PREEMPTION_1) + (enablePreemption1 ? Messages.get(Messages.TOSTR_ENABLED):Messages.get(Messages.TOSTR_DISABLED))+"\n";
    s += Messages.get(Messages.TOSTR_PREEMPTION_2) + (enablePreemption2 ? Messages.get(Messages.TOSTR_ENABLED):Messages.get(Messages.TOSTR_DISABLED))+"\n";
    s += Messages.get(Messages.ASSEMBLER_TOSTR_IN1) + queue1.in + "\n";
    s += Messages.get(Messages.ASSEMBLER_TOSTR_IN2) + queue2.in + "\n";
    s += Messages.get(Messages.SELECTOUT5_OUT1) + out1 + "\n";
    s += Messages.get(Messages.SELECTOUT5_OUT2) + out2 + "\n";
    // Timeout and preemption ports are listed only when the matching flag is set, so a disabled
    // feature adds no line.
    if (enableTimeout1)
      s += Messages.get(Messages.TOSTR_OUTTIMEOUT1) + queue1.outTimeout + "\n";
    if (enableTimeout2)
      s += Messages.get(Messages.TOSTR_OUTTIMEOUT2) + queue2.outTimeout + "\n";
    if (enablePreemption1)
      s += Messages.get(Messages.TOSTR_OUTPREEMPTED1) + queue1.outPreempted + "\n";
    if (enablePreemption2)
      s += Messages.get(Messages.TOSTR_OUTPREEMPTED2) + queue2.outPreempted + "\n";
    s += Messages.get(Messages.TOSTR_CONTAINS_1) + format(queue1.size()) + "\n";
    // At most 100 entities per queue are listed; count reaches 100 on the hundredth line and the
    // loop stops.
    int count=0;
    for (Entity e : queue1.queue) {
      s += "  " + e + "\n";
      if ((++count)>=100)
        break;
    }
    // With 150 waiting, 100 lines are printed followed by "  ...". That marker has no newline, so
    // the next heading continues on the same line.
    if (queue1.size() > 100)
      s += "  ...";
    s += Messages.get(Messages.TOSTR_CONTAINS_2) + format(queue2.size()) + "\n";
    // The counter is reset so queue2 gets its own limit of 100 lines.
    count=0;
    for (Entity e : queue2.queue) {
      s += "  " + e + "\n";
      if ((++count)>=100)
        break;
    }
    if (queue2.size() > 100)
      s += "  ...";

  // The report is rebuilt on every call; nothing is cached.
  return s;
  }

  /**
   * Lets model code take a waiting entity out of queue1 without matching; this method itself sends
   * it to no port.
   */
  public T1 remove1(T1 e){
    return queue1.remove(e);
  }

  /**
   * Package-private index access into queue1, passed straight to the queue.
   */
  T1 get1(int i){
    return queue1.get(i);
  }

  /**
   * Number of T1 entities currently waiting, the same value toString reports.
   */
  public int size1(){
    return queue1.size();
  }

  /**
   * Number of T2 entities currently waiting.
   */
  public int size2(){
    return queue2.size();
  }

  /**
   * Package-private index access into queue2.
   */
  T2 get2(int i){
    return queue2.get(i);
  }

  /**
   * Removes a waiting T2 without matching; this method itself sends it to no port.
   */
  public T2 remove2(T2 e){
    return queue2.remove(e);
  }


  /**
   * No public presentation is defined for this block.
   */
  @MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined(){
		return false;
	}

  @Override
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent a){
    return super.isEmbeddedAgentPresentationVisible(a);
  }


  /**
   * The presentation group holds no shapes; everything visible belongs to the icon group.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _presentation_content = new int[] {  };

	/**
	 * Shape ids below are offsets from this group id 0. icon uses -1, so it cannot collide with
	 * them.
	 */
	protected static final int presentation   = 0;


  /**
   * Plain 7-point SansSerif (style 0 is Font.PLAIN), shared by the four letter labels created in
   * _createPersistentElementsBP0_xjal.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _text1_Font =
  new Font("SansSerif", 0, 7);


  @MireMexInternalCodegenAPI
  protected static final Font _text_Font =
  _text1_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _text2_Font =
  _text1_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _text3_Font =
  _text1_Font;


  /**
   * One 8-point Font instance is shared by all counter texts, so changing it changes every
   * counter.
   */
  @MireMexInternalCodegenAPI
  protected static final Font _textOut2Count_Font =
  new Font("SansSerif", 0, 8);


  @MireMexInternalCodegenAPI
  protected static final Font _textOut1Count_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textIn2Count_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textIn1Count_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textSize1_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textSize2_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textOutTimeoutCount1_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textOutTimeoutCount2_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textOutPreemptedCount1_Font =
  _textOut2Count_Font;


  @MireMexInternalCodegenAPI
  protected static final Font _textOutTimeoutCount_Font =
  _textOut2Count_Font;



  /**
   * Letter-label ids come first, at 1 to 4, and map to the persistent ShapeText objects in
   * getPersistentShape.
   */
  @MireMexInternalCodegenAPI
  protected static final int _text1   = presentation + 1;

  @MireMexInternalCodegenAPI
  protected static final int _text   = presentation + 2;

  @MireMexInternalCodegenAPI
  protected static final int _text2   = presentation + 3;

  @MireMexInternalCodegenAPI
  protected static final int _text3   = presentation + 4;

	/**
	 * From here on every id is handled by the getShape* switches, which describe each shape on
	 * demand.
	 */
	protected static final int rectFill2   = presentation + 5;

	protected static final int rectFill1   = presentation + 6;

	protected static final int poly   = presentation + 7;

	protected static final int line   = presentation + 8;

	protected static final int line1   = presentation + 9;

	protected static final int line2   = presentation + 10;

	protected static final int line3   = presentation + 11;

	protected static final int line4   = presentation + 12;

	protected static final int poly1   = presentation + 13;

	protected static final int line5   = presentation + 14;

	protected static final int line6   = presentation + 15;

	protected static final int line7   = presentation + 16;

	protected static final int line9   = presentation + 17;

	protected static final int line10   = presentation + 18;

	protected static final int poly2   = presentation + 19;

	protected static final int poly3   = presentation + 20;

	protected static final int textOut2Count   = presentation + 21;

	protected static final int textOut1Count   = presentation + 22;

	protected static final int textIn2Count   = presentation + 23;

	protected static final int textIn1Count   = presentation + 24;

	protected static final int textSize1   = presentation + 25;

	protected static final int textSize2   = presentation + 26;

	protected static final int textOutTimeoutCount1   = presentation + 27;

	protected static final int textOutTimeoutCount2   = presentation + 28;

	/**
	 * The rounded area that consumes clicks in onShapeClick.
	 */
	protected static final int clickSensitiveArea   = presentation + 29;

	/**
	 * Red ovals shown only when an output port reports a time violation; see isShapeVisible.
	 */
	protected static final int cannotExit2Indicator   = presentation + 30;

	protected static final int cannotExit1Indicator   = presentation + 31;

	protected static final int textOutPreemptedCount1   = presentation + 32;

	protected static final int textOutTimeoutCount   = presentation + 33;


  /**
   * One past the last id used here, 33 + 1 = 34.
   */
  @MireMexInternalCodegenAPI
  protected static final int   _SHAPE_NEXT_ID_xjal = textOutTimeoutCount+1;

  /**
   * Every icon shape id, in drawing order; getShapeGroupContent returns this array for icon.
   */
  @MireMexInternalCodegenAPI
  protected static final int[] _icon_content=new int[] { _text1, _text, _text2, _text3, rectFill2, rectFill1, poly, line, line1, line2, line3, line4, poly1, line5, line6, line7, line9, line10, poly2, poly3, textOut2Count, textOut1Count, textIn2Count, textIn1Count, textSize1, textSize2, textOutTimeoutCount1, textOutTimeoutCount2, clickSensitiveArea, cannotExit2Indicator, cannotExit1Indicator, textOutPreemptedCount1, textOutTimeoutCount  };

  /**
   * A negative id keeps the icon group apart from the positive shape ids.
   */
  protected static final int  icon = -1;


  /**
   * Computed once at class load and shared; getShapePointsDx returns this same array on each call.
   */
  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDX_xjal(){
    // Offsets from the shape's position. With poly at (63, 46) the corners are (63,46), (83,46),
    // (83,54) and (63,54), a 20 by 8 outline.
    return new double[] {0, 20, 20, 0};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly_pointsDY_xjal(){
    // The y offsets pair with the x offsets point by point, giving four points as getShapeNPoints
    // declares.
    return new double[] {0, 0, 8, 8};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDX_xjal(){
    // Same outline as poly, placed at (63, 66) for the second row.
    return new double[] {0, 20, 20, 0};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly1_pointsDY_xjal(){
    return new double[] {0, 0, 8, 8};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX = _poly2_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDX_xjal(){
    // With poly2 at (88, 47) the points are (88,47), (88,58), (91,60) and (91,47), a narrow filled
    // shape 3 wide.
    return new double[] {0, 0, 3, 3};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY = _poly2_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly2_pointsDY_xjal(){
    // Paired with the x offsets above to give the four points of poly2.
    return new double[] {0, 11, 13, 0};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX = _poly3_pointsDX_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDX_xjal(){
    // With poly3 at (88, 60) the points are (88,60), (91,62), (91,73) and (88,73), the lower
    // counterpart of poly2.
    return new double[] {0, 3, 3, 0};
  };



  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY = _poly3_pointsDY_xjal();

  @MireMexInternalCodegenAPI
  protected static final double[] _poly3_pointsDY_xjal(){
    return new double[] {0, 2, 13, 13};
  };



  @Override
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shape, int index, double px, double py){

    // Only the click-sensitive area claims the click by returning true; any other shape is left to
    // the superclass.
    switch (shape){

			case clickSensitiveArea:
			  return true;

      default: return super.onShapeClick(shape,index,px,py);
    }

  }



  @Override
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shape){
    // Only the two group ids are answered here; anything else is resolved by the superclass.
    switch (shape){

      case icon:
        return _icon_content;

			case presentation:
				return _presentation_content;

      default: return super.getShapeGroupContent(shape);
    }
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int shape){
    // Names only the shapes handled by the switches below; the letter labels are named through
    // getNameOfShape_xjal instead.
    switch (shape){

			case rectFill2: return "rectFill2";

			case rectFill1: return "rectFill1";

			case poly: return "poly";

			case line: return "line";

			case line1: return "line1";

			case line2: return "line2";

			case line3: return "line3";

			case line4: return "line4";

			case poly1: return "poly1";

			case line5: return "line5";

			case line6: return "line6";

			case line7: return "line7";

			case line9: return "line9";

			case line10: return "line10";

			case poly2: return "poly2";

			case poly3: return "poly3";

			case textOut2Count: return "textOut2Count";

			case textOut1Count: return "textOut1Count";

			case textIn2Count: return "textIn2Count";

			case textIn1Count: return "textIn1Count";

			case textSize1: return "textSize1";

			case textSize2: return "textSize2";

			case textOutTimeoutCount1: return "textOutTimeoutCount1";

			case textOutTimeoutCount2: return "textOutTimeoutCount2";

			case clickSensitiveArea: return "clickSensitiveArea";

			case cannotExit2Indicator: return "cannotExit2Indicator";

			case cannotExit1Indicator: return "cannotExit1Indicator";

			case textOutPreemptedCount1: return "textOutPreemptedCount1";

			case textOutTimeoutCount: return "textOutTimeoutCount";
    }

    return super.getNameOfShape(shape);

  }

  @Override
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int shape) {
     // Lines, polylines, rectangles, ovals and texts are declared here, and both icon and
     // presentation are groups.
     switch (shape){

			case rectFill2: return SHAPE_RECTANGLE;

			case rectFill1: return SHAPE_RECTANGLE;

			case poly: return SHAPE_POLYLINE;

			case line: return SHAPE_LINE;

			case line1: return SHAPE_LINE;

			case line2: return SHAPE_LINE;

			case line3: return SHAPE_LINE;

			case line4: return SHAPE_LINE;

			case poly1: return SHAPE_POLYLINE;

			case line5: return SHAPE_LINE;

			case line6: return SHAPE_LINE;

			case line7: return SHAPE_LINE;

			case line9: return SHAPE_LINE;

			case line10: return SHAPE_LINE;

			case poly2: return SHAPE_POLYLINE;

			case poly3: return SHAPE_POLYLINE;

			case textOut2Count: return SHAPE_TEXT;

			case textOut1Count: return SHAPE_TEXT;

			case textIn2Count: return SHAPE_TEXT;

			case textIn1Count: return SHAPE_TEXT;

			case textSize1: return SHAPE_TEXT;

			case textSize2: return SHAPE_TEXT;

			case textOutTimeoutCount1: return SHAPE_TEXT;

			case textOutTimeoutCount2: return SHAPE_TEXT;

			case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;

			case cannotExit2Indicator: return SHAPE_OVAL;

			case cannotExit1Indicator: return SHAPE_OVAL;

			case textOutPreemptedCount1: return SHAPE_TEXT;

			case textOutTimeoutCount: return SHAPE_TEXT;
      case icon: return SHAPE_GROUP;

      case presentation: return SHAPE_GROUP;
    }
     return super.getShapeType(shape);
  }

  @Override
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int shape) {
    // Timeout and preemption counters appear only while the queue's shape at the given index is
    // visible. The red indicators appear only while the corresponding output port reports a time
    // violation; everything else is left to the superclass.
    switch (shape){

			case textOutTimeoutCount1: return queue1.isShapeVisible(13);

			case textOutTimeoutCount2: return queue2.isShapeVisible(13);

			case textOutPreemptedCount1: return queue1.isShapeVisible(15);

			// Uses the same queue shape index as textOutPreemptedCount1, but on queue2, at the
			// mirrored position below the block.
			case textOutTimeoutCount: return queue2.isShapeVisible(15);

			case cannotExit2Indicator: return out2.timeViolation();  //time violation

			case cannotExit1Indicator: return out1.timeViolation();  //time violation

    }
    return super.isShapeVisible(shape);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeX(int shape, int index){
    // Queue1's parts sit near y 46 to 50 and queue2's near y 66 to 70, lining up with ports in1
    // (50,50) and in2 (50,70) drawn in drawModelElements_Ports_xjal.
    switch(shape){

			case rectFill2: return 68.0;

			case rectFill1: return 68.0;

			case poly: return 63.0;

			case line: return 55.0;

			case line1: return 55.0;

			case line2: return 68.0;

			case line3: return 73.0;

			case line4: return 78.0;

			case poly1: return 63.0;

			case line5: return 73.0;

			case line6: return 78.0;

			case line7: return 68.0;

			case line9: return 83.0;

			case line10: return 83.0;

			case poly2: return 88.0;

			case poly3: return 88.0;

			case textOut2Count: return 96.0;

			case textOut1Count: return 96.0;

			case textIn2Count: return 54.0;

			case textIn1Count: return 54.0;

			case textSize1: return 75.0;

			case textSize2: return 75.0;

			case textOutTimeoutCount1: return 93.0;

			case textOutTimeoutCount2: return 93.0;

			case clickSensitiveArea: return 55.0;

			case cannotExit2Indicator: return 100.0;

			case cannotExit1Indicator: return 100.0;

			case textOutPreemptedCount1: return 57.0;

			case textOutTimeoutCount: return 57.0;
    }
    return super.getShapeX(shape,index);
  }



  @Override
  @MireMexInternalCodegenAPI
  public double getShapeY(int shape, int index){
    // Counters for the first queue sit above the block (y 27 to 37) and those for the second below
    // it (y 76 to 86).
    switch(shape){

			case rectFill2: return 66.0;

			case rectFill1: return 46.0;

			case poly: return 46.0;

			case line: return 50.0;

			case line1: return 70.0;

			case line2: return 46.0;

			case line3: return 46.0;

			case line4: return 46.0;

			case poly1: return 66.0;

			case line5: return 66.0;

			case line6: return 66.0;

			case line7: return 66.0;

			case line9: return 50.0;

			case line10: return 70.0;

			case poly2: return 47.0;

			case poly3: return 60.0;

			case textOut2Count: return 76.0;

			case textOut1Count: return 37.0;

			case textIn2Count: return 76.0;

			case textIn1Count: return 37.0;

			case textSize1: return 33.0;

			case textSize2: return 80.0;

			case textOutTimeoutCount1: return 27.0;

			case textOutTimeoutCount2: return 86.0;

			case clickSensitiveArea: return 45.0;

			case cannotExit2Indicator: return 70.0;

			case cannotExit1Indicator: return 50.0;

			case textOutPreemptedCount1: return 27.0;

			case textOutTimeoutCount: return 86.0;
    }
    return super.getShapeY(shape,index);
  }





  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int shape, int index){
    // The filled rectangles, the filled polylines and the click area return null here, while the
    // outlines and lines are black and the indicators red.
    switch(shape){

			case rectFill2: return null;

			case rectFill1: return null;

			case poly: return UtilitiesColor.black;

			case line: return UtilitiesColor.black;

			case line1: return UtilitiesColor.black;

			case line2: return UtilitiesColor.black;

			case line3: return UtilitiesColor.black;

			case line4: return UtilitiesColor.black;

			case poly1: return UtilitiesColor.black;

			case line5: return UtilitiesColor.black;

			case line6: return UtilitiesColor.black;

			case line7: return UtilitiesColor.black;

			case line9: return UtilitiesColor.black;

			case line10: return UtilitiesColor.black;

			case poly2: return null;

			case poly3: return null;

			case clickSensitiveArea: return null;

			case cannotExit2Indicator: return UtilitiesColor.red;

			case cannotExit1Indicator: return UtilitiesColor.red;
    }
    return super.getShapeLineColor(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int shape, int index){
    switch(shape){

			// The fill of each queue rectangle is read from the embedded queue's shape 3 on every
			// call, rather than being fixed here.
			case rectFill2: return queue2.getShapeFillColor(3);

			case rectFill1: return queue1.getShapeFillColor(3);

			case poly2: return UtilitiesColor.black;

			case poly3: return UtilitiesColor.black;

			case textOut2Count: return UtilitiesColor.royalBlue;

			case textOut1Count: return UtilitiesColor.royalBlue;

			case textIn2Count: return UtilitiesColor.royalBlue;

			case textIn1Count: return UtilitiesColor.royalBlue;

			case textSize1: return UtilitiesColor.green;

			case textSize2: return UtilitiesColor.green;

			case textOutTimeoutCount1: return UtilitiesColor.royalBlue;

			case textOutTimeoutCount2: return UtilitiesColor.royalBlue;

			case textOutPreemptedCount1: return UtilitiesColor.royalBlue;

			case textOutTimeoutCount: return UtilitiesColor.royalBlue;
    }
    return super.getShapeFillColor(shape,index);
  }



  @Override
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int shape, int index){
    // Every drawn outline in the icon uses a solid line.
    switch(shape){

			case rectFill2: return LINE_STYLE_SOLID;

			case rectFill1: return LINE_STYLE_SOLID;

			case poly: return LINE_STYLE_SOLID;

			case line: return LINE_STYLE_SOLID;

			case line1: return LINE_STYLE_SOLID;

			case line2: return LINE_STYLE_SOLID;

			case line3: return LINE_STYLE_SOLID;

			case line4: return LINE_STYLE_SOLID;

			case poly1: return LINE_STYLE_SOLID;

			case line5: return LINE_STYLE_SOLID;

			case line6: return LINE_STYLE_SOLID;

			case line7: return LINE_STYLE_SOLID;

			case line9: return LINE_STYLE_SOLID;

			case line10: return LINE_STYLE_SOLID;

			case poly2: return LINE_STYLE_SOLID;

			case poly3: return LINE_STYLE_SOLID;

			case clickSensitiveArea: return LINE_STYLE_SOLID;

			case cannotExit2Indicator: return LINE_STYLE_SOLID;

			case cannotExit1Indicator: return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int shape, int index){
    // Only the indicator ovals get a line width of 3; the rest use the superclass width.
    switch(shape){

			case cannotExit2Indicator: return 3;

			case cannotExit1Indicator: return 3;
    }
    return super.getShapeLineWidth(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int shape, int index){
    // Example: line starts at (55, 50) with dx 8 and ends at (63, 50), the left edge of poly.
    // line9 runs from (83, 50) to (96, 50), from poly's right edge toward the output side.
    switch(shape){

			case line: return 8;

			case line1: return 8;

			case line2: return 0;

			case line3: return 0;

			case line4: return 0;

			case line5: return 0;

			case line6: return 0;

			case line7: return 0;

			case line9: return 13;

			case line10: return 13;
    }
    return super.getShapeLineDx(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int shape, int index){
    // line2, line3 and line4 are vertical: dy 8 from y 46 draws dividers at x 68, 73 and 78 across
    // poly's 8-pixel height.
    switch(shape){

			case line: return 0;

			case line1: return 0;

			case line2: return 8;

			case line3: return 8;

			case line4: return 8;

			case line5: return 8;

			case line6: return 8;

			case line7: return 8;

			case line9: return 0;

			case line10: return 0;
    }
    return super.getShapeLineDy(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int shape, int index){

    // Only rectangles and ovals have a width; lines use their dx/dy and polylines their point
    // offsets.
    switch(shape){

			case rectFill2: return 15.0;

			case rectFill1: return 15.0;

			case cannotExit2Indicator: return 20.0;

			case cannotExit1Indicator: return 20.0;

			case clickSensitiveArea: return 40.0;

    }
    return super.getShapeWidth(shape,index);
  }



  @Override
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int shape, int index){
    // Example: clickSensitiveArea at (55, 45), 40 wide and 30 high, covers x 55 to 95 and y 45 to
    // 75, which takes in both queue rows.
    switch(shape){

			case rectFill2: return 8.0;

			case rectFill1: return 8.0;

			case cannotExit2Indicator: return 20.0;

			case cannotExit1Indicator: return 20.0;

			case clickSensitiveArea: return 30.0;

    }
    return super.getShapeHeight(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int shape, int index){

    // Indicators are 20 by 20 with radius 10, so they draw as circles; the click area gets 5-pixel
    // rounded corners.
    switch(shape){

			case cannotExit2Indicator: return 10.0;

			case cannotExit1Indicator: return 10.0;

			case clickSensitiveArea: return 5;

    }
    return super.getShapeRadiusX(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int shape, int index){
    switch(shape){

			// The y radius reuses the x radius, so the indicators stay circular if getShapeRadiusX
			// changes.
			case cannotExit2Indicator: return getShapeRadiusX(shape,index);

			case cannotExit1Indicator: return getShapeRadiusX(shape,index);

			case clickSensitiveArea: return 5;
    }
    return super.getShapeRadiusY(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public int getShapeNPoints(int shape, int index) {
    // Each count must match the length of the point arrays returned by getShapePointsDx and
    // getShapePointsDy, all of which hold 4 entries.
    switch (shape) {

			case poly: return 4;

			case poly1: return 4;

			case poly2: return 4;

			case poly3: return 4;
    }
    return super.getShapeNPoints(shape,index);
  }



  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDx(int shape, int index){
    // The shared static arrays are returned, not copies.
    switch(shape){

			case poly: return _poly_pointsDX;

			case poly1: return _poly1_pointsDX;

			case poly2: return _poly2_pointsDX;

			case poly3: return _poly3_pointsDX;
    }
    return super.getShapePointsDx(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public double[] getShapePointsDy(int shape, int index){
    switch(shape){

			case poly: return _poly_pointsDY;

			case poly1: return _poly1_pointsDY;

			case poly2: return _poly2_pointsDY;

			case poly3: return _poly3_pointsDY;
    }
    return super.getShapePointsDy(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getShapeText(int shape, int index){

    // Output counts are formatted from out1 and out2 here, while arrival, size, timeout and
    // preemption texts are taken from the embedded queues' own shapes on each redraw.
    switch(shape){

			case textOut2Count: return format(out2.count);

			case textOut1Count: return format(out1.count);

			case textIn2Count: return queue2.getShapeText(7);

			case textIn1Count: return queue1.getShapeText(7);

			case textSize1: return queue1.getShapeText(8);

			case textSize2: return queue2.getShapeText(8);

			case textOutTimeoutCount1: return queue1.getShapeText(13);

			case textOutTimeoutCount2: return queue2.getShapeText(13);

			case textOutPreemptedCount1: return queue1.getShapeText(15);

			case textOutTimeoutCount: return queue2.getShapeText(15);
    }
    return super.getShapeText(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int shape, int index){
    // Every counter returns the shared 8-point font.
    switch(shape){

			case textOut2Count: return _textOut2Count_Font;

			case textOut1Count: return _textOut1Count_Font;

			case textIn2Count: return _textIn2Count_Font;

			case textIn1Count: return _textIn1Count_Font;

			case textSize1: return _textSize1_Font;

			case textSize2: return _textSize2_Font;

			case textOutTimeoutCount1: return _textOutTimeoutCount1_Font;

			case textOutTimeoutCount2: return _textOutTimeoutCount2_Font;

			case textOutPreemptedCount1: return _textOutPreemptedCount1_Font;

			case textOutTimeoutCount: return _textOutTimeoutCount_Font;
    }
    return super.getShapeFont(shape,index);
  }

  @Override
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int shape, int index){
    // Output counts to the right of the block are left aligned, input counts at x 54 are right
    // aligned so they end there, and queue sizes are centred.
    switch(shape){

			case textOut2Count: return ALIGNMENT_LEFT;

			case textOut1Count: return ALIGNMENT_LEFT;

			case textIn2Count: return ALIGNMENT_RIGHT;

			case textIn1Count: return ALIGNMENT_RIGHT;

			case textSize1: return ALIGNMENT_CENTER;

			case textSize2: return ALIGNMENT_CENTER;

			case textOutTimeoutCount1: return ALIGNMENT_LEFT;

			case textOutTimeoutCount2: return ALIGNMENT_LEFT;

			case textOutPreemptedCount1: return ALIGNMENT_RIGHT;

			case textOutTimeoutCount: return ALIGNMENT_RIGHT;
    }
    return super.getShapeTextAlignment(shape,index);
  }

  /**
   * Letter labels kept as persistent objects and returned by getPersistentShape for ids _text1 to
   * _text3.
   */
  protected ShapeText text1;

  protected ShapeText text;

  protected ShapeText text2;

  protected ShapeText text3;

  @MireMexInternalCodegenAPI
  private void _createPersistentElementsBP0_xjal(){
    // "P" labels sit at x 64 and "T" labels at x 86, above queue1 (y 29) and below queue2 (y 85),
    // next to the outPreempted ports at x 60 and the outTimeout ports at x 90.
    text1 =
    new ShapeText(SHAPE_DRAW_2D, true,
      64.0,
      29.0,
      0.0, 0.0, UtilitiesColor.dimGray,
      "P",
      _text1_Font , ALIGNMENT_CENTER);
    text =
    new ShapeText(SHAPE_DRAW_2D, true,
      86.0,
      29.0,
      0.0, 0.0, UtilitiesColor.dimGray,
      "T",
      _text_Font , ALIGNMENT_CENTER);
    text2 =
    new ShapeText(SHAPE_DRAW_2D, true,
      64.0,
      85.0,
      0.0, 0.0, UtilitiesColor.dimGray,
      "P",
      _text2_Font , ALIGNMENT_CENTER);
    text3 =
    new ShapeText(SHAPE_DRAW_2D, true,
      86.0,
      85.0,
      0.0, 0.0, UtilitiesColor.dimGray,
      "T",
      _text3_Font , ALIGNMENT_CENTER);
  }

  /**
   * Nothing is created after the ports; this hook is empty.
   */
  @MireMexInternalCodegenAPI
  private void _createPersistentElementsAP0_xjal(){
  }

  @Override
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int shape){
    // presentation has no object of its own, and the four letter ids map to the fields filled in
    // the constructors.
    switch(shape){

      case presentation: return null;

			case _text1: return text1;

			case _text: return text;

			case _text2: return text2;

			case _text3: return text3;
    }
    return super.getPersistentShape(shape);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape) {
    // Matches the shape by identity against the four labels. Any exception while checking yields
    // null instead of propagating.
    try {
    String name;
    // A null shape is never named.
    if (shape == null)
      return null;

    name = checkNameOfShape_xjal(shape,text1,"text1");
    if (name!=null) return name;

    name = checkNameOfShape_xjal(shape,text,"text");
    if (name!=null) return name;

    name = checkNameOfShape_xjal(shape,text2,"text2");
    if (name!=null) return name;

    name = checkNameOfShape_xjal(shape,text3,"text3");
    if (name!=null) return name;

    } catch(Exception e){
      return null;
    }
    // Shapes that are not among the labels are left to the superclass.
    return super.getNameOfShape_xjal(shape);
  }

  @MireMexInternalCodegenAPI
  private void drawModelElements_Ports_xjal(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean publicOnly, boolean isSuperClass){
    // Ports are skipped only when a superclass's public view is being drawn.
    if (isSuperClass && publicOnly) return;
    // Each port is drawn at the same point that onClickModelAt_Ports_xjal tests, so these
    // coordinates and the click tests must change together.
    drawPort(panel,g,50,50,-20,-20,null,in1);
    drawPort(panel,g,50,70,-20,20,null,in2);
    drawPort(panel,g,100,50,0,-20,null,out1);
    drawPort(panel,g,100,70,0,20,null,out2);
    drawPort(panel,g,90,80,10,0,null,outTimeout2);
    drawPort(panel,g,90,40,10,0,null,outTimeout1);
    drawPort(panel,g,60,40,-80,-15,null,outPreempted1);
    drawPort(panel,g,60,80,-85,10,null,outPreempted2);
  } /* drawModelElements_Ports_xjal */

  @MireMexInternalCodegenAPI
  private void drawModelElements_Parameters_xjal(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean publicOnly, boolean isSuperClass){
    // The parameter list is hidden entirely in public-only views.
    if (publicOnly) return;
    // Entries for overridable methods carry no value. Only the value parameters are clickable in
    // onClickModelAt_Parameters_xjal, whose y positions must stay equal to the ones used here.
    drawParameter(panel,g,350,50,10,0,"matchCondition",null,4096);
    drawParameter(panel,g,350,100,10,0,"capacity1",capacity1,0);
    drawParameter(panel,g,350,150,10,0,"maximumCapacity1",maximumCapacity1,0);
    drawParameter(panel,g,350,200,10,0,"capacity2",capacity2,0);
    drawParameter(panel,g,350,250,10,0,"maximumCapacity2",maximumCapacity2,0);
    drawParameter(panel,g,350,300,10,0,"onEnter1",null,4096);
    drawParameter(panel,g,350,350,10,0,"onEnter2",null,4096);
    drawParameter(panel,g,350,400,10,0,"onMatch",null,4096);
    drawParameter(panel,g,350,450,10,0,"onExit1",null,4096);
    drawParameter(panel,g,350,500,10,0,"onExit2",null,4096);
    drawParameter(panel,g,350,550,10,0,"enableTimeout1",enableTimeout1,0);
    drawParameter(panel,g,350,600,10,0,"timeout1",null,4096);
    drawParameter(panel,g,350,650,10,0,"onExitTimeout1",null,4096);
    drawParameter(panel,g,350,700,10,0,"enableTimeout2",enableTimeout2,0);
    drawParameter(panel,g,350,750,10,0,"timeout2",null,4096);
    drawParameter(panel,g,350,800,10,0,"onExitTimeout2",null,4096);
    drawParameter(panel,g,350,850,10,0,"enablePreemption1",enablePreemption1,0);
    drawParameter(panel,g,350,900,10,0,"priority1",null,4096);
    drawParameter(panel,g,350,950,10,0,"onExitPreempted1",null,4096);
    drawParameter(panel,g,350,1000,10,0,"enablePreemption2",enablePreemption2,0);
    drawParameter(panel,g,350,1050,10,0,"priority2",null,4096);
    drawParameter(panel,g,350,1100,10,0,"onExitPreempted2",null,4096);
    drawParameter(panel,g,350,1150,10,0,"animationGuide1",animationGuide1,0);
    drawParameter(panel,g,350,1200,10,0,"animationType1",animationType1,0);
    drawParameter(panel,g,350,1250,10,0,"animationForward1",animationForward1,0);
    drawParameter(panel,g,350,1300,10,0,"animationGuide2",animationGuide2,0);
    drawParameter(panel,g,350,1350,10,0,"animationType2",animationType2,0);
    drawParameter(panel,g,350,1400,10,0,"animationForward2",animationForward2,0);
    drawParameter(panel,g,350,1450,10,0,"enableStats",enableStats,0);
  } /* drawModelElements_Parameters_xjal */

  @MireMexInternalCodegenAPI
  private void drawModelElements_Functions_xjal(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean publicOnly, boolean isSuperClass){
    // Functions are shown only outside public-only views.
    if (publicOnly) return;
    drawFunction(panel,g,500,250,10,0,"remove1");
    drawFunction(panel,g,500,50,10,0,"size1");
    drawFunction(panel,g,500,100,10,0,"size2");
    drawFunction(panel,g,500,300,10,0,"remove2");
  } /* drawModelElements_Functions_xjal */

  @Override
  @MireMexInternalCodegenAPI
  public void drawModelElements(com.miremex.engine.presentation.Panel panel, java.awt.Graphics2D g, boolean publicOnly, boolean isSuperClass){
    // The superclass draws first and is always told it is a superclass, so its own public-only
    // rules apply to it.
    super.drawModelElements(panel,g,publicOnly,true);
    drawModelElements_Ports_xjal(panel,g,publicOnly,isSuperClass);
    drawModelElements_Parameters_xjal(panel,g,publicOnly,isSuperClass);
    drawModelElements_Functions_xjal(panel,g,publicOnly,isSuperClass);
  }

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Parameters_xjal(com.miremex.engine.presentation.Panel panel, double px, double py, int clicks, boolean publicOnly, boolean isSuperClass){
    // Nothing is inspectable in public-only views.
    if (publicOnly) return false;
    // The positions match drawModelElements_Parameters_xjal; the first hit opens an inspector for
    // that parameter by name and stops the search.
    if (modelElementContains(px,py,350.0,100.0)) {
      panel.addInspect(350.0,100.0,this,"capacity1");
      return true;
    }
    if (modelElementContains(px,py,350.0,150.0)) {
      panel.addInspect(350.0,150.0,this,"maximumCapacity1");
      return true;
    }
    if (modelElementContains(px,py,350.0,200.0)) {
      panel.addInspect(350.0,200.0,this,"capacity2");
      return true;
    }
    if (modelElementContains(px,py,350.0,250.0)) {
      panel.addInspect(350.0,250.0,this,"maximumCapacity2");
      return true;
    }
    if (modelElementContains(px,py,350.0,550.0)) {
      panel.addInspect(350.0,550.0,this,"enableTimeout1");
      return true;
    }
    if (modelElementContains(px,py,350.0,700.0)) {
      panel.addInspect(350.0,700.0,this,"enableTimeout2");
      return true;
    }
    if (modelElementContains(px,py,350.0,850.0)) {
      panel.addInspect(350.0,850.0,this,"enablePreemption1");
      return true;
    }
    if (modelElementContains(px,py,350.0,1000.0)) {
      panel.addInspect(350.0,1000.0,this,"enablePreemption2");
      return true;
    }
    if (modelElementContains(px,py,350.0,1150.0)) {
      panel.addInspect(350.0,1150.0,this,"animationGuide1");
      return true;
    }
    if (modelElementContains(px,py,350.0,1200.0)) {
      panel.addInspect(350.0,1200.0,this,"animationType1");
      return true;
    }
    if (modelElementContains(px,py,350.0,1250.0)) {
      panel.addInspect(350.0,1250.0,this,"animationForward1");
      return true;
    }
    if (modelElementContains(px,py,350.0,1300.0)) {
      panel.addInspect(350.0,1300.0,this,"animationGuide2");
      return true;
    }
    if (modelElementContains(px,py,350.0,1350.0)) {
      panel.addInspect(350.0,1350.0,this,"animationType2");
      return true;
    }
    if (modelElementContains(px,py,350.0,1400.0)) {
      panel.addInspect(350.0,1400.0,this,"animationForward2");
      return true;
    }
    if (modelElementContains(px,py,350.0,1450.0)) {
      panel.addInspect(350.0,1450.0,this,"enableStats");
      return true;
    }
   return false;
  } /* onClickModelAt_Parameters_xjal */

  @MireMexInternalCodegenAPI
  private boolean onClickModelAt_Ports_xjal(com.miremex.engine.presentation.Panel panel, double px, double py, int clicks, boolean publicOnly, boolean isSuperClass){
    // Port clicks are ignored only in a superclass's public view, matching the drawing rule.
    if (isSuperClass && publicOnly) return false;
    // Same coordinates as drawModelElements_Ports_xjal; the first port hit is inspected.
    if (modelElementContains(px,py,50.0,50.0)) {
      panel.addInspect(50.0,50.0,this,"in1");
      return true;
    }
    if (modelElementContains(px,py,50.0,70.0)) {
      panel.addInspect(50.0,70.0,this,"in2");
      return true;
    }
    if (modelElementContains(px,py,100.0,50.0)) {
      panel.addInspect(100.0,50.0,this,"out1");
      return true;
    }
    if (modelElementContains(px,py,100.0,70.0)) {
      panel.addInspect(100.0,70.0,this,"out2");
      return true;
    }
    if (modelElementContains(px,py,90.0,80.0)) {
      panel.addInspect(90.0,80.0,this,"outTimeout2");
      return true;
    }
    if (modelElementContains(px,py,90.0,40.0)) {
      panel.addInspect(90.0,40.0,this,"outTimeout1");
      return true;
    }
    if (modelElementContains(px,py,60.0,40.0)) {
      panel.addInspect(60.0,40.0,this,"outPreempted1");
      return true;
    }
    if (modelElementContains(px,py,60.0,80.0)) {
      panel.addInspect(60.0,80.0,this,"outPreempted2");
      return true;
    }
   return false;
  } /* onClickModelAt_Ports_xjal */

  @Override
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(com.miremex.engine.presentation.Panel panel, double px, double py, int clicks, boolean publicOnly, boolean isSuperClass){
    // Parameters are tested before ports, and the superclass is asked only when neither matches.
    if (onClickModelAt_Parameters_xjal(panel,px,py,clicks,publicOnly,isSuperClass)) return true;
    if (onClickModelAt_Ports_xjal(panel,px,py,clicks,publicOnly,isSuperClass)) return true;
    return super.onClickModelAt(panel,px,py,clicks,publicOnly,true);
  }

  @Override
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?,?> p) {
     // Ports are matched by identity; unknown ports go to the superclass.
     if (p == in1) return "in1";
     if (p == in2) return "in2";
     if (p == out1) return "out1";
     if (p == out2) return "out2";
     if (p == outTimeout2) return "outTimeout2";
     if (p == outTimeout1) return "outTimeout1";
     if (p == outPreempted1) return "outPreempted1";
     if (p == outPreempted2) return "outPreempted2";
    return super.getNameOf(p);
  }

	/**
	 * Port for receiving entities of type <code>T1</code>
	 */
	public Port<Object,Object> in1;

	/**
	 * Port for receiving entities of type <code>T2</code>
	 */
	public Port<Object,Object> in2;

	/**
	 * Port for releasing matched entities of type <code>T1</code>
	 */
	public OutPortPush out1;

	/**
	 * Port for releasing matched entities of type <code>T2</code>
	 */
	public OutPortPush out2;

	/**
	 * Port release entity of T2 type on timeout.
	 */
	public Port<Object,Object> outTimeout2;

	/**
	 * Port release entity of T1 type on timeout.
	 */
	public Port<Object,Object> outTimeout1;

	/**
	 * Port release entity of T1 type on preemption.
	 */
	public Port<Object,Object> outPreempted1;

	/**
	 * Port release entity of T2 type on preemption.
	 */
	public Port<Object,Object> outPreempted2;

  /**
   * Fixed so that serialized Match agents stay compatible while the fields are unchanged.
   */
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID=577071184017810670L;


  /**
   * Generic agent constructor.
   *
	 * @param engine Top-level engine this agent is related to
	 * @param owner Parent agent
	 * @param ownerPopulation Population of agents of similar type this agent belongs to
   */
	public Match(com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends Match> ownerPopulation) {
		// Builds the letter shapes and all eight ports, then the queues. Only this constructor
		// creates queue1 and queue2; the other two leave them null until
		// instantiateBaseStructure_xjal runs.
		super(engine,owner,(com.miremex.engine.AgentList) ownerPopulation);
    _createPersistentElementsBP0_xjal();
    this.in1 = new Port<Object,Object> (this);
    this.in2 = new Port<Object,Object> (this);
    this.out1 = new OutPortPush(this);
    this.out2 = new OutPortPush(this);
    this.outTimeout2 = new Port<Object,Object> (this);
    this.outTimeout1 = new Port<Object,Object> (this);
    this.outPreempted1 = new Port<Object,Object> (this);
    this.outPreempted2 = new Port<Object,Object> (this);
    // The queues are created last, after the ports exist, because doCreate later maps the ports
    // onto them.
    instantiateBaseStructureThis_xjal();
	}


  /**
   * @exclude
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal(){
    // After the superclass reacts to the new owner, references are set up again; that method does
    // nothing in this class.
    super.onOwnerChanged_xjal();
    setupReferences_xjal();
  }

  @Override
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal(){
    // Rebuilds the superclass structure first and then replaces queue1 and queue2 with new
    // instances.
    super.instantiateBaseStructure_xjal();
    instantiateBaseStructureThis_xjal();
  }

  @MireMexInternalCodegenAPI
  private void instantiateBaseStructureThis_xjal(){
    // queue1 is built before queue2; either may be replaced by overriding instantiate_queue1_xjal
    // or instantiate_queue2_xjal.
    this.queue1 = instantiate_queue1_xjal();
    this.queue2 = instantiate_queue2_xjal();
    setupReferences_xjal();
  }

  /**
   * No references to set up in this class.
   */
  @MireMexInternalCodegenAPI
  private void setupReferences_xjal(){
  }

  /**
   * Parameter-less constructor for technical purposes only.
   * YOU SHOULD NOT USE IT!
   */
  public Match() {
    // Creates only the labels and ports; the queues stay null, so the parameter setters,
    // checkMatch and toString cannot be used until the structure is instantiated.
    _createPersistentElementsBP0_xjal();
    this.in1 = new Port<Object,Object> (this);
    this.in2 = new Port<Object,Object> (this);
    this.out1 = new OutPortPush(this);
    this.out2 = new OutPortPush(this);
    this.outTimeout2 = new Port<Object,Object> (this);
    this.outTimeout1 = new Port<Object,Object> (this);
    this.outPreempted1 = new Port<Object,Object> (this);
    this.outPreempted2 = new Port<Object,Object> (this);
  }

	@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement", "unchecked"})
  public Match(int capacity1,boolean maximumCapacity1, int capacity2,boolean maximumCapacity2, boolean enableTimeout1,boolean enableTimeout2, boolean enablePreemption1,boolean enablePreemption2, com.miremex.engine.presentation.Shape animationGuide1, int animationType1,boolean animationForward1, com.miremex.engine.presentation.Shape animationGuide2, int animationType2,boolean animationForward2, boolean enableStats) {
    _createPersistentElementsBP0_xjal();
    this.in1 = new Port<Object,Object> (this);
    this.in2 = new Port<Object,Object> (this);
    this.out1 = new OutPortPush(this);
    this.out2 = new OutPortPush(this);
    this.outTimeout2 = new Port<Object,Object> (this);
    this.outTimeout1 = new Port<Object,Object> (this);
    this.outPreempted1 = new Port<Object,Object> (this);
    this.outPreempted2 = new Port<Object,Object> (this);
    // Marks the parameters as set before the fields are written directly, without setters or queue
    // updates; the queues are not created here.
    markParametersAreSet();
    this.capacity1=capacity1;
    this.maximumCapacity1=maximumCapacity1;
    this.capacity2=capacity2;
    this.maximumCapacity2=maximumCapacity2;
    this.enableTimeout1=enableTimeout1;
    this.enableTimeout2=enableTimeout2;
    this.enablePreemption1=enablePreemption1;
    this.enablePreemption2=enablePreemption2;
    this.animationGuide1=animationGuide1;
    this.animationType1=animationType1;
    this.animationForward1=animationForward1;
    this.animationGuide2=animationGuide2;
    this.animationType2=animationType2;
    this.animationForward2=animationForward2;
    this.enableStats=enableStats;
  }

  /**
   * This block has no populations, so nothing is created.
   */
  @MireMexInternalCodegenAPI
  private void instantiatePopulations_xjal() {

  }

  @Override
  @MireMexInternalCodegenAPI
  public void doCreate(){
    // The superclass is created first, then the plain variables and the after-ports elements, all
    // of which are empty in this class.
    super.doCreate();
    instantiatePopulations_xjal();
    setupPlainVariables_Match_xjal();
    _createPersistentElementsAP0_xjal();
    instantiatePopulations_xjal();
    // Parameters are copied before create, so each queue is created with this block's settings.
    setupParameters_queue1_xjal(this.queue1);
    create_queue1_xjal(this.queue1);
    setupParameters_queue2_xjal(this.queue2);
    create_queue2_xjal(this.queue2);

 {
 {
 // in1 and in2 forward arrivals straight into the queues, and the timeout and preemption ports
 // pass through from the queues. out1 and out2 are not mapped because matchOK pushes pairs to them
 // itself.
 this.in1.map(queue1.in);
}
 {
 this.in2.map(queue2.in);
}
 {
 this.outTimeout1.map(queue1.outTimeout);
}
 {
 this.outTimeout2.map(queue2.outTimeout);
}
 {
 this.outPreempted1.map(queue1.outPreempted);
}
 {
 this.outPreempted2.map(queue2.outPreempted);
}
}
    // Runs last, after the queues exist and the ports are mapped.
    setupInitialConditions_xjal(com.miremex.libraries.enterprise.Match.class);
  }


	@MireMexInternalCodegenAPI
	public void setupExt_xjal(com.miremex.engine.AgentExtension ext){
	  // Only an extension that provides both spatial metrics and a space type gets a speed.
	  // Example: with pixelsPerUnit(METER) = 5, speed = 10 / 5 / 60 ≈ 0.033, passed in MPS.
	  if(ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
          ExtAgentWithSpatialMetrics eAMetrics = (ExtAgentWithSpatialMetrics) ext;
          final double dstHeightInMeters = 10.0;
          double avgSpeedM_MT_s = dstHeightInMeters / getScale().pixelsPerUnit(METER) / 60;
          eAMetrics.setSpeed(avgSpeedM_MT_s,MPS);
	  }
	}

  /**
   * Called upon starting of the agent
   */
  @Override
  @MireMexInternalCodegenAPI
  public void doStart() {
    // The queues start after the superclass, in the same order they were created.
    super.doStart();
    queue1.start();
    queue2.start();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onStartup(){
    // The two matched-output ports are registered at startup and unregistered in onDestroy.
    super.onStartup();
    out1.register();
    out2.register();
  }

  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // Delegates to the Match-specific setup, which is empty.
    setupPlainVariables_Match_xjal();
  }

  @MireMexInternalCodegenAPI
  private void setupPlainVariables_Match_xjal() {
  }

  /**
	*  Retrieves the list of embedded objects
	*/
	@Override
	public List<Object> getEmbeddedObjects(){
		// The superclass list is reused when present, and a new LinkedList is created only when it
		// returns null. queue1 is appended before queue2.
		List<Object> objects = super.getEmbeddedObjects();
		if (objects == null){
			objects = new LinkedList<>();
		}
				objects.add(this.queue1);
				objects.add(this.queue2);
		return objects;
	}

	@Override
	public AgentList<? extends Match> getPopulation() {
		// Narrows the superclass population to Match agents; the unchecked cast performs no check
		// at runtime.
		return (AgentList<? extends Match>) super.getPopulation();
	}

	/**
	* Returns agents within the specified distance
	*/
	@Override
	public List<? extends Match> agentsInRange(double distance) {
		// Narrows the superclass result to Match agents in the same way.
		return (List<? extends Match>) super.agentsInRange(distance);
	}

  /**
   * {@inheritDoc}
   */
  @Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Ports are destroyed first, then both queues, then out1 and out2 are unregistered, and the
    // superclass is destroyed last.
    in1.onDestroy();
    in2.onDestroy();
    out1.onDestroy();
    out2.onDestroy();
    outTimeout2.onDestroy();
    outTimeout1.onDestroy();
    outPreempted1.onDestroy();
    outPreempted2.onDestroy();
    queue1.onDestroy();
    queue2.onDestroy();
		out1.unregister();
		out2.unregister();
    super.onDestroy();
  }

}
