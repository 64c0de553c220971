package com.miremex.objectmodel.elements.graphical.analysis.charts;

/**
 * A chart over model time, shown in a time window.
 */
public interface ITimeChart {
}
