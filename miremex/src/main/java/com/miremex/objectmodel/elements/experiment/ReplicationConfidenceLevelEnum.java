package com.miremex.objectmodel.elements.experiment;

/**
 * Describes various confidence level types.
 */
public enum ReplicationConfidenceLevelEnum {
    /**
     * Only these discrete levels exist; intermediate levels cannot be represented.
     */
    LEVEL_80,
    LEVEL_90,
    LEVEL_95,
    LEVEL_98,
    LEVEL_99,
    LEVEL_99_9
}
