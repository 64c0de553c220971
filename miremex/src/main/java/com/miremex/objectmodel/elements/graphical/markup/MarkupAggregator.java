package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Marks a top-level markup element that gathers other markup elements (a network and its parts).
 */
public interface MarkupAggregator {
}
