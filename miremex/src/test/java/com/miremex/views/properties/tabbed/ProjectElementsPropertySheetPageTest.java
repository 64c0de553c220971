package com.miremex.views.properties.tabbed;

import static com.miremex.views.properties.tabbed.PropertySheetPageTest.agentType;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.cell;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.choose;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.next;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.page;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.press;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.text;
import static com.miremex.views.properties.tabbed.PropertySheetPageTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ModelElementFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The elements of the Projects tree beside the agent types, as their wizards and the New Model
 * wizard make them, show their own properties in the Properties view: an options list its options
 * in a table, a Java class its text, the run configuration its top-level agent (by name) and run
 * settings, a library its package, provider, version and icon, a database table its export, log,
 * import and caching flags.
 */
class ProjectElementsPropertySheetPageTest {

	@Test
	void eachElementOfTheProjectsTreeShowsItsOwnProperties() {
		OMActiveObjectClass main = agentType("elements");
		OMModel model = main.getModel();
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		OMOptionsList sizes = optionsList(model, "Size", "SMALL", "LARGE");
		assertEquals(List.of("Name:", "Options:"), shown(page, sizes));
		Table options = (Table) ((Composite) next(page.getControl(), "Options:")).getChildren()[0];
		assertEquals(List.of("SMALL", "LARGE"), List.of(options.getItem(0).getText(), options.getItem(1).getText()));
		AbstractModelElement javaClass = (AbstractModelElement) ModelElementFactory.createJavaClass("Order", null, false, List.of(), false, false);
		create(model, javaClass);
		assertEquals(List.of("Name:", "Text:"), shown(page, javaClass));
		assertEquals(((Text) next(page.getControl(), "Text:")).getText(), ModelUtilities.getPropertyValue(javaClass, "Text"));
		// its model time is the experiments' (ModelTimeProperties), shown as theirs
		RunConfiguration run = runConfiguration(model);
		List<String> settings = List.of("Name:", "Top-level agent:", "Load top-level agent from snapshot:", "Maximum available memory (MB):",
				"Java machine arguments:", "Execution mode:", "Real time scale:", "Enable zoom and panning:", "Enable developer panel:",
				"Show developer panel on start:", "Never stop:");
		assertEquals(settings, shown(page, run).stream().filter(settings::contains).toList());
		assertEquals(List.of(main.getName()), List.of(((Combo) next(page.getControl(), "Top-level agent:")).getItems()));
		assertEquals(List.of(main.getName(), "512"), List.of(((Combo) next(page.getControl(), "Top-level agent:")).getText(),
				text(next(page.getControl(), "Maximum available memory (MB):")).getText()));
		OMLibrary library = ElementCreator.create(OMLibrary.class);
		create(model, (AbstractModelElement) library);
		assertEquals(List.of("Name:", "Java package:", "Provider:", "Major version:", "Minor version:", "Build:", "Icon:", "Developer mode:"),
				shown(page, library));
		assertEquals("elements", text(next(page.getControl(), "Java package:")).getText());
		DatabaseTable orders = new DatabaseTable("orders");
		model.getDatabase().addModelElement(orders);
		assertEquals(List.of("Name:", "Export to Excel at the end of the run:", "Logging:", "Import from the model database on start:", "Cached in memory:"),
				shown(page, orders));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * For each element a value typed or chosen changes it and Undo restores it; a wrong value (an
	 * option or a table named by a Java keyword, a negative memory, a version that is no number) is
	 * refused and the element keeps its value.
	 */
	@Test
	void aValueSetOnEachElementIsUndoneAndAWrongOneIsRefused() {
		OMActiveObjectClass main = agentType("edits");
		OMModel model = main.getModel();
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		OMOptionsList sizes = optionsList(model, "Size", "SMALL");
		page.selectionChanged(null, new StructuredSelection(sizes));
		press(next(page.getControl(), "Options:"), 0);
		cell(next(page.getControl(), "Options:"), 1, 0, "LARGE");
		cell(next(page.getControl(), "Options:"), 0, 0, "class");
		assertEquals(List.of("SMALL", "LARGE"), names(sizes));
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of("SMALL"), names(sizes));
		RunConfiguration run = runConfiguration(model);
		OMActiveObjectClass truck = ElementCreator.create(OMActiveObjectClass.class, model);
		create(model, (AbstractModelElement) truck);
		page.selectionChanged(null, new StructuredSelection(run));
		choose(next(page.getControl(), "Top-level agent:"), truck.getName());
		assertEquals(truck, run.getActiveObjectClass());
		Text memory = text(next(page.getControl(), "Maximum available memory (MB):"));
		type(memory, "-1");
		assertEquals(512, run.getMaximumMemory());
		assertNotNull(memory.getToolTipText(), "marked as refused");
		Button snapshot = (Button) next(page.getControl(), "Load top-level agent from snapshot:");
		snapshot.setSelection(true);
		snapshot.notifyListeners(SWT.Selection, new Event());
		assertEquals(true, next(page.getControl(), "Snapshot file:").getVisible());
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(main, run.getActiveObjectClass());
		OMLibrary library = ElementCreator.create(OMLibrary.class);
		create(model, (AbstractModelElement) library);
		page.selectionChanged(null, new StructuredSelection(library));
		type(text(next(page.getControl(), "Major version:")), "2");
		type(text(next(page.getControl(), "Minor version:")), "two");
		assertEquals(List.of(2, 0), List.of(library.getVersionMajor(), library.getVersionMinor()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(0, library.getVersionMajor());
		DatabaseTable orders = new DatabaseTable("orders");
		model.getDatabase().addModelElement(orders);
		page.selectionChanged(null, new StructuredSelection(orders));
		Button export = (Button) next(page.getControl(), "Export to Excel at the end of the run:");
		export.setSelection(true);
		export.notifyListeners(SWT.Selection, new Event());
		type(text(next(page.getControl(), "Name:")), "int");
		assertEquals(List.of(true, "orders"), List.of(orders.isAutoExport(), orders.getName()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(false, orders.isAutoExport());
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}

	/**
	 * An option's name typed in its cell while another part is active: the click activates the
	 * Properties view, whose page the workbench focuses as the cell's editor takes the focus; the
	 * editor keeps it and the name typed renames the option.
	 */
	@Test
	void aCellClickedWhileTheViewIsInactiveKeepsItsEditor() {
		OMActiveObjectClass main = agentType("focus");
		Shell shell = new Shell(Display.getDefault());
		PropertySheetPage page = page(shell);
		OMOptionsList sizes = optionsList(main.getModel(), "Size", "SMALL");
		page.selectionChanged(null, new StructuredSelection(sizes));
		// the workbench activates the view as the focus enters it from outside, and focuses its page
		// book (the page's control, its child) and its page
		Listener activation = new Listener() {
			@Override
			public void handleEvent(Event event) {
				for (Control control = (Control) event.widget; control != null; control = control.getParent()) {
					if (control == page.getControl()) {
						shell.getDisplay().removeFilter(SWT.FocusIn, this);
						page.getControl().setFocus();
						page.setFocus();
						return;
					}
				}
			}
		};
		shell.getDisplay().addFilter(SWT.FocusIn, activation);
		cell(next(page.getControl(), "Options:"), 0, 0, "MEDIUM");
		shell.getDisplay().removeFilter(SWT.FocusIn, activation);
		assertEquals(List.of("MEDIUM"), names(sizes));
		page.dispose();
		shell.dispose();
		MireMexWorkspace.getGlobalContext().disposeFakeModel(main.getModel());
	}

	/** An options list as the New Options List wizard makes it, added by its create command. */
	private static OMOptionsList optionsList(OMModel model, String name, String... options) {
		OMOptionsList list = ElementCreator.create(OMOptionsList.class);
		list.setName(name);
		for (String option : options) {
			OMOption made = OM8.newAME(OMOption.class, list);
			made.setName(option);
			list.addModelElement(made);
		}
		create(model, (AbstractModelElement) list);
		return list;
	}

	/** The run configuration as the New Model wizard makes it: running the model's agent type. */
	private static RunConfiguration runConfiguration(OMModel model) {
		RunConfiguration run = ElementCreator.create(RunConfiguration.class);
		ModelUtilities.setupNewRC(model, run);
		model.addModelElement(run);
		return run;
	}

	private static void create(OMModel model, AbstractModelElement element) {
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, element));
	}

	private static List<String> names(OMOptionsList list) {
		return list.getOptions().stream().map(OMOption::getName).toList();
	}

	/** the labels shown on the element's page */
	private static List<String> shown(PropertySheetPage page, Object element) {
		page.selectionChanged(null, new StructuredSelection(element));
		List<String> labels = new ArrayList<>();
		labels(page.getControl(), labels);
		return labels;
	}

	private static void labels(Control control, List<String> labels) {
		if (control instanceof Label label && label.getText().endsWith(":") && label.getVisible()) {
			labels.add(label.getText());
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				labels(child, labels);
			}
		}
	}
}
