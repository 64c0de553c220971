package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseManager;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.views.palette.model.PalettePage;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.agentpresentation: behind
 * the licence check, as ProjectElementsTry starts it, the user makes a model (New Model), an agent
 * type Person (as the New Agent wizard's Finish adds it), drags the palette's oval onto Person's
 * canvas, ticks it visible on upper level in the Properties view, and drags Person from the
 * Projects tree onto Main's canvas twice: the first made a population of 3 in the Properties view,
 * the second, dropped at Main's point (200, 150), named visitor there (a keyword typed first, refused): each
 * presentation stands where its drop was. Main simulated to 10, built, and run from what Build made
 * behind the engine's licence check: what Main's animation holds. One line an event in the file its last argument names, a
 * picture of Main's canvas beside it (agent-presentation.png).
 */
public class AgentPresentationTry extends ProjectElementsTry {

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
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		page.activate(palette);
		dispatch();
		sheet = page.findView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);

		// Person, as the New Agent wizard's Finish adds it, drawn as an oval dropped from the palette
		OMActiveObjectClass person = OM8.newAME(OMActiveObjectClass.class, model);
		person.setName("Person");
		model.addModelElement(person);
		FigureCanvasViewer personCanvas = ModelTry.canvas(page.getWorkbenchWindow().getShell(), person);
		for (PalettePage items : palette.getPages()) {
			PaletteItem item = (PaletteItem) items.getItems().stream().filter(i -> i instanceof ElementItem<?> e && e.getElementClass() == Oval.class)
					.findFirst().orElse(null);
			if (item != null) {
				ModelTry.drop(personCanvas, item, items, 100, 100);
				break;
			}
		}
		personCanvas.getFigureCanvas().getShell().close();
		// the oval is shown where Person's agents are embedded: the user ticks it on its page
		Oval oval = (Oval) person.getChildren().stream().filter(Oval.class::isInstance).findFirst().orElseThrow();
		select(page, oval);
		Button upper = (Button) next("Visible on upper level:");
		upper.setSelection(true);
		upper.notifyListeners(SWT.Selection, new Event());
		lines.add("presentation person " + person.getChildren().stream().map(e -> e.getClass().getSimpleName() + " " + e.getName()).toList()
				+ " visible on upper level " + oval.isPublicFlag() + " " + labels());

		// Person from the Projects tree onto Main: the first drop made a population of 3
		FigureCanvasViewer viewer = ModelTry.canvas(page.getWorkbenchWindow().getShell(), main);
		OMEmbeddedObject people = drop(viewer, main, person, 100, 300);
		select(page, people);
		Button population = (Button) next("Population of agents:");
		population.setSelection(true);
		population.notifyListeners(SWT.Selection, new Event());
		type("Initial number of agents:", "3");
		// the second named visitor in the Properties view, a keyword typed first (refused and marked)
		// dropped where the canvas shows Main's point (200, 150)
		Point at = new Point(200, 150);
		viewer.translateToRelative(at);
		OMEmbeddedObject visitor = drop(viewer, main, person, at.x, at.y);
		select(page, visitor);
		type("Name:", "class");
		String refused = visitor.getName() + " marked " + (text("Name:").getToolTipText() != null);
		type("Name:", "visitor");
		lines.add("presentation dropped " + people.getName() + " " + people.isReplicatedFlag() + " " + people.getReplicationCode().getCode()
				+ " at " + people.getPresentationX() + ", " + people.getPresentationY() + "; class refused, " + refused + "; "
				+ visitor.getName() + " at " + visitor.getPresentationX() + ", " + visitor.getPresentationY() + " icon " + visitor.getX() + ", "
				+ visitor.getY() + " " + main.getChildren().stream().map(e -> e.getClass().getSimpleName() + " " + e.getName()).toList());
		ModelTry.waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(viewer.getFigureCanvas(), report.resolveSibling("agent-presentation.png"));
		viewer.getFigureCanvas().getShell().close();

		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream()
				.filter(OMSimulationExperiment.class::isInstance).findFirst().orElseThrow();
		select(page, simulation);
		Combo stop = (Combo) next("Stop:");
		stop.select(stop.indexOf(StopOptionsEnum.STOP_AT_TIME.toString()));
		stop.notifyListeners(SWT.Selection, new Event());
		type("Stop time:", "10");
		build(model);
		Engine engine = ModelTry.runBuilt(model, simulation);
		Agent root = engine.getRoot();
		root.updateShapeDynamicProperties(true);
		List<String> animation = new ArrayList<>();
		for (Object shape : root.getPresentationShape().getShapes()) {
			if (shape instanceof ShapeEmbeddedObjectPresentation agent) {
				animation.add("agent " + agent.getEmbeddedObject().getName() + " at " + agent.getX() + ", " + agent.getY() + " " + draws(agent));
			} else if (shape instanceof ShapeAgentPopulationGroup group) {
				List<String> agents = new ArrayList<>();
				group.getAgents_xjal().forEach(agent -> agents.add(draws(group.get(agent))));
				animation.add("population " + group.size() + " " + agents);
			} else {
				animation.add(shape.getClass().getSimpleName());
			}
		}
		lines.add("presentation run " + engine.getState() + " at " + engine.time() + " animation " + animation);
	}

	/** Whether the shape draws its agent's own presentation, and the kinds of shapes that holds. */
	private static String draws(ShapeEmbeddedObjectPresentation shape) {
		Agent agent = shape.getEmbeddedObject();
		return (agent.getPresentationShape().getOwner() == shape) + " " + agent.getPresentationShape().getShapes().stream()
				.map(s -> s instanceof ShapeOval ? "oval" : s.getClass().getSimpleName()).toList();
	}

	/**
	 * The user drags the agent type from the Projects tree (its drag source hands on the selection)
	 * onto the canvas at the point.
	 *
	 * @return the embedded object the drop made
	 */
	private static OMEmbeddedObject drop(FigureCanvasViewer viewer, OMActiveObjectClass main, OMActiveObjectClass type, int x, int y)
			throws Exception {
		List<OMEmbeddedObject> before = new ArrayList<>(main.<OMEmbeddedObject> getEmbeddedObjects());
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(List.of(type));
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(viewer.getToolManager());
		DropTargetEvent event = ModelTry.dropEvent(viewer.getFigureCanvas(), x, y);
		event.operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK;
		event.detail = DND.DROP_LINK;
		dispatcher.dragEnter(event);
		dispatcher.dragOver(event);
		dispatcher.dragLeave(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
		viewer.getToolManager().setDefaultTool();
		dispatch();
		return main.<OMEmbeddedObject> getEmbeddedObjects().stream().filter(e -> !before.contains(e)).findFirst().orElseThrow();
	}
}
