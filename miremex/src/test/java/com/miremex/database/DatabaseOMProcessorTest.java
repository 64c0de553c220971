/*
 * Keeps a model's database elements and an HSQLDB schema in step through DatabaseOMProcessor, and
 * reads and writes table rows through DatabaseDataAccessor. Before each test there is a fresh
 * in-memory database, a manager stub that always hands back that one connection, a processor over
 * it and a new model. Most tests build items and orders with createShop, change the schema or its
 * rows, then read the schema back into a separate model with deserialize or syncDatabaseToOM and
 * compare. SHUTDOWN after each test discards the in-memory database, so no test sees another's
 * tables.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.database.editor.SelectOrderBy;
import com.miremex.database.editor.SelectQueryProperties;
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
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.views.database.editor.DatabaseTableEditor;
import com.miremex.views.database.editor.command.ExcelValueToSQLConverter;
import com.miremex.views.database.editor.converter.TimestampDisplayConverter;
import com.miremex.views.database.editor.data.RowRecord;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.views.database.editor.filter.FilterDataFactory;
import com.miremex.views.database.editor.filter.FilterTypeEnum;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.javatuples.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The object model of a model's database and its HSQLDB schema kept in step: changes go to the
 * database, the schema comes back into a model; the rows of its tables as the table editor and the
 * Excel import read and write them.
 */
class DatabaseOMProcessorTest {

	/**
	 * The connection is shared by the manager stub, by idOf and by the SQL the tests run directly.
	 */
	private Connection connection;
	private IDatabaseManager manager;
	private DatabaseOMProcessor processor;
	private OMModel model;

	@BeforeEach
	void open() throws SQLException {
		connection = DriverManager.getConnection("jdbc:hsqldb:mem:omprocessor", "SA", "");
		DatabaseInitializer.createALContent(connection);
		// Every connection request returns the same connection, whatever the model; the existence
		// and in-use checks answer true, and backup, copy, initialize and shutdown do nothing. The
		// processor therefore always works on this one database and cannot close it partway
		// through a test.
		manager = new IDatabaseManager() {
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
		};
		processor = new DatabaseOMProcessor(manager);
		model = newModel();
	}

	@AfterEach
	void close() throws SQLException {
		try (Statement s = connection.createStatement()) {
			// SHUTDOWN closes and discards the in-memory database, so the next open() starts with
			// an empty database of the same name.
			s.execute("SHUTDOWN");
		}
	}

	/**
	 * A fresh model with an empty database element, used both as the test's model and as an empty
	 * target to read the schema into.
	 */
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
		// Each column gets its parent table before the table is created.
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

	/**
	 * Looks up the al_id of the row with the given name; the row must exist, or there is no
	 * current row to read.
	 */
	private Object idOf(String item) throws SQLException {
		try (Statement s = connection.createStatement(); java.sql.ResultSet rs = s.executeQuery("SELECT al_id FROM items WHERE name = '" + item + "'")) {
			rs.next();
			return rs.getObject(1);
		}
	}

	/**
	 * Turns SQLException into an unchecked exception so the row reader can be used inside the
	 * forEachRow lambda.
	 */
	private static String name(java.sql.ResultSet rs) {
		try {
			return rs.getString(2);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null when no table has that name, which lets the deletion check look for null.
	 */
	private static OMDatabaseTable table(OMModel m, String name) {
		return m.getDatabase().getTables().stream().filter(t -> t.getName().equals(name)).findFirst().orElse(null);
	}

	@Test
	void tablesCreatedFromTheModelComeBackWithTheirColumnsKeysAndConstraints() throws SQLException {
		createShop();
		OMModel read = newModel();
		// The schema is read into a separate model, so every column checked below was rebuilt from
		// the database rather than taken from createShop.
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
		// The foreign key must point at the very name column in the read model, not at the one
		// createShop built.
		assertTrue(item.getForeignKey().getElement() == name, "the key points at the column read into the same model");
	}

	/**
	 * The table editor redraws its grid on the names it keeps as refresh triggers, fired by the
	 * table or its columns: a column that its Add Column command adds (the command's sync puts it
	 * into the table), and a column that the schema read back finds auto-increment.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void anAddedColumnAndOneReadBackAsAutoIncrementMarkTheTableEditorStale() throws Exception {
		// refreshTriggers is private, so reflection reads it from a new editor to learn which
		// property names make the editor redraw.
		Field triggers = DatabaseTableEditor.class.getDeclaredField("refreshTriggers");
		triggers.setAccessible(true);
		Set<String> refreshTriggers = (Set<String>) triggers.get(new DatabaseTableEditor());
		OMDatabaseTable items = createShop()[0];
		List<String> heard = new ArrayList<>();
		ModelUtilities.addPropertyChangeListener(items, event -> heard.add(event.getPropertyName()));

		DatabaseColumn stock = column("stock", "INTEGER");
		// createColumn changes only the database; the sync call then adds stock to the table
		// element and fires a single "database table columns" event.
		processor.createColumn(items, stock);
		processor.syncDatabaseToOMAssumingChangeEvent((DatabaseTable) items, "Child added", stock);
		assertEquals(List.of("al_id", "name", "price", "stock"), items.getColumns().stream().map(OMDatabaseColumn::getName).toList());
		assertEquals(List.of("database table columns"), heard);
		assertTrue(refreshTriggers.containsAll(heard), heard + " in " + refreshTriggers);

		heard.clear();
		// changeNoFire turns auto-increment off without an event, so the one heard afterwards
		// comes from deserialize setting it back on.
		ModelUtilities.changeNoFire(items.getColumns().get(0), () -> items.getColumns().get(0).setAutoIncrement(false));
		processor.deserialize(model, model.getDatabase());
		assertTrue(items.getColumns().get(0).isAutoIncrement());
		assertTrue(heard.contains("Auto increment") && refreshTriggers.contains("Auto increment"), heard::toString);
	}

	@Test
	void columnChangesReachTheDatabaseAndTheValuesChecksCountRows() throws SQLException {
		OMDatabaseTable items = createShop()[0];
		try (Statement s = connection.createStatement()) {
			// Prices 2, NULL and 2 give 2 non-null values, 1 null and a repeated value. Whole
			// prices can be cast to INTEGER, while text names cannot.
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

		// The processor call renames the SQL column and the test renames the element as well, so
		// later calls that name price use cost.
		processor.setColumnName(price, "cost");
		price.setName("cost");
		processor.setColumnIndexed(price, true);
		price.setIndex(true);
		// Moving price to position 1 gives al_id, cost, name, and the read-back order confirms it.
		processor.changeColumnsSequence(price, 1);
		OMModel read = newModel();
		processor.syncDatabaseToOM(read);
		OMDatabaseTable readItems = table(read, "items");
		assertEquals(List.of("al_id", "cost", "name"), readItems.getColumns().stream().map(OMDatabaseColumn::getName).toList());
		assertTrue(readItems.getColumns().get(1).isIndex());
		assertTrue(readItems.getColumns().get(2).isUnique(), "the other columns keep their constraints");

		// Sets price to 7.0 where name is nut, so the only null becomes a value and the non-null
		// count goes from 2 to 3.
		processor.updateColumnValues(price, 7.0, new Pair<>("name", "nut"));
		assertEquals(3, processor.getNotNullValuesCount(price));

		// the auto-increment key moved last stays the key and goes on numbering new rows
		OMDatabaseColumn id = items.getColumns().get(0);
		// Moves al_id to the last position, index 2; it must stay the primary key and keep handing
		// out new ids.
		processor.changeColumnsSequence(id, 2);
		assertTrue(processor.isPrimaryKey(id));
		try (Statement s = connection.createStatement()) {
			s.execute("INSERT INTO items (name) VALUES ('screw')");
		}
		assertNotNull(idOf("screw"));
		// The new row's id must differ from every existing id.
		assertFalse(List.of(idOf("bolt"), idOf("nut"), idOf("washer")).contains(idOf("screw")));
	}

	@Test
	void deletingATableDropsTheViewsOnItAndUndoRestoresThemWithTheForeignKeys() throws SQLException {
		OMDatabaseTable[] shop = createShop();
		DatabaseView view = new DatabaseView("cheap");
		// The view is created in the database and then added to the model, and it reads from both
		// tables.
		view.setDefinition(processor.createSQLViewDefinition(List.of(shop[1], shop[0]), false));
		processor.createView(model, view);
		model.getDatabase().addModelElement(view);

		// Two maps are captured before deleting: foreign keys into items, keyed by (table, column)
		// and giving the column they target, and the views that read items, keyed by name. These
		// are what undo needs afterwards.
		Map<Pair<String, String>, Pair<String, String>> keys = processor.getIncomingForeignKeyReferences(shop[0]);
		assertEquals(Map.of(new Pair<>("orders", "item"), new Pair<>("items", "name")), keys);
		Map<String, String> views = processor.getIncomingViewReferences(shop[0]);
		assertEquals(Set.of("cheap"), views.keySet());

		processor.deleteElements(List.of(shop[0]));
		OMModel afterDelete = newModel();
		processor.syncDatabaseToOM(afterDelete);
		assertEquals(null, table(afterDelete, "items"));
		OMDatabaseView kept = afterDelete.getDatabase().getViews().get(0);
		// The view outlives its table: it reads back as invalid but with its definition unchanged,
		// so it can be restored.
		assertTrue(kept.isInvalid(), "a view whose tables are gone stays, invalid, with its definition");
		assertEquals(view.getDefinition(), kept.getDefinition());

		// Items is created again before its foreign keys and views are restored, because both
		// refer to columns of items.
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

	/** A view's new definition, as its command syncs it, is heard under the view's property. */
	@Test
	void aViewsNewDefinitionIsHeardUnderItsProperty() throws SQLException {
		OMDatabaseTable[] shop = createShop();
		DatabaseView view = new DatabaseView("cheap");
		view.setDefinition(processor.createSQLViewDefinition(List.of(shop[0]), false));
		processor.createView(model, view);
		model.getDatabase().addModelElement(view);
		List<String> heard = new ArrayList<>();
		ModelUtilities.addPropertyChangeListener(view, event -> heard.add(event.getPropertyName()));
		String definition = processor.createSQLViewDefinition(List.of(shop[1], shop[0]), false);
		// setViewDefinition changes the database; the sync call then sets the element and fires
		// exactly one event, under the view's definition property.
		processor.setViewDefinition(view, definition);
		processor.syncDatabaseToOMAssumingChangeEvent(view, "Database View Definition", definition);
		assertEquals(List.of("Database View Definition"), heard);
		assertEquals(definition, view.getDefinition());
	}

	/** A spreadsheet number pasted into an integer column goes in whole, or not at all. */
	@Test
	void aPastedFractionIsNotCutToFitAnIntegerColumn() {
		SQLTableStructure structure = new DatabaseDataAccessor(manager).readStructure(createShop()[0], SelectQueryProperties.allFrom("items"));
		ExcelValueToSQLConverter converter = new ExcelValueToSQLConverter(structure);
		// At column index 0, the integer al_id, the whole 3.0 goes in as 3, while 3.7 throws
		// rather than being cut to 3.
		assertEquals(3, converter.apply(new Pair<>(8, 3.0), 0));
		assertThrows(ArithmeticException.class, () -> converter.apply(new Pair<>(8, 3.7), 0));
	}

	/** A timestamp cell cleared, or holding a few characters, reads as no timestamp. */
	@Test
	void aClearedTimestampCellReadsAsEmpty() {
		assertNull(TimestampDisplayConverter.getTimeStampFromString(""));
		assertNull(TimestampDisplayConverter.getTimeStampFromString("1/2"));
	}

	@Test
	void theTableEditorReadsFilteredSortedRowsAndWritesRowsByTheirIds() throws SQLException {
		OMDatabaseTable[] shop = createShop();
		OMDatabaseTable items = shop[0];
		DatabaseDataAccessor data = new DatabaseDataAccessor(manager);
		// The first row of the pasted block holds column names, and rows from index 1 are
		// inserted, giving bolt, nut and washer. The text "n/a" in a numeric column goes in as an
		// empty price.
		data.insertExcelData(items, List.of(List.of(new Pair<>(12, "name"), new Pair<>(12, "price")), List.of(new Pair<>(12, "bolt"), new Pair<>(8, 2.5)),
				List.of(new Pair<>(12, "nut"), new Pair<>(12, "n/a")), List.of(new Pair<>(12, "washer"), new Pair<>(8, 0.5))), 1, new String[] { "name", "price" });

		SelectQueryProperties all = SelectQueryProperties.allFrom("items");
		SQLTableStructure structure = data.readStructure(items, all);
		assertEquals(List.of("al_id", "name", "price"), structure.getColumnNames());
		assertTrue(structure.isAutoIncrement(0));
		assertTrue(structure.isUnique(1));
		assertTrue(structure.isEditable());
		assertEquals(3, data.getRowCount(items, all));

		// the rows whose price is not 2.5, by price downwards, from the second on
		SelectQueryProperties query = new SelectQueryProperties(SelectQueryProperties.Type.ALL, null, "items",
				DatabaseSQLBuilder.createWhereConditions(structure, Map.of(2, FilterDataFactory.createFilterData(FilterTypeEnum.ALL_EXCEPT_SPECIFIED, Set.of("2.5")))),
				new SelectOrderBy[] { new SelectOrderBy("price", SelectOrderBy.Type.DESC) });
		assertEquals(2, data.getRowCount(items, query));
		List<Object> rows = new ArrayList<>();
		// Reading from offset 1, with up to 10 rows, skips nut, so i counts from the offset and
		// the only row is 1:washer.
		data.forEachRow(items, query, 1, 10, (rs, i) -> rows.add(i + ":" + name(rs)));
		assertEquals(List.of("1:washer"), rows, "a price that is no number went in empty, and empty comes first downwards");

		// Values go only to columns 1 and 2, so al_id is left to auto-increment; the text "4" is
		// stored as a price.
		data.insertPartialRow(items, new Object[] { "screw", "4" }, List.of(1, 2), structure);
		Object[] screw = data.readLastRow(items, structure);
		assertEquals("screw", screw[1]);
		// Updates column 2 of the row with screw's id; the text "5" reads back as 5.0 from the
		// DOUBLE column.
		data.updateCell(items, 2, "5", screw[0], structure);
		assertEquals(5.0, data.readLastRow(items, structure)[2]);
		// Bolt already exists and name is unique, so the insert fails with the driver's integrity
		// exception.
		assertThrows(SQLIntegrityConstraintViolationException.class, () -> data.insertPartialRow(items, new Object[] { "bolt" }, List.of(1), structure));

		assertTrue(data.deleteRowsFromTable(items, new Object[] { screw[0] }).isOK());
		// insertFullRows writes every column, id included, so the deleted screw comes back with
		// its old al_id.
		data.insertFullRows(items, List.of(new RowRecord(screw)).iterator(), structure);
		assertEquals(screw[0], data.readLastRow(items, structure)[0], "a deleted row comes back with its id");

		// a pasted block that changed the washer's price and added a row, then undone
		Object[] washer = { idOf("washer"), "washer", 0.5 };
		data.updateAndInsert(items, List.of(new RowRecord(new Object[] { washer[0], "washer", 1.0 })).iterator(),
				List.of(new RowRecord(new Object[] { null, "pin", 0.1 })).iterator(), List.of(1, 2), structure);
		assertEquals(5, data.getRowCount(items, all));
		// Given a count of 1, deleteAndUpdate removes the pasted pin row and restores the washer's
		// price of 0.5, leaving four names with no pin.
		data.deleteAndUpdate(items, 1, List.of(new RowRecord(washer)).iterator(), List.of(1, 2), structure);
		assertEquals(List.of("bolt", "nut", "screw", "washer"), data.getValues(items.getColumns().get(1)));

		try (Statement s = connection.createStatement()) {
			s.execute("INSERT INTO orders (item) VALUES ('bolt'), (NULL)");
		}
		// The orders hold bolt and a NULL; bolt exists in items and the NULL is not reported, so
		// nothing is missing.
		assertTrue(data.selectNotIn(shop[1].getColumns().get(1), "items", "name").isEmpty());
		// The order that points at bolt blocks the delete through the foreign key, so the result
		// is not OK.
		assertFalse(data.deleteRowsFromTable(items, new Object[] { idOf("bolt") }).isOK(), "a row that an order points at stays");
	}
}
