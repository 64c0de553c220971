/*
 * Runs one SQL query per build call and turns its columns into engine objects: a table function, a
 * schedule's times and values, or a custom distribution. Each public builder calls executeQuery
 * and then readColumns, which reads the whole result column by column, rejects null cells, and
 * closes the result set and its statement. The per-column Object arrays are then converted by the
 * toXxx helpers. Cast failures in these conversions are reported through utilities with the
 * expected type name, and SQL failures become sqlQueryError. Call setSqlQuery, and optionally
 * setOwner, before any build call.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.CustomDistributionAbstract;
import com.miremex.engine.CustomDistributionContinuous;
import com.miremex.engine.CustomDistributionDiscrete;
import com.miremex.engine.CustomDistributionOptions;
import com.miremex.engine.Schedule;
import com.miremex.engine.TableFunction;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.querydsl.core.types.Expression;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@MireMexInternalAPI
public class TableElementDatabaseBuilder
{

	/**
	 * The utilities instance prepares the statement and builds every error this builder throws; it
	 * is separate from owner, which only supplies the random generator.
	 */
	public TableElementDatabaseBuilder(Utilities utilities) {
		this.utilities = utilities;
	}

	final private Utilities utilities;

	/**
	 * the Utilities instance of the TableElement which this builder is used for (used to determine the Random object to be set to CustomDistributionAbstract instances).
	 * For standalone builders constructed manually (without Utilities instance) set it to null.
	 */
	private Utilities owner;
	public TableElementDatabaseBuilder setOwner(Utilities value) {
		owner = value;
		return this;
	}

	private String sqlQuery;
	private SelectQuery query;
	private Expression<?>[] columns;
	private Object[] sqlParams;

	/**
	 * The params are kept as given and passed with the SQL to utilities.prepareStatement each time
	 * a build method runs, so every build call executes the query again.
	 */
	public TableElementDatabaseBuilder setSqlQuery(String sqlQuery, Object... params)
	{
		this.sqlQuery = sqlQuery;
		sqlParams = params;
		return this;
	}

	public TableElementDatabaseBuilder setColumns(Expression<?> ... columns) {
		this.columns = columns;
		return this;
	}

	/**
	 * Column 0 of the result gives the table arguments and column 1 the values, both converted to
	 * doubles; further columns are ignored. A result with fewer than two columns fails with an
	 * ArrayIndexOutOfBoundsException, which neither catch clause handles.
	 */
	public TableFunction buildTableFunction(TableFunction.InterpolationType interpolationType,
		int polynomDegree, TableFunction.OutOfRangeAction action, double missingValue)
	{
		try
		{
			Object[][] columns = readColumns(executeQuery());
			return new TableFunction(toDoubleArray(columns[0]), toDoubleArray(columns[1]),
				interpolationType, polynomDegree, action, missingValue);
		}
		catch (SQLException e)
		{
			throw utilities.error(e, ErrorMessages.sqlQueryError);
		}
		catch (ClassCastException e)
		{
			throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongDataType, double.class.getName()));
		}
	}

	/**
	 * Column layout depends on doubleValue: with it, columns 0, 1 and 2 hold start times, end
	 * times and values; without it, column 0 holds start times and column 1 values, and endTimes
	 * stays null. timeReal selects numeric times scaled by timeUnit; otherwise Timestamps are
	 * measured from the start of the first row's day.
	 */
	public void fillSchedule(Schedule schedule, Class<?> dataType, boolean timeInclusive,
		boolean lastBefore, long adjust, boolean doubleValue, boolean timeReal, long timeUnit)
	{
		try
		{
			Object[][] columns = readColumns(executeQuery());

			long[] startTimes = new long[columns[0].length];
			long[] endTimes = doubleValue ? new long[columns[0].length] : null;

			fillTimes(columns[0], doubleValue ? columns[1] : null, startTimes, endTimes,
				timeInclusive, lastBefore, adjust, doubleValue, timeReal, timeUnit);

			// The value column is converted to the boxed type that dataType names before the
			// schedule receives the arrays.
			schedule.lazyInit(startTimes, endTimes, convertArray(dataType, doubleValue ? columns[2] : columns[1]));
		}
		catch (SQLException e)
		{
			throw utilities.error(e, ErrorMessages.sqlQueryError);
		}
		catch (ClassCastException e)
		{
			// Maps the boxed dataType to its primitive name for the message; any other type leaves
			// fieldName as initialised.
			String fieldName = "";
			if (dataType == Double.class)
				fieldName = double.class.getName();
			else if (dataType == Integer.class)
				fieldName = int.class.getName();
			else if (dataType == Boolean.class)
				fieldName = boolean.class.getName();
			throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongDataType, fieldName));
		}
	}

	/**
	 * Double and Integer results go through Number, so any numeric column converts: a Long 7
	 * becomes Integer 7, and a Double 2.9 becomes Integer 2. Boolean cells must already be
	 * Boolean, and any other dataType returns the array unchanged.
	 */
	private Object[] convertArray(Class<?> dataType, Object[] array)
	{
		if (dataType == Double.class)
			return toDoubleObjects(array);
		else if (dataType == Integer.class)
			return toIntegerObjects(array);
		else if (dataType == Boolean.class)
			return toBooleanObjects(array);
		else
			return array;
	}

	/**
	 * Builds instance of discrete or continuous custom distribution calling specified constructors and setters depending on specified distributionType/distributionSubType
	 * @param distributionType custom distribution type: "CONTINUOUS" or "DISCRETE"
	 * @param distributionSubType custom distribution sub-type: "RANGES", "FREQUENCY_TABLE", "OBSERVED_SAMPLES" or "OPTIONS"
	 * @return built instance of custom distribution or null if cannot build it
	 */
	public CustomDistributionAbstract buildCustomDistribution(String distributionType, String distributionSubType)
	{
		try
		{
			Object[][] columns = readColumns(executeQuery());

			CustomDistributionAbstract res = null;
			// Columns by sub-type: RANGES passes columns 0, 1 and 2, FREQUENCY_TABLE passes
			// columns 0 and 1, and OBSERVED_SAMPLES passes column 0, all as doubles. An unknown
			// type or sub-type returns null after the query has already run.
			switch (distributionType) {
				case "CONTINUOUS":
					switch (distributionSubType) {
						case "RANGES":
							res = new CustomDistributionContinuous(
								toDoubleArray(columns[0]),
								toDoubleArray(columns[1]),
								toDoubleArray(columns[2]));
							break;
						case "FREQUENCY_TABLE":
							res = new CustomDistributionContinuous(
								toDoubleArray(columns[0]),
								toDoubleArray(columns[1]));
							break;
						case "OBSERVED_SAMPLES":
							res = new CustomDistributionContinuous(
								toDoubleArray(columns[0]));
							break;
						default:
							return null;
					}
					break;
				case "DISCRETE":
					switch (distributionSubType) {
						case "OPTIONS":
							// options distributions need the enum type, see buildCustomDistributionOfOptions()
							return null;
						case "FREQUENCY_TABLE":
							res = new CustomDistributionDiscrete(
								toDoubleArray(columns[0]),
								toDoubleArray(columns[1]));
							break;
						case "OBSERVED_SAMPLES":
							res = new CustomDistributionDiscrete(
								toDoubleArray(columns[0]));
							break;
						default:
							return null;
					}
					break;
				default:
					return null;
			}

			// The random generator is set only when an owner was given; without one, setRandom is
			// not called.
			if (res != null && owner != null)
				res.setRandom(owner.getDefaultRandomGenerator());

			return res;
		}
		catch (SQLException e)
		{
			throw utilities.error(e, ErrorMessages.sqlQueryError);
		}
		catch (ClassCastException e)
		{
			throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongDataType, double.class.getName()));
		}
	}

	/**
	 * Column 0 must hold names that match constants of keyType exactly, including case, and column
	 * 1 must hold numeric weights. A name with no match makes Enum.valueOf throw
	 * IllegalArgumentException, which is reported as wrongEnumValue.
	 */
	public <K extends Enum<K>> CustomDistributionOptions<K> buildCustomDistributionOfOptions(final Class<K> keyType)
	{
		try
		{
			Object[][] columns = readColumns(executeQuery());

			CustomDistributionOptions customDistributionOptions =
				new CustomDistributionOptions(
					toEnums(columns[0], keyType),
					toDoubleArray(columns[1]));

			if (owner != null)
				customDistributionOptions.setRandom(owner.getDefaultRandomGenerator());

			return customDistributionOptions;
		}
		catch (SQLException e)
		{
			throw utilities.error(e, ErrorMessages.sqlQueryError);
		}
		catch (ClassCastException e)
		{
			throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongDataType, double.class.getName()));
		}
		catch (IllegalArgumentException e)
		{
			throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongEnumValue, keyType.getName()));
		}
	}

	/**
	 * Reads every row before returning and appends cell i to list i - 1, because JDBC columns are
	 * 1-based. For a two-column result with rows (1, 10) and (2, 20), the output is {{1, 2}, {10,
	 * 20}}. A null cell aborts with nullValueInResult naming the SQL text, and an empty result
	 * gives columnCount empty arrays.
	 */
	private Object[][] readColumns(ResultSet result) throws SQLException
	{
		try
		{
			final int columnCount = result.getMetaData().getColumnCount();

			final ArrayList[] columns = new ArrayList[columnCount];
			for (int i = 0; i < columnCount; i++)
				columns[i] = new ArrayList();
			while (result.next())
				for (int i = 1; i <= columnCount; i++)
				{
					final Object val = result.getObject(i);
					if (val == null)
						throw utilities.error(ErrorMessages.nullValueInResult, sqlQuery);
					columns[i - 1].add(val);
				}

			Object[][] arrays = new Object[columnCount][];
			for (int i = 0; i < columnCount; i++)
				arrays[i] = toArray(columns[i]);
			return arrays;
		}
		finally
		{
			// The statement is fetched before the result set is closed, and both are closed on
			// success and on failure, so each build call releases what executeQuery opened.
			Statement statement = result.getStatement();
			result.close();
			if (statement != null)
				statement.close();
		}
	}

	private ResultSet executeQuery() throws SQLException
	{
		if (query == null)
			return utilities.prepareStatement(sqlQuery, sqlParams).executeQuery();
		else
			return query.getDSLQuery().getResults(columns);
	}

	private static Object[] toArray(List<Object> list)
	{
		Object[] result = new Object[list.size()];
		for (int i = 0, n = list.size(); i < n; i++)
			result[i] = list.get(i);
		return result;
	}

	private static long[] toLongArray(Object[] values)
	{
		long[] res = new long[values.length];
		for (int i = 0; i < values.length; i++)
			res[i] = ((Number)values[i]).longValue();
		return res;
	}

	/**
	 * Every cell must be a Number; a String or Timestamp cell throws ClassCastException, which the
	 * build methods turn into wrongDataType naming double.
	 */
	private static double[] toDoubleArray(Object[] values)
	{
		double[] res = new double[values.length];
		for (int i = 0; i < values.length; i++)
			res[i] = ((Number)values[i]).doubleValue();
		return res;
	}

	private static int[] toIntArray(Object[] values)
	{
		int[] res = new int[values.length];
		for (int i = 0; i < values.length; i++)
			res[i] = ((Number)values[i]).intValue();
		return res;
	}

	private static Double[] toDoubleObjects(Object[] values)
	{
		Double[] res = new Double[values.length];
		for (int i = 0; i < values.length; i++)
			res[i] = ((Number)values[i]).doubleValue();
		return res;
	}

	private static Integer[] toIntegerObjects(Object[] values)
	{
		Integer[] res = new Integer[values.length];
		for (int i = 0; i < values.length; i++)
			res[i] = ((Number)values[i]).intValue();
		return res;
	}

	/**
	 * Unlike the numeric converters, this cast does no conversion, so a numeric 0 or 1 column
	 * throws ClassCastException.
	 */
	private static Boolean[] toBooleanObjects(Object[] values)
	{
		Boolean[] data = new Boolean[values.length];
		for (int i = 0; i < values.length; i++)
			data[i] = (Boolean) values[i];
		return data;
	}

	private static Enum[] toEnums(Object[] values, Class<? extends Enum> enumClass)
	{
		Enum[] res = new Enum[values.length];
		Enum[] allEnums = enumClass.getEnumConstants();
		for (int i = 0; i < values.length; i++)
			res[i] = Enum.valueOf(enumClass, values[i].toString());
		return res;
	}

	private static Enum findEnum(Enum[] enums, String name)
	{
		for (int i = 0; i < enums.length; i++)
			if (enums[i].name().equals(name))
				return enums[i];
		return null;
	}

	/**
	 * isReal picks the numeric path and returns from it, so the Timestamp path runs only for
	 * non-real times. Each path reports its cast errors with the type it expected, double or Date.
	 */
	private void fillTimes(Object[] startParts, Object[] stopParts, long[]
		startTimes, long[] stopTimes, boolean isInclusiveStart, boolean lastbefore, long
		timeTolerance, boolean isValueEnd, boolean isReal, long timeUnit)
	{
		if (isReal)
		{
			try
			{
				fillScaled(startParts, stopParts, startTimes, stopTimes, timeTolerance, isValueEnd, timeUnit);
				return;
			}
			catch (ClassCastException e)
			{
				throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongDataType, double.class.getName()));
			}
		}
		try
		{
			fillTimestamps(startParts, stopParts, startTimes, stopTimes, isInclusiveStart,
				lastbefore, timeTolerance, isValueEnd);
		}
		catch (ClassCastException e)
		{
			throw utilities.error(e, SharedUtils.formatSafe(ErrorMessages.wrongDataType, Date.class.getName()));
		}
	}

	static long dayMillis = 24L * 60 * 60 * 1000;
	static long weekMillis = 7L * dayMillis;

	/**
	 * @return the start of the calendar period that holds the time: its day, or its week, which
	 *         begins on a Sunday where sundayFirst is set and else on a Monday
	 */
	public static LocalDateTime getBeginPoint(Timestamp t, boolean day, boolean sundayFirst)
	{
		// Both branches start from the day start. The week branch moves back to the nearest Sunday
		// or Monday and stays put if the day already is one, so a Wednesday with sundayFirst false
		// gives the Monday two days earlier.
		LocalDateTime start = UtilitiesDatabaseBasic.getStartOfDay(t);
		return day ? start : start.with(TemporalAdjusters.previousOrSame(sundayFirst ? DayOfWeek.SUNDAY : DayOfWeek.MONDAY));
	}

	private static void fillScaled(Object[] startParts, Object[] stopParts, long[] startTimes, long[] stopTimes, long timeTolerance, boolean isValueEnd, long scale)
	{
		for (int i = 0; i < startParts.length; i++)
		{
			// The fraction is kept through scaling. For example, 3 with scale 3,600,000
			// gives 10,800,000, and 2.5 with scale 1000 gives 2500.
			startTimes[i] = Math.round(((Number)startParts[i]).doubleValue() * scale);
			// End times are written only in the double-value layout, where stopTimes is non-null.
			if (isValueEnd)
				stopTimes[i] = Math.round(((Number)stopParts[i]).doubleValue() * scale);
		}
	}

	private void fillTimestamps(Object[] startParts, Object[]
		stopParts, long[] startTimes, long[] stopTimes, boolean isInclusiveStart,
		boolean lastbefore, long timeTolerance, boolean isValueEnd)
	{
		// The first start timestamp is the reference; an empty result leaves the arrays empty. Every time
		// is measured from the start of that timestamp's day.
		if (startParts.length == 0)
			return;
		Timestamp tsReference = (Timestamp)startParts[0];
		// The span between the first start and the last time must not exceed timeTolerance in
		// milliseconds; the last time is the last end in the double-value layout, else the last
		// start. With a first start of 08:00, a last time of 10:00 and a tolerance of 3,600,000,
		// the span is 7,200,000 and the build fails with timeToleranceExceeded. Math.abs makes the
		// check hold whichever of the two is earlier.
		if (Math.abs(Duration.between((isValueEnd ? (Timestamp)stopParts[stopParts.length - 1] : (Timestamp)startParts[startParts.length - 1]).toLocalDateTime(), tsReference.toLocalDateTime()).toMillis()) > timeTolerance)
			throw this.utilities.error(ErrorMessages.timeToleranceExceeded);

		LocalDateTime localDate = UtilitiesDatabaseBasic.getStartOfDay(tsReference);

		long t;
		for (int i = 0; i < startParts.length; i++)
		{
			// Each time is converted relative to the start of the reference day by
			// convertToRelativeTime, which also receives the tolerance.
			t = UtilitiesDatabaseBasic.convertToRelativeTime((Timestamp)startParts[i], localDate, timeTolerance);
			startTimes[i] = t;
			if (isValueEnd)
			{
				t = UtilitiesDatabaseBasic.convertToRelativeTime((Timestamp)stopParts[i], localDate, timeTolerance);
				stopTimes[i] = t;
			}
		}
	}
}
