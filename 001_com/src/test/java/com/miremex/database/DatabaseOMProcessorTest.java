package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.javatuples.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The object model of a model's database and its HSQLDB schema kept in step: changes go to the
 * database, the schema comes back into a model.
 */
class DatabaseOMProcessorTest {

	private Connection connection;
	private DatabaseOMProcessor processor;
	private OMModel model;

	@BeforeEach
	void open() throws SQLException {
		connection = DriverManager.getConnection("jdbc:hsqldb:mem:omprocessor", "SA", "");
		DatabaseInitializer.createALContent(connection);
		processor = new DatabaseOMProcessor(new IDatabaseManager() {
			@Override
			public Connection getConnection(OMModel m, boolean ignoreIndicators) {
				return connection;
			}

			@Override
			public boolean isDatabaseExists(String path) {
				return true;
			}

			@Override
			public void shutdownIfExists(OMModel m, boolean compact) {
			}

			@Override
			public void backupDatabase(OMModel m, String path) {
			}

			@Override
			public void initializeDatabaseIfExists(OMModel m) {
			}

			@Override
			public void copyDatabaseFiles(OMModel m, String srcPath) {
			}

			@Override
			public boolean isDatabaseUsed(OMModel m) {
				return true;
			}
		});
		model = newModel();
	}

	@AfterEach
	void close() throws SQLException {
		try (Statement s = connection.createStatement()) {
			s.execute("SHUTDOWN");
		}
	}

	private static OMModel newModel() {
		Model m = new Model("shop");
		m.setDatabase(new MireMexDatabase("database"));
		return m;
	}

	private static DatabaseColumn column(String name, String type) {
		DatabaseColumn column = new DatabaseColumn(name);
		column.setType(new DatabaseColumnTypeSQL(type));
		return column;
	}

	/** items(al_id, name unique not null, price default 1.5) and orders(al_id, item -> items.name) */
	private OMDatabaseTable[] createShop() {
		DatabaseTable items = new DatabaseTable("items");
		model.getDatabase().addModelElement(items);
		items.setColumns(List.of(DatabaseUtils.createLeadUniqueAutoincColumn(items), column("name", "VARCHAR(40)"), column("price", "DOUBLE")));
		((DatabaseColumn) items.getColumns().get(1)).setUnique(true);
		((DatabaseColumn) items.getColumns().get(1)).setNotNull(true);
		((DatabaseColumn) items.getColumns().get(2)).setDefaultValue("1.5");
		items.getColumns().forEach(c -> c.setParent(items));
		processor.createTable(model, items);

		DatabaseTable orders = new DatabaseTable("orders");
		model.getDatabase().addModelElement(orders);
		DatabaseColumn item = column("item", "VARCHAR(40)");
		item.setForeignKey(OM8.newReference(items.getColumns().get(1)));
		orders.setColumns(List.of(DatabaseUtils.createLeadUniqueAutoincColumn(orders), item));
		orders.getColumns().forEach(c -> c.setParent(orders));
		processor.createTable(model, orders);
		return new OMDatabaseTable[] { items, orders };
	}

	private static OMDatabaseTable table(OMModel m, String name) {
		return m.getDatabase().getTables().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	void tablesCreatedFromTheModelComeBackWithTheirColumnsKeysAndConstraints() throws SQLException {
		createShop();
		OMModel read = newModel();
		processor.deserialize(read, read.getDatabase());

		OMDatabaseTable items = table(read, "items");
		assertNotNull(items);
		assertEquals(List.of("al_id", "name", "price"), items.getColumns().stream().map(OMDatabaseColumn::getName).toList());
		OMDatabaseColumn id = items.getColumns().get(0);
		assertTrue(id.isAutoIncrement());
		assertTrue(processor.isPrimaryKey(id));
		OMDatabaseColumn name = items.getColumns().get(1);
		assertTrue(name.isUnique());
		assertTrue(name.isNotNull());
		assertEquals("VARCHAR(40)", name.getType().getSQLType());
		assertEquals("1.5", items.getColumns().get(2).getDefaultValue());

		OMDatabaseColumn item = table(read, "orders").getColumns().get(1);
		assertNotNull(item.getForeignKey());
		assertEquals("items", DatabaseUtils.getTableName(item.getForeignKey()));
		assertEquals("name", DatabaseUtils.getColumnName(item.getForeignKey()));
		assertTrue(item.getForeignKey().getElement() == name, "the key points at the column read into the same model");
	}

	@Test
	void columnChangesReachTheDatabaseAndTheValuesChecksCountRows() throws SQLException {
		OMDatabaseTable items = createShop()[0];
		try (Statement s = connection.createStatement()) {
			s.execute("INSERT INTO items (name, price) VALUES ('bolt', 2), ('nut', NULL), ('washer', 2)");
		}
		OMDatabaseColumn price = items.getColumns().get(2);
		assertEquals(2, processor.getNotNullValuesCount(price));
		assertEquals(1, processor.getNullValuesCount(price));
		assertTrue(processor.containNonUniqueValues(price));
		assertTrue(processor.canCastValues(price, new DatabaseColumnTypeSQL("INTEGER")));
		assertFalse(processor.canCastValues(items.getColumns().get(1), new DatabaseColumnTypeSQL("INTEGER")));
		// a unique constraint on repeated values is refused
		assertThrows(IllegalStateException.class, () -> processor.setColumnUnique(price, true));

		processor.setColumnName(price, "cost");
		price.setName("cost");
		processor.setColumnIndexed(price, true);
		price.setIndex(true);
		processor.changeColumnsSequence(price, 1);
		OMModel read = newModel();
		processor.syncDatabaseToOM(read);
		OMDatabaseTable readItems = table(read, "items");
		assertEquals(List.of("al_id", "cost", "name"), readItems.getColumns().stream().map(OMDatabaseColumn::getName).toList());
		assertTrue(readItems.getColumns().get(1).isIndex());
		assertTrue(readItems.getColumns().get(2).isUnique(), "the other columns keep their constraints");

		processor.updateColumnValues(price, 7.0, new Pair<>("name", "nut"));
		assertEquals(3, processor.getNotNullValuesCount(price));
	}

	@Test
	void deletingATableDropsTheViewsOnItAndUndoRestoresThemWithTheForeignKeys() throws SQLException {
		OMDatabaseTable[] shop = createShop();
		DatabaseView view = new DatabaseView("cheap");
		view.setDefinition(processor.createSQLViewDefinition(List.of(shop[1], shop[0]), false));
		processor.createView(model, view);
		model.getDatabase().addModelElement(view);

		Map<Pair<String, String>, Pair<String, String>> keys = processor.getIncomingForeignKeyReferences(shop[0]);
		assertEquals(Map.of(new Pair<>("orders", "item"), new Pair<>("items", "name")), keys);
		Map<String, String> views = processor.getIncomingViewReferences(shop[0]);
		assertEquals(Set.of("cheap"), views.keySet());

		processor.deleteElements(List.of(shop[0]));
		OMModel afterDelete = newModel();
		processor.syncDatabaseToOM(afterDelete);
		assertEquals(null, table(afterDelete, "items"));
		OMDatabaseView kept = afterDelete.getDatabase().getViews().get(0);
		assertTrue(kept.isInvalid(), "a view whose tables are gone stays, invalid, with its definition");
		assertEquals(view.getDefinition(), kept.getDefinition());

		processor.createElements(model, List.of(shop[0]));
		processor.restoreForeignKeys(model, keys);
		processor.restoreViews(model, views.keySet());
		OMModel restored = newModel();
		processor.syncDatabaseToOM(restored);
		assertFalse(restored.getDatabase().getViews().get(0).isInvalid());
		assertEquals(List.of("item", "name", "price"),
				restored.getDatabase().getViews().get(0).getColumns().stream().map(c -> c.getName()).toList());
		assertNotNull(table(restored, "orders").getColumns().get(1).getForeignKey());
	}
}
