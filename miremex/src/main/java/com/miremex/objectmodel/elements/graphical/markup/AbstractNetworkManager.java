package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;

import java.util.Set;

/**
 * What a network manager asks of the markup it groups into networks. This base knows the networks
 * of paths: nodes (point, rectangle and polygon nodes, network ports) joined by paths, grouped into
 * {@link OMNetwork}s; the managers of other networks (roads, conveyors, GIS) answer for theirs.
 */
public abstract class AbstractNetworkManager {

	/**
	 * @return whether connections of the network may end at the element
	 */
	protected boolean isConnectable(Object element) {
		return element instanceof IConnectableNode && !(element instanceof IRailElement);
	}

	/**
	 * @return whether the element connects two elements of the network
	 */
	protected boolean isConnection(Object element) {
		return element instanceof OMPath && !(element instanceof IRailElement);
	}

	protected boolean isNetworkElement(Object element) {
		return isConnectable(element) || isConnection(element);
	}

	protected boolean isNetwork(Object element) {
		return element instanceof OMNetwork;
	}

	/**
	 * @return the kind of network made for a group of connected elements
	 */
	protected Class<? extends OMAbstractGraphicalElement> getNetworkClass(Set<OMAbstractModelElement> component) {
		return OMNetwork.class;
	}

	/**
	 * @return the container an element goes to when it leaves its network (or a new network that
	 *         takes its place): the level it lies on, else the default container
	 */
	protected IContainer getContainerForElement(OMAbstractModelElement element) {
		if (element instanceof OMAbstractLevelElement levelElement && levelElement.getLevel() != null) {
			return levelElement.getLevel();
		}
		return getDefaultContainer();
	}

	/**
	 * @return the container that new networks and the elements out of networks go to
	 */
	protected abstract IContainer getDefaultContainer();

	/**
	 * @return the workspace of the model whose networks are managed (its command stack, its
	 *         indicators)
	 */
	public abstract WorkspaceContext getContext();
}
