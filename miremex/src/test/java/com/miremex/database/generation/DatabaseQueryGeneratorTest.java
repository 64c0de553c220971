package com.miremex.database.generation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.QueryType;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The code of a database query in its SQL and query DSL forms, and the same code read back.
 */
class DatabaseQueryGeneratorTest {

	private final Model model = new Model("shop");
	private final DatabaseTable items = new DatabaseTable("items");

	DatabaseQueryGeneratorTest() {
		model.setDatabase(new MireMexDatabase("database"));
		model.getDatabase().addModelElement(items);
		for (String[] c : new String[][] { { "name", "VARCHAR(40)" }, { "price", "DOUBLE" } }) {
			DatabaseColumn column = new DatabaseColumn(c[0]);
			column.setType(new DatabaseColumnTypeSQL(c[1]));
			items.addModelElement(column);
		}
	}

	private DatabaseQueryCodeValue priceOfBolts(QueryType type) {
		DatabaseQueryCodeValue query = new DatabaseQueryCodeValue();
		query.setTableReference(OM8.newReference(items));
		query.setColumnReference(OM8.newReference(items.getColumns().get(1)));
		query.setType(type);
		DatabaseQueryCondition condition = new DatabaseQueryCondition();
		condition.setColumnReference(OM8.newReference(items.getColumns().get(0)));
		condition.setOperator(DatabaseQueryConditionOperator.NOT_EQUAL);
		condition.setValue(new CodeValue("\"bolt, long\""));
		query.addModelElement(condition);
		return query;
	}

	@Test
	void queriesAreWrittenAsTheAgentsSelectCallsAndReadBackInEveryForm() {
		assertEquals("selectUniqueValue(Double.class, \"SELECT price FROM items WHERE name <> ?;\", \"bolt, long\")",
				DatabaseQueryGenerator.getSqlString(priceOfBolts(QueryType.SELECT_UNIQUE_VALUE)));
		assertEquals("selectFrom(items).where(items.name.ne(\"bolt, long\")).list(items.price)",
				DatabaseQueryGenerator.getQueryDSLString(priceOfBolts(QueryType.SELECT_LIST_OF_VALUES)));
		assertEquals("SELECT COUNT(*) FROM items WHERE name <> \"bolt, long\"", DatabaseQueryGenerator.getSimpleSQL(priceOfBolts(QueryType.SELECT_COUNT)));

		for (DatabaseQueryGenerator form : List.of(DatabaseQueryGenerator.SQL, DatabaseQueryGenerator.QUERY_DSL)) {
			for (QueryType type : QueryType.values()) {
				String code = form.generate(priceOfBolts(type), type);
				OMDatabaseQueryCodeValue read = DatabaseQueryGenerator.buildQueryFromCodeString(model, code);
				assertEquals(type, read.getType(), code);
				assertEquals("items", read.getTableReference().getElementName(), code);
				assertEquals(1, read.getConditions().size(), code);
				assertEquals(DatabaseQueryConditionOperator.NOT_EQUAL, read.getConditions().get(0).getOperator(), code);
				assertEquals("\"bolt, long\"", read.getConditions().get(0).getValue().getCode(), code);
				assertEquals(code, form.generate(read, type), "the code read back is written the same");
			}
		}
	}

	@Test
	void codeNamingWhatTheModelDatabaseLacksIsNotRead() {
		DatabaseQueryCodeValue query = new DatabaseQueryCodeValue();
		assertFalse(DatabaseQueryGenerator.SQL.parse(model, "selectUniqueValue(Double.class, \"SELECT weight FROM items;\")", query));
		assertFalse(DatabaseQueryGenerator.QUERY_DSL.parse(model, "selectFrom(orders).count()", query));
		assertFalse(DatabaseQueryGenerator.QUERY_DSL.parse(model, "selectFrom(items).where(items.name.like2(\"b%\")).count()", query));
		assertTrue(DatabaseQueryGenerator.QUERY_DSL.parse(model, "selectFrom(items).where(items.name.like(\"b%\")).count()", query));
		assertEquals(QueryType.SELECT_COUNT, query.getType());
	}
}
