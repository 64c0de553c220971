package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

import java.util.Collection;

/**
 *  Common features for database column {@link OMDatabaseColumn} and view column {@link OMDatabaseViewColumn}.
 */
public interface OMAbstractDatabaseColumn
		extends NotEngineClass, IReadContainer, OMAbstractModelElement, IDatabaseColumn, IItemReferencable {
	
	@Override
	Collection<? extends OMAbstractModelElement> getChildren();
	
	/**
	 * A column is referenced as an item inside its class-referable parent. Tables are
	 * class-referable.
	 */
	@Override
	IClassReferencable getClassReferencableParent();

	/**
	 * The type of the column.
	 */
	IDatabaseColumnType getType();

	/**
	 * The type may be an SQL type or an options list type, since both implement
	 * IDatabaseColumnType.
	 */
	void setType(IDatabaseColumnType type_);

}
