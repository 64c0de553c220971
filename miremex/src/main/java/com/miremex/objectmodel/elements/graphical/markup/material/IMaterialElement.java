package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Marks the material handling markup elements.
 */
public interface IMaterialElement {
}
