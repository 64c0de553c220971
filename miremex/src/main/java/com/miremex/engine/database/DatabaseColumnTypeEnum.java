package com.miremex.engine.database;

/**
 * How a column's value is interpreted: as plain SQL data, as an options list, or as code.
 */
public enum DatabaseColumnTypeEnum {
    SQL,
    OPTIONS_LIST,
    CODE;
}
