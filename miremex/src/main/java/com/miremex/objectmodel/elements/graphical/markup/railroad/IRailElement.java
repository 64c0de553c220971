package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * Marks the elements of rail yard markup.
 */
public interface IRailElement {
}
