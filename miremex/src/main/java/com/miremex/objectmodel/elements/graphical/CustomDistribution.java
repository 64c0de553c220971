/*
 * Stores the settings of a user-defined distribution. It records which way the distribution is
 * defined (frequency table, samples, ranges or options), the data for each way kept here, and one
 * database query per way. The Definition Type value drives which query the property view hides,
 * through @Hide conditions that name it by string. Every setter captures the old value, assigns
 * the new one, then fires a change event under the same string as the field's @Property. The four
 * queries are parented to this element at construction and whenever a setter replaces one.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A distribution given by the user: a frequency table, samples, ranges or options, held here or
 * loaded from a database query.
 */
public class CustomDistribution extends AbstractGraphicalElement implements OMCustomDistribution {


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.DEFINITION_TYPE)
	@Property("Definition Type")
	private CustomDistributionDefinitionTypeEnum definitionType = CustomDistributionDefinitionTypeEnum.RANGES;

	/**
	 * Hidden in the property view when Definition Type is observed samples, options or ranges, so
	 * it is offered only for a definition type not in that list.
	 */
	@ComplexProperty
	@Hide(conditions = @Condition(propertyName = "Definition Type", values = { HideDisableValue.CUSTOM_DISTRIBUTION_OBSERVED_SAMPLES, HideDisableValue.CUSTOM_DISTRIBUTION_OPTIONS, HideDisableValue.CUSTOM_DISTRIBUTION_RANGES }))
	private DatabaseCustomDistributionFrequencyQuery frequencyQuery;

	/**
	 * Same pattern: hidden when Definition Type is frequency table, observed samples or ranges.
	 */
	@ComplexProperty
	@Hide(conditions = @Condition(propertyName = "Definition Type", values = { HideDisableValue.CUSTOM_DISTRIBUTION_FREQUENCY_TABLE, HideDisableValue.CUSTOM_DISTRIBUTION_OBSERVED_SAMPLES, HideDisableValue.CUSTOM_DISTRIBUTION_RANGES }))
	private DatabaseCustomDistributionOptionsQuery optionQuery;

	/**
	 * Option and frequency pairs, an empty list at start; the field carries no metadata
	 * annotations.
	 */
	private List<OMCustomDistributionOptionValue> optionValues = new ArrayList<>();

	private OMOptionsList optionsList;

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.RANGES)
	@Property("Ranges")
	private List<OMRangeValue> ranges = new ArrayList<>();

	/**
	 * Hidden when Definition Type is frequency table, observed samples or options.
	 */
	@ComplexProperty
	@Hide(conditions = @Condition(propertyName = "Definition Type", values = { HideDisableValue.CUSTOM_DISTRIBUTION_FREQUENCY_TABLE, HideDisableValue.CUSTOM_DISTRIBUTION_OBSERVED_SAMPLES, HideDisableValue.CUSTOM_DISTRIBUTION_OPTIONS }))
	private DatabaseCustomDistributionRangesQuery rangesQuery;

	/**
	 * Observed sample values, an empty list at start; setSample stores whatever list it is given.
	 */
	private List<Double> sample = new ArrayList<>();

	/**
	 * Hidden when Definition Type is frequency table, options or ranges.
	 */
	@ComplexProperty
	@Hide(conditions = @Condition(propertyName = "Definition Type", values = { HideDisableValue.CUSTOM_DISTRIBUTION_FREQUENCY_TABLE, HideDisableValue.CUSTOM_DISTRIBUTION_OPTIONS, HideDisableValue.CUSTOM_DISTRIBUTION_RANGES }))
	private DatabaseCustomDistributionSampleQuery sampleQuery;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Definition Type")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.TYPE)
	@Property("Type")
	private CustomDistributionTypeEnum type = CustomDistributionTypeEnum.CONTINUOUS;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.INTERPOLATION_METHOD)
	@Property("Interpolation Method")
	private InterpolationMethodEnum interpolationMethod = InterpolationMethodEnum.LINEAR;

	/**
	 * Labelled with the frequencies label but published under the property name "Values", which is
	 * also the name setValues fires.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.FREQUENCIES)
	@Property("Values")
	private List<OMTableFunctionValue> values = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Interpolation Method")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.INTEGER_VALUES)
	@Property("Integer Values")
	private boolean integerValues;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Integer Values")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.LOAD_FROM_DATABASE)
	@Property("Load From Database")
	private boolean loadFromDatabase;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load From Database")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.STATIC_MODIFICATOR)
	@Property("Static Modificator")
	private boolean staticModificator;

	/**
	 * The four queries must exist before getChildren is called, because getChildren reads those
	 * fields.
	 */
	public CustomDistribution() {
		super();
		frequencyQuery = new DatabaseCustomDistributionFrequencyQuery();
		optionQuery = new DatabaseCustomDistributionOptionsQuery();
		rangesQuery = new DatabaseCustomDistributionRangesQuery();
		sampleQuery = new DatabaseCustomDistributionSampleQuery();
		// getChildren drops null queries, but all four were just created, so each of them gets
		// this distribution as its parent here.
		getChildren().forEach(query -> query.setParent(this));
	}

	/**
	 * @return the database queries the distribution is loaded by
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// Nulls are filtered out because the query setters accept null. Stream.toList returns an
		// unmodifiable list, so callers cannot add children through it. The order is frequency,
		// options, ranges, sample.
		return Stream.of(frequencyQuery, optionQuery, rangesQuery, sampleQuery).filter(Objects::nonNull).toList();
	}

	@Override
	public CustomDistributionDefinitionTypeEnum getDefinitionType() {
		return definitionType;
	}

	@Override
	public void setDefinitionType(CustomDistributionDefinitionTypeEnum definitionType) {
		CustomDistributionDefinitionTypeEnum old = this.definitionType;
		this.definitionType = definitionType;
		firePropertyChange("Definition Type", old, definitionType);
	}

	@Override
	public DatabaseCustomDistributionFrequencyQuery getFrequencyQuery() {
		return frequencyQuery;
	}

	@Override
	public void setFrequencyQuery(OMDatabaseCustomDistributionFrequencyQuery frequencyQuery) {
		OMDatabaseCustomDistributionFrequencyQuery old = this.frequencyQuery;
		// The argument is cast to the concrete class, so only a
		// DatabaseCustomDistributionFrequencyQuery or null can be stored. Any other implementation
		// throws ClassCastException before the field changes.
		this.frequencyQuery = (DatabaseCustomDistributionFrequencyQuery) frequencyQuery;
		// Null clears the query; otherwise the new query is parented before listeners hear of the
		// change.
		if (frequencyQuery != null) {
			frequencyQuery.setParent(this);
		}
		firePropertyChange("Frequency Query", old, frequencyQuery);
	}

	@Override
	public DatabaseCustomDistributionOptionsQuery getOptionQuery() {
		return optionQuery;
	}

	@Override
	public void setOptionQuery(OMDatabaseCustomDistributionOptionsQuery optionQuery) {
		OMDatabaseCustomDistributionOptionsQuery old = this.optionQuery;
		// Same cast and parenting rule as for the frequency query.
		this.optionQuery = (DatabaseCustomDistributionOptionsQuery) optionQuery;
		if (optionQuery != null) {
			optionQuery.setParent(this);
		}
		firePropertyChange("Option Query", old, optionQuery);
	}

	@Override
	public List<OMCustomDistributionOptionValue> getOptionValues() {
		return optionValues;
	}

	@Override
	public void setOptionValues(List<OMCustomDistributionOptionValue> optionValues) {
		List<OMCustomDistributionOptionValue> old = this.optionValues;
		// Stores the caller's list itself, not a copy, so later edits to that list change this
		// distribution without any event.
		this.optionValues = optionValues;
		firePropertyChange("Option Values", old, optionValues);
	}

	@Override
	public OMOptionsList getOptionsList() {
		return optionsList;
	}

	@Override
	public void setOptionsList(OMOptionsList optionsList) {
		OMOptionsList old = this.optionsList;
		this.optionsList = optionsList;
		firePropertyChange("Options List", old, optionsList);
	}

	@Override
	public List<OMRangeValue> getRanges() {
		return ranges;
	}

	@Override
	public void setRanges(List<OMRangeValue> ranges) {
		List<OMRangeValue> old = this.ranges;
		// As with the option values, the list is kept as given; the event reports the old and new
		// list objects.
		this.ranges = ranges;
		firePropertyChange("Ranges", old, ranges);
	}

	@Override
	public DatabaseCustomDistributionRangesQuery getRangesQuery() {
		return rangesQuery;
	}

	@Override
	public void setRangesQuery(OMDatabaseCustomDistributionRangesQuery rangesQuery) {
		OMDatabaseCustomDistributionRangesQuery old = this.rangesQuery;
		// Same cast and parenting rule as for the frequency query.
		this.rangesQuery = (DatabaseCustomDistributionRangesQuery) rangesQuery;
		if (rangesQuery != null) {
			rangesQuery.setParent(this);
		}
		firePropertyChange("Ranges Query", old, rangesQuery);
	}

	@Override
	public List<Double> getSample() {
		return sample;
	}

	@Override
	public void setSample(List<Double> sample) {
		List<Double> old = this.sample;
		this.sample = sample;
		firePropertyChange("Sample", old, sample);
	}

	@Override
	public DatabaseCustomDistributionSampleQuery getSampleQuery() {
		return sampleQuery;
	}

	@Override
	public void setSampleQuery(OMDatabaseCustomDistributionSampleQuery sampleQuery) {
		OMDatabaseCustomDistributionSampleQuery old = this.sampleQuery;
		// Same cast and parenting rule as for the frequency query.
		this.sampleQuery = (DatabaseCustomDistributionSampleQuery) sampleQuery;
		if (sampleQuery != null) {
			sampleQuery.setParent(this);
		}
		firePropertyChange("Sample Query", old, sampleQuery);
	}

	@Override
	public CustomDistributionTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(CustomDistributionTypeEnum type) {
		CustomDistributionTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public List<OMTableFunctionValue> getValues() {
		return values;
	}

	@Override
	public void setValues(List<OMTableFunctionValue> values) {
		List<OMTableFunctionValue> old = this.values;
		this.values = values;
		firePropertyChange("Values", old, values);
	}

	@Override
	public boolean isIntegerValues() {
		return integerValues;
	}

	@Override
	public void setIntegerValues(boolean integerValues) {
		boolean old = this.integerValues;
		this.integerValues = integerValues;
		firePropertyChange("Integer Values", old, integerValues);
	}

	@Override
	public boolean isLoadFromDatabase() {
		return loadFromDatabase;
	}

	@Override
	public void setLoadFromDatabase(boolean loadFromDatabase) {
		boolean old = this.loadFromDatabase;
		this.loadFromDatabase = loadFromDatabase;
		firePropertyChange("Load From Database", old, loadFromDatabase);
	}

	@Override
	public boolean isStaticModificator() {
		return staticModificator;
	}

	@Override
	public void setStaticModificator(boolean staticModificator) {
		boolean old = this.staticModificator;
		this.staticModificator = staticModificator;
		firePropertyChange("Static Modificator", old, staticModificator);
	}

	/**
	 * @return how a distribution given by a table interpolates between its rows
	 */
	public InterpolationMethodEnum getInterpolationMethod() {
		return interpolationMethod;
	}

	public void setInterpolationMethod(InterpolationMethodEnum interpolationMethod) {
		InterpolationMethodEnum old = this.interpolationMethod;
		this.interpolationMethod = interpolationMethod;
		firePropertyChange("Interpolation Method", old, interpolationMethod);
	}
}
