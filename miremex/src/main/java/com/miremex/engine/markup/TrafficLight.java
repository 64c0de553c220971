package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * A traffic light that switches the signals of its {@link ISignalable} elements
 * ({@link StopLine} or {@link RoadLanesConnector}) phase by phase.
 *
 * @param <T> a type of the {@link ISignalable} elements related to the traffic light.
 */
public class TrafficLight<T extends ISignalable> implements Serializable {
    
    /**
     * Durations are kept in seconds. phaseSignals is indexed first by element, then by phase.
     */
    private static final long serialVersionUID = -4780502985438811152L;
    
    private final TrafficLightType type;

    /** list of {@link ISignalable} objects under control of this traffic light, one signal per one element */
    private final List<T> signalElements;
    
    /** 
     * Durations of the phases in seconds. <br />
     * Warning: do not set into this field directly except at place with {@link #durationsComputed} flag check.
     */
    private final List<Double> phaseDurations;
    private boolean durationsComputed = false;
    
    /** signal state for each {@link ISignalable} in each phase */
    private final List<List<TrafficLightSignal>> phaseSignals;
    
    /** The delegate that turns this traffic light on/off and switches its phases */
    private TrafficLightDelegate delegate;
    
    /** maps each element of {@link #signalElements} to its index */
    private final Map<T, Integer> signalIndexMap;
    
    /** the {@link RoadNetwork} this traffic light currently belongs to */
    protected transient RoadNetwork roadNetwork;

    /**
     * Creates a traffic light for the given elements, phase durations and signals of each element in each phase.
     */
    public TrafficLight(T[] signalElements, double[] phaseDurations, TrafficLightSignal[][] signals) {
        // The type comes from the array's runtime component type, so StopLine[] gives STOP_LINE.
        // An array created with any other component type makes valueOf throw. A null array gives
        // STOP_LINE with no elements.
        TrafficLightType signsType = signalElements == null ? TrafficLightType.STOP_LINE
                                                            : TrafficLightType.valueOf(signalElements.getClass().getComponentType());
        
        this.type = signsType;
        
        this.signalElements = signalElements == null 
                              ? Collections.emptyList()
                              : Collections.unmodifiableList(Arrays.asList(signalElements));

        // this map easily gives element index from its object
        signalIndexMap = signalElements == null 
                         ? Collections.emptyMap()
                         : IntStream.range(0, signalElements.length).boxed()
                            .collect(Collectors.toMap(i -> signalElements[i.intValue()], i -> i));
        
        // This list is kept mutable because durations are rewritten in place by
        // ensurePhaseDurations() and setCurrentPhaseIndex().
        this.phaseDurations = DoubleStream.of(phaseDurations).boxed().collect(Collectors.toList());
        
        this.phaseSignals = Collections.unmodifiableList(Stream.of(signals).map(signals1 -> Arrays.asList(signals1)).collect(Collectors.toList()));
        
        validateSignals();
    }
    
    // Checks that the sizes of the signal arrays match the elements and the phases
    private void validateSignals(){
        // There must be one row of signals per element, and each row must have one signal per
        // phase.
        if (signalElements.size() != phaseSignals.size()) {
            throw ExceptionFactory.internalError("phaseSignals.length != signalElements.length");
        }
        
        for (int i = 0; i < signalElements.size(); i++) {
            if (phaseSignals.get(i).size() != phaseDurations.size()) {
                throw ExceptionFactory.internalError("phaseSignals.[signalElements].length != phaseDurations.length");
            }
        }
    }
    
    /**
     * Computes the phase durations lazily on the first access.
     */
    private List<Double> ensurePhaseDurations(){
        if (!durationsComputed) {
            // The flag is set before the loop because calcPhaseDurationInSeconds() calls back into
            // this method. Setting it afterwards would cause endless recursion.
            durationsComputed = true;
            for (int i = 0; i < phaseDurations.size(); i++) {
                phaseDurations.set(i, calcPhaseDurationInSeconds(i));
            }
        }
        return phaseDurations;
    }

    void setRoadNetwork(RoadNetwork roadNetwork) {

        if (roadNetwork == null)
            throw ExceptionFactory.error(ErrorMessages.NULL_ARGUMENT, new Object[]{"roadNetwork"});

        // Passing the network that is already set does nothing.
        if (roadNetwork == this.roadNetwork)
            return;

        if (this.roadNetwork != null)
            throw ExceptionFactory.error(ErrorMessages.ROAD_NETWORK_ALREADY_SET, new Object[]{this.roadNetwork.getName(), roadNetwork.getName()});

        this.roadNetwork = roadNetwork;
    }

    /** 
     * returns the {@link RoadNetwork} this traffic light currently belongs to 
     * or {@code null}, if this traffic light is not added to any {@link RoadNetwork}
     */
    public RoadNetwork getRoadNetwork() {
        return roadNetwork;
    }

    /** returns {@link TrafficLightType} of this traffic light */
    @MireMexInternalAPI
    public TrafficLightType getType() {
        return type;
    }

    /** returns the {@link ISignalable} elements related to this traffic light, one signal per one element */
    public List<T> getSignalElements() {
        return signalElements;
    }

    /** returns the states of signals for each {@link ISignalable} object in each phase */
    public List<List<TrafficLightSignal>> getPhaseSignals(){
        return phaseSignals;
    }
    
    /** Returns the quantity of Traffic Light phases */
    public int getPhasesNumber() {
        return ensurePhaseDurations().size();
    }
    
    /**
     * Returns the expected duration of a given Traffic Light phase in model time units
     */
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) double getPhaseDuration(int phaseIndex){
        // Requires a road network, because the owner supplies the model time unit.
        return roadNetwork.getOwner().toModelTime(ensurePhaseDurations().get(phaseIndex), TimeUnits.SECOND);
    }

    /** 
     * Returns the expected duration of the Traffic Light phase in given time units
     */
    public double getPhaseDuration(int phaseIndex, TimeUnits units){
        return TimeUnits.SECOND.convertTo(ensurePhaseDurations().get(phaseIndex), units);
    }
    
    /** Internal API. Returns the expected duration of a given Traffic Light phase in seconds */
    @MireMexInternalAPI
    public double calcPhaseDurationInSeconds(int phaseIndex){
        return ensurePhaseDurations().get(phaseIndex);
    }
    
    @MireMexInternalAPI
    public void setDelegate(TrafficLightDelegate delegate) {
        if (delegate == null) {
            ExceptionFactory.error(ErrorMessages.NULL_ARGUMENT, new Object[]{"delegate"});
        }
        // Setting the same delegate again does nothing.
        if (delegate == this.delegate) {
            return;
        }
        if (this.delegate != null) {
            throw ExceptionFactory.error(ErrorMessages.DELEGATE_ALREADY_SET, new Object[]{delegate});
        }
        this.delegate = delegate;
    }

    /**
     * Turns on this traffic light with the left phase time 0.
     */
    public void turnOn() {
        turnOn(0.0);
    }

    /**
     * Turns on this traffic light and set resuming left phase time argument
     */
    public void turnOn(@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) double resumingLeftPhaseTime) {
        requireDelegate().turnOn(resumingLeftPhaseTime);
    }
    
    /**
     * Converts the leftPhaseTime value to model time units, and then turns on this traffic light.
     * 
     * See also {@link TrafficLight#turnOn(double)}. 
     */
    public void turnOn(double leftPhaseTime, TimeUnits units){
        // Requires a road network, because the owner converts the time.
        double modelLeftPhaseTime = getRoadNetwork().getOwner().toModelTime(leftPhaseTime, units);
        turnOn(modelLeftPhaseTime);
    }

    public void turnOff() {
        requireDelegate().turnOff();
    }

    public boolean isOn() {
        // Being on is decided by the delegate's phase index, not by the delegate's isOn().
        if (delegate != null && delegate.getCurrentPhaseIndex() != -1) {
            return true;
        } else {
            return false;
        }
    }

    private TrafficLightDelegate requireDelegate(){
        if (delegate == null) {
            throw ExceptionFactory.internalError(String.format(
                  "Internal error: library object hasn't been set to this traffic light,%n"
                + "please ensure your traffic light controls some intersection or stoplines%n"
                + "and you have Road Library flowchart and try checking isOn() function of this traffic light"));
        }
        return delegate;
    }
    
    public void switchToNextPhase() {
        requireDelegate().switchToNextPhase();
    }

    /**
     * @return current phase number or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public int getCurrentPhaseIndex() {
        // The -1 for "off" is what getCurrentSignal() and setCurrentPhaseIndex() test for.
        return isOn() ? requireDelegate().getCurrentPhaseIndex() : -1;
    }
    
    /**
     * @return the duration of the current phase in model time units or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) 
           double getCurrentPhaseDuration() {
        return isOn() ? getPhaseDuration(getCurrentPhaseIndex()) : -1;
    }

    /**
     * @return the duration of the current phase in the given units or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public double getCurrentPhaseDuration(TimeUnits units) {
        return isOn() ? getPhaseDuration(getCurrentPhaseIndex(), units) : -1;
    }

    /**
     * @return the time spent in the current phase in model time units or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) 
           double getCurrentPhaseElapsedTime() {
        return isOn() ? requireDelegate().getCurrentPhaseElapsedTime() : -1;
    }
    
    /**
     * @return the time spent in the current phase in the given units or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public double getCurrentPhaseElapsedTime(TimeUnits units) {
        return isOn() ? roadNetwork.getOwner().toTimeUnits(getCurrentPhaseElapsedTime(), units) : -1;
    }

    /**
     * @return the time to the end of the current phase in model time units or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU) 
           double getCurrentPhaseRemainingTime() {
        // Both terms are in model time units.
        return isOn() ? getCurrentPhaseDuration() - getCurrentPhaseElapsedTime() : -1;
    }
    
    /**
     * @return the time to the end of the current phase in the given units or 
     *         <i>negative</i> value if the traffic light is turned off
     */
    public double getCurrentPhaseRemainingTime(TimeUnits units) {
        return isOn() ? roadNetwork.getOwner().toTimeUnits(getCurrentPhaseRemainingTime(), units) : -1; 
    }

    /**
     * Returns a signal value for the passed object in current traffic light phase.
     */
    public TrafficLightSignal getCurrentSignal(ISignalable object) {
        // Returns null for an element this light does not control, and also while the light is
        // off.
        Integer index = signalIndexMap.get(object);
        if (index == null) { 
            return null;
        }
        int phaseIndex = getCurrentPhaseIndex();
        if (phaseIndex == -1) {
            return null; // if traffic light is turned off
        }
        return phaseSignals.get(index).get(phaseIndex);
    }

    /** Internal API. Used by road libraries to inform some MireMex user defined logic when a Traffic Light phase changes */
    @MireMexInternalAPI
    public void setCurrentPhaseIndex(int phaseIndex) {
        // The handler runs before the previous phase's duration is recomputed.
        onPhaseChanged(phaseIndex);
        // -1 means the light was turned off, so there is no previous phase to update.
        if (phaseIndex != -1 ) {
            // The index wraps around. With 4 phases, entering phase 0 updates phase 3, because
            // (0+4-1)%4 = 3.
            int prevPhaseIndex = (phaseIndex + getPhasesNumber() - 1) % getPhasesNumber();
            ensurePhaseDurations().set(prevPhaseIndex, calcPhaseDurationInSeconds(prevPhaseIndex));
        }
    }

    /** Event handler, called when the current phase changes. */
    @MireMexInternalCodegenAPI
    public void onPhaseChanged(int phaseIndex) {}

    @Override
    public String toString() {
        // The delegate is checked before isOn() so an uninitialized light is reported as such.
        if (delegate == null) {
            return ErrorMessages.TRAFFIC_LIGHT_NOT_INITIALIZED;
        }
        
        if (!isOn()) {
            return ErrorMessages.TRAFFIC_LIGHT_TURNED_OFF;
        }
        
        String separator = ", ";
        String units = separator + TimeUnits.SECOND.getName();
        
        return Utilities.toStringAlignedNameValues(0, 
                ErrorMessages.PHASES_NUMBER, getPhasesNumber(),
                ErrorMessages.CURRENT_PHASE + " (0.."+(getPhasesNumber()-1)+")", getCurrentPhaseIndex(),
                "  " + ErrorMessages.PHASE_DURATION + units, getCurrentPhaseDuration(TimeUnits.SECOND),
                "  " + ErrorMessages.PHASE_REMAINING_TIME + units, getCurrentPhaseRemainingTime(TimeUnits.SECOND));
    }

}
