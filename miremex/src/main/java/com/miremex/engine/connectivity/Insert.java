/*
 * Builds one parameterized INSERT statement for a fixed table and column list when the object is
 * constructed, and runs it each time execute() is called. The JDBC statement is prepared on the
 * first call and reused by later calls. Before each run, the subclass hook evaluateValues_xjal
 * fills the shared parameter array. finish() closes the prepared statement, and detaching or
 * destroying the object calls finish(). toString() shows the SQL with optional display values put
 * in place of the placeholders.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

@Deprecated
public abstract class Insert extends DatabaseAccessor {

  private static final long serialVersionUID = -8737392276062547650L;

  private final String sql;
  /**
   * One slot per column, in column order. The array is transient, so readObject rebuilds it at the
   * length that writeObject stored.
   */
  private transient Object[] paramValues;
  /**
   * Stays null until the first execute() and goes back to null after finish(), so the next
   * execute() prepares the statement again.
   */
  private transient PreparedStatement statement = null;

  private final String[] displayValues;

  public Insert(String name, Database dbms, String tableName, String[] columnNames) {
    this(name, dbms, tableName, columnNames, null);
  }

  public Insert(String name, Database dbms, String tableName, String[] columnNames, String[] displayValues) {
    super(name, dbms, true);
    checkAccess();

    if (tableName == null || tableName.length() == 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.INSERT_TABLE_NAME_EMPTY, name));
    }

    if (columnNames == null || columnNames.length == 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.INSERT_COLUMN_NAMES_EMPTY, name));
    }

    // Example with quote prefix and suffix both set to a double quote, table T and columns a and
    // b: INSERT INTO T ("a", "b") VALUES (?, ?). Only the column names are quoted; the table name
    // is added as given.
    StringBuilder s = new StringBuilder("INSERT INTO ");
    s.append(tableName).append(" (");
    for (int i = 0; i < columnNames.length; i++) {
      s.append(database.quotePrefix).append(columnNames[i]).append(database.quoteSuffix);
      if (i + 1 < columnNames.length) {
        s.append(", ");
      }
    }
    s.append(") VALUES (");
    for (int i = 0; i < columnNames.length; i++) {
      s.append('?');
      if (i + 1 < columnNames.length) {
        s.append(", ");
      }
    }
    s.append(')');
    this.sql = s.toString();

    this.paramValues = new Object[columnNames.length];
    this.displayValues = displayValues;
  }

  @MireMexInternalCodegenAPI
  public abstract void evaluateValues_xjal(Object[] values);

  public int execute() {
    checkNotDestroyed();

    if (statement == null) {
      try {
        statement = database.openConnection().prepareStatement(sql);
      } catch (SQLException ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CANNOT_PREPARE_STATEMENT, sql), ex);
      }
    }

    // The same array is reused on every call, so any slot the subclass does not set keeps its
    // value from the previous run.
    evaluateValues_xjal(paramValues);

    int updateCount = 0;
    try {
      for (int i = 0; i < paramValues.length; i++) {
        Object value = paramValues[i];
        // A plain java.util.Date, and also java.sql.Date as a subclass, is passed as a Timestamp
        // so that the time of day reaches the driver.
        if (value instanceof Date && !(value instanceof Timestamp)) {
          value = new Timestamp(((Date) value).getTime());
        }
        // JDBC parameter indices start at 1, so array slot 0 binds to the first placeholder.
        statement.setObject(i + 1, value);
      }
      updateCount += statement.executeUpdate();
    } catch (SQLException ex) {
      throw new RuntimeException(ErrorMessages.INSERT_FAILED, ex);
    }

    return updateCount;
  }
  
  public void finish() {
    if (statement != null) {
      try {
        statement.close();
      } catch (SQLException ex) {
        throw new RuntimeException(ErrorMessages.CANNOT_CLOSE_STATEMENT, ex);
      } finally {
        // Cleared even if close fails, so a later execute() prepares a fresh statement instead of
        // reusing a broken one.
        statement = null;
      }
    }
  }

  @Override
  protected final void onDetach() {
    finish();
    super.onDetach();
  }

  @Override
  protected void onDestroy() {
    finish();
    super.onDestroy();
  }

  @Override
  protected final String describeState() {
    return "Insert";
  }

  @Override
  public String toString() {
    if (displayValues == null || displayValues.length == 0) {
      return sql;
    }
    StringBuilder b = new StringBuilder(sql);
    int offset = 0;
    for (String v : displayValues) {
      // offset is never reset, so each display value replaces the next placeholder after the
      // previous replacement. Skipping past the inserted text keeps a '?' inside a value from
      // being taken as a placeholder. Extra values are ignored, and placeholders left over stay as
      // '?'.
      for (; offset < b.length(); offset++) {
        if (b.charAt(offset) == '?') {
          b.replace(offset, offset + 1, v);
          offset += v.length();
          break;
        }
      }
    }
    return b.toString();
  }

  private void writeObject (ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
    // Only the array length is written, because the values are transient and the subclass fills
    // them again before each run.
    out.writeInt(paramValues.length);
  }

  private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    paramValues = new Object[in.readInt()];
  }

}
