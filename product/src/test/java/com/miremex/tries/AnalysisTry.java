package com.miremex.tries;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.engine.Engine;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.ui.ElementCreator;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.analysis.OMAbstractAnalysisElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.PalettePage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The data, charts, file chooser, pictures and 3D elements of the Analysis, Controls and
 * Presentation palettes, dragged by the user onto the canvas of a new agent type Dashboard (its
 * ticks counted every second) of the model ModelTry made (the image's file chosen in the dialog its drop opens), then given their properties
 * as the user types them: data of Main's ticks updated every second, charts of those data, a CAD
 * drawing and a 3D object of files of the user's, a 3D window showing the camera, a view area and an Omniverse connector's scene. The
 * plot first names a data set the model lacks (the error of the build), then the data set; what
 * Build made (the files it copies beside the classes) runs, a simulation of the dashboard to 10 s,
 * behind the engine's licence check.
 */
final class AnalysisTry {

	private static final List<Class<?>> ITEMS = List.of(DataSet.class, Statistics.class, HistogramData.class, Histogram2DData.class,
			Output.class, Plot.class, Histogram.class, Histogram2D.class, StackChart.class, TimeStackChart.class, TimeColorChart.class,
			FileChooser.class, Image.class, Canvas.class, Curve.class, CADDrawing.class, ViewArea.class, Window3D.class, Object3D.class,
			Camera3D.class, Light3D.class, OmniverseConnector.class);

	private final Consumer<String> note;

	AnalysisTry(Consumer<String> note) {
		this.note = note;
	}

	/**
	 * @param build the build of the model, which notes the errors it marked
	 */
	void run(OMModel model, Path picture, ModelTry.Build build) throws Exception {
		OMActiveObjectClass main = OM8.newAME(OMActiveObjectClass.class, model);
		main.setName("Dashboard");
		model.addModelElement(main);
		ModelTry.ticks(main);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// the user closes the Projects view: it stopped at its licence read, and the refreshes the
		// model's changes queue fail, also while the image's file dialog waits
		page.hideView(page.findView("com.miremex.views.modeltree.ModelTreeView"));
		for (int events = 0; events < 1000; events++) {
			try {
				if (!page.getWorkbenchWindow().getShell().getDisplay().readAndDispatch())
					break;
			} catch (org.eclipse.swt.SWTException e) {
				System.out.println("try: event failed " + e);
			}
		}
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		var viewer = ModelTry.canvas(page.getWorkbenchWindow().getShell(), main);
		Map<Class<?>, OMAbstractModelElement> made = new LinkedHashMap<>();
		for (int i = 0; i < ITEMS.size(); i++) {
			Class<?> type = ITEMS.get(i);
			List<OMAbstractModelElement> before = new ArrayList<>(), after = new ArrayList<>();
			ModelUtilities.visitChildrenDeep(main.getChildren(), e -> true, before::add);
			// the image asks for its file as it is dropped
			if (type == Image.class)
				PaletteTry.chooseFile(Path.of(model.getModelFolder(), "logo.png"));
			try {
				ModelTry.drop(viewer, item(palette, type), page(palette, type), 20 + 130 * (i % 6), 20 + 130 * (i / 6));
			} catch (Exception e) {
				// the user gives up the drop: the editor's tool is the selection again
				viewer.getToolManager().setDefaultTool();
				note.accept("analysis drop " + type.getSimpleName() + " failed " + e
						+ java.util.Arrays.stream(e.getStackTrace()).limit(12).map(f -> " < " + f).collect(Collectors.joining()));
			}
			ModelUtilities.visitChildrenDeep(main.getChildren(), e -> true, after::add);
			after.stream().filter(e -> type.isInstance(e) && !before.contains(e)).findFirst().ifPresent(e -> made.put(type, e));
		}
		// the user draws a rounded rectangle with the palette's tool (a drag) and types its corner radius in the Properties view
		List<OMAbstractModelElement> before = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(main.getChildren(), e -> true, before::add);
		viewer.getToolManager().setActiveTool(item(palette, RoundRectangle.class).createTool());
		ModelTry.mouse(viewer, SWT.MouseDown, 560, 430, 0);
		ModelTry.mouse(viewer, SWT.MouseMove, 620, 470, SWT.BUTTON1);
		ModelTry.mouse(viewer, SWT.MouseMove, 680, 510, SWT.BUTTON1);
		ModelTry.mouse(viewer, SWT.MouseUp, 680, 510, SWT.BUTTON1);
		viewer.getToolManager().setDefaultTool();
		List<OMAbstractModelElement> drawn = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(main.getChildren(), e -> true, drawn::add);
		RoundRectangle rounded = (RoundRectangle) drawn.stream().filter(e -> e instanceof RoundRectangle && !before.contains(e)).findFirst()
				.orElse(null);
		note.accept("analysis drawn rounded rectangle " + (rounded == null ? "none" : rounded.getName()));
		if (rounded != null) {
			// in the Properties view: first a radius that is no number, refused and marked, then 12
			var sheet = page.showView(org.eclipse.ui.IPageLayout.ID_PROP_SHEET)
					.getAdapter(com.miremex.views.properties.tabbed.PropertySheetPage.class);
			sheet.selectionChanged(null, new org.eclipse.jface.viewers.StructuredSelection(rounded));
			org.eclipse.swt.widgets.Text radius = (org.eclipse.swt.widgets.Text) ModelTry.editor(sheet.getControl(), "Arc radius:");
			// the page, laid out, scrolled down to the radius, as the user scrolls to it
			ModelTry.waitFor(() -> false, 1);
			for (org.eclipse.swt.widgets.Control scrolled = radius; scrolled != null; scrolled = scrolled.getParent())
				if (scrolled instanceof org.eclipse.swt.custom.ScrolledComposite pane)
					pane.showControl(radius);
			StringBuilder typed = new StringBuilder("analysis rounded rectangle radius typed");
			for (String text : List.of("twelve", "12")) {
				radius.setText(text);
				radius.notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
				typed.append(" ").append(text).append(": holds ").append(rounded.getArcRadius()).append(" marked ").append(radius.getToolTipText() != null);
				if (radius.getToolTipText() != null)
					screenshot(sheet.getControl(), picture.resolveSibling("radius-refused.png"));
			}
			note.accept(typed.toString());
		}
		note.accept("analysis dropped " + made.values().stream().map(e -> e.getName() + (e.getParent() == main ? "" : " in " + e.getParent().getName()))
				.collect(Collectors.toList()));
		screenshot(viewer.getFigureCanvas().getShell(), picture);
		viewer.getFigureCanvas().getShell().close();
		if (made.size() < ITEMS.size())
			return;
		PlotExpression shown = properties(model, made);
		build.build(model);
		// the user mends the name the plot shows
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(shown, "Item Expression", made.get(DataSet.class).getName()));
		build.build(model);
		Path classes = ModelWorkSupport.getOutputEclipseFolder(ModelWorkSupport.getBuildSourceManager(model)).getLocation().toFile().toPath();
		try (Stream<Path> files = Files.walk(classes)) {
			note.accept("analysis output " + files.filter(f -> !f.toString().endsWith(".class") && Files.isRegularFile(f))
					.map(f -> classes.relativize(f).toString()).sorted().collect(Collectors.toList()));
		}
		// a simulation of the dashboard to 10 s
		SimulationExperiment simulation = (SimulationExperiment) ElementCreator.createElement(SimulationExperiment.class, model);
		simulation.setName("DashboardSimulation");
		simulation.setActiveObjectClass(main);
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(10);
		model.addModelElement(simulation);
		build.build(model);
		Engine engine = ModelTry.runBuilt(model, simulation);
		com.miremex.engine.Agent root = engine.getRoot();
		com.miremex.engine.analysis.StatisticsDiscrete statistics = (com.miremex.engine.analysis.StatisticsDiscrete) field(root, made.get(Statistics.class));
		Map<String, com.miremex.engine.presentation.ViewArea> areas = new HashMap<>();
		root.getViewAreas(areas);
		note.accept("analysis run " + engine.getState() + " at " + engine.time() + " data set "
				+ ((com.miremex.engine.analysis.DataSet) field(root, made.get(DataSet.class))).size() + " points, statistics mean "
				+ statistics.mean() + " max " + statistics.max() + ", output " + field(root, made.get(Output.class)) + ", view areas "
				+ areas.keySet() + ", image " + ((com.miremex.engine.presentation.ShapeImage) field(root, made.get(Image.class))).getImageFileNames());
		if (rounded != null) {
			Object shape = field(root, rounded);
			note.accept("analysis rounded rectangle " + shape.getClass().getSimpleName() + " radius "
					+ (shape instanceof com.miremex.engine.presentation.ShapeRoundedRectangle r ? r.getRadius() : "none"));
		}
	}

	/**
	 * What the user types into the elements' properties: the data of Main's ticks (each updated at
	 * 0.5 s and every second after), the charts' items, the files of the pictures.
	 *
	 * @return the plot's item, which names a data set the model lacks
	 */
	private static PlotExpression properties(OMModel model, Map<Class<?>, OMAbstractModelElement> made) throws Exception {
		for (Class<?> type : List.of(DataSet.class, Statistics.class, HistogramData.class, Histogram2DData.class)) {
			OMAbstractAnalysisElement data = (OMAbstractAnalysisElement) made.get(type);
			data.setAutoUpdate(true);
			data.getUpdateTimeProperties().setOccurrenceTimeCode(new CodeUnitValue<>("0.5", TimeUnits.SECOND));
			data.getUpdateTimeProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		}
		DataSet ticks = (DataSet) made.get(DataSet.class);
		ticks.setVerticalAxisExpression("ticks");
		Statistics statistics = (Statistics) made.get(Statistics.class);
		statistics.setDiscrete(true);
		statistics.setValueCode("ticks");
		HistogramData bins = (HistogramData) made.get(HistogramData.class);
		bins.setValue("ticks");
		bins.setNumberOfIntervals(5);
		bins.setRangeMaxExpression("10");
		Histogram2DData cells = (Histogram2DData) made.get(Histogram2DData.class);
		cells.setHorizontalAxisExpression("time()");
		cells.setHorizontalRangeToExpression("10");
		cells.setVerticalAxisExpression("ticks");
		cells.setVerticalRangeToExpression("10");
		Output highest = (Output) made.get(Output.class);
		highest.setType("double");
		highest.setValue(new CodeValue(statistics.getName() + ".max()"));
		PlotExpression shown = new PlotExpression("ticks", ticks.getName() + "s", null, null, null);
		// in the charts' data items tables the user removes the empty row each was dropped with (which the
		// model's check marks) and adds their own, as the tables' commands do
		com.miremex.objectmodel.commands.CompoundCommand rows = new com.miremex.objectmodel.commands.CompoundCommand();
		Map<Class<?>, OMExpression> items = new LinkedHashMap<>(Map.of(Plot.class, shown, Histogram.class, new HistogramExpression("ticks",
				bins.getName(), null, null, null, null, null), Histogram2D.class, new ColoredExpression("ticks", cells.getName(), null),
				StackChart.class, new DataItem("ticks", "ticks", null)));
		for (Class<?> type : List.of(TimeStackChart.class, TimeColorChart.class)) {
			DataSequenceExpression value = new DataSequenceExpression("ticks", null, "ticks", null);
			value.setUseValueExpression(true);
			items.put(type, value);
		}
		items.forEach((type, item) -> {
			OMAbstractChart chart = (OMAbstractChart) made.get(type);
			chart.getItemExpressions().forEach(empty -> rows.addCommand(PropertyChangeCommandFactory.createDeleteCommand(empty)));
			rows.addCommand(PropertyChangeCommandFactory.createCreateCommand(chart, item));
		});
		MireMexWorkspace.getCommandStack().execute(rows);
		// the charts of the data show them; the data update themselves
		for (Class<?> type : List.of(Plot.class, Histogram.class, Histogram2D.class))
			((OMAbstractChart) made.get(type)).setAutoUpdate(false);
		((FileChooser) made.get(FileChooser.class)).setActionCode("traceln(value);");
		// the user's files in the model's folder, taken as its resources where the pictures' properties choose them
		Path folder = Path.of(model.getModelFolder());
		Files.createDirectories(folder.resolve("3d"));
		Files.writeString(folder.resolve("floor.dxf"), String.join("\n", "0", "SECTION", "2", "ENTITIES", "0", "LINE", "8", "walls", "10",
				"0", "20", "0", "11", "100", "21", "50", "0", "ENDSEC", "0", "EOF", ""));
		Files.writeString(folder.resolve("3d/box.obj"), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		CADDrawing floor = (CADDrawing) made.get(CADDrawing.class);
		floor.setResourceReference(new ResourceReference(resource(model, "floor.dxf")));
		floor.setLayers(List.of(new CADLayer("walls", true)));
		((Object3D) made.get(Object3D.class)).setResourceReference(new ResourceReference(resource(model, "3d/box.obj")));
		((Window3D) made.get(Window3D.class)).setCamera((Camera3D) made.get(Camera3D.class));
		((ViewArea) made.get(ViewArea.class)).setTitle("Overview");
		((OmniverseConnector) made.get(OmniverseConnector.class)).setScenePath("omniverse://localhost/model.usd");
		return shown;
	}

	/** The model's resource of a file in its folder, made as a drop of the file makes it. */
	private static OMResource resource(OMModel model, String path) {
		Path file = Path.of(model.getModelFolder(), path);
		OMResource resource = ModelWorkSupport.getFor(model).getResourceManager().find(file);
		if (resource == null) {
			NewResourceCommand command = new NewResourceCommand(model, file);
			command.execute();
			resource = command.getResult();
		}
		return resource;
	}

	private static PalettePage page(GEPaletteView palette, Class<?> type) {
		return palette.getPages().stream().filter(p -> p.getItems().stream().anyMatch(i -> is(i, type))).findFirst().orElseThrow();
	}

	private static ElementItem<?> item(GEPaletteView palette, Class<?> type) {
		return (ElementItem<?>) page(palette, type).getItems().stream().filter(i -> is(i, type)).findFirst().orElseThrow();
	}

	private static boolean is(IGraphicsItem item, Class<?> type) {
		return item instanceof ElementItem<?> element && element.getElementClass() == type;
	}

	/** A picture of the control once the window has run its events (the Projects view's refreshes fail, as in ModelTry.waitFor). */
	private static void screenshot(org.eclipse.swt.widgets.Control control, Path picture) {
		for (int tries = 0; tries < 5; tries++) {
			ModelTry.waitFor(() -> false, 1);
			try {
				ElementsTry.screenshotOfScreen(control, picture);
				break;
			} catch (org.eclipse.swt.SWTException e) {
				System.out.println("try: event failed " + e);
			}
		}
	}

	/** The value of the generated field of an element in the running agent. */
	private static Object field(Object agent, OMAbstractModelElement element) throws ReflectiveOperationException {
		return agent.getClass().getField(element.getName()).get(agent);
	}
}
