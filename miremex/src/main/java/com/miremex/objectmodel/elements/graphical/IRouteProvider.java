/*
 * Exposes an element's route provider properties through a single getter.
 */
package com.miremex.objectmodel.elements.graphical;

public interface  IRouteProvider {
	public OMRouteProviderProperties getRouteProviderProperties();
}
