/*
 * Immutable holder that implements IQueryProperties by returning each query part exactly as it was
 * passed to the constructor.
 */
package com.miremex.views.database.editor;

public class QueryProperties implements IQueryProperties {
  private final String columnList;
  private final String tableName;
  private final String where;
  private final String orderBy;

  /**
   * No argument is checked, so null or empty strings are stored and later returned unchanged.
   */
  public QueryProperties(String columnList, String tableName, String where, String orderBy) {
    super();
    this.columnList = columnList;
    this.tableName = tableName;
    this.where = where;
    this.orderBy = orderBy;
  }

  @Override
  public String getColumnList() {
    return columnList;
  }

  @Override
  public String getTableName() {
    return tableName;
  }

  @Override
  public String getWhere() {
    return where;
  }

  @Override
  public String getOrderBy() {
    return orderBy;
  }
}
