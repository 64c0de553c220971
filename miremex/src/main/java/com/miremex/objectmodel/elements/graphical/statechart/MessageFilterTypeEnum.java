package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Values of Message receiving policy for the Message trigger type.
 */
public enum MessageFilterTypeEnum {
    /**
     * These are the values returned by OMTransition.getFilterType().
     */
    unconditionally,
    equalsTo,
    /**
     * Pairs with OMTransition.getSatisfiesExpression().
     */
    satisfies
}
