package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.OnlineRouteProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * How routes are found on a GIS map: straight lines, an online service or a route graph built
 * from a map file of the project's resources, for a kind of transport, fastest or shortest.
 */
public class RouteProviderProperties implements OMRouteProviderProperties {

	private RouteNotFoundEnum routeNotFound = RouteNotFoundEnum.CREATE_STRAIGHT_LINE;

	private TransportTypeEnum transportType = TransportTypeEnum.CAR;

	private RoutingMethodEnum routingMethod = RoutingMethodEnum.FASTEST;

	private RouteProviderTypeEnum routeProviderType = RouteProviderTypeEnum.STRAIGHT;

	private OnlineRouteProviderEnum onlineRouteProvider = OnlineRouteProviderEnum.MIREMEX;

	private PathfindingAlgorithmEnum pathfindingAlgorithm = PathfindingAlgorithmEnum.ASTARBI;

	private boolean customRouteProvider;

	private String customRouteProviderCode = "";

	private OMResourceReference routeSourceResourceRef;

	private OMResourceReference routeGraphResourceRef;

	private boolean creatingGraphInProgress;

	@Override
	public RouteNotFoundEnum getRouteNotFound() {
		return routeNotFound;
	}

	@Override
	public void setRouteNotFound(RouteNotFoundEnum routeNotFound) {
		this.routeNotFound = routeNotFound;
	}

	@Override
	public TransportTypeEnum getTransportType() {
		return transportType;
	}

	@Override
	public void setTransportType(TransportTypeEnum transportType) {
		this.transportType = transportType;
	}

	@Override
	public RoutingMethodEnum getRoutingMethod() {
		return routingMethod;
	}

	@Override
	public void setRoutingMethod(RoutingMethodEnum routingMethod) {
		this.routingMethod = routingMethod;
	}

	@Override
	public RouteProviderTypeEnum getRouteProviderType() {
		return routeProviderType;
	}

	@Override
	public void setRouteProviderType(RouteProviderTypeEnum routeProviderType) {
		this.routeProviderType = routeProviderType;
	}

	@Override
	public OnlineRouteProviderEnum getOnlineRouteProvider() {
		return onlineRouteProvider;
	}

	@Override
	public void setOnlineRouteProvider(OnlineRouteProviderEnum onlineRouteProvider) {
		this.onlineRouteProvider = onlineRouteProvider;
	}

	@Override
	public PathfindingAlgorithmEnum getPathfindingAlgorithm() {
		return pathfindingAlgorithm;
	}

	@Override
	public void setPathfindingAlgorithm(PathfindingAlgorithmEnum pathfindingAlgorithm) {
		this.pathfindingAlgorithm = pathfindingAlgorithm;
	}

	@Override
	public boolean isCustomRouteProvider() {
		return customRouteProvider;
	}

	@Override
	public void setCustomRouteProvider(boolean customRouteProvider) {
		this.customRouteProvider = customRouteProvider;
	}

	@Override
	public String getCustomRouteProviderCode() {
		return customRouteProviderCode;
	}

	@Override
	public void setCustomRouteProviderCode(String customRouteProviderCode) {
		this.customRouteProviderCode = customRouteProviderCode;
	}

	@Override
	public OMResourceReference getRouteSourceResourceRef() {
		return routeSourceResourceRef;
	}

	@Override
	public void setRouteSourceResourceRef(OMResourceReference ref) {
		this.routeSourceResourceRef = ref;
	}

	@Override
	public OMResourceReference getRouteGraphResourceRef() {
		return routeGraphResourceRef;
	}

	@Override
	public void setRouteGraphResourceRef(OMResourceReference ref) {
		this.routeGraphResourceRef = ref;
	}

	@Override
	public boolean isCreatingGraphInProgress() {
		return creatingGraphInProgress;
	}

	@Override
	public void setCreatingGraphInProgress(boolean val) {
		this.creatingGraphInProgress = val;
	}

	private static OMResource resourceOf(OMResourceReference ref) {
		return ref == null ? null : ref.getElement();
	}

	private static String absolutePathOf(OMResourceReference ref) {
		OMResource resource = resourceOf(ref);
		return resource == null || resource.getAbsolutePath() == null ? null : resource.getAbsolutePath().toString();
	}

	/**
	 * @return the name of the map file (e.g. OSM data) routes are built from, or {@code null}
	 */
	@Override
	public String getRouteSourceFileName() {
		return routeSourceResourceRef == null ? null : routeSourceResourceRef.getFileName();
	}

	@Override
	public OMResource getRouteSourceResource() {
		return resourceOf(routeSourceResourceRef);
	}

	@Override
	public String getRouteSourceAbsolutePath() {
		return absolutePathOf(routeSourceResourceRef);
	}

	/**
	 * @return the name of the route graph file built from the source, or {@code null}
	 */
	@Override
	public String getRouteGraphFileName() {
		return routeGraphResourceRef == null ? null : routeGraphResourceRef.getFileName();
	}

	@Override
	public OMResource getRouteGraphResource() {
		return resourceOf(routeGraphResourceRef);
	}

	@Override
	public String getRouteGraphAbsolutePath() {
		return absolutePathOf(routeGraphResourceRef);
	}
}
