/*
 * Holds the route settings of a GIS map as plain fields. They cover the provider type, the online
 * service, the source and graph resources, the transport type, the routing method, the pathfinding
 * algorithm, the fallback when no route is found, and an optional custom provider with its
 * initialization code. The class extends no other type, and its setters only assign the value,
 * firing no change event. The resource getters at the end resolve the two OMResourceReference
 * fields without failing on null, through resourceOf and absolutePathOf.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.OnlineRouteProviderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RoutingMethodEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * How routes are found on a GIS map: straight lines, an online service or a route graph built
 * from a map file of the project's resources, for a kind of transport, fastest or shortest.
 */
public class RouteProviderProperties implements OMRouteProviderProperties {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Pathfinding Algorithm")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ROUTE_NOT_FOUND)
	@Property("Route Not Found")
	private RouteNotFoundEnum routeNotFound = RouteNotFoundEnum.CREATE_STRAIGHT_LINE;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Route Source")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TRANSPORT_TYPE)
	@Property("Transport type")
	private TransportTypeEnum transportType = TransportTypeEnum.CAR;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Transport type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ROUTING_METHOD)
	@Property("Routing Method")
	private RoutingMethodEnum routingMethod = RoutingMethodEnum.FASTEST;

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ROUTE_PROVIDER_TYPE)
	@Property("Route provider type for GIS")
	private RouteProviderTypeEnum routeProviderType = RouteProviderTypeEnum.STRAIGHT;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Route provider type for GIS")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ONLINE_ROUTE_PROVIDER)
	@Property("Online Route Provider")
	private OnlineRouteProviderEnum onlineRouteProvider = OnlineRouteProviderEnum.MIREMEX;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Routing Method")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PATHFINDING_ALGORITHM)
	@Property("Pathfinding Algorithm")
	private PathfindingAlgorithmEnum pathfindingAlgorithm = PathfindingAlgorithmEnum.ASTARBI;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Route Not Found")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CUSTOM_ROUTE_PROVIDER)
	@Property("Custom route provider for GIS")
	private boolean customRouteProvider;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Custom route provider for GIS")
	@Widget(WidgetType.CODE_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Custom route provider for GIS", values = HideDisableValue.BOOLEAN_FALSE))
	@CodeField
	@Label(LabelsRepo.CUSTOM_ROUTE_PROVIDER_CODE)
	@Property("Initialization code of custom route provider for GIS")
	private String customRouteProviderCode = "";

	/**
	 * The reference is null until a resource is set. While it is null, all three Route Source
	 * getters below return null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Online Route Provider")
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@Label(LabelsRepo.ROUTE_SOURCE)
	@Property("Route Source")
	private OMResourceReference routeSourceResourceRef;

	/**
	 * routeGraphResourceRef and creatingGraphInProgress carry no metadata annotations. They are
	 * changed through their setters rather than as annotated properties.
	 */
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

	/**
	 * Both path helpers and both resource getters go through resourceOf, which returns null for a
	 * null reference instead of calling getElement on it.
	 */
	private static OMResource resourceOf(OMResourceReference ref) {
		return ref == null ? null : ref.getElement();
	}

	/**
	 * absolutePathOf returns null in three cases: no reference, a reference whose element is null,
	 * or a resource whose absolute path is null. Otherwise it returns that path's toString.
	 * getAbsolutePath is called twice, once for the check and once for the value.
	 */
	private static String absolutePathOf(OMResourceReference ref) {
		OMResource resource = resourceOf(ref);
		return resource == null || resource.getAbsolutePath() == null ? null : resource.getAbsolutePath().toString();
	}

	/**
	 * @return the name of the map file (e.g. OSM data) routes are built from, or {@code null}
	 */
	@Override
	public String getRouteSourceFileName() {
		// getRouteSourceFileName reads the name straight from the reference, without resolving it
		// to a resource as the two getters below do.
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
		// The graph getters mirror the source getters, reading routeGraphResourceRef instead.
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
