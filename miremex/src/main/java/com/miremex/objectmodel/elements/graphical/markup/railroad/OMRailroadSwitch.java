package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

import java.util.Collection;

/**
 * A switch joining rail tracks. Its outgoing tracks are marked as calculated and have no setter,
 * so they are changed through connections, not directly.
 */
public interface OMRailroadSwitch extends IFillableStatic, ILineColorable, IConnectable, OMAbstractMarkup, IRailElement {
	// Region Fields
	/** The fill color. Default value is null which means that global settings will be used. It also can be parametrized. **/
	Integer getFillColor();

	/**
	 * Null means the global fill color applies; the outline color works the same way.
	 */
	void setFillColor(Integer fillColor);

	/** The outline color. Default value is null which means that global settings will be used. It also can be parametrized. **/
	Integer getLineColor();

	void setLineColor(Integer lineColor);

	/** The expression to parametrize LineColor property. **/
	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	/** The type of the railway switch element. **/
	RailwaySwitchType getType();

	/**
	 * The type decides whether the switching track is used, which holds only for SINGLE_SLIP and
	 * DOUBLE_SLIP.
	 */
	void setType(RailwaySwitchType type);
	
	/** The reference to a track connected to single alternative. Only applicable to single slip and double slip types. **/
	OMRailTrack getSwitchingTrack();

	/**
	 * Has no meaning for ALL_TO_ALL switches.
	 */
	void setSwitchingTrack(OMRailTrack switchingTrack);
	// Endregion
	
	// Region Connections
	/** A collection of outgoing tracks to which available routes from this element are defined. **/
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	Collection<OMRailTrack> getConnections();

	/** The set of all incoming connections: target = this object **/
	Collection<IConnection> getIncomingConnections();

	/** The set of all outgoing connections: source = this object **/
	Collection<IConnection> getOutgoingConnections();
	// Endregion
}
