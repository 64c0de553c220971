/*
 * Adds three column references to the table query: the option column, the weight column and the
 * number of observations column. Each setter stores the reference and fires a property change with
 * the old and new values. The option and weight columns also carry editor annotations for section,
 * placement, widget, label and hiding; the third column carries none.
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
 * The query that loads a custom distribution over options: the option column, the weights, and the column with the number
 * of observations.
 */
public class DatabaseCustomDistributionOptionsQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionOptionsQuery {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.OPTION_COLUMN)
	@Property("Oprion Column")
	private IReference<OMAbstractDatabaseColumn> optionColumn;

	/**
	 * Placed after the option column and hidden by the same Load From Database rule.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Oprion Column")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.WEIGHT_COLUMN)
	@Property("Weight Column")
	private IReference<OMAbstractDatabaseColumn> weightColumn;

	private IReference<OMAbstractDatabaseColumn> numberOfObservationColumn;

	@Override
	public IReference<OMAbstractDatabaseColumn> getOptionColumn() {
		return optionColumn;
	}

	@Override
	public void setOptionColumn(IReference<OMAbstractDatabaseColumn> optionColumn) {
		// The old reference is kept so the event reports both the previous and the new column.
		IReference<OMAbstractDatabaseColumn> old = this.optionColumn;
		this.optionColumn = optionColumn;
		firePropertyChange("Oprion Column", old, optionColumn);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getWeightColumn() {
		return weightColumn;
	}

	@Override
	public void setWeightColumn(IReference<OMAbstractDatabaseColumn> weightColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.weightColumn;
		this.weightColumn = weightColumn;
		firePropertyChange("Weight Column", old, weightColumn);
	}

	public IReference<OMAbstractDatabaseColumn> getNumberOfObservationColumn() {
		return numberOfObservationColumn;
	}

	public void setNumberOfObservationColumn(IReference<OMAbstractDatabaseColumn> numberOfObservationColumn) {
		// Same pattern as the other setters; null is stored as given.
		IReference<OMAbstractDatabaseColumn> old = this.numberOfObservationColumn;
		this.numberOfObservationColumn = numberOfObservationColumn;
		firePropertyChange("Number Of Observation Column", old, numberOfObservationColumn);
	}
}
