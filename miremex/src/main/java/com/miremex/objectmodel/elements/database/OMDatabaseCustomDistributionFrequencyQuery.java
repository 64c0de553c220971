/*
 * A table query for a custom distribution built from frequencies, where one referenced column
 * supplies the values and another referenced column supplies their weights.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseCustomDistributionFrequencyQuery extends OMDatabaseTableQuery 
{
	IReference<OMAbstractDatabaseColumn> getValueColumn();

	void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumn);
	
	IReference<OMAbstractDatabaseColumn> getWeightColumn();

	void setWeightColumn(IReference<OMAbstractDatabaseColumn> weightColumn);
}
