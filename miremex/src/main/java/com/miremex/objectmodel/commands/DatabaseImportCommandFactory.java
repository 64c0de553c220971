/*
 * Builds one compound command that imports tables into a database. It applies the chosen final
 * names, deletes existing tables that are marked for overwrite, and then creates every imported
 * table, all inside a single DatabaseTransactionalCompoundCommand tied to the database's model.
 */
package com.miremex.objectmodel.commands;

import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.TableConflictPolicy;
import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.commands.database.CreateTableCommand;
import com.miremex.objectmodel.commands.database.DatabaseTransactionalCompoundCommand;
import com.miremex.objectmodel.commands.database.DeleteManyDatabaseElementCommand;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.List;
import java.util.stream.Collectors;

public class DatabaseImportCommandFactory {

    public static ICommand createImportCommand(DatabaseImportSettings settings, OMMireMexDatabase database) {
        DatabaseTransactionalCompoundCommand compoundCommand =
                new DatabaseTransactionalCompoundCommand("Importing command", database.getModel());

        // Final names are set directly on the table objects before any command is constructed. A
        // null final name keeps the current name.
        for (OMDatabaseTable table : settings.getTableSettings().keySet()) {
            final TableImportSettings tableSettings = settings.getTableSettings(table);
            if (tableSettings.getFinalName() != null)
                table.setName(tableSettings.getFinalName());
        }

        // Only settings that both name a conflicting table and choose OVERWRITE_TABLE contribute
        // to this list.
        final List<OMDatabaseTable> tablesToDelete =
                settings.getTableSettings().values().stream().filter(
                        s -> s.getConflictingTable() != null
                                && s.getConflictPolicy() == TableConflictPolicy.OVERWRITE_TABLE
                ).map(TableImportSettings::getConflictingTable).collect(Collectors.toList());
        // The single delete command goes in ahead of all creations. When there is nothing to
        // overwrite, no delete command is added.
        if (!tablesToDelete.isEmpty())
            compoundCommand.addCommand(
                    new DeleteManyDatabaseElementCommand(tablesToDelete)
            );

        for (OMDatabaseTable table : settings.getTableSettings().keySet()) {
            final CreateTableCommand createCommand = new CreateTableCommand(database, table);
            createCommand.setUpdating(false);
            compoundCommand.addCommand(createCommand);
        }

        return compoundCommand;
    }
}
