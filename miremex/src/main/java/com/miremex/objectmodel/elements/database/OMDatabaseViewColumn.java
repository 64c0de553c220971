package com.miremex.objectmodel.elements.database;

/**
 * This element wraps information about a column of a data view present in database
 */
public interface OMDatabaseViewColumn extends OMAbstractDatabaseColumn { }
