/*
 * Database kinds a database element reports through getDatabaseType, with OTHER as the catch-all.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

public enum DatabaseTypeEnum {
    EXCEL_ACCESS, MS_SQL_SERVER, POSTGRESQL, ORACLE, MARIADB, OTHER;
}
