/*
 * A data object that holds the configuration of a route provider. Enum-valued choices set what
 * happens when no route is found, plus the transport type, routing method, provider type, online
 * provider and pathfinding algorithm. A boolean flag and a code string together describe a custom
 * provider. Two resources, a route source and a route graph, are each held through a resource
 * reference; for each one the interface also offers getters for the file name, the absolute path
 * and the resource itself. A separate flag records whether graph creation is in progress.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMDataObject;
import com.miremex.objectmodel.elements.graphical.shapes.OnlineRouteProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

public interface OMRouteProviderProperties extends OMDataObject
{
	RouteNotFoundEnum getRouteNotFound();

	void setRouteNotFound(RouteNotFoundEnum routeNotFound);

	TransportTypeEnum getTransportType();

	void setTransportType(TransportTypeEnum transportType);

	RoutingMethodEnum getRoutingMethod();

	void setRoutingMethod(RoutingMethodEnum routingMethod);

	RouteProviderTypeEnum getRouteProviderType();

	void setRouteProviderType(RouteProviderTypeEnum routeProviderType);

	OnlineRouteProviderEnum getOnlineRouteProvider();

	void setOnlineRouteProvider(OnlineRouteProviderEnum onlineRouteProvider);

	PathfindingAlgorithmEnum getPathfindingAlgorithm();

	void setPathfindingAlgorithm(PathfindingAlgorithmEnum pathfindingAlgorithm);

	/**
	 * This boolean is kept separately from getCustomRouteProviderCode, so the code string can stay
	 * set whether the flag is true or false.
	 */
	boolean isCustomRouteProvider();

	void setCustomRouteProvider(boolean customRouteProvider);

	String getCustomRouteProviderCode();

	void setCustomRouteProviderCode(String customRouteProviderCode);

	/**
	 * @Exclude
	 */
	String getRouteSourceFileName();

	OMResourceReference getRouteSourceResourceRef();

	/**
	 * @Exclude
	 */
	void setRouteSourceResourceRef(OMResourceReference ref);

	/**
	 * @Exclude
	 */
	String getRouteSourceAbsolutePath();

	/**
	 * @Exclude
	 */
	OMResource getRouteSourceResource();

	/**
	 * @Exclude
	 */
	String getRouteGraphFileName();

	OMResourceReference getRouteGraphResourceRef();

	/**
	 * @Exclude
	 */
	void setRouteGraphResourceRef(OMResourceReference ref);

	/**
	 * @Exclude
	 */
	String getRouteGraphAbsolutePath();

	/**
	 * @Exclude
	 */
	OMResource getRouteGraphResource();

	/**
	 * @Exclude
	 */
	boolean isCreatingGraphInProgress();

	/**
	 * @Exclude
	 */
	void setCreatingGraphInProgress(boolean val);
}
