package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * Each row defines a range from the start column to the end column, both holding doubles, and
 * carries an integer weight.
 */
public interface OMDatabaseCustomDistributionRangesQuery extends OMDatabaseTableQuery 
{
	/**
	 * A reference to DatabaseTable|Views| column.
	 * This column contains upper boundaries of distribution ranges (double values).
	 */
	IReference<OMAbstractDatabaseColumn> getEndColumn();

	void setEndColumn(IReference<OMAbstractDatabaseColumn> endColumn);

	/**
	 * A reference to DatabaseTable|Views| column.
	 * This column contains weights (integer values) frequencies associated with options.
	 */
	IReference<OMAbstractDatabaseColumn> getWeightColumn();

	void setWeightColumn(IReference<OMAbstractDatabaseColumn> weightColumn);

	/**
	 * A reference to DatabaseTable|Views| column.
	 * This column contains lower boundaries of distribution ranges (double values).
	 */
	IReference<OMAbstractDatabaseColumn> getStartColumn();

	void setStartColumn(IReference<OMAbstractDatabaseColumn> startColumn);
	
	
}
