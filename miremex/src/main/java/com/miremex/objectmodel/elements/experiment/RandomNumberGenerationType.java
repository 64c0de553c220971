package com.miremex.objectmodel.elements.experiment;

/**
 * Describes type of random number generator.
 */
public enum RandomNumberGenerationType {
    /**
     * Lower-case names are the identifiers that valueOf expects.
     */
    randomSeed, fixedSeed, customGenerator
}
