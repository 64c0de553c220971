package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * Builds a distribution from table rows: one column gives the options, and another gives their
 * integer weights.
 */
public interface OMDatabaseCustomDistributionOptionsQuery extends OMDatabaseTableQuery 
{
	/**
	 * A reference to DatabaseTable|Views| column.
	 * This column contains weights (integer values) frequencies associated with options.
	 */
	IReference<OMAbstractDatabaseColumn> getWeightColumn();

	void setWeightColumn(IReference<OMAbstractDatabaseColumn> weightColumn);

	/**
	 * A reference to DatabaseTable|View| column.
	 * This column contains object (DatabaseValues) associated with distribution options.
	 */
	IReference<OMAbstractDatabaseColumn> getOptionColumn();

	void setOptionColumn(IReference<OMAbstractDatabaseColumn> optionColumn);
	
	
}
