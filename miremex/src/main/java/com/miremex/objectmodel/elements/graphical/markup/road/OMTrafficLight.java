package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.List;

/**
* Represents a traffic light.
**/
public interface OMTrafficLight extends IEngineClassPresenter, OMAbstractGraphicalElement {
	// Region Animation
	/** The default states of signal elements of this traffic light. **/
	List<TrafficLightState> getDefaultStates();

	/**
	 * One state per signal, matching the length of each inner list in getStates.
	 */
	void setDefaultStates(List<TrafficLightState> defaultStates);
	// Endregion
	
	// Region Appearance
	/** Durations of the traffic light phases. **/
	List<IStringCodeValue> getDurations();

	/**
	 * @return whether the light cycles through timed phases (it has at least one phase duration);
	 *         the states of a cycling light follow its lines when they change
	 */
	boolean isCircular();

	void setDurations(List<IStringCodeValue> durations);

	// Endregion
	
	// Region Connections
	/** The junction this traffic light belongs to. **/
	OMRoadJunction getJunction();

	void setJunction(OMRoadJunction junction);

	/** Lines to which this traffic light applies. **/
	@PeerReference(PeerReference.Type.EXPLICIT)
	List<ITrafficLightLine> getLines();

	/**
	 * Lines may be road stop lines or lane connectors, as both implement ITrafficLightLine.
	 */
	void setLines(List<ITrafficLightLine> lines);

	/** Action code that will be executed upon changing the phase of a traffic light. **/
	IStringCodeValue getOnPhaseChangeAction();

	void setOnPhaseChangeAction(IStringCodeValue onPhaseChangeAction);

	/** The road network this traffic light belongs to. **/
	OMRoadNetwork getRoadNetwork();

	/** Traffic light's phases. Each phase indicates the states of all signals. **/
	List<List<TrafficLightState>> getStates();

	/**
	 * The outer list holds phases and each inner list holds one state per signal. For example, two
	 * phases of three signals form a 2 by 3 list.
	 */
	void setStates(List<List<TrafficLightState>> states);

	/** The type of this traffic light. **/
	TrafficLightType getType();

	void setType(TrafficLightType type);
	// Endregion
}
