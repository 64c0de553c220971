package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.metadata.annotation.ComplexProperty;

/**
 * Where the routes of a GIS map come from and how they are searched.
 */
public class RouteProvider extends AbstractGraphicalElement implements OMRouteProvider {

	@ComplexProperty
	private final RouteProviderProperties routeProviderProperties = new RouteProviderProperties();

	public RouteProvider() {
		super();
	}

	@Override
	public RouteProviderProperties getRouteProviderProperties() {
		return routeProviderProperties;
	}
}
