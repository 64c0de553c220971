/*
 * Routing method choice between the fastest and the shortest route.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum RoutingMethodEnum {

	FASTEST, SHORTEST

}
