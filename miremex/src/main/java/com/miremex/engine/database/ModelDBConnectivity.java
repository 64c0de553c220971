/*
 * Owns the lazily opened JDBC connection to the model database and the Querydsl configuration
 * built beside it, plus helpers for logs, user views, cached log statements and queries, each
 * created with a reference back to this object. getConnection first resolves the configuration,
 * from setConfiguration or else the initConfiguration hook, then on first use builds the DSL
 * configuration, loads the HSQLDB driver, connects and runs afterConnect. disconnect flushes log
 * entries and closes cached statements before closing the connection, then clears the field so a
 * later getConnection reconnects. Subclasses customise through initConfiguration, afterConnect and
 * configure.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.HSQLDBTemplates;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Objects;

@MireMexInternalAPI
public abstract class ModelDBConnectivity {

    @MireMexInternalAPI
    public static final String CURRENT_VERSION = "7.2.0";

    @MireMexInternalAPI
    public static final String DATABASE_DIRECTORY = "database";

    @MireMexInternalAPI
    public static final String DATABASE_DB_PATH = "database" + File.separatorChar + "db";

    @MireMexInternalAPI
    public static final String PUBLIC_SCHEMA_NAME = "PUBLIC";

    /**
     * Takes the object kind and name, e.g. TABLE and x_log gives "DROP TABLE x_log IF EXISTS
     * CASCADE".
     */
    @MireMexInternalAPI
    public static final String DROP_SQL_OBJECT = "DROP %s %s IF EXISTS CASCADE";

    private static final String HSQLDB_DRIVER = "org.hsqldb.jdbc.JDBCDriver";

    @MireMexInternalAPI
    public static final String LOG_OBJECT_SUFFIX = "_log";

    @MireMexInternalAPI
    public static final String AL_ID_COLUMN_NAME = "al_id";

    /**
     * Same as {@link #AL_ID_COLUMN_NAME}.
     * @deprecated since 8.9.x
     */
    @Deprecated(since = "8.9.x")
    @MireMexInternalAPI
    public static final String UNIQUE_AUTOINC_COLUMN_NAME = AL_ID_COLUMN_NAME;

    @MireMexInternalAPI
    public static final String AL_SELECTED_LOG_OBJECTS = "AL_SELECTED_LOG_OBJECTS";
    @MireMexInternalAPI
    public static final String AL_SELECTED_LOG_OBJECT_NAME = "NAME";
    @MireMexInternalAPI
    public static final String AL_SELECTED_LOG_OBJECT_TYPE = "TYPE";
    @MireMexInternalAPI
    public static final String AL_LOG_TYPE_TABLE = "TABLE";
    @MireMexInternalAPI
    public static final String AL_LOG_TYPE_VIEW = "VIEW";

    @MireMexInternalAPI
    public static final String AL_VIEWS_TABLE_NAME = "AL_VIEWS";
    @MireMexInternalAPI
    public static final String AL_VIEW_NAME = "VIEW_NAME";
    @MireMexInternalAPI
    public static final String AL_VIEW_DEFINITION = "VIEW_DEFINITION";

    @MireMexInternalAPI
    public static final String SQL_FUNCTION = "FUNCTION";


    @MireMexInternalAPI
    public static final String AL_DB_OBJECTS = "AL_DB_OBJECTS";
    @MireMexInternalAPI
    public static final String AL_OBJECT_NAME = "NAME";
    @MireMexInternalAPI
    public static final String AL_OBJECT_TYPE = "TYPE";
    @MireMexInternalAPI
    public static final String AL_OBJECT_USAGE = "USAGE";
    @MireMexInternalAPI
    public static final String AL_OBJECT_USAGE_LOG = "LOG";

    /**
     * Takes the table name and the column definitions; the cached variant below swaps in HSQLDB's
     * CREATE CACHED TABLE form.
     */
    private static String createTableFormat = "CREATE TABLE IF NOT EXISTS %s (%s)";
    private static String createCachedTableFormat = createTableFormat.replace("CREATE TABLE",
            "CREATE CACHED TABLE");

    final protected ModelDBLogs logs = new ModelDBLogs(this);
    final protected ModelDBUserViews userViews = new ModelDBUserViews(this);

    /**
     * Null until the first getConnection and again after a successful disconnect.
     */
    protected Connection connection;

    private ModelDBConfiguration configuration;
    /**
     * Set only inside createConnection, so getDSLConfiguration returns null until the first
     * getConnection.
     */
    private Configuration dslConfiguration;


    private final DatabaseLogStatements logStatements = new DatabaseLogStatements(this);

    private final QuerySupport querySupport = new QuerySupport(this);

    @MireMexInternalAPI
    public Configuration getDSLConfiguration() {
        return dslConfiguration;
    }

    @MireMexInternalAPI
    public final Connection getConnection() {

        // initConfiguration is consulted only when setConfiguration was not called; if it returns
        // null this throws NullPointerException with the message below.
        if (configuration == null)
            configuration = Objects.requireNonNull(initConfiguration(),
                    "Internal error: expected either setConfiguration() or initConfiguration() to be used.");

        if (this.connection == null) {
            connection = createConnection();
        }

        return this.connection;
    }

    @MireMexInternalAPI
    public DatabaseLogStatements getLogStatements() {
        return logStatements;
    }

    @MireMexInternalAPI
    public void disconnect() {
        // The inner finally closes the connection even when flushing fails; an exception from the
        // flush or from close is rethrown through UtilitiesError as a runtime exception.
        if (this.connection != null) {
            try {

                try {
                    flushLogs();
                } finally {
                    this.connection.close();
                    this.connection = null;
                }

            } catch (Exception ex) {
                throw UtilitiesError.getRuntimeException(ex);
            }
        }
    }

    protected void flushLogs() throws Exception {
        // Incomplete log entries are flushed before the cached statements are closed.
        logs.flushIncompleteLogEntries();
        logStatements.close();
    }

    @SuppressWarnings("unused")
    @MireMexInternalAPI
    public ModelDBConfiguration initConfiguration() {
        return null;
    }

    @MireMexInternalAPI
    public void setConfiguration(ModelDBConfiguration cfg) {
        this.configuration = Objects.requireNonNull(cfg);
    }

    /**
     * If afterConnect throws, the new connection is closed and any close failure is attached as
     * suppressed, so no half-initialised connection is kept. Any failure in the steps is reported
     * through UtilitiesError.error as a database initialization error.
     */
    private Connection createConnection() {
        try {
            Objects.requireNonNull(configuration, "Internal error: No configuration defined - see setConfiguration()");
            dslConfiguration = createDSLConfiguration();
            String driverName = getDriverName(configuration.type);
            try {
                Class.forName(driverName);
            } catch (Exception ex) {
                throw UtilitiesError.error("Database driver %s couldn't be found in the classpath.", driverName);
            }

            Connection conn = DriverManager.getConnection(configuration.connectionURL,
                    configuration.login,
                    configuration.password);

            try {
                afterConnect(conn);
            } catch (Exception ex) {
                try {
                    conn.close();
                } catch (Exception closeEx) {
                    ex.addSuppressed(closeEx);
                }
                throw ex;
            }

            return conn;

        } catch (Exception ex) {
            throw UtilitiesError.error(ex, "Error during database initialization");
        }
    }

    /**
     * Both types use the one HSQLDB driver; a null type throws NullPointerException at the switch,
     * and the default branch is reached only by a DBType constant without a case.
     */
    private static String getDriverName(final ModelDBConfiguration.DBType type) {
        switch (type) {
            case HSQLDB_FILE:
            case HSQLDB_SERVER:
                return HSQLDB_DRIVER;
            default:
                throw new IncompatibleClassChangeError();
        }
    }


    @SuppressWarnings("unused")
    protected void afterConnect(Connection conn) throws Exception {

    }


    /**
     * The configure hook gets the configuration before it is stored in dslConfiguration.
     */
    private Configuration createDSLConfiguration() {
        Templates dbTemplates = new Templates();
        Configuration configuration = new Configuration(dbTemplates);
        configure(configuration);
        return configuration;
    }

    @SuppressWarnings("unused")
    protected void configure(Configuration configuration) {

    }

    @MireMexInternalAPI
    public static String getCreateTableSQL(final String objectName, final String content, boolean cached) {
        return String.format(cached ? createCachedTableFormat : createTableFormat, objectName, content);
    }

    static class Templates extends HSQLDBTemplates {

        public Templates() {
            // allows reserved words to be used as unquoted identifiers
            setSupportsUnquotedReservedWordsAsIdentifier(true);
        }
    }

    /**
     * Takes the view name and the SELECT text it is defined by.
     */
    public static final String CREATE_VIEW_SQL = "CREATE VIEW %s AS %s";


    @MireMexInternalAPI
    public QuerySupport getQuerySupport() {
        return querySupport;
    }
}
