/*
 * Adds follow-up commands to a shared command collection when properties of database-related model
 * elements change or when a table is deleted from a database. Each public final field holds an
 * anonymous processor bound to one property name, and its process method receives the affected
 * element, a value and the collection to append commands to. Most table-reference handlers clear
 * column selections that belonged to the previous table. Three handlers rebuild a
 * parameter-to-column mapping by matching parameter names, converted with
 * DatabaseUtils.getValidUnderscoredDBIdentifier, and types against table columns.
 * needToAddCondition decides whether a plain table query gets one fresh empty condition after its
 * conditions are cleared.
 */
package com.miremex.objectmodel.commands;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.resources.NewResourceReferenceCommand;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMEntityCodeValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.database.QueryType;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.schedule.OMDatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.javatuples.Pair;

public class DatabaseRelatedCommandFactoryProcessors
        extends RelationsProcessorsList {

    /**
     * Only the MS_SQL_SERVER type is handled. If the current driver class is neither the Microsoft
     * driver nor the jTDS driver, it is switched to the Microsoft driver. A driver name already
     * set to either of those is kept, and every other database type leaves the driver untouched.
     */
    public final RelationsProcessor OMDatabase_DB_TYPE_PROP =
            new TypedRelationsProcessor<OMDatabase>("DB Type") {
                @Override
                public void process(OMDatabase database, Object value, Collection<ICommand> commands) {
                    DatabaseTypeEnum type = (DatabaseTypeEnum) value;
                    if (type == DatabaseTypeEnum.MS_SQL_SERVER) {
                        String jdbcDriverClassName = database.getJdbcDriverClassName();
                        if (!jdbcDriverClassName.equals("com.microsoft.sqlserver.jdbc.SQLServerDriver") &&
                                !jdbcDriverClassName.equals("net.sourceforge.jtds.jdbc.Driver")) {
                            CommandUtils.createCommandWithCheck(commands, database, "DB JDBC Driver Class Name", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
                        }
                    }
                }
            };

    /**
     * Runs when a table is deleted from the database. It removes the import settings entry and the
     * exported-table reference that point at that table, so neither list is left pointing at a
     * missing table.
     */
    public final RelationsProcessor OMMireMexDatabase_DELETE_OMDatabaseTable =
            new DeleteRelationsProcessor<OMMireMexDatabase, OMDatabaseTable>() {
                @Override
                public void process(OMMireMexDatabase database, OMDatabaseTable table, Collection<ICommand> commands) {
                    // Delete import settings if any
                    OMImportSettings importSettings =
                            database.getImportSettings().stream().filter(s -> s.getTableReference().equals(OM8.newReference(table)))
                                    .findFirst().orElse(null);
                    if (importSettings != null) {
                        // The list property name here is the same one the import settings
                        // processor further down listens to.
                        commands.add(new ALObservableListCommandFactory(database, "List of tables import data settings")
                                .createRemoveCommand(importSettings));
                    }

                    // Delete export reference if any
                    IReference tableRef =
                            database.getExportedTablesReferences().stream()
                                    .filter(t -> t.equals(OM8.newReference(table)))
                                    .findFirst().orElse(null);
                    // Handled separately from the import settings, so a table that has an export
                    // reference but no import settings still loses that reference.
                    if (tableRef != null) {
                        commands.add(
                                new ALObservableListCommandFactory(database, "Export tables references")
                                        .createRemoveCommand(tableRef)
                        );
                    }
                }
    };

    /**
     * Only a value that is the same instance as Boolean.TRUE sets the "Database shutdown compacr"
     * property to true. Switching logging off adds no command.
     */
    public final RelationsProcessor OMMireMexDatabase_LOGGING_PROP =
            new TypedRelationsProcessor<OMMireMexDatabase>("Logging") {
                @Override
                public void process(OMMireMexDatabase db, Object value, Collection<ICommand> commands) {
                    if (value == Boolean.TRUE) {
                        commands.add(PropertyChangeCommandFactory.createCommand(db, "Database shutdown compacr", true));
                    }
                }
            };

    /**
     * Runs when a plain table query points at a different table. It clears the value column,
     * replaces the conditions list and, for an embedded object's initialization query, rebuilds
     * the parameter mapping.
     */
    public final RelationsProcessor OMDatabaseTableQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseTableQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseTableQuery tableQuery, Object value, Collection<ICommand> commands) {

                    // The selected value column belonged to the previous table, so it is reset to
                    // null.
                    CommandUtils.createCommandWithCheck(commands, tableQuery, "DATABASE_QUERY_CODE_VALUE_VALUE_COLUMN_REFERENCE", null);

                    ALObservableListCommandFactory<OMDatabaseQueryCondition> fact =
                            new ALObservableListCommandFactory<>(tableQuery, "DATABASE_QUERY_CODE_VALUE_CONDITIONS");
                    // Removal is queued before the optional add, so the list ends up either empty
                    // or holding exactly one new empty condition.
                    commands.add(fact.createRemoveAllCommand());

                    if (needToAddCondition(tableQuery)) {
                        commands.add(new ALObservableListCommandFactory<OMDatabaseQueryCondition>(tableQuery, "DATABASE_QUERY_CODE_VALUE_CONDITIONS")
                                .createAddCommand(OM8.newAME(OMDatabaseQueryCondition.class)));
                    }

                    if (tableQuery.getParent() instanceof OMEmbeddedObject) {
                        OMEmbeddedObject eo = (OMEmbeddedObject) tableQuery.getParent();
                        // Identity check: only the embedded object's initialization query drives
                        // the mapping, not some other query that has the same parent.
                        if (eo.getInitializationDatabaseTableQuery() == tableQuery) {


                            List<OMAbstractDatabaseColumn> columnsToSelect = new ArrayList<>();
                            // If the value is not a reference to a table, for example when the
                            // table is cleared, there are no candidate columns and the mapping
                            // becomes an empty list.
                            if (value instanceof IReference && ((IReference) value).getElement() instanceof OMAbstractDatabaseTable) {
                                columnsToSelect.addAll(((OMAbstractDatabaseTable) ((IReference) value).getElement()).getColumns());
                            }
                            // Map each parameter to the first unused column with the same name and type
                            List<Pair<IReference, IReference>> references = new ArrayList<>();
                            // The parameters come from the embedded object's active object class
                            // and are cast through a raw List.
                            for (OMParameter param : (List<OMParameter>) (List) ModelUtilities.getFullStaticParameterList(eo.getAocReference().getElement())) {
                                String paramName = DatabaseUtils.getValidUnderscoredDBIdentifier(param.getName());
                                for (OMAbstractDatabaseColumn column : columnsToSelect) {
                                    // The converted parameter name must equal the column name
                                    // exactly, and hasSameType must agree for the column's model.
                                    if (paramName.equals(column.getName()) && DatabaseUtils.hasSameType(param, column, column.getModel())) {
                                        references.add(new Pair<>(OM8.newReference(param), OM8.newReference(column)));
                                        // Removing the matched column means two parameters can
                                        // never share one column. For example, if two parameters
                                        // both convert to "speed" and there is one "speed" column,
                                        // only the first parameter is mapped. The break right
                                        // after the remove stops the loop from advancing over the
                                        // modified list.
                                        columnsToSelect.remove(column);
                                        break;
                                    }
                                }
                            }
                            // The whole mapping is replaced, so earlier pairs for the old table
                            // are dropped.
                            CommandUtils.createCommandWithCheck(commands, eo, "Parameter To Database Column Mapping", references);
                        }
                    }
                }
            };

    /**
     * For a frequency distribution query, a new table invalidates both chosen columns, so both are
     * reset to null. Conditions are not touched here, unlike the plain table query handler.
     */
    public final RelationsProcessor OMDatabaseCustomDistributionFrequencyQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseCustomDistributionFrequencyQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseCustomDistributionFrequencyQuery query, Object value, Collection<ICommand> commands) {
                    CommandUtils.createCommandWithCheck(commands, query, "Value Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "Weight Column", null);
                }
            };
    /**
     * The options query resets its option column and its weight column. The property names are
     * passed exactly as the element declares them.
     */
    public final RelationsProcessor OMDatabaseCustomDistributionOptionsQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseCustomDistributionOptionsQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseCustomDistributionOptionsQuery query, Object value, Collection<ICommand> commands) {
                    CommandUtils.createCommandWithCheck(commands, query, "Oprion Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "Weight Column", null);
                }
            };
    /**
     * A ranges query has three column selections tied to the table, and all three are reset.
     */
    public final RelationsProcessor OMDatabaseCustomDistributionRangesQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseCustomDistributionRangesQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseCustomDistributionRangesQuery query, Object value, Collection<ICommand> commands) {
                    CommandUtils.createCommandWithCheck(commands, query, "Start Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "End Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "Weight Column", null);
                }
            };
    /**
     * A sample query has only a value column to reset.
     */
    public final RelationsProcessor OMDatabaseCustomDistributionSampleQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseCustomDistributionSampleQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseCustomDistributionSampleQuery query, Object value, Collection<ICommand> commands) {
                    CommandUtils.createCommandWithCheck(commands, query, "Value Column", null);
                }
            };
    /**
     * A schedule interval query resets its start, end and value columns.
     */
    public final RelationsProcessor OMDatabaseScheduleIntervalQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseScheduleIntervalQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseScheduleIntervalQuery query, Object value, Collection<ICommand> commands) {
                    CommandUtils.createCommandWithCheck(commands, query, "Start Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "End Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "Value Column", null);
                }
            };
    /**
     * A table function query resets its argument and value columns.
     */
    public final RelationsProcessor OMDatabaseTableFunctionQuery_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseTableFunctionQuery>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseTableFunctionQuery query, Object value, Collection<ICommand> commands) {
                    CommandUtils.createCommandWithCheck(commands, query, "Argument Column", null);
                    CommandUtils.createCommandWithCheck(commands, query, "Value Column", null);
                }
            };
    /**
     * Runs when a context-table code value that sits inside a parameter value changes its table.
     * It rebuilds the parameter mapping of every entity embedded object found among the owner's
     * parameter values.
     */
    public final RelationsProcessor OMDatabaseContextTableCodeValue_DATABASE_QUERY_TABLE_REFERENCE =
            new TypedRelationsProcessor<OMDatabaseContextTableCodeValue>("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") {
                @Override
                public void process(OMDatabaseContextTableCodeValue query, Object value, Collection<ICommand> commands) {
                    if (query.getParent() instanceof OMParamValue) {
                        List<OMAbstractDatabaseColumn> columnsToSelect = new ArrayList<>();
                        // The same table check is used as in the table query handler. If the value
                        // is not a table reference, all mappings built below become empty.
                        if (value instanceof IReference && ((IReference) value).getElement() instanceof OMAbstractDatabaseTable) {
                            columnsToSelect.addAll(((OMAbstractDatabaseTable) ((IReference) value).getElement()).getColumns());
                        }
                        // The owner two levels up is cast to IParameterized, and each of its
                        // parameter values is scanned, including the one holding this code value.
                        for(OMParamValue pv: (List<OMParamValue>) (List) ((IParameterized)((OMParamValue)query.getParent()).getParent()).getParamValues()){
                            if (pv.getValue() instanceof OMEntityCodeValue) {
                                OMEntityCodeValue cv = (OMEntityCodeValue) pv.getValue();
                                OMEntityEmbeddedObject eo = cv.getEntityEmbeddedObject();
                                // When the embedded object's class reference is not OK, null is
                                // passed on as the class.
                                OMActiveObjectClass aoc = ReferenceUtil.isOK(eo.getAocReference()) ? eo.getAocReference().getElement() : null;

                                List<Pair<IReference, IReference>> references = new ArrayList<>();
                                for (OMParameter param : (List<OMParameter>) (List) ModelUtilities.getFullStaticParameterList(aoc)) {
                                    String paramName = DatabaseUtils.getValidUnderscoredDBIdentifier(param.getName());
                                    // Unlike the other two mapping loops, a fresh copy of the
                                    // candidates is made for each parameter. Because of this, a
                                    // column matched by one parameter is still offered to the next
                                    // one.
                                    List<OMAbstractDatabaseColumn> copy = new ArrayList<>(columnsToSelect);
                                    for (OMAbstractDatabaseColumn column : copy) {
                                        if (paramName.equals(column.getName()) && DatabaseUtils.hasSameType(param, column, column.getModel())) {
                                            references.add(new Pair<>(OM8.newReference(param), OM8.newReference(column)));
                                            copy.remove(column);
                                            break;
                                        }
                                    }
                                }

                                // One mapping command is queued for each entity embedded object. A
                                // parameter value whose value is not an entity code value gets no
                                // command.
                                CommandUtils.createCommandWithCheck(commands, eo, "Parameter To Database Column Mapping", references);

                            }
                        }
                    }
                }
            };

    /**
     * For every import settings entry whose connection is EXCEL_ACCESS, a
     * NewResourceReferenceCommand is queued on its connection properties, reusing the element name
     * of the current resource reference. Other database types are skipped, and an empty list
     * queues nothing.
     */
    public final RelationsProcessor OMMireMexDatabase_DATABASE_IMPORT_SETTINGS =
            new TypedRelationsProcessor<OMMireMexDatabase>("List of tables import data settings") {
                @Override
                public void process(OMMireMexDatabase database, Object value, Collection<ICommand> commands) {
                    @SuppressWarnings("unchecked")
                    List<OMImportSettings> oldList = (List<OMImportSettings>) value;
                    oldList.stream()
                            .filter(s -> s.getConnectionProperties().getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS)
                            .forEach(s -> commands.add(
                                    new NewResourceReferenceCommand(
                                            s.getConnectionProperties(),
                                            "DB_RESOURCE_PROP",
                                            s.getConnectionProperties().getResourceReference().getElementName())
                            ));
                }
    };

    /**
     * Runs when an entity embedded object switches to another active object class. It maps that
     * class's parameters to columns of the context table declared by the object three levels up.
     */
    public final RelationsProcessor OMEntityEmbeddedObject_EO_AOC_REFERENCE =
            new TypedRelationsProcessor<OMEntityEmbeddedObject>("EO_AOC_REFERENCE") {
                @Override
                public void process(OMEntityEmbeddedObject  object, Object newValue, Collection<ICommand> commands) {
                    // The new class is null unless the value is a reference whose element is an
                    // active object class.
                    OMActiveObjectClass newAoc = (newValue instanceof IReference && ((IReference) newValue).getElement() instanceof OMActiveObjectClass)
                            ?
                            (OMActiveObjectClass) ((IReference) newValue).getElement() : null;

                    List<OMAbstractDatabaseColumn> columnsToSelect = new ArrayList<>();
                    // The owner three levels up is cast to IParameterized to read its context
                    // table reference.
                    IReference contextDatabaseTableReference = ((IParameterized)object.getParent().getParent().getParent()).getContextDatabaseTableReference();
                    // Without a usable context table reference there are no candidate columns, so
                    // the mapping is set to an empty list.
                    if (ReferenceUtil.isOK(contextDatabaseTableReference)) {
                        columnsToSelect.addAll(((OMAbstractDatabaseTable) contextDatabaseTableReference.getElement()).getColumns());
                    }
                    List<Pair<IReference, IReference>> references = new ArrayList<>();
                    for (OMParameter param : (List<OMParameter>) (List) ModelUtilities.getFullStaticParameterList(newAoc)) {
                        String paramName = DatabaseUtils.getValidUnderscoredDBIdentifier(param.getName());
                        // This uses the same first-unused-column rule as the table query handler:
                        // a matched column is removed so no two parameters share it.
                        for (OMAbstractDatabaseColumn column : columnsToSelect) {
                            if (paramName.equals(column.getName()) && DatabaseUtils.hasSameType(param, column, column.getModel()) ) {
                                references.add(new Pair<>(OM8.newReference(param), OM8.newReference(column)));
                                columnsToSelect.remove(column);
                                break;
                            }
                        }
                    }
                    // The mapping is replaced as a whole for the object whose class changed.
                    CommandUtils.createCommandWithCheck(commands, object, "Parameter To Database Column Mapping", references);
                }
            };
















    /**
     * Returns false for the seven listed query kinds, for an embedded object's initialization
     * query and for a code value query of type SELECT_LIST_OF_VALUES. It returns true for every
     * other table query, which then gets one empty condition after its conditions are cleared.
     */
    public static boolean needToAddCondition(OMDatabaseTableQuery value) {
        if (value instanceof OMDatabaseCustomDistributionFrequencyQuery
                || value instanceof OMDatabaseCustomDistributionOptionsQuery
                || value instanceof OMDatabaseContextTableCodeValue
                ||
                value instanceof OMDatabaseCustomDistributionRangesQuery
                ||
                value instanceof OMDatabaseCustomDistributionSampleQuery
                ||
                value instanceof OMDatabaseScheduleIntervalQuery
                || value instanceof OMDatabaseTableFunctionQuery
                )
        {
            return false;
        }

        // Identity comparison, matching the initialization-query check in the table query handler.
        if (value.getParent() instanceof OMEmbeddedObject && value == ((OMEmbeddedObject) value.getParent()).getInitializationDatabaseTableQuery()) {
            return false;
        }

        // A code value query of any type other than SELECT_LIST_OF_VALUES falls through to true.
        if (value instanceof OMDatabaseQueryCodeValue && ((OMDatabaseQueryCodeValue) value).getType() == QueryType.SELECT_LIST_OF_VALUES) {
            return false;
        }

        return true;
    }
}
