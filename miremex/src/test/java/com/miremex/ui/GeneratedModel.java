package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.codegen.ElementDescriptorsGenerator;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.serialization.LibraryDescriptorSerializerImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.tools.ToolProvider;

/**
 * A model built in the object model, generated as a build generates it (each agent type by the
 * agent type generator, the simulation experiment by its own), compiled against the engine and run
 * behind the licence check to its stop time, as the experiments of ModelRunTest run.
 */
final class GeneratedModel {

	private GeneratedModel() {
	}

	/**
	 * @return the Java source of the agent type
	 */
	static String source(OMActiveObjectClass aoc) {
		AgentTypeGenerator generator = new AgentTypeGenerator();
		generator.setGenerationMode(GenerationMode.MODE_BUILD);
		PreprocessedSDVariables equations = new SDVariablesPreprocessor().preprocess(aoc);
		return generator.generate(aoc, new ArrayList<>(), context(equations));
	}

	/**
	 * Generates the model's agent types and a simulation experiment of the root type that stops at
	 * the given time, compiles them, runs the experiment and returns its engine when it has finished.
	 */
	static Engine run(Path dir, OMModel model, OMActiveObjectClass root, double stopTime) throws Exception {
		return run(dir, model, simulation(model, root, stopTime));
	}

	/**
	 * Generates the model's agent types and the simulation experiment, compiles them, runs the
	 * experiment to its stop time and returns its engine.
	 */
	static Engine run(Path dir, OMModel model, SimulationExperiment simulation) throws Exception {
		ExperimentSimulation<?> experiment = launch(dir, model, simulation);
		Engine engine = experiment.getEngine();
		assertSame(Engine.FINISHED, engine.getState(), (String) get(experiment, "error"));
		assertEquals(simulation.getModelTimeProperties().getFinalTime(), engine.time(), "the run stops at the experiment's stop time");
		return engine;
	}

	/**
	 * Generates, compiles and runs the model as {@link #run} does, to a stop by an error that says
	 * the given text, and returns its engine.
	 */
	static Engine runToError(Path dir, OMModel model, OMActiveObjectClass root, double stopTime, String error) throws Exception {
		ExperimentSimulation<?> experiment = launch(dir, model, simulation(model, root, stopTime));
		String errors = (String) get(experiment, "error");
		assertSame(Engine.ERROR, experiment.getEngine().getState(), errors);
		assertTrue(errors.contains(error), errors);
		return experiment.getEngine();
	}

	/**
	 * @return a simulation experiment of the model, of the root type, that stops at the given time
	 *         and keeps the errors of its run in its field error
	 */
	static SimulationExperiment simulation(OMModel model, OMActiveObjectClass root, double stopTime) {
		SimulationExperiment simulation = new SimulationExperiment("Simulation");
		simulation.setAdditionalCode("public String error = \"\";\n@Override public void onError(Throwable e) {"
				+ " for (Throwable c = e; c != null; c = c.getCause()) error += (c == e ? \"\" : \" < \") + c; }");
		simulation.setActiveObjectClass(root);
		ExperimentModelTimeProperties time = (ExperimentModelTimeProperties) simulation.getModelTimeProperties();
		time.setStopOption(StopOptionsEnum.STOP_AT_TIME);
		time.setFinalTime(stopTime);
		model.addModelElement(simulation);
		return simulation;
	}

	/**
	 * Generates and compiles the model with its simulation, starts the simulation and waits until
	 * the run has finished or stopped.
	 */
	private static ExperimentSimulation<?> launch(Path dir, OMModel model, SimulationExperiment simulation) throws Exception {
		SimulationExperimentGenerator experimentGenerator = new SimulationExperimentGenerator();
		experimentGenerator.setGenerationMode(GenerationMode.MODE_BUILD);
		ExperimentSimulation<?> experiment = (ExperimentSimulation<?>) start(compile(dir, model, simulation.getName(),
				experimentGenerator.generate(simulation, new ArrayList<>(), context(PreprocessedSDVariables.none()))), 8);
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 400 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
			Thread.sleep(50);
		}
		return experiment;
	}

	/**
	 * Generates the agent types of the model, with the element descriptors stored with each class
	 * as SourceManager writes them, and compiles them with the source of the given class against
	 * the engine.
	 *
	 * @return the class, loaded by a loader of its own
	 */
	static Class<?> compile(Path dir, OMModel model, String className, String code) throws Exception {
		Path folder = dir.resolve(model.getJavaPackageName());
		Files.createDirectories(folder);
		List<String> arguments = new ArrayList<>(List.of("-proc:none", "-d", dir.toString(), "-cp",
				System.getProperty("java.class.path")));
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			Path source = folder.resolve(aoc.getName() + ".java");
			Files.writeString(source, source(aoc));
			arguments.add(source.toString());
			Map<String, IElementDescriptor> descriptors = ElementDescriptorsGenerator
					.generateElementDescriptors((OMAbstractContainerElement) aoc);
			if (!descriptors.isEmpty()) {
				try (ObjectOutputStream data = new ObjectOutputStream(Files.newOutputStream(folder.resolve(aoc.getName() + ".data")))) {
					data.writeObject(descriptors);

				}
			}
		}
		Path source = folder.resolve(className + ".java");
		Files.writeString(source, code);
		arguments.add(source.toString());
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		int result = ToolProvider.getSystemJavaCompiler().run(null, null, errors, arguments.toArray(new String[0]));
		assertEquals(0, result, "the generated model compiles against the engine:\n" + errors);
		URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, GeneratedModel.class.getClassLoader());
		return loader.loadClass(model.getJavaPackageName() + "." + className);
	}

	/**
	 * @return a new experiment of the class, to run behind the licence check as an experiment of
	 *         the given kind, one the engine lets run without a key: 8, a model's own class, or 1,
	 *         an experiment the program's launcher starts (the engine refuses optimizations of kind
	 *         8, as if in the cloud)
	 */
	static Experiment<?> start(Class<?> experimentClass, int kindOfStart) throws ReflectiveOperationException {
		Experiment<?> experiment = (Experiment<?>) experimentClass.getConstructor().newInstance();
		Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, kindOfStart);
		return experiment;
	}

	/**
	 * @return a variable of the type added to the agent type, with its initial value unless that is null
	 */
	static PlainVariable variable(OMActiveObjectClass owner, String type, String name, String initial) {
		PlainVariable v = new PlainVariable(name);
		v.setType(type);
		if (initial != null) {
			v.setInitialValue(new CodeValue(initial));
		}
		owner.addModelElement(v);
		return v;
	}

	/**
	 * Adds a timeout event to the agent type: one that occurs at the given time in seconds or, cyclic,
	 * then every as many seconds.
	 */
	static Event event(OMActiveObjectClass owner, String name, EventTimeoutModeEnum mode, String time, String action) {
		Event e = new Event();
		e.setName(name);
		e.setMode(mode);
		e.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>(time, TimeUnits.SECOND));
		if (mode == EventTimeoutModeEnum.cyclic) {
			e.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>(time, TimeUnits.SECOND));
		}
		e.setAction(action);
		owner.addModelElement(e);
		return e;
	}

	/**
	 * @return the value of a public field of an agent of the run
	 */
	static Object get(Object agent, String field) throws ReflectiveOperationException {
		return agent.getClass().getField(field).get(agent);
	}

	/**
	 * @return the generation context of a build: the preprocessed equations of the agent type
	 */
	static IModelGenerationContext context(PreprocessedSDVariables equations) {
		return context(aoc -> equations);
	}

	/**
	 * @return the generation context of a build that preprocesses each agent type's equations
	 */
	static IModelGenerationContext context() {
		return context(aoc -> new SDVariablesPreprocessor().preprocess(aoc));
	}

	private static IModelGenerationContext context(Function<OMActiveObjectClass, PreprocessedSDVariables> equations) {
		return new IModelGenerationContext() {
			@Override
			public PreprocessedSDVariables getPreprocessedSDVariables(OMActiveObjectClass aoc) {
				return equations.apply(aoc);
			}

			@Override
			public PreprocessedObject3D getPreprocessedObject3D(OMObject3D obj) {
				// the bounds a development build gives, without rendering the file
				return new PreprocessedObject3D(obj, 0, 0, 1, 1);
			}

			@Override
			public boolean isVisible3DObject(OMObject3D obj) {
				return true;
			}

			@Override
			public long getMode() {
				return 0;
			}

			@Override
			public OMActiveObjectClass getTopLevelActiveObjectClass() {
				return null;
			}
		};
	}

	/**
	 * The library as its jar's descriptor (the resource library.xml beside the given class of the
	 * library, which product/pom.xml puts at the jar's root) gives it to the models that use it.
	 */
	static Library library(Class<?> classOfTheLibrary, String jar) throws Exception {
		try (InputStream descriptor = classOfTheLibrary.getResourceAsStream("library.xml")) {
			return new LibraryDescriptorSerializerImpl().read(descriptor, "/plugins/lib/" + jar);
		}
	}

	static ActiveObjectClass block(Library library, String name) {
		return (ActiveObjectClass) library.getAocEntries().stream().map(OMAOCEntry::getActiveObjectClass)
				.filter(block -> block.getName().equals(name)).findFirst().orElseThrow();
	}

	static Parameter parameter(ActiveObjectClass block, String name) {
		return (Parameter) block.getParameters().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}

	/** An agent type Main of the model holding one embedded object of each block of the library, as dropped. */
	static ActiveObjectClass everyBlock(Model model, Library library) {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		for (OMAOCEntry entry : library.getAocEntries()) {
			ActiveObjectClass block = (ActiveObjectClass) entry.getActiveObjectClass();
			embed(main, Character.toLowerCase(block.getName().charAt(0)) + block.getName().substring(1), block);
		}
		return main;
	}

	/**
	 * A Source of the Process Modeling Library dropped into the agent type, whose agents arrive one
	 * every given number of seconds, the first after that time.
	 */
	static EmbeddedObject source(ActiveObjectClass owner, Library processModeling, double interarrivalTime) {
		ActiveObjectClass sourceType = block(processModeling, "Source");
		EmbeddedObject arrivals = embed(owner, "arrivals", sourceType);
		arrivals.addModelElement(value(parameter(sourceType, "arrivalType"), "self.INTERARRIVAL_TIME"));
		arrivals.addModelElement(value(parameter(sourceType, "interarrivalTime"), String.valueOf(interarrivalTime)));
		return arrivals;
	}

	/** A level of the agent type, at 5 pixels a metre. */
	static Level level(ActiveObjectClass owner) {
		Scale scale = new Scale("scale");
		scale.setLength(50);
		owner.addModelElement(scale);
		Level level = new Level("level");
		owner.addModelElement(level);
		return level;
	}

	/**
	 * A rack storage named rack on the level, of one unit with two bays and two shelves, single bay,
	 * 100 pixels east of the origin (20 m at 5 pixels a metre): the centre of its first cell is 20.5 m east.
	 */
	static RackStorage rack(Level level) {
		RackStorage rack = new RackStorage("rack");
		rack.setX(100);
		rack.setY(-2.5);
		rack.setRackConfigurationType(RackConfigurationTypeEnum.SINGLE_BAY);
		rack.setNumberOfUnits(1);
		rack.setNumberOfBays(2);
		rack.setNumberOfShelves(2);
		level.addModelElement(rack);
		return rack;
	}

	/** A generic block of the library (T extends Agent) with its ports. */
	static ActiveObjectClass block(Model library, String name, String... ports) {
		ActiveObjectClass block = new ActiveObjectClass(name);
		library.addModelElement(block);
		block.setGeneric(true);
		GenericParameter t = new GenericParameter();
		t.setName("T");
		t.setValue(new CodeValue("T extends Agent"));
		block.getGenericParameters().add(t);
		for (String port : ports) {
			Port p = new Port();
			p.setName(port);
			block.addModelElement(p);
		}
		return block;
	}

	static Parameter parameter(ActiveObjectClass block, String name, String type, ModificatorEnum modificator) {
		Parameter parameter = new Parameter(name);
		parameter.setType(type);
		parameter.setModificator(modificator);
		block.addModelElement(parameter);
		return parameter;
	}

	static EmbeddedObject embed(ActiveObjectClass owner, String name, ActiveObjectClass type) {
		EmbeddedObject object = new EmbeddedObject(name, type);
		owner.addModelElement(object);
		return object;
	}

	static void connect(ActiveObjectClass owner, EmbeddedObject from, ActiveObjectClass fromType, String out,
			EmbeddedObject to, ActiveObjectClass toType, String in) {
		Connector connector = new Connector();
		connector.setSource(new EmbeddedConnectableReference<>(from, port(fromType, out)));
		connector.setTarget(new EmbeddedConnectableReference<>(to, port(toType, in)));
		owner.addModelElement(connector);
	}

	/** Connects an out port of one embedded block to an in port of another, as the Connector tool does. */
	static void connect(ActiveObjectClass owner, EmbeddedObject from, String out, EmbeddedObject to, String in) {
		connect(owner, from, (ActiveObjectClass) from.getAocReference().getElement(), out, to,
				(ActiveObjectClass) to.getAocReference().getElement(), in);
	}

	private static Port port(ActiveObjectClass block, String name) {
		return (Port) block.getPorts().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
	}

	static ParamValue value(Parameter parameter, String code) {
		return value(parameter, new CodeValue(code));
	}

	static ParamValue value(Parameter parameter, ICodeValue code) {
		ParamValue value = new ParamValue();
		value.setParameter(parameter);
		value.setValue(code);
		return value;
	}

	/** A GIS point of the name at the latitude and longitude, on the map or in the GIS network. */
	static GISPoint gisPoint(IContainer mapOrNetwork, String name, double latitude, double longitude) {
		GISPoint point = new GISPoint(name);
		point.setLatitude(latitude);
		point.setLongitude(longitude);
		mapOrNetwork.addModelElement(point);
		return point;
	}

	/** The points of segmented markup: each vertex followed by its two control points, there too. */
	static GPointList3D points(double... xy) {
		double[] coordinates = new double[xy.length / 2 * 9];
		for (int i = 0; i < xy.length / 2; i++) {
			for (int j = 0; j < 3; j++) {
				coordinates[i * 9 + j * 3] = xy[2 * i];
				coordinates[i * 9 + j * 3 + 1] = xy[2 * i + 1];
			}
		}
		return new GPointList3D(coordinates);
	}
}
