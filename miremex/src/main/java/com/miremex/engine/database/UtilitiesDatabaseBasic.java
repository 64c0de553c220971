/*
 * Static JDBC helpers, mostly for copying table data from a source connection to a target
 * connection. exportTables first runs the given CREATE statements on the target. It then hands the
 * source names and their 30-character trimmed forms to copyDatabaseTables, which pairs the two
 * lists by index. copyDatabaseTable wraps each table in its own commit or rollback and calls
 * copyRows. copyRows builds an INSERT from the target's column metadata, leaves out any al_id
 * column, and binds source values by position. The remaining methods get the quote string,
 * truncate or offset timestamps, and match the database product name.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.connectivity.CustomSQLQueryProcessingEnum;
import com.miremex.engine.internal.DatabaseMessages;
import com.miremex.engine.presentation.ProgressConsumer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

@MireMexInternalAPI
public class UtilitiesDatabaseBasic {

    private final static String COPYING_MESSAGE = "Copying tables data...";

    /**
     * queryEmptyTable tries these in order, and each is a different row-limiting syntax that
     * returns column metadata with no rows; %s receives the table name exactly as passed.
     */
    private static final String[] EMPTY_SELECT_TEMPLATES = new String[]{
            "SELECT * FROM %s LIMIT 0;",
            "SELECT TOP 0 * FROM %s",
            "SELECT * FROM %s WHERE ROWNUM <= 0",
    };

    private UtilitiesDatabaseBasic() {
    }

    /**
     * Falls back to a double quote only when the driver throws; whatever string the driver returns
     * is used as is.
     */
    @MireMexInternalAPI
    public static String getIdentifierQuoteString(Connection conn) {
        try {
            return conn.getMetaData().getIdentifierQuoteString();
        } catch (UnsupportedOperationException | SQLException e) {
            return "\"";
        }
    }

    /**
     * Any failed CREATE aborts with CANNOT_CREATE_TABLE before any row is copied. Target rows are
     * not deleted first, and the target transaction is managed table by table.
     */
    @MireMexInternalAPI
    public static void exportTables(ProgressConsumer progressConsumer, Connection sourceConnection, Connection targetConnection, Collection<String> queries, List<String> sourceTables) {
        for (String create : queries) {
            try (Statement statement = targetConnection.createStatement()) {
                statement.executeUpdate(create);
            } catch (Exception e) {
                throw UtilitiesError.error(e, DatabaseMessages.CANNOT_CREATE_TABLE, create);
            }
        }

        // Target names are the source names cut to 30 characters, so the CREATE statements must
        // use those trimmed names.
        List<String> targetTables = sourceTables.stream()
                .map(UtilitiesDatabaseBasic::trimTableName)
                .collect(Collectors.toList());
        copyDatabaseTables(progressConsumer, sourceConnection, targetConnection, sourceTables, targetTables, false, true);
    }

    /**
     * Keeps the first 30 characters: a 35-character name loses its last 5, and names of 30 or
     * fewer come back unchanged.
     */
    @MireMexInternalAPI
    public static String trimTableName(String name) {
        if (name.length() > 30) {
            return name.substring(0, 30);
        }
        return name;
    }


    /**
     * Stops at the first table that fails and wraps the error with both table names. Tables copied
     * before it stay in place, because copyDatabaseTable commits each one separately when managing
     * the transaction.
     */
    @MireMexInternalAPI
    public static void copyDatabaseTables(ProgressConsumer progressConsumer, Connection sourceConnection, Connection targetConnection,
                                          List<String> fromTableNames, List<String> toTableNames, boolean deleteRowsFromTargetTableFirst,
                                          boolean manageTargetConnectionTransaction) {
        if (progressConsumer != null) {
            progressConsumer.setMessage(COPYING_MESSAGE);
        }

        // Checked before any copying, so mismatched lists copy nothing, although the progress
        // message has already been set.
        if (fromTableNames.size() != toTableNames.size()) {
            throw UtilitiesError.error(DatabaseMessages.TABLE_COUNTS_DIFFER, "sourceTableNames", fromTableNames.size(), "targetTableNames", toTableNames.size());
        }

        for (int i = 0; i < fromTableNames.size(); i++) {
            String sourceTableName = fromTableNames.get(i);
            String targetTableName = toTableNames.get(i);
            try {
                copyDatabaseTable(sourceConnection, targetConnection, sourceTableName, targetTableName, deleteRowsFromTargetTableFirst, manageTargetConnectionTransaction);
            } catch (Exception e) {
                throw UtilitiesError.error(e, DatabaseMessages.CANNOT_COPY_TABLES, sourceTableName, targetTableName);
            }

            if (progressConsumer != null) {
                // The percentage is truncated to an int, so for 3 tables the reported values are
                // 33, 66 and 100; empty lists never report progress.
                progressConsumer.setProgress((int) ((i + 1) * 100.0 / fromTableNames.size()));
            }
        }
    }

    /**
     * Copies the data from a table into another table.<br/>
     * The underlying tables structure and columns should match.
     *
     * @param sourceConn original connection
     * @param targetConn new connection
     * @throws SQLException
     */
    @MireMexInternalAPI
    public static void copyDatabaseTable(Connection sourceConn, Connection targetConn,
                                         String sourceTableName, String targetTableName) throws SQLException {
        copyDatabaseTable(sourceConn, targetConn, sourceTableName, targetTableName, true, true);
    }

    /**
     * Copies the data from a table into another table.<br/>
     * The underlying tables structure and columns should match.
     *
     * @param sourceConn                            original connection
     * @param targetConn                            new connection
     * @param deleteRowsFromTargetTableFirst        defines whether rows should be deleted from the target db prior to copy.
     *                                              This should be set to false if the original DB exists
     * @param manageTargetConnectionTransaction     defines whether the auto-commit state of the target connection should be
     *                                              managed and the insertion of rows should be done in one transaction.
     * @throws SQLException
     */
    @MireMexInternalAPI
    public static void copyDatabaseTable(Connection sourceConn, Connection targetConn,
                                         String sourceTableName, String targetTableName,
                                         boolean deleteRowsFromTargetTableFirst,
                                         boolean manageTargetConnectionTransaction) throws SQLException {
        // Defaults to true so that, if getAutoCommit throws, the later commit-failure check treats
        // auto-commit as still on.
        boolean originalAutoCommitState = true;
        // True only when this method itself turned auto-commit off, and it controls whether
        // auto-commit is restored afterwards.
        boolean isActiveTransaction = false;
        if (manageTargetConnectionTransaction) {
            try {
                originalAutoCommitState = targetConn.getAutoCommit();
                if (originalAutoCommitState) {
                    targetConn.setAutoCommit(false);
                    isActiveTransaction = true;
                } else {
                    // Auto-commit was already off, so pending work on the target is committed
                    // first; a later rollback then undoes only this copy.
                    targetConn.commit();
                }
            } catch (SQLException e) {
                //some databases do not support such options, thus ignore the exception
            }
        }

        // Set only after the delete and every insert succeed; the finally block uses it to choose
        // between commit and rollback.
        boolean commit = false;
        try {
            if (deleteRowsFromTargetTableFirst) {
                // Dumping table
                try (Statement statement = targetConn.createStatement()) {
                    // Runs inside the managed transaction, so a failed copy also rolls back this
                    // delete.
                    statement.execute(DatabaseSQLBuilderBasic.buildDeleteFromTable(targetTableName));
                }
            }

            String queryTemplate = DatabaseSQLBuilderBasic.buildSelectFrom(null, sourceTableName);
            try (Statement selectStat = sourceConn.createStatement()) {
                try (ResultSet rs = selectStat.executeQuery(queryTemplate)) {
                    copyRows(targetConn, targetTableName, rs);
                }
            } catch (SQLException e) {
                // SQLExceptions pass through unchanged; any other exception is wrapped with
                // CANNOT_COPY_TABLE, and double quotes are stripped from both names in the
                // message.
                throw e;
            } catch (Exception e) {
                String from = sourceTableName.replace("\"", "");
                String to = targetTableName.replace("\"", "");
                throw UtilitiesError.error(e, DatabaseMessages.CANNOT_COPY_TABLE, from, to);
            }

            commit = true;

        } finally {
            // Without transaction management the target connection is never committed, rolled back
            // or changed here.
            if (manageTargetConnectionTransaction) {
                SQLException commitFailure = null;
                try {
                    if (commit) {
                        targetConn.commit();
                    } else {
                        targetConn.rollback();
                    }
                } catch (SQLException e) {
                    //some databases do not support such options, thus ignore the exception,
                    //unless a commit failed while a transaction was known to be open
                    if (commit && (isActiveTransaction || !originalAutoCommitState)) {
                        // A failed commit is reported only when a transaction was known to be
                        // open, meaning this method disabled auto-commit or it was already off.
                        // With auto-commit still on, JDBC commit fails by rule, so that error is
                        // ignored.
                        commitFailure = e;
                    }
                }

                // Auto-commit is restored before any commit failure is thrown, so the connection
                // returns to its original mode either way.
                if (isActiveTransaction) {
                    try {
                        targetConn.setAutoCommit(originalAutoCommitState);
                    } catch (SQLException e) {
                        //some databases do not support such options, thus ignore the exception
                    }
                }
                if (commitFailure != null) {
                    // A commit was attempted, so the try block finished normally and this
                    // exception replaces no other.
                    throw commitFailure;
                }
            }
        }
    }

    /**
     * Source and target columns are matched by position, not by name, so both tables must list
     * their non-al_id columns in the same order.
     */
    private static void copyRows(Connection targetConnection, String targetTableName, ResultSet rs) throws SQLException {
        // The quote string is applied to column names only; the table name goes into the INSERT
        // unquoted, exactly as given.
        final String quotation = getIdentifierQuoteString(targetConnection);

        StringBuilder insertIntoQueryBuilder = new StringBuilder();
        insertIntoQueryBuilder.append("INSERT INTO ").append(targetTableName).append(" (");
        int columnsCount = 0;
        // The empty result set is used only for its metadata and is closed together with its
        // statement once the column list is built.
        try (Statement insertStat = targetConnection.createStatement(); ResultSet insertTableValues = queryEmptyTable(insertStat, targetTableName)) {
            ResultSetMetaData metaData = insertTableValues.getMetaData();
            int numColumns = metaData.getColumnCount();
            boolean notFirst = false;
            for (int i = 1; i <= numColumns; i++) {
                String columnName = metaData.getColumnName(i);
                if (!columnName.equalsIgnoreCase("al_id")) {
                    if (notFirst) {
                        insertIntoQueryBuilder.append(", ");
                    }
                    insertIntoQueryBuilder.append(quotation).append(columnName).append(quotation);
                    ++columnsCount;
                    notFirst = true;
                }
            }
        }

        // For target columns al_id, NAME and QTY with a double-quote quote string, this builds
        // INSERT INTO T ("NAME", "QTY") VALUES (?,?).
        insertIntoQueryBuilder.append(")").append(" VALUES (");
        for (int i = 1; i <= columnsCount; i++) {
            insertIntoQueryBuilder.append("?");
            if (i < columnsCount) {
                insertIntoQueryBuilder.append(",");
            }
        }
        insertIntoQueryBuilder.append(")");

        try (PreparedStatement insertStat = targetConnection.prepareStatement(insertIntoQueryBuilder.toString())) {
            ResultSetMetaData metaData = rs.getMetaData();
            // Ends as the last source column named al_id, compared case-insensitively, or -1 when
            // there is none; null column names are skipped.
            int idIndex = -1;
            int totalColumns = metaData.getColumnCount();
            for (int i = 1; i <= totalColumns; i++) {
                if (metaData.getColumnName(i) != null && metaData.getColumnName(i).equalsIgnoreCase("al_id")) {
                    idIndex = i;
                }
            }


            int fromColumnTotal = totalColumns;
            if (idIndex != -1) {
                fromColumnTotal--;
            }
            // A 4-column source that includes al_id gives 3, which must equal the target's 3
            // non-al_id columns; the error reports the source total including al_id.
            if (fromColumnTotal != columnsCount) {
                throw UtilitiesError.error(DatabaseMessages.COLUMN_COUNTS_DIFFER, totalColumns, columnsCount);
            }
            int row = 0;
            while (rs.next()) {
                row++;
                // Advances only for columns that are bound, so parameter indexes stay contiguous
                // after al_id is skipped.
                int substituteIndex = 1;
                for (int i = 1; i <= totalColumns; i++) {
                    if (i == idIndex) {
                        continue;
                    }
                    Object obj = rs.getObject(i);
                    // Empty strings are stored as NULL.
                    if (obj != null && obj.equals("")) {
                        obj = null;
                    }

                    try {
                        // A whole-valued Double is bound as an int, so 5.0 becomes 5 while 5.5
                        // stays a double.
                        if (obj instanceof Double) {
                            double doubleValue = (Double) obj;
                            if (isInt(doubleValue)) {
                                insertStat.setInt(substituteIndex++, (int) doubleValue);
                            } else {
                                insertStat.setDouble(substituteIndex++, doubleValue);
                            }
                        } else {
                            // All other values are bound with setObject, including null, and the
                            // driver maps their types.
                            insertStat.setObject(substituteIndex++, obj);
                        }
                    } catch (Exception e) {
                        String column = metaData.getColumnName(i);
                        // The message carries the 1-based row number and the column name, or "#"
                        // plus the index when the driver reports no name.
                        throw UtilitiesError.error(e, DatabaseMessages.CANNOT_INSERT_ROW + " " + DatabaseMessages.IN_COLUMN, row, column != null ? column : "#" + i);
                    }
                }
                try {
                    // Rows are inserted one statement at a time with no batching.
                    insertStat.execute();
                } catch (Exception e) {
                    throw UtilitiesError.error(e, DatabaseMessages.CANNOT_INSERT_ROW, row);
                }
            }
        }
    }

    /**
     * True when the value survives truncation to int: 3.0 is true, while 3.5, NaN and 3e10 are
     * false, since the cast clamps 3e10 to Integer.MAX_VALUE.
     */
    @MireMexInternalAPI
    public static boolean isInt(double value) {
        return (int) value == value;
    }

    /**
     * Returns an empty ResultSet of the given table, trying the
     * row-limiting syntaxes of different databases in turn
     *
     * @param statement
     * @param tableName table name to query and get result
     * @return ResultSet
     * @throws SQLException the first exception if no query succeeded
     */
    private static ResultSet queryEmptyTable(Statement statement, String tableName) throws SQLException {
        // The same Statement is reused for each attempt, and the returned ResultSet closes when
        // that statement closes.
        SQLException ex = null;
        for (String s : EMPTY_SELECT_TEMPLATES) {
            try {
                return statement.executeQuery(String.format(s, tableName));
            } catch (SQLException e) {
                if(ex == null) {
                    ex = e;
                }
            }
        }
        throw ex;
    }

    @MireMexInternalAPI
    public static LocalDateTime getStartOfDay(Timestamp t) {
        LocalDate date = t.toLocalDateTime().toLocalDate();
        return date.atStartOfDay();
    }

    @MireMexInternalAPI
    public static long convertToRelativeTime(Timestamp t, LocalDateTime localDateTime, long period) {
        Duration duration = Duration.between(localDateTime, t.toLocalDateTime());
        return duration.toMillis() % period;
    }

    @MireMexInternalAPI
    public static boolean isMicrosoftAccess(Connection conn) throws SQLException {
        return isProduct(conn, CustomSQLQueryProcessingEnum.MS_ACCESS);
    }

    @MireMexInternalAPI
    public static boolean isOracleDB(Connection conn) throws SQLException {
        return isProduct(conn, CustomSQLQueryProcessingEnum.ORACLE);
    }

    @MireMexInternalAPI
    public static boolean isMariaDb(Connection conn) throws SQLException {
        // True when the product name matches either of the two enum constants.
        return isProduct(conn, CustomSQLQueryProcessingEnum.MARIADB)
                || isProduct(conn, CustomSQLQueryProcessingEnum.MYSQL);
    }

    private static boolean isProduct(Connection connection, CustomSQLQueryProcessingEnum productName) throws SQLException {
        // Case-insensitive substring match of the driver-reported product name against the
        // constant's text.
        String dataBase = connection.getMetaData().getDatabaseProductName();
        return dataBase.toLowerCase().contains(productName.getText().toLowerCase());
    }
}
