/*
 * Declares a custom distribution element whose data can be defined in one of four ways, chosen by
 * CustomDistributionDefinitionTypeEnum. It holds inline data (table values, a sample list, ranges,
 * option values and an options list) together with one database query for each kind of data and a
 * load-from-database flag. A type marks the distribution as discrete or continuous, and further
 * flags mark integer values and static modification.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.IDatabaseLoadable;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.OMDatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.util.Collection;
import java.util.List;

public interface OMCustomDistribution 
		extends 
			IEngineClassPresenter, 
			IDatabaseLoadable,
			IReadContainer,
			OMAbstractGraphicalElement {

	/**
	 * Re-declared with a wildcard element type, so callers can read the children but cannot add
	 * elements other than null through the returned collection.
	 */
	@Override
	Collection<? extends OMAbstractModelElement> getChildren();

	CustomDistributionDefinitionTypeEnum getDefinitionType();

	void setDefinitionType(CustomDistributionDefinitionTypeEnum definitionType);

	OMDatabaseCustomDistributionFrequencyQuery getFrequencyQuery();

	void setFrequencyQuery(OMDatabaseCustomDistributionFrequencyQuery freqQuery);

	/**
	 * A parent interface declares this getter; this interface adds only the matching setter.
	 */
	@Override
	boolean isLoadFromDatabase();

	void setLoadFromDatabase(boolean loadFromDb);

	OMDatabaseCustomDistributionOptionsQuery getOptionQuery();

	void setOptionQuery(OMDatabaseCustomDistributionOptionsQuery optsQuery) ;

	/**
	 * Option data has two parts: a list of option-and-Double value pairs, and the OMOptionsList
	 * that holds the options.
	 */
	List<OMCustomDistributionOptionValue> getOptionValues();

	void setOptionValues(List<OMCustomDistributionOptionValue> optValues) ;

	OMOptionsList getOptionsList();

	void setOptionsList(OMOptionsList optsList);

	OMDatabaseCustomDistributionRangesQuery getRangesQuery();

	void setRangesQuery(OMDatabaseCustomDistributionRangesQuery rangesQuery);

	List<Double> getSample();

	void setSample(List<Double> sample);

	OMDatabaseCustomDistributionSampleQuery getSampleQuery();

	void setSampleQuery(OMDatabaseCustomDistributionSampleQuery sampleQuery);

	boolean isStaticModificator();

	void setStaticModificator(boolean staticModificator);

	CustomDistributionTypeEnum getType();

	void setType(CustomDistributionTypeEnum type);

	/**
	 * Frequency-table data is kept as OMTableFunctionValue entries, separate from the observed
	 * sample list of Doubles.
	 */
	List<OMTableFunctionValue> getValues();

	void setValues(List<OMTableFunctionValue> values);


    boolean isIntegerValues();

    void setIntegerValues(boolean integerValues);

	List<OMRangeValue> getRanges();

	void setRanges(List<OMRangeValue> ranges);
}
