/*
 * Deletes a selection of database tables, views and groups from one model as a single undoable
 * command, keeping enough to rebuild them on undo. On execute, collectElements fixes the model and
 * expands groups into their tables and views. It also records incoming foreign keys and dependent
 * views, and queues removal of import settings and exported-table references into a compound
 * command; then the processor deletes everything and resyncs the object model. Redo replays the
 * compound command before deleting again, while undo recreates the elements, restores keys and
 * views, resyncs, and only then undoes the compound command. execute must run first, since only it
 * sets the model and the saved references.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseOMProcessor;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.IDatabaseCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.IDatabaseChildObject;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.references.IReference;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.javatuples.Pair;

public class DeleteManyDatabaseElementCommand implements IDatabaseCommand{
	
	/**
	 * Insertion-ordered and duplicate-free; collectElements appends group members after the
	 * original selection, so a table picked both directly and through its group is deleted once.
	 */
	private final Set<IDatabaseChildObject> elements;
	/**
	 * Set only by collectElements and null until execute runs; every selected element must share
	 * this model.
	 */
	private OMModel model;
	/**
	 * Maps (table, column) to (referenced table, referenced column), e.g. (orders, customer_id) to
	 * (customers, id), so undo can re-create the keys.
	 */
	private Map<Pair<String, String>, Pair<String, String>> incomingForeignKeys;
	private Set<String> incomingViews;	
	/**
	 * Holds the removals of import settings and exported-table references; it runs with the
	 * delete, is redone before it and is undone after the rebuild.
	 */
	private CompoundCommand compoundCommand = new CompoundCommand();
			
	public DeleteManyDatabaseElementCommand(Collection<? extends IDatabaseChildObject> selectedElements) {
		this.elements = new LinkedHashSet<>(selectedElements);
	}
		
	
	@Override
	public void redo() {
	    compoundCommand.redo();
	    OMModel model = this.model;
	    DatabaseOMProcessor omp = getProcessor(model);

	    // The first failure is kept and rethrown after the resync, so an error in deleteElements
	    // is not hidden by a later error in syncDatabaseToOM.
	    RuntimeException exception = null;
	    try {
	        omp.deleteElements(elements);
	    } catch (SQLException e) {
	        exception = new RuntimeException(e);
	    } finally {
	        // The object model is resynced from the database even when the delete failed, so it
	        // shows whatever part of the delete took effect.
	        try {
	            omp.syncDatabaseToOM(model);
	        } catch (SQLException e) {
	            if (exception == null) {
	                exception = new RuntimeException(e);
	            }
	        }
	    }
	    if (exception != null) {
	        throw exception;
	    }
	}
	
	private static DatabaseOMProcessor getProcessor(OMModel model) {
		return ALDB.om(WorkspaceContext.getFor(model).getDatabaseManager());
	}
	
	@Override
	public void undo() {
	    OMModel model = this.model;
	    DatabaseOMProcessor omp = getProcessor(model);

	    RuntimeException exception = null;
	    try {
	        // Elements are recreated before keys and views are restored, since those refer to the
	        // recreated tables.
	        omp.createElements(model, elements);
	        omp.restoreForeignKeys(model, this.incomingForeignKeys);
	        omp.restoreViews(model, this.incomingViews);
	    } catch (SQLException e) {
	        exception = new RuntimeException(e);
	    } finally {
	        try {
	            omp.syncDatabaseToOM(model);
	        } catch (SQLException e) {
	            if (exception == null) {
	                exception = new RuntimeException(e);
	            }
	        }
	    }
	    if (exception != null) {
	        throw exception;
	    }
	    // Reached only when the rebuild and resync both succeeded, so import settings and export
	    // references come back only once their tables exist again.
	    compoundCommand.undo();
	}

	@Override
	public void execute() {
		try {			
			// Runs first because it sets model, fills the compound command and captures the
			// references undo needs; an SQLException here aborts before any change.
			collectElements();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		compoundCommand.execute();
		OMModel model = this.model;
		DatabaseOMProcessor omp = getProcessor(model);
		
	    RuntimeException exception = null;
	    try {
	        omp.deleteElements(elements);
	    } catch (SQLException e) {
	        exception = new RuntimeException(e);
	    } finally {
	        try {
	            omp.syncDatabaseToOM(model);
	        } catch (SQLException e) {
	            if (exception == null) {
	                exception = new RuntimeException(e);
	            }
	        }
	    }
	    if (exception != null) {
	        throw exception;
	    }
	}

	private void collectElements() throws SQLException {
		Set<OMDatabaseTable> tables = new HashSet<>();
		Set<OMDatabaseView> views = new HashSet<>();
		Set<OMDatabaseGroup> groups = new HashSet<>();
		for (IDatabaseElement element : elements) {
			if (element instanceof OMDatabaseTable) {
				tables.add((OMDatabaseTable) element);
			} else if (element instanceof OMDatabaseView) {
				views.add((OMDatabaseView)element);
			} else if (element instanceof OMDatabaseGroup group) {
				groups.add(group);
				for (OMDatabaseTable tbl : group.getTables()) {
					tables.add(tbl);
				}
				views.addAll(group.getViews());
			} else {
				// Any other element kind stops the command before any deletion happens.
				throw new IllegalStateException("Not supported model element");
			}
			
            OMModel model = ((OMAbstractModelElement)element).getModel();

			if(this.model == null) {
				this.model = model;
			} else {
				// Identity comparison: elements taken from two different model objects abort the
				// command.
				if(model != this.model) {
					throw new IllegalStateException();
				}
			}
		}
		
		DatabaseOMProcessor processor = getProcessor(model);
		// Computed from the selection as given, before group members are appended at the end of
		// this method.
		incomingForeignKeys = processor.getIncomingForeignKeyReferences(model, elements);
		for (OMDatabaseTable table : tables) {			
			addTableReferenceRemoveCommands(model, table, compoundCommand);
		    String tableName = table.getName();
			for (OMDatabaseColumn column : table.getColumns()) {
			    String columnName = column.getName();
				IReference omForeignColumnRef = column.getForeignKey();
				// Columns of deleted tables that point elsewhere are recorded too, so undo puts
				// back their outgoing keys as well as incoming ones.
				if (omForeignColumnRef != null) {
					String foreignTableName = DatabaseUtils.getTableName(omForeignColumnRef);
					String foreignColumnName = DatabaseUtils.getColumnName(omForeignColumnRef);				
					incomingForeignKeys.put(new Pair<>(tableName, columnName), new Pair<>(foreignTableName, foreignColumnName));
				}
			}
		}
		incomingViews = new LinkedHashSet<>(processor.getIncomingViewReferences(model, elements).keySet());
		// Example: selecting group G with tables A and B and view V turns elements {G} into {G, A,
		// B, V}; re-adding G is ignored by the set.
		elements.addAll(tables);
		elements.addAll(views);		
		elements.addAll(groups);
	}

    private void addTableReferenceRemoveCommands(OMModel model, OMDatabaseTable table, CompoundCommand compoundCommand) {
        // Only the first import setting whose table reference equals a fresh reference to this
        // table is removed; exported references below follow the same rule.
        OMImportSettings importSettings = model.getDatabase().getImportSettings().stream().filter(settings -> settings.getTableReference().equals(OM8.newReference(table))).findFirst().orElse(null);
        if (importSettings != null) {
            ALObservableListCommandFactory commandFactory = new ALObservableListCommandFactory(model.getDatabase(), 
                    "List of tables import data settings");
            compoundCommand.addCommand(commandFactory.createRemoveCommand(importSettings));
        }
        IReference exportedTableReference = model.getDatabase().getExportedTablesReferences().stream().filter(ref -> ref.equals(OM8.newReference(table))).findFirst().orElse(null);
        if (exportedTableReference != null) {
            ALObservableListCommandFactory commandFactory = new ALObservableListCommandFactory(model.getDatabase(), 
                    "Export tables references");
            compoundCommand.addCommand(commandFactory.createRemoveCommand(exportedTableReference));
        }
    }
	
	@Override
	public String getCommandName() {
		return "Delete elements";
	}

	@Override
	public Set<OMModel> getModels() {
		// Returns a set holding null if execute has not run yet.
		return Collections.singleton(model);
	}
}
