package com.miremex.objectmodel.elements.database;

/**
 * An element that the model database holds directly: a table, a view or a group. These are
 * deleted and restored together.
 */
public interface IDatabaseChildObject extends IDatabaseElement {
}
