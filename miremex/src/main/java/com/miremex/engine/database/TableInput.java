package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Wraps a ResultSet or a list of (Object) arrays into a class instance that allows defining a customizable query on an
 * SQL database once and then use its result sets.
 */
@MireMexInternalAPI
public class TableInput implements Serializable, AutoCloseable
{
	/**
	 * The input works in one of two modes. It either streams over a live ResultSet or, after
	 * loadAll(), reads from an in-memory RowCache. Every accessor checks the cache first.
	 */
	private static final long serialVersionUID = -1279147618228864910L;

	// maximum number of rows loaded by loadAll()
	private static final int MAX_ROWS = 1_000_000;

	private interface ResultFunction<R>
	{
		R apply(ResultSet resultSet) throws SQLException;
	}

	/**
	 * Keeps only sql and params, so it can be serialized. Each get() runs the query again through
	 * the enclosing instance's utilities.
	 */
	private class SelectSupplier implements Serializable, Supplier<ResultSet>
	{
		private static final long serialVersionUID = -2727391879483820668L;

		private String sql;
		private Object[] params;

		SelectSupplier(String sql, Object[] params)
		{
			this.sql = sql;
			this.params = params;
		}

		/**
		 * @return result set of the SQL query, might be time consuming operation (database read operation and transmission).
		 */
		public ResultSet query()
		{
			return utilities.selectResultSet(sql, params);
		}

		@Override
		public ResultSet get()
		{
			return query();
		}
	}

	/** Utilities instance used to run queries and report errors. */
	private transient Utilities utilities;
	/** wrapped result set */
	private transient ResultSet resultSet = null;
	/** method used to execute query & return it. */
	private Supplier<ResultSet> resultSupplier;
	/** Full array of Table input rows. */
	private RowCache cache = null;
	/** Current table row; -1 if before first row / not initialized */
	private int row = -1;


	/**
	 * Constructs new table input instance that wraps an SQL query linked to current experiment.
	 * The query is not actually executed until getValue() or other access methods are called.
	 * @param utilities The utilities instance to connect the results of this table input to.
	 * @param sql The SQL select query (can use question marks for parametrization).
	 * @param params Query parameters to replace question marks in the query.
	 */
	public TableInput(Utilities utilities, String sql, Object... params)
	{
		this.utilities = utilities;
		this.resultSupplier = new SelectSupplier(sql, params);
	}

	/**
	 * Constructs new table input instance that wraps any SQL result set.
	 * The result set is not actually obtained until getValue() or other access methods are called.
	 * @param utilities The utilities instance to connect the results of this table input to.
	 * @param resultSupplier Supplier used to get the actual SQL result set.
	 */
	@MireMexInternalAPI
	public TableInput(Utilities utilities, Supplier<ResultSet> resultSupplier)
	{
		this.utilities = utilities;
		this.resultSupplier = resultSupplier;
	}

	/**
	 * Retrieves a field from the current row.
	 * @param columnLabel Label of the column (e.g., "a" in "SELECT 1 AS a"), not case sensitive.
	 * @param classOfValue The expected class of the value in this column, should be a supported SQL type,
	 *        see {@link com.miremex.engine.Utilities#sqlGetObject(java.sql.ResultSet, String, Class)}.
	 * @return The column value of type matching the classOfValue, or null if the value or column was null.
	 */
	public <T> T getValue(String columnLabel, Class<T> classOfValue)
	{
		// In cache mode this reads the current row. Before the first next(), row is -1 and the
		// lookup fails.
		if ( cache != null )
			return cache.getValue( row, columnLabel, classOfValue );

		try
		{
			return utilities.sqlGetObject( getResultSet().getSQLResultSet(), columnLabel, classOfValue );
		}
		catch (Exception e)
		{
			throw utilities.error( e, "Error while selecting column '%s' of type '%s' from result set",
								   columnLabel, classOfValue );
		}
	}

	/**
	 * Returns fetch size (number of rows) of the table input.
	 * @return Table input fetch size.
	 */
	public int size()
	{
		if (cache != null)
			return cache.size();
		return applyToResultSet(ResultSet::getFetchSize);
	}

	/**
	 * Returns value from the row at index rowIndex and column with specified label.
	 * Does not change the current position of the input. Requires loadAll() to be called first.
	 * @param rowIndex The index of the row.
	 * @param columnLabel The label of the column.
	 * @return The valueof type T matching the column label.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getValue(int rowIndex, String columnLabel, Class<T> classOfValue)
	{
		if (cache == null)
			utilities.error("Please call loadAll() function");

		return cache.getValue( rowIndex, columnLabel, classOfValue );
	}

	/**
	 * Moves cursor one row forward, or to the "before the first row" before the first row, as needed.
	 * this is usual way to initialize TableInput, like so:
	 * for (TableInput ti: tableInputs) while (ti.next()) {...}
	 * @return true if moved to the next row, false if no more entries are available
	 */
	public boolean next()
	{
		// In cache mode, moving past the last row returns false and leaves row unchanged.
		if ( cache != null )
			return seekRow( row + 1 );
		return applyToResultSet( ResultSet::next );
	}

	/**
	 * Moves the cursor to the given row number in this ResultSet object. Does not requery the database.
	 * If the row number is positive, the cursor is moved to the given row number with respect to the beginning of the result set.
	 * @param rowNumber The position to which to move the cursor on the result set between a minimum value of 0 and a
	 *                  maximum value that equals the last row number of the result set.
	 * @return true if the cursor is on the result set; false otherwise.
	 */
	public boolean absolute(int rowNumber)
	{
		// In cache mode, rowNumber is a zero-based index into the cached rows. A negative or too
		// large value returns false and keeps the current row.
		if ( cache != null )
			return seekRow( rowNumber );
		return applyToResultSet( resultSet -> resultSet.absolute( rowNumber ) );
	}

	/**
	 * Checks whether table input has a first row, and moves the cursor to the first row if yes.
	 * @return true if the table input has a first row, false otherwise
	 */
	public boolean first()
	{
		if ( cache != null )
			return seekRow( 0 );
		return applyToResultSet( ResultSet::first );
	}

	/**
	 * Closes and releases underlying SQL connection (if any).
	 */
	@Override
	public void close()
	{
		// Dropping the cache switches back to streaming mode, but row keeps its value. The next
		// access therefore runs the query again and skips forward to that same position.
		cache = null;
		if ( resultSet != null )
		{
			try
			{
				resultSet.close();
			}
			finally
			{
				// Cleared even if close throws, so a later access queries again instead of reusing
				// a closed set.
				resultSet = null;
			}
		}
	}

	/**
	 * Fetch all rows of the underlying resultSet to speed up execution during iteration.
	 * If the full table input exceeds 1M entries, an error is reported.
	 */
	public void loadAll()
	{
		// This result set only fills the cache and is closed at the end of the block. The
		// streaming resultSet field is untouched. Resetting row to -1 makes next() start again at
		// the first row.
		try(ResultSet resultSet = resultSupplier.get())
		{
			cache = new RowCache( resultSet );
			row = -1;
		}
		catch (SQLException e)
		{
			throw utilities.error(e, ErrorMessages.loadAllError);
		}
	}

	private <R> R applyToResultSet( ResultFunction<R> resultFunction )
	{
		try
		{
			ResultSet resultSet = getResultSet();
			return resultFunction.apply( resultSet );
		}
		catch (SQLException e)
		{
			throw ExceptionFactory.toUncheckedException( e );
		}
	}

	private ResultSet getResultSet()
	{
		if ( resultSet == null )
		{
			// re-executes the query and skips to the remembered row
			resultSet = resultSupplier.get();
			// row counts the rows to skip and is used up by the loop. For example, row = 2 gives
			// three next() calls, leaving the cursor on the third row, and row ends at -1.
			while ( row >= 0 )
			{
				resultSet.next();
				row--;
			}
		}
		return resultSet;
	}

	/**
	 * Sets the internal row index if it is within the cached rows.
	 * @return true if the new row index in the cache is valid and was set
	 */
	private boolean seekRow( int index )
	{
		if ( index >= cache.size() || index < 0 )
			return false;
		this.row = index;
		return true;
	}

	private class RowCache implements Serializable
	{
		private static final long serialVersionUID = 6129045334269228679L;

		private List<Object[]> rows;
		private Map<String, Integer> columnIndexes = new HashMap<>();

		public RowCache(ResultSet resultSet) throws SQLException
		{
			List<Object[]> tmpRows = new ArrayList<>();
			ResultSetMetaData meta = resultSet.getMetaData();
			int numCols = meta.getColumnCount();

			// Labels are registered first, and a name is added only where no label already took
			// the key. So an alias wins over a column name, and among duplicate labels the later
			// column wins. Keys are lower case to match the case-insensitive lookup.
			for ( int i = 0; i < numCols; i++ )
				columnIndexes.put( meta.getColumnLabel( i + 1 ).toLowerCase(), i );
			for ( int i = 0; i < numCols; i++ )
				columnIndexes.putIfAbsent( meta.getColumnName( i + 1 ).toLowerCase(), i );

			while ( resultSet.next() )
			{
				// Cells are stored as returned, nulls included. Conversion to the requested class
				// happens on every getValue through castTypes.
				Object[] row = new Object[numCols];
				for ( int colID = 0; colID < numCols; ++colID )
					row[colID] = resultSet.getObject( colID + 1 );
				tmpRows.add( row );
				if ( tmpRows.size() > MAX_ROWS )
					utilities.error( "Too many rows in the table: more than %s", MAX_ROWS );
			}
			rows = tmpRows;
		}

		public int size()
		{
			return rows.size();
		}

		public <T> T getValue(int rowID, String columnLabel, Class<T> classOfValue)
		{
			Integer index = columnIndexes.get( columnLabel.toLowerCase() );
			if ( index == null )
				throw utilities.error( "Column '%s' not found", columnLabel );
			// rowID is not range-checked here. A value of -1 or one past the end makes List.get
			// throw IndexOutOfBoundsException.
			Object[] rowData = rows.get( rowID );
			return utilities.castTypes( rowData[index], classOfValue );
		}

	}

	private void writeObject( ObjectOutputStream stream ) throws IOException
	{
		if ( cache == null )
			row = (resultSet != null) ? resultSet.getRow() - 1 : -1;

		stream.defaultWriteObject();
	}

}
