package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with the try's bundle and ModelFilesTry as the application, once, on
 * a workbook of two sheets and an HSQLDB database of one table made here, and checks what the try
 * read back.
 */
class ModelFilesTryTest {

	@TempDir
	static Path dir;

	private static List<String> lines;
	private static String report;

	@BeforeAll
	static void useTheProduct() throws Exception {
		Path workbook = dir.resolve("stock.xlsx");
		try (XSSFWorkbook book = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(workbook)) {
			Sheet items = book.createSheet("items");
			Sheet suppliers = book.createSheet("suppliers");
			String[][] rows = { { "item", "price", "supplier" }, { "bolt", "0.5", "Acme" }, { "nut", "0.25", "Bolts Ltd" } };
			for (int r = 0; r < rows.length; r++) {
				Row row = items.createRow(r);
				row.createCell(0).setCellValue(rows[r][0]);
				if (r == 0)
					row.createCell(1).setCellValue(rows[r][1]);
				else
					row.createCell(1).setCellValue(Double.parseDouble(rows[r][1]));
				suppliers.createRow(r).createCell(0).setCellValue(rows[r][2]);
			}
			book.write(out);
		}
		String url = "jdbc:hsqldb:file:" + dir.resolve("depot/depot");
		try (Connection connection = DriverManager.getConnection(url, "SA", ""); Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE trucks (plate VARCHAR(10), capacity INTEGER)");
			statement.execute("INSERT INTO trucks VALUES ('AB-12', 20), ('CD-34', 35)");
			statement.execute("SHUTDOWN");
		}
		lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.modelfiles", workbook.toString(), url);
		report = String.join("\n", lines);
	}

	private static void shows(String line) {
		assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
	}

	@Test
	void aWorkbookAndAJdbcDatabaseAreImportedAndShownInTheTableEditor() {
		shows("excel.read [items, suppliers]");
		shows("excel.tables [items, suppliers]");
		shows("jdbc.read [trucks]");
		shows("jdbc.tables [items, suppliers, trucks]");
		// the editor's last row is the one for a new record
		shows("editor items [al_id, item, price] [0, bolt, 0.5] [1, nut, 0.25] [null, null, null]");
		shows("editor suppliers [al_id, supplier] [0, Acme] [1, Bolts Ltd] [null, null]");
		shows("editor trucks [al_id, plate, capacity] [0, AB-12, 20] [1, CD-34, 35] [null, null, null]");
		// a workbook that is not there gives no table to import
		shows("missing.read []");
	}

	@Test
	void aValuePastedIntoTheNewRecordRowIsInsertedAndUndoTakesTheRowAway() {
		shows("paste.done [0, AB-12, 20] [1, CD-34, 40] [2, null, 40] [null, null, null]");
		shows("paste.undone [0, AB-12, 20] [1, CD-34, 35] [null, null, null]");
	}

	@Test
	void newDatabaseTableCreatesATableThatOpensInTheTableEditor() {
		// the new table's default name is a hidden text (DefaultNames.e)
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("new-table [items, suppliers, trucks, ")), report);
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("editor ") && line.endsWith(" [al_id, databasecolumn] [null, null]")),
				report);
	}

	@Test
	void aColumnAddedInTheTableEditorShowsAtOnce() {
		// the editor of a table with its hidden key column alone offers Add
		shows("editor orders [al_id] [null]");
		shows("add-column offered Add");
		shows("add-column shown [al_id, databasecolumn] table [al_id, databaseColumn] offered false title orders");
	}

	@Test
	void aRobotAndAnElevatorAreSavedAndOpenedAgain() {
		String robot = "robot robot at 130.0,130.0 reach 3.5 METER blocked true 60.0 end effector y 120.0";
		String elevator = "elevator elevator at 380.0,130.0 cabin 3.0 METER doors FRONT_REAR walls concrete";
		shows("save.dropped Robot [robot]");
		shows("save.dropped Elevator [elevator]");
		shows("save.made " + robot + "; " + elevator);
		// Save asks for the licence, the answer Exit stops it before the file is written
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("dialog ") && line.contains("< com.miremex.actions.file.SaveAction.save <")),
				report);
		shows("save.file false");
		shows("save.written true");
		// Open stops where it reads the licence
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("open.stopped ")
				&& line.contains("LicenseManager.getCachedModification < com.miremex.actions.file.OpenModelAction.openProjects")), report);
		shows("open.notes refused Invalid project file format");
		shows("open.read " + robot + " in Level");
		shows("open.read " + elevator + " in Level");
	}

	@Test
	void anExportedLibraryOpensAgainWithItsBlock() {
		shows("library Machines machines [Machine]");
	}
}
