package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LicenseManager;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.agentlocation: behind the
 * licence check as ProjectElementsTry starts, a new model's agent type Person drawn as an oval (the
 * palette's oval dropped on its canvas); Person dragged from the Projects tree onto Main's canvas
 * at (200, 150), named visitor, and once more, made a population of 20 whose initial X and Y are
 * typed on its Properties page ("abc" first); an agent type Grid given a discrete space of 10 x 5
 * on its page, a Person dragged onto it placed at column 3 and row 2 (an empty column refused and
 * marked), Grid dragged onto Main. Built and run to time 1 from what Build made: where the agents
 * stand and what Main's animation holds. One line an event in the file its last argument names, a
 * picture of the population's page beside it (agent-location.png).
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
		OMActiveObjectClass main = (OMActiveObjectClass) model.getActiveObjectClasses().iterator().next();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		page.showView(IPageLayout.ID_PROP_SHEET);
		page.activate(page.findView("com.miremex.views.palette.GEPaletteView"));
		dispatch();
		sheet = (PropertySheetPage) page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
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
		type("X:", "abc");
		String word = people.getXCode().getCode() + " marked " + (text("X:").getToolTipText() != null);
		type("X:", "uniform(100, 200)");
		type("Y:", "50");
		lines.add("location people " + people.getReplicationCode().getCode() + " " + people.getInitialLocationType() + " X " + people.getXCode().getCode()
				+ " Y " + people.getYCode().getCode() + ", abc taken " + word + " " + labels());
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(sheet.getControl(), report.resolveSibling("agent-location.png"));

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
		Agent root = (Agent) engine.getRoot();
		Agent drawn = (Agent) ModelTry.value(root, visitor.getName());
		Object agents = ModelTry.value(root, people.getName());
		int size = (Integer) agents.getClass().getMethod("size").invoke(agents);
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		List<Double> ys = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			Agent agent = (Agent) agents.getClass().getMethod("get", int.class).invoke(agents, i);
			minX = Math.min(minX, agent.getX());
			maxX = Math.max(maxX, agent.getX());
			if (!ys.contains(agent.getY()))
				ys.add(agent.getY());
		}
		Agent inGrid = (Agent) ModelTry.value(ModelTry.value(root, inMain.getName()), cell.getName());
		lines.add("location run " + engine.getState() + " at " + engine.time() + ", visitor at " + drawn.getX() + ", " + drawn.getY() + ", " + people.getName()
				+ " " + size + " x from " + minX + " to " + maxX + " y " + ys + ", " + cell.getName() + " in column " + inGrid.getC() + " row " + inGrid.getR()
				+ ", Main's animation " + animation(root));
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
