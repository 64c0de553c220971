/*
 * Declares a pie chart that adds nothing to the ordinary chart contract.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

public interface OMPieChart extends OMAbstractOrdinaryChart {

}
