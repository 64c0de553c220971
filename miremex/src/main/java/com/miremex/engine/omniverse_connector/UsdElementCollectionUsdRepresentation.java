/*
 * Maps UsdElement collections onto USD prims by giving the collection superclass a function that
 * derives each element's path. One constructor builds that path from a model inner path and
 * container prefix; the other uses only the element's USD id.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.UsdElement;

import java.util.List;

@MireMexInternalAPI
public class UsdElementCollectionUsdRepresentation<C extends UsdElement> extends CollectionUsdRepresentation<C>
{
	public UsdElementCollectionUsdRepresentation(
		UsdContext context, 
		Iterable<C> mainCollection, 
		List<String> usdModelPaths, 
		String usdPath, 
		String modelInnerUsdPath,
		String externalContainerPath)
	{
		super(context, mainCollection, usdModelPaths, usdPath, element->formatElementPath(element, modelInnerUsdPath, externalContainerPath));
	}

	public UsdElementCollectionUsdRepresentation(UsdContext context, Iterable<C> elements, List<String> usdModelPaths, String usdPath)
	{
		super(context, elements, usdModelPaths, usdPath, e -> Long.toString(e.getOrGenerateUSDId()));
	}
	
	private static String formatElementPath(UsdElement element, String modelInnerUsdPath, String externalContainerPath)
	{
		// With no inner path there is nothing to nest, so the id alone names the element.
		if (modelInnerUsdPath == null || modelInnerUsdPath.length() == 0)
		{
			//without an inner path the element is identified by its generated USD id
			return Long.toString(element.getOrGenerateUSDId());
		}
		
		// An inner path starting with /World counts as absolute and is used unchanged, ignoring
		// container and id.
		if (modelInnerUsdPath.startsWith("/World"))
		{
			return modelInnerUsdPath;
		}
		// Container "/World/Robots/", id 42 and inner path "Arm" give
		// combineUsdPaths("/World/Robots/42", "Arm").
		return OmniverseHelper.combineUsdPaths(externalContainerPath + element.getOrGenerateUSDId(), modelInnerUsdPath);
	}

	
}
