package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.IFakeableNode;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

import java.util.Collection;
import java.util.List;

/**
 * A road network node. Its children are lane connectors. The roads and stop lines are marked as
 * calculated and have no setters.
 */
public interface OMRoadJunction extends IOrderableContainer, IConnectable, IFakeableNode, OMAbstractMarkup, IRoadElement {
	// Region Animation
	/** The elements assigned to the animation layer. **/
	List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();
	// Endregion
	
	// Region Connections
	/** The set of all children of this object. **/
	Collection<OMLaneConnector> getChildren();

	/** The set of all roads that are connected to this element. **/
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	Collection<OMRoad> getConnections();

	/**
	 * If selected, then this element has no specifics compared to a regular node of a road network. Like a road fork, a merge or
	 * an intersection.
	 **/
	boolean isFakeNode();

	void setFakeNode(boolean fakeNode);

	/** The set of all incoming connections: target = this object **/
	Collection<IConnection> getIncomingConnections();

	/** The list of lane connectors within the junction. **/
	List<OMLaneConnector> getLaneConnectors();

	/** The set of all outgoing connections: source = this object **/
	Collection<IConnection> getOutgoingConnections();

	/** The ordered collection of all stop lines of this junction. **/
	@PeerReference(PeerReference.Type.CALCULATED_ALIEN)
	List<OMRoadStopline> getStopLines();
	// Endregion
}
