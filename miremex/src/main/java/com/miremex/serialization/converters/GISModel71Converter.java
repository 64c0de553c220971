/*
 * Adjusts models whose conversion context is older than AppVersion.GIS_MODEL_CONVERSION_VERSION.
 * In classes with GIS space, embedded agents placed in the environment are switched to XYZ initial
 * location. Any such agent whose latitude and longitude are both empty or "0" gets uniform random
 * coordinates. Separately, every class that has a GIS map gets its tiles hidden and its route
 * provider set to straight.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class GISModel71Converter implements IOldModelConverter
{
	@Override
	public void process(Model model, ALPVersion oldVersion, AppVersion context, List<ImportLogEntry> log)
	{
		// This check uses the AppVersion context; the saved ALPVersion takes no part in this
		// converter.
		if (context.compareTo(AppVersion.GIS_MODEL_CONVERSION_VERSION) >= 0)
			return;
		
		for (ActiveObjectClass aoc : model.getActiveObjectClasses())
		{
			if (ModelUtilities.getSpaceType(aoc) == SpaceTypeEnum.GIS)
			{
				for (EmbeddedObject eo : aoc.getEmbeddedObjects())
				{
					// for embedded agents that are located in gis model
					if (!eo.isInEnvironment())
						continue;
					
					AgentInitialLocationEnum m = eo.getInitialLocationType();
					// Agents already using XYZ are skipped, so coordinates that were set before
					// are kept.
					if (m == AgentInitialLocationEnum.XYZ)
						continue;
				
					eo.setInitialLocationType(AgentInitialLocationEnum.XYZ);
					
					// Set random locations for agents
					if (isEmptyOrEqual(eo.getLatitudeCode(), "0") && isEmptyOrEqual(eo.getLongitudeCode(), "0" ))
					{
						eo.setLatitudeCode(new CodeValue("uniform( -70, 70 )"));
						eo.setLongitudeCode(new CodeValue("uniform( -180, 180 )"));
					}
				}
			}
			
			// This runs outside the space-type test, so a map in any class is adjusted whatever
			// its space type.
			GISMap gisMap = ModelUtilities.getGISMap(aoc);
			if (gisMap != null)
			{
				gisMap.setShowTiles(false);
				gisMap.getRouteProviderProperties().setRouteProviderType(RouteProviderTypeEnum.STRAIGHT);
			}
		}
	}

	private static boolean isEmptyOrEqual(ICodeValue value, String expression)
	{
		// The || short-circuits, so getCode is called only when the value is not empty.
		return ModelUtilities.isEmpty(value) || value.getCode().equals(expression);
	}
}
