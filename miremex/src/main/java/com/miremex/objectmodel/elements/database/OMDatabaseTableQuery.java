package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.OMModifiableList;

import java.util.Collection;

/**
 * Interface for description element which supports database query functionality.
 */
@BadHierarchyElementClassWhichHasElementSubclass
public interface OMDatabaseTableQuery	extends NotEngineClass, IContainer, OMAbstractModelElement {
	
	@Override
	Collection<? extends OMAbstractModelElement> getChildren();

	/**
	 * The conditions of the query, each one bound to a column of the database table.
	 * @forGeneratedUseOnly
	 */
	OMModifiableList<OMDatabaseQueryCondition> getConditions();

	/**
	 * Database table element from which data will be loaded. 
	 * @forGeneratedApiUse
	 */
	IReference<OMAbstractDatabaseTable<?>> getTableReference();
	/**
	 * Accepts either a table or a view, because both are OMAbstractDatabaseTable. Each condition
	 * binds to a column of that table.
	 */
	public void setTableReference( IReference<OMAbstractDatabaseTable<?>> tableId);

}
