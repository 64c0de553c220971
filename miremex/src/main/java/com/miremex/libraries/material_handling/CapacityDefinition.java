package com.miremex.libraries.material_handling;

/**
 * Capacity definition
 */
public enum CapacityDefinition {

    /**
     * Capacity defined as a percentage
     */
    PERCENT,

    /**
     * Capacity defined as a number of items
     */
    NUMBER,
}
