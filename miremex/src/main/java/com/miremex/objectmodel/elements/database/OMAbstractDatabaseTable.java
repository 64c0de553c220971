package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IModule;

import java.util.Collection;
import java.util.List;

/**
 * The common feature for table and view.
 *  
 * @param <C> The type of component columns.
 */
public interface OMAbstractDatabaseTable<C extends OMAbstractDatabaseColumn>
		extends NotEngineClass, IContainer, OMAbstractModelElement, IDatabaseTable<C>, IClassReferencable, IDatabaseChildObject {
	
	/**
	 * Auto export is set per table, and the database carries its own flag as well.
	 */
	boolean isAutoExport();

	void setAutoExport(boolean autoExport);

	@Override
	Collection<? extends OMAbstractModelElement> getChildren();
	
	@Override
	List<C> getColumns();

	/**
	 * C fixes the column type: OMDatabaseColumn for tables and OMDatabaseViewColumn for views.
	 */
	void setColumns(List<C> columns);
	
	/**
	 * If true, exported to excel.
	 */
	boolean isLog();

	/**
	 * This flag replaces the deprecated log table list kept on the database.
	 */
	void setLog(boolean log);

	@Override
	IModule getPackageReferencableParent();
	
	/** 
	 * If an user have set group than return group.
	 * 
	 * @return the group which is dependant from the table. Return null if group does not exist.
	 * @see OMDatabaseGroup
	 */
	OMDatabaseGroup getGroup();

	/**
	 * Set the group which is dependant from the table
	 * @param group can be null
	 * @see OMDatabaseGroup
	 */
	public void setGroup(OMDatabaseGroup group);

}
