package com.miremex.objectmodel.elements.graphical;

/**
 * Where the routes of a GIS map come from and how they are searched.
 */
public class RouteProvider extends AbstractGraphicalElement implements OMRouteProvider {

	private final RouteProviderProperties routeProviderProperties = new RouteProviderProperties();

	public RouteProvider() {
		super();
	}

	@Override
	public RouteProviderProperties getRouteProviderProperties() {
		return routeProviderProperties;
	}
}
