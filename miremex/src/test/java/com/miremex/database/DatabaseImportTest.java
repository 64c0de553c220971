/*
 * Feeds one Excel workbook and one in-memory HSQLDB database to their importers and checks which
 * tables the import command would create. Each importer's settings go to
 * DatabaseImportCommandFactory, and createdTables renders the command's children as "name: column
 * type, ...". A progress sink that ignores its calls stands in for the dialog's progress.
 */
package com.miremex.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.database.DatabaseDescriptorFactory;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.DatabaseImportCommandFactory;
import com.miremex.objectmodel.commands.database.CreateTableCommand;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tables imported into a model's database from an Excel workbook and from a JDBC database: their
 * sources are read, and the import command creates a table for each.
 */
class DatabaseImportTest {

	/**
	 * Accepts progress values and messages and drops them, since only the settings that
	 * getSettings returns matter here.
	 */
	private static final ProgressConsumer PROGRESS = new ProgressConsumer() {
		@Override
		public void setProgress(int value) {
		}

		@Override
		public void setMessage(String message) {
		}
	};

	/**
	 * Returns a database element attached to a model that has a Java package, and hands it both to
	 * the importer and to the command factory.
	 */
	private static MireMexDatabase database() {
		Model model = new Model("shop");
		model.setJavaPackageName("shop");
		MireMexDatabase database = new MireMexDatabase("database");
		model.setDatabase(database);
		return database;
	}

	/** The tables the import command creates, each as "name: column type, ...". */
	private static List<String> createdTables(DatabaseImporter importer, MireMexDatabase database) throws Exception {
		// The casts expect a compound command whose every child creates a table; any other kind of
		// child throws ClassCastException. skip(1) leaves out each table's first column, so the
		// expected strings list only the columns taken from the source.
		CompoundCommand command = (CompoundCommand) DatabaseImportCommandFactory.createImportCommand(importer.getSettings(PROGRESS), database);
		return command.getCommands().stream()
				.map(c -> (OMDatabaseTable) ((CreateTableCommand) c).getValue())
				.map(t -> t.getName() + ": " + t.getColumns().stream().skip(1)
						.map(c -> c.getName() + " " + c.getType().getSQLType()).collect(Collectors.joining(", ")))
				.collect(Collectors.toList());
	}

	@Test
	void eachSheetOfAWorkbookAndEachTableOfADatabaseBecomesATable(@TempDir Path dir) throws Exception {
		Path workbook = dir.resolve("stock.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(workbook)) {
			// The first row of each sheet names the columns. Prices 0.5 and 0.25 are fractions and
			// come out DOUBLE, ratings 4.0 and 5.0 are whole and come out INTEGER, and text
			// columns come out LONGVARCHAR.
			Object[][][] sheets = { { { "item", "price" }, { "bolt", 0.5 }, { "nut", 0.25 } },
					{ { "supplier", "rating" }, { "Acme", 4.0 }, { "Bolts Ltd", 5.0 } } };
			String[] names = { "items", "suppliers" };
			for (int s = 0; s < sheets.length; s++) {
				Sheet sheet = book.createSheet(names[s]);
				for (int r = 0; r < sheets[s].length; r++) {
					Row row = sheet.createRow(r);
					for (int c = 0; c < 2; c++) {
						Object value = sheets[s][r][c];
						// Numbers are written as numeric cells and everything else as string
						// cells, so the importer sees real cell types.
						if (value instanceof Double d)
							row.createCell(c).setCellValue(d);
						else
							row.createCell(c).setCellValue((String) value);
					}
				}
			}
			// The workbook is written and closed by try-with-resources before the importer opens
			// the file.
			book.write(out);
		}
		MireMexDatabase database = database();

		assertEquals(List.of("items: item LONGVARCHAR, price DOUBLE", "suppliers: supplier LONGVARCHAR, rating INTEGER"),
				createdTables(new ExcelDatabaseImporter(DatabaseDescriptorFactory.createFileDescriptor(workbook.toString(), "", ""), database), database));

		// The importer connects by the same URL, so it sees the table made here; the source
		// connection stays open until SHUTDOWN discards the in-memory database.
		try (Connection source = DriverManager.getConnection("jdbc:hsqldb:mem:depot", "SA", "");
				Statement statement = source.createStatement()) {
			statement.execute("CREATE TABLE trucks (plate VARCHAR(10), capacity INTEGER)");
			// The VARCHAR keeps its length of 10 and INTEGER is kept as it is.
			assertEquals(List.of("trucks: plate VARCHAR(10), capacity INTEGER"), createdTables(new JdbcDatabaseImporter(
					DatabaseDescriptorFactory.createCustomDescriptor("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:depot", "SA", ""),
					null, database), database));
			statement.execute("SHUTDOWN");
		}
	}
}
