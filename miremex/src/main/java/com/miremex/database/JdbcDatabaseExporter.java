/*
 * Copies model tables into another connection by generating one CREATE TABLE statement per table
 * and passing those statements, with the table names, to UtilitiesDatabaseBasic.exportTables. The
 * two lists come from two passes over the same collection, so entry i of each refers to the same
 * table.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class JdbcDatabaseExporter {
  
  public static void exportTables(
      ProgressConsumer progressConsumer, 
      Connection from, 
      Connection to, 
      Collection<OMAbstractDatabaseTable> tables) {
    
    UtilitiesDatabaseBasic.exportTables(
        progressConsumer, 
        from, 
        to,
        tables.stream().map(t -> getSqlForTableCreation(t)).collect(Collectors.toList()), 
        tables.stream().map(t -> t.getName()).collect(Collectors.toList()));
  }
  
  private static String quote = "\"";
  
  /**
   * Quotes the trimmed table name and each column name, skips internal auto-increment columns and
   * types every remaining column as VARCHAR; e.g. table T with an auto-increment id plus columns a
   * and b yields CREATE TABLE "T"("a" VARCHAR, "b" VARCHAR);.
   */
  public static String getSqlForTableCreation(OMAbstractDatabaseTable<?> tableToExport) {
    StringBuilder createTableBuilder = new StringBuilder();
    createTableBuilder.append("CREATE TABLE ");
    createTableBuilder.append(quote);
    createTableBuilder.append(UtilitiesDatabaseBasic.trimTableName(tableToExport.getName()));
    createTableBuilder.append(quote);
    createTableBuilder.append("(");
        
    // Set to false after the first written column rather than the first listed one, so a skipped
    // leading column adds no stray comma.
    boolean first = true;
    for (OMAbstractDatabaseColumn column: (List<OMAbstractDatabaseColumn>) (List) tableToExport.getColumns()) {
      if (DatabaseUtils.isInternalAutoIncrementColumn(column)) {
        continue;
      }
      if (!first) {
        createTableBuilder.append(", ");
      }
      createTableBuilder.append(quote);
      createTableBuilder.append(column.getName());
      createTableBuilder.append(quote);
      createTableBuilder.append(" ");
      
      // all columns are exported as VARCHAR
      String colTypeName = "VARCHAR";
      createTableBuilder.append(colTypeName);

      first = false;
    }
    createTableBuilder.append(");");
    return createTableBuilder.toString();
  }
  
}
