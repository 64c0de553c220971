package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.experiment.Experiment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * A model holding one element as the editor creates it, with no setting changed, is saved and
 * opened again.
 */
class FreshElementsSaveTest {

	private static Product product;

	@BeforeAll
	static void professional() {
		// Compare runs experiments are read in the Professional edition only.
		product = ObjectModelSerializerImpl.getProduct();
		ObjectModelSerializerImpl.setProduct(Product.Professional);
	}

	@AfterAll
	static void restore() {
		ObjectModelSerializerImpl.setProduct(product);
	}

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
		AbstractModelElement element = (AbstractModelElement) type.getDeclaredConstructor().newInstance();
		element.setName("fresh");
		Model model = new Model("Shop");
		model.setEngineVersion("6");
		model.setJavaPackageName("shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		if (element instanceof Experiment experiment) {
			experiment.setActiveObjectClass(main);
			model.addModelElement(experiment);
		} else {
			main.addModelElement(element);
		}
		ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);

		Model copy = serializer.read(new ByteArrayInputStream(out.toByteArray()), "Shop", "/models/Shop.alp").getRAWUnconvertedModel();

		List<Object> found = new ArrayList<>();
		collect(copy.getActiveObjectClasses().iterator().next(), type, found);
		for (Collection<?> experiments : List.of(copy.getSimulationExperiments(), copy.getOptimizationExperiments(),
				copy.getParamVariationExperiments(), copy.getCompareRunsExperiments(), copy.getRLExperiments())) {
			experiments.forEach(experiment -> collect(experiment, type, found));
		}
		assertEquals(1, found.size(), kind);
	}

	/** The element and the elements it holds, of the given kind and named "fresh". */
	private static void collect(Object element, Class<?> type, List<Object> found) {
		if (element.getClass() == type && "fresh".equals(((AbstractModelElement) element).getName())) {
			found.add(element);
		}
		if (element instanceof IReadContainer holder) {
			holder.getChildren().forEach(child -> collect(child, type, found));
		}
	}
}
