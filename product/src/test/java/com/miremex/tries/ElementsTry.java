package com.miremex.tries;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.graphicaleditor.tools.ConnectionCreationTool;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.ToggleConfirmDialog;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.viewers.StructuredSelection;
import com.miremex.actions.convert.ConvertTableFunctionToScheduleAction;
import com.miremex.actions.templates.ApplyTemplateAction;
import com.miremex.actions.templates.SaveAsTemplateAction;
import com.miremex.actions.edit.InvertDecisionAction;
import com.miremex.actions.edit.LayoutDecisionActions;
import com.miremex.actions.edit.RedoAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageUnitsDefinitionTypeEnum;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.PathCreationTool;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.templates.SaveTemplateDialog;
import com.miremex.ui.EditionConfig;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.search.SearchResultEntry;
import com.miremex.search.view.SearchView;
import com.miremex.ui.ActionLabels;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.elements: behind the licence
 * check, as EditorTry does, it opens the graphical editor's canvas on an agent type built in the object
 * model and plays the user's part with the editor's tools and context menu: draws a path between two
 * nodes and clicks it, draws states and reads their name labels, converts a table function to a
 * schedule, saves a rectangle's look as a template and applies it to another rectangle. It writes one
 * line a step to the file named by its last argument, and a picture of the canvas beside it (.png).
 */
public class ElementsTry implements IApplication {

	private final List<String> lines = new ArrayList<>();
	private OMActiveObjectClass agent;
	private FigureCanvasViewer viewer;
	private ToolManager toolManager;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		java.nio.file.Path report = java.nio.file.Path.of(args[args.length - 1]);
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.miremex.tries.empty";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					try {
						edit(workbench.getActiveWorkbenchWindow(), report);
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
			Files.write(report, lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}

	private void edit(IWorkbenchWindow window, java.nio.file.Path report) throws Exception {
		// what the program's start sets behind its edition check (MireMexApplication): the serializer of
		// the template files writes the edition's product
		EditionConfig.apply(EditionConfig.PROFESSIONAL);
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", report.getParent().toString());
		agent = EditorTry.tiedModel("Yard", "yard");
		OMModel model = agent.getModel();
		openCanvas(window.getShell());

		path();
		states();
		convert();
		template();
		decision();
		search(window, model, report);
		properties(window, report);
		screenshot(viewer.getFigureCanvas(), report.resolveSibling(report.getFileName() + ".png"));
	}

	/** A path drawn between two nodes shows in the network's colour, and a click on it selects it. */
	private void path() {
		create(new CreationTool(RectangleNode.class), 40, 40, 100, 100);
		create(new CreationTool(RectangleNode.class), 300, 40, 360, 100);
		toolManager.setActiveTool(new PathCreationTool(Path.class));
		click(100, 70);
		mouse(SWT.MouseMove, 300, 70, 0);
		click(300, 70);
		OMPath path = last(OMPath.class);
		toolManager.setDefaultTool();
		viewer.setSelectionEmpty(true);
		click(200, 71);
		lines.add("path.drawn " + Integer.toHexString(path.getLineColor()) + " selected " + names(viewer.getSelectedElements()));
	}

	/** States are drawn with their names: each has a shown label, its text measured and placed inside the state. */
	private void states() {
		OMAbstractModelElement idle = create(new CreationTool(State.class), 40, 160, 140, 200);
		OMAbstractModelElement busy = create(new CreationTool(State.class), 240, 160, 340, 200);
		toolManager.setDefaultTool();
		lines.add("states.labels " + label((State) idle) + "; " + label((State) busy));
	}

	private String label(State state) {
		AbstractFigure figure = viewer.getFigureManager().getFigureByModelElement(state.getLabel());
		AbstractFigure stateFigure = viewer.getFigureManager().getFigureByModelElement(state);
		return state.getName() + " shown " + state.isShowLabel() + " drawn inside "
				+ (figure != null && figure.isVisible() && stateFigure.getBounds().contains(figure.getBounds().getCenter()));
	}

	/** The context menu converts a table function with the user's points to a schedule in its place. */
	private void convert() {
		OMTableFunction function = create(new CreationTool(TableFunction.class), 60, 260, 60, 260);
		List<OMTableFunctionValue> points = new ArrayList<>();
		points.add(new TableFunctionValue(1.0, 10.0));
		points.add(new TableFunctionValue(3.0, 30.0));
		points.add(new TableFunctionValue(4.0, 5.0));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(function, "Values", points));
		toolManager.setDefaultTool();
		viewer.setSelectionToElement(function, true);
		menu(ConvertTableFunctionToScheduleAction.class);
		OMSchedule schedule = last(OMSchedule.class);
		StringBuilder intervals = new StringBuilder();
		for (OMInterval interval : schedule.getIntervals())
			intervals.append(' ').append(interval.getStart()).append('-').append(interval.getEnd()).append('=').append(interval.getValue());
		lines.add("convert.schedule " + schedule.getName() + intervals + " label " + (schedule.getLabel() != null)
				+ " function left " + agent.getChildren().contains(function));
	}

	/**
	 * Save as template of the context menu, its dialog answered with OK, keeps the changed fill colour
	 * and line width of one rectangle; the template the menu then offers gives them to another.
	 */
	private void template() {
		Rectangle red = create(new CreationTool(Rectangle.class), 420, 160, 500, 220);
		Rectangle plain = create(new CreationTool(Rectangle.class), 420, 260, 500, 320);
		toolManager.setDefaultTool();
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(red, "Fill Color", 0xFFFF0000));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(red, "Line Width", 3.0));
		viewer.setSelectionToElement(red, true);
		Display display = viewer.getFigureCanvas().getDisplay();
		display.timerExec(500, () -> pressOk(display));
		menu(SaveAsTemplateAction.class);
		viewer.setSelectionToElement(plain, true);
		menu(ApplyTemplateAction.class);
		lines.add("template.applied " + Integer.toHexString(plain.getFillColor()) + " " + plain.getLineWidth());
		MireMexWorkspace.getCommandStack().undo();
		lines.add("template.undone " + plain.getFillColor() + " " + plain.getLineWidth());
		MireMexWorkspace.getCommandStack().redo();
	}

	/**
	 * Invert of a decision's context menu swaps its branches' sides, and a layout of its submenu
	 * lays them out again: the decision's figure is drawn again each time.
	 */
	private void decision() throws Exception {
		Decision decision = drop(Decision.class, 580, 40);
		viewer.setSelectionToElement(decision, true);
		int inverted = updates(List.of(decision), () -> menu(InvertDecisionAction.class));
		int turned = decision.getAppearance();
		int laidOut = updates(List.of(decision), () -> menu(LayoutDecisionActions.LayoutAction.class));
		lines.add("decision.inverted " + turned + " drawn " + inverted + "; laid out " + decision.getAppearance() + " drawn " + laidOut);
	}

	/**
	 * The Search view lists the uses of a parameter's name in the open models' names and code, and
	 * choosing one tells the view's listeners: the editor's listener (here the canvas's, as
	 * ActiveObjectClassEditor's selects it) selects the element.
	 */
	private void search(IWorkbenchWindow window, OMModel model, java.nio.file.Path report) throws Exception {
		OMParameter rate = create(new CreationTool(Parameter.class), 60, 340, 60, 340);
		OMPlainVariable queue = create(new CreationTool(PlainVariable.class), 200, 340, 200, 340);
		toolManager.setDefaultTool();
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(rate, "Name", "arrivalRate"));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(queue, "Initial Value", new CodeValue("arrivalRate * 2")));
		// the try's model stands for a model opened in the workspace: it is listed among the open
		// models as opening it lists it (opening stops where a read licence sets the source manager)
		Field models = WorkspaceContext.class.getDeclaredField("models");
		models.setAccessible(true);
		@SuppressWarnings("unchecked")
		Collection<OMModel> open = (Collection<OMModel>) models.get(MireMexWorkspace.getGlobalContext());
		open.add(model);
		try {
			window.getWorkbench().getIntroManager().closeIntro(window.getWorkbench().getIntroManager().getIntro());
			SearchView view = (SearchView) window.getActivePage().showView("com.miremex.search.view.SearchView");
			while (window.getShell().getDisplay().readAndDispatch()) {
			}
			view.addSelectModelElementListener(selection -> {
				if (selection.getFirstElement() instanceof SearchResultEntry entry)
					viewer.setSelectionToElement(ModelUtilities.getSelectableElement(entry.getElement()), true);
			});
			Composite top = view.getViewer().getControl().getParent();
			Table table = view.getViewer().getTable();
			search(top, "arivalRate"); // a typo first
			lines.add("search.typo " + table.getItemCount());
			search(top, "arrivalrate");
			StringBuilder found = new StringBuilder();
			for (TableItem item : table.getItems())
				found.append(found.length() == 0 ? "" : "; ").append(item.getText());
			lines.add("search.found " + found);
			viewer.setSelectionEmpty(true);
			for (int i = 0; i < table.getItemCount(); i++)
				if (table.getItem(i).getText().contains("Initial Value")) {
					table.setSelection(i);
					table.notifyListeners(SWT.Selection, new Event());
				}
			lines.add("search.chosen " + names(viewer.getSelectedElements()));
			viewer.getFigureCanvas().getShell().setVisible(false);
			screenshotOfScreen(view.getViewer().getControl().getParent(), report.resolveSibling("search.png"));
			viewer.getFigureCanvas().getShell().setVisible(true);
		} finally {
			open.remove(model);
		}
	}

	/**
	 * The Properties view shows the selected element's properties by section: a rectangle's fill
	 * colour is changed there and undone with the program's Undo, a line width out of range is
	 * refused by the program's check of user input; a parameter's default value is set; a rack
	 * storage drawn with its creation tool has editors that show and hide as its entries'
	 * conditions say when its racks are defined by depth instead of by number.
	 */
	private void properties(IWorkbenchWindow window, java.nio.file.Path report) throws Exception {
		Rectangle box = create(new CreationTool(Rectangle.class), 300, 340, 380, 400);
		OMParameter rate = last(OMParameter.class);
		RackStorage rack = create(new CreationTool(RackStorage.class), 420, 360, 540, 440);
		toolManager.setDefaultTool();
		lines.add("properties.rack " + rack.getName() + " on " + rack.getLevel().getName() + " drawn "
				+ (viewer.getFigureManager().getFigureByModelElement(rack) != null));
		IWorkbenchPart active = window.getActivePage().getActivePart();
		window.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		window.getActivePage().activate(active);
		while (window.getShell().getDisplay().readAndDispatch()) {
		}
		// what the editor's selection gives the Properties view (EditorUtils.selectElement)
		EditorUtils.selectElement(box);
		IViewPart sheet = window.getActivePage().findView(IPageLayout.ID_PROP_SHEET);
		PropertySheetPage page = sheet.getAdapter(PropertySheetPage.class);
		Text fill = editor(page, "Fill color:");
		lines.add("properties.rectangle " + titles(page) + " fill '" + fill.getText() + "' width '" + editor(page, "Line width:").getText() + "'");
		type(fill, "#00A000");
		lines.add("properties.fill " + Integer.toHexString(box.getFillColor()));
		new UndoAction().run();
		lines.add("properties.fill-undone " + box.getFillColor() + " '" + fill.getText() + "'");
		Text width = editor(page, "Line width:");
		type(width, "-2");
		lines.add("properties.refused " + box.getLineWidth() + " marked " + (width.getToolTipText() != null));

		EditorUtils.selectElement(rate);
		Text value = editor(page, "Default value:");
		type(value, "12.5");
		lines.add("properties.parameter " + titles(page) + " " + rate.getName() + " = " + rate.getDefaultValue().getCode());

		EditorUtils.selectElement(rack);
		String before = "units " + editor(page, "Number of racks:").isVisible() + " aisle " + editor(page, "Aisle width:").isVisible();
		Combo racks = (Combo) next(page.getControl(), "Racks:");
		racks.select(racks.indexOf(StorageUnitsDefinitionTypeEnum.RACK_DEPTH.toString()));
		racks.notifyListeners(SWT.Selection, new Event());
		lines.add("properties.conditions " + before + "; by depth: units " + editor(page, "Number of racks:").isVisible() + " aisle "
				+ editor(page, "Aisle width:").isVisible() + " " + rack.getUnitsDefinitionType());
		kinds(window, page);
		edits(page);
		refreshes(page);
		linkRedraws(page);
		ModelTry.waitFor(() -> false, 1);
		viewer.getFigureCanvas().getShell().setVisible(false);
		screenshotOfScreen(page.getControl(), report.resolveSibling("properties.png"));
		viewer.getFigureCanvas().getShell().setVisible(true);
	}

	/**
	 * Each kind of the palette's element pages, made as its entry makes it and selected: the kinds
	 * whose page in the Properties view shows properties beyond the name and position, and those
	 * that show none.
	 */
	private void kinds(IWorkbenchWindow window, PropertySheetPage page) throws Exception {
		IWorkbenchPart active = window.getActivePage().getActivePart();
		GEPaletteView palette = (GEPaletteView) window.getActivePage().showView("com.miremex.views.palette.GEPaletteView");
		window.getActivePage().activate(active);
		java.util.Set<Class<?>> kinds = new java.util.LinkedHashSet<>();
		List<String> none = new ArrayList<>();
		for (PalettePage palettePage : palette.getPages())
			for (IGraphicsItem item : palettePage.getItems())
				if (item instanceof ElementItem<?> entry && entry.getElementClass() != FakeAgent.class && kinds.add(entry.getElementClass())) {
					Object element = ((List<?>) entry.createDragData(palettePage)).get(0);
					page.selectionChanged(null, new StructuredSelection(element));
					if (java.util.Set.of("Name:", "Visible on upper level:", "Show name:", "X:", "Y:").containsAll(labels(page.getControl(), new ArrayList<>())))
						none.add(entry.getElementClass().getSimpleName());
				}
		window.getActivePage().hideView(palette);
		lines.add("properties.kinds " + kinds.size() + " own " + (kinds.size() - none.size()) + " none " + none);
	}

	/**
	 * A slider and a time plot dropped from the palette, an event and a flow its entries make, a
	 * transition drawn between the drawn states, a conveyor and a road drawn with their tools: each selected, a value typed into its Properties view changes it, Undo
	 * takes it back, and a wrong value is refused and marked; the event's trigger chosen as a rate
	 * hides its timeout and shows its rate.
	 */
	private void edits(PropertySheetPage page) throws Exception {
		// an event's drop stops in the canvas's drop tool (no editable is registered for events):
		// it is added as the drop's command adds what the palette entry makes
		com.miremex.objectmodel.elements.graphical.event.Event event = (com.miremex.objectmodel.elements.graphical.event.Event) ((List<?>) GEPaletteView
				.createElementItem(com.miremex.objectmodel.elements.graphical.event.Event.class, new DefaultElementFactory(), null).createDragData(null)).get(0);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(agent, event));
		OMAbstractModelElement slider = drop(Slider.class, 450, 230);
		OMAbstractModelElement plot = drop(TimePlot.class, 20, 230);
		// a flow drawn between two stocks stops in its figure (its valve needs a point on each side
		// of it, the drawn flow has two points): the one its palette entry makes is selected
		OMAbstractModelElement flow = (OMAbstractModelElement) ((List<?>) GEPaletteView.createElementItem(Flow.class, new DefaultElementFactory(), null)
				.createDragData(null)).get(0);
		toolManager.setActiveTool(new ConnectionCreationTool(Transition.class));
		click(90, 180);
		click(290, 180);
		OMAbstractModelElement conveyor = line(Conveyor.class, 420, 290, 600);
		OMAbstractModelElement road = line(Road.class, 420, 320, 600);
		OMAbstractModelElement button = drop(com.miremex.objectmodel.elements.graphical.controls.Button.class, 520, 100);
		OMAbstractModelElement text = drop(com.miremex.objectmodel.elements.graphical.shapes.Text.class, 560, 140);
		OMAbstractModelElement method = drop(com.miremex.objectmodel.elements.graphical.Function.class, 540, 20);
		OMAbstractModelElement points = drop(TableFunction.class, 600, 20);
		edit(event, "Timeout:", "Timeout", "5", "Timeout:", "");
		edit(flow, "Formula:", "Formula", "0.1 * tank", "X:", "1O");
		edit(last(State.class), "Entry action:", "Entry Action", "n++;", "Width:", "-10");
		edit(last(Transition.class), "Timeout:", "Timeout", "2", "Timeout:", "");
		edit(plot, "Time window expression:", "Time Window Expression Code", "50", "Time window expression:", "");
		edit(slider, "Max value:", "Max Value", "10", "Step:", "-1");
		edit(conveyor, "Width:", "Width", "2.5", "Width:", "-1");
		edit(road, "Forward lanes count:", "Forward Lanes Count", "2", "Delimiter width:", "-0.5");
		edit(button, "Action:", "Action Code", "traceln(1);", "X:", "1O");
		edit(last(Rectangle.class), "Fill color code:", "Fill Color Code", "rate > 1 ? red : green", "X:", "1O");
		edit(text, "Font:", "Font", "Dialog 12", "Font:", "Dialog big");
		edit(last(OMSchedule.class), "Repeat time:", "Repeat time", "2", "Repeat time:", "0");
		edit(last(OMParameter.class), "Type:", "Type", "int", "X:", "1O");
		EditorUtils.selectElement(event);
		Combo trigger = (Combo) next(page.getControl(), "Trigger type:");
		trigger.select(trigger.indexOf("rate"));
		trigger.notifyListeners(SWT.Selection, new Event());
		lines.add("properties.event-trigger " + event.getTriggerType() + " timeout shown " + next(page.getControl(), "Timeout:").getVisible()
				+ " rate shown " + next(page.getControl(), "Rate:").getVisible());
		// a route provider its entry makes: its settings, which its RouteProviderProperties holds
		com.miremex.objectmodel.elements.graphical.RouteProvider routes = (com.miremex.objectmodel.elements.graphical.RouteProvider) ((List<?>) GEPaletteView
				.createElementItem(com.miremex.objectmodel.elements.graphical.RouteProvider.class, new DefaultElementFactory(), null).createDragData(null)).get(0);
		page.selectionChanged(null, new StructuredSelection(routes));
		Combo transport = (Combo) next(page.getControl(), "Transport type:");
		transport.select(transport.indexOf("BIKE"));
		transport.notifyListeners(SWT.Selection, new Event());
		Object set = routes.getRouteProviderProperties().getTransportType();
		new UndoAction().run();
		lines.add("properties.route-provider " + set + " undone " + routes.getRouteProviderProperties().getTransportType() + " shown '"
				+ transport.getText() + "'");
		list(method, "Arguments:", 0, "n", "Arguments", null);
		list(points, "Points:", 1, "5", "Values", "five");
		list(last(OMSchedule.class), "Intervals:", 2, "7", "Intervals set", "maybe");
		list(plot, "Data items:", 1, "rate", "Items", "#zz");
		// an image as its entry makes it, added as the drop's command adds it (its drop asks for
		// its files in a file dialog): a file typed, made a resource of the model, undone
		com.miremex.objectmodel.elements.graphical.shapes.Image image = (com.miremex.objectmodel.elements.graphical.shapes.Image) ModelTry
				.made(com.miremex.objectmodel.elements.graphical.shapes.Image.class, 20, 420, agent, new ArrayList<>());
		// the folder of a saved model, which the try's model, never saved, lacks
		agent.getModel().setModelFolder(System.getProperty("java.io.tmpdir"));
		list(image, "Images:", 0, "pics/truck.png", "Images", null);
		int undone = agent.getModel().getResources().size();
		new RedoAction().run();
		lines.add("properties.image-resources undone " + undone + " redone " + image.getImages() + " " + agent.getModel().getResources().stream()
				.map(resource -> resource.getFileName() + " " + (resource == image.getImageResourceRefs().get(0).getElement())).toList());
		// a statechart: an entry point that points at the first drawn state (the agent type's
		// statecharts kept as an opened model's are); an agent link dropped, the statechart checked
		// in its list, undone
		ModelWorkSupport.getFor(agent.getModel()).activateAOC(agent);
		OMAbstractModelElement entry = ModelTry.made(EntryPoint.class, 0, 100, agent, new ArrayList<>());
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(entry, "Connection Target", all().stream()
				.filter(State.class::isInstance).findFirst().get()));
		AgentLink link = drop(AgentLink.class, 620, 420);
		EditorUtils.selectElement(link);
		Table statecharts = (Table) ((Composite) next(page.getControl(), "Statecharts:")).getChildren()[0];
		String shown = rows(statecharts);
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = statecharts.getItem(0);
		statecharts.getItem(0).setChecked(true);
		statecharts.notifyListeners(SWT.Selection, check);
		String checked = link.getStatechartRefs().stream().map(ref -> ref.getElementName() + " " + (ref.getElement() == entry)).toList().toString();
		new UndoAction().run();
		lines.add("properties.link-statecharts " + shown + " checked " + checked + " undone " + link.getStatechartRefs() + " "
				+ statecharts.getItem(0).getChecked());
	}

	/**
	 * Selects the element and edits a list of it in its table: adds a row with the table's first
	 * button, clicks a cell of the last row, types a value and presses Enter, types a wrong value
	 * into the last cell of that row, and undoes the typed value with Undo.
	 */
	private void list(OMAbstractModelElement element, String label, int column, String typed, String property, String wrong) {
		EditorUtils.selectElement(element);
		PropertySheetPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		Composite editor = (Composite) next(page.getControl(), label);
		press(page, label, 0);
		org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) editor.getChildren()[0];
		int row = table.getItemCount() - 1;
		cell(table, row, column, typed);
		String set = rows(table);
		if (wrong != null)
			cell(table, row, table.getColumnCount() - 1, wrong);
		String refused = rows(table);
		new UndoAction().run();
		lines.add("properties.list " + element.getClass().getSimpleName() + " " + set + " refused " + refused.equals(set) + " undone "
				+ rows(table) + " holds " + ((List<?>) new ArrayList<>((java.util.Collection<?>) ModelUtilities.getPropertyValue(element, property))).size());
	}

	/** The user clicks the cell, types the text into its editor and presses Enter. */
	static void cell(org.eclipse.swt.widgets.Table table, int row, int column, String text) {
		while (table.getDisplay().readAndDispatch()) {
		}
		org.eclipse.swt.graphics.Rectangle bounds = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.button = 1;
		click.x = bounds.x + 2;
		click.y = bounds.y + bounds.height / 2;
		table.setSelection(row);
		table.notifyListeners(SWT.MouseDown, click);
		table.notifyListeners(SWT.MouseUp, click);
		Text cell = (Text) List.of(table.getChildren()).stream().filter(child -> child instanceof Text && child.isVisible()).findFirst().get();
		cell.setText(text);
		cell.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** the rows of a table as they are shown, cells joined by ' ' */
	private static String rows(org.eclipse.swt.widgets.Table table) {
		List<String> rows = new ArrayList<>();
		for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
			List<String> cells = new ArrayList<>();
			for (int i = 0; i < table.getColumnCount(); i++)
				cells.add(item.getText(i));
			rows.add(String.join(" ", cells));
		}
		return rows.toString();
	}

	/**
	 * A property the user sets in the Properties view redraws the figures that show it: a 3D
	 * object's auto scale, a GIS map's tiles, a service's colour (its services) and a time chart's
	 * window; a shape marked as an embedded icon and made public, as a model's import does, shows in
	 * the agent type's icon area.
	 */
	private void refreshes(PropertySheetPage page) throws Exception {
		OMAbstractModelElement object3d = drop(com.miremex.objectmodel.elements.graphical.shapes.Object3D.class, 60, 300);
		OMAbstractModelElement services = drop(com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine.class, 140, 300);
		OMAbstractModelElement chart = drop(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart.class, 220, 20);
		OMAbstractModelElement map = drop(com.miremex.objectmodel.elements.graphical.shapes.GISMap.class, 440, 20);
		StringBuilder line = new StringBuilder("refresh.figures");
		line.append(" Object3D ").append(updates(List.of(object3d), () -> tick(page, object3d, "Auto scale:")));
		line.append(" ServiceWithLine ").append(updates(((com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices) services).getServices(),
				() -> {
					EditorUtils.selectElement(services);
					type(editor(page, "Service color:"), "#FF0000");
				}));
		line.append(" TimeStackChart ").append(updates(List.of(chart), () -> {
			EditorUtils.selectElement(chart);
			type(editor(page, "Time window expression:"), "25");
		}));
		line.append(" GISMap ").append(updates(List.of(map), () -> tick(page, map, "Show tiles:")));
		lines.add(line.toString());
		// the title and colour of a time plot's data item typed in their cells: the plot drawn again
		// shows them
		OMAbstractModelElement plot = last(TimePlot.class);
		EditorUtils.selectElement(plot);
		org.eclipse.swt.widgets.Table table = itemsTable(page);
		int row = 0;
		cell(table, row, 0, "rate");
		cell(table, row, 2, "#FF0000");
		com.miremex.engine.analysis.Chart<?> shown = shown(plot);
		lines.add("refresh.chart-item " + shown.getTitle(row) + " " + shown.getColor(row));
		// a data item added with the table's button and removed again, and the plot's background
		// colour typed: the plot drawn again shows them
		int series = shown.getCount();
		press(page, "Data items:", 0);
		int added = shown(plot).getCount();
		itemsTable(page).setSelection(added - 1);
		press(page, "Data items:", 1);
		int removed = shown(plot).getCount();
		type(editor(page, "Background color:"), "#00FF00");
		lines.add("refresh.chart-items " + series + " " + added + " " + removed + " " + shown(plot).getJComponent().getBackground());
		// a line width and a point style typed in the time plot's data item: the plot drawn again
		// draws its series with them, and Undo gives it back the old ones
		cell(itemsTable(page), row, 3, "3");
		cell(itemsTable(page), row, 4, "CIRCLE");
		String styled = appearance(shown(plot), row);
		MireMexWorkspace.getCommandStack().undo();
		MireMexWorkspace.getCommandStack().undo();
		lines.add("refresh.chart-item-style " + styled + " undone " + appearance(shown(plot), row));
		// a histogram's CDF shown with its box, and its data item's CDF colour typed in its cell:
		// the histogram is drawn again
		com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram histogram = drop(
				com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram.class, 220, 240);
		int ticked = updates(List.of(histogram), () -> tick(page, histogram, "Show CDF:"));
		if (histogram.getHistogramDataExpressions().isEmpty())
			press(page, "Data items:", 0);
		int typed = updates(List.of(histogram), () -> cell(itemsTable(page), 0, 3, "#0000FF"));
		lines.add("refresh.histogram " + ticked + " " + typed + " " + histogram.isShowCDF() + " "
				+ Integer.toHexString(histogram.getHistogramDataExpressions().get(0).getColorCDF()));
		Rectangle icon = create(new CreationTool(Rectangle.class), 560, 380, 600, 420);
		toolManager.setDefaultTool();
		IFigure area = null;
		for (Object figure : viewer.getControlLayer().getChildren())
			if (figure instanceof com.miremex.graphicaleditor.figures.helpers.IconAreaFigure)
				area = (IFigure) figure;
		boolean before = area.isVisible();
		icon.setEmbeddedIcon(true);
		icon.setVisibleOnUpperLevel(true);
		lines.add("refresh.icon-area " + before + " " + area.isVisible());
	}

	/**
	 * An agent link's type picked and its bidirectional box ticked in the Properties view redraw
	 * its figure.
	 */
	private void linkRedraws(PropertySheetPage page) throws Exception {
		AgentLink link = drop(AgentLink.class, 300, 420);
		int typed = updates(List.of(link), () -> {
			EditorUtils.selectElement(link);
			Combo type = (Combo) next(page.getControl(), "Type:");
			type.select(type.getSelectionIndex() == 0 ? 1 : 0);
			type.notifyListeners(SWT.Selection, new Event());
		});
		int ticked = updates(List.of(link), () -> tick(page, link, "Bidirectional:"));
		lines.add("refresh.agent-link " + link.getType() + " " + typed + " bidirectional " + link.isBidirectional() + " " + ticked);
	}

	private static void tick(PropertySheetPage page, OMAbstractModelElement element, String label) {
		EditorUtils.selectElement(element);
		org.eclipse.swt.widgets.Button check = (org.eclipse.swt.widgets.Button) next(page.getControl(), label);
		check.setSelection(!check.getSelection());
		check.notifyListeners(SWT.Selection, new Event());
	}

	/** The user presses the button of the table: 0 adds a row, 1 removes the selected ones. */
	private static void press(PropertySheetPage page, String label, int button) {
		((Composite) ((Composite) next(page.getControl(), label)).getChildren()[1]).getChildren()[button].notifyListeners(SWT.Selection, new Event());
	}

	private static org.eclipse.swt.widgets.Table itemsTable(PropertySheetPage page) {
		return (org.eclipse.swt.widgets.Table) ((Composite) next(page.getControl(), "Data items:")).getChildren()[0];
	}

	/** the line width and point style that the plot draws its item's series with */
	static String appearance(com.miremex.engine.analysis.Chart<?> plot, int item) throws ReflectiveOperationException {
		Object appearance = ((com.miremex.engine.analysis.Chart2DPlot) plot).getAppearance(item);
		java.lang.reflect.Field stroke = appearance.getClass().getDeclaredField("stroke");
		java.lang.reflect.Field pointStyle = appearance.getClass().getDeclaredField("pointStyle");
		stroke.setAccessible(true);
		pointStyle.setAccessible(true);
		return ((java.awt.BasicStroke) stroke.get(appearance)).getLineWidth() + " " + pointStyle.get(appearance);
	}

	/** the chart as its figure shows it after the canvas is drawn again a few times */
	private com.miremex.engine.analysis.Chart<?> shown(OMAbstractModelElement chart) throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			while (viewer.getFigureCanvas().getDisplay().readAndDispatch()) {
			}
			viewer.getFigureCanvas().redraw();
			viewer.getFigureCanvas().update();
			Thread.sleep(50);
		}
		return ((com.miremex.graphicaleditor.figures.analysis.AbstractChartFigure) viewer.getFigureManager().getFigureByModelElement(chart)).getShape();
	}

	/** how many times the figures of the elements were updated while the user's edit ran */
	private int updates(List<? extends OMAbstractModelElement> elements, Runnable edit) {
		int[] updates = { 0 };
		FigureListener listener = figure -> updates[0]++;
		for (OMAbstractModelElement element : elements)
			viewer.getFigureManager().getFigureByModelElement(element).addFigureListener(listener);
		edit.run();
		while (viewer.getFigureCanvas().getDisplay().readAndDispatch()) {
		}
		for (OMAbstractModelElement element : elements)
			viewer.getFigureManager().getFigureByModelElement(element).removeFigureListener(listener);
		return updates[0];
	}

	/**
	 * Selects the element, types a value into one editor and reads the property back, undoes it,
	 * types a wrong value into another and reads whether it was refused.
	 */
	private void edit(OMAbstractModelElement element, String label, String property, String typed, String wrongLabel, String wrong) {
		if (element == null) {
			lines.add("properties.edit missing " + label);
			return;
		}
		PropertySheetPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		if (element.getParent() == null)
			page.selectionChanged(null, new StructuredSelection(element));
		else
			EditorUtils.selectElement(element);
		type(text(next(page.getControl(), label)), typed);
		Object set = ModelUtilities.getPropertyValue(element, property);
		Text refused = text(next(page.getControl(), wrongLabel));
		String held = refused.getText();
		type(refused, wrong);
		boolean marked = refused.getToolTipText() != null;
		new UndoAction().run();
		lines.add("properties.edit " + element.getClass().getSimpleName() + " " + shown(set) + " undone " + shown(ModelUtilities.getPropertyValue(element, property))
				+ " refused '" + wrong + "' holds " + held + " marked " + marked);
	}

	private static String shown(Object value) {
		return value instanceof com.miremex.objectmodel.elements.graphical.OMFont font ? font.getName() + " " + font.getSize()
				: value instanceof com.miremex.objectmodel.elements.ICodeValue code ? code.getCode()
				: value instanceof com.miremex.objectmodel.elements.IUnitValue<?, ?> unitValue ? String.valueOf(unitValue.getValue()) : String.valueOf(value);
	}

	/** the editor's text, or the text of a value with its unit */
	private static Text text(Control editor) {
		return editor instanceof Text text ? text : (Text) ((Composite) editor).getChildren()[0];
	}

	private static List<String> labels(Control control, List<String> labels) {
		if (control instanceof org.eclipse.swt.widgets.Label label && label.getText().endsWith(":"))
			labels.add(label.getText());
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren())
				labels(child, labels);
		return labels;
	}

	/** The user drags the kind's entry from the palette and drops it on the canvas at the point. */
	private <T extends OMAbstractModelElement> T drop(Class<T> kind, int x, int y) throws Exception {
		List<OMAbstractModelElement> before = all();
		ModelTry.drop(viewer, GEPaletteView.createElementItem(kind, new DefaultElementFactory(), null), null, x, y);
		List<OMAbstractModelElement> after = all();
		after.removeAll(before);
		return after.isEmpty() ? null : kind.cast(after.get(0));
	}

	/**
	 * A line of the kind drawn with its path tool: a click at each end, a double click at the last;
	 * the question whether to change the agent type's scale for it is answered No.
	 */
	private <T extends OMAbstractModelElement> T line(Class<T> kind, int x1, int y, int x2) {
		Display display = viewer.getFigureCanvas().getDisplay();
		display.timerExec(300, () -> keepScale(display, 10));
		toolManager.setActiveTool(new PathCreationTool(kind));
		click(x1, y);
		mouse(SWT.MouseMove, x2, y, 0);
		click(x2, y);
		mouse(SWT.MouseDoubleClick, x2, y, 0);
		toolManager.setDefaultTool();
		return last(kind);
	}

	/** The text editor right of the label. */
	private static Text editor(PropertySheetPage page, String label) {
		return text(next(page.getControl(), label));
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

	private static String titles(PropertySheetPage page) {
		StringBuilder titles = new StringBuilder();
		for (Control child : ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren())
			titles.append(titles.length() == 0 ? "" : ",").append(((Group) child).getText());
		return titles.toString();
	}

	/** Types a value and presses Enter. */
	private static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.DefaultSelection, new Event());
	}

	/** Types the text into the Search view's field and presses its button. */
	private static void search(Composite view, String text) {
		for (Control child : view.getChildren())
			if (child instanceof Text field)
				field.setText(text);
		press(view, ActionLabels.SEARCH_PLACEHOLDER);
	}

	private static void keepScale(Display display, int tries) {
		for (Shell shell : display.getShells())
			if (shell.isVisible() && shell.getData() instanceof ToggleConfirmDialog) {
				press(shell, IDialogConstants.CANCEL_LABEL);
				return;
			}
		if (tries > 0)
			display.timerExec(300, () -> keepScale(display, tries - 1));
	}

	private void pressOk(Display display) {
		for (Shell shell : display.getShells())
			if (shell.isVisible() && shell.getData() instanceof SaveTemplateDialog) {
				lines.add("template.dialog " + shell.getText());
				press(shell, IDialogConstants.OK_LABEL);
				return;
			}
		display.timerExec(200, () -> pressOk(display));
	}

	private static boolean press(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button button && text.equals(button.getText())) {
				button.notifyListeners(SWT.Selection, null);
				return true;
			}
			if (child instanceof Composite composite && press(composite, text))
				return true;
		}
		return false;
	}

	private static void screenshot(Control control, java.nio.file.Path file) {
		Image image = new Image(control.getDisplay(), control.getSize().x, control.getSize().y);
		GC gc = new GC(image);
		control.print(gc);
		gc.dispose();
		save(image, file);
	}

	/** As the screen shows the control, its native children included. */
	static void screenshotOfScreen(Control control, java.nio.file.Path file) {
		Display display = control.getDisplay();
		while (display.readAndDispatch()) {
		}
		Image image = new Image(display, control.getSize().x, control.getSize().y);
		GC gc = new GC(display);
		org.eclipse.swt.graphics.Point at = control.toDisplay(0, 0);
		gc.copyArea(image, at.x, at.y);
		gc.dispose();
		save(image, file);
	}

	private static void save(Image image, java.nio.file.Path file) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		loader.save(file.toString(), SWT.IMAGE_PNG);
		image.dispose();
	}

	/** Runs an action of the viewer's context menu (or of one of its submenus). */
	private void menu(Class<?> type) {
		MenuManager manager = new MenuManager();
		viewer.menuAboutToShow(manager);
		IAction action = EditorTry.find(manager, type);
		if (action == null || !action.isEnabled()) {
			lines.add("menu " + type.getSimpleName() + " " + (action == null ? "missing" : "disabled"));
			return;
		}
		action.run();
	}

	/** In a shell, as ActiveObjectClassEditor.createPartControl builds its canvas once the licence is read. */
	private void openCanvas(Shell window) {
		Shell canvasShell = new Shell(window, SWT.SHELL_TRIM);
		canvasShell.setLayout(new FillLayout());
		canvasShell.setSize(640, 460);
		viewer = new FigureCanvasViewer() {
			@Override
			public OMActiveObjectClass getContainerElement() {
				return agent;
			}

			@Override
			public ToolManager getToolManager() {
				return toolManager;
			}
		};
		ConnectionHelper.registerViewer(viewer);
		viewer.createControl(canvasShell);
		viewer.createContents();
		toolManager = new ToolManager(viewer);
		toolManager.setDefaultTool();
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(toolManager);
		viewer.getLightweightSystem().setEventDispatcher(dispatcher);
		canvasShell.open();
		while (canvasShell.getDisplay().readAndDispatch()) {
		}
	}

	private <T extends OMAbstractModelElement> T create(ITool tool, int x1, int y1, int x2, int y2) {
		toolManager.setActiveTool(tool);
		List<OMAbstractModelElement> before = all();
		mouse(SWT.MouseDown, x1, y1, 0);
		mouse(SWT.MouseMove, x2, y2, SWT.BUTTON1);
		mouse(SWT.MouseUp, x2, y2, SWT.BUTTON1);
		List<OMAbstractModelElement> after = all();
		after.removeAll(before);
		@SuppressWarnings("unchecked")
		T created = after.isEmpty() ? null : (T) after.get(0);
		return created;
	}

	private <T> T last(Class<T> type) {
		T found = null;
		for (OMAbstractModelElement element : all())
			if (type.isInstance(element))
				found = type.cast(element);
		return found;
	}

	private List<OMAbstractModelElement> all() {
		List<OMAbstractModelElement> elements = new ArrayList<>();
		collect(agent, elements);
		return elements;
	}

	static void collect(OMAbstractModelElement parent, List<OMAbstractModelElement> elements) {
		if (parent instanceof IReadContainer container)
			for (OMAbstractModelElement child : container.getChildren()) {
				elements.add(child);
				collect(child, elements);
			}
	}

	private static String names(java.util.Collection<? extends OMAbstractModelElement> elements) {
		StringBuilder sb = new StringBuilder();
		for (OMAbstractModelElement element : elements)
			sb.append(sb.length() == 0 ? "" : ",").append(element.getName());
		return sb.toString();
	}

	private void click(double x, double y) {
		mouse(SWT.MouseDown, x, y, 0);
		mouse(SWT.MouseUp, x, y, SWT.BUTTON1);
	}

	/** A mouse event on the canvas at a point of the model (zoom 1, no scrolling). */
	private void mouse(int type, double x, double y, int stateMask) {
		Event event = new Event();
		event.x = (int) Math.round(x);
		event.y = (int) Math.round(y);
		event.button = type == SWT.MouseMove ? 0 : 1;
		event.stateMask = stateMask;
		viewer.getFigureCanvas().notifyListeners(type, event);
		viewer.getFigureCanvas().redraw();
		viewer.getFigureCanvas().update();
		while (viewer.getFigureCanvas().getDisplay().readAndDispatch()) {
		}
	}
}
