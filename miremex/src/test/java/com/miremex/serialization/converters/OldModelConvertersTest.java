/*
 * Tests of converters that upgrade older model files; each builds a small model, or the text of an
 * old file, runs converters for a chosen older version and checks the rewritten code, parameters,
 * scales or resources. The stopline tests share model(), which stores both stoplines in fields so
 * that upgrade() can hand them their XML; each upgrade call builds a fresh model and replaces
 * those fields. The other tests call the process method of a single converter, or read a whole
 * file through the serializer and convert it the way opening a model does.
 */
package com.miremex.serialization.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.RulerScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Old model files upgraded by the stopline converters as the registry runs them: the ones that
 * apply to the file's version see each element with its XML while the file is read, then every
 * converter gets the model.
 */
class OldModelConvertersTest {

	/**
	 * The enter callback has code, while the exit callback has an empty Code element.
	 */
	private static final String RAIL_XML = "<RailStopline><OnTrainEnter><Code>entered++;</Code></OnTrainEnter><OnTrainExit><Code/></OnTrainExit></RailStopline>";
	/**
	 * Holds a single callback with code.
	 */
	private static final String ROAD_XML = "<RoadStopline><OnCarPassedAction><Code>passed++;</Code></OnCarPassedAction></RoadStopline>";

	/**
	 * Reassigned by every model() call, so after several upgrades in one test the fields point at
	 * the latest model.
	 */
	private RailStopline railStopline;
	private RoadStopline roadStopline;

	/** An agent type with a rail track and a road, each with a stopline. */
	private Model model() {
		Model model = new Model("Old");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = new Level("level");
		main.addModelElement(level);
		Railyard railyard = new Railyard("railyard");
		level.addModelElement(railyard);
		RailTrack track = new RailTrack("track");
		railyard.addModelElement(track);
		railStopline = new RailStopline("railStopline");
		// Each stopline gets a controller because converted callbacks end up as its parameters,
		// which is where code() looks for them.
		railStopline.setLibraryController(new LibraryElementController());
		track.addModelElement(railStopline);
		RoadNetwork network = new RoadNetwork("network");
		level.addModelElement(network);
		Road road = new Road("road");
		network.addModelElement(road);
		roadStopline = new RoadStopline("roadStopline");
		roadStopline.setLibraryController(new LibraryElementController());
		road.addModelElement(roadStopline);
		return model;
	}

	/** Reads the model's elements with their XML and converts the model, as the serializer does. */
	private Model upgrade(String version, String railXml, String roadXml) throws Exception {
		// A malformed version string gives null here, as the version assertions below show.
		ALPVersion alpVersion = ALPVersion.get(version);
		List<IOldModelConverter> chain = List.of(new RailStoplineCallbackConverter(), new RoadStoplineCallbackConverter());
		Model model = model();
		for (IOldModelConverter converter : chain) {
			// Both converters in the chain also implement the XML interface, and appliesTo decides
			// whether the XML pass runs for this version.
			IOldXMLModelConverter xmlConverter = (IOldXMLModelConverter) converter;
			if (xmlConverter.appliesTo(alpVersion, null)) {
				// Both stoplines and their XML are passed to each converter that applies.
				xmlConverter.preprocessElement(railStopline, xml(railXml));
				xmlConverter.preprocessElement(roadStopline, xml(roadXml));
			}
		}
		List<ImportLogEntry> log = new ArrayList<>();
		// This second pass runs every converter whatever appliesTo answered; the log entries are
		// collected but not checked.
		for (IOldModelConverter converter : chain) {
			converter.process(model, alpVersion, null, log);
		}
		return model;
	}

	private static Element xml(String text) throws Exception {
		return new SAXBuilder().build(new StringReader(text)).getRootElement();
	}

	/**
	 * Returns null when the controller has no parameter of that name, so a test can assert that a
	 * callback was not added.
	 */
	private static String code(ILibraryControlledElement element, String parameter) {
		ParamNameValue value = ModelUtilities.findParamNameValueByName(element.getLibraryController(), parameter);
		return value == null ? null : value.getValue().getCode();
	}

	@Test
	void stoplineCallbacksOfOldFilesBecomeLibraryParameters() throws Exception {
		// before 8.6.1 both stoplines kept their callbacks in their own tags
		upgrade("8.5.7", RAIL_XML, ROAD_XML);
		assertEquals("entered++;", code(railStopline, "onTrainEnter"));
		// The exit callback's empty Code element adds no parameter.
		assertNull(code(railStopline, "onTrainExit"));
		assertEquals("passed++;", code(roadStopline, "onCarPassed"));
		// The road stopline ends up with exactly one parameter, onCarPassed.
		assertEquals(1, roadStopline.getLibraryController().getParamNameValues().size());

		// from 8.6.1 the rail stopline's, from 8.7.1 the road stopline's are already parameters
		upgrade("8.6.2", RAIL_XML, ROAD_XML);
		assertTrue(railStopline.getLibraryController().getParamNameValues().isEmpty());
		assertEquals("passed++;", code(roadStopline, "onCarPassed"));
		upgrade("8.7.1", RAIL_XML, ROAD_XML);
		assertTrue(roadStopline.getLibraryController().getParamNameValues().isEmpty());
	}

	@Test
	void stoplinesWithoutCallbackCodeAndUnknownVersionsChangeNothing() throws Exception {
		// An enter tag without a Code child and an empty Code element both add no parameter.
		upgrade("8.5.7", "<RailStopline><OnTrainEnter/></RailStopline>", "<RoadStopline><OnCarPassedAction><Code></Code></OnCarPassedAction></RoadStopline>");
		assertTrue(railStopline.getLibraryController().getParamNameValues().isEmpty());
		assertTrue(roadStopline.getLibraryController().getParamNameValues().isEmpty());

		// versions are compared by number, part by part; anything but three numbers is no version
		assertTrue(ALPVersion.get("7.1.10").compareTo(ALPVersion.ALP_VERSION_719) > 0);
		assertNull(ALPVersion.get("8.7"));
		assertNull(ALPVersion.get("8.x.1"));
		assertNull(ALPVersion.get(null));
	}

	@Test
	void codeOfFilesBefore71IsRewrittenWhereverItStands() {
		Model model = new Model("Old");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Function function = new Function();
		function.setName("toTimeout");
		function.setBody("return differenceInDateUnits(MINUTE, a, b) * TIME_UNIT_DAY;");
		main.addModelElement(function);
		EmbeddedObject server = new EmbeddedObject("server");
		// The parameter value calls toTimeout, which is also the name of the model's own function.
		server.getParamNameValues().add(new ParamNameValue("delay", new CodeValue("toTimeout(DAY, 2)"), null));
		main.addModelElement(server);

		// a 7.1 application wrote the code in today's API
		new CodeFields71Converter().process(model, ALPVersion.ALP_VERSION_710, AppVersion.parse("7.1.0"), new ArrayList<>());
		// A 7.1 file is left as it is.
		assertEquals("toTimeout(DAY, 2)", ModelUtilities.findParamNameValueByName(server, "delay").getValue().getCode());

		// For a 7.0.2 file, differenceInDateUnits becomes differenceInCalendarUnits, TIME_UNIT_DAY
		// becomes DAY.toMilliseconds(), and the call toTimeout( in the parameter becomes
		// toTimeoutInCalendar(.
		new CodeFields71Converter().process(model, ALPVersion.ALP_VERSION_702, AppVersion.parse("7.0.2"), new ArrayList<>());
		assertEquals("return differenceInCalendarUnits(MINUTE, a, b) * DAY.toMilliseconds();", function.getBody());
		assertEquals("toTimeoutInCalendar(DAY, 2)", ModelUtilities.findParamNameValueByName(server, "delay").getValue().getCode());
		// names are no code
		assertEquals("toTimeout", function.getName());
	}

	@Test
	void aSimulationExperimentOfA700FileIsConvertedAsTheModelOpens() {
		// the experiment's frame and its panning switch as a 7.0.0 application wrote them
		String file = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<MireMexWorkspace WorkspaceVersion=\"1.9\" MireMexVersion=\"7.0.0\" AlpVersion=\"7.0.0\"><Model>"
				+ "<Id>1</Id><Name>Shop</Name><EngineVersion>6</EngineVersion><JavaPackageName>shop</JavaPackageName>"
				+ "<ActiveObjectClasses><ActiveObjectClass><Id>2</Id><Name>Main</Name><AgentProperties/></ActiveObjectClass></ActiveObjectClasses>"
				+ "<Experiments><SimulationExperiment ActiveObjectClassId=\"2\"><Id>3</Id><Name>Simulation</Name>"
				+ "<Frame><Width>800</Width><Height>450</Height></Frame><Parameters/>"
				+ "<PresentationProperties EnablePanning=\"false\" EnableZoom=\"false\"><Title>Shop</Title></PresentationProperties>"
				+ "</SimulationExperiment></Experiments></Model></MireMexWorkspace>";

		// as OpenModelAction reads a model file
		Model model = new ObjectModelSerializerImpl(null, 0)
				.read(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), "Shop", "/models/Shop.alp")
				.convertToCurrentVersion(null);

		// The frame written inside the 7.0.0 experiment ends up as the model's frame, 800 by 450.
		assertEquals(800, model.getFrame().getWidth());
		assertEquals(450, model.getFrame().getHeight());
		SimulationExperiment simulation = (SimulationExperiment) model.getSimulationExperiments().iterator().next();
		// Panning and zoom, both false in the file, become the single switch set to false.
		assertFalse(simulation.getPresentationProperties().isEnableZoomAndPanning());
		assertEquals("Shop", simulation.getPresentationProperties().getTitle());
	}

	@Test
	void theZAngleCodeOfALightInA700FileIsShiftedLikeItsAngle() throws Exception {
		Model model = new Model("Shop");
		model.setEngineVersion("6");
		model.setJavaPackageName("shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Light3D light = new Light3D();
		light.setName("sun");
		light.setAngleZCode("turn");
		main.addModelElement(light);
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);
		// The current file is relabelled as 7.0.0 so that the reader handles the light as an old
		// one.
		String file = out.toString(StandardCharsets.UTF_8).replaceFirst("AlpVersion=\"[^\"]*\"", "AlpVersion=\"7.0.0\"");

		Model read = serializer.read(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), "Shop", "/models/Shop.alp")
				.getRAWUnconvertedModel();

		Light3D lightRead = (Light3D) read.getActiveObjectClasses().iterator().next().getChildren().stream()
				.filter(Light3D.class::isInstance).findFirst().orElseThrow();
		// The angle code "turn" is shifted by -PI/2 and wrapped in parentheses; because this is
		// the raw model, the change happens while the file is read.
		assertEquals("-PI/2 + ( turn )", lightRead.getAngleZCode());
	}

	@Test
	void eachRailClassOfA700FileKeepsItsOwnScale() {
		Model model = new Model("Old");
		// Two agent types, each with a railyard and an explicitly defined scale.
		Scale[] scales = new Scale[2];
		for (int i = 0; i < 2; i++) {
			ActiveObjectClass aoc = new ActiveObjectClass("Yard" + i);
			model.addModelElement(aoc);
			Railyard railyard = new Railyard("railyard");
			// The first railyard has its own scale of 5, while the second has 0, which counts as
			// none.
			railyard.setScale(i == 0 ? 5 : 0);
			aoc.addModelElement(railyard);
			scales[i] = new Scale("scale");
			scales[i].setScaleType(RulerScaleTypeEnum.EXPLICITLY_DEFINED);
			aoc.addModelElement(scales[i]);
		}
		new RailScale71Converter().process(model, ALPVersion.ALP_VERSION_700, null, new ArrayList<>());
		assertEquals(5, scales[0].getScale());
		// a railyard without a scale of its own takes the model's, 1 with no rail settings
		assertEquals(1, scales[1].getScale());
	}

	@Test
	void aRailyardOfA700FileWithoutItsOwnScaleTakesTheRailSettingsScale() {
		Model model = new Model("Old");
		ActiveObjectClass yard = new ActiveObjectClass("Yard");
		model.addModelElement(yard);
		yard.addModelElement(new Railyard("railyard"));
		Scale scale = new Scale("scale");
		scale.setScaleType(RulerScaleTypeEnum.EXPLICITLY_DEFINED);
		yard.addModelElement(scale);
		EmbeddedObject settings = new EmbeddedObject("settings");
		// A RailSettings instance with pixelsPerMeter 10 supplies the scale that the railyard
		// lacks.
		settings.setAocReference(new ClassReference<>("com.miremex.libraries.rail", "RailSettings"));
		settings.getParamNameValues().add(new ParamNameValue("pixelsPerMeter", new CodeValue("10"), null));
		yard.addModelElement(settings);
		new RailScale71Converter().process(model, ALPVersion.ALP_VERSION_700, null, new ArrayList<>());
		assertEquals(10, scale.getScale());
	}

	@Test
	void aSimpleStationOfA802FileWithoutLoadingModeGetsTheDefaultMode() {
		Model model = new Model("Old");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		ConveyorNetwork network = new ConveyorNetwork("network");
		main.addModelElement(network);
		Conveyor conveyor = new Conveyor("conveyor");
		network.addModelElement(conveyor);
		ConveyorSimpleStation station = new ConveyorSimpleStation("station");
		LibraryElementController controller = new LibraryElementController();
		// The controller refers to the station descriptor and has no loadingMode parameter yet.
		controller.setAocReference(new ClassReference<>("com.miremex.libraries.material_handling", "ConveyorSimpleStationDescriptor"));
		station.setLibraryController(controller);
		conveyor.addModelElement(station);
		new MHL840Converter().process(model, ALPVersion.ALP_VERSION_802, null, new ArrayList<>());
		// The converter adds loadingMode with the simultaneous-with-unloading value.
		assertEquals("SIMPLE_STATION_LOADING_MODE_SIMULTANEOUS_WITH_UNLOADING", code(station, "loadingMode"));
	}

	@Test
	void aMissingRoutingGraphIsDroppedOnlyFromFilesOf84(@TempDir Path dir) {
		Model model = new Model("Routes");
		// The path lies in an empty temporary folder, so the resource points at a file that does
		// not exist.
		Resource graph = new Resource(dir.resolve("Routing graph").toString());
		graph.setName("Routing graph");
		model.addModelElement(graph);
		// In an 8.7.1 file the resource is kept, and in an 8.4.5 file it is removed.
		new RoutingGraphResourceConverter85().process(model, ALPVersion.ALP_VERSION_871, null, new ArrayList<>());
		assertTrue(model.getResources().contains(graph));
		new RoutingGraphResourceConverter85().process(model, ALPVersion.ALP_VERSION_845, null, new ArrayList<>());
		assertFalse(model.getResources().contains(graph));
	}

	@Test
	void aZoomResetOfA802FileBecomesCodeThatCompiles() {
		Model model = new Model("Old");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Function function = new Function();
		function.setName("home");
		// The body resets the zoom through getPanel().
		function.setBody("getPresentation().getPanel().setZoom(1);");
		main.addModelElement(function);
		new ViewAreaFrameAndZoomConverter802().process(model, ALPVersion.ALP_VERSION_802, null, new ArrayList<>());
		// The call is replaced by navigateHome with a note holding the old text, and the original
		// semicolon is left after it.
		assertEquals("getPresentation().navigateHome() /* TODO automatically replaced (was .getPanel().setZoom(1)) */ ;", function.getBody());
	}
}
