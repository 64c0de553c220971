package com.miremex.objectmodel.elements.experiment.optimization;

/**
 * Kinds of optimization parameter: continuous, discrete, boolean or fixed.
 */
public enum OptimizationParamTypeEnum {
    CONTINUOUS,
    DISCRETE,
    BOOLEAN,
    FIXED
}
