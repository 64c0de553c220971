package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Marks the space markup elements.
 */
public interface IMarkupElement {
}
