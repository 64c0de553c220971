package com.miremex.tries;

import com.miremex.actions.level.CreateLevelAction;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.tools.PathCreationTool;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The space markup, pedestrian markup and GIS items of the Space Markup palette, dragged by the user
 * onto the canvas of a new agent type of the model ModelTry made (GIS points and a region onto the
 * map, an attractor into the polygonal node; a network port first, with a path drawn from it), then
 * the model built; then the escalators' speed typed
 * as a word that is no value (the error of the build), then as a number.
 */
final class SpaceMarkupTry {

	private static final List<Class<?>> ITEMS = List.of(PolygonNode.class, Attractor.class, Storage.class,
			LevelGate.class, OvalWall.class, TargetLine.class, Pathway.class, DensityMap.class, FlowStatistics.class,
			ServiceWithLine.class, ServiceWithArea.class, EscalatorGroup.class, Elevator.class, GISMap.class, GISPoint.class,
			GISRegion.class, GISRoute.class, RouteProvider.class);

	private final Consumer<String> note;

	SpaceMarkupTry(Consumer<String> note) {
		this.note = note;
	}

	/**
	 * @param build the build of the model, which notes the errors it marked
	 */
	void run(OMModel model, Path picture, ModelTry.Build build) throws Exception {
		OMActiveObjectClass hall = OM8.newAME(OMActiveObjectClass.class, model);
		hall.setName("Hall");
		model.addModelElement(hall);
		// its scale, as the agent types of the New Model wizard have one (PaletteTry)
		hall.addModelElement(ElementCreator.createElement(OMScale.class, hall));
		// the level the markup goes on, as the levels' Create Level makes it
		new CreateLevelAction(hall).run();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		FigureCanvasViewer viewer = ModelTry.canvas(page.getWorkbenchWindow().getShell(), hall);
		// first a network port, then a path the user draws from it with the path's tool (a click on the port, a double-click where
		// it ends): once the GIS map is dropped, the agent type takes GIS markup only
		note.accept("markup " + drop(palette, viewer, NetworkPort.class, 60, 400));
		List<OMAbstractModelElement> dropped = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(hall.getChildren(), e -> true, dropped::add);
		NetworkPort port = (NetworkPort) dropped.stream().filter(NetworkPort.class::isInstance).findFirst().orElseThrow();
		viewer.getToolManager().setActiveTool(new PathCreationTool(com.miremex.objectmodel.elements.graphical.markup.Path.class));
		ModelTry.mouse(viewer, SWT.MouseDown, port.getX(), port.getY(), 0);
		ModelTry.mouse(viewer, SWT.MouseUp, port.getX(), port.getY(), SWT.BUTTON1);
		ModelTry.mouse(viewer, SWT.MouseMove, port.getX(), port.getY() + 100, 0);
		ModelTry.mouse(viewer, SWT.MouseDown, port.getX(), port.getY() + 100, 0);
		ModelTry.mouse(viewer, SWT.MouseDoubleClick, port.getX(), port.getY() + 100, 0);
		ModelTry.mouse(viewer, SWT.MouseUp, port.getX(), port.getY() + 100, SWT.BUTTON1);
		viewer.getToolManager().setDefaultTool();
		int column = 0;
		for (Class<?> type : ITEMS) {
			// the attractor into the node dropped first, the GIS markup onto the map
			int x = type == Attractor.class ? 85 : type == GISPoint.class ? 560 : type == GISRegion.class ? 640 : 60 + 90 * (column % 8);
			int y = type == Attractor.class ? 85 : type == GISPoint.class || type == GISRegion.class ? 420 : 60 + 110 * (column / 8);
			if (type != Attractor.class && type != GISPoint.class && type != GISRegion.class)
				column++;
			note.accept("markup " + drop(palette, viewer, type, x, y));
		}
		List<OMAbstractModelElement> all = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(hall.getChildren(), e -> true, all::add);
		all.stream().filter(OMPath.class::isInstance).map(OMPath.class::cast)
				.forEach(path -> note.accept("markup path from " + (path.getSource() == null ? null : path.getSource().getClass().getSimpleName())));
		note.accept("markup in Hall " + all.stream().map(e -> e.getClass().getSimpleName()).distinct().sorted().collect(Collectors.toList()));
		for (int tries = 0; tries < 5; tries++) {
			ModelTry.waitFor(() -> false, 1);
			try {
				ElementsTry.screenshotOfScreen(viewer.getFigureCanvas().getShell(), picture);
				break;
			} catch (org.eclipse.swt.SWTException e) {
				System.out.println("try: event failed " + e);
			}
		}
		viewer.getFigureCanvas().getShell().close();
		build.build(model);
		EscalatorGroup escalators = (EscalatorGroup) all.stream().filter(EscalatorGroup.class::isInstance).findFirst().orElse(null);
		if (escalators == null)
			return;
		// the user types a speed that is no value into the escalators' properties, then a number
		for (String speed : List.of("fast", "0.75")) {
			MireMexWorkspace.getCommandStack()
					.execute(PropertyChangeCommandFactory.createCommand(escalators, "Speed", new CodeUnitValue<>(speed, SpeedUnits.MPS)));
			note.accept("markup escalator speed " + speed);
			build.build(model);
		}
	}

	/** The user drags the element's item from the palette onto the canvas (ModelTry.drop). */
	static String drop(GEPaletteView palette, FigureCanvasViewer viewer, Class<?> type, int x, int y) {
		for (PalettePage page : palette.getPages())
			for (IGraphicsItem item : page.getItems())
				if (item instanceof ElementItem element && type.isAssignableFrom(element.getElementClass())) {
					List<OMAbstractModelElement> before = new ArrayList<>(), after = new ArrayList<>();
					ModelUtilities.visitChildrenDeep(viewer.getContainerElement().getChildren(), e -> true, before::add);
					try {
						ModelTry.drop(viewer, element, page, x, y);
					} catch (Exception | LinkageError e) {
						// the user gives up the drop: the editor's tool is the selection again
						viewer.getToolManager().setDefaultTool();
						return "dropped " + type.getSimpleName() + " failed " + e + java.util.Arrays.stream(e.getStackTrace()).limit(8).map(f -> " < " + f).collect(Collectors.joining());
					}
					ModelUtilities.visitChildrenDeep(viewer.getContainerElement().getChildren(), e -> true, after::add);
					after.removeAll(before);
					return "dropped " + type.getSimpleName() + " " + after.stream().map(OMAbstractModelElement::getName).collect(Collectors.toList());
				}
		return "no palette item for " + type.getSimpleName();
	}
}
