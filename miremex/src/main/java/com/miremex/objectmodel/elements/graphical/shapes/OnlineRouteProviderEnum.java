package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Online routing providers. Renaming a constant changes name() and breaks lookups by name.
 */
public enum  OnlineRouteProviderEnum {
    MIREMEX,
    YOURS,
    BROUTE; 	// Broute routing provider
}
