package com.miremex.libraries.material_handling;

/** 
 * Container filling policy
 */
public enum InitialFillingPolicy {
    /** 
     * Empty on startup 
     */
    EMPTY,
    
     /**
     * Uniformly distributed around 50% of the capacity.
     */
    PARTIAL,
    
    /**
     * Full on startup
     */
    FULL
    
}
