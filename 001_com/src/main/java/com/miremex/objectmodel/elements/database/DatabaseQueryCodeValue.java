package com.miremex.objectmodel.elements.database;

import com.miremex.DependencyInjector;
import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.util.OMModifiableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A value given as a query of a database table: the table, the conditions that select its rows,
 * the column read and what the query returns. Its code is the query's QueryDSL text.
 */
public class DatabaseQueryCodeValue extends AbstractModelElement implements OMDatabaseQueryCodeValue {

	private final ConditionList conditions = new ConditionList();

	private IReference<OMAbstractDatabaseTable<?>> tableReference;

	private IReference<OMAbstractDatabaseColumn> columnReference;

	private QueryType type = QueryType.SELECT_UNIQUE_VALUE;

	public DatabaseQueryCodeValue() {
		super();
	}

	@Override
	public String getCode() {
		return DependencyInjector.getFor(IDatabaseCodeGenerationSupport.class).getQueryDSLString(this);
	}

	/**
	 * @return {@code true} while no table is chosen
	 */
	@Override
	public boolean isEmpty() {
		return tableReference == null;
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
	}

	/**
	 * @return the conditions of the query
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return conditions;
	}

	@Override
	public OMModifiableList<OMDatabaseQueryCondition> getConditions() {
		return conditions;
	}

	@Override
	public IReference<OMAbstractDatabaseTable<?>> getTableReference() {
		return tableReference;
	}

	@Override
	public void setTableReference(IReference<OMAbstractDatabaseTable<?>> tableReference) {
		IReference<OMAbstractDatabaseTable<?>> old = this.tableReference;
		this.tableReference = tableReference;
		firePropertyChange("Table Reference", old, tableReference);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getColumnReference() {
		return columnReference;
	}

	@Override
	public void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference) {
		IReference<OMAbstractDatabaseColumn> old = this.columnReference;
		this.columnReference = columnReference;
		firePropertyChange("Column Reference", old, columnReference);
	}

	@Override
	public QueryType getType() {
		return type;
	}

	@Override
	public void setType(QueryType type) {
		QueryType old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMDatabaseQueryCondition;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		conditions.add((OMDatabaseQueryCondition) element);
		element.setParent(this);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return conditions.remove(element);
	}

	private static class ConditionList extends ArrayList<OMDatabaseQueryCondition> implements OMModifiableList<OMDatabaseQueryCondition> {
	}
}
