/*
 * Stores a traffic light's program as parallel data: the lines it controls, a list of phase
 * durations and, for each phase, a list of states, plus default states and a code action for phase
 * changes. A light counts as circular as soon as it has any duration. Its road network is not
 * stored but derived from its junction's parent, which is what RoadNetwork.getTrafficLights
 * compares against. Setters replace whole lists and fire an event with the old and new list.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * A traffic light: it switches the lines (stop lines and lane connectors) of a junction through
 * phases; each phase has a duration and a state for each line.
 */
public class TrafficLight extends AbstractGraphicalElement implements OMTrafficLight {

	/**
	 * The getters hand out these lists themselves, so edits made through them change the light
	 * without firing an event.
	 */
	private List<TrafficLightState> defaultStates = new ArrayList<>();

	private List<IStringCodeValue> durations = new ArrayList<>();

	@Property("TRAFFIC_LIGHT_JUNCTION")
	private OMRoadJunction junction;

	private List<ITrafficLightLine> lines = new ArrayList<>();

	private IStringCodeValue onPhaseChangeAction;

	/**
	 * One inner list per phase, holding that phase's states.
	 */
	private List<List<TrafficLightState>> states = new ArrayList<>();

	@Property("TRAFFIC_LIGHT_TYPE")
	private TrafficLightType type = TrafficLightType.JUNCTION_STOP_LINES;

	public TrafficLight() {
		super();
	}

	public TrafficLight(String name) {
		super(name);
	}

	@Override
	public List<TrafficLightState> getDefaultStates() {
		return defaultStates;
	}

	@Override
	public void setDefaultStates(List<TrafficLightState> defaultStates) {
		List<TrafficLightState> old = this.defaultStates;
		this.defaultStates = defaultStates;
		firePropertyChange("Default States", old, defaultStates);
	}

	@Override
	public List<IStringCodeValue> getDurations() {
		return durations;
	}

	@Override
	public boolean isCircular() {
		// True exactly when at least one duration exists; an empty duration list means not
		// circular.
		return !durations.isEmpty();
	}

	@Override
	public void setDurations(List<IStringCodeValue> durations) {
		List<IStringCodeValue> old = this.durations;
		this.durations = durations;
		firePropertyChange("Durations", old, durations);
	}

	@Override
	public OMRoadJunction getJunction() {
		return junction;
	}

	@Override
	public void setJunction(OMRoadJunction junction) {
		OMRoadJunction old = this.junction;
		this.junction = junction;
		// The event name matches the @Property value on the field, as it does for type.
		firePropertyChange("TRAFFIC_LIGHT_JUNCTION", old, junction);
	}

	@Override
	public List<ITrafficLightLine> getLines() {
		return lines;
	}

	@Override
	public void setLines(List<ITrafficLightLine> lines) {
		List<ITrafficLightLine> old = this.lines;
		this.lines = lines;
		firePropertyChange("Lines", old, lines);
	}

	@Override
	public IStringCodeValue getOnPhaseChangeAction() {
		return onPhaseChangeAction;
	}

	@Override
	public void setOnPhaseChangeAction(IStringCodeValue onPhaseChangeAction) {
		IStringCodeValue old = this.onPhaseChangeAction;
		this.onPhaseChangeAction = onPhaseChangeAction;
		firePropertyChange("On Phase Change Action", old, onPhaseChangeAction);
	}

	@Override
	public List<List<TrafficLightState>> getStates() {
		return states;
	}

	@Override
	public void setStates(List<List<TrafficLightState>> states) {
		List<List<TrafficLightState>> old = this.states;
		this.states = states;
		firePropertyChange("States", old, states);
	}

	@Override
	public TrafficLightType getType() {
		return type;
	}

	@Override
	public void setType(TrafficLightType type) {
		TrafficLightType old = this.type;
		this.type = type;
		firePropertyChange("TRAFFIC_LIGHT_TYPE", old, type);
	}

	@Override
	public OMRoadNetwork getRoadNetwork() {
		// Null when no junction is set or the junction's parent is not a road network.
		return junction != null && junction.getParent() instanceof OMRoadNetwork network ? network : null;
	}

	/**
	 * Sets the duration of one phase.
	 *
	 * @throws IndexOutOfBoundsException for a phase the light does not have
	 */
	public void setPhaseDuration(int index, IStringCodeValue duration) {
		// The list is copied before the change so old and new are different objects and listeners
		// still see the previous contents. Example: durations [a, b, c] with index 1 give [a, x,
		// c]. Index 3 throws from set after the field already points to the unchanged copy, and no
		// event fires.
		List<IStringCodeValue> old = durations;
		durations = new ArrayList<>(durations);
		durations.set(index, duration);
		firePropertyChange("Durations", old, durations);
	}
}
