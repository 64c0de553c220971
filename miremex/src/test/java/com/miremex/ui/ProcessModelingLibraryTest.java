package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.get;
import static com.miremex.ui.GeneratedModel.library;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.libraries.processmodeling.Assembler;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.libraries.processmodeling.Wait;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.library.Library;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Process Modeling Library's blocks as its descriptor gives them: dropped into an agent type,
 * connected and given values, generated, compiled against the engine and the library and run behind
 * the licence check to figures computed by hand.
 */
class ProcessModelingLibraryTest {

	@TempDir
	Path dir;

	private final Library library;
	private final Model model = new Model("Shop");
	private final ActiveObjectClass main = new ActiveObjectClass("Main");

	ProcessModelingLibraryTest() throws Exception {
		library = library(Source.class, "ProcessModelingLibrary.jar");
		model.setJavaPackageName("shop");
		model.addModelElement(main);
	}

	@Test
	void everyBlockEmbeddedAsDroppedBuildsAndRuns() throws Exception {
		Model blocks = new Model("Blocks");
		blocks.setJavaPackageName("blocks");
		ActiveObjectClass all = GeneratedModel.everyBlock(blocks, library);
		// an exit of a SelectOutputIn is not run without its entry
		EmbeddedObject exit = all.getEmbeddedObjects().stream().filter(e -> e.getName().equals("selectOutputOut")).findFirst().orElseThrow();
		exit.addModelElement(value(parameter(block(library, "SelectOutputOut"), "selectOutputIn"), "selectOutputIn"));
		GeneratedModel.run(dir, blocks, all, 10);
	}

	/**
	 * Agents arrive every 10 s; a Split sends each on to the Assembler's first input and a copy to
	 * its second; an assembly takes two agents of the first input and one of the second, and 5 s.
	 * By 95 s nine have arrived: assemblies start at 20, 40, 60 and 80 and leave at 25 ... 85; one
	 * agent and five copies wait.
	 */
	@Test
	void splitCopiesAndTheAssemblerJoinsTheirQuantities() throws Exception {
		EmbeddedObject arrivals = GeneratedModel.source(main, library, 10);
		EmbeddedObject split = embed(main, "split", block(library, "Split"));
		ActiveObjectClass assemblerType = block(library, "Assembler");
		EmbeddedObject assembler = embed(main, "assembler", assemblerType);
		assembler.addModelElement(value(parameter(assemblerType, "quantity1"), "2"));
		assembler.addModelElement(value(parameter(assemblerType, "delayTime"), "5"));
		EmbeddedObject sink = embed(main, "sink", block(library, "Sink"));
		connect(main, arrivals, "out", split, "in");
		connect(main, split, "out", assembler, "in1");
		connect(main, split, "outCopy", assembler, "in2");
		connect(main, assembler, "out", sink, "in");

		Object root = run(95);
		assertEquals(9L, ((Source<?>) get(root, "arrivals")).count());
		assertEquals(4L, ((Assembler<?>) get(root, "assembler")).count());
		assertEquals(4L, ((Sink<?>) get(root, "sink")).count());
		assertEquals(1, ((Assembler<?>) get(root, "assembler")).size(1));
		assertEquals(5, ((Assembler<?>) get(root, "assembler")).size(2));
	}

	/**
	 * Agents arrive every 10 s into a Wait; an event every 30 s frees the one that waited longest.
	 * By 95 s nine have come, three are freed (at 30, 60 and 90) and six wait.
	 */
	@Test
	void aWaitKeepsItsAgentsUntilTheModelFreesThem() throws Exception {
		EmbeddedObject arrivals = GeneratedModel.source(main, library, 10);
		EmbeddedObject wait = embed(main, "wait", block(library, "Wait"));
		EmbeddedObject sink = embed(main, "sink", block(library, "Sink"));
		connect(main, arrivals, "out", wait, "in");
		connect(main, wait, "out", sink, "in");
		GeneratedModel.event(main, "release", com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum.cyclic, "30",
				"if (wait.size() > 0) wait.free(wait.iterator().next());");

		Object root = run(95);
		assertEquals(3L, ((Sink<?>) get(root, "sink")).count());
		assertEquals(6, ((Wait<?>) get(root, "wait")).size());
	}

	/**
	 * Agents arrive every second and queue for a restricted area of two, inside which they are
	 * delayed 10 s: two are inside at any time; by 45 s those of 1, 2, 11, 12, 21, 22, 31 and 32
	 * have left.
	 */
	@Test
	void aRestrictedAreaHoldsAtMostItsCapacity() throws Exception {
		EmbeddedObject arrivals = GeneratedModel.source(main, library, 1);
		EmbeddedObject queue = embed(main, "queue", block(library, "Queue"));
		ActiveObjectClass startType = block(library, "RestrictedAreaStart");
		EmbeddedObject start = embed(main, "start", startType);
		start.addModelElement(value(parameter(startType, "capacity"), "2"));
		ActiveObjectClass delayType = block(library, "Delay");
		EmbeddedObject delay = embed(main, "inside", delayType);
		delay.addModelElement(value(parameter(delayType, "delayTime"), "10"));
		delay.addModelElement(value(parameter(delayType, "maximumCapacity"), "true"));
		delay.addModelElement(value(parameter(delayType, "onEnter"), "mostInside = Math.max(mostInside, self.size());"));
		ActiveObjectClass endType = block(library, "RestrictedAreaEnd");
		EmbeddedObject end = embed(main, "end", endType);
		end.addModelElement(value(parameter(endType, "restrictedAreaStart"), "start"));
		EmbeddedObject sink = embed(main, "sink", block(library, "Sink"));
		GeneratedModel.variable(main, "int", "mostInside", "0");
		connect(main, arrivals, "out", queue, "in");
		connect(main, queue, "out", start, "in");
		connect(main, start, "out", delay, "in");
		connect(main, delay, "out", end, "in");
		connect(main, end, "out", sink, "in");

		Object root = run(45);
		assertEquals(2, get(root, "mostInside"));
		assertEquals(8L, ((Sink<?>) get(root, "sink")).count());
	}

	/**
	 * Agents arrive every 10 s and are served 10 s by the one unit of a pool, whose maintenance
	 * (a Downtime of the pool) comes 25 s after the start and takes 30 s: it waits for the unit's
	 * service that ends at 30, so the unit is off from 30 to 60; the agents of 10 and 20 leave at
	 * 20 and 30, the one of 30 at 70.
	 */
	@Test
	void aDowntimeTakesTheUnitOffForItsTime() throws Exception {
		EmbeddedObject arrivals = GeneratedModel.source(main, library, 10);
		ActiveObjectClass downtimeType = block(library, "Downtime");
		EmbeddedObject maintenance = embed(main, "maintenance", downtimeType);
		maintenance.addModelElement(value(parameter(downtimeType, "totalTimeToOccurrence"), "25"));
		maintenance.addModelElement(value(parameter(downtimeType, "taskDuration"), "30"));
		maintenance.addModelElement(value(parameter(downtimeType, "onStart"), "downFrom = time();"));
		maintenance.addModelElement(value(parameter(downtimeType, "onFinish"), "downTo = time();"));
		// dropped after the downtime that it names
		ActiveObjectClass poolType = block(library, "ResourcePool");
		EmbeddedObject machine = embed(main, "machine", poolType);
		machine.addModelElement(value(parameter(poolType, "downtimeList"),
				"new com.miremex.libraries.processmodeling.Downtime[] { maintenance }"));
		GeneratedModel.variable(main, "double", "downFrom", "-1");
		GeneratedModel.variable(main, "double", "downTo", "-1");
		ActiveObjectClass seizeType = block(library, "Seize");
		EmbeddedObject seize = embed(main, "seize", seizeType);
		seize.addModelElement(value(parameter(seizeType, "seizeFromOnePool"), "true"));
		seize.addModelElement(value(parameter(seizeType, "resourcePool"), "machine"));
		ActiveObjectClass delayType = block(library, "Delay");
		EmbeddedObject service = embed(main, "service", delayType);
		service.addModelElement(value(parameter(delayType, "delayTime"), "10"));
		EmbeddedObject release = embed(main, "release", block(library, "Release"));
		EmbeddedObject sink = embed(main, "sink", block(library, "Sink"));
		connect(main, arrivals, "out", seize, "in");
		connect(main, seize, "out", service, "in");
		connect(main, service, "out", release, "in");
		connect(main, release, "out", sink, "in");

		Object root = run(75);
		assertEquals(30.0, get(root, "downFrom"));
		assertEquals(60.0, get(root, "downTo"));
		assertEquals(3L, ((Sink<?>) get(root, "sink")).count());
	}

	private Object run(double stopTime) throws Exception {
		Engine engine = GeneratedModel.run(dir, model, main, stopTime);
		return engine.getRoot();
	}
}
