package com.miremex.database;

public enum DatabaseALInternalTables {

  AL_CONFIGURATION ("AL_CONFIGURATION", DatabaseSQLBuilder.buildCreateALConfigurationsTable()),
  AL_GROUPS ("AL_GROUPS", DatabaseSQLBuilder.buildCreateALGroupsTable()),
  AL_TABLES ("AL_TABLES", DatabaseSQLBuilder.buildCreateALTablesTable()),
  AL_CUSTOM_TYPE ("AL_CUSTOM_TYPE", DatabaseSQLBuilder.buildCreateALCustomTypeTable()),
  AL_VIEWS ("AL_VIEWS", DatabaseSQLBuilder.buildCreateALViewsTable()),
  AL_SELECTED_LOG_OBJECTS ("AL_SELECTED_LOG_OBJECTS", DatabaseSQLBuilder.buildCreateALSelectedLogViewsTable()),
  AL_DB_OBJECTS ("AL_DB_OBJECTS", DatabaseSQLBuilder.buildALDbObjectsTable());

  private static String [] allNames = null;

  private final String tableName;
  private final String sqlCreateTable;

  DatabaseALInternalTables (String name, String sqlCreateTable) {
    tableName = name;
    this.sqlCreateTable = sqlCreateTable;
  }

  public String getName () {
    return tableName;
  }

  public String getSQLCreateTable () {
    return sqlCreateTable;
  }

  /**
   * Builds the name array lazily on the first call, in declaration order, and then returns that
   * same cached array to every caller, so a caller that changes an element changes it for all
   * later callers.
   */
  public static String[] getAllNames() {
    if (allNames == null) {
      DatabaseALInternalTables[] tables = DatabaseALInternalTables.values();
      allNames = new String[tables.length];
      for (int i = 0; i < tables.length; i++) {
        allNames[i] = tables[i].getName();
      }
    }
    return allNames;
  }

}
