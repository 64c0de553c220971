/*
 * Eight constants, stored on OMActiveObjectClass through getFlowChartsUsage and
 * setFlowChartsUsage.
 */
package com.miremex.objectmodel.elements;

public enum FlowChartsUsage {
	ENTITY, RESOURCE_UNIT, MATERIAL_ITEM, TRANSPORTER, PED, RAIL_CAR, TRAIN, CAR;
}
