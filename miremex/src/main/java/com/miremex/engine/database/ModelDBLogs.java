/*
 * Drops and recreates the database's logging functions, tables and views, and writes log entries
 * through statements that the entries build themselves. A schema rebuild runs in a fixed order.
 * First the objects registered in AL_DB_OBJECTS with USAGE LOG are dropped and their registry rows
 * deleted. Then every descriptor is created and saved in one batch, and finally user views are
 * restored. Compound entries are held per instance until the entry flagged last arrives, and
 * flushIncompleteLogEntries forces out whatever is still held.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for managing log tables and views in the database.
 * Implements database schema creation and restoration functions.
 */
@MireMexInternalAPI
public class ModelDBLogs {
    private final ModelDBConnectivity connectivity;
    /**
     * Pending compound entries by compound key; LinkedHashMap keeps a key's first insertion
     * position on re-put, so a flush writes them in the order their keys first appeared.
     */
    private Map<Object, ILogEntry> compoundEntries = new LinkedHashMap<>();

    public ModelDBLogs(ModelDBConnectivity connectivity) {
        this.connectivity = connectivity;
    }

    //----------------------------------------------------------

    /**
     * Creates (or re-creates) database logging schema.
     * Functions, views, and log tables will be saved.
     *
     * @throws SQLException exception
     */
    @MireMexInternalAPI
    public static void createLogSchema(Connection connection) throws SQLException {
        // User views come last because the drops use CASCADE, which can remove views that depend
        // on log objects.
        deleteExistingLogObjects(connection);
        createLogObjects(connection);
        ModelDBUserViews.restoreUsersViews(connection);
    }

    private static void createLogObjects(Connection connection) throws SQLException {
        try (Statement st = connection.createStatement()) {
            for (DatabaseLoggingObjectDescriptor[] descrs : new DatabaseLoggingObjectDescriptor[][]{
                    DatabaseLogFunctions.values(), DatabaseLogTableType.values(), DatabaseLogViews.values()}) {
                for (DatabaseLoggingObjectDescriptor descr : descrs) {
                    st.addBatch(descr.getCreateSQL());
                    st.addBatch(descr.getSaveSQL());
                }
            }
            // All create and save statements for every descriptor run as one batch; a failing
            // statement surfaces as the SQLException of executeBatch.
            st.executeBatch();
        }
    }

    /**
     * Removes tables, functions, and views which were created by MireMex for log functionality.
     *
     * @param connection connection to the database
     * @throws SQLException exception
     */
    public static void deleteExistingLogObjects(Connection connection) throws SQLException {
        try (Statement st = connection.createStatement();
             ResultSet rs = queryLogObjects(st)) {
            for (String sql : buildDropStatements(rs)) {
                st.addBatch(sql);
            }
            // The registry rows are deleted in the same batch after the drops, so the following
            // creates start from an empty LOG registry.
            st.addBatch(DatabaseSQLBuilderBasic.buildDeleteFromTable(
                    "AL_DB_OBJECTS",
                    new String[][]{{"USAGE", "LOG"}}
            ));
            st.executeBatch();
        }
    }

    private static List<String> buildDropStatements(ResultSet rs) throws SQLException {
        List<String> list = new ArrayList<>();
        while (rs.next()) {
            try {
                // Each row is prepended, so objects are dropped in reverse of the order the query
                // returned them: rows function F then table T give DROP T before DROP F.
                list.add(0, String.format("DROP %s %s IF EXISTS CASCADE",
                        rs.getString("TYPE"),
                        rs.getString("NAME")));
            } catch (EnumConstantNotPresentException ignored) {
                // ignore
            }
        }
        return list;
    }

    private static ResultSet queryLogObjects(Statement st) throws SQLException {
        return st.executeQuery(DatabaseSQLBuilderBasic.buildSelectFrom(
                new String[]{"TYPE",
                        "NAME"},
                "AL_DB_OBJECTS",
                new String[][]{{"USAGE",
                        "LOG"}}));
    }

    //----------------------------------------------------------
    // Logging

    @MireMexInternalAPI
    public void log(ILogEntry entry) {
        // SQL failures are printed with their causes to standard error and not rethrown, so a
        // logging fault does not propagate to the caller.
        try {
            logEntry(entry, false);
        } catch (SQLException e) {
            System.err.println(UtilitiesError.toStringWithCauses(e));
        }
    }

    private void logEntry(ILogEntry entry, boolean forceLog) throws SQLException {
        // A non-last compound entry replaces the held entry for its key and is initialised from
        // the one it replaced; the last entry takes the held entry out. Only the last entry
        // reaches the statements below: for A, B, C(last) on one key, B is initialised from A, C
        // from B, and only C runs.
        if (!forceLog && entry.isCompound()) {
            Object compoundKey = entry.getCompoundKey();
            ILogEntry masterEntry;
            if (entry.isCompoundLast()) {
                masterEntry = compoundEntries.remove(compoundKey);
            } else {
                masterEntry = compoundEntries.put(compoundKey, entry);
            }
            if (masterEntry != null) {
                entry.initCompound(masterEntry);
            }
            if (!entry.isCompoundLast()) {
                return;
            }
        }

        PreparedStatement ppst;
        // An entry may yield several statements; each runs, as a batch if the entry says so, until
        // getSQLStatement gives null or nextStatement reports no more.
        do {
            ppst = entry.getSQLStatement(connectivity);
            if (ppst == null) {
                break;
            }
            if (entry.isBatch()) {
                ppst.executeBatch();
            } else {
                ppst.execute();
            }
        } while (entry.nextStatement());
    }

    public void clearIncompleteLogEntries() {
        compoundEntries.clear();
    }

    public void flushIncompleteLogEntries() throws SQLException {
        for (ILogEntry entry : compoundEntries.values()) {
            // forceLog skips the compound bookkeeping, so each held entry runs without a matching
            // last entry; if one throws, the map is left uncleared.
            logEntry(entry, true);
        }
        clearIncompleteLogEntries();
    }

}
