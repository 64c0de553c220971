/*
 * For models at ALP versions 840 through 849, drops references and resources named "Routing graph"
 * whose file is missing. In each active object class, the route providers and the GIS map, if
 * there is one, lose their route-graph reference when no file of that name exists in the model
 * folder. Afterwards, model resources with that name that report they don't exist are removed.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

public class RoutingGraphResourceConverter85 implements IOldModelConverter {

	@Override
	public void process(Model model, ALPVersion newVersion, AppVersion as,
			List<ImportLogEntry> loggedEntries) {

		// Both bounds are inclusive: 840 and 849 are converted, while 839 and 850 return at once.
		if (newVersion.compareTo(ALPVersion.ALP_VERSION_840) < 0 || newVersion.compareTo(ALPVersion.ALP_VERSION_849) > 0)
			return;
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (OMRouteProvider rt : aoc.getRouteProviders()) {
				clearMissingRoutingGraphRef((RouteProviderProperties) rt.getRouteProviderProperties(), model.getModelFolder());
			}
			
			GISMap gm = ModelUtilities.getGISMap(aoc);
			if (gm != null) {
				clearMissingRoutingGraphRef((RouteProviderProperties) gm.getRouteProviderProperties(), model.getModelFolder());
			}
			
		}
		
		// Matching resources are collected first and removed afterwards, so the resource list is
		// not changed while the stream reads it.
		List<Resource> resources = model.getResources().stream()
		.map(Resource.class::cast)
		.filter(resource -> resource.getName().equals("Routing graph"))
		.peek(Resource::checkExists)
		.filter(resource -> !resource.isExists()) // resource is listed in the model but does not exist
		.collect(Collectors.toList());
		
		resources.forEach(resource -> model.removeModelElement(resource));
	}
	
	
	/**
	 * A null reference is left as it is, and only a reference whose element name is exactly
	 * "Routing graph" is checked. The file looked for is that name resolved inside the model
	 * folder; if it is absent, the reference is set to null.
	 */
	private void clearMissingRoutingGraphRef(RouteProviderProperties properties, String modelFolder) {
		ResourceReference routeGraphResourceRef = (ResourceReference) properties.getRouteGraphResourceRef();
		if (routeGraphResourceRef == null)
			return;
		
		if (routeGraphResourceRef.getElementName().equals("Routing graph")) {
			Path routingGraphPath = Paths.get(modelFolder, routeGraphResourceRef.getElementName());
			if (Files.notExists(routingGraphPath))	
				properties.setRouteGraphResourceRef(null);
		}
	}


}
