package com.miremex.tries;

import com.miremex.actions.align.HorizontalAlignAction;
import com.miremex.actions.graphicaleditor.CopyAction;
import com.miremex.actions.convert.ConvertToNetworkElementsAction;
import com.miremex.actions.convert.ConvertToWallsAction;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.actions.grouping.UngroupAction;
import com.miremex.actions.locking.UnlockAllAction;
import com.miremex.actions.level.CreateLevelAction;
import com.miremex.actions.level.SetCurrentLevelAction;
import com.miremex.actions.order.BringToFrontAction;
import com.miremex.actions.order.SendToBackAction;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.LevelControl;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.CompoundResizeHandle;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.tools.ConnectionCreationTool;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.LineCreationTool;
import com.miremex.graphicaleditor.tools.PathCreationTool;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.feedbacks.model.EOFeedback;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.actions.edit.AppendPointsAction;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.ui.ElementCreator;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.editor: it starts the
 * workbench as WorkbenchTry does (behind the licence check), opens the graphical editor's canvas on
 * an agent type built in the object model, the way ActiveObjectClassEditor.createPartControl builds
 * it once the licence is read, edits the agent type with the editor's tools and actions (their
 * commands run on the workspace's command stack), and writes to the file named by its last argument
 * one line a step: "step what it read back from the model". Undo is run only for the convert actions,
 * whose undo selects in the canvas itself; the editor's other commands select their elements again
 * in the opened ActiveObjectClassEditor (AbstractCommand.getOpenedEditor), and that part holds the
 * licence check. Redo is not run.
 */
public class EditorTry implements IApplication {

	private final List<String> lines = new ArrayList<>();
	private OMActiveObjectClass agent;
	/** the container the canvas shows */
	private OMAbstractContainerElement shown;
	private FigureCanvasViewer viewer;
	private OMAbstractModelElement rectangle;
	private OMAbstractModelElement oval;
	private OMLevel level;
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
					return null;
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					try {
						edit(workbench.getActiveWorkbenchWindow().getShell());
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

	private void edit(Shell window) throws Exception {
		agent = tiedModel("Shop", "shop");
		OMModel model = agent.getModel();
		level = agent.getCurrentLevel();

		openCanvas(window, agent);
		lines.add("canvas " + (viewer.getFigureCanvas() != null && !viewer.getFigureCanvas().isDisposed()));

		draw();
		arrange();
		view();
		convert();
		groupResize();
		clipboard();
		connector(window);
		copyAgents(window, model);
		levels();
		experiment(window, model);
		markup(window, model);
	}

	/**
	 * On a new agent type's canvas: a polygonal node drawn with its tool, a path drawn into it and
	 * one out of it; the node selected, a double-click on a vertex handle deletes the vertex, and
	 * the ends of the paths at the node go onto its new outline. Then a free path, its first point
	 * picked after Append Points, is extended at its start by a click and a double-click.
	 */
	private void markup(Shell window, OMModel model) {
		OMActiveObjectClass yard = OM8.newAME(OMActiveObjectClass.class, model);
		yard.setName("Yard");
		model.addModelElement(yard);
		yard.addModelElement(ElementCreator.createElement(OMScale.class, yard));
		OMLevel yardLevel = (OMLevel) ElementCreator.createElement(OMLevel.class, yard);
		yard.addModelElement(yardLevel);
		yard.setCurrentLevel(yardLevel);
		openCanvas(window, yard);
		toolManager.setActiveTool(new LineCreationTool(PolygonNode.class));
		click(100, 100);
		for (int[] at : new int[][] { { 300, 100 }, { 300, 300 }, { 100, 300 } }) {
			mouse(SWT.MouseMove, at[0], at[1], 0);
			click(at[0], at[1]);
		}
		mouse(SWT.MouseDown, 100, 300, 0);
		mouse(SWT.MouseDoubleClick, 100, 300, 0);
		mouse(SWT.MouseUp, 100, 300, SWT.BUTTON1);
		PolygonNode node = last(PolygonNode.class);
		toolManager.setActiveTool(new PathCreationTool(Path.class));
		click(200, 450);
		mouse(SWT.MouseMove, 200, 300, 0);
		click(200, 300);
		OMPath in = last(OMPath.class);
		OMPath out = drawPath(300, 200, 450, 200);
		lines.add("markup.node " + anchors(node, 1) + " in " + anchors(in, 3) + " to " + name(in.getTarget()) + " out " + anchors(out, 3)
				+ " from " + name(out.getSource()));
		toolManager.setDefaultTool();
		click(100, 200);
		mouse(SWT.MouseDown, 300, 300, 0);
		mouse(SWT.MouseDoubleClick, 300, 300, 0);
		mouse(SWT.MouseUp, 300, 300, SWT.BUTTON1);
		lines.add("markup.vertex " + anchors(node, 1) + " in " + anchors(in, 3));
		lines.add("markup.vertex.out " + anchors(out, 3));

		OMPath free = drawPath(500, 100, 700, 100);
		lines.add("markup.path " + anchors(free, 3));
		toolManager.setDefaultTool();
		viewer.setSelectionToElement(free, true);
		menu(AppendPointsAction.class);
		mouse(SWT.MouseMove, 500, 100, 0);
		click(500, 100);
		mouse(SWT.MouseMove, 500, 250, 0);
		click(500, 250);
		mouse(SWT.MouseDown, 500, 250, 0);
		mouse(SWT.MouseDoubleClick, 500, 250, 0);
		mouse(SWT.MouseUp, 500, 250, SWT.BUTTON1);
		lines.add("markup.prepend " + anchors(free, 3));
	}

	/** A path drawn with its tool: a click where it starts, a double-click where it ends. */
	private OMPath drawPath(int x1, int y1, int x2, int y2) {
		toolManager.setActiveTool(new PathCreationTool(Path.class));
		click(x1, y1);
		mouse(SWT.MouseMove, x2, y2, 0);
		mouse(SWT.MouseDown, x2, y2, 0);
		mouse(SWT.MouseDoubleClick, x2, y2, 0);
		mouse(SWT.MouseUp, x2, y2, SWT.BUTTON1);
		return last(OMPath.class);
	}

	/** every step-th point of the element's point list, in the coordinates of its container */
	private static String anchors(OMAbstractModelElement element, int step) {
		OMAbstractGraphicalElement graphical = (OMAbstractGraphicalElement) element;
		OMPointList<?> points = ((IPolylineModel<?>) element).getPointList();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < points.size(); i += step)
			sb.append(sb.length() == 0 ? "" : ",").append(Math.round(graphical.getX() + points.get(i).preciseX())).append(' ')
					.append(Math.round(graphical.getY() + points.get(i).preciseY()));
		return sb.toString();
	}

	/**
	 * A model of one agent type, Main, which has its scale and its level (as the levels panel's own
	 * preview builds one), tied to the workspace as the database import ties its local model:
	 * opening it as a model needs the source manager that reading the licence binds
	 * (LicenseManager.applyLogMode).
	 */
	static OMActiveObjectClass tiedModel(String name, String javaPackage) {
		OMModel model = OM8.newAME(OMModel.class);
		model.setName(name);
		model.setJavaPackageName(javaPackage);
		OMActiveObjectClass agent = OM8.newAME(OMActiveObjectClass.class, model);
		agent.setName("Main");
		model.addModelElement(agent);
		agent.addModelElement(ElementCreator.createElement(OMScale.class, agent));
		OMLevel level = (OMLevel) ElementCreator.createElement(OMLevel.class, agent);
		agent.addModelElement(level);
		agent.setCurrentLevel(level);
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName(javaPackage);
		MireMexWorkspace.getGlobalContext().initFakeModel(model, template);
		return agent;
	}

	/**
	 * In the agent type's canvas opened again (at zoom 1), a port dropped from the palette is joined
	 * by the Connector tool to a loose end (double-clicked, as the tool ends a connector that ends at
	 * no port), and that end, selected, is dragged by its handle: the connector's drawing (its
	 * figure's bounds) follows its points.
	 */
	private void connector(Shell window) throws Exception {
		openCanvas(window, agent);
		OMPort port = dropPort(680, 160);
		toolManager.setActiveTool(new ConnectionCreationTool(Connector.class));
		click(port.getX(), port.getY());
		mouse(SWT.MouseMove, 740, 280, 0);
		click(740, 280);
		mouse(SWT.MouseDown, 740, 280, 0);
		mouse(SWT.MouseDoubleClick, 740, 280, 0);
		mouse(SWT.MouseUp, 740, 280, SWT.BUTTON1);
		OMConnector connector = last(OMConnector.class);
		toolManager.setDefaultTool();
		click(700, 210); // on its line: it is selected and shows its handles
		drag(740, 280, 770, 300);
		AbstractFigure figure = viewer.getFigureManager().getFigureMap().get(connector);
		lines.add("draw.connector from " + name(connector.getSource()) + " points " + connector.getPointList().size()
				+ " drawn to the dragged end " + figure.getBounds().contains(768, 298));
	}

	/**
	 * Truck, whose oval is its icon, is dragged twice from the Projects tree onto the agent type, and
	 * both trucks are then dragged together from the Projects tree with Ctrl (a copy): while they are
	 * dragged, each truck's outline stands where that truck goes, as far from the other as the trucks
	 * stand apart.
	 */
	private void copyAgents(Shell window, OMModel model) throws Exception {
		OMActiveObjectClass truck = OM8.newAME(OMActiveObjectClass.class, model);
		truck.setName("Truck");
		model.addModelElement(truck);
		OMLevel truckLevel = (OMLevel) ElementCreator.createElement(OMLevel.class, truck);
		truck.addModelElement(truckLevel);
		truck.setCurrentLevel(truckLevel);
		openCanvas(window, truck);
		OMAbstractGraphicalElement icon = create(new CreationTool(Oval.class), 0, 0, 40, 20);
		icon.setEmbeddedIcon(true);
		openCanvas(window, agent);
		dragOnto(List.of(truck), DND.DROP_LINK, 60, 540);
		OMEmbeddedObject first = last(OMEmbeddedObject.class);
		dragOnto(List.of(truck), DND.DROP_LINK, 260, 540);
		OMEmbeddedObject second = last(OMEmbeddedObject.class);
		viewer.setSelectionEmpty(true); // both are selected in the Projects tree and dragged from there
		List<Integer> outlines = dragOnto(List.of(first, second), DND.DROP_COPY, 100, 100);
		lines.add("copy.agents " + name(first) + " " + name(second) + " apart " + Math.round(second.getX() - first.getX())
				+ " outlines " + outlines.size() + " apart " + (outlines.size() == 2 ? Math.abs(outlines.get(1) - outlines.get(0)) : "-"));
	}

	/**
	 * The user drags the elements (from the Projects tree or the canvas) onto the canvas at the
	 * point with the operation, and lets go.
	 *
	 * @return the left edges of the embedded objects' outlines the canvas showed during the drag
	 */
	private List<Integer> dragOnto(List<?> elements, int operation, int x, int y) throws Exception {
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(elements);
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(toolManager);
		DropTargetEvent event = ModelTry.dropEvent(viewer.getFigureCanvas(), x, y);
		event.operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		event.detail = operation;
		dispatcher.dragEnter(event);
		dispatcher.dragOver(event);
		List<Integer> outlines = new ArrayList<>();
		for (Object feedback : viewer.getFeedbackLayer().getChildren())
			if (feedback instanceof EOFeedback outline)
				outlines.add(outline.getBounds().x);
		dispatcher.dragLeave(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
		toolManager.setDefaultTool();
		return outlines;
	}

	private OMPort dropPort(int x, int y) throws Exception {
		ModelTry.drop(viewer, GEPaletteView.createElementItem(Port.class, new DefaultElementFactory(), null), null, x, y);
		return last(OMPort.class);
	}

	/** An experiment opens in the same canvas: ExperimentEditor is the agent type editor on an experiment. */
	private void experiment(Shell window, OMModel model) {
		OMSimulationExperiment simulation = OM8.newAME(OMSimulationExperiment.class, model);
		simulation.setName("Simulation");
		simulation.setActiveObjectClass(agent);
		model.addModelElement(simulation);
		openCanvas(window, simulation);
		OMAbstractModelElement shape = create(new CreationTool(Rectangle.class), 40, 40, 120, 80);
		lines.add("experiment.rectangle " + describe(shape) + " in " + name(shape.getParent()));
	}

	/** Draws with the tools the palette gives each element class (GEPaletteView's elementToTool). */
	private void draw() {
		rectangle = create(new CreationTool(Rectangle.class), 100, 100, 200, 160);
		lines.add("draw.rectangle " + describe(rectangle));
		oval = create(new CreationTool(Oval.class), 300, 100, 360, 140);
		lines.add("draw.oval " + describe(oval));
		OMAbstractModelElement line = create(new LineCreationTool(Line.class), 100, 250, 200, 300);
		lines.add("draw.line " + describe(line));
		// draw2d's own hit test, on a point of the line (100,250)-(200,300), finds the line's figure
		lines.add("draw.line.hit " + (viewer.getFigureLayer().findFigureAt(150, 275) == viewer.getFigureManager().getFigureByModelElement(line)));
		OMAbstractModelElement idle = create(new CreationTool(State.class), 100, 400, 180, 440);
		OMAbstractModelElement busy = create(new CreationTool(State.class), 300, 400, 380, 440);
		lines.add("draw.states " + describe(idle) + "; " + describe(busy));
		toolManager.setActiveTool(new ConnectionCreationTool(Transition.class));
		click(140, 420);
		mouse(SWT.MouseMove, 340, 420, 0);
		click(340, 420);
		OMTransition transition = last(OMTransition.class);
		lines.add("draw.transition " + name(transition.getSource()) + " -> " + name(transition.getTarget()));
		OMAbstractModelElement gate = create(new CreationTool(RectangleNode.class), 500, 100, 560, 160);
		OMAbstractModelElement dock = create(new CreationTool(RectangleNode.class), 500, 300, 560, 360);
		toolManager.setActiveTool(new PathCreationTool(Path.class));
		click(530, 160);
		mouse(SWT.MouseMove, 530, 300, 0);
		click(530, 300);
		OMPath path = last(OMPath.class);
		lines.add("draw.path " + (path == null ? "none" : name(path.getSource()) + " -> " + name(path.getTarget()) + " in "
				+ path.getParent().getClass().getSimpleName()) + "; " + describe(gate) + "; " + describe(dock));
	}

	/**
	 * Selects, moves, resizes and rotates with the selection tool and the handles of the selection,
	 * then locks, aligns, orders and groups with the actions of the canvas's context menu.
	 */
	private void arrange() {
		toolManager.setDefaultTool();
		click(100, 115); // an unfilled rectangle is hit on its outline, here away from its handles
		lines.add("arrange.select " + names(viewer.getSelectedElements()));
		drag(100, 115, 150, 145);
		lines.add("arrange.move " + describe(rectangle));
		drag(250, 190, 270, 200); // the bottom right corner's resize handle
		lines.add("arrange.resize " + describe(rectangle));
		Point at = rotateHandle().getPosition();
		drag(at.x, at.y, 200, 130); // to the right of the corner it turns about
		lines.add("arrange.rotate " + ((OMRectangle) rectangle).getRotation());
		at = rotateHandle().getPosition();
		drag(at.x, at.y, 150, 100); // back above the corner it turns about
		lines.add("arrange.rotate-back " + ((OMRectangle) rectangle).getRotation());

		menu(com.miremex.actions.locking.LockAction.class);
		drag(150, 150, 200, 200);
		lines.add("arrange.lock " + ((OMRectangle) rectangle).isLock() + " " + describe(rectangle));
		viewer.setSelectionEmpty(true); // a locked shape is not selected: the menu of the empty canvas unlocks all
		menu(UnlockAllAction.class);
		lines.add("arrange.unlock " + ((OMRectangle) rectangle).isLock());

		viewer.setSelectionToElements(List.of(rectangle, oval), true);
		menu(HorizontalAlignAction.class);
		lines.add("arrange.align " + describe(rectangle) + "; " + describe(oval));

		viewer.setSelectionToElement(rectangle, true);
		menu(BringToFrontAction.class);
		lines.add("arrange.front " + names(level.getChildren()));
		lines.add("arrange.front.drawn " + drawnOver(rectangle, oval));
		viewer.setSelectionToElement(rectangle, true);
		menu(SendToBackAction.class);
		lines.add("arrange.back " + names(level.getChildren()));
		lines.add("arrange.back.drawn " + drawnOver(rectangle, oval));

		viewer.setSelectionToElements(List.of(rectangle, oval), true);
		menu(CreateGroupAction.class);
		OMGroup group = last(OMGroup.class);
		lines.add("arrange.group " + group.getName() + " holds " + names(group.getChildren()) + "; level "
				+ names(level.getChildren()));
		viewer.setSelectionToElement(group, true);
		menu(UngroupAction.class);
		lines.add("arrange.ungroup " + names(group.getChildren()) + "; level " + names(level.getChildren()) + "; "
				+ describe(rectangle));
	}

	/** whether the first element's figure is drawn over the second's (later in the canvas's figure layer) */
	private boolean drawnOver(OMAbstractModelElement top, OMAbstractModelElement under) {
		List<?> figures = viewer.getFigureLayer().getChildren();
		return figures.indexOf(viewer.getFigureManager().getFigureByModelElement(top)) > figures
				.indexOf(viewer.getFigureManager().getFigureByModelElement(under));
	}

	/**
	 * The levels' drop-down creates a level, which becomes current; a click on the first level's
	 * row in the levels panel (opened by its toggle) makes that one current again, and the
	 * drop-down's entry of the new level switches back. After each switch the rectangle of the
	 * first level is drawn dimmed (alpha 50) while another level is current, opaque (255) while its
	 * own is.
	 */
	private void levels() {
		new CreateLevelAction(agent).run();
		OMLevel created = agent.getCurrentLevel();
		lines.add("levels.create " + created.getName() + " " + alpha(rectangle));
		Control[] control = ((Composite) last(viewer.getFigureCanvas().getChildren())).getChildren();
		control[control.length - 1].notifyListeners(SWT.MouseUp, new Event()); // the toggle
		Composite firstRow = (Composite) ((Composite) ((Composite) last(viewer.getFigureCanvas().getChildren())).getChildren()[0]).getChildren()[0];
		last(firstRow.getChildren()).notifyListeners(SWT.MouseUp, new Event()); // the row's name
		lines.add("levels.row " + agent.getCurrentLevel().getName() + " " + alpha(rectangle));
		new SetCurrentLevelAction(agent, created).run();
		lines.add("levels.menu " + agent.getCurrentLevel().getName() + " " + alpha(rectangle));
	}

	private int alpha(OMAbstractModelElement element) {
		return viewer.getFigureManager().getFigureByModelElement(element).getAlpha();
	}

	private static Control last(Control[] controls) {
		return controls[controls.length - 1];
	}

	/**
	 * Zoom as the zoom actions run it (ZoomInAction), the grid and snapping as ToggleGridAction and
	 * ToggleSnapAction set them.
	 */
	private void view() {
		toolManager.setDefaultTool();
		viewer.setSelectionEmpty(true);
		viewer.getZoomManager().zoomIn();
		double zoom = viewer.getZoomManager().getZoom();
		OMAbstractGraphicalElement shape = (OMAbstractGraphicalElement) rectangle;
		click(shape.getX(), shape.getY() + 30); // on the left edge, where the zoomed canvas shows it
		lines.add("view.zoom " + zoom + " " + names(viewer.getSelectedElements()));
		viewer.getZoomManager().setZoom(1);
		viewer.setSelectionEmpty(true);

		GridLayer grid = (GridLayer) viewer.getLayer("Grid Layer");
		lines.add("view.grid " + grid.isGridVisible() + " " + grid.getSpacing() + " snap " + viewer.getSnapManager().isEnabled());
		OMAbstractModelElement snapped = create(new CreationTool(Rectangle.class), 403, 503, 458, 544);
		lines.add("view.snapped " + describe(snapped));
		viewer.getSnapManager().setEnabled(false);
		grid.setGridVisible(false);
		OMAbstractModelElement free = create(new CreationTool(Rectangle.class), 603, 503, 658, 544);
		lines.add("view.free " + describe(free) + " grid " + grid.isGridVisible());
		viewer.getSnapManager().setEnabled(true);
		grid.setGridVisible(true);
	}

	/** Converts shapes to space markup with the context menu's convert actions (job 34), and undoes two of them. */
	private void convert() {
		toolManager.setDefaultTool();
		OMAbstractModelElement snapped = level.getChildren().stream().filter(e -> "rectangle1".equals(e.getName())).findFirst().get();
		OMAbstractModelElement free = level.getChildren().stream().filter(e -> "rectangle2".equals(e.getName())).findFirst().get();
		viewer.setSelectionToElement(free, true);
		menu(ConvertToNetworkElementsAction.class);
		lines.add("convert.network " + describe(last(OMRectangleNode.class)) + " rectangle left " + level.getChildren().contains(free));
		viewer.setSelectionToElement(snapped, true);
		menu(ConvertToWallsAction.class);
		lines.add("convert.walls " + describe(last(OMRectangleWall.class)) + " rectangle left " + level.getChildren().contains(snapped));
		MireMexWorkspace.getCommandStack().undo();
		lines.add("convert.walls.undo " + names(level.getChildren()));

		// a line ending on a rectangle, grouped with an oval after them, converted into a network and undone
		OMAbstractModelElement track = create(new LineCreationTool(Line.class), 690, 520, 760, 520);
		OMAbstractModelElement stop = create(new CreationTool(Rectangle.class), 750, 510, 780, 530);
		OMAbstractModelElement ring = create(new CreationTool(Oval.class), 710, 560, 730, 570);
		toolManager.setDefaultTool();
		viewer.setSelectionToElements(List.of(track, stop, ring), true);
		menu(CreateGroupAction.class);
		OMGroup group = last(OMGroup.class);
		viewer.setSelectionToElement(group, true);
		menu(ConvertToNetworkElementsAction.class);
		lines.add("convert.group " + names(group.getChildren()));
		MireMexWorkspace.getCommandStack().undo();
		lines.add("convert.group.undo " + names(group.getChildren()));
	}

	/**
	 * A group of a flat rectangle and an oval, turned a quarter by its rotate handle, is widened by
	 * the resize handle on its own right edge (which stands below it once turned): its shapes grow
	 * and move along the group's own width and height.
	 */
	private void groupResize() {
		toolManager.setDefaultTool();
		OMAbstractModelElement box = create(new CreationTool(Rectangle.class), 620, 400, 700, 410);
		OMAbstractModelElement ring = create(new CreationTool(Oval.class), 740, 400, 780, 410);
		toolManager.setDefaultTool();
		viewer.setSelectionToElements(List.of(box, ring), true);
		menu(CreateGroupAction.class);
		OMGroup group = last(OMGroup.class);
		viewer.setSelectionToElement(group, true);
		Point at = rotateHandle().getPosition();
		drag(at.x, at.y, group.getX() + 100, group.getY());
		viewer.setSelectionToElement(group, true);
		org.eclipse.draw2d.geometry.Rectangle handle = null;
		for (Object child : viewer.getHandleLayer().getChildren())
			if (child instanceof CompoundResizeHandle resize && resize.getType() == 1)
				handle = resize.getBounds().getCopy();
		drag(handle.x + 3, handle.y + 3, handle.x + 3, handle.y + 9);
		lines.add("group.resize " + group.getRotation() + "; " + describe(box) + "; " + describe(ring));
	}

	/**
	 * Copy as the graphical editor's copy action does. Its paste first asks the licence for the
	 * edition's limits (PasteChecks, LicenseGuard.checkLimits), so it is not run here.
	 */
	private void clipboard() {
		toolManager.setDefaultTool();
		viewer.setSelectionToElement(rectangle, true);
		CopyAction copy = new CopyAction();
		copy.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
		boolean enabled = copy.isEnabled();
		copy.run();
		Object contents = MireMexWorkspace.getClipboard().getContents(ObjectTransfer.getInstance());
		StringBuilder sb = new StringBuilder();
		for (Object element : (Object[]) contents)
			sb.append(describe((OMAbstractModelElement) element)).append(" new id ")
					.append(((OMAbstractModelElement) element).getId() != rectangle.getId()).append(" parent ")
					.append(((OMAbstractModelElement) element).getParent());
		lines.add("clipboard.copy " + enabled + " " + sb);
	}

	/** Runs an action of the viewer's context menu, as the menu the editor hooks to its canvas offers it. */
	private void menu(Class<?> type) {
		MenuManager manager = new MenuManager();
		viewer.menuAboutToShow(manager);
		IAction action = find(manager, type);
		if (action == null || !action.isEnabled()) {
			lines.add("menu " + type.getSimpleName() + " " + (action == null ? "missing" : "disabled"));
			return;
		}
		action.run();
	}

	static IAction find(IContributionManager manager, Class<?> type) {
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem actionItem && type.isInstance(actionItem.getAction()))
				return actionItem.getAction();
			if (item instanceof IContributionManager sub) {
				IAction found = find(sub, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private AbstractHandle rotateHandle() {
		for (Object child : viewer.getHandleLayer().getChildren())
			if (child instanceof RotateHandle handle)
				return handle;
		throw new IllegalStateException("no rotate handle");
	}

	private <T extends OMAbstractModelElement> T create(ITool tool, int x1, int y1, int x2, int y2) {
		toolManager.setActiveTool(tool);
		List<OMAbstractModelElement> before = new ArrayList<>(all());
		drag(x1, y1, x2, y2);
		List<OMAbstractModelElement> after = new ArrayList<>(all());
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

	private Collection<? extends OMAbstractModelElement> all() {
		List<OMAbstractModelElement> elements = new ArrayList<>();
		collect(shown, elements);
		return elements;
	}

	private static void collect(OMAbstractModelElement parent, List<OMAbstractModelElement> elements) {
		if (parent instanceof IReadContainer container)
			for (OMAbstractModelElement child : container.getChildren()) {
				elements.add(child);
				collect(child, elements);
			}
	}

	private static String names(Collection<? extends OMAbstractModelElement> elements) {
		StringBuilder sb = new StringBuilder();
		for (OMAbstractModelElement element : elements)
			sb.append(sb.length() == 0 ? "" : ",").append(element.getName());
		return sb.toString();
	}

	private static String name(Object element) {
		return element instanceof OMAbstractModelElement named ? named.getName() : String.valueOf(element);
	}

	/** In a shell, as ActiveObjectClassEditor builds its canvas (its constructor and createPartControl). */
	private void openCanvas(Shell window, OMAbstractContainerElement container) {
		Shell shell = new Shell(window, SWT.SHELL_TRIM);
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		shown = container;
		viewer = new FigureCanvasViewer() {
			@Override
			public OMAbstractContainerElement getContainerElement() {
				return shown;
			}

			@Override
			public ToolManager getToolManager() {
				return toolManager;
			}
		};
		ConnectionHelper.registerViewer(viewer);
		EmbeddedHelper.registerViewer(viewer);
		viewer.createControl(shell);
		if (container instanceof OMActiveObjectClass levels)
			new LevelControl().createControl(null, viewer.getFigureCanvas(), levels);
		viewer.createContents();
		toolManager = new ToolManager(viewer);
		toolManager.setDefaultTool();
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(toolManager);
		viewer.getLightweightSystem().setEventDispatcher(dispatcher);
		viewer.getZoomManager().addZoomListener(dispatcher);
		shell.open();
		while (shell.getDisplay().readAndDispatch()) {
		}
	}

	private void click(double x, double y) {
		mouse(SWT.MouseDown, x, y, 0);
		mouse(SWT.MouseUp, x, y, SWT.BUTTON1);
	}

	private void drag(double x1, double y1, double x2, double y2) {
		mouse(SWT.MouseDown, x1, y1, 0);
		mouse(SWT.MouseMove, (x1 + x2) / 2, (y1 + y2) / 2, SWT.BUTTON1);
		mouse(SWT.MouseMove, x2, y2, SWT.BUTTON1);
		mouse(SWT.MouseUp, x2, y2, SWT.BUTTON1);
	}

	private void mouse(int type, double x, double y, int stateMask) {
		mouse(viewer, type, x, y, stateMask);
	}

	/** A mouse event on the canvas at a point given in the model's coordinates. */
	static void mouse(FigureCanvasViewer viewer, int type, double x, double y, int stateMask) {
		double zoom = viewer.getZoomManager().getZoom();
		org.eclipse.draw2d.geometry.Point offset = viewer.getOffset();
		Event event = new Event();
		event.x = (int) Math.round(x * zoom) - offset.x;
		event.y = (int) Math.round(y * zoom) - offset.y;
		event.button = type == SWT.MouseMove ? 0 : 1;
		event.stateMask = stateMask;
		viewer.getFigureCanvas().notifyListeners(type, event);
		// the canvas paints between a user's events, and handles are hit where they were painted
		viewer.getFigureCanvas().redraw();
		viewer.getFigureCanvas().update();
		while (viewer.getFigureCanvas().getDisplay().readAndDispatch()) {
		}
	}

	private static String describe(OMAbstractModelElement element) {
		StringBuilder sb = new StringBuilder(element.getClass().getSimpleName()).append(' ').append(element.getName());
		if (element instanceof OMAbstractGraphicalElement graphical)
			sb.append(' ').append(Math.round(graphical.getX())).append(' ').append(Math.round(graphical.getY()));
		if (element instanceof OMLine line)
			sb.append(' ').append(Math.round(line.getDX())).append(' ').append(Math.round(line.getDY()));
		if (element instanceof IResizable resizable)
			sb.append(' ').append(Math.round(resizable.getWidth())).append(' ').append(Math.round(resizable.getHeight()));
		return sb.toString();
	}
}

