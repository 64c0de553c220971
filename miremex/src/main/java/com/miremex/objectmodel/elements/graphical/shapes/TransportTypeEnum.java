/*
 * Four transport type choices: car, rail, bike and foot.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public enum TransportTypeEnum {
	CAR, RAIL, BIKE, FOOT
}
