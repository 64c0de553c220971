/*
 * Runs a car traffic light as an agent whose statechart "control" switches the signals of an
 * attached TrafficLight between an on cycle of timed phases and an off mode. The public calls
 * turnOn, turnOff and switchToNextPhase only fire string messages (TURN_ON, TURN_ON_AFTER,
 * TURN_OFF, SWITCH_TO_NEXT_PHASE) into the statechart. The transition dispatch methods match those
 * messages or timeouts, then move between states through exitState and enterState. State shared
 * across these calls lives in the private fields phaseIndex, phaseDuration, phaseStartTime,
 * pendingRemainingTime and delayBeforeOn. The parameters must be set before doStart starts the
 * statechart: its first action makes this agent the light's delegate and, when initiallyOn holds,
 * derives the starting phase from the current model time.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Pair;
import com.miremex.engine.Statechart;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionMessage;
import com.miremex.engine.TransitionTimeout;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ISignalable;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.TrafficLight;
import com.miremex.engine.markup.TrafficLightDelegate;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarTrafficLight_xjal
  extends Agent
  implements TrafficLightDelegate
{
  public RoadNetworkDescriptor roadNetworkDescriptor;
  /**
   * The light being driven. Its phase signal table, phase durations and signal elements are read
   * on every phase entry, and it is given the current phase index, which is -1 while off.
   */
  public TrafficLight<?> trafficLight;
  /**
   * Read only once, in the branch state when the statechart starts: true starts in on, at the
   * phase matching the current time, and false starts in completelyOff.
   */
  public boolean initiallyOn;
  /**
   * Comparator used on phase entry to decide whether a pending remaining time is positive, and in
   * findPhaseAtCurrentTime to decide whether the remainder covers a whole phase; a null value
   * throws NullPointerException once either check is reached.
   */
  public PrecisionComparator compareTime;

  @MireMexInternalCodegenAPI
  public RoadNetworkDescriptor _roadNetworkDescriptor_DefaultValue_xjal() {
    return null;
  }

  /**
   * Uses identity comparison, so passing the same reference does nothing and notifies no one.
   * Otherwise the parameter hook gets the old value, then onChange also notifies the control
   * statechart. The other three setters follow the same pattern.
   */
  public void set_roadNetworkDescriptor(RoadNetworkDescriptor p)
  {
    if (p == roadNetworkDescriptor) {
      return;
    }
    RoadNetworkDescriptor vOld = roadNetworkDescriptor;
    roadNetworkDescriptor = p;
    onChange_roadNetworkDescriptor_xjal(vOld);
    onChange();
  }

  /**
   * Re-runs the parameter hook, passing the current value as previousValue, without calling
   * onChange.
   */
  protected void onChange_roadNetworkDescriptor() {
    onChange_roadNetworkDescriptor_xjal(roadNetworkDescriptor);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_roadNetworkDescriptor_xjal(RoadNetworkDescriptor previousValue)
  {
  }

  @MireMexInternalCodegenAPI
  public TrafficLight<?> _trafficLight_DefaultValue_xjal() {
    return null;
  }

  public void set_trafficLight(TrafficLight<?> p)
  {
    if (p == trafficLight) {
      return;
    }
    TrafficLight<?> vOld = trafficLight;
    trafficLight = p;
    onChange_trafficLight_xjal(vOld);
    onChange();
  }

  protected void onChange_trafficLight() {
    onChange_trafficLight_xjal(trafficLight);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_trafficLight_xjal(TrafficLight<?> previousValue)
  {
  }

  @MireMexInternalCodegenAPI
  public boolean _initiallyOn_DefaultValue_xjal() {
    return false;
  }

  public void set_initiallyOn(boolean p)
  {
    if (p == initiallyOn) {
      return;
    }
    boolean vOld = initiallyOn;
    initiallyOn = p;
    onChange_initiallyOn_xjal(vOld);
    onChange();
  }

  protected void onChange_initiallyOn() {
    onChange_initiallyOn_xjal(initiallyOn);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_initiallyOn_xjal(boolean previousValue)
  {
  }

  @MireMexInternalCodegenAPI
  public PrecisionComparator _compareTime_DefaultValue_xjal() {
    return null;
  }

  public void set_compareTime(PrecisionComparator p)
  {
    if (p == compareTime) {
      return;
    }
    PrecisionComparator vOld = compareTime;
    compareTime = p;
    onChange_compareTime_xjal(vOld);
    onChange();
  }

  protected void onChange_compareTime() {
    onChange_compareTime_xjal(compareTime);
  }
  @MireMexInternalCodegenAPI
  protected void onChange_compareTime_xjal(PrecisionComparator previousValue)
  {
  }

  /**
   * Resets the four parameters from their default-value methods (null, null, false, null) by plain
   * assignment, so no change hook or onChange runs.
   */
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    roadNetworkDescriptor = _roadNetworkDescriptor_DefaultValue_xjal();

    trafficLight = _trafficLight_DefaultValue_xjal();

    initiallyOn = _initiallyOn_DefaultValue_xjal();

    compareTime = _compareTime_DefaultValue_xjal();
  }
  /**
   * With applyOnChange the setter runs, including its no-op on an equal value and its
   * notifications; otherwise the field is assigned directly. Returns true for the four names
   * handled here, and any other name goes to the superclass.
   */
  public boolean setParameter(String variable, Object value, boolean applyOnChange) {
    switch (variable) {
    case "roadNetworkDescriptor":
      if (applyOnChange) {
        set_roadNetworkDescriptor((RoadNetworkDescriptor)value);
      } else {
        roadNetworkDescriptor = (RoadNetworkDescriptor)value;
      }
      return true;
    case "trafficLight":
      if (applyOnChange) {
        set_trafficLight((TrafficLight)value);
      } else {
        trafficLight = (TrafficLight)value;
      }
      return true;
    case "initiallyOn":
      if (applyOnChange) {
        // The value is unboxed from Boolean, so a null value throws NullPointerException and a
        // value of another type throws ClassCastException.
        set_initiallyOn(((Boolean)value).booleanValue());
      } else {
        initiallyOn = ((Boolean)value).booleanValue();
      }
      return true;
    case "compareTime":
      if (applyOnChange) {
        set_compareTime((PrecisionComparator)value);
      } else {
        compareTime = ((PrecisionComparator)value);
      }
      return true;
    }

    return super.setParameter(variable, value, applyOnChange);
  }
  /**
   * Unchecked cast to the caller's T; initiallyOn comes back boxed as a Boolean, and unknown names
   * go to the superclass.
   */
  public <T> T getParameter(String variable) {
    switch (variable) {
    case "roadNetworkDescriptor":
      return (T)roadNetworkDescriptor;
    case "trafficLight":
      return (T)((TrafficLight)trafficLight);
    case "initiallyOn":
      return (T)((Boolean)(initiallyOn));
    case "compareTime":
      return (T)(compareTime);
    }

    return super.<T>getParameter(variable);
  }
  /**
   * Builds the array once, from the superclass names followed by these four, then keeps it in a
   * static field that every instance of this class shares.
   */
  public String[] getParameterNames() {
    String[] res = cachedParameterNames;
    if (res == null) {
      List<String> resultAsList = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
      resultAsList.add("roadNetworkDescriptor");
      resultAsList.add("trafficLight");
      resultAsList.add("initiallyOn");
      resultAsList.add("compareTime");
      res = resultAsList.<String>toArray(new String[resultAsList.size()]);
      cachedParameterNames = res;
    }
    return res;
  }

  @MireMexInternalCodegenAPI
  private static String[] cachedParameterNames;

  @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(CarTrafficLight_xjal.class);

  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors() { return elementDescriptors; }

  @MireMexInternalCodegenAPI
  protected static final int _STATECHART_COUNT_xjal = 1;
  /**
   * The only statechart of this agent; getNameOf and getIdOf report it as "control" with id 0.
   */
  public Statechart<control_state> control = new Statechart(this, (short)3);
  /**
   * States of control: on contains phase, off contains completelyOff and waitingForTuriningOn, and
   * branch is the starting choice point. Nested constants override getParentState and
   * getContainerState, which exitStatesUpTo follows upward.
   */
  public static enum control_state implements IStatechartState<CarTrafficLight_xjal, control_state> {
    on, 
	off, 
	completelyOff {
      @MireMexInternalCodegenAPI
      public control_state getParentState() { return off; }

      @Override
      public control_state getContainerState() { return getParentState(); }
    }, 
	waitingForTuriningOn {
      @MireMexInternalCodegenAPI
      public control_state getParentState() { return off; }

      @Override
      public control_state getContainerState() { return getParentState(); }
    }, 
	phase {
      @MireMexInternalCodegenAPI
      public control_state getParentState() { return on; }

      @Override
      public control_state getContainerState() { return getParentState(); }
    }, 
	branch;

	// Simple states deep
    @MireMexInternalCodegenAPI
    private Collection<control_state> simpleStatesDeepCache; // lazily initialized
    /**
     * Each cache is filled on first call and reused afterwards; enum constants are singletons, so
     * one cache serves every agent.
     */
    @MireMexInternalCodegenAPI
    public Collection<control_state> getSimpleStatesDeep() {
      Collection<control_state> res = simpleStatesDeepCache;
      if (res == null) {
        res = calculateAllSimpleStatesDeep();
        simpleStatesDeepCache = res;
      }
      return res;
    }

    // Full state
    @MireMexInternalCodegenAPI
    private Set<control_state> fullStateCache; // lazily initialized
    public Set<control_state> getFullState() {
      Set<control_state> res = fullStateCache;
      if (res == null) {
        res = calculateFullState();
        fullStateCache = res;
      }
      return res;
    }

    // States inside
    @MireMexInternalCodegenAPI
    private Set<control_state> statesInsideCache; // lazily initialized
    @MireMexInternalCodegenAPI
    public Set<control_state> getStatesInside() {
      Set<control_state> res = statesInsideCache;
      if (res == null) {
        res = calculateStatesInside();
        statesInsideCache = res;
      }
      return res;
    }

    @MireMexInternalCodegenAPI
    public Statechart<control_state> getStatechart(CarTrafficLight_xjal model){ return model.control; }
}
  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final control_state on = control_state.on;
  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final control_state off = control_state.off;
  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final control_state completelyOff = control_state.completelyOff;
  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final control_state waitingForTuriningOn = control_state.waitingForTuriningOn;
  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final control_state phase = control_state.phase;
  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
  public static final control_state branch = control_state.branch;
  /**
   * Model time since phase was last entered, or -1 when phase is not active, that is, while the
   * light is off.
   */
  public double getCurrentPhaseElapsedTime()
  {
    return control.isStateActive(control_state.phase) ? time() - phaseStartTime : -1.0D; } 
  public boolean isOn() { return control.isStateActive(control_state.on); } 
  /**
   * A positive delay is converted from model time to seconds into delayBeforeOn and sent as
   * TURN_ON_AFTER, which only completelyOff reacts to. A zero or negative delay sends TURN_ON,
   * which off reacts to in either of its children. While on, no armed transition tests for either
   * message, so both change nothing.
   */
  public void turnOn(double delay)
  {
    if (delay > 0.0D) {
      delayBeforeOn = toTimeUnits(delay, TimeUnits.SECOND);
      control.fireEvent("TURN_ON_AFTER");
    } else {
      control.fireEvent("TURN_ON"); } 
  }
  /**
   * TURN_OFF is matched by transition1 while on, and by transition8 while waitingForTuriningOn,
   * which cancels a pending delayed start; in completelyOff nothing tests for it.
   */
  public void turnOff() { control.fireEvent("TURN_OFF"); } 
  public void switchToNextPhase() {
    // Matched only by transition7 while in phase; it advances to the next phase at once, as the
    // phase timeout would.
    control.fireEvent("SWITCH_TO_NEXT_PHASE"); } 
  /**
   * Index into the light's phase table, or -1 when off.
   */
  public int getCurrentPhaseIndex() { return isOn() ? phaseIndex : -1; } 
  public double getCurrentPhaseRemainingTime() {
    // phaseDuration is kept in seconds and converted to model time before the elapsed model time
    // is subtracted. For example, with minutes as the model unit, a 30 s phase entered 0.25 min
    // ago leaves 0.5 - 0.25 = 0.25.
    return control.isStateActive(control_state.phase) ? toModelTime(phaseDuration, TimeUnits.SECOND) - getCurrentPhaseElapsedTime() : -1.0D; } 
  /**
   * Logs the entry and starts the transitions that leave the state. With shouldEnterContainer, a
   * composite state also enters its default child: on enters phase and off enters completelyOff.
   * Only simple states call setActiveState_xjal.
   */
  @MireMexInternalCodegenAPI
  private void enterState(control_state state, boolean shouldEnterContainer) { switch (state) {
    case on: 
      logToDBEnterState(control, state);
      transition1.start();
      if (shouldEnterContainer) {
        enterState(control_state.phase, true);
      }
      break;
    case off:
      logToDBEnterState(control, state);
      // While off, the light gets phase index -1 and every signal element is blanked with
      // SIGNAL_NONE.
      trafficLight.setCurrentPhaseIndex(-1);
      for (Object sgn : trafficLight.getSignalElements()) {
        ((ISignalable)sgn).setSignal(TrafficLightSignal.SIGNAL_NONE);
      }
      // transition3 stays armed in both children of off, so TURN_ON works in completelyOff and in
      // waitingForTuriningOn alike.
      transition3.start();
      if (shouldEnterContainer) {
        enterState(control_state.completelyOff, true);
      }
      break;
    case completelyOff:
      logToDBEnterState(control, state);
      control.setActiveState_xjal(control_state.completelyOff);
      transition4.start();
      break;
    case waitingForTuriningOn:
      logToDBEnterState(control, state);
      control.setActiveState_xjal(control_state.waitingForTuriningOn);
      transition5.start();
      transition8.start();
      break;
    case phase:
      logToDBEnterState(control, state);
      control.setActiveState_xjal(control_state.phase);
      // Start time used by getCurrentPhaseElapsedTime and getCurrentPhaseRemainingTime.
      phaseStartTime = time();
      // The light's index is set before its current phase duration is read below.
      trafficLight.setCurrentPhaseIndex(phaseIndex);
      // A pending remaining time, left by findPhaseAtCurrentTime at start-up, shortens only this
      // phase entry and is then reset to NaN, so later entries use the light's full duration for
      // the index. A value that compareTime does not judge greater than zero is not used.
      if ((!Double.isNaN(pendingRemainingTime)) && (compareTime.greater(pendingRemainingTime, 0.0D))) {
        phaseDuration = pendingRemainingTime;
        pendingRemainingTime = (0.0D / 0.0D);
      }
      else {
        phaseDuration = trafficLight.getCurrentPhaseDuration(TimeUnits.SECOND);
      }
      // getPhaseSignals holds one list per signal element, each with one signal per phase. Element
      // i gets entry phaseIndex of list i, so every list needs an entry at this index.
      List<?> sgnElements = trafficLight.getSignalElements();
      for (int i = 0; i < sgnElements.size(); i++) {
        ((ISignalable)sgnElements.get(i)).setSignal(((TrafficLightSignal)((List<?>)trafficLight.getPhaseSignals().get(i)).get(this.phaseIndex)));
      }
      // Both exits of a phase are armed: the timeout after phaseDuration and the
      // SWITCH_TO_NEXT_PHASE message.
      transition.start();
      transition7.start();
      break;
    case branch:
      logToDBEnterState(control, state);
      // Runs once, when the statechart starts. With initiallyOn, the starting phase and its
      // remaining time are computed as if the cycle had run since model time zero.
      if (initiallyOn) {
        Pair<Integer, Double> res = findPhaseAtCurrentTime();
        phaseIndex = res.getFirst().intValue();
        pendingRemainingTime = res.getSecond().doubleValue();
        enterState(control_state.on, true);
      } else {
        enterState(control_state.off, true);
      }
      break;
    } }

  /**
   * Logs the exit; with shouldExitContainer, a composite state first exits its active inner
   * states. Each state cancels its own outgoing transitions, except the transition currently being
   * taken when the state is exited as that transition's source.
   */
  @MireMexInternalCodegenAPI
  private void exitState(control_state state, Transition transition, boolean shouldExitContainer)
  {
    switch (state) {
    case on: 
      logToDBExitState(control, state);
      logToDB(control, transition, state);
      if (shouldExitContainer) {
        exitStatesUpTo(control_state.on);
      }
      if ((!shouldExitContainer) || (transition != transition1)) {
        transition1.cancel();
      }

      break;
    case off:
      logToDBExitState(control, state);
      logToDB(control, transition, state);
      if (shouldExitContainer) {
        exitStatesUpTo(control_state.off);
      }
      if ((!shouldExitContainer) || (transition != transition3)) {
        transition3.cancel();
      }

      break;
    case completelyOff:
      logToDBExitState(control, state);
      logToDB(control, transition, state);
      if ((!shouldExitContainer) || (transition != transition4)) {
        transition4.cancel();
      }

      break;
    case waitingForTuriningOn:
      logToDBExitState(control, state);
      logToDB(control, transition, state);
      if ((!shouldExitContainer) || (transition != transition5)) {
        transition5.cancel();
      }
      if ((!shouldExitContainer) || (transition != transition8)) {
        transition8.cancel();
      }

      break;
    case phase:
      logToDBExitState(control, state);
      logToDB(control, transition, state);
      if ((!shouldExitContainer) || (transition != this.transition)) {
        this.transition.cancel();
      }
      if ((!shouldExitContainer) || (transition != transition7)) {
        transition7.cancel();
      }

      break;
    } 
  }

  /**
   * Walks up from the active simple state through getContainerState, exiting each state with no
   * transition and shouldExitContainer false, so each cancels all of its transitions. It stops at
   * targetState, which the caller exits itself; for example, from waitingForTuriningOn up to off,
   * only waitingForTuriningOn is exited here.
   */
  @MireMexInternalCodegenAPI
  private void exitStatesUpTo(control_state targetState) {
    control_state curState = control.getActiveSimpleState();
    while (curState != targetState) {
      exitState(curState, null, false);
      curState = curState.getContainerState();
    }
  }
  /**
   * Timeout transitions: transition5 leaves waitingForTuriningOn after delayBeforeOn, and
   * transition leaves phase after phaseDuration.
   */
  public TransitionTimeout transition5 = new TransitionTimeout(this);
  public TransitionTimeout transition = new TransitionTimeout(this);
  /**
   * Message transitions: transition1 on TURN_OFF from on, transition3 on TURN_ON from off,
   * transition4 on TURN_ON_AFTER from completelyOff, transition8 on TURN_OFF from
   * waitingForTuriningOn, and transition7 on SWITCH_TO_NEXT_PHASE from phase.
   */
  public TransitionMessage transition1 = new TransitionMessage(this);
  public TransitionMessage transition3 = new TransitionMessage(this);
  public TransitionMessage transition4 = new TransitionMessage(this);
  public TransitionMessage transition8 = new TransitionMessage(this);
  public TransitionMessage transition7 = new TransitionMessage(this);
  @MireMexInternalCodegenAPI
  public String getNameOf(Statechart sc) {
    if (sc == control) {
      return "control";
    }
    return super.getNameOf(sc);
  }

  @MireMexInternalCodegenAPI
  public int getIdOf(Statechart sc) {
    if (sc == control) {
      return 0;
    }
    return super.getIdOf(sc);
  }

  @MireMexInternalCodegenAPI
  public void executeActionOf(Statechart sc) {
    if (sc == control) {
      // The agent becomes the light's delegate before branch picks on or off.
      trafficLight.setDelegate(this);
      enterState(control_state.branch, true);
      return;
    }
    super.executeActionOf(sc);
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(TransitionTimeout t) {
    if (t == transition5) {
      return "transition5";
    }
    if (t == transition) {
      return "transition";
    }
    return super.getNameOf(t);
  }

  @MireMexInternalCodegenAPI
  public Statechart getStatechartOf(TransitionTimeout t) {
    if (t == transition5) {
      return control;
    }
    if (t == transition) {
      return control;
    }
    return super.getStatechartOf(t);
  }

  @MireMexInternalCodegenAPI
  public void executeActionOf(TransitionTimeout t) {
    if (t == transition5) {
      // After waitingForTuriningOn is exited, off is exited with shouldExitContainer false because
      // its child is already done. phaseIndex is not reset, so the light enters on at the index it
      // last held.
      exitState(control_state.waitingForTuriningOn, t, true);
      exitState(control_state.off, t, false);
      enterState(control_state.on, true);
      return;
    }
    if (t == transition) {
      exitState(control_state.phase, t, true);
      phaseIndex += 1;
      // The phase count is the length of the first signal element's list. With 3 phases, index 2
      // advances to 3 and wraps to 0.
      if (phaseIndex == ((List<?>)trafficLight.getPhaseSignals().get(0)).size()) {
        phaseIndex = 0;
      }
      enterState(control_state.phase, true);
      return;
    }
    super.executeActionOf(t);
  }

  @MireMexInternalCodegenAPI
  public double evaluateTimeoutOf(TransitionTimeout t) {
    // delayBeforeOn and phaseDuration are stored in seconds and converted to model time each time
    // a timeout is armed.
    if (t == transition5) {
      return toModelTime(delayBeforeOn, TimeUnits.SECOND);
    }
    if (t == transition) {
      return toModelTime(phaseDuration, TimeUnits.SECOND);
    }
    return super.evaluateTimeoutOf(t);
  }

  @MireMexInternalCodegenAPI
  public String getNameOf(TransitionMessage t) {
    if (t == transition1) {
      return "transition1";
    }
    if (t == transition3) {
      return "transition3";
    }
    if (t == transition4) {
      return "transition4";
    }
    if (t == transition8) {
      return "transition8";
    }
    if (t == transition7) {
      return "transition7";
    }
    return super.getNameOf(t);
  }

  @MireMexInternalCodegenAPI
  public Statechart getStatechartOf(TransitionMessage t) {
    if (t == transition1) {
      return control;
    }
    if (t == transition3) {
      return control;
    }
    if (t == transition4) {
      return control;
    }
    if (t == transition8) {
      return control;
    }
    if (t == transition7) {
      return control;
    }
    return super.getStatechartOf(t);
  }

  @MireMexInternalCodegenAPI
  public void executeActionOf(TransitionMessage t, Object msg) {
    if (t == transition1) {
      exitState(control_state.on, t, true);
      enterState(control_state.off, true);
      return;
    }
    if (t == transition3) {
      exitState(control_state.off, t, true);
      // TURN_ON from off always restarts the cycle at phase 0, unlike the delayed start through
      // transition5.
      this.phaseIndex = 0;
      enterState(control_state.on, true);
      return;
    }
    if (t == transition4) {
      exitState(control_state.completelyOff, t, true);
      enterState(control_state.waitingForTuriningOn, true);
      return;
    }
    if (t == transition8) {
      exitState(control_state.waitingForTuriningOn, t, true);
      enterState(control_state.completelyOff, true);
      return;
    }
    // Same advance and wrap as the phase timeout, but triggered on demand.
    if (t == transition7) {
      exitState(control_state.phase, t, true);
      this.phaseIndex += 1;
      if (phaseIndex == ((List<?>)trafficLight.getPhaseSignals().get(0)).size()) {
        phaseIndex = 0;
      }
      enterState(control_state.phase, true);
      return;
    }
    super.executeActionOf(t, msg);
  }

  @MireMexInternalCodegenAPI
  public boolean testMessageOf(TransitionMessage t, Object msg) {
    if (t == transition1) {
      return msg.equals("TURN_OFF");
    }
    if (t == transition3) {
      return msg.equals("TURN_ON");
    }
    if (t == transition4) {
      return msg.equals("TURN_ON_AFTER");
    }
    if (t == transition8) {
      return msg.equals("TURN_OFF");
    }
    if (t == transition7) {
      return msg.equals("SWITCH_TO_NEXT_PHASE");
    }
    return super.testMessageOf(t, msg);
  }

  public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0D, 0.0D, 1000.0D, 600.0D);

  @MireMexInternalCodegenAPI
  protected static final int _SHAPE_NEXT_ID_xjal = 1;
  /**
   * Adds this class's one view area when a map is given and returns the total count, so a null map
   * only counts.
   */
  @MireMexInternalCodegenAPI
  public int getViewAreas(Map<String, ViewArea> viewAreas) {
    if (viewAreas != null) {
      viewAreas.put("_origin_VA", _origin_VA);
    }
    return 1 + super.getViewAreas(viewAreas);
  }

  protected Level level;

  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false; } 
  protected ShapeTopLevelPresentationGroup presentation;

  @MireMexInternalCodegenAPI
  public ShapeTopLevelPresentationGroup getPresentationShape() { return presentation; } 
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent p_agent) { return super.isEmbeddedAgentPresentationVisible(p_agent); }

  protected ShapeModelElementsGroup icon;

  @MireMexInternalCodegenAPI
  public ShapeModelElementsGroup getModelElementsShape() { return icon; }

  @MireMexInternalCodegenAPI
  private void initLevelElements() {
    level.addAll(new LevelElement[0]);
  }

  private Level[] levels;

  public Level[] getLevels() { return levels; }

  @MireMexInternalCodegenAPI
  private void afterLevelsCreated() {
  }

  @MireMexInternalCodegenAPI
  private void initShapes()
  {
  }
  @MireMexInternalCodegenAPI
  private void afterCreate()
  {
  }
  /**
   * Builds the single level, which doCreate later fills and initializes. This method runs through
   * initStructure.
   */
  private void createLevels()
  {
    level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0D, true, true);

    levels = new Level[] { level };

    afterLevelsCreated();
  }

  /**
   * This constructor calls initStructure at once; the no-arg and parameter constructors do not,
   * and instantiateBaseStructure_xjal also runs it.
   */
  public CarTrafficLight_xjal(Engine engine, Agent owner, AgentList<? extends CarTrafficLight_xjal> population) {
    super(engine, owner, population);
    initStructure();
  }
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal() {
    super.onOwnerChanged_xjal();
    onOwnerChangedHook();
  }

  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal() {
    super.instantiateBaseStructure_xjal();
    initStructure();
  }
  @MireMexInternalCodegenAPI
  private void initStructure() {
    createLevels();
    onOwnerChangedHook();
  }

  @MireMexInternalCodegenAPI
  private void onOwnerChangedHook() {
  }
  public CarTrafficLight_xjal() {
  }

  /**
   * Assigns the parameters directly, without setters or onChange, and marks them as set.
   */
  public CarTrafficLight_xjal(RoadNetworkDescriptor roadNetworkDescriptor, TrafficLight<?> trafficLight, boolean initiallyOn, PrecisionComparator compareTime) {
    markParametersAreSet();
    this.roadNetworkDescriptor = roadNetworkDescriptor;
    this.trafficLight = trafficLight;
    this.initiallyOn = initiallyOn;
    this.compareTime = compareTime;
  }
  /**
   * The order matters: plain variables are reset first, then the level gets its elements before
   * initialize, and the presentation group is built around the initialized level.
   */
  @MireMexInternalCodegenAPI
  public void doCreate() {
    super.doCreate();
    resetPlainVariables();
    Map UsdCollections = (Map)getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

    initShapes();
    initLevelElements();
    level.initialize();
    presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0D, 0.0D, 0.0D, 0.0D, new Object[] { level });
    presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
    icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.road.CarTrafficLight_xjal.icon", "modelElementDescriptors"), new Object[0]);
    icon.setIconOffsets(0.0D, 0.0D);
    setupSpace(500.0D, 500.0D, 0.0D);
    disableSteps();
    setNetworkUserDefined();
    setLayoutType(LAYOUT_USER_DEFINED);
    setupInitialConditions_xjal(CarTrafficLight_xjal.class);

    afterCreate();
  }
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    // The speed is set only for an extension that is both spatial-metrics and space-typed, and
    // only when the spatial-metrics extension already held is not space-typed. The value is 10
    // divided by pixels per meter, divided by 60; for example, 10 pixels per meter gives 10 / 10 /
    // 60 ≈ 0.0167 m/s.
    if (((ext instanceof ExtAgentWithSpatialMetrics)) && ((ext instanceof ExtWithSpaceType)) && (!(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))) {
      double speed = 10.0D / getScale().pixelsPerUnit(METER) / 60.0D;
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(speed, MPS);
    }
  }
  @MireMexInternalCodegenAPI
  public void doStart() {
    super.doStart();
    // control starts after the superclass start, which runs its action and enters branch.
    control.start();
  }
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    resetPlainVariables();
  }

  @MireMexInternalCodegenAPI
  private void resetPlainVariables() {
    phaseIndex = 0;
    phaseDuration = 0.0D;
    // NaN (0.0/0.0) marks that no pending remaining time exists; phase entry checks isNaN before
    // using the value.
    pendingRemainingTime = (0.0D / 0.0D);
  }
  /**
   * Model time at the last phase entry.
   */
  private double phaseStartTime;
  /**
   * Delay for transition5, in seconds.
   */
  private double delayBeforeOn;
  /**
   * Current index into each signal element's list; the value is kept while off.
   */
  private int phaseIndex;
  /**
   * Duration of the current phase in seconds, set on each phase entry.
   */
  private double phaseDuration;
  /**
   * Remaining seconds of the start-up phase, or NaN when none is pending.
   */
  private double pendingRemainingTime;
  /**
   * Places the current time in the phase cycle, counted in seconds from time zero. Whole phases
   * are subtracted in order, wrapping the index, until the remainder is shorter than the phase it
   * lands in; the result pairs that phase's index with its remaining seconds. For example, with
   * durations 30, 5 and 25 at t = 100 s, the remainder goes 100, 70, 65, 40, 10, 5 and stops in
   * phase 2 with 25 - 5 = 20 s left.
   */
  Pair<Integer, Double> findPhaseAtCurrentTime() { double timeInCycle = time(TimeUnits.SECOND);
    int phaseIndex; double phaseDuration;
    double pendingRemainingTime; if (NumberComparisons.greaterOrEqual(timeInCycle, 0.0D)) {
      pendingRemainingTime = timeInCycle;
      phaseIndex = 0;
      // The loop ends only when it reaches a phase longer than the remainder, so the cycle needs a
      // positive total duration. The local phaseIndex, phaseDuration and pendingRemainingTime hide
      // the fields of the same names.
      for (phaseDuration = trafficLight.getPhaseDuration(phaseIndex, TimeUnits.SECOND); 
        this.compareTime.greaterOrEqual(pendingRemainingTime, phaseDuration); 
        phaseDuration = trafficLight.getPhaseDuration(phaseIndex, TimeUnits.SECOND)) {
        pendingRemainingTime -= phaseDuration;
        phaseIndex += 1;
        if (phaseIndex == ((List<?>)trafficLight.getPhaseSignals().get(0)).size()) {
          phaseIndex = 0;
        }
      }
      return new Pair(
        Integer.valueOf(phaseIndex), 
        Double.valueOf(phaseDuration - pendingRemainingTime));
    }
    // A negative current time starts phase 0 with its full duration.
    return new Pair(
      Integer.valueOf(0), 
      Double.valueOf(trafficLight.getPhaseDuration(0, TimeUnits.SECOND)));
  }

  private double currentTime()
  {
    return time();
  }
  @SuppressWarnings("unchecked")
  public AgentList<? extends CarTrafficLight_xjal> getPopulation() { return super.getPopulation();
  }

  @SuppressWarnings("unchecked")
  public List<? extends CarTrafficLight_xjal> agentsInRange(double range) { return super.agentsInRange(range);
  }

  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType loggingType) { return false; }
  /**
   * Every setter ends here; after the superclass, the statechart is notified as well.
   */
  public void onChange() { super.onChange();
    control.onChange();
  }

  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // control is destroyed before the superclass destroy runs.
    control.onDestroy();
    super.onDestroy();
  }
}
