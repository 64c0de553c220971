package com.miremex.objectmodel.elements.database;

import com.miremex.DependencyInjector;
import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.units.IUnitEnum;


/**
 * A value given as a query of a database table: the table, the conditions that select its rows,
 * the column read and what the query returns. Its code is the query's QueryDSL text.
 */
public class DatabaseQueryCodeValue extends DatabaseTableQuery implements OMDatabaseQueryCodeValue {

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
		return getTableReference() == null;
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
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

}
