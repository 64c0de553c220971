/*
 * Describes the columns of a loaded table by parallel arrays of names and types, plus index sets
 * marking unique, autoincrement and foreign key columns. Callers ask about a column by its
 * position, and the same position indexes both the name and the type arrays. It also records one
 * optional column to hide, whether the table is editable, and how to find the al_id column by
 * name. withNewColumnNames renames the columns while keeping every other setting.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.util.DatabaseJDBCType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SQLTableStructure {
  /**
   * Stored as the hidden column index when there is no column to hide.
   */
  public static final int INVALID_COLUMN_INDEX = -1;

  private static final String AL_ID_COLUMN = "al_id"; //$NON-NLS-1$

  private final String[] columnNames;
  private final DatabaseJDBCType[] columnTypes;
  private final int[] uniqueColumnIndexes;
  private final int[] autoincrementColumnIndexes;
  private final int[] foreignKeyColumnIndexes;
  /**
   * Either a column position or INVALID_COLUMN_INDEX; hasHiddenColumn tests against the latter.
   */
  private final int columnToHideIndex;
  private final boolean editable;

  public SQLTableStructure(String[] columnNames, DatabaseJDBCType[] columnTypes,
                           int[] uniqueColumnIndexes, int[] autoincrementColumnIndexes,
                           int[] foreignKeyColumnIndexes, int columnToHideIndex, boolean editable) {
    this.columnNames = columnNames;
    this.columnTypes = columnTypes;
    this.uniqueColumnIndexes = uniqueColumnIndexes;
    this.autoincrementColumnIndexes = autoincrementColumnIndexes;
    this.foreignKeyColumnIndexes = foreignKeyColumnIndexes;
    this.columnToHideIndex = columnToHideIndex;
    this.editable = editable;
  }

  /**
   * The same structure with the columns named anew, in the same order (a column renamed in the model).
   */
  public static SQLTableStructure withNewColumnNames(SQLTableStructure structure, List<String> columnNames) {
    // The new structure shares the other arrays with the old one. getColumnCount counts names, so
    // the list needs one name per type for getColumnType to stay in range.
    return new SQLTableStructure(columnNames.toArray(new String[0]), structure.columnTypes, structure.uniqueColumnIndexes,
        structure.autoincrementColumnIndexes, structure.foreignKeyColumnIndexes, structure.columnToHideIndex, structure.editable);
  }

  public List<String> getColumnNames() {
    // Arrays.asList wraps the array itself, and the unmodifiable wrapper blocks writes through the
    // returned list.
    return Collections.unmodifiableList(Arrays.asList(columnNames));
  }

  public List<DatabaseJDBCType> getColumnTypes() {
    return Collections.unmodifiableList(Arrays.asList(columnTypes));
  }

  /**
   * Returns the internal array itself, so changes a caller makes to it alter this structure.
   */
  public int[] getUniqueColumnIndexes() {
    return uniqueColumnIndexes;
  }

  public int[] getAutoincrementColumnIndexes() {
    return autoincrementColumnIndexes;
  }

  public boolean isAutoIncrement(int columnIndex) {
    // Linear scan: with autoincrement indexes {0, 3}, column 3 gives true and column 2 gives
    // false. Out-of-range indexes just give false.
    for (int k = 0; k < autoincrementColumnIndexes.length; k++) {
      if (columnIndex == autoincrementColumnIndexes[k]) {
        return true;
      }
    }

    return false;
  }

  public boolean isUnique(int columnIndex) {
    for (int k = 0; k < uniqueColumnIndexes.length; k++) {
      if (columnIndex == uniqueColumnIndexes[k]) {
        return true;
      }
    }

    return false;
  }

  public boolean isForeignKey(int columnIndex) {
    for (int k = 0; k < foreignKeyColumnIndexes.length; k++) {
      if (columnIndex == foreignKeyColumnIndexes[k]) {
        return true;
      }
    }

    return false;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int columnIndex) {
    return columnNames[columnIndex];
  }

  public DatabaseJDBCType getColumnType(int columnIndex) {
    return columnTypes[columnIndex];
  }

  /**
   * The index of the internal key column al_id that the model database gives its tables, or empty when the
   * table has none.
   */
  public Optional<Integer> getAlIdColumnIndex() {
    for (int i = 0; i < columnNames.length; i++) {
      // The match ignores case, so "AL_ID" also counts, and the first matching column wins.
      if (AL_ID_COLUMN.equalsIgnoreCase(columnNames[i])) {
        return Optional.of(i);
      }
    }
    return Optional.empty();
  }

  public int getColumnToHideIndex() {
    return columnToHideIndex;
  }

  public boolean hasHiddenColumn() {
    // Any value other than -1 counts as hidden, other negative numbers included.
    if (columnToHideIndex != INVALID_COLUMN_INDEX) {
      return true;
    }

    return false;
  }

  public boolean isEditable() {
    return editable;
  }
}
