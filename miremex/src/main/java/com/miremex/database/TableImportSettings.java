/*
 * Holds one table's import choices: the source table name, any clashing target table and the
 * policy for it, an optional final name, and a map from each created column to its source column
 * name. JdbcDatabaseImporter fills the external name, clash and column entries, and later reads
 * the final name, policy and clash back when building the import command. The autoImport and
 * name-conflict flags are only stored and returned here.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.HashMap;
import java.util.Map;

public class TableImportSettings
{

    private String externalTableName;
    /**
     * Stays null when no target table shares the name.
     */
    private TableConflictPolicy conflictPolicy;
    private OMDatabaseTable conflictingTable;
    /**
     * Null means the name assigned when the settings were gathered is kept.
     */
    private String finalName;
    private boolean autoImport = false;
    /**
     * Whether the final name is refused (it is invalid or taken in the model).
     */
    private boolean tableNameConflict;

    /**
     * Keyed by the column objects themselves; get returns null for a column that was never
     * recorded.
     */
    private final Map<DatabaseColumn, String> columnExternalIdentifiers = new HashMap<>();

    public String getExternalTableName()
    {
        return externalTableName;
    }

    public void setExternalTableName(String externalTableName)
    {
        this.externalTableName = externalTableName;
    }

    public TableConflictPolicy getConflictPolicy()
    {
        return conflictPolicy;
    }

    public void setConflictPolicy(TableConflictPolicy conflictPolicy)
    {
        this.conflictPolicy = conflictPolicy;
    }

    public String getFinalName()
    {
        return finalName;
    }

    public void setFinalName(String finalName)
    {
        this.finalName = finalName;
    }

    public OMDatabaseTable getConflictingTable()
    {
        return conflictingTable;
    }

    public void setConflictingTable(OMDatabaseTable conflictingTable)
    {
        this.conflictingTable = conflictingTable;
    }

    public void setColumnExternalIdentifier(DatabaseColumn c, String id)
    {
        columnExternalIdentifiers.put(c, id);
    }

    public String getColumnExternalIdentifier(DatabaseColumn c)
    {
        return columnExternalIdentifiers.get(c);
    }

    public boolean isAutoImport()
    {
        return autoImport;
    }

    public void setAutoImport(boolean autoImport)
    {
        this.autoImport = autoImport;
    }

    public void setConflictingTableName(boolean tableNameConflict)
    {
        this.tableNameConflict = tableNameConflict;
    }

    public boolean hasTableNameConflicts()
    {
        return tableNameConflict;
    }
}
