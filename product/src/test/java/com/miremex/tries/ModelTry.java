package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.application.MireMexApplication;
import com.miremex.graphicaleditor.EditorEventDispatcher;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.figures.model.PortFigure;
import com.miremex.graphicaleditor.tools.ConnectionCreationTool;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.LibraryItem;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.views.palette.model.LibraryPage;
import com.miremex.components.palletecomposites.GraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.model.ExperimentOperateAction;
import com.miremex.internal.util.DisplayUtils;
import com.miremex.ui.WatchUtilities;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.actions.model.JavadocUtility;
import com.miremex.actions.model.ModelExporter;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.views.libraryeditor.LibraryPropertyChangeCommand;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.model.StopAction;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ExperimentFactory;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.RunModes;
import com.miremex.ui.bh;
import com.miremex.ui.LicenseManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.model: it starts the
 * workbench as WorkbenchTry -behindActionBar does, reads the licence the way a valid one is applied
 * (LicenseManager.applyLogMode binds the source manager factory), creates a model with the New Model
 * wizard (Finish), gives its agent type a parameter, a stock, a variable, a cyclic event and a path
 * between two nodes as the editor would, and plays the Model menu's jobs from behind their licence
 * checks; what Build made is run behind the engine's licence check. It writes to the file named by
 * its last argument one line an event: "job what it saw".
 */
public class ModelTry implements IApplication {

	private final List<String> lines = new ArrayList<>();

	private Path report;

	private void note(String line) {
		lines.add(line);
		System.out.println("try: " + line);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Path report = Path.of(args[args.length - 1]);
		this.report = report;
		// the incoming data port that MireMexApplication opens before the workbench starts, which
		// the database server process that the workspace starts watches
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", listener.getLocalPort());
		// the professional edition, as its bundle's activator sets it (MireMexUIProPlugin; the
		// program finds that bundle by hidden ids) and MireMexApplication.start applies it before the
		// workbench starts
		LicenseManager.setEdition(74);
		EditionConfig.apply(EditionConfig.PROFESSIONAL);
		Display display = PlatformUI.createDisplay();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				WorkbenchTry.answerDialogs(display, ModelTry.this::note);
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

				/**
				 * The block libraries' bundles, started where MireMexWorkbenchAdvisor.preStartup starts
				 * them (MireMexApplication.preloadPlugins, by hidden ids): their activators add their
				 * jars to the workspace's standard libraries, which the window opens before it shows.
				 */
				@Override
				public void preStartup() {
					for (String id : new String[] { "com.miremex.process_modeling_library", "com.miremex.fluid_library", "com.miremex.libraries.modules" }) {
						try {
							MireMexApplication.loadPlugin(id);
						} catch (Exception e) {
							// as MireMexWorkbenchAdvisor.preStartup logs a failing start
							note("library bundle " + id + " failed: " + e.getCause());
						}
					}
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					try {
						jobs();
					} catch (Throwable e) {
						note("failed " + e + " at " + Arrays.stream(e.getStackTrace()).limit(8).map(String::valueOf).collect(Collectors.joining(" < ")));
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

	private void jobs() throws Exception {
		// what reading a valid licence ends with (LicenseManager.readLicense)
		LicenseManager.applyLogMode(0);
		// the user's models folder (Preferences > Default model location)
		Path folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().toPath();
		MireMexPreferences.getPreferenceStore().setValue("MireMex.DefaultModelLocation", folder.resolve("models").toString());
		NewModelAction.createNewModel();
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().iterator().next();
		note("model " + model.getName() + " in " + model.getModelFolder());
		OMActiveObjectClass main = (OMActiveObjectClass) model.getActiveObjectClasses().iterator().next();
		Parameter rate = (Parameter) ElementCreator.createElement(Parameter.class, main);
		rate.setName("rate");
		rate.setType("double");
		rate.setDefaultValue(new CodeValue("0.1"));
		main.addModelElement(rate);
		StockVariable stock = (StockVariable) ElementCreator.createElement(StockVariable.class, main);
		stock.setName("stock");
		stock.setInitialValue("1");
		stock.setExpression("rate * stock");
		main.addModelElement(stock);
		PlainVariable ticks = (PlainVariable) ElementCreator.createElement(PlainVariable.class, main);
		ticks.setName("ticks");
		ticks.setType("int");
		main.addModelElement(ticks);
		Event tick = (Event) ElementCreator.createElement(Event.class, main);
		tick.setName("tick");
		tick.setTriggerType(EventTriggerTypeEnum.timeout);
		tick.setMode(EventTimeoutModeEnum.cyclic);
		tick.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		tick.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		tick.setAction("ticks++;");
		main.addModelElement(tick);
		network(main);
		build(model);
		tick.setAction("ticks += missing;");
		build(model);
		tick.setAction("ticks++;");
		build(model);
		runBuilt(model);
		IExperiment simulation = model.getSimulationExperiments().iterator().next();
		run(simulation);
		// the debug bundle, as MireMexActionBarAdvisor.fillMenuBar starts it for the licensed
		// product (the try's window has no menus: their advisor reads the licence)
		Platform.getBundle("com.miremex.debug").start();
		profile(simulation);
		debug(simulation);
		exportApplication(model, simulation, folder.resolve("export"));
		OMActiveObjectClass truck = OM8.newAME(OMActiveObjectClass.class, model);
		truck.setName("Truck");
		model.addModelElement(truck);
		Parameter speed = (Parameter) ElementCreator.createElement(Parameter.class, truck);
		speed.setName("speed");
		speed.setType("double");
		speed.setDefaultValue(new CodeValue("2"));
		truck.addModelElement(speed);
		exportLibrary(model, truck, folder.resolve("library/Trucks.jar"));
		palette(model, main);
		new SpaceMarkupTry(this::note).run(model, report.resolveSibling("markup.png"), this::build);
		OMRLExperiment learning = learning(model, main);
		learningLibrary(model, folder.resolve("learning-library/Trucks.jar"));
		exportLearning(model, learning, folder.resolve("learning"));
	}

	/**
	 * The palette's library pages: from the Process Modeling Library's the user drags Source,
	 * Seize, Delay, Release and Sink onto the agent type's canvas (built as
	 * ActiveObjectClassEditor.createPartControl builds it after its licence check), from the Fluid
	 * Library's Fluid Source, Tank and Fluid Dispose, connects each out to the next in with the
	 * Connector tool, drops a Resource Pool whose unit the Seize takes, gives the Delay a delay time
	 * and builds; pictures of the window and of the canvas beside the report (palette.png,
	 * flowchart.png).
	 */
	private void palette(OMModel model, OMActiveObjectClass main) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		note("palette pages " + palette.getPages().stream().map(p -> p.getPageName()).collect(Collectors.toList()));
		Map<String, LibraryPage> libraries = new java.util.LinkedHashMap<>();
		for (Object libraryPage : palette.getPages().stream().filter(LibraryPage.class::isInstance).toArray())
			libraries.put(((LibraryPage) libraryPage).getPageName(), (LibraryPage) libraryPage);
		for (LibraryPage library : libraries.values())
			for (Map.Entry<String, List<IGraphicsItem>> section : library.getCategories().entrySet())
				note("palette " + library.getPageName() + " section " + section.getKey() + " "
						+ section.getValue().stream().map(IGraphicsItem::getName).collect(Collectors.toList()));
		// the blocks' palette icons, read from the libraries' jars (the palette's default image where none is)
		for (LibraryPage library : libraries.values())
			note("palette " + library.getPageName() + " icons " + library.getItems().stream().filter(i -> i.getImage(0) != GraphicsItem.DEFAULT_IMAGE).count()
					+ " of " + library.getItems().size());
		palette.setActivePage(libraries.get("Process Modeling Library"), true);
		// the window paints the page (the Projects view's updates fail: it stopped at its licence read)
		waitFor(() -> false, 2);
		ElementsTry.screenshotOfScreen(page.getWorkbenchWindow().getShell(), report.resolveSibling("palette.png"));

		FigureCanvasViewer viewer = canvas(page.getWorkbenchWindow().getShell(), main);
		Shell shell = viewer.getFigureCanvas().getShell();
		List<OMEmbeddedObject> blocks = new ArrayList<>();
		for (List<String> flowchart : List.of(List.of("Process Modeling Library", "Source", "Seize", "Delay", "Release", "Sink"),
				List.of("Fluid Library", "Fluid Source", "Tank", "Fluid Dispose"))) {
			LibraryPage library = libraries.get(flowchart.get(0));
			List<OMEmbeddedObject> dropped = new ArrayList<>();
			for (String name : flowchart.subList(1, flowchart.size())) {
				OMEmbeddedObject block = drop(viewer, main, library, name, 100 + 120 * dropped.size(), blocks.isEmpty() ? 200 : 400);
				if (block == null)
					return;
				if (!dropped.isEmpty())
					connect(viewer, viewer.getToolManager(), main, dropped.get(dropped.size() - 1), block);
				dropped.add(block);
			}
			blocks.addAll(dropped);
		}
		// the pool whose units the Seize takes, below it
		OMEmbeddedObject pool = drop(viewer, main, libraries.get("Process Modeling Library"), "Resource Pool", 220, 300);
		// the picture is taken once the window has run its events (the Projects view's refreshes fail, as in waitFor)
		for (int tries = 0; tries < 5; tries++) {
			waitFor(() -> false, 1);
			try {
				ElementsTry.screenshotOfScreen(shell, report.resolveSibling("flowchart.png"));
				break;
			} catch (SWTException e) {
				System.out.println("try: event failed " + e);
			}
		}
		shell.close();
		if (pool == null)
			return;
		note("palette model dependencies " + model.getDependencies().stream().map(d -> d.getFullName() + (d.getElement() == null ? " unresolved" : "")).collect(Collectors.toList()));
		// what the user types into the Seize's properties: one unit of the pool
		value(blocks.get(1), "seizeFromOnePool", new CodeValue("true"));
		value(blocks.get(1), "resourcePool", new CodeValue(pool.getName()));
		// the delay time the user types into the Delay's properties: first a field its agents lack
		value(blocks.get(2), "delayTime", new CodeUnitValue<>("agent.speed", TimeUnits.MINUTE));
		build(model);
		value(blocks.get(2), "delayTime", new CodeUnitValue<>("2", TimeUnits.MINUTE));
		build(model);
	}

	/**
	 * The agent type's canvas in a window of its own, built as ActiveObjectClassEditor.createPartControl
	 * builds it after its licence check, with the editor's tools and event dispatcher.
	 */
	static FigureCanvasViewer canvas(Shell window, OMAbstractContainerElement container) {
		Shell shell = new Shell(window, SWT.SHELL_TRIM);
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		ToolManager[] tools = new ToolManager[1];
		FigureCanvasViewer viewer = new FigureCanvasViewer() {
			@Override
			public OMAbstractContainerElement getContainerElement() {
				return container;
			}

			@Override
			public ToolManager getToolManager() {
				return tools[0];
			}
		};
		ConnectionHelper.registerViewer(viewer);
		EmbeddedHelper.registerViewer(viewer);
		viewer.createControl(shell);
		viewer.createContents();
		tools[0] = new ToolManager(viewer);
		tools[0].setDefaultTool();
		viewer.getLightweightSystem().setEventDispatcher(new EditorEventDispatcher(tools[0]));
		shell.open();
		return viewer;
	}

	/**
	 * The user drags a palette item onto the canvas at a point of the canvas: the item's drag
	 * source starts the drag with its data and operations, and the canvas's drop target hands the
	 * drop on to the editor's tools as SWT's drop target ends one (enter, over, leave, accept, drop).
	 */
	static void drop(FigureCanvasViewer viewer, PaletteItem item, IGraphicsPage page, int x, int y) throws Exception {
		((ObjectTransfer) ObjectTransfer.getInstance()).setObject(item.createDragData(page));
		EditorEventDispatcher dispatcher = new EditorEventDispatcher(viewer.getToolManager());
		DropTargetEvent event = dropEvent(viewer.getFigureCanvas(), x, y);
		event.detail = event.operations = item.getDragOperations();
		dispatcher.dragEnter(event);
		dispatcher.dragOver(event);
		dispatcher.dragLeave(event);
		dispatcher.dropAccept(event);
		dispatcher.drop(event);
		// the user keeps the name the drop gave the element: its label edit ends
		viewer.getToolManager().setDefaultTool();
	}

	/**
	 * The user drags a block from the library's palette page onto the canvas.
	 *
	 * @return the embedded object the drop made, or null
	 */
	private OMEmbeddedObject drop(FigureCanvasViewer viewer, OMActiveObjectClass main, LibraryPage library,
			String name, int x, int y) throws Exception {
		LibraryItem item = (LibraryItem) library.getItems().stream().filter(i -> i.getName().equals(name)).findFirst().orElseThrow();
		List<OMEmbeddedObject> before = new ArrayList<>(main.<OMEmbeddedObject>getEmbeddedObjects());
		drop(viewer, item, library, x, y);
		OMEmbeddedObject block = main.<OMEmbeddedObject>getEmbeddedObjects().stream().filter(e -> !before.contains(e)).findFirst().orElse(null);
		note("palette dropped " + name + " " + (block == null ? "nothing" : block.getName() + " of " + block.getAocReference().getFullName()));
		return block;
	}

	/** The value the user types into a parameter of the block in its properties. */
	private static void value(OMEmbeddedObject block, String parameter, Object value) {
		OMParamValue paramValue = block.getParamValue(block.getAocReference().getElement().getParameters().stream()
				.filter(p -> p.getName().equals(parameter)).findFirst().orElseThrow());
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(paramValue, "Value", value));
	}

	/**
	 * With the palette's Connector tool (GEPaletteView's elementToTool) the user clicks the out port
	 * of one dropped block and then the in port of the next, where their figures on the canvas show
	 * them.
	 */
	private void connect(FigureCanvasViewer viewer, ToolManager tools, OMActiveObjectClass main, OMEmbeddedObject from, OMEmbeddedObject to) {
		Point out = shown(viewer, from, "out"), in = shown(viewer, to, "in");
		note("palette ports shown " + from.getName() + ".out " + (out != null) + " " + to.getName() + ".in " + (in != null));
		if (out == null || in == null)
			return;
		tools.setActiveTool(new ConnectionCreationTool(Connector.class));
		mouse(viewer, SWT.MouseDown, out.x, out.y, 0);
		mouse(viewer, SWT.MouseUp, out.x, out.y, SWT.BUTTON1);
		mouse(viewer, SWT.MouseMove, in.x, in.y, 0);
		mouse(viewer, SWT.MouseDown, in.x, in.y, 0);
		mouse(viewer, SWT.MouseUp, in.x, in.y, SWT.BUTTON1);
		tools.setDefaultTool();
		note("palette connected " + main.getConnectors().stream().map(c -> end(c.getSource()) + " -> " + end(c.getTarget())).collect(Collectors.toList()));
	}

	/**
	 * A mouse event on the canvas as EditorTry gives it; the Projects view's refresh that the
	 * model's changes queue fails there (the view stopped at its licence read), as in waitFor.
	 */
	private static void mouse(FigureCanvasViewer viewer, int type, double x, double y, int stateMask) {
		try {
			EditorTry.mouse(viewer, type, x, y, stateMask);
		} catch (SWTException e) {
			System.out.println("try: event failed " + e);
		}
	}

	/** The centre of the port's figure in the block's figure on the canvas, or null when the block shows no such port. */
	private static Point shown(FigureCanvasViewer viewer, OMEmbeddedObject block, String name) {
		OMPort port = port(block, name);
		EmbeddedObjectFigure figure = (EmbeddedObjectFigure) viewer.getFigureManager().getFigureMap().get(block);
		for (Object child : figure.getChildren())
			if (child instanceof PortFigure shown && shown.getBounds().getCenter().equals(new Point((int) port.getX(), (int) port.getY())))
				return figure.getChildBounds(shown, new Rectangle()).getCenter();
		return null;
	}

	private static String end(IConnectable end) {
		return end instanceof EmbeddedConnectableReference<?> reference
				? reference.getEmbeddedObject().getName() + "." + ((OMPort) reference.getItem()).getName() : String.valueOf(end);
	}

	private static OMPort port(OMEmbeddedObject block, String name) {
		return (OMPort) block.getAocReference().getElement().getPorts().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}

	/** What the canvas's drop target hands its listener while the palette's item is dragged over it, at a point of the screen. */
	static DropTargetEvent dropEvent(Control canvas, int x, int y) throws Exception {
		Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		org.eclipse.swt.widgets.Event dnd = (org.eclipse.swt.widgets.Event) constructor.newInstance();
		dnd.widget = canvas;
		DropTargetEvent event = DropTargetEvent.class.getConstructor(type).newInstance(dnd);
		org.eclipse.swt.graphics.Point at = canvas.toDisplay(x, y);
		event.x = at.x;
		event.y = at.y;
		event.detail = DND.DROP_LINK;
		event.operations = DND.DROP_LINK;
		return event;
	}

	/**
	 * Model > Profile (behind ProfileExperimentAction.profileExperiment's licence check): the view
	 * the run opens and the frames it sampled.
	 */
	private void profile(IExperiment experiment) {
		// told after the program's own listeners, the last of which restores the model perspective
		boolean[] ended = new boolean[1];
		MireMexWorkspace.getGlobalContext().getModelExecutor().addListener(new ExperimentListener() {
			@Override
			public void stop(IExperiment stopped) {
				ended[0] = true;
			}
		});
		RunExperimentAction.run(experiment, RunModes.profile, new NullProgressMonitor());
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView("com.miremex.debug.view.FlameGraphView");
		note("profile view " + (view == null ? "none" : view.getClass().getName()));
		waitFor(() -> ended[0], 20);
		for (Tree tree : find(page.getWorkbenchWindow().getShell(), Tree.class))
			if (tree.getColumnCount() == 2 && "Samples".equals(tree.getColumn(1).getText()))
				note("profile frames " + tree.getItemCount());
	}

	/**
	 * Model > Debug (behind DebugExperimentAction.debugExperiment's licence check, which then shows
	 * the debug perspective and hands the experiment to the debug support), with the user's
	 * breakpoint on the launcher's line that looks up the experiment's entry method, a watch as Add
	 * Watch adds it, then Stop.
	 */
	private void debug(IExperiment experiment) throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// JDT's debug model (its classes are inside the bundle's own jars, out of the try's compile path)
		Class.forName("org.eclipse.jdt.debug.core.JDIDebugModel").getMethod("createLineBreakpoint", IResource.class, String.class, int.class,
				int.class, int.class, int.class, boolean.class, Map.class)
				.invoke(null, ResourcesPlugin.getWorkspace().getRoot(), "com.miremex.engine.Launcher", 82, -1, -1, 0, true, null);
		ExperimentOperateAction.showPerspective(window, "com.miremex.perspectives.DebugPerspective");
		DebugExperimentAction.getDebugSupport().startDebugging(new NullProgressMonitor(), experiment);
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		ILaunch launch = launches[launches.length - 1];
		note("debug launch " + launch.getLaunchMode() + " perspective " + window.getActivePage().getPerspective().getId());
		IStackFrame[] frame = new IStackFrame[1];
		waitFor(() -> {
			try {
				for (IThread thread : launch.getDebugTarget().getThreads())
					if (thread.isSuspended() && thread.getBreakpoints().length > 0)
						frame[0] = thread.getTopStackFrame();
			} catch (DebugException e) {
				note("debug failed " + e);
				return true;
			}
			return frame[0] != null || launch.isTerminated();
		}, 30);
		if (frame[0] != null) {
			note("debug suspended at " + frame[0].getName() + " line " + frame[0].getLineNumber());
			WatchUtilities.addWatches(new String[] { "newArgs.length" });
			DisplayUtils.showView("com.miremex.debug.view.ExpressionsView");
			IWatchExpression watch = (IWatchExpression) DebugPlugin.getDefault().getExpressionManager().getExpressions()[0];
			watch.setExpressionContext(frame[0]);
			waitFor(() -> !watch.isPending() && watch.getValue() != null, 20);
			note("debug watch " + watch.getExpressionText() + " = " + (watch.getValue() == null ? String.join(" ", watch.getErrorMessages()) : watch.getValue().getValueString())
					+ " in " + window.getActivePage().findView("com.miremex.debug.view.ExpressionsView").getClass().getName());
		}
		new StopAction().run();
		waitFor(launch::isTerminated, 10);
		note("debug stopped " + launch.isTerminated() + " running " + MireMexWorkspace.getGlobalContext().getModelExecutor().isRunning());
	}

	/**
	 * Runs the UI's events until the condition holds or the seconds pass; a failing event is left to
	 * the log, as the workbench's own loop leaves it.
	 */
	static void waitFor(BooleanSupplier condition, int seconds) {
		Display display = Display.getCurrent();
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (RuntimeException e) {
				System.out.println("try: event failed " + e);
			}
		}
	}

	private static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(find((Composite) child, type));
		}
		return found;
	}

	/**
	 * File > Export > Application, as the wizard's choices give it and without the progress dialog
	 * (its status line is MireMexApplication's, which the try does not run): the folder it writes,
	 * the run script's command and what the script's run printed.
	 */
	private void exportApplication(OMModel model, IExperiment experiment, Path folder) throws Exception {
		boolean exported = ExportModelAction.exportModel(model, ExportType.APPLICATION, experiment, ExportConstants.TargetPlatform.LINUX,
				folder.toString(), Locale.US, false, null, false, false);
		try (Stream<Path> files = Files.list(folder.resolve("lib"))) {
			note("export-application " + exported + " model.jar " + Files.exists(folder.resolve("model.jar")) + " lib "
					+ files.map(file -> file.getFileName().toString()).filter(name -> name.startsWith("com.miremex.")).sorted().collect(Collectors.toList()));
		}
		Path script = folder.resolve(model.getName() + "_linux.sh");
		List<String> command = Files.readAllLines(script);
		note("export-application script " + command.get(command.size() - 1));
		Process process = new ProcessBuilder("sh", script.toString()).redirectErrorStream(true).start();
		process.waitFor(60, TimeUnit.SECONDS);
		note("export-application run exit " + process.exitValue() + " " + new String(process.getInputStream().readAllBytes()).lines().limit(2).collect(Collectors.joining(" | ")));
	}

	/**
	 * Model > New Experiment, Reinforcement Learning (the wizard's Finish and the action's create
	 * command, as NewExperimentAction runs them), then Build.
	 */
	private OMRLExperiment learning(OMModel model, OMActiveObjectClass main) throws CoreException {
		OMRLExperiment learning = ExperimentFactory.createReinforcementLearningExperiment(model, main, "Learning");
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, learning));
		note("learning build");
		build(model);
		return learning;
	}

	/**
	 * Export library again, now that the model has a reinforcement learning experiment: the Javadoc
	 * pages of its classes.
	 */
	private void learningLibrary(OMModel model, Path jar) throws Exception {
		ModelExporter.build(model, ExportType.LIBRARY, false);
		ExportLibraryAction.exportLibrary(model.getLibraries().iterator().next(), jar.toString(), true, false);
		waitFor(() -> Job.getJobManager().find(JavadocUtility.JAVADOC_JOB_FAMILY).length == 0, 60);
		note("learning-library javadoc " + Files.exists(jar.resolveSibling("doc/" + model.getJavaPackageName() + "/Learning.html")));
	}

	/**
	 * Export for reinforcement learning (the export the wizard zips, as ExportRLAction gives it): the
	 * jars it writes.
	 */
	private void exportLearning(OMModel model, OMRLExperiment experiment, Path folder) throws Exception {
		ExportModelAction.exportModel(model, ExportType.REINFORCEMENT_LEARNING, experiment, ExportConstants.TargetPlatform.DEFAULT,
				folder.toString(), Locale.ENGLISH, false, null, false, false);
		try (Stream<Path> files = Files.list(folder.resolve("lib"))) {
			note("export-learning model.jar " + Files.exists(folder.resolve("model.jar")) + " lib "
					+ files.map(file -> file.getFileName().toString()).filter(name -> name.startsWith("com.miremex.r")).collect(Collectors.toList()));
		}
	}

	/**
	 * A library of the model holding the agent type Truck, exported (the export wizard's choices
	 * given, with Javadoc): the jar's entries and the library read back from it.
	 */
	private void exportLibrary(OMModel model, OMActiveObjectClass block, Path jar) throws Exception {
		OMLibrary library = (OMLibrary) ElementCreator.create(OMLibrary.class);
		library.setName("Trucks");
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, library));
		// the library editor's check on the agent type
		MireMexWorkspace.getCommandStack().execute(new LibraryPropertyChangeCommand(library, "Library AOC entries", List.of(new AOCEntry(block))));
		ModelExporter.build(model, ExportType.LIBRARY, false);
		ExportLibraryAction.exportLibrary(library, jar.toString(), true, false);
		try (JarFile file = new JarFile(jar.toFile())) {
			note("export-library entries " + file.stream().map(JarEntry::getName).filter(name -> !name.endsWith("/")).sorted().collect(Collectors.toList()));
		}
		OMLibrary read = OpenLibraryAction.loadLibrary(jar.toString(), true);
		note("export-library read " + read.getName() + " package " + read.getJavaPackageName() + " blocks "
				+ read.getAocEntries().stream().map(entry -> entry.getActiveObjectClass().getName()).collect(Collectors.toList()));
		waitFor(() -> Job.getJobManager().find(JavadocUtility.JAVADOC_JOB_FAMILY).length == 0, 60);
		note("export-library javadoc " + Files.exists(jar.resolveSibling("doc/" + model.getJavaPackageName() + "/Truck.html")));
	}

	/**
	 * Model > Run (behind RunExperimentAction.runExperiment's licence check), then Stop: the model's
	 * process, what it wrote and whether Stop ended it.
	 */
	private void run(IExperiment experiment) throws Exception {
		bh executor = MireMexWorkspace.getGlobalContext().getModelExecutor();
		executor.addListener(new ExperimentListener() {
			@Override
			public void start(IExperiment started) {
				note("executor start " + started.getName());
			}

			@Override
			public void stop(IExperiment stopped) {
				note("executor stop " + stopped.getName());
			}
		});
		RunExperimentAction.run(experiment, RunModes.RUN, new NullProgressMonitor());
		IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		IProcess process = processes[processes.length - 1];
		ProcessHandle handle = ProcessHandle.of(Long.parseLong(process.getAttribute(IProcess.ATTR_PROCESS_ID))).orElse(null);
		note("run process " + process.getLaunch().getLaunchConfiguration().getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "")
				+ " " + process.getLaunch().getLaunchConfiguration().getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, "")
				+ " alive " + (handle != null && handle.isAlive()) + " running " + executor.isRunning());
		new StopAction().run();
		note("stop process ended " + (handle == null || handle.onExit().get(10, TimeUnit.SECONDS) != null) + " running " + executor.isRunning());
		note("run output " + (process.getStreamsProxy().getOutputStreamMonitor().getContents()
				+ process.getStreamsProxy().getErrorStreamMonitor().getContents()).replace('\n', '|'));
	}

	/**
	 * Run (of what Build made): the model's simulation, set to stop at 10, built again and run from
	 * the build's output behind the engine's licence check, as the generated-model tests run theirs.
	 */
	private void runBuilt(OMModel model) throws Exception {
		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream()
				.filter(OMSimulationExperiment.class::isInstance).findFirst().orElseThrow();
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(10);
		build(model);
		URL classes = ModelWorkSupport.getOutputEclipseFolder(ModelWorkSupport.getBuildSourceManager(model)).getLocation().toFile()
				.toURI().toURL();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, ModelTry.class.getClassLoader())) {
			ExperimentSimulation<?> experiment = (ExperimentSimulation<?>) loader
					.loadClass(model.getJavaPackageName() + "." + simulation.getName()).getConstructor().newInstance();
			Field kind = Experiment.class.getDeclaredField("kind");
			kind.setAccessible(true);
			kind.setInt(experiment, 8);
			experiment.run();
			Engine engine = experiment.getEngine();
			for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++)
				Thread.sleep(50);
			Object root = engine.getRoot();
			note("run " + engine.getState() + " at " + engine.time() + " ticks " + value(root, "ticks") + " stock "
					+ String.format(Locale.ROOT, "%.4f", value(root, "stock")) + " road " + ((com.miremex.engine.markup.Path) value(root, "road")).length());
		}
	}

	private static Object value(Object agent, String field) throws ReflectiveOperationException {
		Field f = agent.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(agent);
	}

	/** A network in the agent type's level: nodes a at (0, 0) and b at (100, 0), joined by the path road. */
	private static void network(OMActiveObjectClass main) {
		Level level = main.getLevels().isEmpty() ? (Level) ElementCreator.createElement(Level.class, main) : (Level) main.getLevels().iterator().next();
		if (main.getLevels().isEmpty())
			main.addModelElement(level);
		Network network = (Network) ElementCreator.createElement(Network.class, level);
		network.setName("network");
		level.addModelElement(network);
		PointNode a = (PointNode) ElementCreator.createElement(PointNode.class, network);
		a.setName("a");
		network.addModelElement(a);
		PointNode b = (PointNode) ElementCreator.createElement(PointNode.class, network);
		b.setName("b");
		b.setX(100);
		network.addModelElement(b);
		com.miremex.objectmodel.elements.graphical.markup.Path road = (com.miremex.objectmodel.elements.graphical.markup.Path) ElementCreator
				.createElement(com.miremex.objectmodel.elements.graphical.markup.Path.class, network);
		road.setName("road");
		road.setPointList(new GPointList3D(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0 }));
		road.setSource(a);
		road.setTarget(b);
		network.addModelElement(road);
	}

	/** The build of a model that a try notes. */
	interface Build {
		void build(OMModel model) throws CoreException;
	}

	/** Model > Build: the build job on the model, then the errors it marked. */
	private void build(OMModel model) throws CoreException {
		BuildJob.build(model, new NullProgressMonitor());
		IMarker[] markers = ModelWorkSupport.getBuildEclipseProject(model).findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		List<String> errors = new ArrayList<>();
		for (IMarker marker : markers)
			if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
				errors.add(marker.getAttribute(IMarker.MESSAGE, ""));
		note("build errors " + errors.size() + " hasErrors " + ModelUtilities.hasErrors(model, true)
				+ errors.stream().limit(3).map(e -> " | " + e).collect(Collectors.joining()));
	}
}
