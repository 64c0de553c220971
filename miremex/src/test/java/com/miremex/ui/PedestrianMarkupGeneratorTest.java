/*
 * Builds a small Pedestrian Library model with source, service and sink blocks, and an Office
 * model whose Main holds two levels of pedestrian markup and three embedded blocks joined in a
 * chain. GeneratedModel generates and compiles the model and runs it into the temp directory, then
 * the test reads Main's variables back by reflection. Action code set on the service appends each
 * pedestrian's begin and end of service to a string, so the order and duration of service can be
 * checked token by token. Startup code writes a second string that checks the markup links between
 * gates, levels and objects.
 */
package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pedestrian markup, built in the object model with the Pedestrian Library's blocks that use
 * it, generated, compiled against the engine and its library and run behind the licence check to
 * figures computed by hand.
 */
class PedestrianMarkupGeneratorTest {

	/**
	 * A PedSource puts three pedestrians on the entry line, one a second; a PedService sends them
	 * along the queue line to the one service point of its generated service with lines, where
	 * each stays 10 s, and a PedSink takes them: each is served once, 10 s, one after the other,
	 * the next beginning once the one before has ended; as the last began, the service had been
	 * busy 20 s.
	 */
	@Test
	void pedestriansQueueAtAGeneratedServiceWithLinesAndAreServedOneAfterTheOther(@TempDir java.nio.file.Path dir) throws Exception {
		// The library declares each block with the ports the connections use and the parameters
		// the embedded objects give values to.
		Model pedestrian = new Model("Pedestrian Library");
		pedestrian.setJavaPackageName("com.miremex.libraries.pedestrian");
		ActiveObjectClass pedSource = block(pedestrian, "PedSource", "out");
		Parameter locationType = parameter(pedSource, "locationType", "PedConstants.LocationType", ModificatorEnum.STATIC);
		Parameter arrivalType = parameter(pedSource, "arrivalType", "PedConstants.ArrivalType", ModificatorEnum.STATIC);
		Parameter limitArrivals = parameter(pedSource, "limitArrivals", "boolean", ModificatorEnum.STATIC);
		Parameter maxArrivals = parameter(pedSource, "maxArrivals", "long", ModificatorEnum.STATIC);
		Parameter interarrivalTime = parameter(pedSource, "interarrivalTime", "double", ModificatorEnum.DYNAMIC);
		Parameter locationLine = parameter(pedSource, "locationLine", "TargetLine", ModificatorEnum.DYNAMIC);
		// The line is a dynamic parameter taking the agent, so the generated code calls it with an
		// argument named agent of type T.
		locationLine.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass pedService = block(pedestrian, "PedService", "in", "out");
		Parameter services = parameter(pedService, "services", "ServiceBase", ModificatorEnum.STATIC);
		Parameter delayTime = parameter(pedService, "delayTime", "double", ModificatorEnum.DYNAMIC);
		// These arguments are what lets the action code below use serviceUnit and peds.
		delayTime.getArguments().add(new MethodArgument("serviceUnit", "ServiceUnit"));
		delayTime.getArguments().add(new MethodArgument("peds", "T"));
		Parameter onBeginService = parameter(pedService, "onBeginService", "void", ModificatorEnum.ACTION);
		onBeginService.getArguments().add(new MethodArgument("serviceUnit", "ServiceUnit"));
		onBeginService.getArguments().add(new MethodArgument("peds", "T"));
		Parameter onEndService = parameter(pedService, "onEndService", "void", ModificatorEnum.ACTION);
		onEndService.getArguments().add(new MethodArgument("serviceUnit", "ServiceUnit"));
		onEndService.getArguments().add(new MethodArgument("peds", "T"));
		ActiveObjectClass pedSink = block(pedestrian, "PedSink", "in");

		Model model = new Model("Office");
		model.setJavaPackageName("office");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = new Level("level");
		main.addModelElement(level);
		TargetLine entry = new TargetLine("entry");
		entry.setX(100);
		entry.setY(100);
		entry.setPointList(new GPrecisionPointList<>(new double[] { 0, 0, 0, 20 }));
		level.addModelElement(entry);
		ServiceWithLine desk = new ServiceWithLine("desk");
		ServicePoint counter = new ServicePoint("counter");
		counter.setX(300);
		counter.setY(110);
		desk.addModelElement(counter);
		QueueLine queue = new QueueLine("queue");
		queue.setX(180);
		queue.setY(110);
		// From x 180 to 280 at y 110, ending short of the counter at x 300.
		queue.setPointList(new GPrecisionPointList<>(new double[] { 0, 0, 100, 0 }));
		desk.addModelElement(queue);
		level.addModelElement(desk);
		// the other pedestrian markup, off the way: generated and made with the level
		Level upper = new Level("upper");
		upper.setZ(50);
		main.addModelElement(upper);
		ServiceWithArea lounge = new ServiceWithArea("lounge");
		ServicePoint seat = new ServicePoint("seat");
		seat.setX(700);
		seat.setY(420);
		lounge.addModelElement(seat);
		PolygonNode<Network> waiting = new PolygonNode<>("waiting");
		waiting.setX(650);
		waiting.setY(300);
		lounge.setWaitingArea(waiting);
		level.addModelElement(lounge);
		EscalatorGroup escalators = new EscalatorGroup("escalators");
		escalators.setX(800);
		escalators.setY(100);
		escalators.setUpperLevel(upper);
		escalators.addModelElement(new Escalator("up"));
		level.addModelElement(escalators);
		Elevator lift = new Elevator("lift");
		lift.setX(800);
		lift.setY(400);
		level.addModelElement(lift);
		DensityMap density = new DensityMap("density");
		density.setWidth(500);
		density.setHeight(300);
		level.addModelElement(density);
		FlowStatistics flow = new FlowStatistics("flow");
		flow.setX(150);
		flow.setY(90);
		flow.setDY(40);
		level.addModelElement(flow);
		Pathway way = new Pathway("way");
		way.setX(100);
		way.setY(200);
		level.addModelElement(way);
		// Each gate names the other as its pair, so the generated gates should resolve to each
		// other.
		LevelGate down = gate(level, "down", "up"), up = gate(upper, "up", "down");
		GeneratedModel.variable(main, "String", "served", "\"\"");
		GeneratedModel.variable(main, "String", "markup", "\"\"");
		GeneratedModel.variable(main, "double", "busy", "0");
		EmbeddedObject arrivals = embed(main, "arrivals", pedSource);
		arrivals.addModelElement(value(locationType, "com.miremex.libraries.pedestrian.PedConstants.LocationType.LINE"));
		arrivals.addModelElement(value(arrivalType, "com.miremex.libraries.pedestrian.PedConstants.ArrivalType.INTERARRIVAL_TIME"));
		arrivals.addModelElement(value(limitArrivals, "true"));
		// Three arrivals at most, one every second, placed on the entry line.
		arrivals.addModelElement(value(maxArrivals, "3"));
		arrivals.addModelElement(value(interarrivalTime, "1"));
		arrivals.addModelElement(value(locationLine, "entry"));
		EmbeddedObject service = embed(main, "service", pedService);
		service.addModelElement(value(services, "desk"));
		service.addModelElement(value(delayTime, "10"));
		// Each begin appends the pedestrian's id and the time; busy is utilization times current
		// time, which is the seconds the desk has worked so far.
		service.addModelElement(value(onBeginService, "served += peds.getId() + \" \" + time() + \" \";"
				+ " busy = desk.getUtilization() * time();"));
		// Each end appends the end time and whether the unit is the desk's first, and only,
		// service point.
		service.addModelElement(value(onEndService, "served += time() + \" \" + (serviceUnit == desk.getServices().get(0)) + \" \";"));
		EmbeddedObject exit = embed(main, "exit", pedSink);
		connect(main, arrivals, pedSource, "out", service, pedService, "in");
		connect(main, service, pedService, "out", exit, pedSink, "in");

		main.setStartupCode("markup = (down.getPairedPort() == up) + \" \" + (escalators.getUpperLevel() == upper) + \" \" + lift.getWidth()"
				+ " + \" \" + (flow.getLevel() == level) + \" \" + (lounge.getLevel() == level);");

		Engine engine = GeneratedModel.run(dir, model, main, 300);
		// lift.getWidth() is never set, so 2.0 is the width the generated elevator takes by
		// itself.
		assertEquals("true true 2.0 true true", GeneratedModel.get(engine.getRoot(), "markup"));
		Object root = engine.getRoot();
		String served = (String) GeneratedModel.get(root, "served");
		// With service one at a time, begin and end alternate, giving four tokens per pedestrian:
		// id, began, ended, and true.
		String[] times = served.trim().split(" ");
		assertEquals(12, times.length, served);
		Set<String> peds = new HashSet<>();
		// Steps one pedestrian at a time; times[i - 2] is the end time of the pedestrian before.
		for (int i = 0; i < times.length; i += 4) {
			peds.add(times[i]);
			double began = Double.parseDouble(times[i + 1]), ended = Double.parseDouble(times[i + 2]);
			assertEquals(10, ended - began, 1e-6, served);
			assertEquals("true", times[i + 3], "served at the service's own point: " + served);
			if (i > 0)
				assertTrue(began >= Double.parseDouble(times[i - 2]), "one after the other: " + served);
		}
		// Three distinct ids, so no pedestrian was served twice.
		assertEquals(3, peds.size(), served);
		// seconds busy by the utilization as the last service began: the two before, 10 s each
		assertEquals(20, (double) GeneratedModel.get(root, "busy"), 1e-6);
	}

	/**
	 * Both gates are placed at the same spot on their levels, so their pair can link them across.
	 */
	private static LevelGate gate(Level level, String name, String pair) {
		LevelGate gate = new LevelGate(name);
		gate.setX(900);
		gate.setY(300);
		gate.setDX(20);
		gate.setPairedGateCode(pair);
		level.addModelElement(gate);
		return gate;
	}
}
