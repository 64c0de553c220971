package com.miremex.objectmodel.elements.database;

import java.util.ArrayList;
import java.util.List;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A named group of the tables and views of a model's database. The tables and views say which
 * group they are in; the group finds them among those of its database.
 */
public class DatabaseGroup extends AbstractModelElement implements OMDatabaseGroup {

	public DatabaseGroup() {
		super();
	}

	public DatabaseGroup(String name) {
		super(name);
	}

	/**
	 * @return the tables of the database (the group's parent) that are in this group
	 */
	@Override
	public List<OMDatabaseTable> getTables() {
		return getParent() instanceof OMMireMexDatabase database ? inGroup(database.getTables()) : new ArrayList<>();
	}

	/**
	 * @return the views of the database (the group's parent) that are in this group
	 */
	@Override
	public List<OMDatabaseView> getViews() {
		return getParent() instanceof OMMireMexDatabase database ? inGroup(database.getViews()) : new ArrayList<>();
	}

	private <T extends OMAbstractDatabaseTable<?>> List<T> inGroup(List<T> all) {
		List<T> result = new ArrayList<>();
		for (T table : all) {
			if (table.getGroup() == this)
				result.add(table);
		}
		return result;
	}
}
