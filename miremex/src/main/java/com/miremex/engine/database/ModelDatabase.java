/*
 * Connects the model to an HSQLDB database, sets up its column types, and runs logging and table
 * import and export around a run. initConfiguration builds the JDBC URL from model properties.
 * configure registers custom column types that a descriptor class lists with the QueryDSL
 * configuration. resetBeforeStart closes wrapped statements, clears the log state and pending
 * entries, and then calls initializeLogging, which creates the log schema once per reset.
 * flushLogs closes wrapped statements, flushes through the superclass and then exports table data.
 * The raw query helpers return JDBC result sets, and wrapResultSet puts them in the same registry
 * that those two methods close.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ModelProperties;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.sql.StatementRegistry;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.types.AbstractType;
import com.querydsl.sql.types.EnumAsObjectType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.function.Supplier;

public class ModelDatabase extends ModelDBConnectivity {
    
    private Engine engine;
    private final ModelProperties properties;
    
    @MireMexInternalAPI
    public ModelDatabase(Engine engine, ModelProperties properties, DatabaseLogState logState) {
        this.engine = engine;
        this.properties = properties;
        this.logState = logState;
    }
    
    private final DatabaseLogState logState;
    
    /**
     * Registry of the statements and result sets wrapped by wrapResultSet; resetBeforeStart and
     * flushLogs call closeAll on it.
     */
    private final StatementRegistry resultSetWrapper = new StatementRegistry();
    
    /**
     * QueryDSL type that maps a VARCHAR column to CodeValue by reading and writing its code
     * string; configure registers it for columns whose custom type category is CODE.
     */
    private final AbstractType<CodeValue> codeValueType = new AbstractType<CodeValue>(Types.VARCHAR) {
        
        @Override
        public Class<CodeValue> getReturnedClass() {
            return CodeValue.class;
        }
        
        public CodeValue readValue(ResultSet rs, int startIndex) throws SQLException {
            return new CodeValue(rs.getString(startIndex));
        }
        
        public void writeValue(PreparedStatement st, int startIndex, CodeValue value) throws SQLException {
            st.setString(startIndex, value.getCode());
        }
        
        @Override
        public void setValue(PreparedStatement st, int startIndex, CodeValue value) throws SQLException {
            writeValue(st, startIndex, value);
        }
        
        @Override
        public CodeValue getValue(ResultSet rs, int startIndex) throws SQLException {
            return readValue(rs, startIndex);
        }
        
    };
    
    @MireMexInternalAPI
    @Override
    public ModelDBConfiguration initConfiguration() {
        final String path = Utilities.getCanonicalPath(new File(DATABASE_DB_PATH));
        final String connectionMode = properties.getStringProperty(ModelPropertyName.DATABASE_CONNECTION_MODE);
        
        final ModelDBConfiguration.DBType type;
        final String connectionString;
        final String username, password;
        username = "sa";
        password = "";
        
        if (connectionMode != null && connectionMode.equalsIgnoreCase("file")) {
            type = ModelDBConfiguration.DBType.HSQLDB_FILE;
            connectionString = "jdbc:hsqldb:file:" + path + ";shutdown=true";
        } else if (connectionMode != null && connectionMode.equalsIgnoreCase("server")) {
            type = ModelDBConfiguration.DBType.HSQLDB_SERVER;
            final String dbAlias = properties.getStringProperty(ModelPropertyName.DATABASE_ALIAS);
            // Server mode needs a non-blank alias; the host and port are read without such a
            // check.
            if (dbAlias == null || dbAlias.trim().isEmpty()) {
                throw ExceptionFactory.formatError("%s property not found", new Object[]{ModelPropertyName.DATABASE_ALIAS});
            }
            connectionString = "jdbc:hsqldb:hsql://"
                    + properties.getStringProperty(ModelPropertyName.DATABASE_SERVER_HOST)
                    + ":"
                    + properties.getStringProperty(ModelPropertyName.DATABASE_SERVER_PORT)
                    + "/"
                    + dbAlias
                    + ";file:"
                    + path;
        } else {
            throw ExceptionFactory.error("Property DATABASE_CONNECTION_MODE in model.properties file is missing or invalid.");
        }
        
        return new ModelDBConfiguration(type, connectionString, username, password);
    }
    
    /**
     * Registers a type for each custom column the descriptor lists. OPTIONS_LIST columns map to
     * the enum class named by getReference, CODE columns map to codeValueType, and any other
     * category gets no registration. A class that can't be loaded becomes a runtime exception.
     */
    @Override
    protected void configure(Configuration configuration) {
        for (final DatabaseCustomType customType : loadCustomTypes()) {
            switch (customType.getCategory()) {
            case OPTIONS_LIST:
                try {
                    final Class<?> enumType = Class.forName(customType.getReference());
                    final EnumAsObjectType type = new EnumAsObjectType(enumType);
                    configuration.register(customType.getTableName(), customType.getColumnName(), type);
                } catch (Exception e) {
                    throw ExceptionFactory.toRuntimeException(e);
                }
                break;
            case CODE:
                configuration.register(customType.getTableName(), customType.getColumnName(), codeValueType);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Instantiates DB_DESCRIPTOR_CLASS as a DBInfo through its no-argument constructor; if that
     * property is absent, an empty array is returned and configure registers nothing.
     */
    private DatabaseCustomType[] loadCustomTypes() {
        final String descriptorClassName = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
        if(descriptorClassName != null) {
            DBInfo descriptor;
            try {
               descriptor = (DBInfo) Class.forName(descriptorClassName).newInstance();
            } catch (Exception e) {
               throw ExceptionFactory.toRuntimeException(e);
            }
            return descriptor.getCustomTypes();
        } else {
            return new DatabaseCustomType[0];
        }
    }
    
    @Override
    protected void flushLogs() throws Exception {
        // The wrapper is cleared before the logs are flushed, and the export runs only after
        // super.flushLogs() has finished.
        resultSetWrapper.closeAll();
        super.flushLogs();
        exportTableData();
    }
    
    /**
     * Loads the descriptor class as a TableDataImporter and hands it a method reference to
     * getConnection, so the importer obtains the connection itself. Only the four listed
     * reflection and cast failures are wrapped; other exceptions from the constructor or the
     * import pass through.
     */
    @MireMexInternalAPI
    public void updateImportedTables() throws Exception {
        try {
            final String descriptorClassName = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
            final TableDataImporter descriptor = (TableDataImporter) Class.forName(descriptorClassName).getConstructor().newInstance();
            descriptor.importTableDataOnStartup(this::getConnection);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            throw ExceptionFactory.wrap(e, "Error during database initialization");
        }
    }
    
    @MireMexInternalAPI
    public void resetBeforeStart() throws Exception {
        // Without a connection there is nothing to reset, and the log state is left as it is.
        if (connection == null) {
            return;
        }
        // Wrapped statements are closed first. Resetting logState sets its schema flag again, so
        // initializeLogging below recreates the log schema when logging is on.
        resultSetWrapper.closeAll();
        logState.resetBeforeStart();
        logs.clearIncompleteLogEntries();
        initializeLogging(connection);
    }
    
    /**
     * Always false for an engine loaded from a snapshot; otherwise checks whether the logging
     * types that the model properties report for this connection include the given type.
     */
    public boolean isLoggingOn(LoggingType loggingType) {
        return isLoggingOn(loggingType, this::getConnection);
    }
    
    /**
     * The supplier form lets initializeLogging pass the connection it was given instead of going
     * through getConnection.
     */
    public boolean isLoggingOn(LoggingType loggingType, Supplier<Connection> dbConnection) {
        return !engine.isLoadedFromSnapshot() && engine.getModelProperties().getLoggingTypes(engine, dbConnection).contains(loggingType);
    }
    
    @MireMexInternalAPI
    public void log(ILogEntry entry) {
        logs.log(entry);
    }
    
    protected void initializeLogging(Connection dbConnection) throws Exception {
        // the log schema is created only when logging is on and the model is not loaded from a snapshot
        if (isLoggingOn(LoggingType.LOGGING, () -> dbConnection)) {
            
            logState.createLogSchemaIfNeeded(dbConnection);
            
        }
    }
    
    /**
     * Runs after the log flush. With no DB_DESCRIPTOR_CLASS there is nothing to export; otherwise
     * the descriptor, which must implement TableDataExporter, receives the connection field
     * directly.
     */
    private void exportTableData() throws Exception {
        try {
            final String descriptorClassName = properties.getStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS);
            if (descriptorClassName == null) {
                return;
            }
            final TableDataExporter descriptor = (TableDataExporter) Class.forName(descriptorClassName).getConstructor().newInstance();
            descriptor.exportTableDataOnFinish(this.connection);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
            throw ExceptionFactory.wrap(e, "Error during export from database");
        }
    }
    
    /**
     * Runs the query on a new statement of the current connection and returns the raw JDBC result
     * set. The statement is not closed here, and an SQLException becomes a runtime exception; pass
     * the result to wrapResultSet to have the registry track it.
     */
    @MireMexInternalAPI
    public ResultSet select(String query) {
        try {
            return getConnection().createStatement().executeQuery(query);
        } catch (SQLException e) {
            throw ExceptionFactory.toRuntimeException(e);
        }
    }
    
    /**
     * Takes the same steps as select and also calls executeQuery, so the query must produce a
     * result set.
     */
    @MireMexInternalAPI
    public ResultSet execute(String query) {
        try {
            Statement st = getConnection().createStatement();
            return st.executeQuery(query);
        } catch (SQLException e) {
            throw ExceptionFactory.toRuntimeException(e);
        }
    }
    
    /**
     * Builds the query text for the whole table, with null as the first argument and an empty
     * String[][], and runs it through select.
     */
    @MireMexInternalAPI
    public ResultSet selectFrom(String tableName) {
        return select(DatabaseSQLBuilderBasic.buildSelectFrom(null, tableName, new String[0][]));
    }
    
    /**
     * Only the source table name is quoted, following the source connection's conventions;
     * targetTable is passed on as given. SQL errors become runtime exceptions.
     */
    public void importFromExternalDB(Connection sourceConnection, String sourceTable, String targetTable, boolean createTargetIfNotExists, boolean clearTarget) {
        try {
            final String source_table = quoteIdentifier(sourceTable, sourceConnection);
            UtilitiesDatabase.copyDatabaseTable(sourceConnection, getConnection(), source_table, targetTable, createTargetIfNotExists, clearTarget);
        } catch (SQLException e) {
            throw ExceptionFactory.toRuntimeException(e);
        }
    }
    
    /**
     * Mirror of importFromExternalDB: here only the target name is quoted, for the target
     * connection.
     */
    public void exportToExternalDB(String sourceTable, Connection targetConnection, String targetTable, boolean createTargetIfNotExists, boolean clearTarget) {
        try {
            final String target_table = quoteIdentifier(targetTable, targetConnection);
            UtilitiesDatabase.copyDatabaseTable(getConnection(), targetConnection, sourceTable, target_table, createTargetIfNotExists, clearTarget);
        } catch (SQLException e) {
            throw ExceptionFactory.toRuntimeException(e);
        }
    }
    
    /**
     * Trims the name, then brackets it for Microsoft Access, so Orders becomes [Orders]. Other
     * databases quote it with the driver's identifier quote string only when it contains a space,
     * so with a double quote, my table becomes "my table" and Orders stays unchanged.
     */
    private static String quoteIdentifier(String tableName, Connection dbConnection) throws SQLException {
        tableName = tableName.trim();
        if (UtilitiesDatabaseBasic.isMicrosoftAccess(dbConnection)) {
            tableName = String.format("[%s]", tableName);
        } else if (tableName.contains(" ")) {
            final String quoteString = UtilitiesDatabase.getIdentifierQuoteString(dbConnection);
            tableName = String.format("%s%s%s", quoteString, tableName, quoteString);
        }
        
        return tableName;
    }
    
    /**
     * Registers the result set and its statement so they are closed along with the other wrapped
     * objects; if the statement can't be obtained or wrapped, the result set is still wrapped with
     * a null statement.
     */
    @MireMexInternalAPI
    public com.miremex.engine.connectivity.ResultSet wrapResultSet(ResultSet resultSet) {
        com.miremex.engine.connectivity.Statement statement;
        try {
            statement = resultSetWrapper.wrapStatement(resultSet.getStatement(), false);
        } catch (Exception ex) {
            statement = null;
        }
        return resultSetWrapper.wrapResultSet(statement, resultSet, true);
    }
    
}
