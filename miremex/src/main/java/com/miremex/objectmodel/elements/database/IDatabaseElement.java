package com.miremex.objectmodel.elements.database;

/**
 * Marks the elements of the model database (the database itself, its tables, views and groups),
 * which the editors treat together.
 */
public interface IDatabaseElement {
}
