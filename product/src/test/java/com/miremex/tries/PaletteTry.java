package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.edit.UndoAction;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.tools.AttractorCreationTool;
import com.miremex.graphicaleditor.tools.ConnectionCreationTool;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.PaletteNames;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.palette: behind the licence
 * check, as ElementsTry does, it makes each item of the palette's Presentation, Space Markup,
 * Analysis and Controls pages, and the events of the Agent page and the flow of the System Dynamics
 * page, on an agent type's canvas as a user does: an item with a creation
 * tool is drawn with it (a drag, or clicks ended by a double-click), any other is dragged from the
 * palette and dropped; the items a conveyor, road, rail track or GIS map carries are made on the
 * one made before them. Each item made is then clicked (selected), dragged (moved) and undone. One
 * line an item in the report (the file named by the last argument), and a picture of each page's
 * canvas beside it (<page>.png).
 */
public class PaletteTry implements IApplication {

	/** The items made on a carrier, and the carrier's class name. */
	private static final Map<String, String> CARRIERS = Map.ofEntries(Map.entry("ConveyorSpur", "Conveyor"),
			Map.entry("PositionOnConveyor", "Conveyor"), Map.entry("ConveyorSimpleStation", "Conveyor"),
			Map.entry("RailStopline", "RailTrack"), Map.entry("RoadStopline", "Road"), Map.entry("BusStop", "Road"),
			Map.entry("ParkingLot", "Road"), Map.entry("GISPoint", "GISMap"), Map.entry("GISRoute", "GISMap"),
			Map.entry("GISRegion", "GISMap"), Map.entry("Attractor", "RectangleNode"));

	/** The GIS items in the order they are made, after the others (-1): a map dropped on the agent type puts it in GIS space. */
	private static final List<String> GIS = List.of("GISMap", "GISPoint", "RouteProvider", "GISRoute", "GISRegion");

	/** The files that the items ask the user for as they are made, written beside the model's folder. */
	private static final Map<String, String> FILES = Map.of("Image", "picture.png");

	private final List<String> lines = new ArrayList<>();
	private final List<String> logged = new ArrayList<>();
	/**
	 * Where the user finds each carrier made so far on the page's canvas: a point on it. The items
	 * a line carries go each to its own place along it, from the last towards its start.
	 */
	private final Map<String, Point> carriers = new HashMap<>();
	private OMActiveObjectClass agent;
	private java.nio.file.Path folder;
	private PalettePage page;
	private FigureCanvasViewer viewer;
	private ToolManager toolManager;
	private EditorEventDispatcher dispatcher;

	private void note(String line) {
		lines.add(line);
		System.out.println("try: " + line);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		java.nio.file.Path report = java.nio.file.Path.of(args[args.length - 1]);
		// as ModelTry starts: the incoming data port that MireMexApplication opens, the edition
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", listener.getLocalPort());
		LicenseManager.setEdition(74);
		EditionConfig.apply(EditionConfig.PROFESSIONAL);
		Display display = PlatformUI.createDisplay();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				WorkbenchTry.answerDialogs(display, PaletteTry.this::note);
			}
		});
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.miremex.tries.empty";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return WorkbenchTry.behindTheActionBar(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					try {
						pages(workbench.getActiveWorkbenchWindow(), report);
					} catch (Throwable e) {
						note("failed " + trace(e));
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

	/**
	 * The agent type editor as ActiveObjectClassEditor.createPartControl builds it once the licence
	 * is read: the canvas, its tool manager, the event dispatcher and the drop target. The undo of
	 * the editor's commands selects their elements again in the opened editor of their agent type
	 * (AbstractCommand.getOpenedEditor), which finds this one by its input.
	 */
	public static class Canvas extends ActiveObjectClassEditor {
		EditorEventDispatcher dispatcher;

		@Override
		public void createPartControl(Composite parent) {
			FigureCanvasViewer viewer = getViewer();
			viewer.createControl(parent);
			viewer.createContents();
			ToolManager toolManager = new ToolManager(viewer);
			try {
				Field field = ActiveObjectClassEditor.class.getDeclaredField("toolManager");
				field.setAccessible(true);
				field.set(this, toolManager);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			toolManager.setDefaultTool();
			dispatcher = new EditorEventDispatcher(toolManager);
			viewer.getLightweightSystem().setEventDispatcher(dispatcher);
			viewer.getZoomManager().addZoomListener(dispatcher);
			DropTarget target = new DropTarget(viewer.getFigureCanvas(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT);
			target.setTransfer(new Transfer[] { ObjectTransfer.getInstance(), FileTransfer.getInstance() });
			target.addDropListener(dispatcher);
		}
	}

	private void pages(IWorkbenchWindow window, java.nio.file.Path report) throws Exception {
		// what reading a valid licence ends with (LicenseManager.readLicense), then a model made with the New Model wizard
		LicenseManager.applyLogMode(0);
		java.nio.file.Path workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", workspace.resolve("models").toString());
		NewModelAction.createNewModel();
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		folder = java.nio.file.Path.of(model.getModelFolder());
		// the wizard showed the model in the Projects view and its agent type in the program's editor, which both
		// stopped at their licence read: the user closes them, and the Projects view's refreshes queued by then fail
		window.getActivePage().closeAllEditors(false);
		window.getActivePage().hideView(window.getActivePage().findView("com.miremex.views.modeltree.ModelTreeView"));
		// the errors the program logs while an item is made (a figure that fails to paint, ...), but for two that are
		// no step of the user's: the stubs for code completion that the model's changes regenerate fail to save while
		// the agent type's source is open in the editor, and the Projects view's refreshes fail (see dispatch)
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR && (status.getException() == null
					|| !trace(status.getException()).contains("CodeCompletionStubSourceManager") && !trace(status.getException()).contains("ModelTreeView")))
				logged.add(status.getMessage() + (status.getException() == null ? "" : " " + trace(status.getException())));
		};
		Platform.addLogListener(log);
		IWorkbenchPage workbenchPage = window.getActivePage();
		GEPaletteView palette = (GEPaletteView) workbenchPage.showView("com.miremex.views.palette.GEPaletteView");
		window.getShell().setBounds(window.getShell().getDisplay().getBounds());
		// of the Agent and System Dynamics pages, the events and the flow
		Map<String, List<String>> only = Map.of(PaletteNames.MODEL_PAGE, List.of("Event", "DynamicEvent"), PaletteNames.SYSTEM_DYNAMICS_PAGE,
				List.of("Flow"));
		for (String name : List.of(PaletteNames.PRESENTATION_PAGE, PaletteNames.MARKUP_PAGE, PaletteNames.ANALYSIS_PAGE, PaletteNames.CONTROLS_PAGE,
				PaletteNames.MODEL_PAGE, PaletteNames.SYSTEM_DYNAMICS_PAGE)) {
			page = palette.getPages().stream().filter(p -> p.getPageName().equals(name)).findFirst().orElseThrow();
			agent = OM8.newAME(OMActiveObjectClass.class, model);
			agent.setName(name.replace(" ", ""));
			model.addModelElement(agent);
			agent.addModelElement(ElementCreator.createElement(OMScale.class, agent));
			OMLevel level = (OMLevel) ElementCreator.createElement(OMLevel.class, agent);
			agent.addModelElement(level);
			agent.setCurrentLevel(level);
			Canvas editor = (Canvas) workbenchPage.openEditor(new ElementContainerEditorInput(agent), "com.miremex.tries.canvas");
			workbenchPage.setPartState(workbenchPage.getReference(editor), IWorkbenchPage.STATE_MAXIMIZED);
			viewer = editor.getViewer();
			toolManager = viewer.getToolManager();
			dispatcher = editor.dispatcher;
			dispatch();
			carriers.clear();
			int cell = 0;
			List<ElementItem<?>> items = page.getItems().stream().filter(i -> i instanceof ElementItem<?> e && e.getTemplate() == null
					&& (!only.containsKey(name) || only.get(name).contains(e.getElementClass().getSimpleName())))
					.map(i -> (ElementItem<?>) i).sorted(Comparator.comparing(i -> GIS.indexOf(i.getElementClass().getSimpleName())))
					.collect(Collectors.toList());
			for (ElementItem<?> item : items)
				make(item, 20 + 150 * (cell % 8), 20 + 130 * (cell++ / 8));
			try {
				dispatch();
				ElementsTry.screenshotOfScreen(viewer.getFigureCanvas(), report.resolveSibling(agent.getName() + ".png"));
			} catch (RuntimeException e) {
				note("failed painting " + name + " " + trace(e));
			}
			workbenchPage.closeEditor(editor, false);
		}
		Platform.removeLogListener(log);
	}

	/**
	 * Makes the item in a cell of the canvas (its top left corner given) as the user makes it, then
	 * selects, moves and undoes the move; one line in the report.
	 */
	private void make(ElementItem<?> item, int x, int y) {
		String type = item.getElementClass().getSimpleName();
		Point on = carriers.get(CARRIERS.get(type));
		if (on != null && !CARRIERS.get(type).equals("GISMap") && !CARRIERS.get(type).equals("RectangleNode"))
			carriers.put(CARRIERS.get(type), on = on.getTranslated(-30, 0));
		if (on != null) {
			x = on.x;
			y = on.y;
		}
		String line = (item.isToolAccosiated() ? "draw " : "drop ") + type;
		logged.clear();
		List<OMAbstractModelElement> before = all();
		try {
			if (FILES.containsKey(type))
				chooseFile(folder.resolveSibling(FILES.get(type)));
			if (item.isToolAccosiated())
				draw(item, x, y, on);
			else
				drop(item, x, y);
			toolManager.setDefaultTool();
			List<OMAbstractModelElement> made = all();
			made.removeAll(before);
			OMAbstractModelElement element = made.stream().filter(item.getElementClass()::isInstance).findFirst().orElse(null);
			line += " made " + (element != null);
			if (element != null) {
				line += " " + selectMoveUndo(element);
				if (shown(element) != null)
					carriers.putIfAbsent(type, type.equals("GISMap") || type.equals("RectangleNode") ? shown(element).getCenter()
							// beside a road's centre line, on the side of its forward lanes
							: new Point(x + 110, y + (type.equals("Road") ? 5 : 0)));
			}
		} catch (Throwable e) {
			line += " failed " + trace(e);
			try {
				toolManager.setDefaultTool();
			} catch (RuntimeException again) {
				line += " and again leaving the tool";
			}
		}
		if (!logged.isEmpty())
			line += " logged " + logged;
		note(line);
	}

	/** With the item's creation tool, as a click on the palette item hands it to the canvas. */
	private void draw(ElementItem<?> item, int x, int y, Point on) throws Exception {
		ITool tool = item.createTool();
		// a route from the GIS point made before to a second one, dropped beside it first
		Point second = new Point(x + 80, y + 40);
		if (tool instanceof ConnectionCreationTool && on != null)
			drop(item("GISPoint"), second.x, second.y);
		toolManager.setActiveTool(tool);
		if (tool instanceof CreationTool || IDifference.class.isAssignableFrom(item.getElementClass())) {
			mouse(SWT.MouseDown, x, y, 0);
			mouse(SWT.MouseMove, x + 60, y + 40, SWT.BUTTON1);
			mouse(SWT.MouseMove, x + 120, y + 80, SWT.BUTTON1);
			mouse(SWT.MouseUp, x + 120, y + 80, SWT.BUTTON1);
		} else if (tool instanceof ConnectionCreationTool && on != null) {
			click(on.x, on.y);
			mouse(SWT.MouseMove, second.x, second.y, 0);
			click(second.x, second.y);
		} else if (tool instanceof AttractorCreationTool) {
			click(x, y);
			mouse(SWT.MouseDoubleClick, x, y, 0);
		} else {
			// a line of points: clicks, the last one a double-click
			click(x, y);
			mouse(SWT.MouseMove, x + 120, y, 0);
			click(x + 120, y);
			mouse(SWT.MouseMove, x + 120, y + 80, 0);
			click(x + 120, y + 80);
			mouse(SWT.MouseDown, x + 120, y + 80, 0);
			mouse(SWT.MouseDoubleClick, x + 120, y + 80, 0);
			mouse(SWT.MouseUp, x + 120, y + 80, SWT.BUTTON1);
		}
	}

	private ElementItem<?> item(String type) {
		return (ElementItem<?>) page.getItems().stream()
				.filter(i -> i instanceof ElementItem<?> e && e.getElementClass().getSimpleName().equals(type)).findFirst().orElseThrow();
	}

	/**
	 * Dragged from the palette page and dropped on the canvas: the item's drag source starts the
	 * drag with its data, and the canvas's drop target hands the drop on (enter at the canvas's
	 * left edge, over the place, leave, accept, drop) with the copy the item offers.
	 */
	private void drop(ElementItem<?> item, int x, int y) throws Exception {
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(item.createDragData(page));
		DropTargetEvent event = ModelTry.dropEvent(viewer.getFigureCanvas(), 0, y - viewer.getOffset().y);
		event.detail = item.getDragOperations();
		event.operations = item.getDragOperations();
		dispatcher.dragEnter(event);
		org.eclipse.swt.graphics.Point at = viewer.getFigureCanvas().toDisplay(x - viewer.getOffset().x, y - viewer.getOffset().y);
		event.x = at.x;
		event.y = at.y;
		dispatcher.dragOver(event);
		dispatcher.dragLeave(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
	}

	/**
	 * A click where the element shows selects it, a drag from there moves it, and Undo puts it back:
	 * what the canvas shows of it (its figure's bounds) each time.
	 */
	private String selectMoveUndo(OMAbstractModelElement element) {
		viewer.setSelectionEmpty(true);
		if (shown(element) == null)
			return "shown false in " + element.getParent().getClass().getSimpleName();
		Point at = grip(element);
		if (at == null)
			return "not hit at " + shown(element);
		int alt = CARRIERS.containsKey(element.getClass().getSimpleName()) ? SWT.ALT : 0;
		mouse(SWT.MouseDown, at.x, at.y, alt);
		mouse(SWT.MouseUp, at.x, at.y, alt | SWT.BUTTON1);
		boolean selected = viewer.getSelectedElements().contains(element);
		String line = "selected " + (selected ? "true" : viewer.getSelectedElements());
		at = grip(element);
		if (at == null)
			return line + " no place to move it from";
		Rectangle before = shown(element);
		// a carried item along its carrier, which runs to the right there
		int dy = alt == 0 ? 20 : 0;
		mouse(SWT.MouseDown, at.x, at.y, alt);
		mouse(SWT.MouseMove, at.x + 15, at.y + dy / 2, alt | SWT.BUTTON1);
		mouse(SWT.MouseMove, at.x + 30, at.y + dy, alt | SWT.BUTTON1);
		mouse(SWT.MouseUp, at.x + 30, at.y + dy, alt | SWT.BUTTON1);
		Rectangle moved = shown(element);
		line += " moved " + (moved.equals(before) ? "false " + before : "true");
		new UndoAction().run();
		Rectangle undone = shown(element);
		if (undone == null)
			return line + " undone: not shown, " + (all().contains(element) ? "kept" : "removed");
		return line + " undone " + (undone.equals(before) ? "true" : undone + " was " + before);
	}

	/**
	 * A point where a click hits the element and no handle of the selection: the element itself
	 * where it is hit (a carried one rather than its carrier), else its container or a part.
	 */
	private Point grip(OMAbstractModelElement element) {
		Rectangle bounds = shown(element).getExpanded(SelectionTool.FIGURE_TOLERANCE, SelectionTool.FIGURE_TOLERANCE);
		Point held = null;
		for (int y = bounds.y; y <= bounds.bottom(); y += 2)
			for (int x = bounds.x; x <= bounds.right(); x += 2) {
				Point p = new Point(x, y);
				OMAbstractModelElement hit = viewer.getFigureManager().findElementAt(p, SelectionTool.FIGURE_TOLERANCE, true, false);
				if (holds(hit, element) && SelectionTool.findHandle(p, viewer) == null) {
					if (hit == element)
						return p;
					if (held == null)
						held = p;
				}
			}
		return held;
	}

	/** Whether the element hit is the element, holds it (a network holds its paths) or is a part of it. */
	private static boolean holds(OMAbstractModelElement hit, OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element; e != null; e = e.getParent())
			if (e == hit)
				return true;
		for (OMAbstractModelElement e = hit; e != null; e = e.getParent())
			if (e == element)
				return true;
		return false;
	}

	/** What the canvas shows of the element: its figure's bounds, or its parts' for a container without a figure of its own. */
	private Rectangle shown(OMAbstractModelElement element) {
		AbstractFigure figure = viewer.getFigureManager().getFigureByModelElement(element);
		if (figure != null)
			return figure.getBounds().getCopy();
		Rectangle parts = null;
		List<OMAbstractModelElement> inside = new ArrayList<>();
		ElementsTry.collect(element, inside);
		for (OMAbstractModelElement part : inside)
			if (viewer.getFigureManager().getFigureByModelElement(part) != null)
				parts = parts == null ? shown(part) : parts.union(shown(part));
		return parts;
	}

	private List<OMAbstractModelElement> all() {
		List<OMAbstractModelElement> elements = new ArrayList<>();
		ElementsTry.collect(agent, elements);
		return elements;
	}


	private void click(double x, double y) {
		mouse(SWT.MouseDown, x, y, 0);
		mouse(SWT.MouseUp, x, y, SWT.BUTTON1);
	}

	/**
	 * The user answers the file dialog that the next step opens (the system's own, which the program
	 * waits on): types the file's path, which the dialog takes as its location, and presses Enter. A
	 * picture is written first.
	 */
	static void chooseFile(java.nio.file.Path file) {
		if (file.toString().endsWith(".png")) {
			org.eclipse.swt.graphics.Image picture = new org.eclipse.swt.graphics.Image(Display.getCurrent(), 40, 30);
			GC gc = new GC(picture);
			gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
			gc.fillOval(0, 0, 40, 30);
			gc.dispose();
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { picture.getImageData() };
			loader.save(file.toString(), SWT.IMAGE_PNG);
			picture.dispose();
		}
		// the window's timers run while the dialog waits for the user
		Display display = Display.getCurrent();
		display.timerExec(2000, () -> {
			// the pointer over the dialog, in the middle of the window, so that the keys go to it
			Event pointer = new Event();
			pointer.type = SWT.MouseMove;
			pointer.x = display.getBounds().width / 2;
			pointer.y = display.getBounds().height / 2;
			display.post(pointer);
			// Ctrl+L opens the dialog's location field
			key(display, SWT.KeyDown, SWT.CTRL, '\0');
			key(display, SWT.KeyDown, 0, 'l');
			key(display, SWT.KeyUp, 0, 'l');
			key(display, SWT.KeyUp, SWT.CTRL, '\0');
			for (char c : file.toString().toCharArray()) {
				key(display, SWT.KeyDown, 0, c);
				key(display, SWT.KeyUp, 0, c);
			}
			display.timerExec(800, () -> {
				key(display, SWT.KeyDown, SWT.CR, '\r');
				key(display, SWT.KeyUp, SWT.CR, '\r');
			});
		});
	}

	private static void key(Display display, int type, int keyCode, char character) {
		Event key = new Event();
		key.type = type;
		key.keyCode = keyCode;
		key.character = character;
		display.post(key);
	}

	/** A mouse event on the canvas at a point of the model, as EditorTry gives it. */
	private void mouse(int type, double x, double y, int stateMask) {
		try {
			EditorTry.mouse(viewer, type, x, y, stateMask);
		} catch (SWTException e) {
			if (!fromProjectsView(e))
				throw e;
		}
		dispatch();
	}

	/**
	 * Runs the window's events. The refreshes of the Projects view that the model's changes queue
	 * fail: the view stopped at its licence read when the New Model wizard showed it.
	 */
	private static void dispatch() {
		while (true)
			try {
				if (!Display.getCurrent().readAndDispatch())
					return;
			} catch (SWTException e) {
				if (!fromProjectsView(e))
					throw e;
			}
	}

	private static boolean fromProjectsView(SWTException e) {
		return e.getCause() != null && e.getCause().getStackTrace()[0].getClassName().startsWith(ModelTreeView.class.getName());
	}

	private static String trace(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause()) {
			sb.append(sb.length() == 0 ? "" : " caused by ").append(t);
			int shown = 0;
			for (StackTraceElement at : t.getStackTrace())
				if (at.getClassName().startsWith("com.miremex.") && shown++ < 24)
					sb.append(" at ").append(at);
		}
		return sb.toString();
	}
}
