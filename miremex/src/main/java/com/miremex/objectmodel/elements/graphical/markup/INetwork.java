package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Marks a network of markup elements (paths and nodes, roads, rail tracks, conveyors).
 */
public interface INetwork {
}
