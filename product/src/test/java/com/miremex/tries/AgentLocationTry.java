package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LicenseManager;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.agentlocation: behind the
 * licence check as ProjectElementsTry starts, a new model's agent type Person drawn as an oval (the
 * palette's oval dropped on its canvas); Person dragged from the Projects tree onto Main's canvas
 * at (200, 150), named visitor, and once more, made a population of 20 whose initial X and Y are
 * typed on its Properties page ("one hundred" first, refused and marked); an agent type Grid given
 * a discrete space of 10 x 5 on its page, a Person dragged onto it placed at column 3 and row 2
 * (an empty column refused and marked), Grid dragged onto Main. Built and run to time 1 from what
 * Build made: where the agents stand and what Main's animation holds. Then a GIS map dropped on
 * Main and set on its page to show Berlin and Paris, two GIS points dropped onto it, named depot
 * and shop and placed on their pages, both selected on the canvas (a click, a Shift-click), the
 * canvas's context menu Create agents > Person (a right-click); built and run again: where the two
 * agents start. One line an event in the file its last argument names, pictures beside it of the
 * population's page with X refused (agent-location.png) and of the canvas the menu opened on, the
 * two points selected on the map (agent-location-menu.png).
 */
public class AgentLocationTry extends AgentsTry {

	@Override
	void edit(IWorkbench workbench, Path report) throws Exception {
		// what reading a valid licence ends with (LicenseManager.readLicense)
		LicenseManager.applyLogMode(0);
		Path folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", folder.resolve("models").toString());
		NewModelAction.createNewModel();
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		page.showView(IPageLayout.ID_PROP_SHEET);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		dispatch();
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		// New Agent's Finish makes each agent type (AgentsTry plays its pages)
		OMActiveObjectClass person = agentType(model, "Person");
		OMActiveObjectClass grid = agentType(model, "Grid");
		ModelTry.drop(ModelTry.canvas(workbench.getActiveWorkbenchWindow().getShell(), person),
				GEPaletteView.createElementItem(Oval.class, new DefaultElementFactory(), null), null, 0, 0);
		lines.add("location person draws " + person.getChildren().stream().map(e -> e.getClass().getSimpleName()).toList());

		FigureCanvasViewer onMain = ModelTry.canvas(workbench.getActiveWorkbenchWindow().getShell(), main);
		OMEmbeddedObject visitor = drag(onMain, person, 200, 150);
		select(page, visitor);
		type("Name:", "visitor");
		lines.add("location visitor " + visitor.getName() + " icon at " + visitor.getX() + ", " + visitor.getY() + " presentation at " + visitor.getPresentationX()
				+ ", " + visitor.getPresentationY() + " " + labels());
		OMEmbeddedObject people = drag(onMain, person, 400, 300);
		select(page, people);
		Button population = (Button) next("Population of agents:");
		population.setSelection(true);
		population.notifyListeners(SWT.Selection, new Event());
		type("Initial number of agents:", "20");
		type("X:", "one hundred");
		String word = people.getXCode() + " marked " + text("X:").getToolTipText();
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("agent-location.png"));
		type("X:", "uniform(100, 200)");
		type("Y:", "50");
		lines.add("location people " + people.getReplicationCode().getCode() + " " + people.getInitialLocationType() + " X " + people.getXCode().getCode()
				+ " Y " + people.getYCode().getCode() + ", one hundred refused " + word + " " + labels());

		select(page, grid);
		choose("Space type:", SpaceTypeEnum.DISCRETE.toString());
		type("Columns:", "10");
		type("Rows:", "5");
		OMEmbeddedObject cell = drag(ModelTry.canvas(workbench.getActiveWorkbenchWindow().getShell(), grid), person, 100, 100);
		select(page, cell);
		type("Column:", "3");
		type("Column:", "");
		String refused = cell.getColumnCode().getCode() + " marked " + (text("Column:").getToolTipText() != null);
		type("Row:", "2");
		lines.add("location cell " + cell.getName() + " column " + cell.getColumnCode().getCode() + " row " + cell.getRowCode().getCode()
				+ ", empty column refused " + refused + " " + labels());
		OMEmbeddedObject inMain = drag(onMain, grid, 500, 100);

		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream().filter(OMSimulationExperiment.class::isInstance)
				.findFirst().orElseThrow();
		select(page, simulation);
		choose("Stop:", StopOptionsEnum.STOP_AT_TIME.toString());
		type("Stop time:", "1");
		build(model);
		Engine engine = ModelTry.runBuilt(model, simulation);
		Agent root = engine.getRoot();
		Agent drawn = (Agent) ModelTry.value(root, visitor.getName());
		Object agents = ModelTry.value(root, people.getName());
		int size = (Integer) agents.getClass().getMethod("size").invoke(agents);
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		Set<Double> xs = new TreeSet<>(), ys = new TreeSet<>();
		for (int i = 0; i < size; i++) {
			Agent agent = (Agent) agents.getClass().getMethod("get", int.class).invoke(agents, i);
			minX = Math.min(minX, agent.getX());
			maxX = Math.max(maxX, agent.getX());
			xs.add(agent.getX());
			ys.add(agent.getY());
		}
		Agent inGrid = (Agent) ModelTry.value(ModelTry.value(root, inMain.getName()), cell.getName());
		lines.add("location run " + engine.getState() + " at " + engine.time() + ", visitor at " + drawn.getX() + ", " + drawn.getY() + ", " + people.getName()
				+ " " + size + " x from " + minX + " to " + maxX + " (" + xs.size() + " values) y " + ys + ", " + cell.getName() + " in column "
				+ inGrid.getC() + " row " + inGrid.getR() + " holding it " + (inGrid.getSpace().getAgentAtCell(2, 3) == inGrid)
				+ ", Main's animation " + animation(root));

		// a GIS map dropped on Main from the palette (Main's space is a GIS one from then on), two
		// GIS points dropped onto it, named and placed on their pages; both selected on the canvas
		// and its context menu's Create agents > Person
		GEPaletteView palette = (GEPaletteView) page.findView("com.miremex.views.palette.GEPaletteView");
		lines.add("location gis " + SpaceMarkupTry.drop(palette, onMain, GISMap.class, 100, 250));
		GISMap map = inside(main, GISMap.class).get(0);
		// the map shows Berlin and Paris
		select(page, map);
		type("Latitude:", "50.7");
		type("Longitude:", "7.9");
		type("Scale:", "10000000");
		List<GISPoint> points = new ArrayList<>();
		for (String[] place : new String[][] { { "depot", "52.52", "13.40" }, { "shop", "48.85", "2.35" } }) {
			Rectangle bounds = onMain.getFigureManager().getFigureByModelElement(map).getBounds();
			lines.add("location gis " + SpaceMarkupTry.drop(palette, onMain, GISPoint.class, bounds.x + bounds.width / 3 * (points.size() + 1),
					bounds.y + bounds.height / 2));
			GISPoint point = inside(main, GISPoint.class).stream().filter(p -> !points.contains(p)).findFirst().orElseThrow();
			points.add(point);
			select(page, point);
			type("Name:", place[0]);
			type("Latitude:", place[1]);
			type("Longitude:", place[2]);
		}
		List<String> selected = new ArrayList<>();
		for (GISPoint point : points) {
			Rectangle at = onMain.getFigureManager().getFigureByModelElement(point).getBounds();
			ModelTry.mouse(onMain, SWT.MouseDown, at.getCenter().x, at.getCenter().y, point == points.get(0) ? 0 : SWT.SHIFT);
			ModelTry.mouse(onMain, SWT.MouseUp, at.getCenter().x, at.getCenter().y, SWT.BUTTON1 | (point == points.get(0) ? 0 : SWT.SHIFT));
			selected.add(point.getName() + " " + point.getLatitude() + " " + point.getLongitude());
		}
		List<OMEmbeddedObject> before = new ArrayList<>(main.<OMEmbeddedObject> getEmbeddedObjects());
		String menu = contextMenu(onMain, points.get(1), ActionsMessages.createAgentsText, person.getName(), report.resolveSibling("agent-location-menu.png"));
		List<OMEmbeddedObject> made = main.<OMEmbeddedObject> getEmbeddedObjects().stream().filter(e -> !before.contains(e)).toList();
		lines.add("location gis points " + selected + " selected " + onMain.getSelectedElements().stream().map(e -> e.getName()).toList() + ", menu " + menu
				+ ", made " + made.stream().map(e -> e.getName() + " " + e.getInitialLocationType() + " " + e.getNodeCode()).toList());
		build(model);
		root = ModelTry.runBuilt(model, simulation).getRoot();
		List<String> at = new ArrayList<>();
		for (OMEmbeddedObject agent : made)
			at.add(agent.getName() + " at " + ((Agent) ModelTry.value(root, agent.getName())).getLatitude() + ", "
					+ ((Agent) ModelTry.value(root, agent.getName())).getLongitude());
		lines.add("location gis run " + at);
	}

	/** The elements of the kind in the agent type, at any depth. */
	private static <T> List<T> inside(OMActiveObjectClass type, Class<T> kind) {
		List<OMAbstractModelElement> all = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(type.getChildren(), e -> true, all::add);
		return all.stream().filter(kind::isInstance).map(kind::cast).toList();
	}

	/**
	 * The user right-clicks the element on the canvas (a real event, as the window system sends it)
	 * and, in the context menu the editor hooks to its canvas (ActiveObjectClassEditor's), opens the
	 * submenu and selects its item; what the menu offered. A picture of the canvas once the menu
	 * opened (the pop-up menu's own window is not in it).
	 */
	private static String contextMenu(FigureCanvasViewer viewer, OMAbstractModelElement element, String submenu, String item, Path picture) {
		MenuManager manager = new MenuManager("#PopupMenu");
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(viewer);
		Control canvas = viewer.getFigureCanvas();
		Menu menu = manager.createContextMenu(canvas);
		canvas.setMenu(menu);
		Rectangle bounds = viewer.getFigureManager().getFigureByModelElement(element).getBounds();
		org.eclipse.draw2d.geometry.Point offset = viewer.getOffset();
		double zoom = viewer.getZoomManager().getZoom();
		Point at = canvas.toDisplay((int) Math.round(bounds.getCenter().x * zoom) - offset.x, (int) Math.round(bounds.getCenter().y * zoom) - offset.y);
		canvas.getShell().forceActive();
		Event move = new Event();
		move.type = SWT.MouseMove;
		move.x = at.x;
		move.y = at.y;
		Display.getCurrent().post(move);
		ModelTry.waitFor(() -> false, 1);
		for (int type : new int[] { SWT.MouseDown, SWT.MouseUp }) {
			Event press = new Event();
			press.type = type;
			press.button = 3;
			Display.getCurrent().post(press);
		}
		ModelTry.waitFor(() -> menu.getItemCount() > 0, 5);
		ElementsTry.screenshotOfScreen(canvas.getShell(), picture);
		List<String> offered = Arrays.stream(menu.getItems()).map(MenuItem::getText).toList();
		MenuItem cascade = Arrays.stream(menu.getItems()).filter(i -> submenu.equals(i.getText())).findFirst().orElse(null);
		if (cascade == null) {
			menu.setVisible(false);
			return offered + " visible " + menu.isVisible();
		}
		cascade.getMenu().notifyListeners(SWT.Show, new Event());
		List<String> types = Arrays.stream(cascade.getMenu().getItems()).map(MenuItem::getText).toList();
		MenuItem chosen = Arrays.stream(cascade.getMenu().getItems()).filter(i -> item.equals(i.getText())).findFirst().orElseThrow();
		chosen.notifyListeners(SWT.Selection, new Event());
		menu.setVisible(false);
		ModelTry.waitFor(() -> false, 1);
		return offered + " > " + submenu + " " + types + " > " + item;
	}

	/** The shapes of the agent's animation, by kind and, for an embedded agent's, where it stands. */
	private static List<String> animation(Agent root) {
		root.updateShapeDynamicProperties(true);
		List<String> shapes = new ArrayList<>();
		if (root.getPresentationShape() == null)
			return shapes;
		for (Object shape : root.getPresentationShape().getShapes())
			shapes.add(shape.getClass().getSimpleName() + (shape instanceof com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation at
					? " at " + at.getX() + ", " + at.getY() : ""));
		return shapes;
	}

	private static OMActiveObjectClass agentType(OMModel model, String name) {
		OMActiveObjectClass type = ElementCreator.create(OMActiveObjectClass.class, model);
		type.setName(name);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, type));
		return type;
	}

	/** The user drags the agent type from the Projects tree (its drag source hands on the selection) onto the canvas; the agent the drop made. */
	private static OMEmbeddedObject drag(FigureCanvasViewer viewer, OMActiveObjectClass type, int x, int y) throws Exception {
		OMActiveObjectClass container = (OMActiveObjectClass) viewer.getContainerElement();
		List<OMEmbeddedObject> before = new ArrayList<>(container.<OMEmbeddedObject> getEmbeddedObjects());
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(List.of(type));
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(viewer.getToolManager());
		DropTargetEvent event = ModelTry.dropEvent(viewer.getFigureCanvas(), x, y);
		event.operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		dispatcher.dragEnter(event);
		dispatcher.dragOver(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
		viewer.getToolManager().setDefaultTool();
		return container.<OMEmbeddedObject> getEmbeddedObjects().stream().filter(e -> !before.contains(e)).findFirst().orElseThrow();
	}
}
