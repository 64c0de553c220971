/*
 * A table query for a custom distribution drawn from a sample, which needs only one referenced
 * column of values.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseCustomDistributionSampleQuery extends OMDatabaseTableQuery 
{
	IReference<OMAbstractDatabaseColumn> getValueColumn();

	void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumn);
}
