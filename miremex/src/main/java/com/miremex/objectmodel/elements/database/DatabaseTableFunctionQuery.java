/*
 * Adds two column references, argument and value, to the table query it extends, so that a table
 * function can be loaded from two columns of the table chosen there. Each setter keeps the old
 * reference, stores the new one and fires a change event. The event name is the same string as the
 * field's @Property value, so the two must be renamed together. The @TopAdjacent values chain the
 * General section: the table reference, then Argument Column, then Value Column.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The query that loads the argument and value columns of a table function.
 */
public class DatabaseTableFunctionQuery extends DatabaseTableQuery implements OMDatabaseTableFunctionQuery {

	/**
	 * The annotations put this in the General section as a combo right after the table reference,
	 * and hide it while Load From Database is false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.ARGUMENT_COLUMN)
	@Property("Argument Column")
	private IReference<OMAbstractDatabaseColumn> argumentColumn;

	/**
	 * Placed right after Argument Column and hidden under the same condition as that field, so
	 * both columns show or hide together.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Argument Column")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.VALUE_COLUMN)
	@Property("Value Column")
	private IReference<OMAbstractDatabaseColumn> valueColumn;

	@Override
	public IReference<OMAbstractDatabaseColumn> getArgumentColumn() {
		return argumentColumn;
	}

	@Override
	public void setArgumentColumn(IReference<OMAbstractDatabaseColumn> argumentColumn) {
		// The old value is read before the assignment so that the event carries both the previous
		// and the new reference.
		IReference<OMAbstractDatabaseColumn> old = this.argumentColumn;
		this.argumentColumn = argumentColumn;
		firePropertyChange("Argument Column", old, argumentColumn);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getValueColumn() {
		return valueColumn;
	}

	@Override
	public void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.valueColumn;
		this.valueColumn = valueColumn;
		firePropertyChange("Value Column", old, valueColumn);
	}
}
