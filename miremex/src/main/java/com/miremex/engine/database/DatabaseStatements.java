/*
 * Builds parameterised INSERT and UPDATE SQL from a table name and column names, and prepares it
 * on a JDBC connection. An instance keeps one insert and one update statement per log table type.
 * Each is prepared from the owning database's connection on first request and reused afterwards.
 * closeStatements closes them all and empties both maps, so the next request prepares fresh
 * statements. The static builders can also be called directly with any connection.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@MireMexInternalAPI
public class DatabaseStatements {
  private final ModelDatabase database;

  private final Map<DatabaseLogTableType, PreparedStatement> insertStatements = new HashMap<>();
  private final Map<DatabaseLogTableType, PreparedStatement> updateStatements = new HashMap<>();

  DatabaseStatements(ModelDatabase database) {
    this.database = database;
  }

  /**
   * Returns the cached insert statement for the table, preparing it only on the first request. The
   * names passed at that point fix the column list and parameter order, and names given on later
   * calls for the same table are not used. Generated keys are not requested.
   */
  PreparedStatement getInsertStatement(DatabaseLogTableType table, String... names) throws SQLException {
    PreparedStatement result = insertStatements.get(table);
    if (result == null) {
      result = prepareInsertStatement(database.getConnection(), table.getName(), false, names);
      insertStatements.put(table, result);
    }

    return result;
  }

  /**
   * Caches like the insert path: the key and names from the first request for a table fix the SQL.
   * Fields bind as parameters 1..n and the key as n+1.
   */
  PreparedStatement getUpdateStatement(
      DatabaseLogTableType table,
      String key,
      String... names
  ) throws SQLException {
    PreparedStatement result = updateStatements.get(table);
    if (result == null) {
      result = prepareUpdateStatement(database.getConnection(), table.getName(), key, names);
      updateStatements.put(table, result);
    }

    return result;
  }

  /**
   * Tries to close every statement even if some fail. The first SQLException is kept and later
   * ones are attached to it as suppressed. It is thrown only after both maps are cleared, so a
   * failed close still leaves no stale statements cached.
   */
  void closeStatements() throws SQLException {
    SQLException failure = null;
    try {
      for (Iterator<?> iterator = UtilitiesCollection.streamOfElements(
          new Collection[]{insertStatements.values(), updateStatements.values()}).iterator(); iterator.hasNext(); ) {
        PreparedStatement statement = (PreparedStatement) iterator.next();
        try {
          statement.close();
        } catch (SQLException e) {
          if (failure == null) {
            failure = e;
          } else {
            failure.addSuppressed(e);
          }
        }
      }
    } finally {
      insertStatements.clear();
      updateStatements.clear();
    }
    if (failure != null) {
      throw failure;
    }
  }

  private static final String INSERT_STATEMENT_FORMAT = "INSERT INTO %s (%s) VALUES (%s)";

  @MireMexInternalAPI
  public static PreparedStatement prepareInsertStatement(
      Connection connection,
      String table,
      boolean returnGeneratedKeys,
      String... fields
  ) throws SQLException {
    // Example: table T with fields a, b gives INSERT INTO T (a,b) VALUES (?,?); with no fields
    // both lists are empty.
    String statement = String.format(INSERT_STATEMENT_FORMAT, table, joinNames(fields), placeholders(fields.length));
    PreparedStatement result = null;
    if (returnGeneratedKeys) {
      result = connection.prepareStatement(statement, Statement.RETURN_GENERATED_KEYS);
    } else {
      result = connection.prepareStatement(statement);
    }

    return result;
  }

  private static final String UPDATE_STATEMENT_FORMAT = "UPDATE %s %s WHERE %s";

  private static PreparedStatement prepareFormattedStatement(
      String format,
      Connection connection,
      String table,
      String key,
      String... fields
  ) throws SQLException {

    // The third format slot receives the key column. The WHERE key = ? form therefore binds it as
    // the last parameter, while the IS NULL form adds no parameter.
    String statement =
        String.format(format, table, getSQLToSetFieldsInUpdateStatement(fields), key);
    PreparedStatement result = connection.prepareStatement(statement);

    return result;
  }

  private static final String UPDATE_WHERE_FORMAT = "UPDATE %s %s WHERE %s = ?";

  @MireMexInternalAPI
  public static PreparedStatement prepareUpdateStatement(
      Connection connection,
      String table,
      String key,
      String... fields
  ) throws SQLException {
    return prepareFormattedStatement(UPDATE_WHERE_FORMAT, connection, table, key, fields);
  }

  private static final String UPDATE_WHERE_NULL_FORMAT = "UPDATE %s %s WHERE %s IS NULL";

  @MireMexInternalAPI
  public static PreparedStatement prepareUpdateStatementWhereIsNull(
      Connection connection,
      String table,
      String key,
      String... fields
  ) throws SQLException {
    return prepareFormattedStatement(UPDATE_WHERE_NULL_FORMAT, connection, table, key, fields);
  }

  /**
   * Example: fields a, b give " SET a = ? , b = ? ", with the comma skipped after the last field;
   * no fields yield just " SET ".
   */
  @MireMexInternalAPI
  public static String getSQLToSetFieldsInUpdateStatement(String... fields) {
    StringBuilder buffer = new StringBuilder();
    buffer.append(" SET ");
    for (int i = 0; i < fields.length; i++) {
      buffer.append(fields[i]);
      buffer.append(" = ? ");
      if (i == fields.length - 1) {  // last
        continue;
      }
      buffer.append(", ");
    }
    return buffer.toString();
  }

  private static String joinNames(final String... names) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < names.length; i++) {
      sb.append(names[i]);
      if (i != names.length - 1) {
        sb.append(',');
      }
    }

    return sb.toString();
  }

  /**
   * A count of 3 gives ?,?,? and a count of 0 gives an empty string.
   */
  private static String placeholders(int count) {
    StringBuilder resultBuilder = new StringBuilder();
    for (int i = 0; i < count; i++) {
      resultBuilder.append('?');
      if (i != count - 1) {
        resultBuilder.append(',');
      }
    }

    return resultBuilder.toString();
  }
}
