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
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.views.palette.GEPaletteView;
import com.miremex.views.palette.model.PalettePage;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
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
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentExecutionListener;
import com.miremex.engine.ExperimentMultipleRuns;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.EditionConfig;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ExperimentFactory;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.RunModes;
import com.miremex.ui.ModelExecutor;
import com.miremex.ui.LicenseManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
					for (String id : new String[] { "com.miremex.process_modeling_library", "com.miremex.fluid_library", "com.miremex.material_handling_library", "com.miremex.libraries.modules" }) {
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
		OMActiveObjectClass main = model.getActiveObjectClasses().iterator().next();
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
		// the link from rate that the stock's equation names, as system dynamics asks for each name
		Link uses = (Link) ElementCreator.createElement(Link.class, main);
		uses.setSource(rate);
		uses.setTarget(stock);
		main.addModelElement(uses);
		Event tick = ticks(main);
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
		// after the debug bundle, whose support the Java editor takes
		variation(model, main);
		new ExperimentsTry(this::note).run(model, main, report.resolveSibling("experiments.png"), this::build);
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
		propertiesModel(model, main);
		palette(model, main);
		new SpaceMarkupTry(this::note).run(model, report.resolveSibling("markup.png"), this::build);
		OMRLExperiment learning = learning(model, main);
		learningLibrary(model, folder.resolve("learning-library/Trucks.jar"));
		exportLearning(model, learning, folder.resolve("learning"));
		agentElements(model);
		// before the library markup, which is put in without the editor's commands: the next command rebuilds its networks
		try {
			new AnalysisTry(this::note).run(model, report.resolveSibling("analysis.png"), this::build);
		} catch (Exception e) {
			note("analysis failed " + e + Arrays.stream(e.getStackTrace()).limit(8).map(f -> " < " + f).collect(Collectors.joining()));
		}
		libraryMarkup(model);
		dottedPackageLibrary(model, folder.resolve("dotted-library/Trucks.jar"));
	}

	/**
	 * Properties > Java package of the model set to a dotted name, then Export library again: the
	 * 3D object's file that the model holds (AnalysisTry) goes into the jar under the package's
	 * folders, where the engine looks for it beside the model's classes.
	 */
	private void dottedPackageLibrary(OMModel model, Path jar) throws Exception {
		// set as the Properties view's command sets it; a command now would rebuild the library
		// markup's networks, which were put in without the editor's commands
		model.setJavaPackageName("com.trucks");
		ModelExporter.build(model, ExportType.LIBRARY, false);
		ExportLibraryAction.exportLibrary(model.getLibraries().iterator().next(), jar.toString(), false, false);
		try (JarFile file = new JarFile(jar.toFile())) {
			note("dotted-library entries " + file.stream().map(JarEntry::getName).filter(name -> name.endsWith(".obj")).sorted().collect(Collectors.toList()));
		}
	}

	/**
	 * An agent type whose level holds the markup that the libraries' blocks use, each made as the
	 * Space Markup palette makes it: a conveyor network (conveyors through a turntable, a transfer
	 * table and a turn station, a custom station, a spur that a feeder conveyor joins, a station and
	 * a position on a conveyor), a jib crane, an overhead crane with a bridge, a robot, a lift, a
	 * rack storage, a road network
	 * (a road with a bus stop, a parking lot and a stop line that a traffic light of the agent type
	 * switches), a rail yard (a track with a stop line), a tank, a pipe and a bulk conveyor belt;
	 * then Model > Build.
	 */
	private void libraryMarkup(OMModel model) throws Exception {
		OMActiveObjectClass plant = OM8.newAME(OMActiveObjectClass.class, model);
		plant.setName("Plant");
		model.addModelElement(plant);
		Level level = add(Level.class, plant, 0, 0);
		ConveyorNetwork conveyors = add(ConveyorNetwork.class, level, 0, 0);
		Conveyor last = null;
		double x = 100;
		for (Class<? extends AbstractControlledConveyorNode> type : List.of(Turntable.class, TransferTable.class, TurnStation.class)) {
			AbstractControlledConveyorNode node = add(type, conveyors, x, 100);
			x += 100;
			Conveyor in = add(Conveyor.class, conveyors, node.getX() - 50, 100);
			in.setPointList(new GPointList3D(line(45)));
			in.setTarget(node);
			last = add(Conveyor.class, conveyors, node.getX() + 5, 100);
			last.setPointList(new GPointList3D(line(40)));
			last.setSource(node);
		}
		add(CustomStation.class, conveyors, 500, 100);
		ConveyorSpur spur = add(ConveyorSpur.class, last, 0, 0);
		spur.setOffset(10);
		Conveyor feeder = add(Conveyor.class, conveyors, 275, 150);
		feeder.setPointList(new GPointList3D(line(40)));
		feeder.setTarget(spur);
		add(ConveyorSimpleStation.class, last, 0, 0).setOffset(35);
		add(PositionOnConveyor.class, last, 0, 0).setOffset(20);
		add(Crane.class, level, 100, 300);
		add(OverheadCraneBridge.class, add(OverheadCrane.class, level, 300, 300), 0, 0);
		add(Robot.class, level, 500, 300).setLinksLength(List.of(new RobotLink("base", 0.5), new RobotLink("arm", 1.5)));
		add(Lift.class, level, 700, 300);
		add(RackStorage.class, level, 100, 500);
		RoadNetwork roads = add(RoadNetwork.class, level, 0, 0);
		Road road = add(Road.class, roads, 0, 700);
		road.setPointList(new GPointList3D(line(500)));
		add(BusStop.class, road, 0, 0).setOffset(100);
		ParkingLot lot = add(ParkingLot.class, road, 0, 0);
		lot.setOffset(250);
		lot.setParkingSpaceCount(4);
		RoadStopline stopLine = add(RoadStopline.class, road, 0, 0);
		stopLine.setOffset(400);
		TrafficLight light = add(TrafficLight.class, plant, 0, 0);
		light.setType(TrafficLightType.STOP_LINES);
		light.getLines().add(stopLine);
		light.getDurations().addAll(List.of(new CodeValue("30"), new CodeValue("30")));
		light.getStates().add(List.of(TrafficLightState.RED, TrafficLightState.GREEN));
		Railyard yard = add(Railyard.class, level, 0, 0);
		RailTrack track = add(RailTrack.class, yard, 0, 900);
		track.setPointList(new GPointList3D(line(500)));
		add(RailStopline.class, track, 0, 0).setOffset(250);
		add(StorageTank.class, level, 100, 1100);
		add(Pipe.class, level, 200, 1100).setPointList(new GPointList3D(line(100)));
		add(BulkConveyorBelt.class, level, 200, 1200).setPointList(new GPointList3D(line(100)));
		note("library markup " + plant.getLevels().iterator().next().getChildren().stream().map(e -> e.getClass().getSimpleName())
				.collect(Collectors.joining(" ")));
		build(model);
	}

	/** An element made as the palette makes it, placed in its parent. */
	private static <T extends OMAbstractModelElement> T add(Class<T> type, OMAbstractModelElement parent, double x, double y) {
		T element = ElementCreator.create(type, (IContainer) parent);
		if (element instanceof OMAbstractGraphicalElement graphical) {
			graphical.setX(x);
			graphical.setY(y);
		}
		((IContainer) parent).addModelElement(element);
		return element;
	}

	/** The points of a straight line of the length to the right, each vertex with its two control points. */
	private static double[] line(double length) {
		return new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, length, 0, 0, length, 0, 0, length, 0, 0 };
	}

	/**
	 * The agent type gets elements made with the palette and the Properties view only: each as its
	 * palette entry makes it, added as the drop's command adds it, its values typed into the
	 * Properties view; a statechart's pointer and transition get their ends as the connection
	 * tool's command sets them. A stock reservoir (100 at the start) drained by the flow outflow
	 * (0.1 * reservoir), an event once at 5 adding 10 to count, a statechart entering idle (adding 1) and after
	 * a timeout of 3 busy (adding 100), a time plot whose data item, the reservoir, is typed in its
	 * data items table 3 wide with circles; built and run to 10.
	 */
	private void propertiesModel(OMModel model, OMActiveObjectClass main) throws Exception {
		List<OMAbstractModelElement> made = new ArrayList<>();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		PropertySheetPage sheet = page.showView(IPageLayout.ID_PROP_SHEET).getAdapter(PropertySheetPage.class);
		OMAbstractModelElement reservoir = made(StockVariable.class, 40, 40, main, made);
		OMAbstractModelElement outflow = made(Flow.class, 140, 40, main, made);
		ends(outflow, reservoir, null);
		ends(made(Link.class, 60, 60, main, made), reservoir, outflow);
		typed(sheet, reservoir, "Name:", "reservoir", "Initial value:", "100", "Expression:", "-outflow");
		typed(sheet, outflow, "Name:", "outflow", "Formula:", "0.1 * reservoir");
		typed(sheet, made(PlainVariable.class, 40, 140, main, made), "Name:", "count", "Type:", "int");
		OMAbstractModelElement once = made(Event.class, 140, 140, main, made);
		typed(sheet, once, "Name:", "once", "Timeout:", "5", "Action:", "count += 10;");
		choose(sheet, once, "Mode:", "occuresOnce");
		OMAbstractModelElement idle = made(State.class, 300, 60, main, made);
		typed(sheet, idle, "Name:", "idle", "Entry action:", "count += 1;");
		OMAbstractModelElement busy = made(State.class, 500, 60, main, made);
		typed(sheet, busy, "Name:", "busy", "Entry action:", "count += 100;");
		ends(made(EntryPoint.class, 280, 30, main, made), null, idle);
		OMAbstractModelElement go = made(Transition.class, 301, 61, main, made);
		ends(go, idle, busy);
		typed(sheet, go, "Name:", "go", "Timeout:", "3");
		OMAbstractModelElement plot = made(TimePlot.class, 40, 300, main, made);
		typed(sheet, plot, "Name:", "plot", "Time window expression:", "10");
		// the plot's data item typed in its data items table (a row added with its button): the
		// reservoir, drawn 3 wide with circles
		Composite items = (Composite) editor(sheet.getControl(), "Data items:");
		org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) items.getChildren()[0];
		if (table.getItemCount() == 0)
			((Composite) items.getChildren()[1]).getChildren()[0].notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
		String[] cells = { "reservoir", "reservoir", null, "3", "CIRCLE" };
		for (int column = 0; column < cells.length; column++) {
			// the window runs its events first (the Projects view's refreshes fail: it stopped at its licence read)
			waitFor(() -> false, 1);
			if (cells[column] != null)
				ElementsTry.cell(table, 0, column, cells[column]);
		}
		note("properties-model plot item " + Arrays.stream(new int[] { 0, 1, 3, 4 }).mapToObj(table.getItem(0)::getText).collect(Collectors.toList()));
		Engine engine = runToTen(model);
		ModelUtilities.getIndicators(model, true).stream().filter(i -> i.getType() == IndicatorTypeEnum.ERROR)
				.forEach(i -> note("properties-model error " + i.getElement().getName() + " " + i.getPropertyName() + " " + i.getMessage()));
		Object root = engine.getRoot();
		note("properties-model run " + engine.getState() + " at " + engine.time() + " reservoir " + String.format(Locale.ROOT, "%.4f", value(root, "reservoir"))
				+ " count " + value(root, "count"));
		note("properties-model plot drawn " + ElementsTry.appearance((com.miremex.engine.analysis.Chart<?>) value(root, "plot"), 0));
		// the elements are deleted again: a canvas opened on the agent type stops at the flow, whose
		// figure needs the points a drawn flow has
		for (int i = made.size() - 1; i >= 0; i--)
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createDeleteCommand(made.get(i)));
	}

	/**
	 * The element the kind's palette entry makes, added to the agent type at the point as the
	 * drop's command adds it.
	 */
	static OMAbstractModelElement made(Class<?> kind, double x, double y, OMActiveObjectClass main, List<OMAbstractModelElement> made) {
		AbstractGraphicalElement element = (AbstractGraphicalElement) ((List<?>) GEPaletteView.createElementItem(kind, new DefaultElementFactory(), null)
				.createDragData(null)).get(0);
		element.setX(x);
		element.setY(y);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(main, element));
		made.add(element);
		return element;
	}

	/** The element selected, then each value typed into the editor right of its label and entered. */
	private void typed(PropertySheetPage sheet, OMAbstractModelElement element, String... labelsAndValues) {
		sheet.selectionChanged(null, new StructuredSelection(element));
		for (int i = 0; i < labelsAndValues.length; i += 2) {
			Control editor = editor(sheet.getControl(), labelsAndValues[i]);
			Text text = editor instanceof Text t ? t : editor instanceof Composite c ? (Text) c.getChildren()[0] : null;
			if (text == null) {
				note("properties-model no editor " + labelsAndValues[i] + " of " + element.getName());
				continue;
			}
			text.setText(labelsAndValues[i + 1]);
			text.notifyListeners(SWT.DefaultSelection, new org.eclipse.swt.widgets.Event());
			if (text.getToolTipText() != null)
				note("properties-model refused " + labelsAndValues[i] + " " + labelsAndValues[i + 1] + ": " + text.getToolTipText());
		}
	}

	private static void choose(PropertySheetPage sheet, OMAbstractModelElement element, String label, String option) {
		sheet.selectionChanged(null, new StructuredSelection(element));
		Combo combo = (Combo) editor(sheet.getControl(), label);
		combo.select(combo.indexOf(option));
		combo.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/** The connection's ends as the connection tool's command sets them. */
	private static void ends(OMAbstractModelElement connection, OMAbstractModelElement source, OMAbstractModelElement target) {
		if (source != null)
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(connection, "Connection Source", source));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(connection, "Connection Target", target));
	}

	/** The editor right of the label. */
	static Control editor(Control parent, String label) {
		if (parent instanceof Composite composite) {
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof org.eclipse.swt.widgets.Label text && label.equals(text.getText()))
					return children[i + 1];
				Control found = editor(children[i], label);
				if (found != null)
					return found;
			}
		}
		return null;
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
		everyBlock(model, libraries);
		assembly(model, libraries.get("Process Modeling Library"));
	}

	/**
	 * Every block of the three library pages dragged onto the canvas of a new agent type Blocks, ten
	 * a row: the embedded objects the drops made whose class is not the palette item's block, and
	 * the build.
	 */
	private void everyBlock(OMModel model, Map<String, LibraryPage> libraries) throws Exception {
		OMActiveObjectClass type = newAgentType(model, "Blocks");
		FigureCanvasViewer viewer = canvas(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), type);
		int dropped = 0;
		List<String> others = new ArrayList<>();
		for (LibraryPage library : libraries.values()) {
			for (IGraphicsItem item : library.getItems()) {
				OMEmbeddedObject block = drop(viewer, type, library, item.getName(), 40 + 70 * (dropped % 10),
						40 + 60 * (dropped / 10));
				dropped++;
				LibraryItem blockItem = (LibraryItem) item;
				String expected = blockItem.getLibrary().getJavaPackageName() + "." + blockItem.getActiveObjectClass().getName();
				if (block == null || !block.getAocReference().getFullName().equals(expected))
					others.add(item.getName());
			}
		}
		viewer.getFigureCanvas().getShell().close();
		note("blocks dropped " + dropped + " " + type.getEmbeddedObjects().size() + " embedded objects, not of their block's class " + others);
		build(model);
	}

	/**
	 * A flowchart of a new agent type Plant dropped and connected by the user: a Source whose agents
	 * arrive every 10 s, a Split that sends each on to an Assembler's first input and a copy to its
	 * second, an Assembler that takes two of the first and one of the second for 5 s, and a Sink;
	 * built, and its own simulation, stopping at 95 s, run from what Build made behind the
	 * engine's licence check.
	 */
	private void assembly(OMModel model, LibraryPage library) throws Exception {
		OMActiveObjectClass type = newAgentType(model, "Plant");
		FigureCanvasViewer viewer = canvas(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), type);
		Map<String, OMEmbeddedObject> blocks = new java.util.LinkedHashMap<>();
		int x = 60;
		for (String name : List.of("Source", "Split", "Assembler", "Sink")) {
			blocks.put(name, drop(viewer, type, library, name, x, 150));
			x += 140;
		}
		// the window runs its events (the Projects view's refreshes of the new agent type fail, as in waitFor)
		waitFor(() -> false, 1);
		ToolManager tools = viewer.getToolManager();
		connect(viewer, tools, type, blocks.get("Source"), "out", blocks.get("Split"), "in");
		connect(viewer, tools, type, blocks.get("Split"), "out", blocks.get("Assembler"), "in1");
		connect(viewer, tools, type, blocks.get("Split"), "outCopy", blocks.get("Assembler"), "in2");
		connect(viewer, tools, type, blocks.get("Assembler"), "out", blocks.get("Sink"), "in");
		waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(viewer.getFigureCanvas().getShell(), report.resolveSibling("assembly.png"));
		viewer.getFigureCanvas().getShell().close();
		value(blocks.get("Source"), "arrivalType", new CodeValue("self.INTERARRIVAL_TIME"));
		value(blocks.get("Source"), "interarrivalTime", new CodeUnitValue<>("10", TimeUnits.SECOND));
		value(blocks.get("Assembler"), "quantity1", new CodeValue("2"));
		value(blocks.get("Assembler"), "delayTime", new CodeUnitValue<>("5", TimeUnits.SECOND));
		OMSimulationExperiment simulation = ExperimentFactory.createSimulationExperiment(model, type, "PlantSimulation");
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(95);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, simulation));
		build(model);
		Engine engine = runBuilt(model, simulation);
		Object root = engine.getRoot();
		note("assembly run " + engine.getState() + " at " + engine.time() + " arrivals " + call(value(root, blocks.get("Source").getName()), "count")
				+ " assembled " + call(value(root, blocks.get("Assembler").getName()), "count") + " sink "
				+ call(value(root, blocks.get("Sink").getName()), "count"));
	}

	private static OMActiveObjectClass newAgentType(OMModel model, String name) {
		OMActiveObjectClass type = OM8.newAME(OMActiveObjectClass.class, model);
		type.setName(name);
		model.addModelElement(type);
		return type;
	}

	private static Object call(Object block, String method) throws ReflectiveOperationException {
		return block.getClass().getMethod(method).invoke(block);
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
		connect(viewer, tools, main, from, "out", to, "in");
	}

	private void connect(FigureCanvasViewer viewer, ToolManager tools, OMActiveObjectClass main, OMEmbeddedObject from, String outPort,
			OMEmbeddedObject to, String inPort) {
		Point out = shown(viewer, from, outPort), in = shown(viewer, to, inPort);
		note("palette ports shown " + from.getName() + "." + outPort + " " + (out != null) + " " + to.getName() + "." + inPort + " " + (in != null));
		if (out == null || in == null)
			return;
		// the user looks at the dropped block before taking the tool: what its drop queued runs first
		waitFor(() -> false, 1);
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
	static void mouse(FigureCanvasViewer viewer, int type, double x, double y, int stateMask) {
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
		return block.getAocReference().getElement().getPorts().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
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
	 * A parameter variation experiment, added as New Experiment adds it, varies the root's rate from
	 * 0.1 to 0.3 by 0.1 to time 10, its step typed first as 0.1x (a build error). Built, its class is
	 * pictured in the Java editor, and it runs from the build's output behind the engine's licence
	 * check: its iterations, each run's rate and stock. Then Model > Run launches it in a process of
	 * its own, which ends where the engine's launcher looks up the experiment's entry method: its
	 * exit and first lines.
	 */
	private void variation(OMModel model, OMActiveObjectClass main) throws Exception {
		OMParamVariationExperiment variation = ExperimentFactory.createParamVariationExperiment(model, main, "Variation");
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(model, variation));
		Parameter rate = (Parameter) main.getParameters().stream().filter(p -> p.getName().equals("rate")).findFirst().orElseThrow();
		RangeVariationParamValue range = new RangeVariationParamValue(variation, rate);
		range.setType(RangeVariationParamTypeEnum.RANGE);
		range.setFrom(new CodeValue("0.1"));
		range.setTo(new CodeValue("0.3"));
		range.setStep(new CodeValue("0.1x"));
		variation.getRangeVariationParamValues().setParameterValue(rate, range);
		variation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		variation.getModelTimeProperties().setFinalTime(10);
		note("variation build");
		build(model);
		range.setStep(new CodeValue("0.1"));
		build(model);
		// Show in Java Editor: the generated class, pictured beside the report (variation.png)
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		note("variation editor " + (ShowInJavaEditorAction.openJavaEditor(page, variation, null) != null));
		waitFor(() -> false, 2);
		ElementsTry.screenshotOfScreen(page.getWorkbenchWindow().getShell(), report.resolveSibling("variation.png"));
		try (URLClassLoader loader = output(model)) {
			ExperimentMultipleRuns<?> experiment = (ExperimentMultipleRuns<?>) built(loader, model, variation);
			List<String> runs = Collections.synchronizedList(new ArrayList<>());
			experiment.addExecutionListener(new ExperimentExecutionListener() {
				@Override
				public void onAfterSimulationRun(Agent root) {
					try {
						runs.add(String.format(Locale.ROOT, "%.1f %.4f", value(root, "rate"), value(root, "stock")));
					} catch (ReflectiveOperationException e) {
						runs.add(e.toString());
					}
				}
			});
			experiment.run();
			for (int i = 0; i < 200 && experiment.getState() != Experiment.State.FINISHED && experiment.getState() != Experiment.State.ERROR; i++)
				Thread.sleep(50);
			note("variation " + experiment.getState() + " iterations " + experiment.getNumberOfCompletedIterations() + " evaluators "
					+ experiment.getParallelEvaluatorsCount() + " runs " + runs.stream().sorted().collect(Collectors.toList()));
		}
		RunExperimentAction.run(variation, RunModes.RUN, new NullProgressMonitor());
		IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		IProcess process = processes[processes.length - 1];
		waitFor(process::isTerminated, 60);
		// the console keeps none of its output: the launch's command line, run again, shows it
		Process again = new ProcessBuilder(DebugPlugin.parseArguments(process.getAttribute(IProcess.ATTR_CMDLINE))).redirectErrorStream(true)
				.start();
		again.waitFor(60, TimeUnit.SECONDS);
		note("variation run exit " + process.getExitValue() + " " + again.exitValue() + " "
				+ new String(again.getInputStream().readAllBytes()).lines().limit(2).collect(Collectors.joining(" | ")));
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
		OMLibrary library = ElementCreator.create(OMLibrary.class);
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
		ModelExecutor executor = MireMexWorkspace.getGlobalContext().getModelExecutor();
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
		Engine engine = runToTen(model);
		Object root = engine.getRoot();
		note("run " + engine.getState() + " at " + engine.time() + " ticks " + value(root, "ticks") + " stock "
				+ String.format(Locale.ROOT, "%.4f", value(root, "stock")) + " road " + ((com.miremex.engine.markup.Path) value(root, "road")).length());
	}

	/** @return the engine that ran the model's simulation, set to stop at 10, from what Build made */
	private Engine runToTen(OMModel model) throws Exception {
		OMSimulationExperiment simulation = (OMSimulationExperiment) model.getExperiments().stream()
				.filter(OMSimulationExperiment.class::isInstance).findFirst().orElseThrow();
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(10);
		build(model);
		return runBuilt(model, simulation);
	}

	/** The variable ticks of an agent type, which its event tick counts up every second from 1 s; the event. */
	static Event ticks(OMActiveObjectClass main) {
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
		return tick;
	}

	/** The simulation from what Build made, run behind the engine's licence check to its end; its engine. */
	static Engine runBuilt(OMModel model, OMSimulationExperiment simulation) throws Exception {
		try (URLClassLoader loader = output(model)) {
			ExperimentSimulation<?> experiment = (ExperimentSimulation<?>) built(loader, model, simulation);
			experiment.run();
			Engine engine = experiment.getEngine();
			for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++)
				Thread.sleep(50);
			return engine;
		}
	}

	/** @return a loader of the classes Build made */
	static URLClassLoader output(OMModel model) throws IOException {
		URL classes = ModelWorkSupport.getOutputEclipseFolder(ModelWorkSupport.getBuildSourceManager(model)).getLocation().toFile()
				.toURI().toURL();
		return new URLClassLoader(new URL[] { classes }, ModelTry.class.getClassLoader());
	}

	/**
	 * @return a new experiment of the class Build made of the experiment, to run behind the engine's
	 *         licence check as a kind that runs without a key: 8, a model's own class, or for an
	 *         optimization 1, one the program's launcher starts (the engine refuses optimizations of
	 *         kind 8, as in the cloud)
	 */
	static Experiment<?> built(URLClassLoader loader, OMModel model, IExperiment experiment) throws ReflectiveOperationException {
		Experiment<?> built = (Experiment<?>) loader.loadClass(model.getJavaPackageName() + "." + experiment.getName()).getConstructor()
				.newInstance();
		Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(built, built instanceof ExperimentOptimization ? 1 : 8);
		return built;
	}

	static Object value(Object agent, String field) throws ReflectiveOperationException {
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

	/**
	 * The palette's Agent and Connectivity pages: the user drags each of their elements (table
	 * function, schedule, custom distribution, collection, dynamic event, port, agent link, Excel
	 * file, text file) onto the canvas of a new agent type, Shop, types a table function's points,
	 * a custom distribution's frequencies, a port's receive action and a dynamic event's action (first
	 * with a variable Shop lacks) and builds; a picture of the canvas beside the report
	 * (agent-elements.png).
	 */
	private void agentElements(OMModel model) throws Exception {
		OMActiveObjectClass shop = OM8.newAME(OMActiveObjectClass.class, model);
		shop.setName("Shop");
		model.addModelElement(shop);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		GEPaletteView palette = (GEPaletteView) page.showView("com.miremex.views.palette.GEPaletteView");
		FigureCanvasViewer viewer = canvas(page.getWorkbenchWindow().getShell(), shop);
		// the dynamic event last: its drop fails (the editor has no editable of events) and leaves the drop tool's copy behind
		List<Class<?>> kinds = List.of(TableFunction.class, Schedule.class, CustomDistribution.class, CollectionVariable.class,
				com.miremex.objectmodel.elements.graphical.ports.Port.class, AgentLink.class, ExcelFile.class, TextFile.class, DynamicEvent.class);
		for (Class<?> kind : kinds) {
			for (PalettePage items : palette.getPages()) {
				PaletteItem item = (PaletteItem) items.getItems().stream().filter(i -> i instanceof ElementItem<?> e && e.getElementClass() == kind).findFirst().orElse(null);
				if (item != null) {
					int at = kinds.indexOf(kind);
					try {
						drop(viewer, item, items, 60 + 150 * (at % 4), 60 + 100 * (at / 4));
					} catch (RuntimeException e) {
						note("agent elements drop " + kind.getSimpleName() + " failed " + e + " at " + e.getStackTrace()[0]);
					}
					break;
				}
			}
		}
		if (shop.getDynamicEvents().isEmpty()) {
			// as the palette's factory makes it (ElementCreator), added as the drop adds it
			shop.addModelElement(ElementCreator.createElement(DynamicEvent.class, shop));
		}
		note("agent elements " + ((IReadContainer) shop).getChildren().stream().map(e -> e.getClass().getSimpleName() + " " + e.getName())
				.collect(Collectors.toList()));
		OMTableFunction demand = shop.getTableFunctions().get(0);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(demand, "Values",
				List.of(new TableFunctionValue(0.0, 0.0), new TableFunctionValue(2.0, 10.0))));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(shop.getCustomDistributions().get(0), "Definition Type",
				CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(shop.getCustomDistributions().get(0), "Values",
				List.of(new TableFunctionValue(1.0, 1.0), new TableFunctionValue(3.0, 3.0))));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(shop.getPorts().get(0), "On Receive Action",
				"traceln(msg);"));
		OMDynamicEvent event = shop.getDynamicEvents().get(0);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(event, "Action", "traceln(" + demand.getName() + "(1) + missing);"));
		build(model);
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(event, "Action", "traceln(" + demand.getName() + "(1));"));
		build(model);
		note("agent elements problems " + ModelUtilities.getIndicators(model, true).stream()
				.filter(i -> i.getType() == IndicatorTypeEnum.ERROR && ((IReadContainer) shop).getChildren().contains(i.getElement()))
				.map(i -> i.getElement().getName() + " " + i.getPropertyName() + " " + i.getMessage()).collect(Collectors.toList()));
		waitFor(() -> false, 1);
		ElementsTry.screenshotOfScreen(viewer.getFigureCanvas().getShell(), report.resolveSibling("agent-elements.png"));
		viewer.getFigureCanvas().getShell().close();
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
				+ errors.stream().limit(3).map(e -> " | " + e).collect(Collectors.joining())
				+ ModelUtilities.getIndicators(model, true).stream().filter(i -> errors.isEmpty() && i.getType() == com.miremex.objectmodel.support.indication.IndicatorTypeEnum.ERROR)
						.limit(3).map(i -> " | " + (i.getElement() == null ? "" : i.getElement().getName() + ": ") + i.getMessage()).collect(Collectors.joining()));
	}
}
