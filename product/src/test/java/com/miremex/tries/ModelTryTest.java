package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the assembled product once with the model try as the application (see ModelTry) and reads
 * what each of the Model menu's jobs did to the model it made.
 */
class ModelTryTest {

	private static List<String> lines;
	private static String all;

	@BeforeAll
	static void runTry() throws Exception {
		Path dir = Files.createTempDirectory("modeltry");
		lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.model");
		all = String.join("\n", lines);
	}

	/** Build compiles the generated model against the engine's jars: none in a correct model, the one put in another. */
	@Test
	void buildReportsOnlyTheErrorPutInTheModel() {
		int first = lines.indexOf("build errors 0 hasErrors false");
		assertTrue(first > 0, all);
		assertTrue(lines.get(first + 1).equals("build errors 1 hasErrors true | missing cannot be resolved to a variable"), all);
		assertTrue(lines.get(first + 2).equals("build errors 0 hasErrors false"), all);
	}

	/**
	 * Run launches the engine's launcher on the experiment in a Java machine of its own, the executor's
	 * listeners hear the start and the end, and Stop leaves no process (the model's own run stops at
	 * the launcher's lookup of the experiment's entry method, a hidden name).
	 */
	@Test
	void runLaunchesTheModelsProcessAndStopEndsIt() {
		int run = lines.indexOf("executor start Simulation");
		assertTrue(run > 0, all);
		assertTrue(lines.get(run + 1).startsWith("run process com.miremex.engine.Launcher model.Simulation alive "), all);
		assertTrue(lines.contains("executor stop Simulation"), all);
		assertTrue(lines.contains("stop process ended true running false"), all);
	}

	/**
	 * A parameter variation of the root's rate from 0.1 to 0.3 by 0.1 reports the mistyped step at
	 * Build; built again, its class opens in the Java editor and it runs its 3 iterations from the
	 * build's output, each its stock at time 10 (e^(10 rate) as the engine integrates it, the
	 * simulation's at 0.1); Run launches it in a process of its own, which ends at the launcher's
	 * lookup of its entry method, a hidden name.
	 */
	@Test
	void aParameterVariationRunsEachValueOfItsRangeAndRunLaunchesIt() {
		int build = lines.indexOf("variation build");
		assertTrue(build > 0, all);
		assertTrue(lines.get(build + 1).startsWith("build errors 2 hasErrors true | Syntax error on token \"x\""), all);
		assertTrue(lines.get(build + 2).equals("build errors 0 hasErrors false"), all);
		assertTrue(lines.get(build + 3).equals("variation editor true"), all);
		assertTrue(lines.get(build + 4).matches("variation FINISHED iterations 3 evaluators \\d+ runs \\[0\\.1 2\\.7169, 0\\.2 7\\.3743, 0\\.3 19\\.9955\\]"), all);
		assertTrue(lines.contains("executor start Variation"), all);
		assertTrue(lines.contains("variation run exit 1 1 Exception in thread \"main\" java.lang.NoSuchMethodException:"
				+ " model.Variation.<hidden string>([Ljava.lang.String;) | \tat java.base/java.lang.Class.getMethod(Class.java:2227)"), all);
	}

	/**
	 * The experiments of New Experiment, each kind's page in the Properties view showing its own
	 * properties, given their values there alone (an empty stop time refused, a stop time typed again
	 * undone), build with no error and run from the build's output: the simulation stops at 7 with
	 * 7 ticks; the variation runs rate 0.1, 0.2, 0.3 twice each to 5 (stock 1.001^500, 1.002^500,
	 * 1.003^500 as the engine's Euler steps of 0.01 give it); the optimization maximizing the stock
	 * at 5 over rate 0.1 to 0.5 by 0.1, its genetic search seeded with 42 (unseeded, it missed 0.5
	 * in a run), finds the best at 0.5 (1.005^500).
	 */
	@Test
	void experimentsMadeByTheWizardShowTheirPropertiesAndRunAsTyped() {
		for (String[] kind : new String[][] { { "Timed", "Stop time", "Seed value", "Execution mode" }, { "Sweep", "Parameters", "Freeform values", "Use replications" },
				{ "Search", "Objective", "Parameters", "Constraints" }, { "Trainer", "Observation", "Action data", "Stop condition" },
				{ "Chance", "Number of runs", "Freeform values", "Stop conditions" }, { "Sensitivity", "Freeform parameter values", "Replications per iteration", "Stop time" },
				{ "Fit", "Objective function", "Requirements", "Number of iterations" }, { "Compare", "Top-level agent", "Enable zoom and panning", "Stop time" } }) {
			String page = lines.stream().filter(line -> line.startsWith("experiments page " + kind[0] + " [")).findFirst().orElse("");
			for (int i = 1; i < kind.length; i++)
				assertTrue(page.contains(", " + kind[i] + ",") || page.endsWith(", " + kind[i] + "]"), kind[0] + " " + kind[i] + " in " + all);
		}
		int at = lines.indexOf("experiments refused Stop time: ''");
		assertTrue(at > 0, all);
		assertEquals("experiments simulation shows stop 7.0 holds STOP_AT_TIME 7.0 fixedSeed 42", lines.get(at + 1), all);
		assertEquals("experiments variation row [rate, RANGE, , 0.1, 0.3, 0.1] replications true 2", lines.get(at + 2), all);
		assertEquals("experiments optimization row [rate, DISCRETE, , 0.1, 0.5, 0.1] objective MAXIMIZE holds MAXIMIZE root.stock", lines.get(at + 3), all);
		assertEquals("build errors 0 hasErrors false", lines.get(at + 4), all);
		assertEquals("experiments simulation run FINISHED at 7.0 ticks 7", lines.get(at + 5), all);
		assertEquals("experiments variation run FINISHED iterations 3 runs [0.1 1.6483, 0.1 1.6483, 0.2 2.7156, 0.2 2.7156, 0.3 4.4716, 0.3 4.4716]",
				lines.get(at + 6), all);
		assertTrue(lines.get(at + 7).matches("experiments optimization run FINISHED iterations \\d+ best 0\\.5 12\\.1068"), all);
	}

	/** Profile runs the model and opens the flame graph view (which samples the model's threads while it runs). */
	@Test
	void profileOpensTheFlameGraphView() {
		assertTrue(lines.contains("profile view com.miremex.debug.view.FlameGraphView"), all);
	}

	/**
	 * Debug launches the model in debug mode in the debug perspective; the user's breakpoint in the
	 * launcher suspends it there, a watch evaluates in its frame in the expressions view, and Stop ends it.
	 */
	@Test
	void debugLaunchesInDebugModeStopsAtTheBreakpointAndEvaluatesAWatch() {
		assertTrue(lines.contains("debug launch debug perspective com.miremex.perspectives.DebugPerspective"), all);
		assertTrue(lines.contains("debug suspended at main line 82"), all);
		assertTrue(lines.contains("debug watch newArgs.length = 0 in org.eclipse.debug.internal.ui.views.expression.ExpressionView"), all);
		assertTrue(lines.contains("debug stopped true running false"), all);
	}

	/** Export application writes model.jar, the engine's jars and run scripts that start the engine's launcher. */
	@Test
	void exportApplicationWritesTheJarsAndAScriptThatStartsTheLauncher() {
		assertTrue(lines.contains("export-application true model.jar true lib [com.miremex.engine.database.jar, com.miremex.engine.datautil.jar,"
				+ " com.miremex.engine.editorapi.jar, com.miremex.engine.gis.jar, com.miremex.engine.jar, com.miremex.engine.sa.jar]"), all);
		assertTrue(lines.contains("export-application script java -Xmx512m -cp \"model.jar:lib/*\" com.miremex.engine.Launcher model.Simulation \"$@\""), all);
		assertTrue(lines.contains("export-application run exit 1 Exception in thread \"main\" java.lang.NoSuchMethodException:"
				+ " model.Simulation.<hidden string>([Ljava.lang.String;) | \tat java.base/java.lang.Class.getMethod(Class.java:2227)"), all);
	}

	/**
	 * A reinforcement learning experiment, added as New Experiment adds it, builds with no error against the
	 * reinforcement learning bundle's jar, and the library of its model gets the Javadoc page of its class.
	 */
	@Test
	void aLearningExperimentBuildsAndItsLibraryGetsJavadoc() {
		assertTrue(lines.get(lines.indexOf("learning build") + 1).equals("build errors 0 hasErrors false"), all);
		assertTrue(lines.contains("learning-library javadoc true"), all);
	}

	/** Export for reinforcement learning writes model.jar with the reinforcement learning bundle's jar. */
	@Test
	void exportForLearningWritesTheLearningJar() {
		assertTrue(lines.contains("export-learning model.jar true lib [com.miremex.rl.jar]"), all);
	}

	/**
	 * The palette shows the pages of the Process Modeling, Fluid and Material Handling libraries, whose
	 * bundles the try starts as the program's start does, with every block their jars' descriptors
	 * list; blocks dropped from them become embedded objects of the libraries' classes that show their
	 * ports, the Connector tool joins them by mouse, the model depends on the libraries, and the
	 * connected flowcharts (the process one a service: Source, Seize of a Resource Pool's unit, Delay,
	 * Release, Sink) build: with the one error of a delay time that reads a field agents lack, then
	 * with none. Every block of the three pages dropped into an agent type is an object of its class,
	 * and the model builds with no error.
	 */
	@Test
	void thePaletteListsTheLibraryPagesWhoseBlocksDropAndBuild() {
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("palette pages [Favorites, Process Modeling Library, Fluid Library,"
				+ " Material Handling Library, System Dynamics,")), all);
		assertTrue(lines.contains("palette Process Modeling Library section Blocks [Source, Queue, Delay, Select Output, Sink, Seize, Release,"
				+ " Resource Pool, Service, Hold, Move To, Enter, Exit, Plain Transfer, Split, Assembler, Wait, Conveyor, Select Output5,"
				+ " Select Output In, Select Output Out, Downtime, Resource Task Start, Resource Task End, Resource Attach, Resource Detach,"
				+ " Restricted Area Start, Restricted Area End, Rack System, Rack Pick, Rack Store, PML Settings]"), all);
		assertTrue(lines.contains("palette Fluid Library section Blocks [Fluid Source, Tank, Valve, Pipeline, Fluid Dispose, Bulk Conveyor,"
				+ " Process Tank, Mix Tank, Fluid Split, Fluid Merge, Fluid Convert, Fluid Select Input, Fluid Select Output, Fluid Enter,"
				+ " Fluid Exit, Fluid Pickup, Fluid Dropoff, Agent To Fluid, Fluid To Agent]"), all);
		assertTrue(lines.contains("palette Material Handling Library section Blocks [Convey, Conveyor Enter, Conveyor Exit, Seize Transporter,"
				+ " Move By Transporter, Release Transporter, Transporter Fleet, Transporter Control, Seize Crane, Move By Crane, Release Crane,"
				+ " Seize Robot, Process By Robot, Release Robot, Store, Retrieve, Storage System, MHL Settings]"), all);
		assertTrue(lines.contains("palette Process Modeling Library icons 32 of 32"), all);
		assertTrue(lines.contains("palette Material Handling Library icons 18 of 18"), all);
		assertTrue(lines.contains("palette dropped Delay delay of com.miremex.libraries.processmodeling.Delay"), all);
		assertTrue(lines.contains("palette dropped Tank tank of com.miremex.libraries.fluid.Tank"), all);
		// the blocks show their ports, which the Connector tool joins where the canvas shows them
		assertTrue(lines.contains("palette ports shown source.out true seize.in true"), all);
		assertTrue(lines.contains("palette connected [source.out -> seize.in, seize.out -> delay.in, delay.out -> release.in, release.out -> sink.in,"
				+ " fluidSource.out -> tank.in, tank.out -> fluidDispose.in]"), all);
		assertTrue(lines.contains("palette dropped Resource Pool resourcePool of com.miremex.libraries.processmodeling.ResourcePool"), all);
		int dependencies = lines.indexOf("palette model dependencies [com.miremex.libraries.processmodeling, com.miremex.libraries.fluid]");
		assertTrue(dependencies > 0, all);
		assertTrue(lines.get(dependencies + 1).equals("build errors 1 hasErrors true | speed cannot be resolved or is not a field"), all);
		assertTrue(lines.get(dependencies + 2).equals("build errors 0 hasErrors false"), all);
		int blocks = lines.indexOf("blocks dropped 69 69 embedded objects, not of their block's class []");
		assertTrue(blocks > 0, all);
		assertTrue(lines.get(blocks + 1).equals("build errors 0 hasErrors false"), all);
	}

	/**
	 * A Source, Split, Assembler and Sink flowchart dropped and connected by the user, built and run
	 * from what Build made: agents arrive every 10 s, the Split sends each on to the Assembler's first
	 * input and a copy to its second, an assembly takes two and one of them and 5 s; by 95 s nine
	 * have arrived and four assemblies (started at 20, 40, 60, 80) have left.
	 */
	@Test
	void aSplitAndAssemblerFlowchartDroppedAndConnectedRunsToItsCounts() {
		assertTrue(lines.contains("palette connected [source.out -> split.in, split.out -> assembler.in1, split.outCopy -> assembler.in2,"
				+ " assembler.out -> sink.in]"), all);
		assertTrue(lines.contains("assembly run FINISHED at 95.0 arrivals 9 assembled 4 sink 4"), all);
	}

	/**
	 * Export library writes a jar with the block's class and the descriptor, and not the run configuration's class,
	 * which reads back as a library offering the block.
	 */
	@Test
	void exportLibraryWritesAJarThatReadsBackWithItsBlock() {
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("export-library entries [META-INF/MANIFEST.MF, library.xml,")
				&& line.contains("model/Truck.class") && !line.toLowerCase().contains("runconfiguration")), all);
		assertTrue(lines.contains("export-library read Trucks package model blocks [Truck]"), all);
		assertTrue(lines.contains("export-library javadoc true"), all);
	}

	/** A library exported from a model whose Java package has dots holds the model's files under the package's folders. */
	@Test
	void aLibraryOfADottedPackageHoldsTheModelFilesUnderThePackageFolders() {
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("dotted-library entries [") && line.contains("com/trucks/3d/box.obj")
				&& !line.contains("com.trucks")), all);
	}

	/**
	 * What Build generated (ModelWorkSupport's build source manager, as BuildJob.buildModel calls it) and compiled
	 * runs to the experiment's stop at 10: the cyclic event from 1 every second fires 10 times, and the stock
	 * dS/dt = 0.1 S from 1, in the engine's default Euler steps of 0.01, grows to 1.001^1000 = 2.7169; the path of
	 * the agent type's network is 100 pixels long, its segment read from the element descriptors the build stored.
	 */
	@Test
	void whatBuildMadeRunsToTheFiguresOfItsEventStockAndPath() {
		assertTrue(lines.contains("run FINISHED at 10.0 ticks 10 stock 2.7169 road 100.0"), all);
	}

	/**
	 * The Agent and Connectivity pages' elements dragged from the palette onto an agent type are
	 * generated and build with no error once the dynamic event's action names no missing variable.
	 */
	@Test
	void theAgentAndConnectivityPagesElementsBuild() {
		String dropped = lines.stream().filter(line -> line.startsWith("agent elements [")).findFirst().orElse("");
		for (String kind : new String[] { "TableFunction", "Schedule", "CustomDistribution", "CollectionVariable", "DynamicEvent", "Port",
				"AgentLink", "ExcelFile", "TextFile" }) {
			assertTrue(dropped.contains(kind + " "), kind + " in " + all);
		}
		int at = lines.indexOf(dropped);
		assertTrue(lines.get(at + 1).equals("build errors 1 hasErrors true | missing cannot be resolved to a variable"), all);
		// the model's other errors are the palette's connectors in Main
		assertTrue(lines.get(at + 2).startsWith("build errors 0 "), all);
		assertTrue(lines.get(at + 3).equals("agent elements problems []"), all);
	}

	/**
	 * An agent type whose level holds each kind of the libraries' markup (material handling, road,
	 * rail, fluid), as the palette makes them, builds with no error.
	 */
	@Test
	void libraryMarkupOfEveryKindBuildsWithNoError() {
		int markup = lines.stream().filter(l -> l.startsWith("library markup ")).findFirst().map(lines::indexOf).orElse(-1);
		assertTrue(markup > 0, all);
		assertTrue(lines.get(markup + 1).equals("build errors 0 hasErrors false"), all);
	}

	/**
	 * A model made with the palette's elements and the Properties view only builds with no error and
	 * runs to 10:
	 * the stock reservoir from 100 drained by the flow 0.1 * reservoir, in Euler steps of 0.01, holds
	 * 100 * 0.999^1000 = 36.7695; count gets 10 from the event at 5, 1 from entering idle and 100
	 * from entering busy after the transition's timeout of 3; the time plot draws the reservoir 3
	 * wide with circles, as its data item's line width and point style were typed.
	 */
	@Test
	void aModelMadeInThePropertiesViewRunsToItsFigures() {
		assertTrue(lines.stream().noneMatch(line -> line.startsWith("properties-model no editor") || line.startsWith("properties-model refused")
				|| line.startsWith("properties-model error")), all);
		int run = lines.indexOf("properties-model run FINISHED at 10.0 reservoir 36.7695 count 111");
		assertTrue(run > 0, all);
		assertEquals("build errors 0 hasErrors false", lines.get(run - 1), all);
		// the time plot's data item typed in its data items table, drawn so in the running model
		assertTrue(lines.contains("properties-model plot item [reservoir, reservoir, 3.0, CIRCLE]"), all);
		assertEquals("properties-model plot drawn 3.0 POINT_CIRCLE", lines.get(run + 1), all);
	}

	/**
	 * The space, pedestrian and GIS markup dragged from the palette onto a new agent type's canvas,
	 * and a network port joined by a path drawn from it, is generated and builds with no error; the
	 * escalators' speed typed as a word that is no value is
	 * the one error of the build, which a number ends (SpaceMarkupTry).
	 */
	@Test
	void theSpaceMarkupDroppedFromThePaletteBuilds() {
		String markup = lines.stream().filter(line -> line.startsWith("markup in Hall ")).findFirst().orElse("");
		for (String kind : List.of("PolygonNode", "Attractor", "Storage", "LevelGate", "NetworkPort", "Path", "OvalWall", "TargetLine", "Pathway",
				"DensityMap", "FlowStatistics", "ServiceWithLine", "ServiceWithArea", "EscalatorGroup", "Elevator", "GISMap", "GISPoint",
				"GISRegion", "GISRoute", "RouteProvider"))
			assertTrue(markup.contains(kind), kind + " in " + all);
		assertTrue(lines.contains("markup path from NetworkPort"), all);
		int speed = lines.indexOf("markup escalator speed fast");
		assertTrue(speed > 0 && lines.get(speed - 1).equals("build errors 0 hasErrors false"), all);
		assertTrue(lines.get(speed + 1).startsWith("build errors 1 hasErrors true | fast cannot be resolved to a variable"), all);
		assertTrue(lines.get(speed + 3).startsWith("build errors 0 "), all);
	}

	/**
	 * The Analysis, Controls and Presentation pages' elements dragged onto a new agent type build, the
	 * plot's data set misnamed the one error (AnalysisTry); the data, updated at 0.5 s and every second
	 * after, of ticks counted at 1, 2, ... s, hold at 10 s the 10 values 0 to 9: mean 4.5, max 9, the
	 * output's value at the end.
	 */
	@Test
	void theAnalysisControlsAndPresentationElementsBuildAndRun() {
		int at = lines.indexOf("analysis dropped [dataSet, statistics, histogramData, histogram2DData, output, plot, histogram, histogram2D, "
				+ "stackChart, timeStackChart, timeColorChart, fileChooser, image, canvas, curve, CADDrawing, viewArea, window3D, object3D, "
				+ "camera3D, light3D, omniverseConnector]");
		assertTrue(at > 0 && lines.stream().noneMatch(line -> line.startsWith("analysis drop ") || line.startsWith("analysis failed")), all);
		assertEquals("build errors 1 hasErrors true | dataSets cannot be resolved to a variable", lines.get(at + 1), all);
		assertEquals("build errors 0 hasErrors false", lines.get(at + 2), all);
		for (String file : List.of("model/logo.png", "model/box.obj", "floor.dxf_xjal/dxflayer_walls"))
			assertTrue(lines.get(at + 3).contains(file), file + " in " + all);
		assertEquals("analysis run FINISHED at 10.0 data set 10 points, statistics mean 4.5 max 9.0, output 9.0, view areas [viewArea], "
				+ "image [logo.png]", lines.get(at + 5), all);
	}

	/**
	 * A rounded rectangle drawn with the Presentation page's tool on the dashboard, its corner radius
	 * typed in the Properties view (first "twelve", refused and marked, the radius kept at 10; then
	 * 12), builds and runs as the engine's rounded rectangle with that radius.
	 */
	@Test
	void aRoundedRectangleDrawnWithItsToolRunsWithItsRadius() {
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("analysis drawn rounded rectangle ") && !line.endsWith(" none")), all);
		assertTrue(lines.contains("analysis rounded rectangle radius typed twelve: holds 10.0 marked true 12: holds 12.0 marked false"), all);
		assertTrue(lines.contains("analysis rounded rectangle ShapeRoundedRectangle radius 12.0"), all);
	}
}
