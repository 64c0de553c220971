/*
 * A column type whose allowed values come from an options list, which it reaches through a
 * reference rather than holding directly.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Value from an option list.
 *
 */
public interface OMDatabaseColumnTypeOptionsList
		extends NotEngineClass, OMAbstractModelElement,
		IDatabaseColumnType {
	
	public IReference<OMOptionsList> getOptionListRef();
	public void setOptionListRef( IReference<OMOptionsList> i_option_list_item_ref );
	
	/**
	 * These are redeclared from IDatabaseColumnType, which is the type that
	 * OMAbstractDatabaseColumn.getType returns.
	 */
	@Override
	public String getSQLType();
	
	@Override
	public DatabaseColumnTypeEnum getType();

}
