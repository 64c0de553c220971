/*
 * Adds two column references to the table query, one for the values and one for their weights.
 * Each setter keeps the old reference and fires a property change named like the field's
 * @Property.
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
 * The query that loads a custom distribution from values and their frequencies.
 */
public class DatabaseCustomDistributionFrequencyQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionFrequencyQuery {

	/**
	 * Shown as a combo after the property named DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE, and
	 * hidden while the Load From Database property is false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.VALUE_COLUMN)
	@Property("Value Column")
	private IReference<OMAbstractDatabaseColumn> valueColumn;

	/**
	 * Follows Value Column and has the same hide rule, so the two combos show and hide together.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Value Column")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.WEIGHT_COLUMN)
	@Property("Weight Column")
	private IReference<OMAbstractDatabaseColumn> weightColumn;

	@Override
	public IReference<OMAbstractDatabaseColumn> getValueColumn() {
		return valueColumn;
	}

	@Override
	public void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumn) {
		// The old reference is read before the assignment so the event carries both; null is
		// accepted and clears the choice.
		IReference<OMAbstractDatabaseColumn> old = this.valueColumn;
		this.valueColumn = valueColumn;
		firePropertyChange("Value Column", old, valueColumn);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getWeightColumn() {
		return weightColumn;
	}

	@Override
	public void setWeightColumn(IReference<OMAbstractDatabaseColumn> weightColumn) {
		// Fires under Weight Column, the same name as the field's @Property and the name used by
		// the weight columns of the other distribution queries.
		IReference<OMAbstractDatabaseColumn> old = this.weightColumn;
		this.weightColumn = weightColumn;
		firePropertyChange("Weight Column", old, weightColumn);
	}
}
