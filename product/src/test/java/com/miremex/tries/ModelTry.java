package com.miremex.tries;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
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
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LicenseManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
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

	private void note(String line) {
		lines.add(line);
		System.out.println("try: " + line);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Path report = Path.of(args[args.length - 1]);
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
		run(model);
	}

	/**
	 * Run (of what Build made): the model's simulation, set to stop at 10, built again and run from
	 * the build's output behind the engine's licence check, as the generated-model tests run theirs.
	 */
	private void run(OMModel model) throws Exception {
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
