/*
 * Checks that a group's tables are the tables of its parent database whose group is set to it. Of
 * orders and log, only orders is assigned, and a group with no database has no tables.
 */
package com.miremex.objectmodel.elements.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DatabaseGroupTest {

	@Test
	void aGroupHoldsTheTablesOfItsDatabaseThatAreInIt() {
		MireMexDatabase database = new MireMexDatabase("db");
		DatabaseGroup group = new DatabaseGroup("inputs");
		group.setParent(database);
		database.getGroups().add(group);
		DatabaseTable orders = new DatabaseTable("orders");
		DatabaseTable log = new DatabaseTable("log");
		// Only orders is given the group; log stays in the database with no group, so the group
		// must leave it out.
		orders.setGroup(group);
		database.getTables().add(orders);
		database.getTables().add(log);

		assertEquals(List.of(orders), group.getTables());
		assertTrue(group.getViews().isEmpty());
		assertTrue(new DatabaseGroup("loose").getTables().isEmpty());
	}
}
