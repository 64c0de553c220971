/*
 * Adds combo-box cell editors for two kinds of database columns on top of the base table
 * configuration. A string column whose type is an options list offers the option names. A column
 * with a resolved foreign key offers the values read from the referenced column. Each combo is
 * registered in edit mode under the column's "COLUMN_<index>" label, after the base class has
 * already applied the field type's own configuration for that column.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseManager;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.DatabaseTableEditorFieldType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

public class SpecificTableModificationConfiguration extends TableModificationConfiguration {
	public SpecificTableModificationConfiguration(SQLTableStructure tableStructure, OMAbstractDatabaseTable<?> table) {
		super(tableStructure, table);
	}

	@Override
	public void configureSpecificEditor(OMAbstractDatabaseColumn column, int columnIndex, IConfigRegistry configRegistry, DatabaseTableEditorFieldType fieldType) {
		// Columns that are not a DatabaseColumn get no extra editor here.
		if(!(column instanceof DatabaseColumn))
			return;
		DatabaseColumn col = (DatabaseColumn)column;
		IDatabaseColumnType type = col.getType();
		// Both conditions are needed; an options-list column with another field type falls through
		// to the foreign-key check.
		if (fieldType == DatabaseTableEditorFieldType.STRING && type.getType() == DatabaseColumnTypeEnum.OPTIONS_LIST) {
			DatabaseColumnTypeOptionsList optionsListType = (DatabaseColumnTypeOptionsList) type;
			IReferencable element = optionsListType.getOptionListRef().getElement();
			// A reference that resolves to anything other than an options list leaves the column
			// without a combo.
			if(!(element instanceof OMOptionsList))
				return;
			OMOptionsList optionsList = (OMOptionsList) element;
			List<String> list = new ArrayList<>();
			for (OMOption opt : optionsList.getOptions())
				list.add(opt.getName());
			// The combo lists option names in the list's own order; a list with no options gives
			// an empty combo.
			configRegistry.registerConfigAttribute(
					EditConfigAttributes.CELL_EDITOR,
					new ComboBoxCellEditor(list), DisplayMode.EDIT, "COLUMN_" + columnIndex);
		} else if(col.getForeignKey() != null && col.getForeignKey().isResolved()){
			//fill possible values, if set foreign key column
			try {
				var dbm = DatabaseManager.global();

				// Queries the referenced column through the global database manager each time the
				// registry is configured.
				List<String> list = ALDB.data(dbm).getValues((OMAbstractDatabaseColumn)col.getForeignKey().getElement());
				configRegistry.registerConfigAttribute(
						EditConfigAttributes.CELL_EDITOR,
						new ComboBoxCellEditor(list), DisplayMode.EDIT, "COLUMN_" + columnIndex);
			} catch (SQLException e) {
				// On a database error the exception is logged and no combo is registered, so the
				// column keeps whatever editor was set earlier.
				ErrorHandlingUtils.log(e);
			}
		}

	}
}
