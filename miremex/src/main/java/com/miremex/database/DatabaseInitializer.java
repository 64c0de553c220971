/*
 * Creates and upgrades the internal AL tables in a target database, and can prune AL records for
 * tables that no longer exist. Each Connection overload opens one Statement and runs the matching
 * Statement overload inside DatabaseUtils.executeInTransaction, so creation and seeding commit or
 * fail together, and SQLExceptions escape unchecked through @SneakyThrows. Creation runs every
 * enum CREATE, then the version property, then one batch of log view rows. The update path does
 * the same but seeds only the tables it finds missing beforehand.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseLogViews;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import org.javatuples.Pair;

public class DatabaseInitializer {

  @SneakyThrows
  public static void createALContent (final Connection connection) {
    try (Statement statement = connection.createStatement()) {
      DatabaseUtils.executeInTransaction(connection, c -> createALContent(statement));
    }
  }

  /**
   * Inserts the version property and the log view rows with no check for existing rows, so this
   * overload suits a fresh database; updateALContent is the path for one that already has AL
   * tables.
   */
  @SneakyThrows
  public static void createALContent (Statement statement) {

    for (DatabaseALInternalTables table : DatabaseALInternalTables.values()) {
      statement.execute(table.getSQLCreateTable());
    }

    statement.execute(DatabaseSQLBuilder.buildCreateALVersionProperty());

    for (DatabaseLogViews logView : DatabaseLogViews.values()) {
      statement.addBatch(DatabaseSQLBuilder.buildInsertLogView(logView.getName()));
    }
    statement.executeBatch();
  }

  @SneakyThrows
  public static void updateALContent (final Connection connection) {

    try (Statement statement = connection.createStatement()) {
      DatabaseUtils.executeInTransaction(connection, c -> updateALContent(statement));
    } 
  }

  /**
   * Takes the existing table names before any CREATE runs, because the seeding checks below must
   * see which tables were absent, not the set after creation. Names are matched exactly against
   * the enum names; e.g. when AL_CONFIGURATION was not listed, the version property is written,
   * and a database that already had it is left alone.
   */
  @SneakyThrows
  public static void updateALContent (Statement statement) {

    //get names of the existing tables
    final String tablesExceptALConcernedQuery = DatabaseSQLBuilder.buildGetAllTableNames(null);
    Set<String> tablesExceptALConcerned = new HashSet<>();
    try (ResultSet rs = statement.executeQuery(tablesExceptALConcernedQuery)) {
      while(rs.next()) {
        tablesExceptALConcerned.add(rs.getString(1));
      }
    }
    for (DatabaseALInternalTables table : DatabaseALInternalTables.values()) {
      statement.execute(table.getSQLCreateTable());
    }
    if (!tablesExceptALConcerned.contains(DatabaseALInternalTables.AL_CONFIGURATION.getName())) {
      statement.execute(DatabaseSQLBuilder.buildCreateALVersionProperty());
    }
    if (!tablesExceptALConcerned.contains(DatabaseALInternalTables.AL_SELECTED_LOG_OBJECTS.getName())) {
      //Insert rows to AL_SELECTED_LOG_OBJECTS
      for (DatabaseLogViews logView : DatabaseLogViews.values()) {
        statement.addBatch(DatabaseSQLBuilder.buildInsertLogView(logView.getName()));
      }
      statement.executeBatch();
    }

  }

  /**
   * Drops AL_TABLES and AL_VIEWS rows whose TABLE_NAME matches no real table; e.g. AL_TABLES names
   * {A, B} with database tables {A} deletes only the row for B. Both AL sets are compared against
   * the same normalized table-name set, and a failure shows an error dialog instead of
   * propagating.
   */
  private void removeStaleTableRecords(Connection conn) {
    try (Statement statement = conn.createStatement()) {

      // remove stale table and view records

      final String allDbTableNamesQuery = DatabaseSQLBuilder.buildGetAllTableNames(null);

      Set<String> allDBTableNames = new HashSet<>();
      try (ResultSet rs = statement.executeQuery(allDbTableNamesQuery)) {
        while(rs.next()) {
          allDBTableNames.add(DatabaseUtils.getDBElementNameFromConnection(rs.getString(1)));
        }
      }

      final String allALTableNamesQuery = DatabaseSQLBuilder.buildGetAllALTableNames();

      Set<String> allALTableNames = new HashSet<>();
      try (ResultSet rs = statement.executeQuery(allALTableNamesQuery)) {
        while(rs.next()) {
          allALTableNames.add(rs.getString(1));
        }
      }
      
      allALTableNames.removeAll(allDBTableNames);

      if (!allALTableNames.isEmpty()) {
        for (String alTableName : allALTableNames) {
          statement.addBatch(DatabaseSQLBuilder.buildDeleteFromTable("AL_TABLES", new Pair<String,String>("TABLE_NAME", alTableName)));
        }
        statement.executeBatch();
      }

      final String allALViewNamesQuery = DatabaseSQLBuilder.buildGetAllALViewNames(true);

      Set<String> allALViewNames = new HashSet<>();
      try (ResultSet rs = statement.executeQuery(allALViewNamesQuery)) {
        while(rs.next()) {
          allALViewNames.add(rs.getString(1));
        }
      }
      
      allALViewNames.removeAll(allDBTableNames);

      if (!allALViewNames.isEmpty()) {
        for (String alViewName : allALViewNames) {
          statement.addBatch(DatabaseSQLBuilder.buildDeleteFromTable("AL_VIEWS", new Pair<String,String>("TABLE_NAME", alViewName)));
        }
        statement.executeBatch();
      }
     
    } catch (SQLException e) {
      ErrorHandlingUtils.showErrorDialog("Cannot execute sql statement", e);
    }

  }

}
