/*
 * Read-only access to the column list, table, where and order parts of a query.
 */
package com.miremex.views.database.editor;

public interface IQueryProperties {
  String getColumnList();

  String getTableName();

  String getWhere();

  String getOrderBy();
}
