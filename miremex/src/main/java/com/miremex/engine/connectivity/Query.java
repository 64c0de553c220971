/*
 * Runs a SQL query, or SELECT * over a named table, through a connection from the database. The
 * JDBC statement and result set are wrapped in a StatementRegistry so that detaching or destroying
 * the object can close any that are still open. executeAndMap reads the query result into objects:
 * for each row it asks the codegen hook createNewRowElementInstance_xjal for a new object, sets
 * its public fields from the mapped columns by reflection, and hands it to
 * registerNewRowElement_xjal. Both hooks throw in this class, so mapping works only through a
 * subclass that overrides them, and only when a column mapping was supplied.
 */
package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.sql.StatementRegistry;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

@Deprecated
public class Query extends DatabaseAccessor {
  
  private static final long serialVersionUID = 2567065370794191010L;

  private final String sql;
  /**
   * Each entry holds a variable name at index 0 and a column name at index 1. A null value means
   * the query has no mapping, and executeAndMap then refuses to run.
   */
  private final String[][] columnMappings;
  /**
   * Tracks the statements and result sets opened by execute() so that release() can close them
   * all.
   */
  private final StatementRegistry resources = new StatementRegistry();

  /**
   * Built on the first toString() call and reused after that. It is transient, so it is built
   * again after deserialization.
   */
  private transient String description = null;

  public Query(String name, Database dbms, boolean isTableName, String queryOrTableName) {
    this(name, dbms, isTableName, queryOrTableName, null);
  }

  public Query(String name, Database dbms, boolean isTableName, String queryOrTableName, String[][] mapping) {
    super(name, dbms, true);
    checkAccess();

    if (queryOrTableName == null || queryOrTableName.length() == 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(
              isTableName ? ErrorMessages.QUERY_TABLE_NAME_EMPTY : ErrorMessages.QUERY_TEXT_EMPTY, name));
    }
    // When isTableName is false, the text is used as the full SQL query without change.
    this.sql = isTableName ? "SELECT * FROM " + queryOrTableName : queryOrTableName;
    this.columnMappings = mapping;
  }

  @MireMexInternalCodegenAPI
  public Object createNewRowElementInstance_xjal() {
    // Reached when executeAndMap runs on a class that does not override this hook. The outer catch
    // there wraps the exception as a mapping failure.
    throw new UnsupportedOperationException();
  }

  @MireMexInternalCodegenAPI
  public void registerNewRowElement_xjal(Object newRowElement, boolean existInDB) {
    throw new UnsupportedOperationException();
  }

  public final ResultSet execute() {
    checkNotDestroyed();
    try {
      java.sql.Statement jdbcStmt = database.openConnection().createStatement();
      Statement stmt = resources.wrapStatement(jdbcStmt, false);
      ResultSet rs = resources.wrapResultSet(stmt, jdbcStmt.executeQuery(sql), true);
      return rs;
    } catch (SQLException exc) {
      throw new RuntimeException(ErrorMessages.QUERY_FAILED, exc);
    }
  }

  public final int executeAndMap() {
    return executeAndMap(true);
  }

  @SuppressWarnings("unchecked")
  public final int executeAndMap(boolean importToCollection) {
    if (this.columnMappings == null) {
      throw new UnsupportedOperationException(ErrorMessages.QUERY_MAPPING_UNDEFINED);
    }

    checkNotDestroyed();
    int counter = 0;
    // Try-with-resources closes the result set when mapping ends, whether normally or by
    // exception.
    try (ResultSet rs = execute()) {

      // Reorder mapping with respect to current column order.
      // For each element of 'columnMappings' there may be several variables registered.
      SortedMap<Integer, List<String>> sortedColumnMapping = new TreeMap<Integer, List<String>>();
      // Maps each result column index to the variables filled from it. The TreeMap keeps columns
      // in rising index order, and one column may feed several variables. Example: mappings
      // {x,"B"}, {y,"a"}, {z,"b"} over columns A, B give {1:[y], 2:[x, z]}.
      for (String[] mapping : columnMappings) {
        String varName = mapping[0];
        String columnName = mapping[1];
        boolean columnFound = false;

        for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
          String fileColumnName = rs.getMetaData().getColumnLabel(c);
          // Only the first matching column is used. Oracle uses the case-sensitive matchesColumn
          // rule; every other setting compares labels ignoring case.
          if ((database.queryProcessing != CustomSQLQueryProcessingEnum.ORACLE
                  && columnName.equalsIgnoreCase(fileColumnName))
                  || (database.queryProcessing == CustomSQLQueryProcessingEnum.ORACLE
                  && matchesColumn(columnName, fileColumnName))) {
            columnFound = true;
            Integer v = Integer.valueOf(c);
            List<String> list = sortedColumnMapping.get(v);
            if (list == null) {
              list = new ArrayList<String>(1);
              sortedColumnMapping.put(v, list);
            }
            list.add(varName);
            break;
          }
        }

        // A missing column stops the method before any row is read. The outer catch wraps this
        // exception as well.
        if (!columnFound) {
          throw new RuntimeException(SharedUtils.formatSafe(
                  ErrorMessages.MAPPED_COLUMN_NOT_FOUND, columnName, varName));
        }
      }

      // Turns the sorted map into parallel arrays, so that index i pairs a column number with the
      // variables filled from it.
      int mappedColumns[] = new int[sortedColumnMapping.size()];
      final String[][] mappedVariables = new String[sortedColumnMapping.size()][];
      int idx = 0;
      for (Map.Entry<Integer, List<String>> e : sortedColumnMapping.entrySet()) {
        mappedColumns[idx] = e.getKey().intValue();
        List<String> varList = e.getValue();
        mappedVariables[idx] = varList.toArray(new String[varList.size()]);
        idx++;
      }
      // Looked up by variable name on the first row's class. getField finds only public fields,
      // and the cache assumes every row object has the same class.
      Map<String, Field> fieldsCache = new HashMap<String, Field>();

      while (rs.next()) {
        // import data
        Object newRowElement = createNewRowElementInstance_xjal();
        for (int i = 0; i < mappedColumns.length; i++) {
          int col = mappedColumns[i];
          Object columnData = null;
          // While false, the column has not been read for this row. The first variable reads it in
          // step 1 or 2 and sets the flag. Later variables on the same column skip to step 3 and
          // convert the value already read. Example: a column read as Integer 5 for an int field
          // then gives the String field "5".
          boolean numbersAfterStringConversion = false;
          for (String varName : mappedVariables[i]) {
            Field field = fieldsCache.get(varName);
            if (field == null) {
              field = newRowElement.getClass().getField(varName);
              fieldsCache.put(varName, field);
            }
            Class<?> cls = field.getType();

            // 1. Try to get Number from database and deliver to appropriate kind of Number
            if (!numbersAfterStringConversion && (Number.class.isAssignableFrom(cls) || cls.isPrimitive())) {
              numbersAfterStringConversion = true;
              if (Double.class.equals(cls) || Double.TYPE.equals(cls)) {
                columnData = Double.valueOf(rs.getDouble(col));
              } else if (Integer.class.equals(cls) || Integer.TYPE.equals(cls)) {
                columnData = Integer.valueOf(rs.getInt(col));
              } else if (Long.class.equals(cls) || Long.TYPE.equals(cls)) {
                columnData = Long.valueOf(rs.getLong(col));
              } else if (Float.class.equals(cls) || Float.TYPE.equals(cls)) {
                columnData = Float.valueOf(rs.getFloat(col));
              } else if (Short.class.equals(cls) || Short.TYPE.equals(cls)) {
                columnData = Short.valueOf(rs.getShort(col));
              } else if (Byte.class.equals(cls) || Byte.TYPE.equals(cls)) {
                columnData = Byte.valueOf(rs.getByte(col));
              } else {
                numbersAfterStringConversion = false;
              }
            }

            // 2. Try to get data with appropriate JDBC methods for appropriate classes
            if (!numbersAfterStringConversion) {
              numbersAfterStringConversion = true;
              if (String.class.equals(cls)) {
                columnData = rs.getString(col);
              } else if (java.util.Date.class.equals(cls)) {
                try {
                  // For SQL NULL, getTimestamp returns null and ts.getTime() throws. The catch
                  // then falls back to getDate, which sets null for a null date.
                  Timestamp ts = rs.getTimestamp(col);
                  columnData = new Date(ts.getTime());
                } catch (Exception e) {
                  java.sql.Date date = rs.getDate(col);
                  columnData = date != null ? new Date(date.getTime()) : null;
                }
              } else if (Boolean.class.equals(cls) || Boolean.TYPE.equals(cls)) {
                columnData = Boolean.valueOf(rs.getBoolean(col));
              } else if (Character.class.equals(cls) || Character.TYPE.equals(cls)) {
                // The databases often treat chars as strings
                String str = rs.getString(col);
                // A null or empty string gives null rather than a character.
                columnData = str != null && str.length() > 0 ? Character.valueOf(str.charAt(0))
                        : null;
              } else {
                columnData = rs.getObject(col);
              }
            } else {
              // 3. Deliver the data obtained in a previous step to the class of this variable:
              // 3.1. Convert data to String if needed
              // 3.2. Deliver String to desired kind of Number if needed
              // This is sometimes needed when people have digits saved in string fields.
              if (String.class.equals(cls)
                      && (columnData != null && !String.class.equals(columnData.getClass()))) {
                columnData = String.valueOf(columnData);
              } else if (Number.class.isAssignableFrom(cls) || cls.isPrimitive()) {
                // columnData should already assume the suitable class if the database is not
                // strange, so this step is more for "exotic" classes
                String val;
                // A string that does not parse throws NumberFormatException, which ends the whole
                // mapping through the outer catch.
                if (columnData instanceof String) {
                  val = (String) columnData;
                  if (Double.class.equals(cls) || Double.TYPE.equals(cls)) {
                    columnData = Double.valueOf(val);
                  } else if (Integer.class.equals(cls) || Integer.TYPE.equals(cls)) {
                    columnData = Integer.valueOf(val);
                  } else if (Long.class.equals(cls) || Long.TYPE.equals(cls)) {
                    columnData = Long.valueOf(val);
                  } else if (Float.class.equals(cls) || Float.TYPE.equals(cls)) {
                    columnData = Float.valueOf(val);
                  } else if (Short.class.equals(cls) || Short.TYPE.equals(cls)) {
                    columnData = Short.valueOf(val);
                  } else if (Byte.class.equals(cls) || Byte.TYPE.equals(cls)) {
                    columnData = Byte.valueOf(val);
                  }
                } else if (columnData instanceof Number) {
                  // Values are widened or narrowed through the Number accessors; for example,
                  // Double 3.7 put into an int field becomes 3.
                  Number num = (Number) columnData;
                  if (Double.class.equals(cls) || Double.TYPE.equals(cls)) {
                    columnData = Double.valueOf(num.doubleValue());
                  } else if (Integer.class.equals(cls) || Integer.TYPE.equals(cls)) {
                    columnData = Integer.valueOf(num.intValue());
                  } else if (Long.class.equals(cls) || Long.TYPE.equals(cls)) {
                    columnData = Long.valueOf(num.longValue());
                  } else if (Float.class.equals(cls) || Float.TYPE.equals(cls)) {
                    columnData = Float.valueOf(num.floatValue());
                  } else if (Short.class.equals(cls) || Short.TYPE.equals(cls)) {
                    columnData = Short.valueOf(num.shortValue());
                  } else if (Byte.class.equals(cls) || Byte.TYPE.equals(cls)) {
                    columnData = Byte.valueOf(num.byteValue());
                  }
                }
              }
            }
            field.set(newRowElement, columnData);
          }
        }
        // register imported row element object
        registerNewRowElement_xjal(newRowElement, importToCollection);
        counter++;
      }
    } catch (Exception e) {
      throw new RuntimeException(ErrorMessages.QUERY_MAPPING_FAILED, e);
    }

    return counter;
  }

  @Override
  protected final void onDetach() {
    release();
    super.onDetach();
  }

  private void release() {
    resources.closeAll();
  }

  @Override
  protected final void onDestroy() {
    release();
    super.onDestroy();
  }
 
  @Override
  protected final String describeState() {
    return "Query";
  }

  @Override
  public String toString() {
    if (description == null) {
      if (this.columnMappings != null) {
        StringBuilder b = new StringBuilder(sql);
        b.append(ExceptionFactory.LINE_SEPARATOR);
        b.append(ErrorMessages.QUERY_MAPPING_HEADER);
        b.append(ExceptionFactory.LINE_SEPARATOR);
        for (String[] s : columnMappings) {
          // Each mapping appears as a tab-indented line, for example x <- B.
          b.append('\t').append(s[0]).append(" <- ").append(s[1]).append(ExceptionFactory.LINE_SEPARATOR);
        }
        description = b.toString();
      } else {
        description = sql;
      }
    }
    return description;
  }
  
  /**
   * Returns whether string pattern can be used as column name for column name extracted from DB.
   * @param pattern pattern
   * @param name actual column name
   * @return whether the pattern matches actual column name
   */
  private boolean matchesColumn(final String pattern, final String name) {
    // basically, column name can be like this: "COLUMN" (if it was created by this way)
    // or like this: COLUMN (if it was set up by using uppercase letters)
    // values returned by getColumnName() always is a string (without quotes)
    // and sql query to get data can contain column name in both forms:
    // "COLUMN", "column", "Column", etc. because column names are case-insensitive
    // for skipping this insensitiveness we should check query string
    if (pattern.contains("\"")) {
      // A quoted pattern must match exactly once its quotes are removed, so "\"MyCol\"" matches
      // only MyCol.
      return pattern.replace("\"", "").equals(name);
    }

    // An unquoted pattern is uppercased first, so col and Col both match the column label COL.
    return pattern.toUpperCase().equals(name);
  }
}
