/*
 * A graphical route-provider element; its properties getter is redeclared with @Override so that
 * it returns OMRouteProviderProperties.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;

public interface OMRouteProvider extends IRouteProvider, OMAbstractGraphicalElement, IEngineClassPresenter
{
	@Override
	OMRouteProviderProperties getRouteProviderProperties();
}
