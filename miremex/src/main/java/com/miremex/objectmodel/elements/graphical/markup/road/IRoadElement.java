package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Marks the elements of road traffic markup.
 */
public interface IRoadElement {
}
