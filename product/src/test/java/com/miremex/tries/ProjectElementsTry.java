package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DatabaseTableSelectionPanel;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ModelElementFactory;
import com.miremex.ui.ModelLimitChecker;
import com.miremex.ui.NewAgentWizard;
import com.miremex.ui.NewDimensionWizard;
import com.miremex.ui.PopulationDatabasePage;
import com.miremex.ui.TableImportController;
import com.miremex.ui.TableWizardType;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.projectelements: it starts
 * the workbench behind the licence check as ModelTry does, makes a model with the New Model wizard
 * (Finish) and, as the New menu's wizards do on Finish, an options list Size (SMALL, LARGE), a Java
 * class Order, a second agent type Truck, a library and an empty database table. Each is selected as
 * in the Projects tree and edited in the Properties view as a user would: an option added by the
 * options table's add button (undone, added again) and renamed in its cell, the click activating the
 * view (a keyword refused, undone), which a parameter of Main takes as its type and value; the class's text; the run configuration's
 * top-level agent Truck (a negative memory refused, the memory typed undone); the library's version
 * (a word refused, undone); the table's export (a keyword name refused, undone) and its name; the New
 * Agent wizard opened with the table and cancelled (the icon of its table list released); in the New
 * Dimension wizard's values a name refused in a row (no Java name), then the row's own name typed in
 * another row (refused too), and the row removed, its value taken by another row; then Build, the database's class among what it generates. One line an
 * event in the file its last argument names, and a picture of the run configuration's page beside it (project-properties.png).
 */
public class ProjectElementsTry implements IApplication {

	final List<String> lines = new ArrayList<>();
	/** Whether the open dialogs are answered (wizards finished as they open); a try that plays a wizard's pages itself turns it off meanwhile. */
	boolean answering = true;

	PropertySheetPage sheet;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Path report = Path.of(args[args.length - 1]);
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", listener.getLocalPort());
		// the professional edition, as ModelTry applies it before the workbench starts
		LicenseManager.setEdition(74);
		EditionConfig.apply(EditionConfig.PROFESSIONAL);
		Display display = PlatformUI.createDisplay();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				if (answering)
					WorkbenchTry.answerDialogs(display, lines::add);
			}
		});
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.miremex.perspectives.ModelPerspective";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return WorkbenchTry.behindTheActionBar(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					try {
						edit(workbench, report);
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

	void edit(IWorkbench workbench, Path report) throws Exception {
		// what reading a valid licence ends with (LicenseManager.readLicense)
		LicenseManager.applyLogMode(0);
		Path folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", folder.resolve("models").toString());
		NewModelAction.createNewModel();
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		// the Properties view follows the part the user works in, here the palette the New Model
		// wizard showed (the Projects tree standing in for it)
		page.showView(IPageLayout.ID_PROP_SHEET);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		dispatch();
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);

		// New Options List: the wizard's Finish makes the list of the options typed, its action adds it
		OMOptionsList sizes = ElementCreator.create(OMOptionsList.class);
		sizes.setName("Size");
		for (String name : List.of("SMALL", "LARGE")) {
			OMOption option = OM8.newAME(OMOption.class, sizes);
			option.setName(name);
			sizes.addModelElement(option);
		}
		create(model, sizes);
		select(page, sizes);
		press("Options:", 0);
		String added = names(sizes.getOptions());
		new UndoAction().run();
		lines.add("options " + labels() + " added " + added + " undone " + names(sizes.getOptions()));
		press("Options:", 0);
		lines.add("options.table " + rows((Table) ((Composite) next("Options:")).getChildren()[0]));
		// a click in the table activates the Properties view; the name typed in the cell renames the option
		cell("Options:", 2, "MEDIUM");
		String renamed = names(sizes.getOptions());
		cell("Options:", 0, "class");
		String refused = names(sizes.getOptions());
		new UndoAction().run();
		lines.add("options.cells renamed " + renamed + " refused class " + refused + " undone " + names(sizes.getOptions()));
		Parameter size = (Parameter) ElementCreator.createElement(Parameter.class, main);
		size.setName("size");
		size.setType("Size");
		size.setDefaultValue(new CodeValue("Size.option"));
		create(main, size);

		// New Java Class: the wizard's Finish makes the class, its action adds it
		AbstractModelElement order = (AbstractModelElement) ModelElementFactory.createJavaClass("Order", null, false, List.of(), false, false);
		create(model, order);
		select(page, order);
		type("Text:", "public class Order {\n\tint quantity = 3;\n}");
		String typed = (String) ModelUtilities.getPropertyValue(order, "Text");
		type("Name:", "int");
		boolean marked = text("Name:").getToolTipText() != null;
		new UndoAction().run();
		lines.add("java " + labels() + " text " + typed.contains("quantity") + " refused name " + order.getName() + " marked " + marked
				+ " undone " + !((String) ModelUtilities.getPropertyValue(order, "Text")).contains("quantity"));
		type("Text:", typed);

		// the run configuration the New Model wizard made, given a second agent type
		OMActiveObjectClass truck = ElementCreator.create(OMActiveObjectClass.class, model);
		truck.setName("Truck");
		create(model, truck);
		select(page, model.getRunConfiguration());
		Combo agent = (Combo) next("Top-level agent:");
		String before = agent.getText();
		agent.select(agent.indexOf("Truck"));
		agent.notifyListeners(SWT.Selection, new Event());
		type("Maximum available memory (MB):", "-1");
		marked = text("Maximum available memory (MB):").getToolTipText() != null;
		type("Maximum available memory (MB):", "1024");
		int memory = model.getRunConfiguration().getMaximumMemory();
		new UndoAction().run();
		lines.add("run " + labels() + " agent " + before + " > " + model.getRunConfiguration().getActiveObjectClass().getName() + " memory refused -1 "
				+ marked + " typed " + memory + " undone " + model.getRunConfiguration().getMaximumMemory());

		// New Library: the wizard's Finish makes the library, its action adds it
		OMLibrary library = ElementCreator.create(OMLibrary.class);
		library.setName(model.getFreeElementName("MyLibrary"));
		create(model, library);
		select(page, library);
		type("Major version:", "2");
		type("Minor version:", "two");
		String versions = library.getVersionMajor() + "." + library.getVersionMinor();
		new UndoAction().run();
		lines.add("library " + labels() + " typed " + versions + " undone " + library.getVersionMajor());

		// New Database Table: the wizard's first page chooses an empty table, and Finish runs the controller
		TableImportController wizard = new TableImportController(model, null, null);
		try {
			wizard.setImportMode(TableWizardType.EMPTY_TABLE);
			wizard.execute();
		} finally {
			wizard.reset();
		}
		OMDatabaseTable table = wizard.getCreatedTable();
		select(page, table);
		Button export = (Button) next("Export to Excel at the end of the run:");
		export.setSelection(true);
		export.notifyListeners(SWT.Selection, new Event());
		boolean exported = table.isAutoExport();
		String name = table.getName();
		type("Name:", "int");
		new UndoAction().run();
		lines.add("table " + labels() + " export " + exported + " refused name " + name.equals(table.getName()) + " undone " + table.isAutoExport());
		// the wizard's default name is a hidden text: the user names the table
		type("Name:", "orders");
		lines.add("table.named " + table.getName());
		// New Agent (as AgentsTry opens it) with the table in the model: its database page offers
		// the table in a list whose entries carry an icon, released when the user cancels
		answering = false;
		NewAgentWizard agentWizard = new NewAgentWizard(model, null, ModelLimitChecker.getInstance().getPrefix());
		WizardDialog agentDialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), agentWizard);
		agentDialog.setBlockOnOpen(false);
		agentDialog.open();
		Field tableCombo = DatabaseTableSelectionPanel.class.getDeclaredField("tableCombo");
		tableCombo.setAccessible(true);
		ComboViewer tables = (ComboViewer) tableCombo.get(List.of(agentWizard.getPages()).stream().filter(PopulationDatabasePage.class::isInstance).findFirst().orElseThrow().getControl());
		Image icon = ((ILabelProvider) tables.getLabelProvider()).getImage(table);
		List<String> offered = List.of(tables.getCombo().getItems());
		agentDialog.close();
		lines.add("agent.database tables " + offered + " icon released " + icon.isDisposed());
		answering = true;

		// New Dimension (as NewDimensionAction opens it): the user names its values in the wizard's
		// table, a click on a name cell opening its editor and the next click closing it; a name
		// that is no Java name is refused, and so is a name another row holds
		answering = false;
		NewDimensionWizard dimensionWizard = new NewDimensionWizard(model, null);
		dimensionWizard.setName(model.getFreeElementName(DefaultNames.dimension));
		WizardDialog dimensionDialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), dimensionWizard);
		dimensionDialog.setBlockOnOpen(false);
		dimensionDialog.open();
		Table valueRows = table(dimensionDialog.getCurrentPage().getControl());
		dispatch();
		ElementsTry.cell(valueRows, 0, 0, "red");
		dispatch();
		ElementsTry.cell(valueRows, 0, 0, "2x");
		dispatch();
		ElementsTry.cell(valueRows, 1, 0, "red");
		String kept = valueRows.getItem(0).getText(0);
		List.of(valueRows.getChildren()).stream().filter(Text.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.FocusOut, new Event());
		lines.add("dimension kept " + kept + " rows " + rows(valueRows));
		// the user removes the row red with its remove button, then types red's value in a row
		String redValue = valueRows.getItem(0).getText(1);
		valueRows.setSelection(0);
		List.of(valueRows.getParent().getChildren()).stream().filter(Button.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.MouseDown, new Event());
		ElementsTry.cell(valueRows, 0, 1, redValue);
		String refusal = dimensionDialog.getCurrentPage().getErrorMessage();
		List.of(valueRows.getChildren()).stream().filter(Text.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.FocusOut, new Event());
		lines.add("dimension removed red, value " + redValue + " refused " + (refusal != null));
		// a name that is no Java name stays refused while the user types a value in a named row
		ElementsTry.cell(valueRows, 0, 0, "blue");
		List.of(valueRows.getChildren()).stream().filter(Text.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.FocusOut, new Event());
		List.of(valueRows.getParent().getParent().getChildren()).stream().filter(Text.class::isInstance).map(Text.class::cast).findFirst().orElseThrow().setText("2nd");
		ElementsTry.cell(valueRows, 0, 1, "9");
		String valueTyped = "finish " + dimensionWizard.canFinish() + " refused " + (dimensionDialog.getCurrentPage().getErrorMessage() != null);
		List.of(valueRows.getChildren()).stream().filter(Text.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.FocusOut, new Event());
		valueTyped += " kept " + valueRows.getItem(0).getText(1);
		List.of(valueRows.getParent().getParent().getChildren()).stream().filter(child -> child instanceof Button && (child.getStyle() & SWT.RADIO) != 0).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
		lines.add("dimension named 2nd, a value typed: " + valueTyped + ", its kind clicked: finish " + dimensionWizard.canFinish() + " refused " + (dimensionDialog.getCurrentPage().getErrorMessage() != null));
		dimensionDialog.close();
		answering = true;

		// Build: the model holding the table generates its database's class, DBDescriptor
		build(model);
		lines.add("database class DBDescriptor.java "
				+ ModelWorkSupport.findSourceFileByClassName(ModelWorkSupport.getBuildSourceManager(model), "DBDescriptor").exists());

		// the user works in the palette again (the Projects tree standing in for it), whose page the Properties view shows
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		dispatch();
		select(page, model.getRunConfiguration());
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("project-properties.png"));
	}

	private static void create(OMAbstractModelElement container, OMAbstractModelElement element) {
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand((com.miremex.objectmodel.elements.IContainer) container, element));
	}

	/**
	 * The user selects the element in the Projects tree: the Properties view's page gets the tree's
	 * selection (the tree itself stops at its own licence read, as WorkbenchTry -behindActionBar
	 * shows, so the try's perspective leaves it out).
	 */
	void select(IWorkbenchPage page, Object element) {
		sheet.selectionChanged(null, new StructuredSelection(element));
		dispatch();
	}

	/** Runs the UI's pending events; a failing one is left to the log, as the workbench's own loop leaves it (ModelTry.waitFor). */
	static void dispatch() {
		for (boolean more = true; more;) {
			try {
				more = Display.getCurrent().readAndDispatch();
			} catch (RuntimeException e) {
				System.out.println("try: event failed " + e);
			}
		}
	}

	/** Model > Build: the build job on the model, then the errors it marked. */
	void build(OMModel model) throws Exception {
		BuildJob.build(model, new NullProgressMonitor());
		List<String> errors = new ArrayList<>();
		for (IMarker marker : ModelWorkSupport.getBuildEclipseProject(model).findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
			if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
				errors.add(marker.getAttribute(IMarker.MESSAGE, ""));
		lines.add("build errors " + errors.size() + " hasErrors " + ModelUtilities.hasErrors(model, true)
				+ errors.stream().limit(3).map(e -> " | " + e).collect(Collectors.joining()));
	}

	String labels() {
		List<String> labels = new ArrayList<>();
		labels(sheet.getControl(), labels);
		return labels.toString();
	}

	private static void labels(Control control, List<String> labels) {
		if (control instanceof org.eclipse.swt.widgets.Label label && label.getText().endsWith(":") && label.getVisible())
			labels.add(label.getText().substring(0, label.getText().length() - 1));
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				labels(child, labels);
	}

	Control next(String label) {
		return next(sheet.getControl(), label);
	}

	private static Control next(Control parent, String label) {
		if (parent instanceof Composite composite) {
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof org.eclipse.swt.widgets.Label text && label.equals(text.getText()))
					return children[i + 1];
				Control found = next(children[i], label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	Text text(String label) {
		Control editor = next(label);
		return editor instanceof Text text ? text : (Text) ((Composite) editor).getChildren()[0];
	}

	void type(String label, String value) {
		Text text = text(label);
		text.setText(value);
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** The user presses a button of a table's tool bar (the first adds a row). */
	private void press(String label, int button) {
		((Composite) ((Composite) next(label)).getChildren()[1]).getChildren()[button].notifyListeners(SWT.Selection, new Event());
	}

	/** The user clicks a cell of the table's first column, types a text into its editor and presses Enter. */
	private void cell(String label, int row, String value) {
		dispatch();
		ElementsTry.cell((Table) ((Composite) next(label)).getChildren()[0], row, 0, value);
		dispatch();
	}

	/** The first table in the control, depth first. */
	private static Table table(Control control) {
		if (control instanceof Table table)
			return table;
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				if (table(child) != null)
					return table(child);
		return null;
	}

	private static String rows(Table table) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < table.getItemCount(); i++)
			rows.add(table.getItem(i).getText(0));
		return rows.toString();
	}

	private static String names(List<? extends OMAbstractModelElement> elements) {
		return elements.stream().map(OMAbstractModelElement::getName).collect(Collectors.toList()).toString();
	}
}
