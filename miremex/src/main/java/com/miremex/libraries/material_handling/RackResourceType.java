package com.miremex.libraries.material_handling;

/**
 * What carries agents into and out of a storage: transporters of a fleet, resources of a
 * resource pool, or nothing.
 */
public enum RackResourceType {

	RESOURCE_TRANSPORTER,

	RESOURCE_PML,

	RESOURCE_NONE
}
