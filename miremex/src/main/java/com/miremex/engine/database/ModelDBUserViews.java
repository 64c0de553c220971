package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

/**
 * Class for saving and restoring user database views.
 */
@MireMexInternalAPI
public class ModelDBUserViews {

    public ModelDBUserViews(ModelDBConnectivity connectivity) {
    }

    //----------------------------------------------------------

    /**
     * Restores user views in given connection for given view names.
     * If set of view names is not specified, restores all registered views.
     *
     * @param connection database connection
     * @param viewNames  set of view names to restore
     * @throws SQLException exception
     */
    @MireMexInternalAPI
    public static void restoreUsersViews(Connection connection, Set<String> viewNames) throws SQLException {
        // A null viewNames restores every stored view. A view whose CREATE fails is skipped and
        // the loop moves on to the next one. The stored name and definition are placed into the
        // statement text exactly as stored.
        try (Statement st = connection.createStatement();
             Statement createSt = connection.createStatement();
             ResultSet rs = queryUserViews(st)) {
            while (rs.next()) {
                try {
                    // Column 1 is VIEW_NAME and column 2 is VIEW_DEFINITION, matching the select
                    // order in queryUserViews.
                    String viewName = rs.getString(1);
                    if (viewNames == null || viewNames.contains(viewName)) {
                        createSt.execute(String.format("CREATE VIEW %s AS %s", viewName, rs.getString(2)));
                    }
                } catch (SQLException e) {
                    // ignore error
                }
            }
        }
    }

    /**
     * Restores all user views in given connection.
     *
     * @param connection database connection
     * @throws SQLException exception
     */
    @MireMexInternalAPI
    public static void restoreUsersViews(Connection connection) throws SQLException {
        restoreUsersViews(connection, null);
    }

    private static ResultSet queryUserViews(Statement st) throws SQLException {
        return st.executeQuery(DatabaseSQLBuilderBasic.buildSelectFrom(
                new String[]{"VIEW_NAME",
                        "VIEW_DEFINITION"},
                "AL_VIEWS"
        ));
    }
}
