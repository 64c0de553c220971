/*
 * Maps each kind of database model change to the commands that carry it out, with one
 * RelationsProcessor held per field. Create and delete processors receive a parent and the element
 * being added or removed. Typed processors are bound to a property name and receive the changed
 * element plus a value. Each processor only appends to the command collection it is given, so the
 * caller owns that collection, and the order in which processors run decides the command order.
 * Renaming an options list also scans the whole database, so that columns whose custom type points
 * at that list are renamed too.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.commands.database.ChangeColumnsSequenceCommand;
import com.miremex.objectmodel.commands.database.ChangeDatabaseTableHSQLDBType;
import com.miremex.objectmodel.commands.database.CreateColumnCommand;
import com.miremex.objectmodel.commands.database.CreateGroupCommand;
import com.miremex.objectmodel.commands.database.CreateTableCommand;
import com.miremex.objectmodel.commands.database.CreateViewCommand;
import com.miremex.objectmodel.commands.database.DeleteColumnCommand;
import com.miremex.objectmodel.commands.database.DeleteGroupCommand;
import com.miremex.objectmodel.commands.database.DeleteTableCommand;
import com.miremex.objectmodel.commands.database.DeleteViewCommand;
import com.miremex.objectmodel.commands.database.RenameCustomTypeCommand;
import com.miremex.objectmodel.commands.database.SetColumnDefaultValueCommand;
import com.miremex.objectmodel.commands.database.SetColumnForeignKeyCommand;
import com.miremex.objectmodel.commands.database.SetColumnIndexedCommand;
import com.miremex.objectmodel.commands.database.SetColumnNameCommand;
import com.miremex.objectmodel.commands.database.SetColumnNotNullCommand;
import com.miremex.objectmodel.commands.database.SetColumnTypeCommand;
import com.miremex.objectmodel.commands.database.SetColumnUniqueCommand;
import com.miremex.objectmodel.commands.database.SetGroupDescriptionCommand;
import com.miremex.objectmodel.commands.database.SetGroupNameCommand;
import com.miremex.objectmodel.commands.database.SetManageLogViewListCommand;
import com.miremex.objectmodel.commands.database.SetTableDescriptionCommand;
import com.miremex.objectmodel.commands.database.SetTableGroupCommand;
import com.miremex.objectmodel.commands.database.SetTableNameCommand;
import com.miremex.objectmodel.commands.database.SetViewDefinitionCommand;
import com.miremex.objectmodel.commands.database.SetViewNameCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReadReferenceProcessor;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.Collection;

/**
 * All processors are public final instance fields created along with the instance. The typed ones
 * differ only in the property name given to their constructor and the command they build, and none
 * keeps any state of its own.
 */
public class DatabaseCommandsFactoryProcessors extends RelationsProcessorsList {

    /**
     * Adding a table to the database appends exactly one CreateTableCommand, with the database as
     * owner. The columns the table already holds get no separate column commands from this
     * processor.
     */
    public final RelationsProcessor MireMexDatabase_CREATE_OMDatabaseTable =
            new CreateRelationsProcessor<OMMireMexDatabase, OMDatabaseTable>() {

                @Override
                public void process(OMMireMexDatabase rel_source, OMDatabaseTable rel_element, Collection<ICommand> commands) {

                    commands.add(new CreateTableCommand(rel_source, rel_element));
                }
            };

    /**
     * Mirrors table creation: each removed table yields one DeleteTableCommand against the owning
     * database.
     */
    public final RelationsProcessor MireMexDatabase_DELETE_OMDatabaseTable =
            new DeleteRelationsProcessor<OMMireMexDatabase, OMDatabaseTable>() {

                @Override
                public void process(OMMireMexDatabase rel_source, OMDatabaseTable rel_element, Collection<ICommand> commands) {

                    commands.add(new DeleteTableCommand(rel_source, rel_element));
                }
            };

    /**
     * Views follow the same one-command pattern as tables. The owner passed is the database, not
     * any group the view may belong to.
     */
    public final RelationsProcessor MireMexDatabase_CREATE_OMDatabaseView =
            new CreateRelationsProcessor<OMMireMexDatabase, OMDatabaseView>() {
                @Override
                public void process(OMMireMexDatabase rel_source, OMDatabaseView rel_element, Collection<ICommand> commands) {

                    commands.add(new CreateViewCommand(rel_source, rel_element));
                }
            };

    public final RelationsProcessor MireMexDatabase_DELETE_OMDatabaseView =
            new DeleteRelationsProcessor<OMMireMexDatabase, OMDatabaseView>() {

                @Override
                public void process(OMMireMexDatabase rel_source, OMDatabaseView rel_element, Collection<ICommand> commands) {

                    commands.add(new DeleteViewCommand(rel_source, rel_element));
                }
            };

    /**
     * Creating a group expands into one command per contained view, then one per contained table,
     * and finally the group's own command. A group with two views and one table appends four
     * commands in that order, while an empty group yields only CreateGroupCommand.
     */
    public final RelationsProcessor MireMexDatabase_CREATE_DatabaseGroup =
            new CreateRelationsProcessor<OMMireMexDatabase, OMDatabaseGroup>() {
                @Override
                public void process(OMMireMexDatabase rel_source, OMDatabaseGroup rel_element, Collection<ICommand> commands) {
                    for (OMDatabaseView omDatabaseView : rel_element.getViews()) {
                        commands.add(new CreateViewCommand(rel_source, omDatabaseView));
                    }
                    for (OMDatabaseTable omDatabaseTable : rel_element.getTables()) {
                        commands.add(new CreateTableCommand(rel_source, omDatabaseTable));
                    }
                    commands.add(new CreateGroupCommand(rel_source, rel_element));
                }
            };

    /**
     * Deletion uses the same order as creation (views, then tables, then the group) rather than
     * the reverse. Each member is removed by its own command issued against the database.
     */
    public final RelationsProcessor MireMexDatabase_DELETE_DatabaseGroup =
            new DeleteRelationsProcessor<OMMireMexDatabase, OMDatabaseGroup>() {

                @Override
                public void process(OMMireMexDatabase rel_source, OMDatabaseGroup rel_element, Collection<ICommand> commands) {
                    for (OMDatabaseView omDatabaseView : rel_element.getViews()) {
                        commands.add(new DeleteViewCommand(rel_source, omDatabaseView));
                    }
                    for (OMDatabaseTable omDatabaseTable : rel_element.getTables()) {
                        commands.add(new DeleteTableCommand(rel_source, omDatabaseTable));
                    }
                    commands.add(new DeleteGroupCommand(rel_source, rel_element));
                }
            };

    /**
     * Columns belong to a table, so the table, not the database, is the source passed to the
     * column command.
     */
    public final RelationsProcessor OMDatabaseTable_CREATE_DatabaseColumn =
            new CreateRelationsProcessor<OMDatabaseTable, OMDatabaseColumn>() {

                @Override
                public void process(OMDatabaseTable rel_source, OMDatabaseColumn rel_element, Collection<ICommand> commands) {

                    commands.add(new CreateColumnCommand(rel_source, rel_element));
                }
            };

    /**
     * Mirrors column creation: one DeleteColumnCommand per removed column, with its table as
     * source.
     */
    public final RelationsProcessor OMDatabaseTable_DELETE_DatabaseColumn =
            new DeleteRelationsProcessor<OMDatabaseTable, OMDatabaseColumn>() {

                @Override
                public void process(OMDatabaseTable rel_source, OMDatabaseColumn rel_element, Collection<ICommand> commands) {

                    commands.add(new DeleteColumnCommand(rel_source, rel_element));
                }
            };

    /**
     * The value is cast to String before it is handed to the command. A null value passes the
     * cast, but a non-String value throws ClassCastException while the commands are being built.
     */
    public final RelationsProcessor OMDatabaseTable_NAME_PROP =
            new TypedRelationsProcessor<OMDatabaseTable>("Name") {

                @Override
                public void process(OMDatabaseTable rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(
                            new SetTableNameCommand(rel_element, (String) oldValue)
                    );
                }
            };

    /**
     * Same shape as the table name processor, bound to the "Description" property.
     */
    public final RelationsProcessor OMDatabaseTable_DESCRIPTION_PROP =
            new TypedRelationsProcessor<OMDatabaseTable>("Description") {
                @Override
                public void process(OMDatabaseTable rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(
                            new SetTableDescriptionCommand(rel_element, (String) oldValue)
                    );
                }
            };

    /**
     * The value is cast to OMDatabaseGroup, so a null value reaches SetTableGroupCommand as null.
     */
    public final RelationsProcessor OMDatabaseTable_DATABASE_GROUP_PROP =
            new TypedRelationsProcessor<OMDatabaseTable>("Database Group") {
                @Override
                public void process(OMDatabaseTable rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(
                            new SetTableGroupCommand(rel_element, (OMDatabaseGroup) oldValue)
                    );
                }
            };

    /**
     * Views reuse SetTableGroupCommand, so that command's constructor accepts an OMDatabaseView as
     * well as a table.
     */
    public final RelationsProcessor OMDatabaseView_DATABASE_GROUP_PROP =
            new TypedRelationsProcessor<OMDatabaseView>("Database Group") {
                @Override
                public void process(OMDatabaseView rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(
                            new SetTableGroupCommand(rel_element, (OMDatabaseGroup) oldValue)
                    );
                }
            };

    /**
     * Column renames produce a single SetColumnNameCommand built from the String value.
     */
    public final RelationsProcessor DatabaseColumn_NAME_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("Name") {
                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnNameCommand(rel_element, (String) oldValue));
                }
            };

    /**
     * View renames have their own command, unlike view descriptions and groups, which reuse table
     * commands.
     */
    public final RelationsProcessor OMDatabaseView_NAME_PROP =
            new TypedRelationsProcessor<OMDatabaseView>("Name") {
                @Override
                public void process(OMDatabaseView rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetViewNameCommand(rel_element, (String) oldValue));
                }
            };


    /**
     * View descriptions go through SetTableDescriptionCommand, the same command used for tables.
     */
    public final RelationsProcessor OMDatabaseView_DESCRIPTION_PROP =
            new TypedRelationsProcessor<OMDatabaseView>("Description") {
                @Override
                public void process(OMDatabaseView rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(
                            new SetTableDescriptionCommand(rel_element, (String) oldValue)
                    );
                }
            };

    public final RelationsProcessor DatabaseGroup_NAME_PROP =
            new TypedRelationsProcessor<OMDatabaseGroup>("Name") {
                @Override
                public void process(OMDatabaseGroup rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetGroupNameCommand(rel_element, (String) oldValue));
                }
            };

    public final RelationsProcessor DatabaseGroup_DESCRIPTION_PROP =
            new TypedRelationsProcessor<OMDatabaseGroup>("Description") {
                @Override
                public void process(OMDatabaseGroup rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetGroupDescriptionCommand(rel_element, (String) oldValue));
                }
            };

    /**
     * The view's SQL definition is carried as a String, so the value must be a String or null.
     */
    public final RelationsProcessor OMDatabaseView_DATABASE_VIEW_DEFINITION_PROP =
            new TypedRelationsProcessor<OMDatabaseView>("Database View Definition") {

                @Override
                public void process(OMDatabaseView rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetViewDefinitionCommand(rel_element, (String) oldValue));
                }
            };

    /**
     * Unlike most processors here, this one is keyed by the constant-style name
     * DATABASE_COLUMN_TYPE rather than a spaced label. The value must be an IDatabaseColumnType.
     */
    public final RelationsProcessor DatabaseColumn_DATABASE_COLUMN_TYPE =
            new TypedRelationsProcessor<OMDatabaseColumn>("DATABASE_COLUMN_TYPE") {
                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnTypeCommand(rel_element, (IDatabaseColumnType) oldValue));
                }
            };

    public final RelationsProcessor DatabaseColumn_DEFAULT_VALUE_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("Default Value") {

                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnDefaultValueCommand(rel_element, (String) oldValue));
                }
            };

    /**
     * The flag is cast to Boolean. The unique and index processors below follow the same pattern,
     * each with its own command.
     */
    public final RelationsProcessor DatabaseColumn_SQL_NOT_NULL_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("Not null") {
                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnNotNullCommand(rel_element, (Boolean) oldValue));
                }
            };

    public final RelationsProcessor DatabaseColumn_SQL_UNIQUE_FIELD_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("Unique values") {
                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnUniqueCommand(rel_element, (Boolean) oldValue));
                }
            };

    /**
     * The value is an Integer position. ChangeColumnsSequenceCommand receives the column together
     * with that number.
     */
    public final RelationsProcessor DatabaseColumn_DATABASE_COLUMNS_SEQUENCE_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("DATABASE_COLUMNS_SEQUENCE") {
                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new ChangeColumnsSequenceCommand(rel_element, (Integer) oldValue));
                }
            };

    public final RelationsProcessor DatabaseColumn_SQL_INDEX_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("Table field index") {

                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnIndexedCommand(rel_element, (Boolean) oldValue));
                }
            };

    /**
     * The foreign key is held as an IReference cast from the value.
     */
    public final RelationsProcessor DatabaseColumn_SQL_FOREIGN_KEY_PROP =
            new TypedRelationsProcessor<OMDatabaseColumn>("Reference to other table") {
                @Override
                public void process(OMDatabaseColumn rel_element, Object oldValue, Collection<ICommand> commands) {
                    commands.add(new SetColumnForeignKeyCommand(rel_element, (IReference) oldValue));
                }
            };

    /**
     * A name change on an options list does more than rename the list: every database column whose
     * custom type refers to the list also gets a rename command.
     */
    public final RelationsProcessor OMOptionsList_NAME_PROP =
            new TypedRelationsProcessor<OMOptionsList>("Name") {

                @Override
                public void process(OMOptionsList rel_element, Object newValue, Collection<ICommand> commands) {
                    // The column rename commands are appended first, so they come before whatever
                    // createCommandWithCheck adds for this property using the processor's own
                    // propertyName.
                    addRenameCustomTypeCommands(rel_element, (String) newValue, commands);
                    CommandUtils.createCommandWithCheck(commands, rel_element, this.propertyName, newValue);
                }
            };

    /**
     * Only log views react to this flag, and only when the incoming value differs from
     * isExcludeFromBuild(). For example, a log view that is currently excluded and receives false
     * gets one SetManageLogViewListCommand, while receiving true adds nothing. Non-log views never
     * add a command here.
     */
    public final RelationsProcessor OMDatabaseView_EXCLUDE_FROM_BUILD_PROP =
            new TypedRelationsProcessor<OMDatabaseView>("Exclude From Build") {
                @Override
                public void process(OMDatabaseView rel_element, Object newValue, Collection<ICommand> commands) {
                    if (rel_element.isLog() && !newValue.equals(rel_element.isExcludeFromBuild())) {
                        commands.add(new SetManageLogViewListCommand(rel_element, newValue));
                    }
                }
            };

    /**
     * The value is passed through without a cast, so ChangeDatabaseTableHSQLDBType decides how to
     * read it. Every change produces a command, with no comparison against the table's current
     * state.
     */
    public final RelationsProcessor OMDatabaseTable_DATABASE_TABLE_CACHED_PROP =
            new TypedRelationsProcessor<OMDatabaseTable>("Cached database table") {
                @Override
                public void process(OMDatabaseTable rel_element, Object newValue, Collection<ICommand> commands) {
                    commands.add(new ChangeDatabaseTableHSQLDBType(rel_element, newValue));
                }
            };

    /**
     * Adds rename commands for every database column whose custom type references the renamed options list.
     */
    private static void addRenameCustomTypeCommands(IReferencable referencable, String newName, Collection<ICommand> commands) {
        // The database is reached through the model of the renamed element. Without a database
        // there are no columns to update, so nothing is added.
        OMMireMexDatabase database = referencable.getModel().getDatabase();
        if (database == null) {
            return;
        }
        // Walks the references found under the "OptionsList Reference" property across the
        // database, calling processReference for each one with the element that holds it as
        // context.
        new ReadReferenceProcessor(database, "OptionsList Reference", true) {
            @Override
            protected void processReference(IReference ref, OMAbstractModelElement context, PropertyEntry<?> metadata) {
                // Entries with no reference set are skipped before any cast is tried.
                if (ref == null) {
                    return;
                }
                // The context is taken to be a column's options-list type, whose parent is the
                // column to update. Both casts throw ClassCastException if the model is shaped
                // otherwise.
                OMDatabaseColumnTypeOptionsList optionsList = (OMDatabaseColumnTypeOptionsList) context;
                OMDatabaseColumn column = (OMDatabaseColumn) optionsList.getParent();
                // Only types that point at the renamed list qualify; every other column is left
                // out.
                if (!optionsList.getOptionListRef().referencesTo(referencable)) {
                    return;
                }
                // The old name comes from getName() at call time and the new one from the value.
                // So if a list still reports "Colours" when renamed to "Palette", each matching
                // column gets RenameCustomTypeCommand(column, "Colours", "Palette").
                commands.add(new RenameCustomTypeCommand(column, referencable.getName(), newName));
            }
        }.process();
    }
}
