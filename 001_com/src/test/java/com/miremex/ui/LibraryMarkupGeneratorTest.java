package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.points;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The space markup that the libraries' blocks use (conveyors), built in the object model with the
 * blocks that move agents along it, generated, compiled against the engine and its libraries and
 * run behind the licence check to figures computed by hand.
 */
class LibraryMarkupGeneratorTest {

	/**
	 * At 5 pixels a metre, a conveyor of 50 pixels is 10 m long; its controller gives it 2 m/s. A
	 * Source puts one agent on it at 2 s (Convey from the conveyor's start to its end), which
	 * leaves it for the Sink 5 s later.
	 */
	@Test
	void anAgentRidesAGeneratedConveyorAtTheSpeedItsControllerGives(@TempDir java.nio.file.Path dir) throws Exception {
		Model processModeling = library("Process Modeling Library", "com.miremex.libraries.processmodeling");
		ActiveObjectClass source = block(processModeling, "Source", "out");
		Parameter arrivalType = parameter(source, "arrivalType", "Source.ArrivalType", ModificatorEnum.STATIC);
		Parameter interarrivalTime = parameter(source, "interarrivalTime", "double", ModificatorEnum.DYNAMIC);
		Parameter limitArrivals = parameter(source, "limitArrivals", "boolean", ModificatorEnum.STATIC);
		Parameter maxArrivals = parameter(source, "maxArrivals", "long", ModificatorEnum.STATIC);
		ActiveObjectClass sink = block(processModeling, "Sink", "in");
		Parameter onEnter = parameter(sink, "onEnter", "void", ModificatorEnum.ACTION);
		onEnter.getArguments().add(new MethodArgument("agent", "T"));
		Model materialHandling = library("Material Handling Library", "com.miremex.libraries.material_handling");
		ActiveObjectClass convey = block(materialHandling, "Convey", "in", "out");
		Parameter sourceConveyor = parameter(convey, "sourceConveyor", "ConveyorPath", ModificatorEnum.DYNAMIC);
		sourceConveyor.getArguments().add(new MethodArgument("agent", "T"));
		Parameter targetConveyor = parameter(convey, "targetConveyor", "ConveyorPath", ModificatorEnum.DYNAMIC);
		targetConveyor.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass pathDescriptor = block(materialHandling, "ConveyorPathDescriptor");
		Parameter maxSpeed = parameter(pathDescriptor, "maxSpeed", "double", ModificatorEnum.STATIC);
		Parameter initialSpeed = parameter(pathDescriptor, "initialSpeed", "double", ModificatorEnum.STATIC);

		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = level(main);
		ConveyorNetwork network = new ConveyorNetwork("conveyors");
		level.addModelElement(network);
		Conveyor belt = new Conveyor("belt");
		belt.setY(20);
		belt.setPointList(points(0, 0, 50, 0));
		LibraryElementController controller = new LibraryElementController();
		controller.setAocReference(new ClassReference<>(pathDescriptor));
		controller.setParent(belt);
		controller.addModelElement(value(maxSpeed, "2"));
		controller.addModelElement(value(initialSpeed, "2"));
		belt.setLibraryController(controller);
		network.addModelElement(belt);
		GeneratedModel.variable(main, "double", "leftAt", "-1");
		EmbeddedObject arrivals = embed(main, "arrivals", source);
		arrivals.addModelElement(value(arrivalType, "self.INTERARRIVAL_TIME"));
		arrivals.addModelElement(value(interarrivalTime, "2"));
		arrivals.addModelElement(value(limitArrivals, "true"));
		arrivals.addModelElement(value(maxArrivals, "1"));
		EmbeddedObject conveying = embed(main, "conveying", convey);
		conveying.addModelElement(value(sourceConveyor, "belt"));
		conveying.addModelElement(value(targetConveyor, "belt"));
		EmbeddedObject exit = embed(main, "exit", sink);
		exit.addModelElement(value(onEnter, "leftAt = time();"));
		connect(main, arrivals, source, "out", conveying, convey, "in");
		connect(main, conveying, convey, "out", exit, sink, "in");

		Engine engine = GeneratedModel.run(dir, model, main, 20);
		assertEquals(7.0, (Double) GeneratedModel.get(engine.getRoot(), "leftAt"), 1e-6);
	}

	private static Model library(String name, String packageName) {
		Model library = new Model(name);
		library.setJavaPackageName(packageName);
		return library;
	}

	/** A level of the agent type, which draws 5 pixels a metre. */
	private static Level level(ActiveObjectClass owner) {
		Scale scale = new Scale("scale");
		scale.setLength(50);
		owner.addModelElement(scale);
		Level level = new Level("level");
		owner.addModelElement(level);
		return level;
	}
}
