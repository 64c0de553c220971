package com.miremex.engine;

import com.miremex.engine.analysis.BasicDataSet;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.Histogram2DData;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.StatisticsContinuous;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.database.CodeValueExecutor;
import com.miremex.engine.database.DeleteQuery;
import com.miremex.engine.database.InsertQuery;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.ModelDBConnectivity;
import com.miremex.engine.database.ModelDatabase;
import com.miremex.engine.database.QuerySupport;
import com.miremex.engine.database.SelectQuery;
import com.miremex.engine.database.TableElementDatabaseBuilder;
import com.miremex.engine.database.UpdateQuery;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.MarkupSegmentArcDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.elements.MarkupSegmentLineDescriptor;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gui.ConsoleItemPrintStream;
import com.miremex.engine.internal.CalendarDefaults;
import com.miremex.engine.internal.EngineBootstrap;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.ReportLabels;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.results.DoubleArrayResultReader;
import com.miremex.engine.internal.results.IntArrayResultReader;
import com.miremex.engine.internal.results.TableFunctionResultReader;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.UtilitiesColor;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.RelationalPathBase;

import lombok.SneakyThrows;

import java.awt.Color;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.geom.Line2D;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * This class provides common API for MireMex models:
 * <ul>
 * <li>Time manipulations</li>
 * <li>Database access and Query\SQL Query building</li>
 * <li>Random numbers generation</li>
 * <li>Math functions</li>
 * <li>Extended String class</li>
 * <li>Formatting of common data types</li>
 * </ul>
 */
public abstract class Utilities extends Presentable implements AgentConstants, EnvironmentConstants, UtilitiesMath, UtilitiesRandom,
    UtilitiesString, CodeValueExecutor {

  static {
    // Static initializers run in textual order, so this bootstrap completes before the static
    // fields below, including those read from ErrorMessages, are initialized.
    EngineBootstrap.initialize();
  }

  private static final long serialVersionUID = 6314369142765963867L;

  /**
   * Day numbers follow java.util.Calendar, SUNDAY = 1 through SATURDAY = 7, matching what
   * getDayOfWeek returns.
   */
  public static final int SUNDAY = 1;
  public static final int MONDAY = 2;
  public static final int TUESDAY = 3;
  public static final int WEDNESDAY = 4;
  public static final int THURSDAY = 5;
  public static final int FRIDAY = 6;
  public static final int SATURDAY = 7;

  /**
   * Months are zero-based like Calendar.MONTH, so JANUARY is 0 and DECEMBER is 11; pass these
   * values, not 1..12, to toDate, and compare getMonth results against them.
   */
  public static final int JANUARY = 0;
  public static final int FEBRUARY = 1;
  public static final int MARCH = 2;
  public static final int APRIL = 3;
  public static final int MAY = 4;
  public static final int JUNE = 5;
  public static final int JULY = 6;
  public static final int AUGUST = 7;
  public static final int SEPTEMBER = 8;
  public static final int OCTOBER = 9;
  public static final int NOVEMBER = 10;
  public static final int DECEMBER = 11;
  /**
   * 12 matches Calendar.UNDECIMBER, the thirteenth month of lunar calendars; a Gregorian calendar
   * never returns it.
   */
  @MireMexLegacyAPI
  public static final int UNDECIMBER = 12;

  /**
   * Same values as Calendar.AM and Calendar.PM, as returned by getAmPm.
   */
  public static final int AM = 0;
  public static final int PM = 1;

  /*
   * Per-thread calendar reused by the date helpers.
   */
  private static final ThreadLocal<Calendar> calendars =
      new ThreadLocal<Calendar>() {
        // A Calendar is mutable and must not be shared between threads, so each thread has its
        // own. Every helper sets the time or fields before reading, so nothing may be expected to
        // carry over between calls.
        protected Calendar createCalendar() {
          return Calendar.getInstance(CalendarDefaults.DEFAULT);
        }
        // Runs on a thread's first get(); that thread then gets the same instance on every later
        // call.
        @Override protected Calendar initialValue() {
          return createCalendar();
        }
      };

  /*
   * Arguments for the error messages of the field aggregation helpers.
   */
  private static final String sumLabel = new LongArrayStringDecoder(new long[]{-1348470791191181174L, 5056880621441319286L}).toString();
  private static final String averageLabel = new LongArrayStringDecoder(new long[]{-7512759078756054843L, -6548086487472722159L,
      2668547618284318878L}).toString();
  private static final String minLabel = new LongArrayStringDecoder(new long[]{-5886038767672458294L, 2754145527232661093L}).toString();
  private static final String maxLabel = new LongArrayStringDecoder(new long[]{6002575339231651258L, 6580841883064224297L}).toString();
  private static final String countLabel = new LongArrayStringDecoder(new long[]{-4267669567651286427L, -4528397926041040977L}).toString();

  /**
   * Fixed lengths in milliseconds: MONTH is 30 days (30 × 86400000) and YEAR is 365 days, so they
   * never follow real month or leap-year lengths.
   */
  @MireMexLegacyAPI
  public static final long TIME_UNIT_MILLISECOND = 1L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_SECOND = 1000L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_MINUTE = 60000L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_HOUR = 3600000L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_DAY = 86400000L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_WEEK = 604800000L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_MONTH = 2592000000L;
  @MireMexLegacyAPI
  public static final long TIME_UNIT_YEAR = 31536000000L;

  public static final LengthUnits LENGTH_UNIT_CENTIMETER = LengthUnits.CENTIMETER;
  public static final LengthUnits LENGTH_UNIT_INCH = LengthUnits.INCH;
  public static final LengthUnits LENGTH_UNIT_METER = LengthUnits.METER;
  public static final LengthUnits LENGTH_UNIT_FOOT = LengthUnits.FOOT;
  public static final LengthUnits LENGTH_UNIT_KILOMETER = LengthUnits.KILOMETER;
  public static final LengthUnits LENGTH_UNIT_MILE = LengthUnits.MILE;

  /**
   * One formatter shared by formatLatitude and formatLongitude. NumberFormat.getNumberInstance
   * uses the default locale at class load, so the decimal separator follows that locale.
   */
  private static final NumberFormat minuteSecondFormat = NumberFormat.getNumberInstance();

  static {
    // At least two integer digits and at most one fraction digit, so 7.46 seconds prints as "07.5"
    // and 0 prints as "00".
    minuteSecondFormat.setMinimumIntegerDigits(2);
    minuteSecondFormat.setMaximumFractionDigits(1);
  }

  /**
   * Names are split on '|' and ordered clockwise from north; the label and step fields below index
   * into this array by fractions of its length.
   */
  private static final String[] headingNames =
      ErrorMessages.baseHeadingNames != null ? ErrorMessages.baseHeadingNames.split("\\|") : null;

  static {
    // A missing resource or a count other than 16 or 32 aborts class initialization here, before
    // the heading fields below are computed from the length.
    if (headingNames == null || headingNames.length != 32 && headingNames.length != 16) {
      throw new IllegalStateException(SharedUtils.formatSafe(
          "Error in resources: baseHeadingNames should have 32 or 16 |-separated rhumb names. Current value is \"%s\"",
          ErrorMessages.baseHeadingNames));
    }
  }

  /**
   * Sector width: 22.5° for 16 names and 11.25° for 32. halfHeadingStep shifts the sector borders
   * so each name covers ±half a sector.
   */
  private static final double headingStep = 360.0 / headingNames.length;
  private static final double halfHeadingStep = 180.0 / headingNames.length;
  private static final String northLabel = headingNames[0];
  /**
   * With 16 names, east, south and west sit at indexes 4, 8 and 12; with 32 names, at 8, 16 and
   * 24.
   */
  private static final String eastLabel = headingNames[headingNames.length / 4];
  private static final String southLabel = headingNames[headingNames.length / 2];
  private static final String westLabel = headingNames[3 * headingNames.length / 4];
  private static final String degreeSign = "\u00b0";

  /**
   * Creates a runtime error with the given message and no specified cause.
   * @param message {@link String} exception message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public RuntimeException error(String message) {
    return error((Throwable) null, message);
  }

  /**
   * Creates a runtime error with the given formatted message and no specified cause.
   * @param message {@link String} exception message pattern.
   * @param args arguments substituted into the message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public RuntimeException error(String message, Object... args) {
    return error(UtilitiesError.formatSafe(message, args));
  }

  /**
   * Creates a runtime error with the given message and no specified cause. It is considered to be a user error in the model.
   * @param message {@link String} exception message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public RuntimeException errorInModel(String message) {
    return errorInModel((Throwable) null, message);
  }

  /**
   * Creates a runtime error with the given formatted message and no specified cause.
   * @param message {@link String} exception message pattern.
   * @param args arguments substituted into the message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public RuntimeException errorInModel(String message, Object... args) {
    return errorInModel(SharedUtils.formatSafe(message, args));
  }

  /**
   * Creates a runtime error with the given {@code cause} and {@code msg}.
   * @param cause The cause for the error
   * @param msg {@link String} exception message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public abstract RuntimeException error(Throwable cause, String msg);

  /**
   * Creates a runtime error with the given {@code cause} and formatted {@code msg}.
   * @param cause The cause for the error
   * @param msg {@link String} exception message pattern.
   * @param msgArgs arguments substituted into the message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public RuntimeException error(Throwable cause, String msg, Object... msgArgs) {
    return error(cause, SharedUtils.formatSafe(msg, msgArgs));
  }

  /**
   * Creates a runtime error with the given {@code cause} and {@code msg}. It is considered to be a user error in the model.
   * @param cause The cause for the error
   * @param msg {@link String} exception message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public abstract RuntimeException errorInModel(Throwable cause, String msg);

  /**
   * Creates a runtime error with the formatted {@code msg}.
   * @param cause The cause for the error
   * @param msg {@link String} exception message pattern.
   * @param msgArgs arguments substituted into the message.
   * @return RuntimeException instance that will be thrown in the model
   */
  public RuntimeException errorInModel(Throwable cause, String msg, Object... msgArgs) {
    return errorInModel(cause, SharedUtils.formatSafe(msg, msgArgs));
  }

  /**
   * Reports a warning message.
   * @param message {@link String} warning message.
   */
  public abstract void warning(String message);

  /**
   * Reports a formatted warning message.
   * @param message {@link String} warning message pattern.
   * @param args arguments substituted into the message.
   */
  public abstract void warning(String message, Object... args);

  private ModelDatabase getModelDatabase() {
    return getEngine().getModelDatabase();
  }

  private QuerySupport getQuerySupport() {
    return getEngine().getModelDatabase().getQuerySupport();
  }

  /**
   * Creates the new {@link SelectQuery} instance.
   * @param tableExpression - database table.
   * @return generated SelectQuery instance. See {@link com.querydsl.sql.dml.AbstractSQLQuery}.
   */
  public SelectQuery selectFrom(RelationalPathBase<?> tableExpression) {
    return new SelectQuery(getModelDatabase(), tableExpression, this);
  }

  /**
   * Creates the new {@link InsertQuery} instance.
   * @param insertTable - database table.
   * @return generated InsertQuery instance. See {@link com.querydsl.sql.dml.AbstractSQLUpsertClause}.
   */
  public InsertQuery insertInto(RelationalPathBase<?> insertTable) {
    // Write queries need the model database to be a ModelDBConnectivity; any other implementation
    // fails here with a ClassCastException.
    return new InsertQuery((ModelDBConnectivity) getModelDatabase(), (RelationalPath) insertTable);
  }

  /**
   * Creates the new {@link DeleteQuery} instance.
   * @param deleteTable database table.
   * @return generated DeleteQuery instance. See {@link com.querydsl.sql.dml.AbstractSQLDeleteQuery}.
   */
  public DeleteQuery deleteFrom(RelationalPathBase<?> deleteTable) {
    return new DeleteQuery((ModelDBConnectivity) getModelDatabase(), (RelationalPath) deleteTable);
  }

  /**
   * Creates the new {@link UpdateQuery} instance.
   * @param updateTable - database table.
   * @return generated UpdateQuery instance. See {@link com.querydsl.sql.dml.AbstractSQLUpdateClause}.
   */
  public UpdateQuery update(RelationalPathBase<?> updateTable) {
    return new UpdateQuery((ModelDBConnectivity) getModelDatabase(), (RelationalPath) updateTable);
  }

  /**
   * Checks whether the given logging setting should be redirected to the database.
   * @param loggingType {@link LoggingType} enumeration representing an Experiment logging setting such as statistics, datasets,
   *     histograms or trace.
   * @return <code>true</code> if the given logging setting is redirected to the database,
   *     <code>false</code> otherwise.
   */
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(LoggingType loggingType) {
    // Delegates so subclasses can override isLoggingClassToDB; the base class answers true for
    // every type.
    return this.isLoggingClassToDB(loggingType);
  }

  /**
   * Checks whether the given logging setting should be redirected to the database.
   * @param loggingType {@link LoggingType} enumeration representing an Experiment logging setting such as statistics, datasets,
   *     histograms or trace.
   * @return always <code>true</code> here.
   */
  @MireMexInternalAPI
  public boolean isLoggingClassToDB(LoggingType loggingType) {
    return true;
  }

  /**
   * Checks whether result of select query has any rows.
   * @param selectSql {@link String} valid SQL select query.
   * @param params query parameters.
   * @return <code>true</code> if result of select query has at least one row, <code>false</code> otherwise.
   */
  public boolean selectExists(String selectSql, Object... params) {
    return this.selectExists(true, selectSql, params);
  }

  /**
   * Checks whether result of select query has any rows.
   * @param buildParameters query build flag passed to the query support.
   * @param selectQuery {@link String} valid SQL select query.
   * @param queryParams query parameters.
   * @return <code>true</code> if result of select query has at least one row, <code>false</code> otherwise.
   */
  public boolean selectExists(boolean buildParameters, String selectQuery, Object... queryParams) {
    return this.getQuerySupport().selectExists(buildParameters, selectQuery, queryParams);
  }

  /**
   * Selects the first value of single entity select query.
   * @param selectSql {@link String} single-column select query.
   * @param params query parameters.
   * @return first value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectFirstValue(String selectSql, Object... params) {
    return selectFirstValue(true, selectSql, params);
  }

  /**
   * Selects unique value of single entity select query.
   * @param selectSql {@link String} single-column select query.
   * @param params query parameters.
   * @return unique value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectUniqueValue(String selectSql, Object... params) {
    return selectUniqueValue(true, selectSql, params);
  }

  /**
   * Selects the first value of single entity select query.
   * @param resultClass query result class.
   * @param selectSql {@link String} single-column select query.
   * @param params query parameters.
   * @return first value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectFirstValue(Class<T> resultClass, String selectSql, Object... params) {
    return selectFirstValue(true, resultClass, selectSql, params);
  }

  /**
   * Selects unique value of single entity select query.
   * @param resultClass query result class.
   * @param selectSql {@link String} single-column select query.
   * @param params query parameters.
   * @return unique value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectUniqueValue(Class<T> resultClass, String selectSql, Object... params) {
    return selectUniqueValue(true, resultClass, selectSql, params);
  }

  /**
   * Selects the first value of single entity select query.
   * @param buildParameters query build flag passed to the query support.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return first value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectFirstValue(boolean buildParameters, String selectQuery, Object... queryParams) {
    return (T) getResult(buildParameters, false /*unique*/, Object.class /*resultClass*/, selectQuery, queryParams);
  }

  /**
   * Selects unique value of single entity select query.
   * @param buildParameters query build flag passed to the query support.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return unique value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectUniqueValue(boolean buildParameters, String selectQuery, Object... queryParams) {
    return (T) getResult(buildParameters, true /*unique*/, Object.class /*resultClass*/, selectQuery, queryParams);
  }

  /**
   * Selects the first value of single entity select query.
   * @param buildParameters query build flag passed to the query support.
   * @param resultClass result class.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return first value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectFirstValue(boolean buildParameters, Class<T> resultClass, String selectQuery, Object... queryParams) {
    return getResult(buildParameters, false /*unique*/, resultClass, selectQuery, queryParams);
  }

  /**
   * Selects unique value of single entity select query.
   * @param buildParameters query build flag passed to the query support.
   * @param resultClass unique value class.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return unique value of single entity select query.
   * @param <T> type of query result entry.
   */
  public <T> T selectUniqueValue(boolean buildParameters, Class<T> resultClass, String selectQuery, Object... queryParams) {
    return getResult(buildParameters, true /*unique*/, resultClass, selectQuery, queryParams);
  }

  /**
   * Fetches the value of single entity select query.
   * @param buildParameters query build flag passed to the query support.
   * @param shouldBeUnique <code>true</code> if the result is expected to be unique, <code>false</code> if it is to be treated as the
   *     first one.
   * @param resultClass result class.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return value of single entity select query.
   * @param <T> type of query result entry.
   */
  @MireMexInternalAPI
  public <T> T getResult(boolean buildParameters, boolean shouldBeUnique, Class<T> resultClass, String selectQuery, Object... queryParams) {
    return this.getQuerySupport().fetchResult(buildParameters, shouldBeUnique, resultClass, selectQuery, queryParams);
  }

  /**
   * Selects List of single column rows from database.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return List of single column rows from database.
   */
  public <T> List<T> selectValues(String selectQuery, Object... queryParams) {
    return (List<T>) this.selectValues(Object.class, selectQuery, queryParams);
  }

  /**
   * Selects List of single column rows from database.
   * @param elementClass the type of the elements
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return List of single column rows from database.
   */
  public <T> List<T> selectValues(Class<T> elementClass, String selectQuery, Object... queryParams) {
    return this.getQuerySupport().selectValues(elementClass, selectQuery, queryParams);
  }

  /**
   * Selects the array of database rows (returns data from a single-column) as {@link Double} values.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return array of database rows (returns data from a single-column).
   */
  public double[] selectArrayOfDouble(String selectQuery, Object... queryParams) {
    return DoubleArrayResultReader.INSTANCE.read(selectResultSet(selectQuery, queryParams));
  }

  /**
   * Selects the array of database rows (returns data from a single-column) as {@link Integer} values.
   * @param selectQuery {@link String} single-column select query.
   * @param queryParams query parameters.
   * @return array of database rows (returns data from a single-column).
   */
  public int[] selectArrayOfInt(String selectQuery, Object... queryParams) {
    return IntArrayResultReader.INSTANCE.read(selectResultSet(selectQuery, queryParams));
  }

  /**
   * Executes the given query to fetch an underlying {@link java.sql.ResultSet}. It is programmer's responsibility to
   * {@link ResultSet#close() close} the result set.
   * @param selectQuery {@link String} select query.
   * @param queryParams query parameters.
   * @return database rows.
   */
  public ResultSet selectResultSet(String selectQuery, Object... queryParams) {
    try {
      // The PreparedStatement is not closed here; the caller owns the returned result set and must
      // close it.
      return getModelDatabase().wrapResultSet(prepareStatement(selectQuery, queryParams).executeQuery());
    } catch (SQLException e) {
      throw error(e, ErrorMessages.selectError);
    }
  }

  /**
   * Executes the given statement for each selected row
   * @param selectQuery {@link String} - select query.
   * @param queryParams query parameters
   * @return number if processed rows
   */
  @SneakyThrows
  public int selectAndDoForEach(Consumer<ResultSet> action, String selectQuery, Object... queryParams) {

    int processedRows = 0;

    // try-with-resources closes the result set even when the action throws; the count includes
    // only rows whose action completed.
    try (ResultSet rs = this.selectResultSet(selectQuery, queryParams)) {
      while (rs.next()) {
        action.accept(rs);
        processedRows++;
      }
    }

    return processedRows;
  }

  /**
   * Executes the given <code>query</code> statement.
   *
   * @param query {@link String} sql query.
   * @param parameters query parameters.
   * @return number of affected rows.
   */
  @SneakyThrows
  public int executeStatement(String query, Object... parameters) {
    try {
      // try-with-resources closes the statement after executeUpdate or after a failure.
      try (PreparedStatement ps = getModelDatabase().getConnection().prepareStatement(query)) {
        for (int i = 0; i < parameters.length; i++) {
          // JDBC parameter indexes are 1-based, hence i + 1. Each value goes through castToDB
          // inside sqlSetObject.
          sqlSetObject(ps, i + 1, parameters[i]);
        }
        return ps.executeUpdate();
      }
    } catch (SQLException e) {
      throw error(e, ErrorMessages.statementError);
    }
  }

  public TableFunction selectTableFunction(final TableFunction tableFunction, final String selectQuery, final Object... queryParams) {
    return new TableFunctionResultReader(tableFunction).read(selectResultSet(selectQuery, queryParams));
  }

  /**
   * Returns direct access to the data base connection.
   * Can be used to perform operations specific to a particular SQL RDBS provider.
   * @return {@link java.sql.Connection} database connection instance
   */
  public Connection getDatabaseConnection() {
    return this.getModelDatabase().getConnection();
  }

  /**
   * Creates {@link TableElementDatabaseBuilder}.
   * @return newly created {@link TableElementDatabaseBuilder}.
   */
  @MireMexInternalAPI
  public TableElementDatabaseBuilder createTableElementDatabaseBuilder() {
    return new TableElementDatabaseBuilder(this);
  }

  /**
   * Sets the value of the designated parameter with the given object. The given Java object is converted with
   * {@link QuerySupport#castToDB(Object)} before being sent to the database.
   * @param preparedStatement {@link PreparedStatement} JDBC statement.
   * @param idx position of the parameter starting from 1.
   * @param value to be set for the query parameter.
   *
   * @deprecated use {@link QuerySupport#castToDB(Object)} instead
   */
  @Deprecated
  public void sqlSetObject(PreparedStatement preparedStatement, int idx, Object value) {
    try {
      // idx is 1-based, as JDBC requires.
      preparedStatement.setObject(idx, QuerySupport.castToDB(value));
    } catch (SQLException e) {
      throw error(e, ErrorMessages.statementError);
    }
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object.
   * @param resultSet {@link java.sql.ResultSet} JDBC result set.
   * @param columnLabel the label of the column.
   * @param expectedResultType class of expected column value.
   * @return the column value
   *
   * @deprecated use {@link QuerySupport#castFromDB(Object, Class)} instead
   */
  @Deprecated
  public <T> T sqlGetObject(java.sql.ResultSet resultSet, String columnLabel, Class<T> expectedResultType) {
    try {
      return QuerySupport.castFromDB(resultSet.getObject(columnLabel), expectedResultType);
    } catch (SQLException e) {
      throw error(e, ErrorMessages.selectError);
    }
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object.
   * @param resultSet {@link ResultSet} wrapped JDBC result set.
   * @param columnLabel the label of the column.
   * @param expectedResultType class of expected column value.
   * @return the column value
   *
   * @deprecated use {@link #sqlGetObject(java.sql.ResultSet, String, Class)} instead
   */
  @Deprecated
  public <T> T sqlGetObject(ResultSet resultSet, String columnLabel, Class<T> expectedResultType) {
    return this.sqlGetObject(resultSet.getSQLResultSet(), columnLabel, expectedResultType);
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object.
   * @param resultSet {@link java.sql.ResultSet} JDBC result set.
   * @param index of the column.
   * @param expectedResultType class of expected column value.
   * @return the column value
   *
   * @deprecated use {@link QuerySupport#castFromDB(Object, Class)} instead
   */
  @Deprecated
  public <T> T sqlGetObject(java.sql.ResultSet resultSet, int index, Class<T> expectedResultType) {
    try {
      return QuerySupport.castFromDB(resultSet.getObject(index), expectedResultType);
    } catch (SQLException e) {
      throw error(e, ErrorMessages.selectError);
    }
  }

  /**
   * Retrieves the value of the designated column in the current row of this ResultSet object.
   * @param resultSet {@link ResultSet} wrapped JDBC result set.
   * @param index of the column.
   * @param expectedResultType class of expected column value.
   * @return the column value
   *
   * @deprecated use {@link #sqlGetObject(java.sql.ResultSet, int, Class)} instead
   */
  @Deprecated
  public <T> T sqlGetObject(ResultSet resultSet, int index, Class<T> expectedResultType) {
    return this.sqlGetObject(resultSet.getSQLResultSet(), index, expectedResultType);
  }

  /**
   * Creates a {@link PreparedStatement} object for sending parameterized SQL statements to the database.
   *
   * @param selectQuery an SQL statement.
   * @param queryParams query parameters.
   * @return a new PreparedStatement object containing the SQL statement.
   * @throws SQLException if a database access error occurs.
   */
  @Deprecated
  public PreparedStatement prepareStatement(String selectQuery, Object... queryParams) throws SQLException {
    return getQuerySupport().prepareStatement(selectQuery, queryParams);
  }

  /**
   * Converts the entity to the specified result class.
   * @param entity entity for which type conversion is necessary.
   * @param resultClass the required type of the return value.
   * @return entity converted to the specified type.
   *
   * @deprecated use {@link QuerySupport#castFromDB(Object, Class)}  instead
   */
  @Deprecated
  @MireMexInternalAPI
  public <RT> RT castTypes(Object entity, Class<RT> resultClass) {
    return QuerySupport.castFromDB(entity, resultClass);
  }

  /**
   * Adjusts the input object so it could be used in JDBC prepared statements.
   * @param value The original value to be set to the JDBC prepared statement
   * @return The suggested value to use instead
   *
   * @deprecated use {@link QuerySupport#castToDB(Object)} instead
   */
  @Deprecated
  public static Object castTypesBack(Object value) {
    return QuerySupport.castToDB(value);
  }

  /**
   * Converts the number to the specified result class.
   * @param entity entity for which type conversion is necessary.
   * @param resultClass the required type of the return value.
   * @return entity converted to the specified result type.
   *
   * @deprecated use {@link QuerySupport#castFromDB(Object, Class)} instead
   */
  @Deprecated
  @MireMexInternalAPI
  public <RT> RT castNumberTypes(Number entity, Class<RT> resultClass) {
    return QuerySupport.castFromDB((Object) entity, resultClass);
  }

  /**
   * Executes the given action represented by the code string.
   * @param code {@link String} representation of an action.
   * @param params - {@link Object} the table of parameter values
   */
  public void executeAction(String code, Object... params) {
    try {
      getEngine().getPresentationSettings().executeAction(this, code, params);
    } catch (      IllegalAccessException | InstantiationException | NoSuchMethodException | SecurityException | IllegalArgumentException |
             InvocationTargetException | ClassNotFoundException | URISyntaxException e) {
      throw error(e.getMessage());
    }
  }

  /**
   * Executes the given expression represented by the code string.
   * @param code {@link String} representation of an expression.
   * @param params - {@link Object} the table of parameter values
   */
  public <T> T executeExpression(String code, Object... params) {
    return (T) executeExpression(Object.class, code, params);
  }

  /**
   * Executes the given expression represented by the code string.
   * @param expectedResultType class of expected expression result.
   * @param code {@link String} representation of an expression.
   * @param params - {@link Object} the table of parameter values
   */
  public <T> T executeExpression(Class<T> expectedResultType, String code, Object... params) {
    try {
      return getEngine().getPresentationSettings().executeExpression(this, code, expectedResultType, params);
    } catch (      IllegalAccessException | InstantiationException | NoSuchMethodException | SecurityException | IllegalArgumentException |
             InvocationTargetException | ClassNotFoundException | URISyntaxException e) {
      throw error(e, e.getMessage());
    }
  }

  /**
   * @return current simulation time in model Time units
   *
   * @see #time(TimeUnits)
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double time() {
    return getEngine().time();
  }

  /**
   * @param units {@link TimeUnits} time units in which current simulation time should be expressed
   * @return current simulation time in specified time units
   *
   * @see #time()
   */
  public double time(TimeUnits units) {
    return getEngine().time(units);
  }

  @Deprecated
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTime() {
    return time();
  }

  /**
   * @return the current simulation date.
   */
  public Date date() {
    return getEngine().date();
  }

  /**
   * Converts simulaton time to the date.
   * @param time simulation time
   * @return the corresponding date.
   */
  public Date timeToDate(double time) {
    return getEngine().timeToDate(time);
  }

  /**
   * Converts date to simulation time.
   * @param date date to convert in simulation time.
   * @return the corresponding simulation time.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double dateToTime(Date date) {
    return getEngine().dateToTime(date);
  }

  /**
   * @param date- {@link Date} value to take Millisecond part from
   * @return Millisecond part from the given {@link Date} value
   */
  public static int getMillisecond(Date date) {
    return millisecondOf(date.getTime());
  }

  static int millisecondOf(long timeValue) {

    // setTimeInMillis overwrites whatever an earlier helper left in this thread's calendar before
    // the field is read.
    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.MILLISECOND);
  }

  /**
   * @param date- {@link Date} value to take Second part from
   * @return Second part from the given {@link Date} value
   */
  public static int getSecond(Date date) {
    return secondOf(date.getTime());
  }

  static int secondOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.SECOND);
  }

  /**
   * @param date- {@link Date} value to take Minute part from
   * @return Minute part from the given {@link Date} value
   */
  public static int getMinute(Date date) {
    return minuteOf(date.getTime());
  }

  static int minuteOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.MINUTE);
  }

  /**
   * @param date- {@link Date} value to take Hour part from
   * @return Hour part from the given {@link Date} value
   */
  public static int getHour(Date date) {
    return hourOf(date.getTime());
  }

  static int hourOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    // Calendar.HOUR is the 12-hour field, 0..11: 13:00 gives 1 and 12:00 gives 0. Use getHourOfDay
    // for 0..23.
    return calendar.get(Calendar.HOUR);
  }

  /**
   * @param date- {@link Date} value to take AM(0)/PM(1) part from
   * @return AM(0)/PM(1) part from the given {@link Date} value
   */
  public static int getAmPm(Date date) {
    return amPmOf(date.getTime());
  }

  /**
   * it corresponds to {@link Calendar#AM_PM} constant ({@link Utilities#AM} or {@link Utilities#PM})
   */
  static int amPmOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    // 0 for AM, 1 for PM; noon counts as PM.
    return calendar.get(Calendar.AM_PM);
  }

  /**
   * @param date- {@link Date} value to take Hour Of Day part from
   * @return Hour Of Day part from the given {@link Date} value
   */
  public static int getHourOfDay(Date date) {
    return hourOfDayOf(date.getTime());
  }

  /**
   * it corresponds to {@link Calendar#HOUR_OF_DAY} constant
   */
  static int hourOfDayOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.HOUR_OF_DAY);
  }

  /**
   * @param date- {@link Date} value to take DayOfWeek part from
   * @return DayOfWeek part from the given {@link Date} value
   */
  public static int getDayOfWeek(Date date) {
    return dayOfWeekOf(date.getTime());
  }

  /**
   * see {@link Utilities#SUNDAY} and other day constants
   */
  static int dayOfWeekOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    // 1..7, with SUNDAY = 1 as defined above.
    return calendar.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * @param date- {@link Date} value to take DayOfMonth part from
   * @return DayOfMonth part from the given {@link Date} value
   */
  public static int getDayOfMonth(Date date) {
    return dayOfMonthOf(date.getTime());
  }

  static int dayOfMonthOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * @param date- {@link Date} value to take DayOfYear part from
   * @return DayOfYear part from the given {@link Date} value
   */
  public static int getDayOfYear(Date date) {
    return dayOfYearOf(date.getTime());
  }

  static int dayOfYearOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.DAY_OF_YEAR);
  }

  /**
   * @param date- {@link Date} value to take Month part from
   * @return Month part from the given {@link Date} value
   */
  public static int getMonth(Date date) {
    return monthOf(date.getTime());
  }

  static int monthOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    // Zero-based: January is 0.
    return calendar.get(Calendar.MONTH);
  }

  /**
   * @param date- {@link Date} value to take Year part from
   * @return Year part from the given {@link Date} value
   */
  public static int getYear(Date date) {
    return yearOf(date.getTime());
  }

  static int yearOf(long timeValue) {

    final Calendar calendar = calendars.get();
    calendar.setTimeInMillis(timeValue);

    return calendar.get(Calendar.YEAR);
  }

  /**
   * @return Millisecond part of current date
   */
  public int getMillisecond() {
    return getEngine().getMillisecond();
  }

  /**
   * @return Second part of current date
   */
  public int getSecond() {
    return getEngine().getSecond();
  }

  /**
   * @return Minute part of current date
   */
  public int getMinute() {
    return getEngine().getMinute();
  }

  /**
   * @return Hour part of current date
   */
  public int getHour() {
    return getEngine().getHour();
  }

  /**
   * @return AM(0)/PM(1) part of current date
   */
  public int getAmPm() {
    return getEngine().getAmPm();
  }

  /**
   * @return Hour Of Day part of current date
   */
  public int getHourOfDay() {
    return getEngine().getHourOfDay();
  }

  /**
   * @return DayOfWeek part of current date
   */
  public int getDayOfWeek() {
    return getEngine().getDayOfWeek();
  }

  /**
   * @return DayOfMonth part of current date
   */
  public int getDayOfMonth() {
    return getEngine().getDayOfMonth();
  }

  /**
   * @return Month part of current date
   */
  public int getMonth() {
    return getEngine().getMonth();
  }

  /**
   * @return Year part of current date
   */
  public int getYear() {
    return getEngine().getYear();
  }

  /**
   * Convert the given amount of time units into model time units.
   * @param calendarField {@link int} calendar unit (example {@link Calendar#MILLISECOND} or {@link Calendar#HOUR})
   * @param amount {@link double} amount of calendar time units
   * @return the corresponding amount of model time units
   */
  @Deprecated
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double toTimeout(int calendarField, double amount) {

    // NaN and infinite amounts are returned unchanged, because a calendar cannot add them.
    if(Double.isInfinite(amount) || Double.isNaN(amount)) {
      return amount;
    }

    // Milliseconds have a fixed length, so no calendar is needed.
    if(calendarField == Calendar.MILLISECOND) {
      return amount / getEngine().getTimeUnit().toMilliseconds();
    }

    // Other fields are added to the current model date on a calendar, and the real millisecond
    // difference is converted, so month or year amounts depend on that date.
    final long now = getEngine().dateInMillis();
    final long then = UtilitiesCommon.addToDate(now, calendarField, amount, calendars.get());
    final double difference = then - now;
    return difference / getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Converts the given amount of time units into model time units.
   *
   * @param units the calendar units
   * @param amount the amount of periods
   * @return the corresponding amount of model time units
   * @deprecated  Use {@link #toTimeoutInCalendar(TimeUnits, double)} instead
   */
  @Deprecated
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double toTimeout(TimeUnits units, double amount) {
    return toTimeoutInCalendar(units, amount);
  }

  /**
   * Converts the given amount of time units into model time units.
   *
   * @param units the calendar units
   * @param amount the amount of periods
   * @return the corresponding amount of model time units
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double toTimeoutInCalendar(TimeUnits units, double amount) {
    return toTimeout(units.getCalendarConstant(), amount);
  }

  /**
   * Computes a waiting time (in model time units) from the current date until the next date with the given time.
   *
   * @param hourOfDay the first time component
   * @param minute the second time component
   * @param second the third time component
   * @return time (in model time units) remaining till that next date
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double getTimeoutToNextTime(int hourOfDay, int minute, int second) {
    final long now = getEngine().dateInMillis();
    final long next = UtilitiesCommon.getDateWithTimeNextTo(now, hourOfDay, minute, second, calendars.get());
    final double difference = next - now;
    return difference / getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Add to a date the specified measure of some time units.
   * @param date - the calendar date to which we add.
   * @param timeUnit - the {@link TimeUnits} of the measure
   * @param measure - the count of time periods to add to the date
   * @return the date which was shifted as indicated in <code>date</code> parameter on the specified amount of time.
   */
  public static Date addToDate(Date date, TimeUnits timeUnit, double measure) {
    return addToDate(date, timeUnit.getCalendarConstant(), measure);
  }

  /**
   * Add to a date the specified measure of some time units from {@link Calendar}.
   * @param date      - the calendar date to which we add,
   * @param timeUnit  - one of the {@link Calendar} field constants.
   * @param measure   - the count of time periods to add to the date.
   * @return the date which was shifted as indicated in <code>date</code> parameter on the specified amount of time.
   * @throws RuntimeException if {@code measure} is infinite or NaN.
   */
  @MireMexLegacyAPI
  public static Date addToDate(Date date, int timeUnit, double measure) {

    // Unlike toTimeout, non-finite amounts are rejected here instead of passed through.
    if (Double.isInfinite(measure) || Double.isNaN(measure)) {
      throw ExceptionFactory.createException(ErrorMessages.invalidArgument, "amount", measure);
    }

    if (timeUnit == Calendar.MILLISECOND) {
      // The cast truncates toward zero: 1.9 adds 1 ms and −1.9 adds −1 ms.
      return new Date(date.getTime() + (long) measure);
    }

    final long time = UtilitiesCommon.addToDate(date.getTime(), timeUnit, measure, calendars.get());
    return new Date(time);
  }

  /**
   * This method can be used to find the distance between two <code>Date</code> values in number of time units specified as {@link
   * TimeUnits}.
   * @param timeUnit     - time units, in which the difference between the given dates should be expressed
   * @param now     - the first date
   * @param then     - the second date
   * @return number of time units from the first date to the second one
   */
  @Deprecated
  public static double differenceInDateUnits(TimeUnits timeUnit, Date now, Date then) {
    return differenceInMillisUnits(timeUnit, now.getTime(), then.getTime(), calendars.get());
  }

  /**
   * This method can be used to find the distance between two <code>Date</code> values in number of time units specified as {@link
   * TimeUnits}.
   * @param timeUnit     - time units, in which the difference between the given dates should be expressed
   * @param now     - the first date
   * @param then     - the second date
   * @return number of time units from the first date to the second one
   */
  public static double differenceInCalendarUnits(TimeUnits timeUnit, Date now, Date then) {
    return differenceInUnits(timeUnit, now, then, calendars.get());
  }

  static double differenceInUnits(TimeUnits timeUnit, Date now, Date then, final Calendar calendar) {
    return differenceInMillisUnits(timeUnit, now.getTime(), then.getTime(), calendar);
  }

  /**
   * This method can be used to find the distance between two <code>Date</code> values in number of time units specified by a
   * calendar-defined constant from {@link Calendar}.
   * @param timeUnit     - constant, specifying time unit in which the difference between the given dates should be expressed
   * @param now     - the first date
   * @param then     - the second date
   * @return number of time units from the first date to the second one
   */
  @Deprecated
  public static double differenceInDateUnits(int timeUnit, Date now, Date then) {
    return differenceInMillisUnits(TimeUnits.fromCalendarConstant(timeUnit), now.getTime(), then.getTime(), calendars.get());
  }

  /**
   * This method can be used to find the distance between two simulation time values in number of time units specified as
   * {@link TimeUnits}.
   *
   * @param timeUnit constant, specifying time unit in which the difference should be expressed
   * @param now the first value
   * @param then the second value
   * @return number of time units from the first value to the second one
   */
  @Deprecated
  public double differenceInDateUnits(TimeUnits timeUnit, double now, double then) {
    return differenceInModelUnits(timeUnit, now, then, getEngine());
  }

  /**
   * This method can be used to find the distance between two simulation time values in number of time units specified as
   * {@link TimeUnits}.
   *
   * @param timeUnit constant, specifying time unit in which the difference should be expressed
   * @param now the first value
   * @param then the second value
   * @return number of time units from the first value to the second one
   */
  public double differenceInCalendarUnits(TimeUnits timeUnit, double now, double then) {
    return differenceInModelUnits(timeUnit, now, then, getEngine());
  }

  /**
   * This method can be used to find the distance between two simulation time values in number of time units specified by a
   * calendar-defined constant from {@link Calendar}.
   *
   * @param timeUnit constant, specifying time unit in which the difference should be expressed
   * @param now the first value
   * @param then the second value
   * @return number of time units from the first value to the second one
   */
  @Deprecated
  public double differenceInDateUnits(int timeUnit, double now, double then) {
    return differenceInModelUnits(TimeUnits.fromCalendarConstant(timeUnit), now, then, getEngine());
  }

  private static double differenceInModelUnits(TimeUnits timeUnit, double now, double then, Engine engine) {
    double difference = then - now;

    // A NaN or infinite difference is returned as is, before timeToDateInMillis could be handed a
    // non-finite time.
    if (Double.isNaN(difference) || Double.isInfinite(difference)) {
      return difference;
    }

    return differenceInMillisUnits(timeUnit, engine.timeToDateInMillis(now), engine.timeToDateInMillis(then), calendars.get());
  }

  /**
   * Signed number of units from the second argument to the third: diff is the third minus the
   * second, so a later third argument gives a positive result, and equal times give exactly 0.
   */
  private static double differenceInMillisUnits(TimeUnits timeUnit, long then, long now, Calendar calendar) {
    if (now == then) {
      return 0.0;
    }

    final long diff = now - then;

    /*
     * 1. linear method
     */
    final double diffcount = (double)diff / timeUnit.toMilliseconds();
    // Units for which isFixedLength is true use the plain ratio; the others, such as months and
    // years, step over the calendar so each unit counts with its real length.
    if (timeUnit.isFixedLength()) {
      return diffcount;
    }

    /*
     * 2. variable-length units (i.e. months or years): step over the calendar
     */
    final double absdiff = Math.abs(diff);
    final int unitSign = (int)Math.signum(diff);

    // The truncated linear estimate is only a starting guess. The calendar is placed that many
    // units after the start, and the loops below correct the guess in either direction.
    int dcount = (int)diffcount;
    final int calendarField = timeUnit.getCalendarConstant();
    calendar.setTimeInMillis(then);
    calendar.add(calendarField, dcount);

    // The outer loop walks back one unit while the guess overshoots the span. Once a boundary lies
    // within the span, the inner loop walks forward until the next boundary would pass it.
    while (true) {
      long dmill = calendar.getTimeInMillis() - then;
      if (Math.abs(dmill) <= absdiff) {
        while (true) {
          calendar.add(calendarField, unitSign);
          final long next = calendar.getTimeInMillis() - then;
          // Worked case with dcount 1, from the start of a 31-day month to day 15 of a following
          // 28-day month. One unit reaches day 1 of the short month, 31 days in. The next boundary
          // is 59 days in and overshoots the 45-day span, so the result is 1 + (45 − 31) / (59 −
          // 31) = 1.5.
          if (Math.abs(next) > absdiff) {
            // interpolate inside the last calendar unit
            return dcount + (double)(diff - dmill) / Math.abs(next - dmill);
          }
          dcount += unitSign;
          dmill = next;
        }
      }
      // If even a single unit overshoots, the result is the span divided by that unit's real
      // length, with the sign of dmill. For example, 30.5 days against a 31-day month give about
      // 0.98.
      if (Math.abs(dcount) == 1) {
        return absdiff / dmill;
      }
      // Step back one unit and test the earlier boundary again.
      dcount -= unitSign;
      calendar.add(calendarField, -unitSign);
    }
  }

  /**
   * Sets to zero the time fields: hour, minute, second, millisecond.
   * @param date - the Date from which time fields should be dropped.
   * @return the newly constructed Date, where time fields are set to zero.
   */
  public static Date dropTime(Date date) {
    return UtilitiesCommon.dropTime(date, calendars.get());
  }

  /**
   * Prints a text of the given object to the output console.
   * @param value is being printed to the output console.
   */
  public static void trace(Object value) {
    System.out.print(ExceptionFactory.toTraceString(value));
  }

  /**
   * Prints a formatted string that uses specified format and arguments to the output console.
   * @param message string patterns that represent the string with formatting flags specified. The rules of formatting are applied as
   *     for the {@code String.format(String message, Object... args)} method.
   * @param args is an array containing the arguments (if necessary) of the message.
   */
  public static void trace(String message, Object... args) {
    trace(String.format(message, args));
  }

  /**
   * Prints an empty line to the output console.
   */
  public static void traceln() {
    System.out.println();
  }

  /**
   * Prints a text of the given object to the output console, followed by the line termination.
   * @param value the object to be printed.
   */
  public static void traceln(Object value) {
    System.out.println(ExceptionFactory.toTraceString(value));
  }

  /**
   * Prints a formatted string that uses specified format and arguments to the output console, followed by the line termination.
   * @param message string patterns that represent the string with formatting flags specified. The rules of formatting are applied as
   *     for the {@code String.format(String message, Object... args)} method.
   * @param args is an array containing the arguments (if necessary) of the pattern.
   */
  public static void traceln(String message, Object... args) {
    traceln(String.format(message, args));
  }

  /**
   * Prints a colorized text of the given object to the output console, followed by the line termination.
   * @param color   the color to be printed.
   * @param value   the object to be printed.
   */
  public static void traceln(Color color, Object value) {
    // The previous console color is restored in finally, so a failing print does not leave the
    // console colored.
    Color prevColor = ConsoleItemPrintStream.getColorAndSet(System.out, color);
    try {
      traceln(value);
    } finally {
      ConsoleItemPrintStream.setColor(System.out, prevColor);
    }
  }

  /**
   * Prints a colorized formatted string that uses specified format and arguments to the output console, followed by the line
   * termination.
   * @param color is the color to be printed.
   * @param message string patterns that represent the string with formatting flags specified. The rules of formatting are applied as
   *     for the {@code String.format(String message, Object... args)} method.
   * @param args = array containing the arguments (if necessary) of the pattern.
   */
  public static void traceln(Color color, String message, Object... args) {
    Color prevColor = ConsoleItemPrintStream.getColorAndSet(System.out, color);
    try {
      traceln(message, args);
    } finally {
      ConsoleItemPrintStream.setColor(System.out, prevColor);
    }
  }

  /**
   * Logs data of a given StatisticsContinuous  with a given name into the Simulation database, if statistics logging is enabled.
   *
   * @param statistics class to output information about
   * @param name name of an added value to the output
   */
  public void logToDB(StatisticsContinuous statistics, String name) {
    Agent agent = this instanceof Agent ? (Agent)this : null;
    // The lambda leaves building the entry to logIfNeeded. agent is null when this object is not
    // an Agent.
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATISTICS, () -> LogEntryFactory.statisticsContinuousLogEntry(agent, name, statistics));
  }

  /**
   * Logs data of a given StatisticsDiscrete with a given name into the Simulation database, if statistics logging is enabled.
   *
   * @param statistics class to output information about
   * @param name name of an added value to the output
   */
  public void logToDB(StatisticsDiscrete statistics, String name) {
    Agent agent = this instanceof Agent ? (Agent)this : null;
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_STATISTICS, () -> LogEntryFactory.statisticsDiscreteLogEntry(agent, name, statistics));
  }

  /**
   * Logs data of a given DataSet with a given name into the Simulation database, if dataset logging is enabled.
   *
   * @param dataSet DataSet to output information about
   * @param name name of an added value to the output
   */
  public void logToDB(DataSet dataSet, String name) {
    Agent agent = this instanceof Agent ? (Agent)this : null;
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_DATASETS, () -> LogEntryFactory.dataSetLogEntry(agent, name, dataSet));
  }

  /**
   * Logs data of a given HistogramData with a given name into the Simulation database, if histogram logging is enabled. Its statistics
   * are logged as well.
   *
   * @param histogram HistogramData to output information about
   * @param name name of an added value to the output
   */
  public void logToDB(HistogramData histogram, String name) {
    Agent agent = this instanceof Agent ? (Agent)this : null;
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_HISTOGRAMS, () -> LogEntryFactory.histogramDataLogEntry(agent, name, histogram));
    // The histogram's statistics are also logged under the same name, through the statistics
    // overload and its own logging switch.
    logToDB(histogram.getStatistics(), name);
  }

  /**
   * Puts a trace message to the log database, if trace logging is enabled.
   *
   * @param message obj to put into trace. It can be a String or variable of any class.
   */
  public void traceToDB(Object message) {
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_TRACE, () -> LogEntryFactory.traceLogEntry(this, String.valueOf(ExceptionFactory.toTraceString(message))));
  }

  /**
   * Puts a formatted trace message to the log database, if trace logging is enabled.
   *
   * @param message - string pattern as for {@code String.format(String, Object...)}.
   * @param params - an array containing the parameters (if necessary) of the pattern.
   */
  public void traceToDB(String message, Object... params) {
    UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_TRACE, () -> LogEntryFactory.traceLogEntry(this, String.format(message, params)));
  }

  /**
   * Sets random number stream to be used in the current replication run.
   * @param defaultRandomGenerator defaultRandomGenerator to set.
   */
  public void setDefaultRandomGenerator(Random defaultRandomGenerator) {
    this.getEngine().setDefaultRandomGenerator(defaultRandomGenerator);
  }

  /**
   * Returns a default random stream, previously assigned with {@link Utilities#setDefaultRandomGenerator(Random)} method.
   * @return current default random generator.
   */
  public Random getDefaultRandomGenerator() {
    return this.getEngine().getDefaultRandomGenerator();
  }

  /**
   * Returns a randomly selected color from the default palette ({@link UtilitiesColor#getStandardColor(int)}).
   * @return a randomly selected color from the default palette
   */
  public Color randomColor() {
    return UtilitiesColor.getStandardColor(this.uniform_discr(142));
  }

  /**
   * Selects and returns an object randomly chosen from {@code collection}.
   * @param col is an instance of {@code Collection&lt;T&gt;} interface to choose random element from.
   * @return a randomly chosen object from {@code collection}.
   */
  @MireMexLegacyAPI
  public <T> T getRandom(Collection<T> col) {
    return randomFrom(col);
  }

  /**
   * Selects and returns an object randomly chosen from {@code collection} using a given random stream.
   * @param col is an instance of {@code Collection&lt;T&gt;} interface to choose random element from.
   * @param randomGenerator {@link Random} to be used for the random selection.
   * @return a randomly chosen object from {@code collection}.
   */
  @MireMexLegacyAPI
  public static <T> T getRandom(Collection<T> col, Random randomGenerator) {
    return UtilitiesRandom.randomFrom(col, randomGenerator);
  }

  //
  // UniformDistributions distribution generators.
  //

  /**
   * Generates the next uniformly distributed pseudo-random {@code double} value between {@code 0.0} and {@code 1.0}.
   * @return random value between {@code 0.0} and {@code 1.0}.
   */
  public static double uniform(Random randomGenerator) {
    return UtilitiesRandom.uniform(randomGenerator);
  }

  /**
   * Generates the next uniformly distributed pseudo-random {@code double} value, excluding {@code 0.0} and {@code 1.0}.
   * @return random value between {@code 0.0} and {@code 1.0}.
   */
  public static double uniform_pos(Random randomGenerator) {
    return UtilitiesRandom.uniform_pos(randomGenerator);
  }

  /**
   * Generates the next uniformly distributed pseudo-random {@code double} value between {@code min} and {@code max}.
   * @param min {@code double} value of the range.
   * @param max {@code double} value of the range.
   * @return random value between {@code min} and {@code max}.
   */
  public static double uniform(double min, double max, Random randomGenerator) {
    return UtilitiesRandom.uniform(min, max, randomGenerator);
  }

  /**
   * Generates the next pseudo-random {@code int} value taken as a result of a discrete uniform distribution between {@code low} and
   * {@code high}.
   * @param low lower bound of the interval.
   * @param high upper bound of the interval.
   * @return random value between {@code low} and {@code high}.
   */
  public static int uniform_discr(int low, int high, Random randomGenerator) {
    return UtilitiesRandom.uniform_discr(low, high, randomGenerator);
  }

  /**
   * {@literal True} is returned with probability <code>p</code>, otherwise {@literal false} is returned with probability
   * <code>1-p</code>.
   * @param p - a probability of the event
   * @return if true then with probability 'p'
   */
  public static boolean randomTrue(double p, Random randomGenerator) {
    return UtilitiesRandom.randomTrue(p, randomGenerator);
  }

  /**
   * {@literal False} is returned with probability <code>p</code>.
   * @param p - a probability of the event
   */
  public static boolean randomFalse(double p, Random randomGenerator) {
    return UtilitiesRandom.randomFalse(p, randomGenerator);
  }

  /**
   * Selects and returns an object randomly chosen from {@code iterable} using a given random stream.
   * @param iterable is an {@code Iterable} instance to select random element from.
   * @param randomGenerator {@link Random} to be used for the random selection.
   * @return a randomly chosen object from {@code iterable}.
   */
  public static <T> T randomFrom(Iterable<T> iterable, Random randomGenerator) {
    return UtilitiesRandom.randomFrom(iterable, randomGenerator);
  }

  /**
   * Selects and returns an object randomly chosen from {@code iterable} using a given random stream.
   * @param iterable is an {@code Iterable} instance to select random element from.
   * @param predicate the predicate to filter elements of {@code iterable}
   * @param randomGenerator {@link Random} to be used for the random selection.
   * @return a randomly chosen object from {@code iterable}.
   */
  public static <T> T randomWhere(Iterable<T> iterable, Predicate<T> predicate, Random randomGenerator) {
    return UtilitiesRandom.randomWhere(iterable, predicate, randomGenerator);
  }

  /**
   * Selects and returns an object randomly chosen from {@code array} using a given random stream.
   * @param array is an array of type {@code T[]} to select random element from.
   * @param randomGenerator {@link Random} to be used for the random selection.
   * @return a randomly chosen object from {@code array}.
   */
  public static <T> T randomFrom(T[] array, Random randomGenerator) {
    return UtilitiesRandom.randomFrom(array, randomGenerator);
  }

  /**
   * Selects and returns an object randomly chosen from {@code array} using a given random stream.
   * @param array is an array of type {@code T[]} to select random element from.
   * @param predicate the predicate to filter elements of {@code array}
   * @param randomGenerator {@link Random} to be used for the random selection.
   * @return a randomly chosen object from {@code array}.
   */
  public static <T> T randomWhere(T[] array, Predicate<T> predicate, Random randomGenerator) {
    return UtilitiesRandom.randomWhere(array, predicate, randomGenerator);
  }

  /**
   * Selects and returns one element of the given enum type {@code <T> } that is chosen randomly.
   * @param clazz the enum class from which a random value will be taken
   * @param randomGenerator {@link Random} to be used for the random selection.
   * @return the randomly chosen enum value of class {@code <T>}
   */
  public static <T extends Enum<T>> T randomFrom(final Class<T> clazz, Random randomGenerator) {
    return UtilitiesRandom.randomFrom(clazz, randomGenerator);
  }

  /**
   * Returns an object generated by a randomly selected supplier of <code>types</code> parameter.
   * @param types - an array of suppliers.
   * @return randomly generated object.
   */
  public static <T> T randomlyCreate(Random randomGenerator, Supplier<? extends T>... types) {
    return UtilitiesRandom.randomlyCreate(randomGenerator, types);
  }

  /**
   * Returns an object generated by a randomly selected class of <code>types</code> parameter.
   * @param types - an array of classes.
   * @return randomly generated object.
   */
  public static <T> T randomlyCreate(Random randomGenerator, Class<? extends T>... types) {
    return UtilitiesRandom.randomlyCreate(randomGenerator, types);
  }

  //
  // Other distribution generators
  //

  /**
   * Generator of the Bernoulli distribution.
   * @param p is the probability of success.
   * @return 1 or 0.
   */
  public static int bernoulli(double p, Random randomGenerator) {
    return UtilitiesRandom.bernoulli(p, randomGenerator);
  }

  /**
   * Generator of beta distribution.
   *
   * @param a1 is the first shape parameter.
   * @param a2 is the second shape parameter.
   * @param b1 is the lower bound for this distribution.
   * @param b2 is the upper bound for this distribution.
   * @return generated value of the beta distribution
   */
  public static double beta(double a1, double a2, double b1, double b2, Random randomGenerator) {
    return UtilitiesRandom.beta(a1, a2, b1, b2, randomGenerator);
  }

  /**
   * Generator of the modified beta distribution
   *
   * @return generated value of the beta distribution
   */
  public static double beta(double a1, double a2, double b1, double b2, double s1, double s2, Random randomGenerator) {
    return UtilitiesRandom.beta(a1, a2, b1, b2, s1, s2, randomGenerator);
  }

  /**
   * Generator of the Binomial(n, p) distribution.
   * @param p is the probability of success on a single trial.
   * @param n is the number of trials for this distribution.
   * @return the number of successes.
   */
  public static int binomial(double p, int n, Random randomGenerator) {
    return UtilitiesRandom.binomial(p, n, randomGenerator);
  }

  /**
   * Generator of the modified Binomial distribution
   *
   * @return generated value of the binomial distribution
   */
  public static double binomial(double r, double p, double n, double l, double u, Random randomGenerator) {
    return UtilitiesRandom.binomial(l, u, p, n, r, 1, randomGenerator);
  }

  /**
   * Generator of the Cauchy(a, b) distribution.
   * @param a is the location parameter of the distribution.
   * @param b is the scale parameter of the distribution.
   * @return Random value of Cauchy distribution specified by parameters a & b.
   */
  public static double cauchy(double a, double b, Random randomGenerator) {
    return UtilitiesRandom.cauchy(a, b, randomGenerator);
  }

  /**
   * Generator of chi-square distribution.
   * @return generated value of the chi-square distribution.
   */
  public static double chi2(double r, double scale, Random randomGenerator) {
    return UtilitiesRandom.chi2(r, scale, randomGenerator);
  }

  /**
   * Generator of the Erlang distribution
   * @return generated value of the Erlang distribution.
   */
  public static double erlang(double a, int b, double scale, Random randomGenerator) {
    return UtilitiesRandom.erlang(a, b, scale, randomGenerator);
  }

  /**
   * Generator of the exponential distribution.
   * @return generated value of the exponential distribution.
   */
  public static double exponential(double mean, double shift, Random randomGenerator) {
    return UtilitiesRandom.exponential(mean, shift, randomGenerator);
  }

  /**
   * Generator of the modified exponential distribution.
   * @return generated value of the exponential distribution.
   */
  public static double exponential(double mean, double a, double b, double scale, Random randomGenerator) {
    return UtilitiesRandom.exponential(mean, a, b, scale, randomGenerator);
  }

  /**
   * Generator of the Gamma(a, b, c) distribution.
   * @param a is the shape parameter of the Gamma distribution.
   * @param b is the scale parameter of the Gamma distribution.
   * @param c is the location parameter of the Gamma distribution.
   * @return generated value of the Gamma distribution.
   */
  public static double gamma(double a, double b, double c, Random randomGenerator) {
    return UtilitiesRandom.gamma(a, b, c, randomGenerator);
  }

  /**
   * Generator of the modified Gamma (Alpha, Beta, Location, Lower, Upper) distribution
   *
   * @param alpha is the shape parameter.
   * @param beta is the scale parameter.
   * @param location is the location parameter.
   * @param l is the lower bound of possible values for the distribution.
   * @param u is the upper bound of possible values  for the distribution.
   * @return generated value of the Gamma distribution.
   */
  public static double gamma(double alpha, double beta, double location, double l, double u, Random randomGenerator) {
    return UtilitiesRandom.gamma(alpha, beta, location, l, u, randomGenerator);
  }

  /**
   * Generator of the geometric (p) distribution
   * @param p is the probability of success for each individual trial.
   * @return generated value of the geometric distribution.
   */
  public static int geometric(double p, Random randomGenerator) {
    return UtilitiesRandom.geometric(p, randomGenerator);
  }

  /**
   * Generator of the hypergeometric distribution.
   * @return generated value of the hypergeometric distribution.
   */
  public static int hypergeometric(int n, int r, int m, Random randomGenerator) {
    return UtilitiesRandom.hypergeometric(n, r, m, randomGenerator);
  }

  /**
   * Generator of Gumbel (scale, shape ) distribution
   * @param scale is the scale parameter.
   * @param shape is the shape parameter.
   * @return generated value of the Gumbel distribution.
   */
  public static double gumbel1(double scale, double shape, Random randomGenerator) {
    return UtilitiesRandom.gumbel1(scale, shape, randomGenerator);
  }

  /**
   * Generator of the Gumbel (alpha, beta) max distribution.
   * @return generated value of the Gumbel max distribution.
   */
  public static double gumbel2(double alpha, double beta, Random randomGenerator) {
    return UtilitiesRandom.gumbel2(alpha, beta, randomGenerator);
  }

  /**
   * Generator of the Laplace distribution (location, scale).
   * @param location is the location parameter of the Laplace distribution.
   * @param scale is the scale parameter of the Laplace distribution
   * @return generated value of the Laplace distribution.
   */
  public static double laplace(double location, double scale, Random randomGenerator) {
    return UtilitiesRandom.laplace(location, scale, randomGenerator);
  }

  /**
   * Generator of the logarithmic(p) distribution.
   * @param p is a parameter of the distribution.
   */
  public static int logarithmic(double p, Random randomGenerator) {
    return UtilitiesRandom.logarithmic(p, randomGenerator);
  }

  /**
   * Generator of the logistic (location, scale) distribution.
   * @param location is a location parameter of the distribution.
   * @param scale is the scale parameter of the distribution.
   * @return generated value of the logistic distribution.
   */
  public static double logistic(double location, double scale, Random randomGenerator) {
    return UtilitiesRandom.logistic(location, scale, randomGenerator);
  }

  /**
   * Generator of the lognormal distribution.
   * @return generated value of the lognormal distribution.
   */
  public static double lognormal(double mu, double log_sigma, Random randomGenerator) {
    return UtilitiesRandom.lognormal(mu, log_sigma, 0, randomGenerator);
  }

  /**
   * Generator of the Negative Binomial distribution.
   * @return generated value of the negative binomial distribution.
   */
  public static int negativeBinomial(double p, double tau, Random randomGenerator) {
    return UtilitiesRandom.negativeBinomial(p, tau, randomGenerator);
  }

  /**
   * Generator of the modified negative Binomial distribution.
   * @return generated value of the negative binomial distribution.
   */
  public static double negativeBinomial(double p, double pur, double tau, double y, double l, double u, Random randomGenerator) {
    return UtilitiesRandom.negativeBinomial(p, pur, tau, y, l, u, randomGenerator);
  }

  /**
   * Generator of the Normal distribution.
   * @param mean is the mean parameter of the Normal distribution.
   * @param std is the standard deviation parameter of the Normal distribution.
   * @return Normal value generated using a normal distribution.
   */
  public static double normal(double mean, double std, Random randomGenerator) {
    return UtilitiesRandom.normal(std, mean, randomGenerator);
  }

  /**
   * Generator of the truncated Normal (Mean, Std, Lower, Upper) distribution.
   *
   * @param mean is the mean value of the distribution.
   * @param std is the standard deviation of the distribution.
   * @param l is the lower bound for the possibly generated values.
   * @param u is the upper bound for the possibly generated values.
   * @return generated value of the truncated normal distribution.
   */
  public static double normal(double mean, double std, double l, double u, Random randomGenerator) {
    return UtilitiesRandom.normal(l, u, mean, std, randomGenerator);
  }

  /**
   * Generator of the Pareto (shape, lower) distribution.
   * @param shape is the shape of the distribution.
   * @param lower is the lower bound for the possibly generated values.
   * @return generated value of the Pareto distribution.
   */
  public static double pareto(double shape, double lower, Random randomGenerator) {
    return UtilitiesRandom.pareto(shape, lower, randomGenerator);
  }

  /**
   * Generator of the Pert(Minimum, Most Likely, Maximum) distribution.
   * @param a is a minimum for this distribution.
   * @param b is a most likely parameter for this distribution.
   * @param c is a maximum for this distribution.
   * @return generated value of the Pert distribution.
   */
  public static double pert(double a, double b, double c, Random randomGenerator) {
    return UtilitiesRandom.pert(a, b, c, randomGenerator);
  }

  /**
   * Generator of Poisson (mean) distribution.
   * @param mean is the parameter for this distribution.
   * @return generated value of the Poisson distribution.
   */
  public static int poisson(double mean, Random randomGenerator) {
    return UtilitiesRandom.poisson(mean, randomGenerator);
  }

  /**
   * Generator of the modified Poisson distribution.
   * @param mean is a mean value.
   * @return Poisson distributed value.
   */
  public static double poisson(double mean, double a, double b, double y, double scale, Random randomGenerator) {
    return UtilitiesRandom.poisson(mean, a, b, y, scale, randomGenerator);
  }

  /**
   * Generator of the Rayleigh distribution.
   * @return generated value of the Rayleigh distribution.
   */
  public static double rayleigh(double mean, double scale, Random randomGenerator) {
    return UtilitiesRandom.rayleigh(mean, scale, randomGenerator);
  }

  /**
   * Generator of the Triangular distribution, defined here by average a and variation b.
   * @param a is average parameter for a triangular distribution.
   * @param b is variation parameter for a triangular distribution.
   * @return Value generated by the Triangular(a,b) distribution.
   */
  public static double triangularAV(double a, double b, Random randomGenerator) {
    return UtilitiesRandom.triangularAV(a, b, randomGenerator);
  }

  /**
   * Generator of the Triangular(Min, Mode, Max) distribution.
   * @param min is minimum for this distribution.
   * @param mode is mode for this distribution.
   * @param max is maximum for this distribution.
   * @return Value generated by this distribution.
   */
  public static double triangular(double min, double mode, double max, Random randomGenerator) {
    return UtilitiesRandom.triangular(min, mode, max, randomGenerator);
  }

  /**
   * Generator of the modified triangular distribution.
   * @return generated value of the triangular distribution.
   */
  public static double triangular(double a, double c, double b, double power, double mid, Random randomGenerator) {
    return UtilitiesRandom.triangular(a, c, b, power, mid, randomGenerator);
  }

  /**
   * Generator of the Weibull distribution.
   * @return generated value of the Weibull distribution.
   */
  public static double weibull(double beta, double scale, double eta, Random randomGenerator) {
    return UtilitiesRandom.weibull(beta, scale, eta, randomGenerator);
  }

  /**
   * Generator of the modified Weibull (Shape, Scale, location, minimum, maximum) distribution.
   *
   * @param shape is a "shape" parameter.
   * @param scale is a "scale" parameter.
   * @param location is location parameter for this distribution.
   * @param minimum is the lower bound for this distribution.
   * @param maximum is the upper bound for this distribution.
   * @return generated value of the Weibull distribution.
   */
  public static double weibull(double shape, double scale, double location, double minimum, double maximum, Random randomGenerator) {
    return UtilitiesRandom.weibull(shape, scale, location, minimum, maximum, randomGenerator);
  }

  //
  // End of distribution generators
  //

  /**
   * Calculates square value of passed {@code double} value.
   * @param value {@code double} value to calculate square from.
   * @return Double square of argument value.
   */
  public static double sqr(double value) {
    return UtilitiesMath.sqr(value);
  }

  /**
   * Test if the given value is finite.
   * @param value - value to check.
   * @return <b>true</b> if the given value is finite, <b>false</b> otherwise.
   */
  public static boolean isFinite(double value) {
    return UtilitiesMath.isFinite(value);
  }

  /**
   * Rounds the given {@code double} value {@code value} to nearest {@code int} value.
   * @param value to be rounded to int.
   * @return {@code Integer} value nearest to the argument number of type double.
   */
  public static int roundToInt(double value) {
    return UtilitiesMath.roundToInt(value);
  }

  /**
   * Returns the length of the vector &lt;dx, dy&gt;, i.e.  Math.sqrt(dx*dx + dy*dy)
   * @param dx double
   * @param dy double
   * @return the length of the vector
   */
  public static final double getLength(double dx, double dy) {
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Returns the square of the length of the vector &lt;dx, dy&gt;, i.e. dx*dx + dy*dy
   * @param dx double
   * @param dy double
   * @return the squared length of the vector
   */
  public static final double getLengthSq(double dx, double dy) {
    return dx * dx + dy * dy;
  }

  /**
   * Returns the length of the vector &lt;dx, dy, dz&gt;, i.e.  Math.sqrt(dx*dx + dy*dy + dz*dz)
   * @param dx double
   * @param dy double
   * @param dz double
   * @return the length of the vector
   */
  public static final double getLength(double dx, double dy, double dz) {
    return Math.sqrt(dx * dx + dy * dy + dz * dz);
  }

  /**
   * Returns the square of the length of the vector &lt;dx, dy, dz&gt;, i.e. dx*dx + dy*dy + dz*dz
   * @param dx double
   * @param dy double
   * @param dz double
   * @return the squared length of the vector
   */
  public static final double getLengthSq(double dx, double dy, double dz) {
    return dx * dx + dy * dy + dz * dz;
  }

  /**
   * Determines distance between two points represented by (x1, y1) and (x2, y2).
   * @param x1 - X coordinate of the first point
   * @param y1 - Y coordinate of the first point
   * @param x2 - X coordinate of the second point
   * @param y2 - Y coordinate of the second point
   * @return the distance between two points (x1, y1) and (x2, y2)
   */
  public static final double getDistance(double x1, double y1, double x2, double y2) {
    double dx = x1 - x2;
    double dy = y1 - y2;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * Determines squared distance between two points represented by (x1, y1) and (x2, y2).
   * @param x1 - X coordinate of the first point
   * @param y1 - Y coordinate of the first point
   * @param x2 - X coordinate of the second point
   * @param y2 - Y coordinate of the second point
   * @return the squared distance between two points (x1, y1) and (x2, y2)
   */
  public static final double getDistanceSq(double x1, double y1, double x2, double y2) {
    double dx = x1 - x2;
    double dy = y1 - y2;
    return dx * dx + dy * dy;
  }

  /**
   * Returns the distance between two points represented with their geographical coordinates.
   * @param x1 - x geographical coordinate of the first point.
   * @param y1 - y geographical coordinate of the first point.
   * @param x2 - x geographical coordinate of the second point.
   * @param y2 - y geographical coordinate of the second point.
   * @return The distance between two points represented with their geographical coordinates.
   */
  public static double getDistanceGIS(double x1, double y1, double x2, double y2) {
    return BasicGISUtils.getDistanceGIS(x1, y1, x2, y2);
  }

  /**
   * Returns the distance in the given units between two points represented with their geographical coordinates.
   * @param x1 - x geographical coordinate of the first point.
   * @param y1 - y geographical coordinate of the first point.
   * @param x2 - x geographical coordinate of the second point.
   * @param y2 - y geographical coordinate of the second point.
   * @param units - {@link LengthUnits}
   * @return The distance between two points represented with their geographical coordinates.
   */
  public static double getDistanceGIS(double x1, double y1, double x2, double y2, LengthUnits units) {
    final double distance = getDistanceGIS(x1, y1, x2, y2);
    // getDistanceGIS yields meters, which are converted here to the requested units.
    return LengthUnits.METER.convertTo(distance, units);
  }

  /**
   * Determines distance between two points represented by (x1, y1, z1) and (x2, y2, z2).
   * @param x1 - X coordinate of the first point
   * @param y1 - Y coordinate of the first point
   * @param z1 - Z coordinate of the first point
   * @param x2 - X coordinate of the second point
   * @param y2 - Y coordinate of the second point
   * @param z2 - Z coordinate of the second point
   * @return the distance between two points (x1, y1, z1) and (x2, y2, z2)
   */
  public static final double getDistance(double x1, double y1, double z1, double x2, double y2, double z2) {
    final double dx = x1 - x2;
    final double dy = y1 - y2;
    final double dz = z1 - z2;
    return Math.sqrt(dx * dx + dy * dy + dz * dz);
  }

  /**
   * Determines squared distance between two points represented by (x1, y1, z1) and (x2, y2, z2).
   * @param x1 - X coordinate of the first point
   * @param y1 - Y coordinate of the first point
   * @param z1 - Z coordinate of the first point
   * @param x2 - X coordinate of the second point
   * @param y2 - Y coordinate of the second point
   * @param z2 - Z coordinate of the second point
   * @return the squared distance between two points (x1, y1, z1) and (x2, y2, z2)
   */
  public static final double getDistanceSq(double x1, double y1, double z1, double x2, double y2, double z2) {
    final double dx = x1 - x2;
    final double dy = y1 - y2;
    final double dz = z1 - z2;
    return dx * dx + dy * dy + dz * dz;
  }

  /**
   * Determines whether three points are on the same line.
   * @param x1 - x coordinate of the first point.
   * @param y1 - y coordinate of the first point.
   * @param x2 - x coordinate of the second point.
   * @param y2 - y coordinate of the second point.
   * @param x3 - x coordinate of the third point.
   * @param y3 - y coordinate of the third point.
   * @return <b>true</b> if the lines (x1,y1)-(x2,y2) and (x1,y1)-(x3,y3) are on the same line, <b>false</b> otherwise.
   */
  public static final boolean isPointOnTheSameLine(double x1, double y1, double x2, double y2, double x3, double y3) {
    // cross product compared with a tolerance relative to its first term
    final double cross = (y3 - y1) * (x2 - x1);
    final double test = cross - (y2 - y1) * (x3 - x1);
    // The tolerance scales only with |cross|, so when cross is exactly 0 (y3 equals y1, or x2
    // equals x1) only an exact zero passes. For example, (0,0), (1,1), (2,2) give cross 2 and test
    // 0, so they are collinear.
    final double epsilon = 1.E-09 * Math.abs(cross);
    if (test >= -epsilon && test <= epsilon) {
      return true;
    }

    return false;
  }

  /**
   * Determines whether a point lies on the ray started at (x1, y1) and going through (x2, y2).
   * @param x1 - x coordinate of the start point of the ray.
   * @param y1 - y coordinate of the start point of the ray.
   * @param x2 - x coordinate of the second point of the ray.
   * @param y2 - y coordinate of the second point of the ray.
   * @param x3 - x coordinate of the point to check.
   * @param y3 - y coordinate of the point to check.
   * @return <b>true</b> if point(x3, y3) is located on the ray, <b>false</b> otherwise.
   */
  public static final boolean isPointInsideRay(double x1, double y1, double x2, double y2, double x3, double y3) {
    final double dot = (x3 - x1) * (x2 - x1) + (y3 - y1) * (y2 - y1);
    // dot ≥ 0 keeps points at the start or on the side the ray heads to; collinear points behind
    // (x1, y1) are rejected.
    if (dot >= 0 && isPointOnTheSameLine(x1, y1, x2, y2, x3, y3)) {
      return true;
    }

    return false;
  }

  /**
   * Determines whether a point lies on the segment (x1, y1)-(x2, y2).
   * @param x1 - x coordinate of the start point of the segment.
   * @param y1 - y coordinate of the start point of the segment.
   * @param x2 - x coordinate of the end point of the segment.
   * @param y2 - y coordinate of the end point of the segment.
   * @param x3 - x coordinate of the point to check.
   * @param y3 - y coordinate of the point to check.
   * @return <b>true</b> if point(x3, y3) is located on the segment, <b>false</b> otherwise.
   */
  public static final boolean isPointInsideSegment(double x1, double y1, double x2, double y2, double x3, double y3) {
    if (!isPointOnTheSameLine(x1, y1, x2, y2, x3, y3)) {
      // the point is located outside the line defined by another two points
      return false;
    }

    final double dx = (x2 - x1);
    final double dy = (y2 - y1);
    final double dot = (x3 - x1) * dx + (y3 - y1) * dy;
    // the projection of the point must fall within the segment
    if (dot >= 0 && dot <= getLengthSq(dx, dy)) {
      return true;
    }

    return false;
  }

  /**
   * Determines whether a point is located inside a rectangle with the given parameters.
   * @param x - x coordinate of the left-top corner for a rectangle.
   * @param y - y coordinate of the left-top corner for a rectangle.
   * @param w - width of the rectangle.
   * @param h - height of the rectangle.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @return <b>true</b> if the given point is located inside a rectangle, <b>false</b> otherwise.
   */
  public static final boolean isPointInsideRectangle(double x, double y, double w, double h, double px, double py) {
    // Half-open test: the left and top edges belong to the rectangle, the right and bottom edges
    // do not. With x = 0 and w = 10, px = 10 is outside, and a zero or negative width or height
    // never contains a point.
    if (px >= x && px < x + w && py >= y && py < y + h) {
      return true;
    }

    return false;
  }

  /**
   * Determines whether two lines intersect.
   * @param x1 - x coordinate of the start point of the first line. The first line is represented by point(x1, y1) and point(x2, y2).
   * @param y1 - y coordinate of the start point of the first line.
   * @param x2 - x coordinate of the end point of the first line.
   * @param y2 - y coordinate of the end point of the first line.
   * @param x3 - x coordinate of the start point of the second line. The second line is represented by point(x3, y3) and point(x4, y4).
   * @param y3 - y coordinate of the start point of the second line.
   * @param x4 - x coordinate of the end point of the second line.
   * @param y4 - y coordinate of the end point of the second line.
   * @return <b>true</b> if the given lines intersect, <b>false</b> otherwise.
   */
  public static final boolean isLineIntersectingLine(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4)
  {
    // Line2D.linesIntersect treats both arguments as finite segments, end points included, not as
    // infinite lines.
    return Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);
  }

  /**
   * Determines whether a ray and segment intersect.
   * @param xr1 - x coordinate of the start point of a ray. The ray is represented by point(xr1, yr1) and point(xr2, yr2).
   * @param yr1 - y coordinate of the start point of a ray.
   * @param xr2 - x coordinate of the second point that defines a ray.
   * @param yr2 - y coordinate of the second point that defines a ray.
   * @param xs1 - x coordinate of the start point of a segment. The segment is represented by point (xs1, ys1) and point(xs2, ys2).
   * @param ys1 - y coordinate of the start point of a segment.
   * @param xs2 - x coordinate of the end point of a segment.
   * @param ys2 - y coordinate of the end point of a segment.
   * @return <b>true</b> if the given ray (xr1, yr1)-(xr2, yr2) and segment (xs1, ys1)-(xs2, ys2) intersect,
   *     <b>false</b> otherwise.
   */
  public static final boolean isRayIntersectingSegment(double xr1, double yr1, double xr2, double yr2, double xs1, double ys1, double xs2,
      double ys2)
  {
    // Each class is −1, 0 or 1 from orientation. A 0 means that segment end touches the ray's line
    // at or ahead of its start.
    final int class1= orientation(xr1, yr1, xr2, yr2, xs1, ys1);
    final int class2 = orientation(xr1, yr1, xr2, yr2, xs2, ys2);
    // Both ends strictly on the same side of the ray's line means the segment cannot cross it.
    if(class1 * class2 > 0) {
      return false;
    }

    // Line2D.relativeCCW gives the side of the ray's start relative to the segment, using its own
    // rules for collinear points.
    final int class3 = Line2D.relativeCCW(xs1, ys1, xs2, ys2, xr1, yr1);
    // Take the ray from (0,0) towards (1,0). The segment (−1,1)−(−1,−1) gives class1 = −1 and
    // class3 = −1, so its crossing behind the start is rejected. The segment (1,1)−(1,−1) gives
    // class3 = 1 and passes.
    if(class1 * class3 > 0) {
      return false;
    }

    return true;
  }

  /**
   * Side of (px, py) relative to the ray from (x1, y1) through (x2, y2). It returns −1 or 1 for
   * the two sides, 0 for a collinear point at or ahead of the start, and −1 for a collinear point
   * behind the start.
   */
  private static int orientation(double x1, double y1, double x2, double y2, double px, double py) {
    final double dx1 = x2 - x1;
    final double dy1 = y2 - y1;
    final double dx2 = px - x1;
    final double dy2 = py - y1;
    double ccw = dx2 * dy1 - dy2 * dx1;
    // For a collinear point, the sign comes from the dot product with the ray direction. Unlike
    // Line2D.relativeCCW, nothing is checked against a far end point, because a ray has none.
    if (ccw == 0.0) {
      ccw = dx2 * dx1 + dy2 * dy1;
      // Collinear points ahead of the start count as lying on the ray.
      if (ccw > 0.0) {
        ccw = 0.0;
      }
    }
    return (ccw < 0.0) ? -1 : ((ccw > 0.0) ? 1 : 0);
  }

  /**
   * Determines whether a line and a rectangle intersect.
   * @param x1 - x coordinate of the start point of a line. The line is represented by point(x1, y1) and point(x2, y2).
   * @param y1 - y coordinate of the start point of a line.
   * @param x2 - x coordinate of the second point that defines a line.
   * @param y2 - y coordinate of the second point that defines a line.
   * @param x - x coordinate of the left-top corner for a rectangle.
   * @param y - y coordinate of the left-top corner for a rectangle.
   * @param w - width of the rectangle.
   * @param h - height of the rectangle.
   * @return <b>true</b> if the line (x1, y1)-(x2, y2) intersects with the rectangle, <b>false</b> otherwise.
   */
  public static final boolean isLineIntersectingRectangle(double x1, double y1, double x2, double y2, double x, double y, double w,
      double h)
  {
    // One end point inside the rectangle, by the half-open test, is enough. Otherwise the segment
    // must cross one of the edges tested below.
    if (isPointInsideRectangle(x, y, w, h, x1, y1) || isPointInsideRectangle(x, y, w, h, x2, y2)) {
      return true;
    }

    final double x2f = x + w;
    final double y2f = y + h;
    if (isLineIntersectingLine(x1, y1, x2, y2, x, y, x2f, y)) {
      return true;
    }

    if (isLineIntersectingLine(x1, y1, x2, y2, x2f, y, x2f, y2f)) {
      return true;
    }

    if (isLineIntersectingLine(x1, y1, x2, y2, x, y2f, x2f, y2f)) {
      return true;
    }

    return false;
  }

  /**
   * Returns the distance from a point px, py to a line.
   * @param x1 - x coordinate of the start point of a line. The line is represented by point(x1, y1) and point(x2, y2).
   * @param y1 - y coordinate of the start point of a line.
   * @param x2 - x coordinate of the second point that defines a line.
   * @param y2 - y coordinate of the second point that defines a line.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @return The distance from a point px, py to a line.
   */
  public static final double getDistanceFromPointToLine(double x1, double y1, double x2, double y2, double px, double py)
  {
    // Distance to the infinite line through both points; the segment variants below clamp to the
    // end points.
    return Line2D.ptLineDist(x1, y1, x2, y2, px, py);
  }

  /**
   * Returns the square of the distance from a point px, py to a line.
   * @param x1 - x coordinate of the start point of a line. The line is represented by point(x1, y1) and point(x2, y2).
   * @param y1 - y coordinate of the start point of a line.
   * @param x2 - x coordinate of the second point that defines a line.
   * @param y2 - y coordinate of the second point that defines a line.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @return The squared distance from a point px, py to a line.
   */
  public static final double getDistanceFromPointToLineSq(double x1, double y1, double x2, double y2, double px, double py)
  {
    return Line2D.ptLineDistSq(x1, y1, x2, y2, px, py);
  }

  /**
   * Returns the distance from a point px, py to a segment.
   * @param x1 - x coordinate of the start point of a segment. The segment is represented by point(x1, y1) and point(x2, y2).
   * @param y1 - y coordinate of the start point of a segment.
   * @param x2 - x coordinate of the end point of a segment.
   * @param y2 - y coordinate of the end point of a segment.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @return The distance from a point px, py to a segment.
   */
  public static final double getDistanceFromPointToSegment(double x1, double y1, double x2, double y2, double px, double py)
  {
    return Line2D.ptSegDist(x1, y1, x2, y2, px, py);
  }

  /**
   * Returns the square of the distance from a point px, py to a segment.
   * @param x1 - x coordinate of the start point of a segment. The segment is represented by point(x1, y1) and point(x2, y2).
   * @param y1 - y coordinate of the start point of a segment.
   * @param x2 - x coordinate of the end point of a segment.
   * @param y2 - y coordinate of the end point of a segment.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @return The squared distance from a point px, py to a segment.
   */
  public static final double getDistanceFromPointToSegmentSq(double x1, double y1, double x2, double y2, double px, double py)
  {
    return Line2D.ptSegDistSq(x1, y1, x2, y2, px, py);
  }

  /**
   * Returns the distance from a point px, py, pz to a segment.
   * @param x1 - x coordinate of the start point of a segment. The segment is represented by point(x1, y1, z1) and point(x2, y2, z2).
   * @param y1 - y coordinate of the start point of a segment.
   * @param z1 - z coordinate of the start point of a segment.
   * @param x2 - x coordinate of the end point of a segment.
   * @param y2 - y coordinate of the end point of a segment.
   * @param z2 - z coordinate of the end point of a segment.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @param pz - z coordinate of a point.
   * @return The distance from a point px, py, pz to a segment.
   */
  public static final double getDistanceFromPointToSegment(double x1, double y1, double z1, double x2, double y2, double z2, double px, double py, double pz)
  {
    return Math.sqrt(getDistanceFromPointToSegmentSq(x1, y1, z1, x2, y2, z2, px, py, pz));
  }

  /**
   * Returns the square of the distance from a point px, py, pz to a segment.
   * @param x1 - x coordinate of the start point of a segment. The segment is represented by point(x1, y1, z1) and point(x2, y2, z2).
   * @param y1 - y coordinate of the start point of a segment.
   * @param z1 - z coordinate of the start point of a segment.
   * @param x2 - x coordinate of the end point of a segment.
   * @param y2 - y coordinate of the end point of a segment.
   * @param z2 - z coordinate of the end point of a segment.
   * @param px - x coordinate of a point.
   * @param py - y coordinate of a point.
   * @param pz - z coordinate of a point.
   * @return The squared distance from a point px, py, pz to a segment.
   */
  public static final double getDistanceFromPointToSegmentSq(double x1, double y1, double z1, double x2, double y2, double z2, double px, double py, double pz)
  {
    // Work relative to the start: (l, m, n) is the segment vector and p becomes the offset of the
    // point from the start.
    double l = x2 - x1;
    double m = y2 - y1;
    double n = z2 - z1;
    px = px - x1;
    py = py - y1;
    pz = pz - z1;

    double dot1 = px * l + py * m + pz * n;
    // A projection at or before the start means the start is nearest, and the result stays |p|². A
    // zero-length segment always lands here, so the division below never sees a zero length.
    if (dot1 <= 0) {
      dot1 = 0.0;
    } else {
      // p now holds the vector from the point to the segment end.
      px = l - px;
      py = m - py;
      pz = n - pz;

      final double dot2 = px * l + py * m + pz * n;
      // A projection at or past the end means the end is nearest, and the result is |end − p|².
      if (dot2 <= 0) {
        dot1 = 0.0;
      } else {
        // Interior case: subtract the squared projection. Segment (0,0,0)−(2,0,0) with point
        // (1,1,0) gives |end − p|² = 2 and dot2 = 2, so 2 − 2·2/4 = 1.
        dot1 = dot2 * dot2 / (l * l + m * m + n * n);
      }
    }

    double millis = px * px + py * py + pz * pz - dot1;
    // Rounding can push the difference slightly below zero for points on the segment; clamping
    // keeps the caller's sqrt from returning NaN.
    if (millis < 0) {
      millis = 0;
    }
    return millis;
  }

  /**
   * Determines a point on a particular segment that is nearest to the given point.
   * @param p - resulted point (or null for calculating of a new point)
   * @param x1 - X coordinate of the start point of the segment.
   * @param y1 - Y coordinate of the start point of the segment.
   * @param x2 - X coordinate of the end point of the segment.
   * @param y2 - Y coordinate of the end point of the segment.
   * @param x - X coordinate of a point.
   * @param y - Y coordinate of a point.
   * @return the nearest point on the segment.
   */
  public static final Point getNearestPointOnSegment(Point p, double x1, double y1, double x2, double y2, double x, double y)
  {
    // When p is given it is filled in and returned, so callers can reuse one Point; otherwise a
    // new one is allocated.
    if (p == null) p = new Point();

    final double lx = x2 - x1;
    final double ly = y2 - y1;
    final double dx = x - x1;
    final double dy = y - y1;
    // The direction is divided by this length, so the segment must have nonzero length.
    final double len = getLength(lx, ly);
    final double nx = lx / len;
    final double ny = ly / len;
    // just dot product but with the normalized vector
    final double projection = dx * nx + dy * ny;
    // The projection is measured along the unit direction. For segment (0,0)−(10,0), point (3,4)
    // gives 3 → (3,0); point (−2,5) gives −2 → (0,0); point (12,1) gives 12 ≥ 10 → (10,0).
    if (projection <= 0) {
      p.x = x1;
      p.y = y1;
    } else if (projection >= len) {
      p.x = x2;
      p.y = y2;
    } else {
      p.x = x1 + nx * projection;
      p.y = y1 + ny * projection;
    }
    return p;
  }

  /**
   * Determines a point on a particular segment that is nearest to the given point.
   * @param p - resulted point (or null for calculating of a new point)
   * @param x1 - X coordinate of the start point of the segment.
   * @param y1 - Y coordinate of the start point of the segment.
   * @param z1 - Z coordinate of the start point of the segment.
   * @param x2 - X coordinate of the end point of the segment.
   * @param y2 - Y coordinate of the end point of the segment.
   * @param z2 - Z coordinate of the end point of the segment.
   * @param x - X coordinate of a point.
   * @param y - Y coordinate of a point.
   * @param z - Z coordinate of a point.
   * @return the nearest point on the segment.
   */
  public static final Point getNearestPointOnSegment(Point p, double x1, double y1, double z1, double x2, double y2, double z2, double x, double y, double z)
  {
    if (p == null) p = new Point();

    final double lx = x2 - x1;
    final double ly = y2 - y1;
    final double lz = z2 - z1;
    final double dx = x - x1;
    final double dy = y - y1;
    final double dz = z - z1;
    // As in the 2D version, the direction is divided by this length, so the segment must have
    // nonzero length.
    final double len = getLength(lx, ly, lz);
    final double nx = lx / len;
    final double ny = ly / len;
    final double nz = lz / len;
    // just dot product but with the normalized vector
    final double projection = dx * nx + dy * ny + dz * nz;
    if (projection <= 0) {
      p.x = x1;
      p.y = y1;
      p.z = z1;
    } else if (projection >= len) {
      p.x = x2;
      p.y = y2;
      p.z = z2;
    } else {
      p.x = x1 + nx * projection;
      p.y = y1 + ny * projection;
      p.z = z1 + nz * projection;
    }
    return p;
  }

  /**
   * Computes numerator/denominator, returning zero if the denominator is zero.
   * @param numerator value of the numerator.
   * @param denominator value of the denominator.
   * @return numerator / denominator, or 0.0 if the denominator is 0.0.
   */
  public static double zidz(double numerator, double denominator) {
    return UtilitiesMath.zidz(numerator, denominator);
  }

  /**
   * Zero division protected division.
   * @param numerator double
   * @param denominator double
   * @param safeDenominator value used when the denominator is 0.0
   */
  public static double xidz(double numerator, double denominator, double safeDenominator) {
    return UtilitiesMath.xidz(numerator, denominator, safeDenominator);
  }

  /**
   * Returns the given value limited from below by minimum.
   * @param value the given double value.
   * @param minimum the given minimum value.
   */
  public static double limitMin(double value, double minimum) {
    return UtilitiesMath.limitMin(value, minimum);
  }

  /**
   * Returns the given value limited from below by minimum.
   * @param value the given int value.
   * @param minimum the given minimum value.
   */
  public static int limitMin(int value, int minimum) {
    return UtilitiesMath.limitMin(value, minimum);
  }

  /**
   * Returns the given value limited from above by maximum.
   * @param value the given double value.
   * @param maximum the given maximum value.
   */
  public static double limitMax(double value, double maximum) {
    return UtilitiesMath.limitMax(value, maximum);
  }

  /**
   * Returns the given value limited from above by maximum.
   * @param value the given int value.
   * @param maximum the given maximum value.
   */
  public static int limitMax(int value, int maximum) {
    return UtilitiesMath.limitMax(value, maximum);
  }

  /**
   * Returns the given value limited to the range [minimum, maximum].
   * @param value the given double value.
   * @param minimum the given minimum value.
   * @param maximum the given maximum value.
   */
  public static double limit(double value, double minimum, double maximum) {
    return UtilitiesMath.limit(value, minimum, maximum);
  }

  /**
   * Returns the given value limited to the range [minimum, maximum].
   * @param value the given int value.
   * @param minimum the given minimum value.
   * @param maximum the given maximum value.
   */
  public static int limit(int value, int minimum, int maximum) {
    return UtilitiesMath.limit(value, minimum, maximum);
  }

  /**
   * Gets value of the Gamma logarithm function for the double argument.
   * @param value argument of the gamma function
   * @return value real value of the gamma logarithm function
   */
  public static double gammaLog(double value) {
    return UtilitiesMath.gammaLog(value);
  }

  /**
   * @return <code>value</code> if current simulation time is equal to or greater than the given time <code>t0</code>, 0 otherwise
   */
  public double step(double value, double t0) {
    // Inclusive at t0: time() == t0 already returns value.
    return time() >= t0 ? value : 0;
  }

  /**
   * @return 1 if current simulation time is equal to or greater than <code>t0</code> and lower than <code>t0+w</code>, 0 otherwise
   */
  public double pulse(double t0, double w) {
    // Half-open window [t0, t0 + w).
    return time() >= t0 && time() < t0 + w ? 1 : 0;
  }

  /**
   * @return 1 if current simulation time is within <code>[t0+n*p, t0+n*p+w)</code> for an integer n and before <code>end</code>,
   *     0 otherwise
   */
  public double pulseTrain(double t0, double w, double p, double end) {
    final double time = time();
    if (time < t0 || time >= end) {
      return 0;
    }
    // A period shorter than the width makes the pulses overlap, so the signal stays 1 until end.
    if (p < w) {
      return 1;
    }
    // With t0 = 0, w = 2 and p = 5, time 6 gives 6 % 5 = 1 < 2, so 1, and time 8 gives 3, so 0.
    // end is exclusive.
    return (time - t0) % p < w ? 1 : 0;
  }

  /**
   * @return <code>slope*(min(t, end)-t0) </code> if <code>t>t0</code>, <code>0 </code> otherwise
   */
  public double ramp(double slope, double t0, double end) {
    // Rises from t0 and holds after end: slope 2, t0 1 and end 4 give 4 at time 3 and 6 from time
    // 4 on.
    return (time() > t0 ? slope * (Math.min(time(), end) - t0) : 0);
  }

  /**
   * Quantization function: quantizes qVal to the given interval.
   * @param interval value of quantization.
   */
  public static double quantum(double qVal, double interval) {
    return UtilitiesMath.quantum(qVal, interval);
  }

  /**
   * Calculates the difference between a data set and a table function.
   *
   * @param slnDef Reference dataset
   * @param slnFun Table function to be tested
   */
  public static double difference(BasicDataSet slnDef, TableFunction slnFun) {
    return UtilitiesMath.difference(slnDef, slnFun);
  }

  /**
   * Calculates the difference between two data sets.
   *
   * @param slnDef Reference dataset
   * @param slnFun Dataset to be tested
   */
  public static double difference(BasicDataSet slnDef, BasicDataSet slnFun) {
    return UtilitiesMath.difference(slnDef, slnFun);
  }

  /**
   * Fast approximation of atan2(y, x).
   */
  public static double atan2fast(double y, double x) {
    return UtilitiesMath.atan2fast(y, x);
  }

  /**
   * Returns sum of field values of agents in the given population.
   * @param agents - a population to calculate summary
   * @param fieldName the name of the numeric field
   * @param flagName the name of the boolean field selecting the agents to include, or null for all agents
   */
  static double sumFieldValues(AgentList<?> agents, String fieldName, String flagName) {
    // An empty population returns 0 before any lookup, so a wrong field name only fails once
    // agents exist.
    if (agents.isEmpty()) {
      return 0;
    }
    // Every agent is read through the Field found on the first agent's class. An agent whose class
    // neither declares nor inherits that field makes getDouble throw, which is reported as a read
    // failure.
    Agent ae = agents.iterator().next();

    double sum = 0;
    Field field = null;
    try {
      // Class.getField finds public fields only, inherited ones included. The field must be a
      // primitive type that widens to double; a boxed Double fails on read.
      field = ae.getClass().getField(fieldName);
      if (!Modifier.isPublic(field.getModifiers())) {
        field.setAccessible(true);
      }
    } catch (Exception ex) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldNotFound, sumLabel, fieldName));
    }

    // With a flag name, only agents whose boolean field is true are included; a non-boolean flag
    // fails on the first read.
    Field flag = null;
    if (flagName != null) {
      try {
        flag = ae.getClass().getField(flagName);
        if (!Modifier.isPublic(flag.getModifiers())) {
          flag.setAccessible(true);
        }
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagFieldNotFound, sumLabel, flagName));
      }
    }

    for (Agent agent : agents) {
      if (flag != null) {
        try {
          if (!flag.getBoolean(agent)) {
            continue;
          }
        } catch (Exception ex) {
          throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagReadFailed, sumLabel, flagName));
        }
      }
      try {
        sum += field.getDouble(agent);
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldReadFailed, sumLabel, fieldName));
      }
    }

    if (field != null && field.isAccessible()) {
      field.setAccessible(false);
    }

    if (flag != null && flag.isAccessible()) {
      flag.setAccessible(false);
    }

    return sum;
  }

  static double sumFieldValue(AgentList<?> agents, String fieldName) {
    return sumFieldValues(agents, fieldName, null);
  }

  static double averageFieldValues(AgentList<?> agents, String fieldName, String flagName) {
    if (agents.isEmpty()) {
      return 0;
    }

    Agent ae = agents.iterator().next();
    // count includes only agents that passed the flag, so sum / count is their mean. Values 2 and
    // 4 plus an excluded 9 give 3.
    double sum = 0;
    int count = 0;
    Field field = null;
    try {
      field = ae.getClass().getField(fieldName);
      if (!Modifier.isPublic(field.getModifiers())) {
        field.setAccessible(true);
      }
    } catch (Exception ex) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldNotFound, averageLabel, fieldName));
    }

    Field flag = null;
    if (flagName != null) {
      try {
        flag = ae.getClass().getField(flagName);
        if (!Modifier.isPublic(flag.getModifiers())) {
          flag.setAccessible(true);
        }
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagFieldNotFound, averageLabel, flagName));
      }
    }

    for (Agent agent : agents) {
      if (flag != null) {
        try {
          if (!flag.getBoolean(agent)) {
            continue;
          }
        } catch (Exception ex) {
          throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagReadFailed, averageLabel, flagName));
        }
      }
      try {
        sum += field.getDouble(agent);
        count++;
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldReadFailed, averageLabel, fieldName));
      }
    }

    if (field != null && field.isAccessible()) {
      field.setAccessible(false);
    }

    if (flag != null && flag.isAccessible()) {
      flag.setAccessible(false);
    }

    // When the flag excludes every agent, count is 0 and the result is 0, not NaN.
    return count != 0 ? sum / count : 0;
  }

  static double averageFieldValue(AgentList<?> agents, String fieldName) {
    return averageFieldValues(agents, fieldName, null);
  }

  static double minFieldValues(AgentList<?> agents, String fieldName, String flagName) {
    // Starting at +∞ lets the first selected value replace it. An empty population, or a flag that
    // selects nobody, returns +∞.
    double min = Double.POSITIVE_INFINITY;
    if (agents.isEmpty()) {
      return min;
    }

    Agent ae = agents.iterator().next();
    Field field = null;
    try {
      field = ae.getClass().getField(fieldName);
      if (!Modifier.isPublic(field.getModifiers())) {
        field.setAccessible(true);
      }
    } catch (Exception ex) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldNotFound, minLabel, fieldName));
    }

    Field flag = null;
    if (flagName != null) {
      try {
        flag = ae.getClass().getField(flagName);
        if (!Modifier.isPublic(flag.getModifiers())) {
          flag.setAccessible(true);
        }
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagFieldNotFound, minLabel, flagName));
      }
    }

    for (Agent agent : agents) {
      if (flag != null) {
        try {
          if (!flag.getBoolean(agent)) {
            continue;
          }
        } catch (Exception ex) {
          throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagReadFailed, minLabel, flagName));
        }
      }
      try {
        double value = field.getDouble(agent);
        if (value < min) {
          min = value;
        }
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldReadFailed, minLabel, fieldName));
      }
    }

    if (field != null && field.isAccessible()) {
      field.setAccessible(false);
    }

    if (flag != null && flag.isAccessible()) {
      flag.setAccessible(false);
    }

    return min;
  }

  static double minFieldValue(AgentList<?> agents, String fieldName) {
    return minFieldValues(agents, fieldName, null);
  }

  static double maxFieldValues(AgentList<?> agents, String fieldName, String flagName) {
    // Mirror of the minimum: −∞ for an empty population or when no agent is selected.
    double max = Double.NEGATIVE_INFINITY;
    if (agents.isEmpty()) {
      return max;
    }

    Agent ae = agents.iterator().next();
    Field field = null;
    try {
      field = ae.getClass().getField(fieldName);
      if (!Modifier.isPublic(field.getModifiers())) {
        field.setAccessible(true);
      }
    } catch (Exception ex) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldNotFound, maxLabel, fieldName));
    }

    Field flag = null;
    if (flagName != null) {
      try {
        flag = ae.getClass().getField(flagName);
        if (!Modifier.isPublic(flag.getModifiers())) {
          flag.setAccessible(true);
        }
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagFieldNotFound, maxLabel, flagName));
      }
    }

    for (Agent agent : agents) {
      if (flag != null) {
        try {
          if (!flag.getBoolean(agent)) {
            continue;
          }
        } catch (Exception ex) {
          throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagReadFailed, maxLabel, flagName));
        }
      }
      try {
        double value = field.getDouble(agent);
        if (value > max) {
          max = value;
        }
      } catch (Exception ex) {
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.fieldReadFailed, maxLabel, fieldName));
      }
    }

    if (field != null && field.isAccessible()) {
      field.setAccessible(false);
    }

    if (flag != null && flag.isAccessible()) {
      flag.setAccessible(false);
    }

    return max;
  }

  static double maxFieldValue(AgentList<?> agents, String fieldName) {
    return maxFieldValues(agents, fieldName, null);
  }

  static int countFieldTrue(AgentList<?> agents, String fieldName) {
    // A null field name counts all agents without reflection, even before the empty check.
    if (fieldName == null) {
      return agents.size();
    }
    if (agents.isEmpty()) {
      return 0;
    }

    int ret = 0;
    Field field = null;
    try {
      field = agents.iterator().next().getClass().getField(fieldName);
      if (!Modifier.isPublic(field.getModifiers())) {
        field.setAccessible(true);
      }
    } catch (Exception ex) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagFieldNotFound, countLabel, fieldName));
    }

    try {
      for (Agent agent : agents) {
        // The field must be a primitive boolean; a single failing read aborts the whole count.
        if (field.getBoolean(agent)) {
          ret++;
        }
      }
    } catch (Exception ex) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.flagReadFailed, countLabel, fieldName));
    }

    if (field != null && field.isAccessible()) {
      field.setAccessible(false);
    }

    return ret;
  }

  /**
   * Converts time in time units passed as a parameter into model time units.
   * @param value in units specified in the next parameter
   * @param units a value from {@link TimeUnits}, which specifies the time units of the value passed in the first parameter
   * @return value in model time units
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double toModelTime(double value, TimeUnits units) {
    return units.convertTo(value, this.getEngine().getTimeUnit());
  }

  /**
   * Converts time from model time units into the time units passed as the second parameter.
   * @param value in model time units
   * @param units a value from {@link TimeUnits}, which specifies the time units of the value returned by this method
   * @return value in time units specified in the second argument
   */
  public double toTimeUnits(double value, TimeUnits units) {
    return this.getEngine().getTimeUnit().convertTo(value, units);
  }

  /**
   * Helper function to translate a rate value to the rate per model time units.
   * @param value The value in rate units to convert to the value per model time units
   * @param units The rate units of the first argument value
   * @return The translated value in model units
   */
  @MireMexInternalCodegenAPI
  public double toModelRate(double value, RateUnits units) {
    return value * this.getEngine().getTimeUnit().modifier(units.getTimeUnits());
  }

  /**
   * Helper function to translate a rate value per model time units to the rate in rate units.
   * @param value The value in model units to convert to rate units
   * @param units The target rate units for the resulted value
   * @return The translated value in rate units
   */
  @MireMexInternalCodegenAPI
  public double toRateUnits(double value, RateUnits units) {
    return value / this.getEngine().getTimeUnit().modifier(units.getTimeUnits());
  }

  /**
   * Returns one millisecond expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double millisecond() {
    // Each of these helpers divides a fixed millisecond length by the model unit's length; a model
    // unit of 60000 ms makes second() return 1/60 and hour() return 60.
    return 1.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one second expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double second() {
    return 1000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one minute expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double minute() {
    return 60000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one hour expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double hour() {
    return 3600000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one day expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double day() {
    return 86400000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one week expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double week() {
    return 604800000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one month (30 days) expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double month() {
    // Fixed at 30 days, not a calendar month; toTimeoutInCalendar accounts for real month lengths.
    return 2592000000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  /**
   * Returns one year (365 days) expressed in model time units.
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
  public double year() {
    // Fixed at 365 days, with no leap years.
    return 31536000000.0 / this.getEngine().getTimeUnit().toMilliseconds();
  }

  @MireMexInternalAPI
  static String describeLink(final Object value) {

    // One-line form used by briefInfoOn; a link without a connected agent yields the noConnection
    // message.
    if(value instanceof LinkToAgent) {

      final Agent agent = ((LinkToAgent)value).getConnectedAgent();
      return agent != null ? agent.getFullName() : ErrorMessages.noConnection;
    }

    if(value instanceof LinkToAgentCollection) {

      final List<Agent> connections = ((LinkToAgentCollection)value).getConnections();

      if(connections.isEmpty()) {
        return ErrorMessages.noConnection;
      }

      final StringBuilder sb = new StringBuilder();

      // Shows the total count and at most two full names: 5 connections give "5: [a, b, ...]", and
      // 2 connections give "2: [a, b]".
      sb.append(connections.size()).append(": [");

      for(int i = 0, cnt = Math.min(2, connections.size()); i < cnt; ++i) {

        if(i > 0) {
          sb.append(", ");
        }

        final Agent agent = connections.get(i);
        sb.append(agent.getFullName());
      }

      sb.append(connections.size() <= 2 ? "]" : ", ...]");

      return sb.toString();
    }

    return String.valueOf(value);
  }

  /**
   * Returns the brief information about the given object in from of a one-line text.
   * <p>
   * There is the special processing for arrays and collections to reduce the representation of their content. Primitive wrappers,
   * agents and some frequently occurring engine objects, such as {@link HyperArray}, {@link DataSet}, or few others like {@link Color}
   * are supported. The rest of values are represented through a string produced by calling {@link Object#toString()}.
   *
   * @param value value to produce the brief information for.
   * @return String representing brief information about the given object,
   *     <code>null</code> if there is no way to represent the object in brief form.
   */
  public static String briefInfoOn(final Object value) {

    // Returns null here, unlike inspectOf, which returns the text "null".
    if(value == null) {
      return null;
    }

    if(value instanceof Double) {
      return format((double)(Double)value);
    }

    if(value instanceof Integer) {
      return format((int)(Integer)value);
    }

    if(value instanceof Long) {
      return format((long)(Long)value);
    }

    if(value instanceof java.util.Date) {
      return format((java.util.Date)value);
    }

    if(value instanceof Color) {

      final Color c = (Color)value;

      // Known colors print by constant name; any other color prints alpha first as "(a,r,g,b)",
      // e.g. "(128,10,20,30)".
      final String constant = ColorConstants.intColorConstantToString(c.getRGB());

      if(constant != null) {
        return constant;
      }

      final StringBuilder sb = new StringBuilder();
      sb.append("(").append(c.getAlpha()).append(",").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")");

      return sb.toString();
    }

    if(value instanceof Agent) {

      // Agent text is limited to five lines, not to the 200 characters of the default branch
      // below.
      final String deflt = value.toString();

      if(deflt == null) {
        return null;
      }

      /*
       * keep at most the first five lines
       */
      int lineidx = deflt.indexOf('\n');
      int i = 0;
      // Each pass finds the next line break. On exit, lineidx points at the fifth '\n', so exactly
      // five lines are kept, and text with fewer breaks is returned whole. For example, 7 lines
      // give the first 5 plus "...".
      while(lineidx >= 0 && ++i < 5) {
        lineidx = deflt.indexOf('\n', lineidx + 1);
      }

      if(lineidx < 0) {
        return deflt;
      }

      // Step back over '\r' so CRLF text does not keep a carriage return before the "...".
      if(lineidx >= 1 && deflt.charAt(lineidx - 1) == '\r') {
        --lineidx;
      }

      return deflt.substring(0, lineidx) + "...";
    }

    if(value instanceof LinkToAgent || value instanceof LinkToAgentCollection) {
      return describeLink(value);
    }

    /*
     * checking if the value is an array
     */
    final Class<? extends Object> valcls = value.getClass();
    // Arrays and containers show only their size, so elements are never visited: an int[7] gives
    // "[7]" and a list of 3 gives "{3}".
    if(valcls.isArray()) {

      final int len = Array.getLength(value);
      return "[" + len + "]";
    }

    /*
     * collections
     */
    if(value instanceof Collection) {

      final Collection<?> col = (Collection<?>)value;
      return "{" + col.size() + "}";
    }

    /*
     * maps
     */
    if(value instanceof Map) {

      final Map<?, ?> map = (Map<?, ?>)value;
      return "{" + map.size() + "}";
    }

    /*
     * population
     */
    if(value instanceof AgentList<?>) {

      final AgentList<?> list = (AgentList<?>)value;
      return "{" + list.size() + "}";
    }

    /*
     * array
     */
    if(value instanceof HyperArray) {

      // dims holds the data values. At most the first two are shown, as "[ a, b ... ]" when there
      // are three or more.
      final double[] dims = ((HyperArray)value).getData();

      if(dims.length == 1) {
        return "[ " + format(dims[0]) + " ]";
      }

      return "[ " + format(dims[0]) + ", " + format(dims[1]) + (dims.length > 2 ? " ... ]" : " ]");
    }

    /*
     * originators
     */
    if(value instanceof EventOriginator) {

      final EventOriginator orig = (EventOriginator)value;
      // An originator with infinite remaining time is treated as not scheduled and yields null.
      if(orig.getRest() < Double.POSITIVE_INFINITY) {
        return format(orig.getRest());
      }
      else {
        return null;
      }
    }

    /*
     * schedule
     */
    if(value instanceof Schedule) {
      final Schedule schedule = (Schedule)value;
      return Schedule.formatValue(schedule.getValue())
          + ErrorMessages.nextValueSeparator
          + format(schedule.getTimeoutToNextValue());
    }

    /*
     * dataset
     */
    if(value instanceof DataSet) {

      final DataSet ds = (DataSet)value;

      final int size = ds.size();
      // Count plus only the point at the highest index.
      String str = format(size) + ErrorMessages.countSuffix;

      if(size > 0) {

        final double x = ds.getX(size - 1);
        final double y = ds.getY(size - 1);

        str += " ...[" + format(x) + ", " + format(y) + ']';
      }

      return str;
    }

    /*
     * statistics - continuous
     */
    if(value instanceof StatisticsContinuous) {

      final StatisticsContinuous statistics = (StatisticsContinuous)value;

      final int count = statistics.count();

      String str = format(count) + ErrorMessages.countSuffix;

      // Min, max and mean are appended only for a non-empty statistic.
      if(count > 0) {
        str += " [" + format(statistics.min()) + "..." + format(statistics.max()) + "]. " + ReportLabels.meanLabel + '=' + format(statistics.mean());
      }

      return str;
    }

    /*
     * statistics - discrete
     */
    if(value instanceof StatisticsDiscrete) {

      final StatisticsDiscrete statistics = (StatisticsDiscrete)value;

      final int count = statistics.count();

      String str = format(count) + ErrorMessages.countSuffix;

      if(count > 0) {
        str += " [" + format(statistics.min()) + "..." + format(statistics.max()) + "]. " + ReportLabels.meanLabel + '=' + format(statistics.mean());
      }

      return str;
    }

    /*
     * histogram data
     */
    if(value instanceof HistogramData) {

      final HistogramData hist = (HistogramData)value;

      final int count = hist.count();

      String str = format(count) + ErrorMessages.countSuffix;

      if(count > 0) {
        str += " [" + format(hist.min()) + "..." + format(hist.max()) + "]. " + ReportLabels.meanLabel + '=' + format(hist.mean());
      }

      return str;
    }

    /*
     * 2D histogram data
     */
    if(value instanceof Histogram2DData) {

      final Histogram2DData data = (Histogram2DData)value;

      final StringBuilder sb = new StringBuilder();

      // The header prints the X count by the Y count, but the ranges that follow list Y before X;
      // the text begins with a space.
      sb.append(" ").append(data.getNumberOfXIntervals()).append("x").append(data.getNumberOfYIntervals());
      sb.append(": [").append(format(data.getYMin())).append("...").append(format(data.getYMax())).append("]")
          .append(" x ").append("[").append(format(data.getXMin())).append("...").append(format(data.getXMax())).append("]");

      return sb.toString();
    }

    if(value instanceof CustomDistributionAbstract) {
      return ((CustomDistributionAbstract)value).briefInfo();
    }
    /*
     * Default behaviour
     */
    String deflt = value.toString();

    if(deflt == null) {
      return null;
    }

    final int lf = deflt.indexOf("\n");
    // lf > 0 leaves a string that begins with a line break unchanged.
    if(lf > 0) {
      // if there is more than one line
      deflt = deflt.substring(0, lf);
    }

    // Longer text is cut to 196 characters plus "...", 199 in all, so the result stays within 200.
    final int MAX_LENGTH = 200;
    if(deflt.length() > MAX_LENGTH) {
      deflt = deflt.substring(0, MAX_LENGTH - 4) + "...";
    }

    return deflt;
  }

  @MireMexInternalAPI
  public static String inspectOfLink_xjal(final Object value) {

    if(value instanceof LinkToAgent) {

      final Agent agent = ((LinkToAgent)value).getConnectedAgent();
      return agent != null ? agent.getFullName() : ErrorMessages.noConnection;
    }

    if(value instanceof LinkToAgentCollection) {

      final List<Agent> connections = ((LinkToAgentCollection)value).getConnections();

      if(connections.isEmpty()) {
        return ErrorMessages.noConnection;
      }

      final StringBuilder sb = new StringBuilder();

      sb.append(SharedUtils.formatSafe(ErrorMessages.connectionsHeader, connections.size()));

      int i = 0;
      for(final Agent agent : connections) {

        appendEntry(sb, i, agent);

        // At most ten connections are listed through appendEntry; a trailing "..." line marks any
        // more.
        if(++i == 10) {
          break;
        }
      }
      if(connections.size() > 10) {
        sb.append("...").append(ExceptionFactory.NEWLINE);
      }

      return sb.toString();
    }

    return String.valueOf(value);
  }

  /**
   * Returns the detailed information about the given object in from of a multi-line text. Supported are a number of most frequently met
   * types:
   * <ul>
   * <li>primitives types and their boxed counterparts
   * <li>agents and populations
   * <li>arrays, generic collections and maps
   * <li>some frequently occurring engine objects.
   * </ul>
   *
   * @param value object to produce information about
   * @return more or less detailed information about the given object
   */
  public static String inspectOf(final Object value) {

    // null becomes the text "null" here, while briefInfoOn returns null.
    if(value == null) {
      return String.valueOf(value);
    }

    if(value instanceof Double) {
      return format((double)(Double)value);
    }

    if(value instanceof Integer) {
      return format((int)(Integer)value);
    }

    if(value instanceof Long) {
      return format((long)(Long)value);
    }

    if(value instanceof java.util.Date) {
      return format((java.util.Date)value);
    }

    if(value instanceof Color) {

      final Color c = (Color)value;

      final String constant = ColorConstants.intColorConstantToString(c.getRGB());

      if(constant != null) {
        return constant;
      }

      final StringBuilder sb = new StringBuilder();
      sb.append("(").append(c.getAlpha()).append(",").append(c.getRed()).append(",").append(c.getGreen()).append(",").append(c.getBlue()).append(")");

      return sb.toString();
    }

    if(value instanceof Agent) {

      final Agent agent = (Agent)value;

      // String.valueOf turns a null inspection string into "null".
      return String.valueOf(agent.getInspectionWindowString());
    }

    if(value instanceof LinkToAgent || value instanceof LinkToAgentCollection) {
      return inspectOfLink_xjal(value);
    }

    /*
     * checking if the value is an array
     */
    final Class<? extends Object> valcls = value.getClass();
    if(valcls.isArray()) {

      final int len = Array.getLength(value);
      final StringBuilder sb = new StringBuilder();
      sb.append(len).append(ErrorMessages.elementsHeader);

      final int MAX_LEN = 10;
      // At most ten elements are listed. Array.get boxes primitive elements, so int[] and double[]
      // work like object arrays.
      int actLen = Math.min(MAX_LEN, len);

      for(int i = 0; i < actLen; ++i) {
        appendEntry(sb, i, Array.get(value, i));
      }
      if(len > MAX_LEN) {
        sb.append("...").append(ExceptionFactory.NEWLINE);
      }

      return sb.toString();
    }

    /*
     * collections
     */
    if(value instanceof Collection) {

      final Collection<?> col = (Collection<?>)value;

      final StringBuilder sb = new StringBuilder();
      sb.append(col.size()).append(ErrorMessages.elementsHeader);

      int i = 0;
      for(final Object el : col) {
        appendEntry(sb, i, el);

        if(++i == 10) {
          break;
        }
      }
      if(col.size() > 10) {
        sb.append("...").append(ExceptionFactory.NEWLINE);
      }

      return sb.toString();
    }

    /*
     * maps
     */
    if(value instanceof Map) {

      final Map<?, ?> map = (Map<?, ?>)value;

      final StringBuilder sb = new StringBuilder();
      sb.append(map.size()).append(ErrorMessages.entriesHeader);

      int i = 0;
      // Each entry is shown as key -> value through briefInfoOn, in the map's own iteration order;
      // only the first ten are shown.
      for(final Map.Entry<?, ?> entry : map.entrySet()) {

        /*
         * entry key -> entry value;
         */
        sb.append(briefInfoOn(entry.getKey())).append(" -> ").append(briefInfoOn(entry.getValue())).append(ExceptionFactory.NEWLINE);

        if(++i == 10) {
          break;
        }
      }
      if(map.size() > 10) {
        sb.append("...").append(ExceptionFactory.NEWLINE);
      }

      return sb.toString();
    }

    /*
     * population
     */
    if(value instanceof AgentList<?>) {

      final AgentList<?> list = (AgentList<?>)value;

      return inspectAgentList(list);
    }

    /*
     * array
     */
    if(value instanceof HyperArray) {

      return value.toString();
    }

    if(value instanceof EventOriginator) {

      final EventOriginator orig = (EventOriginator)value;
      if(orig.getRest() < Double.POSITIVE_INFINITY) {
        return new StringBuilder(ErrorMessages.restTimePrefix).append(format(orig.getRest())).toString();
      }
      else {
        return ErrorMessages.notScheduled;
      }
    }

    /*
     * Markup check
     */
    if(value instanceof AbstractMarkup) {

      final AbstractMarkup m = (AbstractMarkup)value;
      return m.getInspectionWindowString();
    }

    /*
     * default behaviour
     */
    return String.valueOf(value.toString());
  }

  /**
   * Population text: an optional block of custom statistics, then a header, then at most ten
   * agents.
   */
  static String inspectAgentList(final AgentList<?> list) {

    final StringBuilder sb = new StringBuilder();
    boolean hasStatistics = false;

    /*
     * for custom list classes, report their public no-argument int/double methods
     */
    {
      // The check compares exact classes, so even subclasses of the two standard list classes are
      // scanned for statistics methods.
      final boolean normalAgentList = AgentArrayList.class.equals(list.getClass()) || AgentLinkedHashSet.class.equals(list.getClass());
      if(!normalAgentList) {

        sb.append(SharedUtils.formatSafe(ErrorMessages.statisticsHeader, list.size())).append(ExceptionFactory.NEWLINE);

        // getDeclaredMethods lists only methods declared on the list's own class, in no particular
        // order; inherited methods are not reported.
        for(final Method method : list.getClass().getDeclaredMethods()) {

          try {

            final int mod = method.getModifiers();

            // Only public, non-static, no-argument methods returning int or double qualify. Each
            // one is actually invoked, so whatever it does happens during inspection.
            if(Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
              continue;
            }

            final Class<?>[] argClasses = method.getParameterTypes();

            if(argClasses.length != 0) {
              continue;
            }

            final String value;
            if(int.class.equals(method.getReturnType())) {

              final int val = (Integer)method.invoke(list);
              value = format(val);
            }
            else if(double.class.equals(method.getReturnType())) {

              final double val = (Double)method.invoke(list);
              value = format(val);
            }
            else {

              /*
               * not interesting for us, skip it
               */
              continue;
            }

            sb.append(method.getName()).append(": ").append(value).append(ExceptionFactory.NEWLINE);

            hasStatistics = true;
          }
          catch(Throwable e) {
            // A failing method is logged and skipped; the inspection goes on.
            ExceptionFactory.logError(e);
          }
        }
        // If no method produced a line, the statistics header written above is discarded and the
        // plain count header is used below.
        if(!hasStatistics) {
          sb.setLength(0);
        }
      }
    }

    // hasStatistics also picks the header: a title after the statistics block, or the plain agent
    // count.
    if(hasStatistics) {
      sb.append(ErrorMessages.elementsTitle).append(ExceptionFactory.NEWLINE);
    }
    else {
      sb.append(list.size()).append(ErrorMessages.agentsHeader);
    }

    /*
     * Report only 10 entries
     */
    {
      int i = 0;
      for(final Object el : list) {
        appendEntry(sb, i, el);

        if(++i == 10) {
          break;
        }
      }
      if(list.size() > 10) {
        sb.append("...").append(ExceptionFactory.NEWLINE);
      }
    }
    return sb.toString();
  }

  /**
   * Writes one "idx: text" entry. Multi-line text starts on the line after the index so its first
   * line is not glued to it.
   */
  private static void appendEntry(final StringBuilder sb, final int idx, final Object el) {

    final String str = briefInfoOn(el);

    sb.append(idx).append(": ");
    if(ExceptionFactory.isMultiline(str)) {
      sb.append(ExceptionFactory.NEWLINE);
    }
    sb.append(str).append(ExceptionFactory.NEWLINE);
  }

  /**
   * Returns the full name of the given Agent. If the agent is {@code null}, then a {@code null} is returned.
   * @param agent {@link Agent} to build the full name for.
   * @return full name of the agent or <b>null</b> if {@code agent} is {@code null}.
   * @see Presentable#getName()
   * @see Presentable#getFullName()
   */
  public static String getFullName(Agent agent) {
    return agent != null ? agent.getFullName() : null;
  }

  /**
   * Returns the name of the given Agent. If the agent is {@code null}, then a {@code null} is returned
   * @param agent the {@link Agent} to query the name for.
   * @return the name of the Agent or <b>null</b> if the {@code agent} is {@code null}.
   * @see Presentable#getName()
   * @see Presentable#getFullName()
   */
  public static String getName(Agent agent) {
    return agent != null ? agent.getName() : null;
  }

  /**
   * Copies the given string into system clipboard
   * @param text the text to copy
   */
  public void copyToClipboard(final String text) {
    getExperimentHost().copyToClipboard(text);
  }

  /**
   * Copies 2D array of cells to system clipboard.
   *
   * @param data a 2D array of cells
   */
  @Deprecated
  public static void copyToClipboard(List<List<Object>> data) {
    copyToClipboard(data, null);
  }

  @MireMexInternalAPI
  public static void copyToClipboard(List<List<Object>> data, List<Integer> cellTypes) {
    // Without a display, getSystemClipboard throws HeadlessException; it is rethrown with the
    // clipboardUnavailable message and the original exception as cause.
    try {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(new TableTransferable(data, cellTypes), null);
    } catch (HeadlessException e) {
      throw new RuntimeException(ErrorMessages.clipboardUnavailable, e);
    }
  }

  /**
   * Formats a double value
   * @return A string representing the given double value
   */
  public static String format(double value) {
    return UtilitiesString.format(value);
  }

  /**
   * Formats a double value with units
   * @return A string representing the given double value
   */
  public static String format(double value, IUnits<?> units) {
    return UtilitiesString.format(value, units);
  }

  /**
   * Formats an int value
   * @return A string representing the given int value
   */
  public static String format(int value) {
    return UtilitiesString.format(value);
  }

  /**
   * Formats a long value
   * @return A string representing the given long value
   */
  public static String format(long value) {
    return UtilitiesString.format(value);
  }

  /**
   * Formats a date
   * @return A string representing the given date
   */
  public static String format(java.util.Date value) {
    return UtilitiesString.format(value);
  }

  /**
   * Formats the value of the {@link Calendar#DAY_OF_WEEK} constant
   * @param dayOfWeek The day value
   * @param longName If <code>true</code> then returns a long name for the value, otherwise a short one
   * @return A string, representing day-of-week name
   */
  public static String formatDayOfWeek(int dayOfWeek, boolean longName) {
    return UtilitiesString.formatDayOfWeek(dayOfWeek, longName);
  }

  /**
   * Formats the value of the {@link Calendar#MONTH} constant
   * @param month The month value
   * @param longName If <code>true</code> then returns a long name for the value, otherwise a short one
   * @return A string, representing month name
   */
  public static String formatMonth(int month, boolean longName) {
    return UtilitiesString.formatMonth(month, longName);
  }

  /**
   * Formats the given length unit object into a string naming it
   * @param unit and instance in question
   * @param plural if <b>true</b>, then the method returns a plural name, otherwise the singular name
   * @return a string with the length unit in question
   */
  public static String formatLengthUnits(LengthUnits unit, boolean plural) {
    return UtilitiesString.formatLengthUnits(unit, plural);
  }

  /**
   * Formats a pair of amount units and amount to a human-friendly string
   * @param amount an amount to format
   * @param units amount units to format
   * @return a string with the amount and units
   */
  public static String formatAmountUnits(double amount, AmountUnits units) {
    return UtilitiesString.formatAmountUnits(amount, units);
  }

  /**
   * Formats a pair of flow rate units and rate to a human-friendly string
   * @param rate a flow rate to format
   * @param units flow rate units to format
   * @return a string with the flow rate and units
   */
  public static String formatFlowRateUnits(double rate, FlowRateUnits units) {
    return UtilitiesString.formatFlowRateUnits(rate, units);
  }

  /**
   * Formats a pair of length and units into a human-friendly string
   * @param length a length to format
   * @param units length units to format
   * @return a string with length and units
   */
  public static String formatLengthUnits(double length, LengthUnits units) {
    return UtilitiesString.formatLengthUnits(length, units);
  }

  /**
   * Formats a pair of speed value and units into a human-friendly string
   * @param speed the speed to format
   * @param units the speed units to format
   * @return a human readable string with the speed and speed units
   */
  public static String formatSpeedUnits(double speed, SpeedUnits units) {
    return UtilitiesString.formatSpeedUnits(speed, units);
  }

  /**
   * Formats a boolean value
   * @return a string for the given boolean value
   */
  public static String format(boolean value) {
    return UtilitiesString.format(value);
  }

  /**
   * Formats a character value
   * @return a string for the given character value
   */
  public static String format(char value) {
    return UtilitiesString.format(value);
  }

  /**
   * |t| is split with day(), hour(), minute() and second() in model units, so the text fits any
   * model time unit; fractions of a second are truncated.
   */
  public String formatTimeInterval(double t) {

    if(t == Double.POSITIVE_INFINITY) {
      return "+Infinity";
    }

    if(t == Double.NEGATIVE_INFINITY) {
      return "-Infinity";
    }

    if(Double.isNaN(t)) {
      return "Not a Number";
    }

    final double magnitude = Math.abs(t);

    // For example, 1 day, 2 h, 3 min and 4.7 s print as 1 day(s) 2h 3'4"; 5 s alone prints as
    // 0'5"; exactly 2 h prints as 2h.
    int days = (int)(magnitude / day());

    int hours = (int)((magnitude % day()) / hour());

    int minutes = (int)((magnitude % hour()) / minute());

    int seconds = (int)((magnitude % minute()) / second());

    // Intervals under one second print "0", with no sign even when t is negative.
    if(days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
      return "0";
    }

    String out = "";

    // The sign is printed once, ahead of the largest nonzero part.
    if(t < 0) {
      out += "-";
    }

    if(days > 0) {

      out += format(days) + " day(s)";

      if(hours > 0 || minutes > 0 || seconds > 0) {
        out += " ";
      }
    }

    if(hours > 0) {

      out += format(hours) + "h";

      if(minutes > 0 || seconds > 0) {
        out += " ";
      }
    }

    // Minutes print even when zero if seconds are nonzero, keeping the m's" form.
    if(minutes > 0 || seconds > 0) {

      out += format(minutes) + "'" + format(seconds) + "\"";
    }

    return out;
  }

  private static MarkupSegmentLine convertLineDescriptor(MarkupSegmentLineDescriptor desc) {
    return new MarkupSegmentLine(
        desc.sx,
        desc.sy,
        desc.sz,
        desc.ex,
        desc.ey,
        desc.ez);
  }

  private static MarkupSegmentArc convertArcDescriptor(MarkupSegmentArcDescriptor desc) {
    // The simplified flag picks the constructor without the center, radius and angle data of the
    // two end arcs; otherwise all of those values are passed through.
    if(desc.simplifiedConstructor) {
      return new MarkupSegmentArc(
          desc.sx,
          desc.sy,
          desc.sz,
          desc.ex,
          desc.ey,
          desc.ez,
          desc.sAngle,
          desc.eAngle,
          desc.seRatio);
    }
    else {
      return new MarkupSegmentArc(
          desc.sx,
          desc.sy,
          desc.sz,
          desc.ex,
          desc.ey,
          desc.ez,
          desc.sAngle,
          desc.eAngle,
          desc.seRatio,
          desc.sArcCenterX,
          desc.sArcCenterY,
          desc.sArcRadius,
          desc.sArcStartAngle,
          desc.sArcAngle,
          desc.eArcCenterX,
          desc.eArcCenterY,
          desc.eArcRadius,
          desc.eArcStartAngle,
          desc.eArcAngle);

    }
  }

  @MireMexInternalCodegenAPI
  public static MarkupSegment[] convertMarkupSegmentDescriptors_xjal(MarkupSegmentDescriptor[] desc) {
    // A null array gives null; otherwise segments keep their order.
    if(desc == null) {
      return null;
    }
    return Arrays.stream(desc)
        .map(seg -> convertSegmentDescriptor(seg))
        .toArray(MarkupSegment[]::new);
  }

  @MireMexInternalCodegenAPI
  private static MarkupSegment convertSegmentDescriptor(final MarkupSegmentDescriptor desc) {
    // A null element stops the conversion with a NullPointerException carrying this message; an
    // unknown descriptor type throws RuntimeException below.
    Objects.requireNonNull(
        desc,
        "Internal error, segment descriptor must not be null");
    if(desc instanceof MarkupSegmentLineDescriptor) {
      return convertLineDescriptor((MarkupSegmentLineDescriptor)desc);
    }
    else if(desc instanceof MarkupSegmentArcDescriptor) {
      return convertArcDescriptor((MarkupSegmentArcDescriptor)desc);
    }
    else {
      throw new RuntimeException("Internal error: unknown MarkupSegemnt type");
    }
  }

  /**
   * Tries to obtain a canonical path for the given file. If this fails then the absolute path is returned, and if that is also
   * unavailable then the file's path is returned. On Windows the path is converted to lower case.
   *
   * @param file a non-null instance of a file
   * @return path to the file
   */
  @MireMexInternalAPI
  public static String getCanonicalPath(File file) {

    // Falls back from the canonical path to the absolute path to the path as given; failures are
    // logged, never thrown.
    String path = null;
    try {
      path = file.getCanonicalPath();
    }
    catch(Throwable t) {
      ExceptionFactory.logError(t);
    }
    if(path == null) {

      try {
        path = file.getAbsolutePath();
      }
      catch(Throwable t) {
        ExceptionFactory.logError(t);
      }

      if(path == null) {
        path = file.getPath();
      }
    }

    // On Windows the path is lower-cased, so two spellings of the same path compare equal when the
    // result is used as a key.
    if(path != null && SharedUtils.getOS() == SharedUtils.OperatingSystem.WINDOWS) {

      /*
       * in Windows path can be lower-case or upper-case, so we generate lower-case key for it
       */
      path = path.toLowerCase();
    }

    return path;

  }

  @MireMexInternalAPI
  public static String findExistingFile(final String path) {

    // Tries the path as given, then only its last name component relative to the working
    // directory. If neither exists, the original path is returned unchanged, so the result need
    // not exist.
    final File original = new File(path);
    if(original.exists()) {
      return path;
    }

    final File looking4 = new File(original.getName());
    if(looking4.exists()) {
      return getCanonicalPath(looking4);
    }

    return path;
  }

  /**
   * Return a formatted string representation of the passed longitude value in degrees, minutes and seconds.
   *
   * @param lon - the longitude value to format
   * @return A string containing geo-referenced data
   */
  public static String formatLongitude(final double lon) {

    // The hemisphere label is taken from the normalized value; exactly 0 takes the west label.
    final double normLon = ShapeGISMap.normalizeLongitude(lon);

    final StringBuilder sb = new StringBuilder(20);
    sb.append(normLon > 0 ? eastLabel : westLabel);
    final double lon0 = Math.abs(normLon);
    final int intLon0 = (int)lon0;
    sb.append(intLon0).append(degreeSign);
    // For example, 10.2575 gives 10°, then 0.2575 × 60 = 15.45 gives 15', then 0.45 × 60 = 27
    // seconds. The output is the east label followed by 10°15'27".
    final double min = (lon0 - intLon0) * 60d;
    final int intMin = (int)min;
    // Minutes are padded to two digits by hand; seconds get their padding from minuteSecondFormat.
    if(intMin < 10) {
      sb.append('0');
    }
    sb.append(intMin).append('\'');
    double sec = (min - intMin) * 60d;
    synchronized (minuteSecondFormat) {
      sb.append(minuteSecondFormat.format(sec)).append('\"');
    }

    return sb.toString();
  }

  /**
   * Return a formatted string representation of the passed latitude value in degrees, minutes and seconds.
   *
   * @param lat - the latitude value to format
   * @return A string containing geo-referenced data
   */
  public static String formatLatitude(final double lat) {

    final StringBuilder sb = new StringBuilder(20);
    // Exactly 0 takes the south label. The value is neither normalized nor clamped, so anything
    // beyond ±90 is printed as given.
    sb.append(lat > 0 ? northLabel : southLabel);
    final double lat0 = Math.abs(lat);
    final int intLat = (int)lat0;
    sb.append(intLat).append(degreeSign);
    final double min = (lat0 - intLat) * 60d;
    final int intMin = (int)min;
    if(intMin < 10) {
      sb.append('0');
    }
    sb.append(intMin).append('\'');
    double sec = (min - intMin) * 60.d;
    synchronized (minuteSecondFormat) {
      sb.append(minuteSecondFormat.format(sec)).append('\"');
    }

    return sb.toString();
  }

  /**
   * Returns a string representation of a heading with rhumb name. The heading in the first parameter is defined in radians.
   *
   * @param hdg A heading in radians
   * @return A formatted string containing degree and a rhumb name
   */
  public static String formatGeoHeading(final double hdg) {

    // Adding half a sector before flooring centres each name on its direction. With 16 names, 350°
    // becomes 361.25, then 1.25, so it falls in sector 0 (north); 348° becomes 359.25, which is
    // sector 15.
    double hdg0 = Math.toDegrees(hdg) + halfHeadingStep;
    // Java's % keeps the sign of the dividend, so negative headings need the +360 below to land in
    // [0, 360).
    hdg0 %= 360.0;
    if(hdg0 < 0.0) {
      hdg0 += 360d;
    }

    // The printed degrees are the unshifted heading, so −π/2 radians prints as 270°.
    double hdg1 = Math.toDegrees(hdg) % 360.0;
    if(hdg1 < 0.0) {
      hdg1 += 360d;
    }

    // The final modulo keeps the index in range when adding 360 to a tiny negative hdg0 rounds to
    // exactly 360.0, which would otherwise index one past the end.
    return new StringBuilder().append(Math.round(hdg1)).append(degreeSign).append(" ").append(headingNames[(int)Math.floor(hdg0 / headingStep) % headingNames.length]).toString();
  }

  /**
   * Returns a {@link String} representation of the given {@link LayoutType} constant.
   *
   * @param layout an existing instance of {@link LayoutType} constant
   * @return the corresponding string
   */
  @Deprecated
  public static String layoutTypeToString(final LayoutType layout) {
    return layout != null ? layout.formatName() : ErrorMessages.noLayout;
  }

  /**
   * Returns the angle corresponding to the direction specified as an instance of the {@link CellDirection} enum.
   *
   * @param dir the instance of direction to translate to corresponding angle
   * @return the angle corresponding to the given direction
   */
  public static double dirToAngle(CellDirection dir) {
    return dir.getAngle();
  }

  /**
   * Translates the given degrees, minutes and seconds values to a latitude value in degrees. The result value is fitted into the range
   * of -90 - 90 degrees latitude.
   *
   * @param degs Integer degree part
   * @param mins Integer minute part
   * @param secs Second part of latitude
   * @param positive If true, then the latitude is considered as 'north', otherwise 'south'.
   * @return The specified latitude in degrees
   */
  public static double toLatitude(int degs, int mins, double secs, boolean positive) {

    // For example, 40°, 26', 46" gives 40 + 0.4333 + 0.0128 ≈ 40.446.
    double result = degs;
    result += mins / 60.0;
    result += secs / 60.0 / 60.0;

    // Clamped, not wrapped: 91°30' north gives 90, and south gives −90.
    result = Math.max(-90, Math.min(90, positive ? result : -result));

    return result;
  }

  /**
   * Translates the given degrees, minutes and seconds values to a longitude value in degrees. The result is normalized with
   * {@link ShapeGISMap#normalizeLongitude(double)}.
   *
   * @param degs Integer degree part
   * @param mins Integer minute part
   * @param secs Second part of longitude
   * @param positive If true, then the long is considered as 'east', otherwise 'west'.
   * @return The specified longitude in degrees
   */
  public static double toLongitude(int degs, int mins, double secs, boolean positive) {

    double result = degs;
    result += mins / 60.0;
    result += secs / 60.0 / 60.0;

    // Unlike latitude, longitude is passed to normalizeLongitude instead of being clamped.
    return ShapeGISMap.normalizeLongitude(positive ? result : -result);
  }

  /**
   * Constructs a date from its individual elements.
   *
   * @param year the year
   * @param month January = 0 0..11
   * @param dayOfMonth 1..31 (depending on the month)
   * @return the result date as a {@link java.util.Date date object}
   */
  public static Date toDate(final int year, final int month, final int dayOfMonth) {

    return toDate(year, month, dayOfMonth, 0, 0, 0);
  }

  /**
   * Constructs a date from its individual elements.
   *
   * @param year the year
   * @param month January = 0 0..11
   * @param dayOfMonth 1..31 (depending on the month)
   * @param hour 0..23
   * @param minute 0..59
   * @param second 0..59
   * @return the result date as a {@link java.util.Date date object}
   */
  public static Date toDate(final int year, final int month, final int dayOfMonth, final int hour, final int minute, final int second) {

    // Milliseconds are always 0; see toDateInMillis.
    return new Date(toDateInMillis(year, month, dayOfMonth, hour, minute, second));
  }

  public static Date toDate(final String formatSpec, final String dateSpec) {

    try {

      // A new SimpleDateFormat per call, because instances of that class must not be shared
      // between threads. Any pattern or parse failure is rethrown with the date text in its
      // message.
      final SimpleDateFormat formatter = new SimpleDateFormat(formatSpec);

      return formatter.parse(dateSpec);
    }
    catch(final Exception e) {
      throw ExceptionFactory.wrapException(e, "Date parsing error: %s. Please refer to the java-doc for the date format. ", dateSpec);
    }
  }

  public static Date getDateWithTimeNextTo(Date date, int hourOfDay, int minute, int second) {
    return new Date(UtilitiesCommon.getDateWithTimeNextTo(date.getTime(), hourOfDay, minute, second, calendars.get()));
  }

  public static long toDateInMillis(final int year, final int month, final int dayOfMonth, final int hour, final int minute, final int second) {

    // Uses this thread's calendar, so the fields are read in that calendar's time zone.
    final Calendar cal = calendars.get();

    // Calendar.getInstance returns a lenient calendar, so out-of-range fields roll over; for
    // example, month 12 becomes month 0 of the next year.
    cal.set(year, month, dayOfMonth, hour, minute, second);
    // set(year, month, day, hour, minute, second) leaves MILLISECOND untouched. Without this line,
    // the value left by an earlier helper on this thread would leak into the result.
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  @MireMexInternalCodegenAPI
  public static URL createURL_xjal(final String url) {

    // Null and empty strings are rejected with their own message before the URL is parsed.
    if(url == null || url.length() == 0) {
      throw new IllegalArgumentException(ErrorMessages.emptyUrl);
    }

    try {
      return new URL(url);
    }
    catch(final MalformedURLException e) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.malformedUrl, url), e);
    }
  }

  @MireMexInternalCodegenAPI
  public static void prepareBeforeExperimentStart_xjal(Class<?> temp){
    ExceptionFactory.prepareExperiment();
    // loads the class eagerly; a failure is only logged
    try {
      Class.forName(new LongArrayStringDecoder(new long[]{-5384857005436602019L, 97646890591281203L, -1361763440410203364L, 431505740816194733L, 2201008879944541884L}).toString());
    } catch(Throwable t) {
      ExceptionFactory.logError(t);
    }
  }

  @MireMexInternalCodegenAPI
  public static int[] joinArrays_xjal(final boolean useSecond, final boolean useSecondIfNotEmpty, final int[] first, final int[] second) {

    // With useSecond, or with useSecondIfNotEmpty and a non-empty second array, the second array
    // itself is returned, not a copy. second must be non-null unless useSecond is true.
    if(useSecond || useSecondIfNotEmpty && second.length != 0) {
      return second;
    }

    // Otherwise the result is a new array, first then second: [1, 2] and [3] give [1, 2, 3].
    final int[] ret = new int[first.length + second.length];
    System.arraycopy(first, 0, ret, 0, first.length);
    System.arraycopy(second, 0, ret, first.length, second.length);

    return ret;
  }

  /**
   * Round the value with up to given precision (numbers after comma).
   */
  public static double roundToDecimal(double value, int precision) {
    return UtilitiesMath.roundToDecimal(value, precision);
  }


  @MireMexLegacyAPI
  public static int getPerformanceParallelWorkersCount_xjal() {
    return ExceptionFactory.getParallelWorkersCount();
  }

  @MireMexInternalAPI
  public static String toStringAlignedNameValues(int minColumnWidth, Object... data) {
    // data alternates name and value, so its length must be even; the value at i + 1 is read for
    // every name.
    int cwidth = minColumnWidth;
    // calculate the maximum column width
    for(int i = 0; i < data.length; i+=2) {
      cwidth = Math.max(cwidth, String.valueOf(data[i]).length());
    }

    // For example, minColumnWidth 4 with names "a" and "speed" gives max(4, 1, 5) + 2 = 7. "a:"
    // then gets 6 spaces and "speed:" gets 2, so all values start in the same column.
    cwidth += 2; // add some space between the name and the value column

    StringBuilder sb = new StringBuilder((minColumnWidth + 6) * data.length);
    for(int i = 0; i < data.length; i+=2) {
      // add column
      String col = String.valueOf(data[i]);
      sb.append(col).append(':');
      // Padding runs from the name length up to cwidth, after the colon, so every line has cwidth
      // + 1 characters before its value.
      int spaces = col.length();
      while(spaces++ < cwidth) {
        sb.append(' ');
      }
      sb.append(briefInfoOn(data[i + 1])).append(ExceptionFactory.NEWLINE);
    }
    return sb.toString();
  }

  /**
   * The absolute value of a.
   *
   * @category Math functions
   */
  public static double abs(double a) {
    return Math.abs(a);
  }

  /**
   * The greater of a and b.
   *
   * @category Math functions
   */
  public static double max(double a, double b) {
    return Math.max(a, b);
  }

  /**
   * The smaller of a and b.
   *
   * @category Math functions
   */
  public static double min(double a, double b) {
    return Math.min(a, b);
  }
}
