package com.miremex.objectmodel.elements.graphical;

/**
 * Marks an element placed at an offset from another one; the editor does not move it on its own.
 */
public interface IOffset {
}
