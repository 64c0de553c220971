/*
 * Adds to a database table query the three column references a schedule needs to read intervals
 * from rows: start, end and value. Each one is a reference to a database column, set through a
 * setter that fires a change event named after its @Property. The annotations place the three
 * fields in the editor after the table reference and hide them while Load From Database is false.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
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
 * The query that loads the intervals of a schedule from a database table: the columns that hold
 * each interval's start, end and value, and the conditions that select the rows.
 */
public class DatabaseScheduleIntervalQuery extends DatabaseTableQuery implements OMDatabaseScheduleIntervalQuery {

	/**
	 * Declared first but placed after Start Column in the editor chain. Unlike the other two, it
	 * lists a second hide condition, on Representation Mode with the exact-times value.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Start Column")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = { @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE),
			@Condition(propertyName = "Representation Mode", values = HideDisableValue.SCHEDULE_MODE_EXACT_TIMES) })
	@Label(LabelsRepo.END_COLUMN)
	@Property("End Column")
	private IReference<OMAbstractDatabaseColumn> endColumn;

	/**
	 * First of the three in the editor, directly below the table reference property.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.START_COLUMN)
	@Property("Start Column")
	private IReference<OMAbstractDatabaseColumn> startColumn;

	/**
	 * Placed after End Column, completing the editor order start, end, value.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("End Column")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.VALUE_COLUMN)
	@Property("Value Column")
	private IReference<OMAbstractDatabaseColumn> valueColumn;

	public DatabaseScheduleIntervalQuery() {
		super();
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getEndColumn() {
		return endColumn;
	}

	@Override
	public void setEndColumn(IReference<OMAbstractDatabaseColumn> endColumn) {
		// The old reference is read before the assignment so the event carries both; passing null
		// clears the column.
		IReference<OMAbstractDatabaseColumn> old = this.endColumn;
		this.endColumn = endColumn;
		firePropertyChange("End Column", old, endColumn);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getStartColumn() {
		return startColumn;
	}

	@Override
	public void setStartColumn(IReference<OMAbstractDatabaseColumn> startColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.startColumn;
		this.startColumn = startColumn;
		firePropertyChange("Start Column", old, startColumn);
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
