/*
 * Holds the choices of a table-creation wizard and turns them into one command that runs on the
 * workspace command stack. The import mode picks the path: an empty table with a unique name and
 * two columns, a batch import of database tables through DatabaseImportController, or a single new
 * table handed to ExcelTableImporter. execute builds and runs the command; in single-table modes
 * it then selects the new table in the tree and opens its editor. Mode, group, name and table
 * settings must be set before createCommand, and reset disposes the database service.
 */
package com.miremex.ui;

import com.miremex.database.TableImportSettings;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TableImportController implements WizardMarker {

	private final OMModel model;
	private DatabaseGroup group;
	private final DatabaseImportController databaseService;

	private OMActiveObjectClass activeObjectClass;

	private TableWizardType importMode = null;
	private OMDatabaseTable createdTable = null;

	private final ExcelTableImporter importService;

	//creating table from DB
	private List<java.util.Map.Entry<OMDatabaseTable, TableImportSettings>> tableSettings = Collections.emptyList();

	private List<OMActiveObjectClass> activeObjectClasses;
	private java.util.Map<OMParameter, Boolean> parameterSettings;

	//creating emptyTable
	private String tableName = DefaultNames.e;


	public TableImportController(OMModel model, OMActiveObjectClass activeObjectClass, DatabaseGroup group) {
		this.model = model;
		this.activeObjectClass = activeObjectClass;
		this.group = group != null ? group : null;
		databaseService = new DatabaseImportController(model);
		importService = new ExcelTableImporter(model);
		// Computed once here, so classes that gain parameters later are not included.
		this.activeObjectClasses = findAocsWithParameters();
	}

	public OMActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}

	public DatabaseGroup getGroup() {
		return group;
	}

	public void setGroup(DatabaseGroup group) {
		this.group = group;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public OMModel getModel() {
		return model;
	}

	public DatabaseImportController getDatabaseService() {
		return databaseService;
	}

	public TableWizardType getImportMode() {
		return importMode;
	}

	public void setImportMode(TableWizardType importMode) {
		this.importMode = importMode;
	}

	/**
	 * May return null.
	 */
	public ICommand createCommand() throws SQLException {
		// importMode must be set first, because a switch on a null enum throws
		// NullPointerException. Any mode without a case returns null, which execute treats as
		// nothing to do.
		switch (importMode){
		case EMPTY_TABLE:
			createdTable = createTable();
			ensureColumn(createdTable);
			return PropertyChangeCommandFactory.createCreateCommand(getModel().getDatabase(), createdTable);
		case IMPORT_TABLES:
			// The service's shared settings are cleared before they are refilled, so tables from
			// an earlier call do not remain in the import; each chosen table also takes the
			// current group when one is set.
			databaseService.getSettings().getTableSettings().clear();
			for (Map.Entry<OMDatabaseTable, TableImportSettings> settings : tableSettings){
				if (getGroup() != null) {
					settings.getKey().setGroup(getGroup());
				}
				databaseService.getSettings().getTableSettings().put(settings.getKey(), settings.getValue() );
			}
			return databaseService.createImportCommand(databaseService.getSettings());

		// Unlike the empty-table path, this one adds no second column, so the importer receives a
		// table with only its leading column.
		case FROM_EXCEL_CLIPBOARD:
			createdTable =  createTable();
			return  importService.createTableCommand(createdTable);
		}
		return null;
	}

	// Adds a second column when the table has only its leading column
	private void ensureColumn(OMDatabaseTable table) {
		List<OMDatabaseColumn> columns = table.getColumns();
		if (columns.size() == 1) {
			DatabaseColumn column = ElementCreator.create(DatabaseColumn.class, table);
			column.setParent(table);
			columns.add(column);
		}
	}

	public OMDatabaseTable getCreatedTable() {
		return createdTable;
	}

	/**
	 * Shared by the commands that create a single table.
	 */
	private OMDatabaseTable createTable() {
		final OMMireMexDatabase database = getModel().getDatabase();
		OMDatabaseTable table = ElementCreator.create(OMDatabaseTable.class, database);
		table.setParent(database);

		// The name avoids those of the database's existing tables and of the model's direct
		// children.
		final String tableName = uniqueTableName(getModel(),database, this.tableName);
		table.setName(tableName);

		List<OMDatabaseColumn> columns = new ArrayList<>();
		// The leading column comes from DatabaseUtils.createLeadUniqueAutoincColumn and is
		// parented to the table before the column list is installed.
		OMDatabaseColumn column = DatabaseUtils.createLeadUniqueAutoincColumn(table);
		column.setParent(table);
		columns.add(column);
		if (getGroup() != null) {
			table.setGroup(getGroup());
		}

		table.setColumns(columns);
		return table;
	}


	/**
	 * @param name            desired name
	 * @return a safe name, not overlapping with existing
	 */

	private static String uniqueTableName(OMModel model, OMMireMexDatabase database, String name) {
		Set<String> existingTables = Stream.concat(database.getAbstractDatabaseTables().stream(), model.getChildren().stream())
				.map(OMAbstractModelElement::getName).collect(Collectors.toSet());
		return ModelUtilities.getUniqueName(name, existingTables);
	}

	//Excel Clipboard
	public ExcelTableImporter getImportService() {
		return importService;
	}

	public List<Map.Entry<OMDatabaseTable, TableImportSettings>> getTableSettings() {
		return tableSettings;
	}

	public void setTableSettings(List<Map.Entry<OMDatabaseTable, TableImportSettings>> tableSettings) {
		this.tableSettings = tableSettings;
	}

	public List<OMActiveObjectClass> getActiveObjectClasses() {
		return activeObjectClasses;
	}

	private List<OMActiveObjectClass> findAocsWithParameters(){
		List<OMActiveObjectClass> aocs = new ArrayList<>();
		for(OMActiveObjectClass omaoc : getModel().getActiveObjectClasses()){
			if(!DatabaseUtils.getParametersFromAOC(omaoc).isEmpty()){
				aocs.add(omaoc);
			}
		}
		return  aocs;
	}

	public java.util.Map<OMParameter, Boolean> getParameterSettings() {
		// A new map is built on every call, so edits to a map returned earlier are lost. Each
		// parameter of the current active object class starts as true, in the order
		// getParametersFromAOC returns them, and the map is empty when no class is set.
		parameterSettings = new LinkedHashMap<>();
		if(activeObjectClass != null){
			for(OMParameter parameter : DatabaseUtils.getParametersFromAOC(activeObjectClass)){
				parameterSettings.put(parameter, true);
			}
		}
		return parameterSettings;
	}

	public void execute() {
		try {
			final ICommand command = createCommand();
			if (command == null) return;
			MireMexWorkspace.getCommandStack().execute(command);
			OMDatabaseTable createdTable = getCreatedTable();
			if(getImportMode() == TableWizardType.EMPTY_TABLE){
				IndicatorManager.setActiveIndicator(new Indicator(createdTable, "Name", 0 , 0, 0, createdTable.getName().length()));
			}

			// The IMPORT_TABLES path never sets createdTable, so only the single-table modes
			// select and open it.
			if(getImportMode() != TableWizardType.IMPORT_TABLES){
				CommandUtil.selectInTreeView(createdTable, true);
				EditorUtils.openDatabaseTableEditor((OMAbstractDatabaseTable) createdTable);
			}
		} catch (SQLException e) {
			// SQL failures while building the command are shown in an error dialog instead of
			// propagating.
			ErrorHandlingUtils.showErrorDialog(e.getLocalizedMessage(), e);
		}
	}

	public void reset() {
		databaseService.dispose();
	}
}
