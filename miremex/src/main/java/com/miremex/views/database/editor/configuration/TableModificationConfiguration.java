/*
 * Extends NatTable's default style configuration for the table editor. Every cell is painted by a
 * text painter wrapped in a LineBorderDecorator. Each column is configured from its field type,
 * then passed to the configureSpecificEditor hook. Editability is set globally from the table
 * structure, with autoincrement columns locked and greyed.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.views.database.editor.DatabaseTableEditorFieldType;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

public class TableModificationConfiguration extends DefaultNatTableStyleConfiguration {
	private final SQLTableStructure structure;
	private final OMAbstractDatabaseTable<?> table;

	public TableModificationConfiguration(SQLTableStructure tableStructure, OMAbstractDatabaseTable<?> table) {
		super();
		this.structure = tableStructure;
		this.table = table;
		// Replaces the inherited cellPainter before configureRegistry runs, since the superclass
		// registers that field there.
		cellPainter = new LineBorderDecorator(new TextPainter(false, true, 5, true));
	}

	@SuppressWarnings("boxing")
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		super.configureRegistry(configRegistry);
		// Index i is used for both the structure's column types and table.getColumns(), so both
		// must list the same columns in the same order.
		for (int i = 0; i < structure.getColumnTypes().size(); i++) {
			// valueOf throws IllegalArgumentException if the stored type name matches no enum
			// constant.
			DatabaseTableEditorFieldType fieldType = DatabaseTableEditorFieldType.valueOf(structure.getColumnType(i));
			fieldType.configRegistry(configRegistry, i);
			configureSpecificEditor((OMAbstractDatabaseColumn)table.getColumns().get(i), i, configRegistry, fieldType);
		}
		// Registered without a label, this is the default rule for every cell.
		configRegistry.registerConfigAttribute(
				EditConfigAttributes.CELL_EDITABLE_RULE,
				this.structure.isEditable() ? IEditableRule.ALWAYS_EDITABLE
						: IEditableRule.NEVER_EDITABLE);

		IEditableRule neverEditable = IEditableRule.NEVER_EDITABLE;
		for(int autoincrementColumnIndex : this.structure.getAutoincrementColumnIndexes()) {
			// This label-specific rule takes precedence over the default rule above, so
			// autoincrement columns stay read-only even when the structure is editable.
			configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, neverEditable,
					DisplayMode.NORMAL, "COLUMN_" + autoincrementColumnIndex);

			IStyle style = configRegistry.getConfigAttribute(
					CellConfigAttributes.CELL_STYLE, DisplayMode.NORMAL, "COLUMN_" + autoincrementColumnIndex);
			// Changes the style the registry returns for this column label in place, without
			// registering it again.
			style.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.COLOR_WIDGET_BACKGROUND);
			style.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.COLOR_DARK_GRAY);
		}
	}

	/**
	 * Called once per column, after its field type configuration; it does nothing here and is
	 * meant to be overridden.
	 */
	public void configureSpecificEditor(OMAbstractDatabaseColumn column, int columnIndex, IConfigRegistry configRegistry, DatabaseTableEditorFieldType fieldType) {

	}
}
