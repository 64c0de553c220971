package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Class for updating DB table rows corresponding to certain criteria.
 *
 * <p>The columns to update are specified in a two-dimensional String array. Each row represents a SQL-UPDATE
 * command to an external data table.</p>
 *
 * <p>
 *     Each array item specifies a target column; the values to set are computed by
 *     {@link #evaluateValues_xjal(Object[], Object[][])} when the {@link #execute()} method is called.
 * </p>
 *
 * @see Database
 */
@Deprecated
public abstract class Update extends DatabaseAccessor {
    private static final long serialVersionUID = -3689492234362554127L;

    private final String[] sqlStatements;
    private final Object[] values;
    private final Object[][] parameters;

    private transient PreparedStatement[] statements = null;
    private transient String sqlText = null;

    /**
     * Creates Update element attached to the given database, which updates rows of the given table.
     * @param name name of the element
     * @param database database to attach Update to
     * @param table name of the table to attach Update to
     * @param cond name of the column compared with a key value in the WHERE clause of the SQL UPDATE statement
     * @param columns column names to set values into, one array per SQL UPDATE statement
     * @throws IllegalArgumentException if the table, the key column or the columns are missing or empty
     * @see #execute()     
     */
    public Update(String name, Database database, String table, String cond, String[][] columns) {
        super(name, database, true);
        checkAccess();
        if (table == null || table.length() == 0) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.NO_UPDATE_TABLE, name));
        }
        if (cond == null || cond.length() == 0) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.NO_UPDATE_KEY_COLUMN, name));
        }
        if (columns == null || columns.length == 0) {
            throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.NO_UPDATE_COLUMNS, name));
        }
        StringBuilder builder = new StringBuilder();
        sqlStatements = new String[columns.length];
        // One key value per statement, and one parameter array per statement sized to its column
        // count. Both are refilled by evaluateValues_xjal on every execute.
        values = new Object[columns.length];
        parameters = new Object[columns.length][];
        for (int i = 0; i < columns.length; i++) {
            String[] row = columns[i];
            if (row == null || row.length == 0) {
                throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.EMPTY_UPDATE_COLUMNS, name));
            }
            parameters[i] = new Object[row.length];
            // The builder is reused, so it is reset for each statement. For table T, key id and
            // columns {"a","b"}, the result is UPDATE T SET <q>a<q> = ?, <q>b<q> = ? WHERE
            // <q>id<q> = ?. The table name is inserted as given.
            builder.replace(0, builder.length(), "UPDATE ");
            builder.append(table).append(" SET ");
            for (int j = 0; j < row.length; j++) {
                builder.append(database.quotePrefix).append(row[j]).append(database.quoteSuffix);
                builder.append(" = ?");
                if (j + 1 < row.length) {
                    builder.append(", ");
                }
            }
            builder.append(" WHERE ");
            builder.append(database.quotePrefix).append(cond).append(database.quoteSuffix);
            builder.append(" = ?");
            sqlStatements[i] = builder.toString();
        }
    }

    @Override
    protected String describeState() {
        return "Update";
    }

    /**
     * Abstract method for internal computations. See the logic in the constructor {@link #Update(String, Database,
     * String, String, String[][])}.
     * @param output output array to fill with the key value of each statement
     * @param params output arrays to fill with the column values of each statement
     */
    @MireMexInternalCodegenAPI
    public abstract void evaluateValues_xjal(Object[] output, Object[][] params);

    /**
     * Executes the SQL-UPDATE statements corresponding to {@code sqlStatements}.
     * @return a number of rows updated by the statements
     */
    public int execute() {
        int result = 0;
        checkNotDestroyed();
        // Statements are prepared once on first execute and reused. finish() clears them so the
        // next call prepares them again.
        if (statements == null) {
            statements = new PreparedStatement[sqlStatements.length];
            for (int i = 0; i < sqlStatements.length; i++) {
                try {
                    statements[i] = database.openConnection().prepareStatement(sqlStatements[i]);
                } catch (SQLException e) {
                    finish();
                    throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CANNOT_PREPARE_STATEMENT, sqlStatements[i]), e);
                }
            }
        }
        evaluateValues_xjal(values, parameters);
        try {
            for (int i = 0; i < statements.length; i++) {
                PreparedStatement st = statements[i];
                Object[] row = parameters[i];
                // JDBC parameters are 1-based. Column values come first in SET order, then the key
                // last, matching the trailing WHERE placeholder.
                int index = 1;
                for (int j = 0; j < row.length; j++) {
                    Object value = row[j];
                    // This includes java.sql.Date, which is a subclass of java.util.Date and so is
                    // also sent as a Timestamp.
                    if (value instanceof Date && ! (value instanceof Timestamp)) {
                        // plain dates are passed as timestamps
                        Date dv = (Date) value;
                        value = new Timestamp(dv.getTime());
                    }
                    st.setObject(index++, value);
                }
                st.setObject(index++, values[i]);
                // The counts of all statements are summed. An exception ends the loop, and
                // statements already executed are not undone here.
                result += st.executeUpdate();
            }
            return result;
        } catch (SQLException e) {
            throw new RuntimeException(ErrorMessages.UPDATE_FAILED, e);
        }
    }

    /**
     * Closes this element's statements. Other elements from the same database are not affected.
     */
    public void finish() {
        SQLException error = null;
        try {
            if (statements != null) {
                for (PreparedStatement st : statements) {
                    if (st != null) {
                        try {
                            st.close();
                        } catch (SQLException e) {
                            if (error == null) {
                                error = e;
                            }
                        }
                    }
                }
            }
        } finally {
            // Cleared even when a close fails, so a later execute prepares fresh statements.
            statements = null;
        }
        if (error != null) {
            throw new RuntimeException(ErrorMessages.CANNOT_CLOSE_STATEMENTS, error);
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

    /** Returns the SQL-UPDATE statements of this element. */
    @Override
    public String toString() {
        if (sqlText == null) {
            // Capacity is estimated from the first statement, which always exists because the
            // constructor rejects empty column arrays.
            final StringBuilder builder = new StringBuilder(sqlStatements.length * sqlStatements[0].length());
            for (int i = 0; i < sqlStatements.length; i++) {
                builder.append(sqlStatements[i]);
                if (i + 1 < sqlStatements.length) {
                    builder.append(ExceptionFactory.SEPARATOR);
                }
            }
            sqlText = builder.toString();
        }
        return sqlText;
    }

}
