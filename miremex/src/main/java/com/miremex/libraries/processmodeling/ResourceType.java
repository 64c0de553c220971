package com.miremex.libraries.processmodeling;

/**
 * Kind of the units of a resource pool.
 */
public enum ResourceType {
	RESOURCE_NONE, RESOURCE_PML, RESOURCE_MOVING, RESOURCE_STATIC, RESOURCE_PORTABLE, RESOURCE_TRANSPORTER
}
