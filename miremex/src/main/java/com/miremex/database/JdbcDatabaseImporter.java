/*
 * Reads table and column metadata from a source JDBC database and turns each table into a model
 * table paired with its import settings. It then builds one transactional command that deletes the
 * tables being overwritten and creates the imported ones, and copies row data into the model's
 * HSQLDB database. getSettings names each table and passes it to addTableToSettings, which fills
 * columns through collectColumns and checks for tables of the same name already in the target.
 * createImportCommand and fillTables both work from the settings that getSettings returns.
 * getSettings also sets the password flags that the two boolean getters report.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseDescriptorFactory;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.database.AbstractDatabaseCommand;
import com.miremex.objectmodel.commands.database.CreateTableCommand;
import com.miremex.objectmodel.commands.database.DatabaseTransactionalCompoundCommand;
import com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.AlIdColumnFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import net.ucanaccess.jdbc.UcanaccessDatabaseMetadata;
import net.ucanaccess.jdbc.UcanaccessSQLException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class JdbcDatabaseImporter implements DatabaseImporter
{

    /**
     * Message passed to the progress consumer before the table metadata is read.
     */
    protected static final String FETCHING_TABLES = "Fetching tables...";
    /**
     * Table type filter for getTables; views and system tables are not listed.
     */
    private static final String TABLE_TYPE = "TABLE";
    /**
     * Standard JDBC metadata column labels, read from getTables and getColumns result sets.
     */
    private static final String TABLE_SCHEMA_COLUMN = "TABLE_SCHEM";
    private static final String COLUMN_SIZE_COLUMN = "COLUMN_SIZE";
    private static final String TABLE_NAME_COLUMN = "TABLE_NAME";
    private static final String COLUMN_NAME_COLUMN = "COLUMN_NAME";
    private static final String DATA_TYPE_COLUMN = "DATA_TYPE";
    
    /**
     * Substrings searched for in UCanAccess exception messages to recognise an authentication
     * failure rather than another error.
     */
    private static final String INCORRECT_PASSWORD_MESSAGE = "Incorrect password";
    private static final String INVALID_AUTHORIZATION_MESSAGE = "invalid authorization";

    /**
     * Model database that receives the imported tables; new tables and columns are created against
     * it.
     */
    protected final OMMireMexDatabase targetDatabase;
    /**
     * Source database; it opens the connections read by getSettings and fillTables.
     */
    protected final DatabaseDescriptor sourceDatabase;
    /**
     * Used to narrow getTables only on MariaDB connections; other drivers get null.
     */
    private final String catalog;
    /**
     * Both flags are reset whenever getSettings succeeds, and at most one is true after an
     * authentication failure.
     */
    private boolean passwordMissed = false;
    private boolean invalidPasswordProvided = false;

    public JdbcDatabaseImporter(DatabaseDescriptor descriptor,
                                String catalog,
                                OMMireMexDatabase target)
    {
        super();
        this.sourceDatabase = descriptor;
        this.catalog = catalog;
        this.targetDatabase = target;
    }

    /**
     * Lists every table of the source, gives each a model name that is unique among the imported
     * tables, and reports progress as a percentage. For example, with 4 tables the progress reads
     * 25, 50, 75 and 100. SneakyThrows lets SQLException escape without a throws clause. An
     * authentication failure from UCanAccess is turned into one of the password flags instead of
     * an exception.
     */
    @Override
    @SneakyThrows
    public DatabaseImportSettings getSettings(ProgressConsumer pc)
    {
        pc.setMessage(FETCHING_TABLES);
        DatabaseImportSettings settings = new DatabaseImportSettings();
        try (Connection connection = sourceDatabase.createConnection())
        {
            String quoteString = UtilitiesDatabaseBasic.getIdentifierQuoteString(connection);
            // A null catalog tells getTables not to filter by catalog.
            String safeCatalog = UtilitiesDatabaseBasic.isMariaDb(connection) ? catalog : null;
            try (ResultSet tables = connection.getMetaData().getTables(safeCatalog, null, null,
                    new String[] { TABLE_TYPE }))
            {
                List<String> tableNames = new ArrayList<>();
                List<String> schemaNames = new ArrayList<>();

                while (tables.next())
                {
                    String name = tables.getString(TABLE_NAME_COLUMN);
                    tableNames.add(name);

                    String schema = tables.getString(TABLE_SCHEMA_COLUMN);
                    schemaNames.add(schema);
                }

                int tableCount = tableNames.size();
                // When every table shares one schema, or none has a schema, the bare table name
                // becomes the model name. Otherwise the quoted schema and table form is used, so
                // that tables named "orders" in schemas "sales" and "hr" do not collide.
                boolean internalNamesEqualToExternal = allSameSchema(schemaNames);
                Set<String> existingNames = new HashSet<>();
                for (int i = 0; i < tableCount; i++)
                {
                    String externalName = buildTableName(quoteString, schemaNames.get(i), tableNames.get(i));

                    String internalName = DatabaseUtils.getValidInternalTableName(
                        internalNamesEqualToExternal ? tableNames.get(i) : externalName);
                    // existingNames collects names already handed out in this loop, so two source
                    // tables that map to the same valid name get distinct names.
                    String freeTableInternalName = ModelUtilities.getUniqueName(internalName, existingNames);
                    addTableToSettings(connection, settings, externalName, freeTableInternalName);
                    pc.setProgress((int) ((i + 1) * 100.0 / tableNames.size()));
                    // The name is recorded even if addTableToSettings skipped the table.
                    existingNames.add(freeTableInternalName);
                }
            }
        }
        catch (UcanaccessSQLException e)
        {
            if (e.getMessage().contains(INCORRECT_PASSWORD_MESSAGE)
                    || e.getMessage().contains(INVALID_AUTHORIZATION_MESSAGE))
            {
                // An empty stored password means none was given, so the caller can ask for one. A
                // non-empty one means the given password was refused.
                if (sourceDatabase.getConnectionPassword().isEmpty())
                {
                    passwordMissed = true;
                    invalidPasswordProvided = false;
                }
                else
                {
                    passwordMissed = false;
                    invalidPasswordProvided = true;
                }
            }
            else
            {
                throw e;
            }
            // Tables added before the failure stay in the returned settings. Other Ucanaccess
            // errors are rethrown.
            return settings;
        }

        // Success clears any flag left over from an earlier failed call.
        passwordMissed = false;
        invalidPasswordProvided = false;
        return settings;
    }

    /**
     * Returns true for an empty list, or when every entry equals the first one, with nulls matched
     * only to nulls. For example, ["dbo","dbo"] gives true and [null,"dbo"] gives false.
     */
    private boolean allSameSchema(List<String> schemaNames)
    {
        if (schemaNames.size() == 0)
        {
            return true;
        }

        String firstSchema = schemaNames.get(0);
        if (firstSchema != null)
        {
            return schemaNames.stream().allMatch(schema -> firstSchema.equals(schema));
        }
        else
        {
            return schemaNames.stream().allMatch(schema -> schema == null);
        }
    }

    /**
     * Wraps each part in the driver's identifier quote string. For example, with quote " the
     * schema dbo and table Orders give "dbo"."Orders", and a null schema gives "Orders".
     */
    private String buildTableName(String quoteString, String schemaName, String tableName)
    {
        if (schemaName != null)
        {
            return quoteString + schemaName + quoteString + "." + quoteString + tableName + quoteString;
        }
        return quoteString + tableName + quoteString;
    }

    /**
     * Builds a model table starting with the column from AlIdColumnFactory, then adds the source
     * columns. If only that first column remains, no source column had a usable type and the table
     * is left out of the settings. A clash is the first target table with the same name. The clash
     * becomes OVERWRITE_TABLE when both tables have the same column names in the same order, the
     * first column included, and KEEP_TABLE otherwise.
     */
    protected void addTableToSettings(Connection connection,
                                      DatabaseImportSettings settings,
                                      String externalName,
                                      String tableName) throws SQLException
    {
        OMDatabaseTable newOMTable = ElementCreator.create(OMDatabaseTable.class, this.targetDatabase);
        TableImportSettings tableImportSettings = new TableImportSettings();
        newOMTable.getColumns().add(AlIdColumnFactory.create(newOMTable));
        collectColumns(connection, newOMTable, tableImportSettings, externalName);
        if (newOMTable.getColumns().size() == 1)
        {
            return;
        }

        boolean hasConflict = false;
        boolean areColumnsEqual = false;
        OMDatabaseTable conflictingTable = null;
        for (OMDatabaseTable existing : targetDatabase.getAllTables())
        {
            if (!existing.getName().equals(tableName))
            {
                continue;
            }
            hasConflict = true;
            conflictingTable = existing;
            // Columns of different counts stay unequal, so such a clash falls to KEEP_TABLE.
            areColumnsEqual = false;
            List<OMDatabaseColumn> tableColumns = newOMTable.getColumns();
            List<OMDatabaseColumn> existingTableColumns = existing.getColumns();
            int tableColumnCount = tableColumns.size();
            if (tableColumnCount == existingTableColumns.size())
            {
                areColumnsEqual = true;
                for (int j = 0; j < tableColumnCount; j++)
                {
                    areColumnsEqual &= hasSameName(tableColumns.get(j), existingTableColumns.get(j));
                }
            }
            break;
        }

        if (hasConflict)
        {
            tableImportSettings.setConflictingTable(conflictingTable);
            if (areColumnsEqual)
            {
                tableImportSettings.setConflictPolicy(TableConflictPolicy.OVERWRITE_TABLE);
            }
            else
            {
                tableImportSettings.setConflictPolicy(TableConflictPolicy.KEEP_TABLE);
            }
        }

        tableImportSettings.setExternalTableName(externalName);
        // Name and parent are set only once the table is kept, so a skipped table is never
        // attached to the target.
        newOMTable.setName(tableName);
        newOMTable.setParent(targetDatabase);
        settings.addTable(newOMTable, tableImportSettings);
    }

    private boolean hasSameName(OMDatabaseColumn column1, OMDatabaseColumn column2)
    {
        return column1.getName().equals(column2.getName());
    }

    /**
     * Removes every quote string from the external name and splits at the first dot into schema
     * and table. For example, "dbo"."Orders" becomes dbo.Orders, giving schema dbo and table
     * Orders, while "Orders" gives a null schema. Each metadata row becomes a column named
     * uniquely within the table and typed from its JDBC type code and size.
     */
    @SneakyThrows
    protected void collectColumns(Connection conn,
                                  OMDatabaseTable table,
                                  TableImportSettings settings,
                                  String externalTableName)
    {
        String quoteString = UtilitiesDatabaseBasic.getIdentifierQuoteString(conn);
        String cleared = externalTableName.replaceAll(quoteString, "");
        String[] schemaAndTableSplitted = cleared.split("[.]", 2);
        String schema = schemaAndTableSplitted.length > 1 ? schemaAndTableSplitted[0] : null;
        String table2 = schemaAndTableSplitted.length > 1 ? schemaAndTableSplitted[1] : schemaAndTableSplitted[0];
        DatabaseMetaData metaData = conn.getMetaData();
        // UCanAccess metadata is queried through its own getColumns (the served driver has only the
        // four-argument form).
        try (ResultSet columns = metaData instanceof UcanaccessDatabaseMetadata
                ? ((UcanaccessDatabaseMetadata) metaData).getColumns(null, schema, table2, null)
                : metaData.getColumns(null, schema, table2, null))
        {
            while (columns.next())
            {
                DatabaseColumn column = ElementCreator.create(DatabaseColumn.class, table);

                String originalColumnName = columns.getString(COLUMN_NAME_COLUMN);
                String validColumnName = DatabaseUtils.getValidColumnName(originalColumnName);
                // getFreeElementName keeps the name distinct from the table's existing columns,
                // including the column added first.
                String columnName = table.getFreeElementName(validColumnName);
                // The original source name is recorded before the type check, so a column skipped
                // below still has an entry in the settings.
                settings.setColumnExternalIdentifier(column, originalColumnName);

                column.setName(columnName);
                column.setParent(table);
                // DATA_TYPE is a java.sql.Types code, and COLUMN_SIZE is passed as the precision
                // with a scale of 0.
                int dataType = columns.getInt(DATA_TYPE_COLUMN);
                int precision = columns.getInt(COLUMN_SIZE_COLUMN);
                String scale = DatabaseUtils.createSQLType(dataType, precision, 0);
                // A null type string means createSQLType could not map the type, and the column is
                // not added to the table.
                if (scale == null)
                {
                    continue;
                }
                column.setType(new DatabaseColumnTypeSQL(scale));
                
                table.getColumns().add(column);
            }
        }

    }

    /**
     * Applies any final names chosen in the settings to the model tables. It then adds one delete
     * for all overwritten tables, followed by a CreateTableCommand per imported table, with
     * updating turned off, into a single transactional compound command. Because the delete comes
     * first, an overwritten table is removed before its replacement is created.
     */
    @Override
    public ICommand createImportCommand(DatabaseImportSettings importSettings)
    {
        DatabaseTransactionalCompoundCommand command = new DatabaseTransactionalCompoundCommand("Importing command",
                targetDatabase.getModel());

        List<AbstractDatabaseCommand> commands = new ArrayList<>();
        for (OMDatabaseTable table : importSettings.getTableSettings().keySet())
        {
            final TableImportSettings tableSettings = importSettings.getTableSettings(table);
            // A null final name keeps the name assigned in getSettings.
            if (tableSettings.getFinalName() != null)
            {
                table.setName(tableSettings.getFinalName());
            }
        }

        // Only clashes set to OVERWRITE_TABLE are deleted, and tables under KEEP_TABLE stay in the
        // target.
        List<OMDatabaseTable> commandTables = importSettings.getTableSettings()
                .values()
                .stream().filter(i -> i.getConflictingTable() != null
                        && i.getConflictPolicy() == TableConflictPolicy.OVERWRITE_TABLE)
                .map(i -> i.getConflictingTable())
                .collect(Collectors.toList());

        if (!commandTables.isEmpty())
        {
            // Delete the existing tables that are going to be overwritten
            command.addCommand(new DeleteManyDatabaseElementCommand(commandTables));
        }

        for (int j = 0, size = commands.size(); j < size; j++)
        {
            AbstractDatabaseCommand c = commands.get(j);
            c.setUpdating(false);
            command.addCommand(c);
        }

        List<AbstractDatabaseCommand> commands1 = new ArrayList<>();
        // Every table in the settings gets a create command, whatever its conflict policy.
        for (OMDatabaseTable table : importSettings.getTableSettings().keySet())
        {
            commands1.add(new CreateTableCommand(targetDatabase, table));
        }

        for (int j = 0, size = commands1.size(); j < size; j++)
        {
            AbstractDatabaseCommand c = commands1.get(j);
            c.setUpdating(false);
            command.addCommand(c);
        }

        return command;
    }

    /**
     * Copies row data from the source into the model's embedded HSQLDB database, reached through a
     * descriptor built from the model's Java package name and folder. Source names and model names
     * are paired by position. This relies on the settings map's values and key views iterating in
     * the same order. Model names are read from the table objects, so renames applied by
     * createImportCommand take effect here. Both connections are closed by try-with-resources.
     */
    @Override
    @SneakyThrows
    public void fillTables(ProgressConsumer pc, DatabaseImportSettings settings)
    {
        List<String> externalNames = settings.getTableSettings()
                .values()
                .stream()
                .map(s -> s.getExternalTableName())
                .collect(Collectors.toList());
        List<String> internalNames = settings.getTableSettings()
                .keySet()
                .stream()
                .map(t -> t.getName())
                .collect(Collectors.toList());

        OMModel model = targetDatabase.getModel();
        DatabaseDescriptor transferDatabase = DatabaseDescriptorFactory.createCustomDescriptor(
                "org.hsqldb.jdbc.JDBCDriver", MireMexDatabaseServer.getConnectionURL(model.getJavaPackageName(),
                        model.getModelFolder()),
                "sa", "");
        try (Connection testConnection = sourceDatabase.createConnection())
        {
            try (Connection transferDatabaseConnection = transferDatabase.createConnection())
            {
                settings.getTableSettings();
                UtilitiesDatabaseBasic.copyDatabaseTables(pc, testConnection, transferDatabaseConnection, externalNames,
                        internalNames, true, true);
            }
        }

    }

    /**
     * Finds the OSGi bundle's location on disk. It returns the canonical path of its "classes"
     * directory if that exists, otherwise the path of libName inside the bundle, with backslashes
     * turned into forward slashes.
     */
    @SneakyThrows
    private static String getBundleClassPath(String bundleId, String libName)
    {
        Bundle bundle = Platform.getBundle(bundleId);
        File file = FileLocator.getBundleFile(bundle);
        String result;
        File classes = new File(file, "classes");
        if (classes.exists())
        {
            result = classes.getCanonicalPath().replace('\\', '/');
        }
        else
        {
            File libFolder = new File(file, libName);
            result = libFolder.getCanonicalPath().replace('\\', '/');
        }

        return result;
    }

    /**
     * Reflects the most recent getSettings call, and is true only when authentication failed with
     * an empty password.
     */
    @Override
    public boolean isPasswordMissed()
    {
        return passwordMissed;
    }

    /**
     * True only when the most recent getSettings call failed authentication with a non-empty
     * password.
     */
    @Override
    public boolean isInvalidPasswordProvided()
    {
        return invalidPasswordProvided;
    }
}
