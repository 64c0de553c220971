package com.miremex.tries;

import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.database.ALDB;
import com.miremex.database.DatabaseImportSettings;
import com.miremex.database.IDatabaseManager;
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.internal.util.EditorUtils;
import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.SerializationException;
import com.miremex.ui.DatabaseImportController;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.Labels;
import com.miremex.ui.TableImportController;
import com.miremex.ui.TableWizardType;
import com.miremex.views.database.editor.SQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.modelfiles: it starts the
 * workbench as EditorTry does (behind the licence check), ties a model to the workspace as the
 * database import ties its local model, and imports into the model's database, as the Import
 * Database dialog does once the user has filled it in: the sheets of a workbook (first argument),
 * then the tables of a JDBC database (second argument, its URL), then a workbook that is not there.
 * It opens the table editor on each imported table, pastes a value into a table's last row and its
 * new-record row and undoes that, and creates a table as New Database Table's
 * wizard does on Finish. Then it writes a custom library of a model into a library jar as the
 * library export writes its descriptor, and opens the jar as Open Library does once its licence
 * check has passed. Last it saves and opens a model holding a robot and an elevator dropped from the
 * palette (saveAndOpen). It writes to the file named by its last argument one line a step: "step what
 * it read back".
 */
public class ModelFilesTry implements IApplication {

	private final List<String> lines = new ArrayList<>();

	private Path report;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		report = Path.of(args[args.length - 1]);
		// the incoming data port that MireMexApplication opens, which the database server process watches
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", listener.getLocalPort());
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.miremex.tries.editors";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					try {
						use(workbench, args);
					} catch (Throwable e) {
						for (Throwable t = e; t != null; t = t.getCause()) {
							lines.add("failed " + t);
							for (StackTraceElement element : t.getStackTrace())
								lines.add("  at " + element);
						}
					}
					display.asyncExec(workbench::close);
				}
			});
		} finally {
			listener.close();
			Files.write(report, lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}

	/** A page of the editor area alone, where the table editors open. */
	public static class Editors implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
		}
	}

	private void use(IWorkbench workbench, String[] args) throws Exception {
		Display display = workbench.getDisplay();
		// answers what the program asks, as WorkbenchTry does
		display.timerExec(200, new Runnable() {
			public void run() {
				if (!display.isDisposed()) {
					display.timerExec(200, this);
					WorkbenchTry.answerDialogs(display, lines::add);
				}
			}
		});
		// the welcome page that the product shows at start covers the editor area
		workbench.getIntroManager().closeIntro(workbench.getIntroManager().getIntro());
		awaitDatabaseServer(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve("wait"));
		Path folder = Files.createDirectories(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath().resolve("Shop"));
		OMModel model = OM8.newAME(OMModel.class);
		model.setName("Shop");
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName("shop");
		template.setModelFolder(folder.toString());
		MireMexWorkspace.getGlobalContext().initFakeModel(model, template);

		importTables(model, template, "excel", source -> {
			source.setDatabaseType(DatabaseTypeEnum.EXCEL_ACCESS);
			source.setResourceReference(new ResourceReference("shop", args[0]));
		});
		importTables(model, template, "jdbc", source -> {
			source.setDatabaseType(DatabaseTypeEnum.OTHER);
			source.setJdbcDriverClassName("org.hsqldb.jdbc.JDBCDriver");
			source.setConnectionURL(args[1]);
			source.setLogin("SA");
			source.setPassword("");
		});
		importTables(model, template, "missing", source -> {
			source.setDatabaseType(DatabaseTypeEnum.EXCEL_ACCESS);
			source.setResourceReference(new ResourceReference("shop", folder.resolve("stok.xlsx").toString()));
		});
		for (OMDatabaseTable table : model.getDatabase().getTables())
			show(display, table);
		pasteAndUndo(display, model);

		// New Database Table: the wizard's first page chooses an empty table, and Finish runs the controller
		TableImportController wizard = new TableImportController(model, null, null);
		try {
			wizard.setImportMode(TableWizardType.EMPTY_TABLE);
			wizard.execute();
		} finally {
			wizard.reset();
		}
		lines.add("new-table " + names(model.getDatabase().getTables()));
		show(display, wizard.getCreatedTable());
		addColumn(display, model);

		library(folder);
		saveAndOpen(workbench, folder);
	}

	/**
	 * A robot and an elevator, dropped from the palette onto an agent type's canvas and given
	 * settings in their properties, are saved and opened again. The user's File > Save
	 * (SaveAction.save) stops at its licence check, whose dialog is answered Exit, so the model is
	 * then written as that Save writes it once the check has passed; Open (OpenModelAction.openProjects)
	 * stops where it reads the licence, so the file is read as it reads it once that has passed. On
	 * the way the user opens a file that is no model. The opened agent type is shown on a canvas
	 * (saved-model.png).
	 */
	private void saveAndOpen(IWorkbench workbench, Path folder) throws Exception {
		Path file = Files.createDirectories(folder.resolveSibling("Plant")).resolve("Plant.alp");
		OMActiveObjectClass main = EditorTry.tiedModel("Plant", "plant");
		OMModel model = main.getModel();
		model.setFileName(file.toString());
		model.setModelFolder(file.getParent().toString());

		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		FigureCanvasViewer viewer = ModelTry.canvas(page.getWorkbenchWindow().getShell(), main);
		OMRobot robot = (OMRobot) drop(palette, viewer, Robot.class, 150, 150);
		OMElevator elevator = (OMElevator) drop(palette, viewer, Elevator.class, 400, 150);
		viewer.getFigureCanvas().getShell().close();
		// what the user types into their properties
		set(robot, "Maximum Arm Reach", new UnitValue<>(3.5, LengthUnits.METER));
		set(robot, "Blocked Zone Enabled", true);
		set(robot, "Blocked Zone Angle", 60.0);
		set(elevator, "Cabin Height", new UnitValue<>(3.0, LengthUnits.METER));
		set(elevator, "Doors Configuration", ElevatorDoorsConfiguration.FRONT_REAR);
		set(elevator, "Wall Material", MaterialEnum.concrete);
		lines.add("save.made " + describe(robot) + "; " + describe(elevator));

		SaveAction.save(model, false);
		lines.add("save.file " + Files.exists(file));
		try (OutputStream out = Files.newOutputStream(file)) {
			SerializerFactory.createObjectModelSerializer().write((Model) model, out);
		}
		lines.add("save.written " + Files.exists(file));

		try {
			OpenModelAction.openProjects(Set.of(file.toString()), false, true, false);
			lines.add("open.opened " + names(MireMexWorkspace.getGlobalContext().getModels()));
		} catch (RuntimeException e) {
			lines.add("open.stopped " + e + " at " + WorkbenchTry.frames(e.getStackTrace()));
		}
		Path notes = Files.writeString(file.resolveSibling("notes.alp"), "robot arm reach 3.5 m");
		lines.add("open.notes " + read(notes));
		if (!(read(file) instanceof OMModel opened)) {
			lines.add("open.read " + read(file));
			return;
		}
		OMActiveObjectClass openedMain = opened.getActiveObjectClasses().iterator().next();
		List<OMAbstractModelElement> elements = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(openedMain.getChildren(), e -> true, elements::add);
		for (OMAbstractModelElement element : elements)
			if (element instanceof OMRobot || element instanceof OMElevator)
				lines.add("open.read " + describe(element) + " in " + element.getParent().getClass().getSimpleName());
		ElementsTry.screenshotOfScreen(ModelTry.canvas(page.getWorkbenchWindow().getShell(), openedMain).getFigureCanvas().getShell(),
				report.resolveSibling("saved-model.png"));
	}

	/** The model file read as Open reads it, or what refused it. */
	private static Object read(Path file) throws Exception {
		try {
			return SerializerFactory.createObjectModelSerializer().read(new BufferedInputStream(Files.newInputStream(file)),
					"Plant", file.toString()).convertToCurrentVersion(MireMexWorkspace.getGlobalContext());
		} catch (SerializationException e) {
			return "refused " + e.getMessage();
		}
	}

	/** The user drags the element's item from the palette onto the canvas (ModelTry.drop). */
	private OMAbstractModelElement drop(GEPaletteView palette, FigureCanvasViewer viewer, Class<?> type, int x, int y) throws Exception {
		for (PalettePage page : palette.getPages())
			for (IGraphicsItem item : page.getItems())
				if (item instanceof ElementItem element && element.getElementClass() == type) {
					List<OMAbstractModelElement> before = new ArrayList<>();
					ModelUtilities.visitChildrenDeep(viewer.getContainerElement().getChildren(), e -> true, before::add);
					ModelTry.drop(viewer, element, page, x, y);
					List<OMAbstractModelElement> after = new ArrayList<>();
					ModelUtilities.visitChildrenDeep(viewer.getContainerElement().getChildren(), e -> true, after::add);
					after.removeAll(before);
					lines.add("save.dropped " + type.getSimpleName() + " " + names(after));
					return after.stream().filter(type::isInstance).findFirst().orElseThrow();
				}
		throw new IllegalStateException("no palette item for " + type.getSimpleName());
	}

	/** A value the user types into the element's properties, as the Properties view's command sets it. */
	private static void set(OMAbstractModelElement element, String property, Object value) {
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(element, property, value));
	}

	private static String describe(OMAbstractModelElement element) {
		if (element instanceof OMRobot robot)
			return "robot " + robot.getName() + " at " + robot.getX() + "," + robot.getY() + " reach " + robot.getMaximumArmReach()
					+ " blocked " + robot.isBlockedZoneEnabled() + " " + robot.getBlockedZoneAngle() + " end effector y "
					+ robot.getInitialEndEffectorY();
		OMElevator elevator = (OMElevator) element;
		return "elevator " + elevator.getName() + " at " + elevator.getX() + "," + elevator.getY() + " cabin "
				+ elevator.getCabinHeight() + " doors " + elevator.getDoorsConfiguration() + " walls " + elevator.getWallMaterial();
	}

	/** A library of a model with one block, exported and opened again. */
	private void library(Path folder) throws Exception {
		OMModel model = OM8.newAME(OMModel.class);
		model.setName("Machines");
		model.setJavaPackageName("machines");
		OMActiveObjectClass machine = OM8.newAME(OMActiveObjectClass.class, model);
		machine.setName("Machine");
		model.addModelElement(machine);
		OMLibrary library = OM8.newAME(OMLibrary.class, model);
		library.setName("Machines");
		model.addModelElement(library);
		library.setAocEntries(new ArrayList<>(List.<OMAOCEntry>of(new AOCEntry(machine))));
		// the edition that the program's start applies once the licence is read
		EditionConfig.apply(EditionConfig.PROFESSIONAL);
		Path jar = folder.resolve("machines.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("library.xml"));
			ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
			SerializerFactory.createLibraryDescriptorSerializer().write((Library) library, descriptor);
			out.write(descriptor.toByteArray());
		}
		OMLibrary opened = OpenLibraryAction.loadLibrary(jar.toString(), false);
		lines.add("library " + (opened == null ? "none" : opened.getName() + " " + opened.getJavaPackageName() + " "
				+ opened.getAocEntries().stream().map(e -> e.getActiveObjectClass().getName()).collect(Collectors.toList())));
	}

	/** Waits until the database server process that the workspace's database manager started answers. */
	static void awaitDatabaseServer(Path folder) throws Exception {
		Driver driver = (Driver) MireMexDatabaseServer.class.getClassLoader().loadClass("org.hsqldb.jdbc.JDBCDriver")
				.getDeclaredConstructor().newInstance();
		Properties user = new Properties();
		user.setProperty("user", "sa");
		user.setProperty("password", "");
		// the workspace's database manager starts the server process
		MireMexWorkspace.getGlobalContext().getDatabaseManager();
		for (long end = System.currentTimeMillis() + 20_000;;) {
			try (Connection connection = driver.connect(MireMexDatabaseServer.getConnectionURL("wait", folder.toString()), user)) {
				return;
			} catch (SQLException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	/** The import as ImportDatabaseAction runs it, the dialog's connection properties set by setup. */
	private void importTables(OMModel model, OMModel template, String step, Consumer<OMDatabase> setup) throws Exception {
		DatabaseImportController controller = new DatabaseImportController(model);
		try {
			setup.accept(controller.getModelDatabase());
			DatabaseImportSettings settings;
			try {
				settings = controller.runImport();
			} catch (Exception e) {
				lines.add(step + ".read failed " + e);
				return;
			}
			lines.add(step + ".read " + names(settings.getTableSettings().keySet()));
			// with no table to import the user cancels the dialog
			if (settings.getTableSettings().isEmpty())
				return;
			MireMexWorkspace.getCommandStack().execute(controller.createImportCommand(settings));
			lines.add(step + ".tables " + names(model.getDatabase().getTables()));
		} finally {
			controller.dispose();
			// the controller disposes the work support of the local model that stands for this
			// model, which for a model tied as this one is (not opened) is the model's own
			if (MireMexWorkspace.getGlobalContext().tryGetModelWorkSupport(model) == null)
				MireMexWorkspace.getGlobalContext().initFakeModel(model, template);
		}
	}

	/**
	 * A table that the model's run leaves in the model's database with its key column alone (the
	 * model's code writes that database through the manager's connection; when the run stops the
	 * database manager reads it back into the model), opened in the table editor: the editor offers
	 * to add a column, the user clicks Add, and the column shows at once (add-column.png).
	 */
	private void addColumn(Display display, OMModel model) throws Exception {
		IDatabaseManager manager = MireMexWorkspace.getGlobalContext().getDatabaseManager();
		try (Statement statement = manager.getConnection(model).createStatement()) {
			statement.execute("CREATE TABLE ORDERS (AL_ID INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY)");
		}
		ALDB.om(manager).syncDatabaseToOM(model);
		OMDatabaseTable orders = model.getDatabase().getTables().stream().filter(t -> t.getName().equalsIgnoreCase("orders")).findFirst()
				.orElseThrow();
		show(display, orders);
		SQLTableEditor editor = editors(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()).stream()
				.filter(e -> e.getTableEditorInput().getElement() == orders).findFirst().orElseThrow();
		Button add = button(editor.getSite().getShell(), Labels.addColumn);
		lines.add("add-column offered " + (add == null ? "none" : add.getText()));
		if (add == null)
			return;
		add.notifyListeners(SWT.Selection, new Event());
		wait(display, 500);
		lines.add("add-column shown " + editor.getStructure().getColumnNames() + " table " + names(orders.getColumns()) + " offered "
				+ !add.isDisposed() + " title " + editor.getPartName());
		ElementsTry.screenshotOfScreen(editor.getSite().getShell(), report.resolveSibling("add-column.png"));
	}

	/**
	 * In the trucks editor the user clicks the capacity of the last truck, shift-clicks that of the
	 * new-record row below it, copies 40 and pastes it with Ctrl+V into both, then undoes it with
	 * Ctrl+Z (paste.done, paste.undone: the rows the editor shows).
	 */
	private void pasteAndUndo(Display display, OMModel model) throws Exception {
		OMDatabaseTable trucks = model.getDatabase().getTables().stream().filter(t -> t.getName().equals("trucks")).findFirst().orElseThrow();
		SQLTableEditor editor = editors(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()).stream()
				.filter(e -> e.getTableEditorInput().getElement() == trucks).findFirst().orElseThrow();
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editor);
		// the grid's classes are not among the packages the program's bundle exports, so its methods are called by name
		Control table = (Control) editor.getClass().getMethod("getNatTable").invoke(editor);
		// the grid takes a click as such once a double click can no longer follow
		click(table, 2, 1, SWT.NONE);
		wait(display, 500);
		click(table, 2, 2, SWT.SHIFT);
		wait(display, 500);
		Clipboard clipboard = new Clipboard(display);
		clipboard.setContents(new Object[] { "40" }, new Transfer[] { TextTransfer.getInstance() });
		key(table, 'v');
		wait(display, 500);
		clipboard.dispose();
		lines.add("paste.done" + rows(editor));
		key(table, 'z');
		wait(display, 500);
		lines.add("paste.undone" + rows(editor));
	}

	/** A left click, with the keys held, on the table's cell of the column and row indexes, found where the grid shows it. */
	private static void click(Control table, int column, int row, int keys) throws Exception {
		Event event = new Event();
		event.button = 1;
		event.stateMask = keys;
		event.x = cell(table, "Column", "X", "Width", column);
		event.y = cell(table, "Row", "Y", "Height", row);
		table.notifyListeners(SWT.MouseDown, event);
		table.notifyListeners(SWT.MouseUp, event);
	}

	/** The middle, on the axis, of the grid's first position past the headers whose index is the one given. */
	private static int cell(Control table, String axis, String coordinate, String size, int index) throws Exception {
		int count = (Integer) table.getClass().getMethod("get" + axis + "Count").invoke(table);
		for (int position = 1; position < count; position++)
			if ((Integer) table.getClass().getMethod("get" + axis + "IndexByPosition", int.class).invoke(table, position) == index)
				return (Integer) table.getClass().getMethod("getStart" + coordinate + "Of" + axis + "Position", int.class).invoke(table, position)
						+ (Integer) table.getClass().getMethod("get" + axis + size + "ByPosition", int.class).invoke(table, position) / 2;
		throw new IllegalStateException(axis + " " + index + " not shown");
	}

	/** Ctrl and the letter, pressed on the table. */
	private static void key(Control table, char letter) {
		Event event = new Event();
		event.character = letter;
		event.keyCode = letter;
		event.stateMask = SWT.MOD1;
		table.notifyListeners(SWT.KeyDown, event);
		table.notifyListeners(SWT.KeyUp, event);
	}

	/** The button with the text among the control's children, at any depth, or null. */
	private static Button button(Control control, String text) {
		if (control instanceof Button button && text.equals(button.getText()) && !button.isDisposed())
			return button;
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the table editor on the table and notes the columns and rows it shows. */
	private void show(Display display, OMAbstractDatabaseTable<?> table) {
		EditorUtils.openDatabaseTableEditor(table);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		for (SQLTableEditor editor : editors(page)) {
			if (editor.getTableEditorInput().getElement() != table)
				continue;
			page.activate(editor);
			wait(display, 500);
			lines.add("editor " + table.getName() + " " + editor.getStructure().getColumnNames() + rows(editor));
		}
	}

	/** The values of each row the editor shows, a space before each. */
	private static String rows(SQLTableEditor editor) {
		StringBuilder shown = new StringBuilder();
		for (RowRecord row : editor.getData()) {
			List<Object> values = new ArrayList<>();
			for (int c = 0; c < editor.getStructure().getColumnCount(); c++)
				values.add(row.getValue(c));
			shown.append(' ').append(values);
		}
		return shown.toString();
	}

	private static List<SQLTableEditor> editors(IWorkbenchPage page) {
		List<SQLTableEditor> editors = new ArrayList<>();
		for (IEditorReference reference : page.getEditorReferences())
			if (reference.getEditor(true) instanceof SQLTableEditor editor)
				editors.add(editor);
		return editors;
	}

	private static String names(java.util.Collection<? extends OMAbstractModelElement> elements) {
		return elements.stream().map(OMAbstractModelElement::getName).collect(Collectors.toList()).toString();
	}

	private static void wait(Display display, long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;)
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {
				});
				display.sleep();
			}
	}
}
