package com.miremex.objectmodel.support;

import com.miremex.database.ALDB;
import java.sql.SQLException;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.database.IDatabaseManager;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class that provides capabilities to set new property values for the fields of the database and update corresponding
 * manager to the fit changes.
 * 
 */
public class DatabasePropertyUpdater {
	/**
	 * Static helpers only; no instances.
	 */
	private DatabasePropertyUpdater() {
		
	}
	
	/**
	 * Wrapper for {@link #updateDatabaseProperties(OMAbstractModelElement,String,Object)}, when all properties are updated. 
	 * It takes the old version of the database, compares it with the new one, and migrates the properties. 
	 * 
	 * @param sourceModel model, database of which has to be updated
	 */
	public static void updateDatabaseProperties(OMModel sourceModel) throws SQLException {
		// The model stands in as the changed element; with a null field it is dropped before
		// matching.
		updateDatabaseProperties(sourceModel, null, null);
	}
	
	/**
	 * Entry point for all database properties update procedures. The current state of the database manager is 
	 * deserialized into a new database, which is compared with the model database; groups and tables are matched 
	 * by name and their properties are copied into the model database.
	 * 
	 * @param changedAME    element that was changed
	 * @param changedField  name of the changed field, or {@code null} if all properties are updated
	 * @param changedChild  new value of the changed field (new name or added child)
	 */
	public static void updateDatabaseProperties(OMAbstractModelElement changedAME, String changedField, Object changedChild) throws SQLException {
		// changedAME must not be null even for a full update, because the model is taken from it.
		OMModel sourceModel = changedAME.getModel();
		IDatabaseManager databaseManager = WorkspaceContext.getFor(sourceModel).getDatabaseManager();
		// database of the model before the update
		OMMireMexDatabase managerDatabase = sourceModel.getDatabase();
		// database as loaded from the current state of the database manager
		OMMireMexDatabase currentDatabase = OM8.newAME(OMMireMexDatabase.class);
		ALDB.om(databaseManager).deserialize(sourceModel, currentDatabase);
		// compare the two databases and move the changes into the model database
		changedAME = changedField == null ? null : changedAME;
		// With no changed field, changedAME becomes null so the rename checks below never treat an
		// element as renamed.
		updateAll(managerDatabase, currentDatabase, changedAME, changedField, changedChild);
	}

	/**
	 * Order matters: groups must be merged before updateGroupParents relinks tables to the groups
	 * that now sit in managerDatabase.
	 */
	private static void updateAll(OMMireMexDatabase managerDatabase, OMMireMexDatabase currentDatabase, OMAbstractModelElement changedAME, String changedField, Object changedNew) {
		updateGroups(managerDatabase, currentDatabase, changedAME, changedField, changedNew);
		updateTables(managerDatabase, currentDatabase, changedAME, changedField, changedNew);
		updateGroupParents(managerDatabase);
	}
	
	/**
	 * Tables whose group belongs to another database are relinked to the managerDatabase group
	 * with the same name. If there is no such group, the table's group becomes null. With
	 * duplicate names, the last group listed wins.
	 */
	private static void updateGroupParents(OMMireMexDatabase managerDatabase) {
		HashMap<String, OMDatabaseGroup> groups = new HashMap<>();
		managerDatabase.getGroups().forEach(g -> groups.put(g.getName(), g));
		managerDatabase.getAbstractDatabaseTables().forEach(t -> {
			OMDatabaseGroup groupParent = t.getGroup();
			if (groupParent != null && groupParent.getParent() != managerDatabase) {
				t.setGroup(groups.get(groupParent.getName()));
			}			
		});
	}
	
	/**
	 * Here "old" means groups deserialized from the manager (currentDatabase), and "new" means the
	 * model's groups (managerDatabase). Each model group either takes the properties of the
	 * same-named current group or is removed. Current groups left unmatched are added to the
	 * model.
	 */
	private static void updateGroups(OMMireMexDatabase managerDatabase, OMMireMexDatabase currentDatabase, OMAbstractModelElement changedAME, String changedField, Object changedNew) {
		OMDatabaseGroup updatedWrapper = null;
		OMDatabaseGroup childAdded = null;
		String newName = null;
		if ("Name".equals(changedField)) {
			if (changedAME instanceof OMDatabaseGroup) {
				updatedWrapper = (OMDatabaseGroup)changedAME;
				newName = (String)changedNew;
			}
		} else if ("Child added".equals(changedField)) {
			if (changedNew instanceof OMDatabaseGroup) {
				childAdded = (OMDatabaseGroup)changedNew;
			}
		}
		// groups are matched by name
		List<OMDatabaseGroup> oldList = new ArrayList<>(), newList = new ArrayList<OMDatabaseGroup>();
		oldList.addAll(currentDatabase.getGroups());
		newList.addAll(managerDatabase.getGroups());
		
		if (childAdded != null) {
			newList.add(childAdded);
		}
		
		List<OMDatabaseGroup> toBeRemovedNewList = new ArrayList<>();
		for (OMDatabaseGroup newGroup : newList) {
			String newGroupName = "";
			// A renamed group still reports its old name, so it is matched under the new name.
			if (newGroup == updatedWrapper) {
				newGroupName = newName;
			} else {
				newGroupName = newGroup.getName();
			}
			
			boolean shouldDelete = true;
			for (OMDatabaseGroup oldGroup : oldList) {
				if (newGroupName.equals(oldGroup.getName())) {
					// The source is taken out of oldList so that it matches only one model group.
					// This is safe during iteration only because of the break that follows.
					copyGroup(newGroup, oldGroup, changedAME, changedField, changedNew);
					shouldDelete = false;
					oldList.remove(oldGroup);
					break;
				}
			}
			
			if (shouldDelete) {
				toBeRemovedNewList.add(newGroup);
			}
		}
		
		// Removals are collected during matching and applied only afterwards.
		for (OMDatabaseGroup toBeRemovedNewGroup : toBeRemovedNewList) {
			managerDatabase.removeModelElement(toBeRemovedNewGroup);
		}
		
		// A newly added child ends up in the model whether it was matched or removed above.
		if (childAdded != null) {
			managerDatabase.addModelElement(childAdded);
		}
		
		for (OMDatabaseGroup group : oldList) {
			managerDatabase.addModelElement(group);
		}
	}
	
	/**
	 * Copies every property AnnotationAnalyser reports for the target, including the name.
	 */
	private static void copyGroup(OMDatabaseGroup target, OMDatabaseGroup source, OMAbstractModelElement changedAME, String changedField, Object changedNew) {
		AnnotationAnalyser.getPropertyEntries((AbstractModelElement) target).forEach(
			propertyEntry -> ModelUtilities.setPropertyValue(target, propertyEntry.getPropertyName(), ModelUtilities.getPropertyValue(source, propertyEntry.getPropertyName()))
		);
	}
	
	/**
	 * Same matching scheme as updateGroups, applied to tables. Columns are merged by copyTable.
	 */
	private static void updateTables(OMMireMexDatabase managerDatabase, OMMireMexDatabase currentDatabase, OMAbstractModelElement changedAME, String changedField, Object changedNew) {
		OMAbstractDatabaseTable updatedTable = null;
		OMAbstractDatabaseTable childAdded = null;
		String newName = null;
		if ("Name".equals(changedField)) {
			if (changedAME instanceof OMAbstractDatabaseTable) {
				updatedTable = (OMAbstractDatabaseTable)changedAME;
				newName = (String)changedNew;
			}
		} else if ("Child added".equals(changedField)) {
			if (changedNew instanceof OMAbstractDatabaseTable) {
				childAdded = (OMAbstractDatabaseTable)changedNew;
			}
		}
		
		List<OMAbstractDatabaseTable> oldList = new ArrayList<>();
		oldList.addAll(currentDatabase.getAbstractDatabaseTables());
		
		List<OMAbstractDatabaseTable> newList = new ArrayList<OMAbstractDatabaseTable>();
		newList.addAll(managerDatabase.getAbstractDatabaseTables());
		
		if (childAdded != null) {
			newList.add(childAdded);
		}
		
		List<OMAbstractDatabaseTable> toBeRemovedNewList = new ArrayList<>();
		for (OMAbstractDatabaseTable newTable : newList) {
			String newTableName = "";
			if (newTable == updatedTable) {
				newTableName = newName;
			} else {
				newTableName = newTable.getName();
			}
			
			boolean shouldDelete = true;
			for (OMAbstractDatabaseTable oldTable : oldList) {
				if (newTableName.equals(oldTable.getName())) {
					copyTable(newTable, oldTable, changedAME, changedField, changedNew);
					shouldDelete = false;
					oldList.remove(oldTable);
					break;
				}
			}
			
			if (shouldDelete) {
				toBeRemovedNewList.add(newTable);
			}
		}
		
		for (OMAbstractDatabaseTable toBeRemovedNewTable : toBeRemovedNewList) {
			managerDatabase.removeModelElement(toBeRemovedNewTable);
		}
		
		if (childAdded != null) {
			managerDatabase.addModelElement(childAdded);
		}
		
		for (OMAbstractDatabaseTable table : oldList) {
			managerDatabase.addModelElement(table);
		}
	}
	
	/**
	 * Copies table properties, then rebuilds the column list in source order. Target columns with
	 * no same-named source column are left out of the list.
	 */
	private static void copyTable(OMAbstractDatabaseTable<? extends OMAbstractDatabaseColumn> target, OMAbstractDatabaseTable<? extends OMAbstractDatabaseColumn> source, OMAbstractModelElement changedAME, String changedField, Object changedNew) {
		OMAbstractDatabaseColumn updatedColumn = null;
		String newName = null;
		if ("Name".equals(changedField)) {
			if (changedAME instanceof OMAbstractDatabaseColumn) {
				updatedColumn = (OMAbstractDatabaseColumn)changedAME;
				newName = (String)changedNew;
			}
		}
		
		AnnotationAnalyser.getPropertyEntries((AbstractModelElement) target).forEach(
			propertyEntry -> {
				// Columns are merged by name below, and fake properties are never copied.
				if (!"database table columns".equals(propertyEntry.getPropertyName()) &&
					!PropertyConstants.isFakeProperty(propertyEntry.getPropertyName())
					) {
					ModelUtilities.setPropertyValue(target, propertyEntry.getPropertyName(), ModelUtilities.getPropertyValue(source, propertyEntry.getPropertyName()));
				}
			}
		);
		
		// columns are matched by name; unmatched source columns are moved to the target table
		List<? extends OMAbstractDatabaseColumn> oldList = source.getColumns();
		List<OMAbstractDatabaseColumn> newList = new ArrayList<OMAbstractDatabaseColumn>();
		
		for (OMAbstractDatabaseColumn oldColumn : oldList) {
			boolean isExisting = false;
			for (OMAbstractDatabaseColumn newColumn : target.getColumns()) {
				String columnName = "";
				if (newColumn == updatedColumn) {
					columnName = newName;
				} else {
					columnName = newColumn.getName();
				}
				
				if (columnName.equals(oldColumn.getName())) {
					copyColumn(newColumn, oldColumn);
					newList.add(newColumn);
					isExisting = true;
					break;
				}
			}
			
			if (!isExisting) {
				// The unmatched source column is reparented and moved into the target table.
				oldColumn.setParent(target);
				newList.add(oldColumn);
			}
		}
		
		// List.equals compares element by element in order, so the setter runs only when
		// membership or order has changed.
		if (!target.getColumns().equals(newList)) {
			target.setColumns((List) newList);
		}
	}
	
	private static void copyColumn(OMAbstractDatabaseColumn target, OMAbstractDatabaseColumn source) {
		AnnotationAnalyser.getPropertyEntries((AbstractModelElement) target).forEach(
			propertyEntry -> ModelUtilities.setPropertyValue(target, propertyEntry.getPropertyName(), ModelUtilities.getPropertyValue(source, propertyEntry.getPropertyName()))
		);
	}
	
}
