/*
 * Round-trips models through ObjectModelSerializerImpl, writing a model to bytes and reading it
 * back either raw or converted to the current version. A parameterized test creates each listed
 * element kind with its no-argument constructor and places it under Main or, for experiments, in
 * the model. After reading, it must find exactly one element of that exact class named fresh.
 * Other tests check that set properties survive, that hand-written XML with missing or unknown
 * parts still opens, and that an older tag name is read. The product setting is switched for the
 * class and put back afterwards.
 */
package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.ElementCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * A model holding one element as the editor creates it, with no setting changed, is saved and
 * opened again.
 */
class FreshElementsSaveTest {

	/**
	 * The product in force before this class runs, put back in restore.
	 */
	private static Product product;

	@BeforeAll
	static void professional() {
		// Compare runs experiments are read in the Professional edition only.
		product = ObjectModelSerializerImpl.getProduct();
		// A static setting, so it holds for every test in the class until restore runs.
		ObjectModelSerializerImpl.setProduct(Product.Professional);
	}

	@AfterAll
	static void restore() {
		ObjectModelSerializerImpl.setProduct(product);
	}

	/**
	 * Each string is a class name below com.miremex.objectmodel.elements; every class named needs
	 * an accessible no-argument constructor.
	 */
	@ParameterizedTest
	@ValueSource(strings = {
			"cloud.Output", "experiment.RLExperiment", "experiment.compareruns.CompareRunsExperiment",
			"experiment.optimization.OptimizationExperiment", "experiment.paramvariation.ParamVariationExperiment",
			"experiment.simulation.SimulationExperiment", "graphical.AgentLink", "graphical.ContainerLink",
			"graphical.CustomDistribution", "graphical.Function", "graphical.RouteProvider", "graphical.action.ActionChart",
			"graphical.action.Break", "graphical.action.Code", "graphical.action.Decision", "graphical.action.DoWhileLoop",
			"graphical.action.ForLoop", "graphical.action.LocalVariable", "graphical.action.Return",
			"graphical.action.WhileLoop", "graphical.analysis.charts.BarChart", "graphical.analysis.charts.Histogram",
			"graphical.analysis.charts.Histogram2D", "graphical.analysis.charts.PieChart", "graphical.analysis.charts.Plot",
			"graphical.analysis.charts.StackChart", "graphical.analysis.charts.TimeColorChart",
			"graphical.analysis.charts.TimePlot", "graphical.analysis.charts.TimeStackChart", "graphical.analysis.data.DataSet",
			"graphical.analysis.data.Histogram2DData", "graphical.analysis.data.HistogramData",
			"graphical.analysis.data.Statistics", "graphical.connections.Connector", "graphical.connections.Flow",
			"graphical.connections.Link", "graphical.connectivity.Database", "graphical.connectivity.ExcelFile",
			"graphical.connectivity.Insert", "graphical.connectivity.KeyValueTable", "graphical.connectivity.Query",
			"graphical.connectivity.TextFile", "graphical.connectivity.Update", "graphical.controls.Button",
			"graphical.controls.CheckBox", "graphical.controls.ComboBox", "graphical.controls.EditBox",
			"graphical.controls.FileChooser", "graphical.controls.ListBox", "graphical.controls.ProgressBar",
			"graphical.controls.RadioButtons", "graphical.controls.Slider", "graphical.controls.Window3D",
			"graphical.event.DynamicEvent", "graphical.event.Event", "graphical.markup.Attractor",
			"graphical.markup.GISNetwork", "graphical.markup.Level", "graphical.markup.LevelGate", "graphical.markup.Network",
			"graphical.markup.NetworkPort", "graphical.markup.OvalWall", "graphical.markup.Path", "graphical.markup.Pathway",
			"graphical.markup.PointNode", "graphical.markup.PolygonNode", "graphical.markup.RectangleNode",
			"graphical.markup.RectangleWall", "graphical.markup.Scale", "graphical.markup.Storage",
			"graphical.markup.TargetLine", "graphical.markup.Wall", "graphical.markup.fluid.BulkConveyorBelt",
			"graphical.markup.fluid.Pipe", "graphical.markup.fluid.StorageTank", "graphical.markup.gis.GISPoint",
			"graphical.markup.gis.GISRegion", "graphical.markup.gis.GISRoute", "graphical.markup.material.Conveyor",
			"graphical.markup.material.ConveyorNetwork", "graphical.markup.material.ConveyorPointNode",
			"graphical.markup.material.ConveyorSimpleStation", "graphical.markup.material.ConveyorSpur",
			"graphical.markup.material.Crane", "graphical.markup.material.CustomStation", "graphical.markup.material.Lift",
			"graphical.markup.material.Robot", "graphical.markup.pedestrian.Elevator", "graphical.OmniverseConnector",
			"graphical.markup.material.OverheadCrane", "graphical.markup.material.OverheadCraneBridge",
			"graphical.markup.material.PositionOnConveyor", "graphical.markup.material.RackStorage",
			"graphical.markup.material.TransferTable", "graphical.markup.material.TurnStation",
			"graphical.markup.material.Turntable", "graphical.markup.pedestrian.DensityMap",
			"graphical.markup.pedestrian.Escalator", "graphical.markup.pedestrian.EscalatorGroup",
			"graphical.markup.pedestrian.FlowStatistics", "graphical.markup.pedestrian.QueueLine",
			"graphical.markup.pedestrian.QueueSerpentine", "graphical.markup.pedestrian.ServiceLine",
			"graphical.markup.pedestrian.ServicePoint", "graphical.markup.pedestrian.ServiceWithArea",
			"graphical.markup.pedestrian.ServiceWithLine", "graphical.markup.railroad.RailStopline",
			"graphical.markup.railroad.RailTrack", "graphical.markup.railroad.RailroadSwitch",
			"graphical.markup.railroad.Railyard", "graphical.markup.road.BusStop", "graphical.markup.road.LaneConnector",
			"graphical.markup.road.ParkingLot", "graphical.markup.road.Road", "graphical.markup.road.RoadJunction",
			"graphical.markup.road.RoadNetwork", "graphical.markup.road.RoadStopline", "graphical.ports.Port",
			"graphical.schedule.Schedule", "graphical.shapes.Arc", "graphical.shapes.CADDrawing", "graphical.shapes.Camera3D",
			"graphical.shapes.Canvas", "graphical.shapes.GISMap", "graphical.shapes.Group", "graphical.shapes.Image",
			"graphical.shapes.Light3D", "graphical.shapes.Object3D", "graphical.shapes.Oval", "graphical.shapes.Rectangle",
			"graphical.shapes.RoundRectangle", "graphical.shapes.Text", "graphical.shapes.ViewArea",
			"graphical.shapes.lines.Curve", "graphical.shapes.lines.Line", "graphical.shapes.lines.Polyline",
			"graphical.statechart.Branch", "graphical.statechart.EntryPoint", "graphical.statechart.FinalState",
			"graphical.statechart.HistoryState", "graphical.statechart.InitialStatePointer", "graphical.statechart.State",
			"graphical.statechart.Transition", "graphical.tablefunction.TableFunction", "graphical.variables.AuxVariable",
			"graphical.variables.CausalLoop", "graphical.variables.CollectionVariable", "graphical.variables.Parameter",
			"graphical.variables.PlainVariable", "graphical.variables.StockVariable" })
	void aFreshElementReadsBackAsItsKind(String kind) throws Exception {
		Class<?> type = Class.forName("com.miremex.objectmodel.elements." + kind);
		// A failing constructor is reported through InvocationTargetException, which fails the
		// test for that kind.
		AbstractModelElement element = (AbstractModelElement) type.getDeclaredConstructor().newInstance();
		// The name fresh lets collect tell this element apart from Main and from any element the
		// containers hold by default.
		element.setName("fresh");
		Model model = new Model("Shop");
		model.setEngineVersion("6");
		model.setJavaPackageName("shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		// Experiments belong to the model and need an agent type; every other kind goes under
		// Main.
		if (element instanceof Experiment experiment) {
			experiment.setActiveObjectClass(main);
			model.addModelElement(experiment);
		} else {
			main.addModelElement(element);
		}
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);

		// Read without conversion, so the element is found as it was written.
		Model copy = serializer.read(new ByteArrayInputStream(out.toByteArray()), "Shop", "/models/Shop.alp").getRAWUnconvertedModel();

		List<Object> found = new ArrayList<>();
		// The search covers Main's tree and each experiment collection, since experiments sit
		// outside Main.
		collect(copy.getActiveObjectClasses().iterator().next(), type, found);
		for (Collection<?> experiments : List.of(copy.getSimulationExperiments(), copy.getOptimizationExperiments(),
				copy.getParamVariationExperiments(), copy.getCompareRunsExperiments(), copy.getRLExperiments())) {
			experiments.forEach(experiment -> collect(experiment, type, found));
		}
		// Exactly one: none means the kind was lost and two means it was duplicated; the kind name
		// labels a failure.
		assertEquals(1, found.size(), kind);
	}

	/**
	 * A robot, an elevator and an Omniverse connector, made as the editor makes them and given
	 * settings, are saved as Save writes the model and opened as Open reads it, and keep them.
	 */
	@Test
	void aRobotAnElevatorAndAnOmniverseConnectorKeepTheirSettings() throws Exception {
		Model model = new Model("Plant");
		model.setEngineVersion("6");
		model.setJavaPackageName("plant");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		// ElementCreator gives the robot the settings a new one gets in the editor; the test then
		// changes some of them.
		Robot robot = (Robot) ElementCreator.createElement(Robot.class, main);
		robot.setX(120);
		robot.setMaximumArmReach(new UnitValue<>(3.5, LengthUnits.METER));
		robot.setInitialEndEffectorX(1.25);
		robot.setInitialEndEffectorZ(0.5);
		robot.setLinksColor(0xff336699);
		robot.setEndEffectorColorCode("red");
		robot.setBlockedZoneEnabled(true);
		robot.setBlockedZoneAngle(45);
		// Two links in order; the read-back check joins their names and lengths into one string.
		robot.setLinksLength(List.of(new RobotLink("Link 0", 1.5), new RobotLink("Link 1", 0.75)));
		robot.setObstacle(true);
		main.addModelElement(robot);
		Elevator elevator = (Elevator) ElementCreator.createElement(Elevator.class, main);
		elevator.setWidth(new UnitValue<>(3.0, LengthUnits.METER));
		elevator.setCabinHeight(new UnitValue<>(2.75, LengthUnits.METER));
		elevator.setRotation(1.5f);
		elevator.setLineWidth(2);
		elevator.setWallColor(0xff00ff00);
		elevator.setFillColorCode("blue");
		elevator.setWallMaterial(MaterialEnum.concrete);
		elevator.setDoorsConfiguration(ElevatorDoorsConfiguration.FRONT_REAR);
		elevator.setDrawShaft(true);
		main.addModelElement(elevator);
		OmniverseConnector connector = (OmniverseConnector) ElementCreator.createElement(OmniverseConnector.class, main);
		connector.setConnectorPort(4570);
		connector.setScenePath("omniverse://localhost/Plant/plant.usd");
		connector.setDX("10");
		connector.setScaleZ("0.01");
		connector.setMirrorBasis(true);
		connector.setStartConnector(true);
		main.addModelElement(connector);

		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);
		// Unlike the parameterized test, this read converts the model to the current version.
		Model copy = serializer.read(new ByteArrayInputStream(out.toByteArray()), "Plant", "/models/Plant.alp")
				.convertToCurrentVersion(null);

		ActiveObjectClass read = copy.getActiveObjectClasses().iterator().next();
		Robot robotRead = one(read, Robot.class);
		// X and the angle, set as 120 and 45, read back as 120.0 and 45.0; InitialEndEffectorY was
		// never set and reads 0.0.
		assertEquals(List.of(robot.getName(), 120.0, new UnitValue<>(3.5, LengthUnits.METER), 1.25, 0.0, 0.5, 0xff336699, "red", true,
				45.0, true), List.of(robotRead.getName(), robotRead.getX(), robotRead.getMaximumArmReach(),
				robotRead.getInitialEndEffectorX(), robotRead.getInitialEndEffectorY(), robotRead.getInitialEndEffectorZ(),
				robotRead.getLinksColor(), robotRead.getEndEffectorColorCode(), robotRead.isBlockedZoneEnabled(),
				robotRead.getBlockedZoneAngle(), robotRead.isObstacle()));
		assertEquals("Link 0 1.5, Link 1 0.75", String.join(", ", robotRead.getLinksLength().stream()
				.map(link -> link.getName() + " " + link.getLength()).toList()));
		Elevator elevatorRead = one(read, Elevator.class);
		// Depth was never set and reads 2.0 m; width 3 m and cabin height 2.75 m are kept, and
		// line width 2 reads as 2.0.
		assertEquals(List.of(new UnitValue<>(3.0, LengthUnits.METER), new UnitValue<>(2.0, LengthUnits.METER),
				new UnitValue<>(2.75, LengthUnits.METER), 1.5f, 2.0, 0xff00ff00, "blue", MaterialEnum.concrete,
				ElevatorDoorsConfiguration.FRONT_REAR, true), List.of(elevatorRead.getWidth(), elevatorRead.getDepth(),
				elevatorRead.getCabinHeight(), elevatorRead.getRotation(), elevatorRead.getLineWidth(),
				elevatorRead.getWallColor(), elevatorRead.getFillColorCode(), elevatorRead.getWallMaterial(),
				elevatorRead.getDoorsConfiguration(), elevatorRead.isDrawShaft()));
		// Line material and platform color were never set and must come back null, not a default.
		assertTrue(elevatorRead.getLineMaterial() == null && elevatorRead.getPlatformColor() == null, "unset stays unset");
		OmniverseConnector connectorRead = one(read, OmniverseConnector.class);
		// isOpenScene was never set and reads false; DY, also unset, reads null below.
		assertEquals(List.of(connector.getName(), 4570, "omniverse://localhost/Plant/plant.usd", "10", "0.01", true, true, false),
				List.of(connectorRead.getName(), connectorRead.getConnectorPort(), connectorRead.getScenePath(),
						connectorRead.getDX(), connectorRead.getScaleZ(), connectorRead.isMirrorBasis(),
						connectorRead.isStartConnector(), connectorRead.isOpenScene()));
		assertEquals(null, connectorRead.getDY());
	}

	/** Opens, as Open reads a model file, a file whose agent type Main holds the given XML. */
	private static ActiveObjectClass open(String mainXml) {
		// Uses the serializer's own ALP_VERSION; the rest is a minimal model with ids 1 and 2 and
		// with mainXml spliced into Main.
		String file = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MireMexWorkspace WorkspaceVersion=\"1.9\" AlpVersion=\""
				+ ObjectModelSerializerImpl.ALP_VERSION + "\"><Model><Id>1</Id><Name>Shop</Name><EngineVersion>6</EngineVersion>"
				+ "<JavaPackageName>shop</JavaPackageName><ActiveObjectClasses><ActiveObjectClass><Id>2</Id><Name>Main</Name>"
				+ mainXml + "</ActiveObjectClass></ActiveObjectClasses></Model></MireMexWorkspace>";
		// Read raw, without conversion to the current version.
		return new ObjectModelSerializerImpl(null, 0).read(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)),
				"Shop", "/models/Shop.alp").getRAWUnconvertedModel().getActiveObjectClasses().iterator().next();
	}

	@Test
	void anAgentTypeWithoutAgentPropertiesOpensWithItsDefaultLink() {
		ActiveObjectClass main = open("");
		// An empty Main body still reads with an agent link named connections.
		assertEquals(List.of("Main", "connections"), List.of(main.getName(), main.getAgentLink().getName()));
	}

	@Test
	void anElementOfAnUnknownKindIsLeftOutAndTheAgentTypeOpens() {
		// Unknown classes appear in both the action-chart and statechart lists; reading drops both
		// and still returns Main.
		ActiveObjectClass main = open("<ActionChartElements><ActionChartElement Class=\"Unknown\"><Id>3</Id><Name>step</Name>"
				+ "<Properties/></ActionChartElement></ActionChartElements><StatechartElements><StatechartElement Class=\"Unknown\">"
				+ "<Id>4</Id><Name>step</Name><Properties/></StatechartElement></StatechartElements>");
		// No direct child of Main may carry the name step.
		assertTrue(main.getChildren().stream().noneMatch(child -> "step".equals(((AbstractModelElement) child).getName())));
	}

	/** Files that keep a control's action as EventHandlingCode, with no ActionCode, open with that action. */
	@Test
	void aControlActionSavedAsEventHandlingCodeIsKept() {
		Model model = new Model("Shop");
		model.setEngineVersion("6");
		model.setJavaPackageName("shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Button button = new Button();
		button.setName("go");
		// Set as ActionCode, the tag the writer uses, which the replace below renames.
		button.setActionCode("start();");
		main.addModelElement(button);
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);
		// Both the opening and the closing tag end in ActionCode>, so one replace renames the
		// pair.
		String file = out.toString(StandardCharsets.UTF_8).replace("ActionCode>", "EventHandlingCode>");

		Model copy = serializer.read(new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), "Shop", "/models/Shop.alp")
				.getRAWUnconvertedModel();

		// The action is read back from the older tag name.
		assertEquals("start();", one(copy.getActiveObjectClasses().iterator().next(), Button.class).getActionCode());
	}

	/**
	 * Fails unless Main holds exactly one child of the type; only direct children are searched.
	 */
	private static <T> T one(ActiveObjectClass agent, Class<T> type) {
		List<Object> found = new ArrayList<>();
		agent.getChildren().stream().filter(type::isInstance).forEach(found::add);
		// The simple name labels a failing count.
		assertEquals(1, found.size(), type.getSimpleName());
		return type.cast(found.get(0));
	}

	/** The element and the elements it holds, of the given kind and named "fresh". */
	private static void collect(Object element, Class<?> type, List<Object> found) {
		// Exact class match, so subclasses of the kind are not counted.
		if (element.getClass() == type && "fresh".equals(((AbstractModelElement) element).getName())) {
			found.add(element);
		}
		// Recurses through every container, so elements held at any depth are found.
		if (element instanceof IReadContainer holder) {
			holder.getChildren().forEach(child -> collect(child, type, found));
		}
	}
}
