package com.miremex.ui;

import com.miremex.codegen.EngineConstantEnums;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMFont;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMBarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMHistogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMPieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.controls.FileChooserTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.IDefaultValueCode;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.NavigationTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMFileChooser;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevelGate;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMNetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMOvalWall;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPathway;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMTargetLine;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMBulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMPipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMStorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMCustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMLift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMPositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTurntable;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapPeriod;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorSlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ExceededQueuePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMDensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMElevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMFlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMQueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailwaySwitchType;
import com.miremex.objectmodel.elements.graphical.markup.road.OMBusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.InternalLightingEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMArc;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMCanvas;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMRoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMCurve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.preview3d.dto.generated.OMConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Generates the presentation of an agent type as the engine draws and uses it: its scale (pixels a
 * metre) and its levels, each with the space markup it holds: networks of point and rectangular
 * nodes and the paths between them, conveyor networks, road networks (roads with their stop lines,
 * intersections with their lane connectors), rail yards (tracks and switches), and walls (polylines,
 * rectangles), its shapes, pictures, charts, controls, 3D windows, cameras and lights, and its view
 * areas. Paths, conveyors, roads, tracks and polyline walls take their segments from the
 * element descriptors stored with the class. The agent creates its levels when it is created;
 * agents move along the networks' paths and the library blocks move them along conveyors, roads
 * and tracks.
 */
class PresentationCodeGenerator {

	private static final String DRAW = "ShapeDrawMode.SHAPE_DRAW_2D3D";

	private final AgentTypeGenerator out;

	/** The agent type's name, the fields and creation of its levels' elements, and the methods of their dynamic properties. */
	private String owner;
	private List<String> fields;
	private StringBuilder creation;
	private List<Runnable> methods;
	private StringBuilder starts;
	/** What is done once the levels and the presentation are made: gates and ports paired, elevators joined to their levels. */
	private StringBuilder completion;

	/** The statements that give each single embedded object's presentation its agent once the agent is made. */
	private StringBuilder links = new StringBuilder();

	/** The build's generation context (the 3D objects' rendered images), and the cameras and lights written last with the 3D windows' cameras. */
	private IModelGenerationContext context;
	private List<String> cameras, items3D, windowCameras;

	PresentationCodeGenerator(AgentTypeGenerator out) {
		this.out = out;
	}

	/**
	 * @return the statement that creates the agent's levels when it is created, or none
	 */
	String creation(OMActiveObjectClass aoc) {
		return aoc.getLevels().isEmpty() && own(aoc).isEmpty() ? "" : " createPresentation_xjal();";
	}

	/**
	 * @return the statements that give the presentations of the single embedded objects their
	 *         agents, once these are made (each draws its agent's presentation from then on)
	 */
	String links() {
		return links.toString();
	}

	/**
	 * @return the statements that start the automatic updates of the charts written last
	 */
	String starts() {
		return starts == null ? "" : starts.toString();
	}

	/**
	 * Writes the agent type's scale, its levels with their elements, and their creation.
	 */
	void write(OMActiveObjectClass aoc, IModelGenerationContext context) {
		this.context = context;
		starts = new StringBuilder();
		links = new StringBuilder();
		if (ScaleUtilities.getScale(aoc) != null) {
			out.line("\tprivate static final Scale scale_xjal = new Scale(" + ScaleUtilities.toPixels(aoc, 1, LengthUnits.METER) + ");");
			out.line("");
			out.line("\t@Override");
			out.line("\tpublic Scale getScale() {");
			out.line("\t\treturn scale_xjal;");
			out.line("\t}");
			out.line("");
		}
		viewAreas(aoc);
		routeProviders(aoc);
		if (aoc.getLevels().isEmpty() && own(aoc).isEmpty()) {
			return;
		}
		out.line("\tprivate static final Map<String, IElementDescriptor> elementDescriptors_xjal = createElementDescriptors("
				+ aoc.getName() + ".class);");
		out.line("");
		out.line("\t@Override");
		out.line("\tpublic Map<String, IElementDescriptor> getElementDesciptors() {");
		out.line("\t\treturn elementDescriptors_xjal;");
		out.line("\t}");
		out.line("");
		owner = aoc.getName();
		fields = new ArrayList<>();
		creation = new StringBuilder();
		methods = new ArrayList<>();
		cameras = new ArrayList<>();
		items3D = new ArrayList<>();
		windowCameras = new ArrayList<>();
		completion = new StringBuilder();
		List<String> levels = new ArrayList<>();
		StringBuilder levelCreation = new StringBuilder();
		for (OMLevel level : aoc.getLevels()) {
			List<String> elements = elements(level.getChildren());
			fields.add("Level " + level.getName());
			levelCreation.append("\t\t").append(level.getName()).append(" = new Level(this, \"").append(level.getName()).append("\", ")
					.append(DRAW).append(", ").append(level.getZ()).append(", true, true);\n");
			if (!elements.isEmpty()) {
				creation.append("\t\t").append(level.getName()).append(".addAll(").append(String.join(", ", elements)).append(");\n");
			}
			creation.append("\t\t").append(level.getName()).append(".initialize();\n");
			levels.add(level.getName());
		}
		List<String> own = elements(own(aoc));
		for (String field : fields) {
			out.line("\tpublic " + field + ";");
		}
		out.line("\tprivate Level[] levels_xjal;");
		out.line("\tprivate ShapeTopLevelPresentationGroup presentation_xjal;");
		out.line("");
		out.line("\t@Override");
		out.line("\tpublic Level[] getLevels() {");
		out.line("\t\treturn levels_xjal;");
		out.line("\t}");
		out.line("");
		out.line("\t@Override");
		out.line("\tpublic ShapeTopLevelPresentationGroup getPresentationShape() {");
		out.line("\t\treturn presentation_xjal;");
		out.line("\t}");
		out.line("");
		out.line("\tprivate void createPresentation_xjal() {");
		out.text(levelCreation.toString() + creation);
		out.line("\t\tlevels_xjal = new Level[] { " + String.join(", ", levels) + " };");
		out.line("\t\tpresentation_xjal = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, (Object[]) levels_xjal);");
		own.forEach(shape -> out.line("\t\tpresentation_xjal.add(" + shape + ");"));
		items3D.forEach(item -> out.line("\t\tpresentation_xjal.add(" + item + ");"));
		windowCameras.forEach(out::line);
		out.text(completion.toString());
		out.line("\t}");
		out.line("");
		named("Camera3D", "getCameras3D", cameras);
		if (starts.length() > 0) {
			out.line("\tprivate void updateChart_xjal(Chart chart, double recurrence) {");
			out.line("\t\tchart.updateData();");
			out.line("\t\tif (recurrence > 0) {");
			out.line("\t\t\tnew DynamicEvent(this, recurrence) {");
			out.line("\t\t\t\t@Override");
			out.line("\t\t\t\tpublic void execute() {");
			out.line("\t\t\t\t\tsuper.execute();");
			out.line("\t\t\t\t\tupdateChart_xjal(chart, recurrence);");
			out.line("\t\t\t\t}");
			out.line("\t\t\t};");
			out.line("\t\t}");
			out.line("\t}");
			out.line("");
		}
		methods.forEach(Runnable::run);
	}

	/**
	 * Adds the fields and the creation of the elements (with their parts) of a level, a network or a
	 * group; nodes before the paths that join them.
	 *
	 * @return the names of the elements generated
	 */
	private List<String> elements(Collection<? extends OMAbstractModelElement> children) {
		List<String> names = new ArrayList<>();
		List<OMAbstractModelElement> ordered = new ArrayList<>(children);
		ordered.sort(Comparator.comparing(e -> e instanceof OMLift ? 3 : e instanceof OMRoadJunction || e instanceof OMRailroadSwitch || e instanceof OMNetworkPort ? 2
				: e instanceof OMPath || e instanceof OMConveyor || e instanceof OMRoad ? 1 : 0));
		List<OMAbstractModelElement> parts = new ArrayList<>();
		for (OMAbstractModelElement e : ordered) {
			String name = element(e);
			if (name != null) {
				names.add(name);
			}
			ports(e);
			if (e instanceof OMRoad || e instanceof OMConveyor || e instanceof OMRailTrack) {
				parts.addAll(((IReadContainer) e).getChildren());
			}
		}
		// the parts of roads, conveyors and tracks once all of these are made
		if (!parts.isEmpty()) {
			names.addAll(elements(parts));
		}
		return names;
	}

	/**
	 * Adds the field and the creation of an element of a level (or a network) and its parts.
	 *
	 * @return the name of the element, or null for an element of a kind not generated
	 */
	private String element(OMAbstractModelElement e) {
		String name = e.getName(), create;
		if (e instanceof OMNetwork network) {
			return network(network, "Network", "");
		} else if (e instanceof OMConveyorNetwork network) {
			return network(network, "ConveyorNetwork", ", " + DRAW + ", " + network.getZ() + ", false, false");
		} else if (e instanceof OMRoadNetwork network) {
			return network(network, "RoadNetwork", ", " + DRAW + ", true, true, RoadDrivingDirection.ROAD_"
					+ (network.getDrivingDirection() == null ? RoadDrivingDirectionEnum.RIGHT_HAND : network.getDrivingDirection())
					+ ", " + OMConverter.getValueInMeters(network.getLaneWidth()) + ", " + color(network.getRoadBackgroundColor()) + ", "
					+ color(network.getLanesDelimitingLineColor()) + ", " + roadLine(network.getLanesDelimitingLineStyle()) + ", "
					+ color(network.getDirectionsDelimitingLineColor()) + ", " + roadLine(network.getDirectionsDelimitingLineStyle())
					+ ", " + network.isSignalStateAnimationVisible());
		} else if (e instanceof OMRailyard network) {
			return network(network, "RailwayNetwork", ", " + DRAW + ", 0, true, true");
		} else if (e instanceof OMWindow3D || e instanceof OMCamera3D || e instanceof OMLight3D) {
			return view(e);
		} else if (e instanceof OMGISMap map) {
			return gisMap(map);
		} else if (e instanceof OMEmbeddedObjectPresentation presentation) {
			return agentPresentation(presentation);
		} else if (e instanceof OMAbstractShape shape) {
			return shape(shape);
		} else if (e instanceof OMAbstractChart chart) {
			return chart(chart);
		} else if (e instanceof OMControl control) {
			return control(control);
		} else if (e instanceof OMPointNode node) {
			fields.add("PointNode " + name);
			create = "new PointNode(this, " + DRAW + ", true, " + node.getX() + ", " + node.getY() + ", " + node.getZ() + ", "
					+ node.getRadius() + ", " + color(node.getColor()) + ")";
		} else if (e instanceof OMRectangleNode<?> node) {
			fields.add("RectangularNode<?> " + name);
			create = "new RectangularNode<>(this, " + DRAW + ", true, null, " + rectangle(node) + ", null, "
					+ color(node.getFillColor()) + ", " + color(node.getLineColor()) + ", " + node.getLineWidth() + ", "
					+ lineStyle(node.getLineStyle())
					+ ", PositionChoiceMode.POSITION_CHOICE_" + (node.getAttractorsLayout() == AttractorsLayoutEnum.arranged
							? "ARRANGED" : "RANDOM") + ", new PathEnd[0]" + attractors(node) + ")";
		} else if (e instanceof OMConveyorPointNode node) {
			fields.add("ConveyorPointNode " + name);
			create = "new ConveyorPointNode(this, " + DRAW + ", true, " + node.getX() + ", " + node.getY() + ", " + node.getZ() + ")";
		} else if (e instanceof OMConveyor conveyor) {
			fields.add("ConveyorPath<Agent> " + name);
			create = "new ConveyorPath<>(this, " + DRAW + ", true, false, " + ScaleUtilities.toPixels(conveyor, conveyor.getWidth()) + ", "
					+ color(conveyor.getLineColor()) + ", " + conveyor.isDrawStands() + ", " + conveyor.getStandsLevel() + ", "
					+ descriptor(conveyor, "IMaterialLibraryDescriptorFactory", "IConveyorPathDescriptor") + ", "
					+ node(conveyor.getSource()) + ", " + node(conveyor.getTarget()) + ", " + segments(conveyor) + ")";
		} else if (e instanceof OMRoad road) {
			fields.add("Road " + name);
			create = "new Road(this, " + DRAW + ", true, " + road.getForwardLanesCount() + ", "
					+ (road.isBidirectional() ? road.getBackwardLanesCount() : 0) + ", "
					+ ScaleUtilities.toPixels(road, road.getDelimiterWidth()) + ", " + color(road.getRoadDelimiterColor()) + ", "
					+ segments(road) + ")";
		} else if (e instanceof OMRoadJunction junction) {
			List<String> ends = new ArrayList<>();
			junction.getIncomingConnections().forEach(c -> ends.add("new PathEnd<>(" + ((OMRoad) c).getName() + ", PathEndType.END)"));
			junction.getOutgoingConnections().forEach(c -> ends.add("new PathEnd<>(" + ((OMRoad) c).getName() + ", PathEndType.BEGIN)"));
			StringBuilder connectors = new StringBuilder();
			for (OMLaneConnector c : junction.getLaneConnectors()) {
				// a connector drawn by hand follows its own points, else the engine's default guideline
				fields.add("RoadLanesConnector " + c.getName());
				creation.append("\t\t").append(c.getName()).append(" = new RoadLanesConnector(").append(((OMRoad) c.getSource()).getName())
						.append(", ").append(c.getSourceLane()).append(", ").append(((OMRoad) c.getTarget()).getName()).append(", ")
						.append(c.getTargetLane()).append(c.isCustomPoints() ? ", " + segments(c) : "").append(");\n");
				connectors.append(", ").append(c.getName());
			}
			fields.add("Intersection " + name);
			create = "new Intersection(this, " + DRAW + ", true, "
					+ (junction.getParent() instanceof OMRoadNetwork network && network.isShowLaneConnectors())
					+ ", new PathEnd[] { " + String.join(", ", ends) + " }" + connectors + ")";
		} else if (e instanceof OMRoadStopline line) {
			fields.add("StopLine<Agent> " + name);
			create = "new StopLine<>(" + line.getRoad().getName() + ", " + DRAW + ", true, " + line.isOnForwardSide() + ", "
					+ line.getOffset() + ", " + line.getRightLane() + ", " + (line.getLeftLane() - 1) + ")";
		} else if (e instanceof OMRailTrack track) {
			fields.add("RailwayTrack " + name);
			create = "new RailwayTrack(this, " + DRAW + ", true, PathDrawingType.PATH_" + pathType(track) + ", "
					+ color(track.getLineColor()) + ", " + track.getLineWidth() + ", " + segments(track) + ")";
		} else if (e instanceof OMRailroadSwitch railSwitch) {
			RailwaySwitchType type = railSwitch.getType() == null ? RailwaySwitchType.ALL_TO_ALL : railSwitch.getType();
			fields.add("RailwaySwitch " + name);
			create = "new RailwaySwitch(this, " + DRAW + ", true, 1, " + color(railSwitch.getFillColor()) + ", "
					+ color(railSwitch.getLineColor()) + ", RailwaySwitch.IRailwaySwitchType." + switch (type) {
					case SINGLE_SLIP -> "createSingleSlip(" + railSwitch.getSwitchingTrack().getName() + ")";
					case DOUBLE_SLIP -> "createDoubleSlip()";
					default -> "createAllToAll()";
					} + railSwitch.getConnections().stream().map(t -> ", " + t.getName()).collect(Collectors.joining()) + ")";
		} else if (e instanceof OMPath path) {
			fields.add("Path " + name);
			create = "new Path(this, " + DRAW + ", true, " + path.isBidirectional() + ", false, 10, "
					+ path.isLimitNumberOfTransporters() + ", " + path.getLimitNumberOfTransportersValue() + ", PathDrawingType.PATH_"
					+ pathType(path) + ", " + color(path.getLineColor()) + ", " + path.getLineWidth() + ", " + node(path.getSource())
					+ ", " + node(path.getTarget()) + ", " + segments(path) + ")";
		} else if (e instanceof OMWall wall) {
			fields.add("Wall " + name);
			create = "new Wall(this, " + DRAW + ", true, " + filling(wall) + ", " + color(wall.getLineColor()) + ", "
					+ wall.getLineWidth() + ", " + wall.getZHeight() + ", " + wall.isClosed() + ", " + segments(wall) + ")";
		} else if (e instanceof OMRectangleWall wall) {
			fields.add("RectangularWall " + name);
			create = "new RectangularWall(this, " + DRAW + ", true, " + wall.getX() + ", " + wall.getY() + ", " + wall.getZ() + ", "
					+ wall.getWidth() + ", " + wall.getHeight() + ", " + Math.toRadians(wall.getRotation()) + ", "
					+ wall.getLineWidth() + ", " + wall.getZHeight() + ", " + filling(wall) + ", " + color(wall.getLineColor()) + ")";
		} else if ((create = spaceMarkup(e)) == null && (create = libraryMarkup(e)) == null) {
			return null;
		}
		creation.append("\t\t").append(name).append(" = ").append(create).append(";\n");
		return name;
	}

	/**
	 * Adds the field and the creation of a network of markup (of paths, conveyors, roads or rail
	 * tracks) with the elements it holds.
	 *
	 * @return the name of the network
	 */
	private String network(OMAbstractMarkupAggregator<?> network, String type, String arguments) {
		String name = network.getName();
		List<String> elements = elements(network.getChildren());
		fields.add(type + " " + name);
		creation.append("\t\t").append(name).append(" = new ").append(type).append("(this, \"").append(name).append("\"")
				.append(arguments).append(");\n");
		if (!elements.isEmpty()) {
			creation.append("\t\t").append(name).append(".addAll(").append(String.join(", ", elements)).append(");\n");
		}
		if (network instanceof OMRoadNetwork roads) {
			trafficLights(roads);
		}
		return name;
	}

	/**
	 * Adds, for markup that a library object controls, the making of that object (the markup's
	 * descriptor: its class given the values the controller gives its parameters) before the
	 * markup's; markup with no controller gets the library's default descriptor from the engine's
	 * factory.
	 *
	 * @return the code of the descriptor
	 */
	private String descriptor(ILibraryControlledElement markup, String factory, String descriptorInterface) {
		return descriptor(markup, "com.miremex.engine.markup.material_handling." + factory
				+ ".create(com.miremex.engine.markup.material_handling." + descriptorInterface + ".class)");
	}

	/**
	 * @param otherwise the code of the descriptor of markup with no controller, or with one whose
	 *                  class the model does not reach (its library is no dependency)
	 */
	private String descriptor(ILibraryControlledElement markup, String otherwise) {
		OMLibraryElementController controller = markup.getLibraryController();
		if (controller == null || controller.getAocReference() == null || !controller.getAocReference().isResolved()) {
			return otherwise;
		}
		String name = markup.getName(), descriptor = "_" + name + "_descriptor_xjal";
		creation.append("\t\t").append(AgentTypeGenerator.type(controller)).append(" ").append(descriptor).append(" = instantiate_").append(name)
				.append("_xjal();\n\t\tsetupParameters_").append(name).append("_xjal(").append(descriptor).append(", null);\n");
		methods.add(() -> out.factory(controller, name, ""));
		return descriptor;
	}

	/**
	 * Adds the field of an element of the space markup that agents and pedestrians use: a polygonal
	 * node (with its attractors), the pallet rack of a storage, a network port, a level gate, an
	 * oval wall, a target line, a pathway, a density map, flow statistics, a service with lines or
	 * with an area, an escalator group or an elevator.
	 *
	 * @return the code that creates it, or null for an element of another kind or one that another
	 *         element adds (a network port, which its path adds to the network)
	 */
	private String spaceMarkup(OMAbstractModelElement e) {
		String name = e.getName();
		if (e instanceof OMPolygonNode<?> node) {
			fields.add("PolygonalNode<?> " + name);
			return "new PolygonalNode<>(this, " + DRAW + ", true, " + (controlled(node) ? descriptor(node, "null") : "null") + ", "
					+ area(node) + ", new PathEnd[0]" + attractors(node) + ")";
		} else if (e instanceof OMStorage storage) {
			StorageDirectionEnum direction = storage.getDirection() == null ? StorageDirectionEnum.noDirection : storage.getDirection();
			fields.add("PalletRack " + name);
			return "new PalletRack(this, " + DRAW + ", true, " + storage.isObstacle() + ", " + storage.getX() + ", " + storage.getY() + ", "
					+ storage.getZ() + ", " + storage.getWidth() + ", " + storage.getHeight() + ", " + storage.getRightHeight() + ", "
					+ storage.getLevelHeight() + ", " + Math.toRadians(storage.getRotation()) + ", PalletRackType."
					+ EngineSettingValues.palletRackType(storage.getType(), storage) + ", PalletRackDirection.PALLET_RACK_" + switch (direction) {
					case leftToRight -> "LEFT_TO_RIGHT";
					case rightToLeft -> "RIGHT_TO_LEFT";
					default -> "NO_DIRECTION";
					} + ", " + Math.abs(storage.getAisleHeight()) + ", " + Math.abs(storage.getRightAisleHeight()) + ", " + EngineSettingValues.cellWidth(storage)
					+ ", " + EngineSettingValues.numberOfCells(storage) + ", " + storage.getNumberOfLevels() + ", " + storage.getNumberOfDeepPositions() + ", "
					+ color(storage.getFillColor()) + ", " + color(storage.getLineColor()) + ", " + storage.getCellsBetweenLegs() + ")";
		} else if (e instanceof OMNetworkPort port) {
			IConnection path = port.getConnections().stream().findFirst().orElse(null);
			if (path == null) {
				return null;
			}
			fields.add("NetworkPortImpl " + name);
			pair(name, port.getPairedPortCode());
			// the network takes the port with its path
			creation.append("\t\t").append(name).append(" = new NetworkPortImpl(this, ").append(DRAW).append(", true, new PathEnd<>(")
					.append(((OMAbstractModelElement) path).getName()).append(", PathEndType.")
					.append(path.getSource() == port ? "BEGIN" : "END").append("));\n");
			return null;
		} else if (e instanceof OMLevelGate gate) {
			fields.add("LevelGate " + name);
			pair(name, gate.getPairedGateCode());
			return "new LevelGate(this, " + DRAW + ", true, " + gate.getX() + ", " + gate.getY() + ", " + gate.getDX() + ", " + gate.getDY() + ")";
		} else if (e instanceof OMOvalWall wall) {
			fields.add("CircularWall " + name);
			return "new CircularWall(this, " + DRAW + ", true, " + wall.getX() + ", " + wall.getY() + ", " + wall.getZ() + ", "
					+ wall.getRadiusX() + ", " + (wall.isCircle() ? wall.getRadiusX() : wall.getRadiusY()) + ", " + wall.getZHeight() + ", "
					+ wall.getLineWidth() + ", " + Math.toRadians(wall.getRotation()) + ", " + filling(wall) + ", " + color(wall.getLineColor()) + ")";
		} else if (e instanceof OMTargetLine line) {
			fields.add("TargetLine " + name);
			return "new TargetLine(this, " + DRAW + ", true, " + line.getX() + ", " + line.getY() + ", " + offsets(line.getPointList()) + ", "
					+ color(line.getLineColor()) + ")";
		} else if (e instanceof OMPathway pathway) {
			fields.add("Pathway " + name);
			return "new Pathway(this, " + DRAW + ", true, " + color(pathway.getLineColor()) + lines(pathway, pathway.getPointList()) + ")";
		} else if (e instanceof OMDensityMap map) {
			return densityMap(map);
		} else if (e instanceof OMFlowStatistics flow) {
			fields.add("PedFlowStatistics " + name);
			return "new PedFlowStatistics(this, " + DRAW + ", true, " + flow.getX() + ", " + flow.getY() + ", " + (flow.getX() + flow.getDX())
					+ ", " + (flow.getY() + flow.getDY()) + ", FlowStatisticsDirection.FLOW_STATISTICS_"
					+ (flow.getDirection() == null ? "BOTH" : flow.getDirection().name().toUpperCase(Locale.ROOT)) + ", "
					+ color(flow.getLineColor()) + ")";
		} else if (e instanceof OMServiceWithLine service) {
			List<String> units = new ArrayList<>(), queues = new ArrayList<>(), reversed = new ArrayList<>();
			service.getServices().forEach(unit -> units.add(serviceUnit(unit)));
			service.getQueues().forEach(queue -> queues.add(queue(queue)));
			service.getReversedQueues().forEach(queue -> reversed.add(queue(queue)));
			fields.add("ServiceWLine " + name);
			return "new ServiceWLine(this, " + DRAW + ", true, ServiceWLineType.SERVICE_TYPE_" + service.getServiceType().name() + ", "
					+ service.isBidirectional() + ", new ServiceUnit[] { " + String.join(", ", units) + " }, new QueuePath[] { "
					+ String.join(", ", queues) + " }, new QueuePath[] { " + String.join(", ", reversed) + " }, "
					+ queueChoice(service.getQueueChoicePolicy()) + ", " + service.isWaitForExit() + ", " + color(service.getServiceColor()) + ", "
					+ color(service.getQueueColor()) + ", " + color(service.getReverseQueueColor())
					+ ", ServiceGroupBehaviorMode.SERVICE_GROUP_BEHAVIOR_" + service.getGroupBehaviorMode().name() + ", ServiceGroupBehavior."
					+ (service.getGroupBehavior() == ServiceGroupBehaviorEnum.ONE_MEMBER_OTHERS_IN_QUEUE
							? "SERVICE_GROUP_ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE" : "SERVICE_GROUP_INDIVIDUAL_SERVING")
					+ ", " + (service.isWaitingAreaEnabled() ? node(service.getWaitingArea()) : "null") + ")";
		} else if (e instanceof OMServiceWithArea service) {
			List<String> units = new ArrayList<>();
			service.getServices().forEach(unit -> units.add(serviceUnit(unit)));
			OMPolygonNode<?> area = service.getWaitingArea();
			fields.add("ServiceWArea " + name);
			return "new ServiceWArea(this, " + DRAW + ", true, " + (area == null ? "null" : "new QueueArea<>(this, " + DRAW + ", true, null, "
					+ area(area) + ", new PathEnd[0])") + ", new ServicePoint[] { " + String.join(", ", units) + " }, "
					+ color(service.getServiceColor()) + ")";
		} else if (e instanceof OMEscalatorGroup group) {
			return escalators(group);
		} else if (e instanceof OMElevator elevator) {
			fields.add("Elevator " + name);
			completion.append("\t\t").append(name).append(".addToLevels();\n");
			return "new Elevator(this, " + DRAW + ", true, " + elevator.getX() + ", " + elevator.getY() + ", "
					+ OMConverter.getValueInMeters(elevator.getWidth()) + ", " + OMConverter.getValueInMeters(elevator.getDepth()) + ", "
					+ OMConverter.getValueInMeters(elevator.getCabinHeight()) + ", " + elevator.getLineWidth() + ", "
					+ Math.toRadians(elevator.getRotation()) + ", " + color(elevator.getWallColor()) + ", " + color(elevator.getPlatformColor())
					+ ", " + elevator.isDrawShaft() + ", ElevatorDoorsConfiguration." + elevator.getDoorsConfiguration().name() + ", "
					+ (controlled(elevator) ? descriptor(elevator, "com.miremex.engine.markup.pedestrian.IPedestrianLibraryDescriptorFactory.create("
							+ "com.miremex.engine.markup.pedestrian.IElevatorDescriptor.class)")
							: "com.miremex.engine.markup.pedestrian.IPedestrianLibraryDescriptorFactory.create("
									+ "com.miremex.engine.markup.pedestrian.IElevatorDescriptor.class)")
					+ ")";
		}
		return null;
	}

	/**
	 * @return the position, outline, colours and the choice of positions in it of a polygonal area
	 */
	private static String area(OMPolygonNode<?> area) {
		return area.getX() + ", " + area.getY() + ", " + area.getZ() + ", " + offsets(area.getPointList()) + ", " + color(area.getFillColor())
				+ ", " + color(area.getLineColor()) + ", " + area.getLineWidth() + ", " + lineStyle(area.getLineStyle())
				+ ", PositionChoiceMode.POSITION_CHOICE_" + (area.getAttractorsLayout() == AttractorsLayoutEnum.arranged ? "ARRANGED" : "RANDOM");
	}

	/**
	 * Adds the fields and the creation of the attractors of an area (each at its place in the area,
	 * turned as it is). The editor keeps attractors at absolute x,y; the engine's attractor takes
	 * them relative to the area's origin.
	 *
	 * @return the attractors as further arguments of the area's constructor
	 */
	private String attractors(OMAbstractAreaMarkup area) {
		StringBuilder names = new StringBuilder();
		for (OMAttractor a : area.getAttractors()) {
			fields.add("Attractor " + a.getName());
			creation.append("\t\t").append(a.getName()).append(" = new Attractor(").append(a.getX() - area.getX()).append(", ").append(a.getY() - area.getY())
					.append(", ").append(Math.toRadians(a.getRotation())).append(");\n");
			names.append(", ").append(a.getName());
		}
		return names.toString();
	}

	private static boolean controlled(ILibraryControlledElement markup) {
		return markup.getLibraryController() != null && markup.getLibraryController().getAocReference() != null;
	}

	/**
	 * Pairs a level gate or network port, once all levels are made, with the one its code gives.
	 */
	private void pair(String name, String code) {
		if (!blank(code)) {
			completion.append("\t\t").append(name).append(".setPairedPort(").append(code).append(");\n");
		}
	}

	/**
	 * Adds the field of a density map, whose custom colour scheme takes the colour of a density
	 * from the map's code, where <code>density</code> is the density.
	 *
	 * @return the creation of the map
	 */
	private String densityMap(OMDensityMap map) {
		String name = map.getName(), custom = "";
		IUnitValue<Double, com.miremex.objectmodel.elements.units.TimeUnits> window = map.getSlidingWindowTime();
		if (map.getColorScheme() == DencityMapColorSchemeEnum.CUSTOM) {
			custom = " {\n\t\t\t@Override\n\t\t\tpublic java.awt.Color customColor(double density) {\n\t\t\t\treturn " + owner + ".this.customColor_"
					+ name + "_xjal(density);\n\t\t\t}\n\t\t}";
			methods.add(() -> {
				out.text("\tprivate java.awt.Color customColor_" + name + "_xjal(double density) {\n\t\treturn ");
				out.expression(map, "CustomColor", map.getCustomColor(), "null");
				out.line(";");
				out.line("\t}");
				out.line("");
			});
		}
		fields.add("DensityMap " + name);
		return "new DensityMap(this, " + DRAW + ", false, " + map.getX() + ", " + map.getY() + ", " + map.getWidth() + ", " + map.getHeight()
				+ ", " + map.getTransparency() + ", " + map.getCriticalDensity() + ", DensityMapDisplayedValue.DENSITY_VALUE_"
				+ map.getDisplayedValue().name() + ", " + (map.getPeriod() == DensityMapPeriod.WINDOW) + ", toModelTime(" + window.getValue()
				+ ", TimeUnits." + window.getUnit().name() + "), " + map.isEnableAttenuation() + ", DensityMapType." + map.getType().name()
				+ ", DensityMapColorScheme." + map.getColorScheme().name() + ")" + custom;
	}

	/**
	 * Adds the field of an escalator group (its escalators each running its way; the slope from its
	 * angle or from its rise over its length; the speed in metres a second) going up to its upper
	 * level.
	 *
	 * @return the creation of the group
	 */
	private String escalators(OMEscalatorGroup group) {
		StringBuilder escalators = new StringBuilder();
		for (OMEscalator escalator : group.getEscalators()) {
			escalators.append(", new Escalator(EscalatorMovementDirection.")
					.append(escalator.getMovementDirection() == null ? "UP" : escalator.getMovementDirection().name()).append(")");
		}
		ICodeUnitValue<?, SpeedUnits> speed = group.getSpeed();
		double angle = group.getSlopeType() == EscalatorSlopeTypeEnum.RISE ? Math.atan(group.getRise() / group.getLength()) : group.getAngle();
		fields.add("EscalatorGroup " + group.getName());
		return "new EscalatorGroup(this, " + DRAW + ", true, " + (group.getUpperLevel() == null ? "null" : group.getUpperLevel().getName())
				+ ", " + group.getX() + ", " + group.getY() + ", " + group.getZ() + ", " + group.getWidth() + ", " + group.getLength() + ", "
				+ (speed == null || blank(speed.getCode()) ? "0.5" : "SpeedUnits." + speed.getUnit().name() + ".convertTo(" + speed.getCode()
						+ ", SpeedUnits.MPS)")
				+ ", " + OMConverter.getValueInMeters(group.getStepDepth()) + ", " + angle + ", " + Math.toRadians(group.getRotation()) + ", "
				+ group.getLowerLandingLength() + ", " + group.getUpperLandingLength() + ", " + group.getRightBalustradeWidth() + ", "
				+ group.getLeftBalustradeWidth() + ", " + group.getInternalBalustradeWidth() + ", " + color(group.getBalustradeColor()) + ", "
				+ group.isSolidBalustrade() + ", EscalatorPedestrianBehavior." + group.getPedestrianBehaviorUp().name()
				+ ", EscalatorPedestrianBehavior." + group.getPedestrianBehaviorDown().name() + escalators + ")";
	}

	/**
	 * @return the code of a service point or service line of a service, with its own queue choice
	 *         policy where it overrides the service's
	 */
	private static String serviceUnit(OMAbstractServiceUnit unit) {
		String policy = unit.isOverrideQueueChoicePolicy() ? ", " + queueChoice(unit.getQueueChoicePolicy()) : "";
		return unit instanceof OMServiceLine line
				? "new ServiceLine(" + line.getX() + ", " + line.getY() + ", " + line.getDX() + ", " + line.getDY() + policy + ")"
				: "new ServicePoint<>(" + unit.getX() + ", " + unit.getY() + ", " + Math.toRadians(((OMServicePoint) unit).getRotation()) + policy
						+ ")";
	}

	/**
	 * @return the code of a queue of a service: a queue line, or a serpentine queue whose rows lie
	 *         as far apart as its second and third vertex; its capacity where it is limited
	 */
	private static String queue(OMAbstractQueuePath<?> queue) {
		String capacity = queue.isLimitedCapacity() && !blank(queue.getCapacity()) ? "(int) (" + queue.getCapacity() + "), " : "";
		if (queue instanceof OMQueueSerpentine serpentine) {
			List<double[]> v = vertices(serpentine.getPointList());
			return "new QueueSerpentine(" + capacity + (v.size() > 2 ? Math.hypot(v.get(2)[0] - v.get(1)[0], v.get(2)[1] - v.get(1)[1]) : 0.0)
					+ ", " + color(serpentine.getBeltBarrierColor()) + lines(queue, serpentine.getPointList()) + ")";
		}
		return "new QueuePath(" + (capacity.isEmpty() ? "Integer.MAX_VALUE, " : capacity) + "ExceededQueuePolicy.EXCEEDED_QUEUE_"
				+ (((OMQueueLine) queue).getExceededQueuePolicy() == ExceededQueuePolicyEnum.CROWD_ROUND_AT_THE_QUEUE_END ? "CROWD_ROUND_AT_THE_END"
						: "EXTEND_TO_THE_FREE_SPACE")
				+ lines(queue, queue.getPointList()) + ")";
	}

	private static String queueChoice(ServiceQueueChoicePolicyEnum policy) {
		return "ServiceQueueChoicePolicy.SERVICE_QUEUE_" + switch (policy == null ? ServiceQueueChoicePolicyEnum.LONGEST_QUEUE : policy) {
		case CLOSEST_QUEUE_STRICT -> "CLOSEST_STRICT";
		case CLOSEST_QUEUE_NON_EMPTY -> "CLOSEST_NON_EMPTY";
		case NEXT_ROUND_ROBIN_QUEUE -> "NEXT_ROUND_ROBIN";
		case PRIORITY_QUEUE -> "PRIORITY";
		default -> "LONGEST";
		};
	}

	/**
	 * @return the vertices of a polyline: every point of a plane list, every third point of a list
	 *         in space (whose vertices each have two control points after them)
	 */
	private static List<double[]> vertices(OMPointList<?> points) {
		List<double[]> vertices = new ArrayList<>();
		for (int i = 0; i < points.size(); i += points instanceof OMPointList3D ? 3 : 1) {
			vertices.add(new double[] { points.get(i).preciseX(), points.get(i).preciseY() });
		}
		return vertices;
	}

	/**
	 * @return the code of the offsets of the vertices of a line or an outline from its position,
	 *         as arrays of x and y
	 */
	private static String offsets(OMPointList<?> points) {
		List<double[]> v = vertices(points);
		return "new double[] { " + v.stream().map(p -> String.valueOf(p[0])).collect(Collectors.joining(", ")) + " }, new double[] { "
				+ v.stream().map(p -> String.valueOf(p[1])).collect(Collectors.joining(", ")) + " }";
	}

	/**
	 * @return the straight segments between the vertices of a line of markup, each as a further
	 *         argument
	 */
	private static String lines(OMAbstractMarkup markup, OMPointList<?> points) {
		List<double[]> v = vertices(points);
		StringBuilder lines = new StringBuilder();
		for (int i = 1; i < v.size(); i++) {
			lines.append(", new MarkupSegmentLine(").append(markup.getX() + v.get(i - 1)[0]).append(", ").append(markup.getY() + v.get(i - 1)[1])
					.append(", ").append(markup.getZ()).append(", ").append(markup.getX() + v.get(i)[0]).append(", ")
					.append(markup.getY() + v.get(i)[1]).append(", ").append(markup.getZ()).append(")");
		}
		return lines.toString();
	}

	/**
	 * Writes the agent's route providers: each provides the routes its properties choose (straight
	 * lines, a road graph file, an online service, or its own code).
	 */
	private void routeProviders(OMActiveObjectClass aoc) {
		for (OMRouteProvider provider : aoc.getRouteProviders()) {
			out.line("\tpublic IGISRouteProvider " + provider.getName() + " = " + routeProvider(provider.getRouteProviderProperties()) + ";");
			out.line("");
		}
	}

	/**
	 * @return the code of the route provider that route provider properties choose; one set to show
	 *         an error where no route is found throws it
	 */
	private static String routeProvider(OMRouteProviderProperties p) {
		if (p.isCustomRouteProvider() && !blank(p.getCustomRouteProviderCode())) {
			return "(" + p.getCustomRouteProviderCode() + ")";
		}
		String method = "RoutingMethod." + p.getRoutingMethod().name(), type = "RouteProviderTransportType." + p.getTransportType().name();
		String provider = switch (p.getRouteProviderType()) {
		case STRAIGHT -> "new PlainGISRouteProvider()";
		case FILE_BASED -> "new GraphHopperRouteProvider(\"" + escape(p.getRouteGraphFileName()) + "\", \""
				+ EngineConstantEnums.getEngineConstant(p.getPathfindingAlgorithm()) + "\", " + method + ", 0)";
		case WEB_SERVICE -> switch (p.getOnlineRouteProvider()) {
		case YOURS -> "new YoursOSMRouteProvider(" + type + ", " + method + ", 0)";
		case BROUTE -> "new BRouterOSMRouteProvider(" + type + ", 0)";
		default -> "new MireMexOnlineRouteProvider(" + method + ", " + type + ", 0)";
		};
		};
		return p.getRouteNotFound() == RouteNotFoundEnum.SHOW_ERROR_DIALOG && p.getRouteProviderType() != RouteProviderTypeEnum.STRAIGHT
				? provider + ".setRouteNotFoundBehavior(GISRouteNotFoundBehavior.THROW_ERROR)" : provider;
	}

	/**
	 * Adds the field and the creation of a GIS map (its shape files as layers, its tiles, the
	 * routes of its route provider) with the GIS points, routes, regions and networks on it.
	 *
	 * @return the name of the map
	 */
	private String gisMap(OMGISMap map) {
		String name = map.getName();
		StringBuilder layers = new StringBuilder();
		for (OMGISShapeFile file : map.getShapeFiles()) {
			layers.append(layers.length() == 0 ? "" : ", ").append("new ShapeGISMap.Layer(\"").append(escape(file.getShapeFileName()))
					.append("\", \"").append(escape(file.getDbfFileName())).append("\", ").append(color(file.getLineColor())).append(", ")
					.append(color(file.getFillColor())).append(", ").append(file.getNameColumnIndex()).append(", ").append(file.isVisible())
					.append(")");
		}
		fields.add("ShapeGISMap " + name);
		creation.append("\t\t").append(name).append(" = new ShapeGISMap(this, ").append(DRAW).append(", true, ").append(map.getX()).append(", ")
				.append(map.getY()).append(", ").append(map.getWidth()).append(", ").append(map.getHeight()).append(", \"/")
				.append(map.getModel().getJavaPackageName().replace('.', '/')).append("/\", new ShapeGISMap.Layer[] { ").append(layers).append(" }, ")
				.append(map.getLatitude()).append(", ").append(map.getLongitude()).append(", 1.0 / ").append(map.getScale()).append(", ")
				.append(paint(map instanceof GISMap shape ? shape.getBorderColor() : null, "BLACK")).append(", ")
				.append(paint(map instanceof GISMap shape ? shape.getFillColor() : null, "WHITE")).append(", ").append(map.isShowTiles())
				.append(", TileURLProviderType.").append(map.isCustomTileURL() ? "CUSTOM, new String[] { \"" + escape(map.getTileURL()) + "\" }"
						: "MIREMEX, null")
				.append(", ").append(routeProvider(map.getRouteProviderProperties())).append(", 0);\n");
		for (String markup : gisMarkup(name, map.getChildren())) {
			creation.append("\t\t").append(name).append(".add(").append(markup).append(");\n");
		}
		return name;
	}

	/**
	 * Adds the fields and the creation of the GIS markup on a map or in a GIS network: points and
	 * regions, then the routes between them (latitude and longitude are the x and y of their
	 * points); a network after the markup it holds.
	 *
	 * @return the names of the markup, those in networks too
	 */
	private List<String> gisMarkup(String map, Collection<? extends OMAbstractModelElement> children) {
		List<String> names = new ArrayList<>();
		List<OMAbstractModelElement> ordered = new ArrayList<>(children);
		ordered.sort(Comparator.comparing(e -> e instanceof OMGISNetwork ? 2 : e instanceof OMGISRoute ? 1 : 0));
		for (OMAbstractModelElement e : ordered) {
			String name = e.getName(), create;
			if (e instanceof OMGISNetwork network) {
				List<String> members = gisMarkup(map, network.getChildren());
				fields.add("GISNetwork " + name);
				creation.append("\t\t").append(name).append(" = new GISNetwork(").append(map).append(", \"").append(name).append("\");\n\t\t")
						.append(name).append(".addAll(").append(String.join(", ", members)).append(");\n\t\t").append(name).append(".initialize();\n");
				names.addAll(members);
				continue;
			}
			OMAbstractGISMarkup markup = (OMAbstractGISMarkup) e;
			String line = color(markup.getLineColor()) + ", " + markup.getLineWidth() + ", " + lineStyle(markup.getLineStyle());
			if (e instanceof OMGISPoint point) {
				fields.add("GISPoint " + name);
				create = "new GISPoint(" + map + ", true, " + point.getLatitude() + ", " + point.getLongitude() + ", " + point.getRadius() + ", "
						+ color(point.getFillColor()) + ", " + line + ", \"" + escape(markup.getTitle()) + "\")";
			} else if (e instanceof OMGISRegion region) {
				List<double[]> v = vertices(region.getPointList());
				String lats = v.stream().map(p -> String.valueOf(p[0])).collect(Collectors.joining(", "));
				String lons = v.stream().map(p -> String.valueOf(p[1])).collect(Collectors.joining(", "));
				String latLons = v.stream().map(p -> p[0] + ", " + p[1]).collect(Collectors.joining(", "));
				fields.add("GISRegion " + name);
				create = "new GISRegion(" + map + ", true, new double[] { " + lats + " }, new double[] { " + lons + " }, "
						+ color(region.getFillColor()) + ", " + line + ", \"" + escape(markup.getTitle())
						+ "\", BasicGISUtils.getGISRegionArea(new double[] { " + latLons + " }))";
			} else if (e instanceof OMGISRoute route) {
				List<double[]> v = vertices(route.getPointList());
				StringBuilder segments = new StringBuilder();
				for (int i = 1; i < v.size(); i++) {
					segments.append(", new GISMarkupSegmentLine(").append(v.get(i - 1)[0]).append(", ").append(v.get(i - 1)[1]).append(", ")
							.append(v.get(i)[0]).append(", ").append(v.get(i)[1]).append(")");
				}
				fields.add("GISRoute " + name);
				create = "new GISRoute(" + map + ", true, " + line + ", " + route.isBidirectional() + ", " + gisNode(route.getSource()) + ", "
						+ gisNode(route.getTarget()) + segments + ")";
			} else {
				continue;
			}
			creation.append("\t\t").append(name).append(" = ").append(create).append(";\n");
			names.add(name);
		}
		return names;
	}

	/**
	 * @return the end of a GIS route: the point or region there, or null
	 */
	private static String gisNode(Object end) {
		return end instanceof OMGISPoint || end instanceof OMGISRegion ? ((OMAbstractModelElement) end).getName() : "(GISNode) null";
	}

	/**
	 * Adds the field of markup that the libraries' blocks use: cranes, robots, lifts and rack
	 * storages; conveyor stations, spurs (with the ports of the conveyors that meet them) and
	 * positions on conveyors; bus stops and parking lots on roads, stop lines on rail tracks; tanks,
	 * pipes and bulk conveyor belts; a traffic light is made and added to its road network. Lengths
	 * are in pixels at the agent's scale (in metres where the engine takes metres), angles in
	 * radians.
	 *
	 * @return the code that creates the element, or null for an element of a kind not generated
	 */
	private String libraryMarkup(OMAbstractModelElement e) {
		String name = e.getName(), f = "IMaterialLibraryDescriptorFactory";
		if (e instanceof OMCrane c) {
			fields.add("JibCrane<Agent> " + name);
			return "new JibCrane<>(this, " + DRAW + ", true, false, " + descriptor(c, f, "IJibCraneDescriptor") + ", " + c.getX()
					+ ", " + c.getY() + ", " + c.getZ() + ", " + px(c, c.getJibLength()) + ", " + px(c, c.getCraneHeight()) + ", "
					+ Math.toRadians(c.getJibAngle()) + ", " + px(c, c.getTrolleyLocation()) + ", " + c.isBlockedZoneEnabled() + ", "
					+ Math.toRadians(c.getBlockedZoneStartAngle()) + ", " + Math.toRadians(c.getBlockedZoneAngle()) + ", "
					+ color(c.getColor()) + ", " + color(c.getCabinColor()) + ", " + EngineSettingValues.engineConstant(c.getType()) + ")";
		} else if (e instanceof OMOverheadCrane c) {
			StringBuilder bridges = new StringBuilder();
			for (OMOverheadCraneBridge b : c.getBridges()) {
				bridges.append(", new OverheadCraneBridge(").append(px(c, b.getParkingPosition())).append(", ")
						.append(px(c, b.getTrolleyLocation())).append(", ").append(color(b.getColor())).append(")");
			}
			fields.add("OverheadCrane<Agent> " + name);
			return "new OverheadCrane<>(this, " + DRAW + ", true, false, " + descriptor(c, f, "IOverheadCraneDescriptor") + ", "
					+ c.getX() + ", " + c.getY() + ", " + c.getZ() + ", " + Math.toRadians(c.getRotation()) + ", "
					+ px(c, c.getRunwayLength()) + ", " + px(c, c.getCraneWidth()) + ", " + px(c, c.getCraneHeight()) + ", "
					+ px(c, c.getBridgeWidth()) + ", " + px(c, c.getBridgeSafetyGap()) + ", " + color(c.getColor()) + ", "
					+ color(c.getTrolleyColor()) + ", " + EngineSettingValues.engineConstant(c.getType()) + ", " + EngineSettingValues.engineConstant(c.getGirderType()) + bridges + ")";
		} else if (e instanceof OMRobot r) {
			List<String> links = new ArrayList<>();
			if (r.getLinksLength() != null) {
				r.getLinksLength().forEach(l -> links.add(String.valueOf(l.getLength())));
			}
			fields.add("Robot<Agent> " + name);
			return "new Robot<>(this, " + DRAW + ", true, false, " + descriptor(r, f, "IRobotDescriptor") + ", " + r.getX() + ", "
					+ r.getY() + ", " + r.getZ() + ", new double[] { " + String.join(", ", links) + " }, " + color(r.getLinksColor())
					+ ", " + color(r.getEndEffectorColor()) + ", " + r.getInitialEndEffectorX() + ", " + r.getInitialEndEffectorY()
					+ ", " + r.getInitialEndEffectorZ() + ", " + OMConverter.getValueInMeters(r.getMaximumArmReach()) + ", "
					+ r.isBlockedZoneEnabled() + ", " + Math.toRadians(r.getBlockedZoneStartAngle()) + ", "
					+ Math.toRadians(r.getBlockedZoneAngle()) + ")";
		} else if (e instanceof OMLift l) {
			fields.add("Lift<Agent> " + name);
			return "new Lift<>(this, " + DRAW + ", true, false, " + l.getX() + ", " + l.getY() + ", " + l.getZ() + ", "
					+ OMConverter.getValueInMeters(l.getWidth()) + ", " + OMConverter.getValueInMeters(l.getDepth()) + ", "
					+ Math.toRadians(l.getRotation()) + ", " + color(l.getFillColor()) + ", " + color(l.getLineColor()) + ", "
					+ EngineSettingValues.engineConstant(l.getPlatformType()) + ", " + descriptor(l, f, "ILiftDescriptor") + ")";
		} else if (e instanceof OMRackStorage r) {
			boolean tilted = r.getRackType() == RackTypeEnum.PUSH_BACK || r.getRackType() == RackTypeEnum.GRAVITY;
			fields.add("Storage " + name);
			return "new Storage(this, " + DRAW + ", true, false, " + descriptor(r, "null") + ", " + r.getX() + ", " + r.getY() + ", "
					+ r.getZ() + ", " + EngineSettingValues.engineConstant(r.getRackType()) + ", "
					+ (r.getRackConfigurationType() == RackConfigurationTypeEnum.SINGLE_BAY && r.isFlipped()) + ", "
					+ EngineSettingValues.engineConstant(r.getRackConfigurationType()) + ", " + r.getNumberOfUnits() + ", " + r.getNumberOfBays() + ", "
					+ r.getNumberOfCellsPerSlot() + ", " + (RackPassages.hasRightPassage(r) ? px(r, r.getAccessZone()) : 0.0) + ", "
					+ (RackPassages.hasLeftPassage(r) ? px(r, r.getAccessZone()) : 0.0) + ", " + px(r, r.getHeight()) + ", " + px(r, r.getWidth()) + ", "
					+ px(r, r.getAisleWidth()) + ", " + px(r, r.getSlotDepth()) + ", " + px(r, r.getCellWidth()) + ", "
					+ Math.toRadians(r.getRotation()) + ", " + (tilted ? Math.toRadians(r.getTiltAngle()) : 0.0) + ", "
					+ r.isPlaceSingleRacksAtSides() + ", RackOddSingleRackSide.RACK_ODD_" + (r.isOddRackAtTheLeft() ? "LEFT" : "RIGHT")
					+ ", " + (r.getRackType() == RackTypeEnum.DRIVE_THROUGH ? "null" : color(r.getFillColor())) + ", "
					+ color(r.getLineColor()) + ", " + r.isDrawLegs() + ", " + r.getBaysBetweenLegs() + ", "
					+ r.isSimplifiedAgentAnimation() + ", " + r.getNumberOfShelves() + ", " + px(r, r.getShelfHeight()) + ")";
		} else if (e instanceof OMTransferTable || e instanceof OMTurntable || e instanceof OMTurnStation) {
			OMAbstractControlledConveyorNode n = (OMAbstractControlledConveyorNode) e;
			String type = e instanceof OMTransferTable ? "TransferTable" : e instanceof OMTurntable ? "Turntable" : "TurnStation";
			fields.add("Conveyor" + type + "<Agent> " + name);
			return "new Conveyor" + type + "<>(this, " + DRAW + ", true, false, " + n.getX() + ", " + n.getY() + ", " + n.getZ() + ", "
					+ color(n.getFillColor()) + ", " + color(n.getLineColor()) + ", " + descriptor(n, f, "IConveyor" + type + "Descriptor")
					+ ")";
		} else if (e instanceof OMCustomStation s) {
			StringBuilder xs = new StringBuilder(), ys = new StringBuilder();
			for (OMPoint2D p : s.getPointList()) {
				xs.append(xs.length() == 0 ? "" : ", ").append(p.getX());
				ys.append(ys.length() == 0 ? "" : ", ").append(p.getY());
			}
			fields.add("ConveyorCustomStation<Agent> " + name);
			return "new ConveyorCustomStation<>(this, " + DRAW + ", true, " + s.getX() + ", " + s.getY() + ", " + s.getZ()
					+ ", new double[] { " + xs + " }, new double[] { " + ys + " }, " + color(s.getLineColor()) + ", "
					+ color(s.getFillColor()) + ", " + descriptor(s, f, "IConveyorCustomStationDescriptor") + ")";
		} else if (e instanceof OMConveyorSpur s) {
			fields.add("ConveyorSpur<Agent> " + name);
			return "new ConveyorSpur<>(" + s.getParent().getName() + ", " + DRAW + ", true, " + s.getOffset() + ", "
					+ s.isOnRightSide() + ", " + color(s.getLineColor()) + ", " + color(s.getFillColor()) + ")";
		} else if (e instanceof OMConveyorSimpleStation s) {
			// the station takes its offset (pixels) before its length (metres), as the 3D preview gives them
			fields.add("ConveyorSimpleStation<Agent> " + name);
			return "new ConveyorSimpleStation<>(" + s.getParent().getName() + ", " + DRAW + ", true, " + s.getOffset() + ", "
					+ OMConverter.getValueInMeters(s.getLength()) + ", " + color(s.getFillColor()) + ", " + color(s.getLineColor()) + ", "
					+ descriptor(s, f, "IConveyorSimpleStationDescriptor") + ")";
		} else if (e instanceof OMPositionOnConveyor p) {
			fields.add("PositionOnConveyor<Agent> " + name);
			return "new PositionOnConveyor<>(" + p.getParent().getName() + ", " + DRAW + ", true, " + p.getOffset() + ", "
					+ descriptor(p, f, "IPositionOnConveyorDescriptor") + ")";
		} else if (e instanceof OMBusStop b) {
			fields.add("BusStop " + name);
			return "new BusStop(" + b.getParent().getName() + ", " + DRAW + ", true, " + b.isOnForwardSide() + ", " + b.getOffset()
					+ ", " + px(b, b.getLength()) + ")";
		} else if (e instanceof OMParkingLot p) {
			// a space is as wide as a lane of the road network
			OMRoadNetwork network = (OMRoadNetwork) p.getParent().getParent();
			fields.add("ParkingLot " + name);
			return "new ParkingLot(" + p.getParent().getName() + ", " + DRAW + ", " + p.isOnForwardSide() + ", true, " + p.getOffset()
					+ ", " + EngineSettingValues.engineConstant(p.getType()) + ", " + p.getParkingSpaceCount() + ", " + px(p, network.getLaneWidth()) + ", "
					+ px(p, p.getParkingSpaceLength()) + ", " + p.getDiagonalParkingAngle() + ", " + p.isForceLeaving() + ", "
					+ EngineConstantEnums.getEngineUnits(p.getForceLeavingTimeout().getUnit())
							.convertTo(p.getForceLeavingTimeout().getValue(), com.miremex.engine.TimeUnits.SECOND) + ")";
		} else if (e instanceof OMRailStopline l) {
			fields.add("PositionOnTrack<Agent> " + name);
			return "new PositionOnTrack<>(this, " + descriptor(l, "null") + ", " + DRAW + ", true, " + color(l.getLineColor()) + ", "
					+ l.getParent().getName() + ", " + l.getOffset() + ")";
		} else if (e instanceof OMStorageTank t) {
			fields.add("StorageTank " + name);
			return "new StorageTank(this, " + DRAW + ", true, " + t.getX() + ", " + t.getY() + ", " + t.getZ() + ", " + t.getDiameter()
					+ ", " + t.getHeight() + ", " + color(t.getLineColor()) + ")";
		} else if (e instanceof OMPipe p) {
			fields.add("Pipe " + name);
			return "new Pipe(this, " + DRAW + ", true, " + p.getDiameter() + ", " + color(p.getLineColor()) + ", " + segments(p) + ")";
		} else if (e instanceof OMBulkConveyorBelt b) {
			fields.add("BulkConveyorBelt " + name);
			return "new BulkConveyorBelt(this, " + DRAW + ", true, " + b.getWidth() + ", " + color(b.getLineColor()) + ", "
					+ b.isDrawStands() + ", " + b.getStandsLevel() + ", " + segments(b) + ")";
		}
		return null;
	}

	/**
	 * Adds the traffic lights of the agent type that control lines of the road network: each made
	 * with its lines' signals in each phase and the code it runs when its phase changes, and added
	 * to the network.
	 */
	private void trafficLights(OMRoadNetwork network) {
		for (OMTrafficLight light : ModelUtilities.getParentAoc(network).getTrafficLights()) {
			List<String> lines = new ArrayList<>(), signals = new ArrayList<>(), durations = new ArrayList<>();
			OMRoadNetwork lightNetwork = light.getRoadNetwork();
			for (int i = 0; i < light.getLines().size(); i++) {
				OMAbstractModelElement line = (OMAbstractModelElement) light.getLines().get(i);
				lines.add(line.getName());
				signals.add("{ " + light.getStates().get(i).stream().map(state -> "TrafficLightSignal.SIGNAL_" + state)
						.collect(Collectors.joining(", ")) + " }");
				if (lightNetwork == null && line instanceof OMRoadStopline stop) {
					lightNetwork = (OMRoadNetwork) stop.getRoad().getParent();
				}
			}
			if (lightNetwork != network) {
				continue;
			}
			light.getDurations().forEach(d -> durations.add("(" + d.getCode() + ")"));
			String name = light.getName(), action = light.getOnPhaseChangeAction() == null ? null : light.getOnPhaseChangeAction().getCode();
			fields.add("TrafficLight<?> " + name);
			creation.append("\t\t").append(name).append(" = new TrafficLight<>(new ")
					.append(light.getType() == TrafficLightType.JUNCTION_DIRECTION_LINES ? "RoadLanesConnector" : "StopLine<?>")
					.append("[] { ").append(String.join(", ", lines)).append(" }, new double[] { ").append(String.join(", ", durations))
					.append(" }, new TrafficLightSignal[][] { ").append(String.join(", ", signals)).append(" })")
					.append(blank(action) ? "" : " {\n\t\t\t@Override\n\t\t\tpublic void onPhaseChanged(int phaseIndex) {\n\t\t\t\t"
							+ action + "\n\t\t\t}\n\t\t}")
					.append(";\n\t\t").append(network.getName()).append(".add(").append(name).append(");\n");
		}
	}

	/**
	 * Adds, for a conveyor spur, the ports paired with it at which the conveyors that begin or end
	 * there do so (each conveyor, added to the network after, adds its port); for a lift, those of
	 * its conveyors.
	 */
	private void ports(OMAbstractModelElement e) {
		if (e instanceof OMConveyorSpur spur) {
			spur.getIncomingConnections().forEach(c -> port(spur.getName(), (OMConveyor) c, true, spur.getName()));
			spur.getOutgoingConnections().forEach(c -> port(spur.getName(), (OMConveyor) c, false, spur.getName()));
		} else if (e instanceof OMLift lift) {
			liftPorts(lift);
		}
	}

	/**
	 * Adds, for a lift, the ports at which the conveyors that begin or end there do so, each paired
	 * with the port of the lift's side that the conveyor's end is nearest, in the conveyor's
	 * network.
	 */
	private void liftPorts(OMLift lift) {
		for (boolean incoming : new boolean[] { true, false }) {
			for (IConnection c : incoming ? lift.getIncomingConnections() : lift.getOutgoingConnections()) {
				if (c instanceof OMConveyor conveyor) {
					OMPoint end = conveyor.getPointList().get(incoming ? conveyor.getPointList().size() - 1 : 0);
					double dx = conveyor.getX() + end.preciseX() - lift.getX(), dy = conveyor.getY() + end.preciseY() - lift.getY();
					double a = Math.toRadians(lift.getRotation()), x = dx * Math.cos(a) + dy * Math.sin(a), y = dy * Math.cos(a) - dx * Math.sin(a);
					String side = Math.abs(x) / OMConverter.getValueInMeters(lift.getWidth()) > Math.abs(y)
							/ OMConverter.getValueInMeters(lift.getDepth()) ? x > 0 ? "east" : "west" : y > 0 ? "south" : "north";
					String port = port(lift.getName(), conveyor, incoming, lift.getName() + "." + side + "Port");
					creation.append("\t\t").append(conveyor.getParent().getName()).append(".add(").append(port).append(");\n");
				}
			}
		}
	}

	/**
	 * Adds a port at the end of the conveyor (its end if it comes in, else its beginning) paired
	 * with the given one.
	 *
	 * @return the name of the port
	 */
	private String port(String owner, OMConveyor conveyor, boolean incoming, String paired) {
		String port = "_" + owner + "_" + conveyor.getName() + "_port_xjal";
		creation.append("\t\tConveyorPortImpl ").append(port).append(" = new ConveyorPortImpl(this, ").append(DRAW)
				.append(", true, new PathEnd<>(").append(conveyor.getName()).append(", PathEndType.").append(incoming ? "END" : "BEGIN")
				.append("));\n\t\t").append(port).append(".setPairedPort(").append(paired).append(");\n");
		return port;
	}

	/**
	 * Adds the field and the creation of an embedded object's presentation, which draws the
	 * presentation of its agent (a population's group, one for each of its agents) at its x, y, z
	 * and rotation; an agent in this agent's space is drawn where it stands in the space (on a GIS
	 * map at its latitude and longitude), as the engine places it.
	 *
	 * @return the name of the presentation, or null for one of an object left out of the build
	 */
	private String agentPresentation(OMEmbeddedObjectPresentation presentation) {
		OMEmbeddedObject object = presentation.getOwner();
		if (object == null || object.isExcludeFromBuild()) {
			return null;
		}
		String name = presentation.getName();
		String shape = "new ShapeEmbeddedObjectPresentation(" + owner + ".this, " + DRAW + ", true, " + presentation.getX() + ", "
				+ presentation.getY() + ", " + presentation.getZ() + ", " + Math.toRadians(presentation.getRotation()) + ", false, "
				+ (presentation.getScaleType() != EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY);
		if (object.isReplicatedFlag()) {
			fields.add("ShapeAgentPopulationGroup " + name);
			creation.append("\t\t").append(name).append(" = new ShapeAgentPopulationGroup(this, ").append(DRAW).append(", true, ")
					.append(object.getName()).append(") {\n\t\t\t@Override\n\t\t\tpublic ShapeEmbeddedObjectPresentation ")
					.append("createShapeWithStaticProperties_xjal(Agent _agent_xjal, int _index_xjal) {\n\t\t\t\treturn ").append(shape)
					.append(", _agent_xjal);\n\t\t\t}\n\t\t};\n");
		} else {
			fields.add("ShapeEmbeddedObjectPresentation " + name);
			creation.append("\t\t").append(name).append(" = ").append(shape).append(", null);\n");
			links.append(" ").append(name).append(".setEmbeddedObject_xjal(").append(object.getName()).append(");");
		}
		return name;
	}

	/**
	 * Adds the field and the creation of a shape (a group with its shapes); a shape with dynamic
	 * properties or an action on click calls the agent's methods that give them.
	 *
	 * @return the name of the shape, or null for a shape of a kind not generated
	 */
	private String shape(OMAbstractShape shape) {
		String name = shape.getName(), type, arguments;
		// the arguments of a group, a curve and a picture are whole, the others' follow the draw mode and interactivity
		boolean whole = shape instanceof OMGroup || shape instanceof OMCurve;
		List<String[]> dynamic = new ArrayList<>();
		dynamic.add(new String[] { "setVisible", "VisibleCode", shape.getVisibleCode() });
		dynamic.add(new String[] { "setX", "XCode", shape.getXCode() });
		dynamic.add(new String[] { "setY", "YCode", shape.getYCode() });
		if (shape instanceof OMAbstractLineStyledShape lined) {
			dynamic.add(new String[] { shape instanceof OMLine ? "setColor" : "setLineColor", "LineColorCode", lined.getLineColorCode() });
		}
		if (shape instanceof IFillable fillable) {
			dynamic.add(new String[] { "setFillColor", "FillColorCode", fillable.getFillColorCode() });
		}
		if (shape instanceof IRotationCode rotatable) {
			dynamic.add(new String[] { "setRotation", "RotationCode", rotatable.getRotationCode() });
		}
		if (shape instanceof OMRectangle r) {
			type = "ShapeRectangle";
			arguments = shape.getX() + ", " + shape.getY() + ", " + r.getZ() + ", " + Math.toRadians(r.getRotation()) + ", "
					+ color(r.getLineColor()) + ", " + color(r.getFillColor()) + ", " + r.getWidth() + ", " + r.getHeight() + ", "
					+ r.getZHeight() + ", " + r.getLineWidth() + ", " + lineStyle(r.getLineStyle());
			dynamic.add(new String[] { "setWidth", "WidthCode", r.getWidthCode() });
			dynamic.add(new String[] { "setHeight", "HeightCode", r.getHeightCode() });
			if (r instanceof OMRoundRectangle rounded) {
				// the engine's rounded rectangle is made flat (in the 2D draw mode, at no z), with its corner radius
				type = "ShapeRoundedRectangle";
				whole = true;
				arguments = "true, " + shape.getX() + ", " + shape.getY() + ", " + Math.toRadians(r.getRotation()) + ", "
						+ color(r.getLineColor()) + ", " + color(r.getFillColor()) + ", " + r.getWidth() + ", " + r.getHeight() + ", "
						+ rounded.getArcRadius() + ", " + r.getLineWidth() + ", " + lineStyle(r.getLineStyle());
				dynamic.add(new String[] { "setRadius", "RadiusCode", rounded.getRadiusCode() });
			}
		} else if (shape instanceof OMOval o) {
			type = "ShapeOval";
			arguments = shape.getX() + ", " + shape.getY() + ", " + o.getZ() + ", " + Math.toRadians(o.getRotation()) + ", "
					+ color(o.getLineColor()) + ", " + color(o.getFillColor()) + ", " + o.getRadiusX() + ", " + o.getRadiusY() + ", "
					+ o.getZHeight() + ", " + o.getLineWidth() + ", " + lineStyle(o.getLineStyle());
			dynamic.add(new String[] { "setRadiusX", "RadiusXCode", o.getRadiusXCode() });
			dynamic.add(new String[] { "setRadiusY", "RadiusYCode", o.getRadiusYCode() });
		} else if (shape instanceof OMArc a) {
			type = "ShapeArc";
			arguments = shape.getX() + ", " + shape.getY() + ", " + a.getZ() + ", " + Math.toRadians(a.getRotation()) + ", "
					+ color(a.getLineColor()) + ", " + color(a.getFillColor()) + ", " + a.getRadiusX() + ", " + a.getRadiusY() + ", 0, "
					+ a.getDZ() + ", " + Math.toRadians(a.getStartAngle()) + ", " + Math.toRadians(a.getAngle()) + ", " + a.getZHeight()
					+ ", " + lineStyle(a.getLineStyle());
			dynamic.add(new String[] { "setRadiusX", "RadiusXCode", a.getRadiusXCode() });
			dynamic.add(new String[] { "setRadiusY", "RadiusYCode", a.getRadiusYCode() });
		} else if (shape instanceof OMLine l) {
			type = "ShapeLine";
			arguments = shape.getX() + ", " + shape.getY() + ", " + l.getZ() + ", " + color(l.getLineColor()) + ", " + l.getDX() + ", "
					+ l.getDY() + ", " + l.getDZ() + ", " + l.getLineWidth() + ", " + l.getZHeight() + ", " + lineStyle(l.getLineStyle());
		} else if (shape instanceof OMCurve c) {
			type = "ShapeCurve";
			arguments = "true, " + shape.getX() + ", " + shape.getY() + ", " + color(c.getLineColor()) + ", " + color(c.getFillColor()) + ", "
					+ c.getPointList().size() + ", " + c.isControlPoints() + ", " + coordinates(c, OMPoint::preciseX) + ", "
					+ coordinates(c, OMPoint::preciseY) + ", " + c.isClosed() + ", " + c.getLineWidth() + ", " + lineStyle(c.getLineStyle());
		} else if (shape instanceof OMPolyline p) {
			type = "ShapePolyLine";
			arguments = shape.getX() + ", " + shape.getY() + ", " + p.getZ() + ", " + color(p.getLineColor()) + ", "
					+ color(p.getFillColor()) + ", " + p.getPointList().size() + ", " + coordinates(p, OMPoint::preciseX) + ", "
					+ coordinates(p, OMPoint::preciseY) + ", " + coordinates(p, point -> point instanceof OMPoint3D spatial ? spatial.getZ() : 0) + ", " + p.isClosed() + ", " + p.getZHeight()
					+ ", " + p.getLineWidth() + ", " + lineStyle(p.getLineStyle());
		} else if (shape instanceof OMText t) {
			type = "ShapeText";
			OMFont font = t.getFont();
			arguments = shape.getX() + ", " + shape.getY() + ", " + t.getZ() + ", " + Math.toRadians(t.getRotation()) + ", "
					+ color(t.getColor()) + ", \"" + escape(t.getText()) + "\", new java.awt.Font(\""
					+ (font == null ? "SansSerif" : font.getName()) + "\", " + (font == null ? 0 : font.getStyle()) + ", "
					+ (font == null ? 10 : font.getSize()) + "), TextAlignment.ALIGNMENT_"
					+ (t.getAlignment() == null ? AlignmentEnum.LEFT : t.getAlignment()).name();
			dynamic.add(new String[] { "setColor", "ColorCode", t.getColorCode() });
			dynamic.add(new String[] { "setText", "TextCode", t.getTextCode() });
		} else if (shape instanceof OMGroup g) {
			type = "ShapeGroup";
			List<String> children = elements(g.getChildren());
			arguments = "this, " + DRAW + ", true, " + shape.getX() + ", " + shape.getY() + ", " + g.getZ() + ", "
					+ Math.toRadians(g.getRotation()) + (children.isEmpty() ? "" : ", " + String.join(", ", children));
		} else {
			String[] picture = picture(shape, dynamic);
			if (picture == null) {
				return null;
			}
			type = picture[0];
			arguments = picture[1];
			whole = true;
		}
		dynamic.removeIf(d -> d[2] == null || d[2].isBlank());
		String click = shape.getOnClickCode();
		boolean clickable = click != null && !click.isBlank();
		fields.add(type + " " + name);
		creation.append("\t\t").append(name).append(" = new ").append(type).append("(")
				.append(whole ? "" : DRAW + ", true, ").append(arguments).append(")");
		if (!dynamic.isEmpty() || clickable) {
			creation.append(" {\n");
			if (!dynamic.isEmpty()) {
				updates(shape, name, type, dynamic);
			}
			if (clickable) {
				creation.append("\t\t\t@Override\n\t\t\tpublic boolean onClick(double clickx, double clicky) {\n\t\t\t\treturn ")
						.append(owner).append(".this.onClick_").append(name).append("_xjal(clickx, clicky);\n\t\t\t}\n");
				methods.add(() -> {
					out.line("\tprivate boolean onClick_" + name + "_xjal(double clickx, double clicky) {");
					out.field(shape, "OnClickCode", click);
					out.line("\t\treturn false;");
					out.line("\t}");
					out.line("");
				});
			}
			creation.append("\t\t}");
		}
		creation.append(";\n");
		return name;
	}

	/**
	 * Gives the class and arguments of a picture: an image (its files, copied beside the model's
	 * classes, shown by the index its code gives), a canvas, a CAD drawing (its visible layers,
	 * drawn from the files the build makes of it and copies there) or a 3D object (its file,
	 * copied there too, with the bounds of the image the build renders of it); adds their dynamic
	 * size and image index.
	 *
	 * @return the class and arguments, or null for a shape of a kind not generated
	 */
	private String[] picture(OMAbstractShape shape, List<String[]> dynamic) {
		String folder = "\"/" + shape.getModel().getJavaPackageName().replace('.', '/') + "/\"";
		if (shape instanceof OMAbstractImage image) {
			dynamic.add(new String[] { "setWidth", "WidthCode", image.getWidthCode() });
			dynamic.add(new String[] { "setHeight", "HeightCode", image.getHeightCode() });
		}
		if (shape instanceof OMImage image) {
			dynamic.add(new String[] { "setIndex", "ImageIndexExpression", image.getImageIndexExpression() });
			return new String[] { "ShapeImage", "this, " + DRAW + ", true, " + shape.getX() + ", " + shape.getY() + ", " + image.getZ()
					+ ", " + Math.toRadians(image.getRotation()) + ", " + image.getWidth() + ", " + image.getHeight() + ", " + folder + ", "
					+ items(image.getImageResourceRefs().stream().map(OMResourceReference::getFileName).toArray(String[]::new)) };
		} else if (shape instanceof OMCADDrawing cad) {
			List<OMCADLayer> layers = cad.getLayers().stream().filter(OMCADLayer::isVisible).toList();
			return new String[] { "ShapeCAD", "this, true, " + shape.getX() + ", " + shape.getY() + ", " + cad.getWidth() + ", "
					+ cad.getHeight() + ", null, \"" + escape(cad.getFileName()) + "\", 0, " + color(cad.getFillColor()) + ", "
					+ items(layers.stream().map(OMCADLayer::getName).toArray(String[]::new)) + ", new java.awt.Color[] { "
					+ layers.stream().map(l -> color(l.getColor())).collect(Collectors.joining(", ")) + " }" };
		} else if (shape instanceof OMCanvas canvas) {
			return new String[] { "ShapeCanvas", "true, " + shape.getX() + ", " + shape.getY() + ", " + Math.toRadians(canvas.getRotation())
					+ ", " + canvas.getWidth() + ", " + canvas.getHeight() };
		} else if (shape instanceof OMObject3D object) {
			PreprocessedObject3D image = context.getPreprocessedObject3D(object);
			dynamic.add(new String[] { "setScale", "ScaleCode", object.getScaleCode() });
			return new String[] { "Shape3DObject", "this, " + DRAW + ", true, " + shape.getX() + ", " + shape.getY() + ", "
					+ object.getZ() + ", " + Math.toRadians(object.getRotation()) + ", " + object.getScale() + ", " + object.isAutoScale()
					+ ", " + folder + ", \"" + escape(object.getFileName()) + "\", Object3DAxisOrder.OBJECT_3D_"
					+ (object.getAxisOrder() == null ? AxisOrderEnum.YZX_AXIS_ORDER : object.getAxisOrder()).name()
					+ ", Object3DInternalLighting.OBJECT_3D_INTERNAL_LIGHTING_"
					+ (object.getInternalLighting() == null ? InternalLightingEnum.OFF : object.getInternalLighting()).name() + ", "
					+ object.isIgnoreSceneLights() + ", " + image.x + ", " + image.y + ", " + image.width + ", " + image.height + ", "
					+ (ModelUtilities.isUserDefinedColors(object) ? object.getId() + "L" : "null") + ", true" };
		}
		return null;
	}

	/**
	 * Adds the field and the creation of a 3D window (with the camera it shows), a camera or a
	 * light. The last two are no elements of a level: the agent names its cameras for the engine,
	 * and its cameras and lights are items of its presentation.
	 *
	 * @return the name of a 3D window, or null
	 */
	private String view(OMAbstractModelElement e) {
		String name = e.getName();
		if (e instanceof OMWindow3D window) {
			fields.add("ShapeWindow3D " + name);
			creation.append("\t\t").append(name).append(" = new ShapeWindow3D(this, true, ").append(window.getX()).append(", ")
					.append(window.getY()).append(", ").append(window.getWidth()).append(", ").append(window.getHeight())
					.append(", ShapeWindow3D.NAVIGATION_").append(switch (window.getNavigationType() == null ? NavigationTypeEnum.full
							: window.getNavigationType()) {
					case limitedToZAboveZero -> "LIMITED_TO_Z_ABOVE_ZERO";
					case rotationOnly -> "ROTATION_ONLY";
					case none -> "NONE";
					default -> "FULL";
					}).append(", ").append(window.getFarClippingDistance() > 0 ? window.getFarClippingDistance() : 2000).append(");\n");
			if (window.getCamera() != null) {
				windowCameras.add("\t\t" + name + ".setCamera(" + window.getCamera().getName() + ", " + window.isFollowCamera() + ");");
			}
			return name;
		} else if (e instanceof OMCamera3D camera) {
			fields.add("Camera3D " + name);
			cameras.add(name);
			items3D.add(name);
			creation.append("\t\t").append(name).append(" = new Camera3D(null, \"").append(name).append("\", ").append(camera.getX())
					.append(", ").append(camera.getY()).append(", ").append(camera.getZ()).append(", ").append(camera.getRotationX())
					.append(", ").append(camera.getRotationZ()).append(");\n");
		} else if (e instanceof OMLight3D light) {
			String colors = color(light.getAmbientColor()) + ", " + color(light.getDiffuseColor()) + ", " + color(light.getSpecularColor());
			String at = light.getX() + ", " + light.getY() + ", " + light.getZ(), angles = light.getAngleX() + ", " + light.getAngleZ();
			String attenuation = light.getConstantValue() + ", " + light.getLinearValue() + ", " + light.getQuadraticValue();
			String diffuse = color(light.getDiffuseColor());
			String create = switch (light.getPredefinedType() == null ? LightPredefinedTypeEnum.CUSTOM : light.getPredefinedType()) {
			case STREET_LIGHT -> "Light3D.StreetLight(" + diffuse + ", " + at + ", true, false)";
			case CAR_HEADLIGHT -> "Light3D.CarHeadlight(" + diffuse + ", " + at + ", true, false)";
			case DAYLIGHT -> "Light3D.Daylight(" + diffuse + ", true, false)";
			case MOONLIGHT -> "Light3D.Moonlight(" + diffuse + ", true, false)";
			default -> switch (light.getLightType() == null ? LightTypeEnum.point : light.getLightType()) {
				case ambient -> "Light3DAmbient(true, " + diffuse + ", " + color(light.getSpecularColor()) + ", "
						+ color(light.getAmbientColor()) + ", false)";
				case directional -> "Light3DDirectional(true, " + angles + ", " + colors + ", false)";
				case spot -> "Light3DSpot(true, " + at + ", " + angles + ", " + light.getCutOffAngle() + ", " + light.getDropOffRate()
						+ ", " + attenuation + ", " + colors + ", false)";
				default -> "Light3DPoint(true, " + at + ", " + attenuation + ", " + colors + ", false)";
				};
			};
			fields.add("Light3D " + name);
			items3D.add(name);
			creation.append("\t\t").append(name).append(" = new ").append(create).append(";\n");
		}
		return null;
	}

	/**
	 * @return the shapes, charts, controls and 3D items that the agent type holds in no level (the
	 *         editor puts them there while the agent type has no current level): its presentation's
	 *         own elements
	 */
	private static List<OMAbstractModelElement> own(OMActiveObjectClass aoc) {
		return aoc.getChildren().stream().filter(e -> e instanceof OMAbstractShape || e instanceof OMAbstractChart || e instanceof OMControl)
				.map(e -> e).collect(Collectors.toList());
	}

	/**
	 * Writes the agent type's view areas, each made with the agent, and names them for the engine.
	 */
	private void viewAreas(OMActiveObjectClass aoc) {
		List<String> names = new ArrayList<>();
		for (OMAbstractModelElement e : aoc.getChildren()) {
			if (e instanceof OMViewArea area) {
				out.line("\tpublic ViewArea " + area.getName() + " = new ViewArea(this, "
						+ (blank(area.getTitle()) ? "null" : "\"" + escape(area.getTitle()) + "\"") + ", " + area.getX() + ", " + area.getY()
						+ ", " + area.getWidth() + ", " + area.getHeight() + ");");
				names.add(area.getName());
			}
		}
		out.line("");
		named("ViewArea", "getViewAreas", names);
	}

	/**
	 * Writes the agent's hook that names its elements of an engine class (view areas, cameras) for
	 * the engine: each by its name in the agent type.
	 */
	private void named(String type, String hook, List<String> names) {
		if (names.isEmpty()) {
			return;
		}
		out.line("\t@Override");
		out.line("\tpublic int " + hook + "(Map<String, " + type + "> _map_xjal) {");
		names.forEach(n -> out.line("\t\t_map_xjal.put(\"" + n + "\", " + n + ");"));
		out.line("\t\treturn " + names.size() + ";");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Adds the override of a shape's (or control's) update of its dynamic properties, which calls
	 * the agent's method that sets each property (setter, code property, code) to its code's value.
	 */
	private void updates(OMAbstractModelElement e, String name, String type, List<String[]> dynamic) {
		creation.append("\t\t\t@Override\n\t\t\tpublic void updateDynamicProperties() {\n\t\t\t\t").append(owner)
				.append(".this.update_").append(name).append("_xjal(this);\n\t\t\t\tsuper.updateDynamicProperties();\n\t\t\t}\n");
		methods.add(() -> {
			out.line("\tprivate void update_" + name + "_xjal(" + type + " self) {");
			for (String[] d : dynamic) {
				out.text("\t\tself." + d[0] + "(");
				out.expression(e, d[1], d[2], "");
				out.line(");");
			}
			out.line("\t}");
			out.line("");
		});
	}

	/**
	 * Adds the field and the creation of a time plot (its data sets add the value of each expression
	 * at the time of an update), a bar chart (a bar an expression) or a pie chart (a slice an
	 * expression); an automatically updated chart is updated from its first occurrence on, every
	 * recurrence.
	 *
	 * @return the name of the chart, or null for a chart of a kind not generated
	 */
	private String chart(OMAbstractChart chart) {
		String name = chart.getName();
		OMChartArea area = chart.getChartArea();
		double areaWidth = area.getWidth() > 0 ? area.getWidth() : chart.getWidth(), areaHeight = area.getHeight() > 0 ? area.getHeight()
				: chart.getHeight();
		String frame = "this, true, " + chart.getX() + ", " + chart.getY() + ", " + chart.getWidth() + ", " + chart.getHeight() + ", "
				+ paint(chart.getBackgroundColor(), "WHITE") + ", " + paint(chart.getBorderColor(), "BLACK") + ", " + area.getXOffset()
				+ ", " + area.getYOffset() + ", " + areaWidth + ", " + areaHeight + ", " + paint(area.getBackgroundColor(), "WHITE") + ", "
				+ paint(area.getBorderColor(), "BLACK") + ", java.awt.Color.BLACK, 30, Chart."
				+ (chart.isShowLegend() ? "SOUTH" : "NONE") + ", ";
		String grid = "Chart.GRID_DEFAULT, " + paint(area.getGridColor(), "GRAY") + ", java.awt.Color.BLACK, ";
		List<String> items = new ArrayList<>();
		if (chart instanceof OMTimePlot plot) {
			fields.add("TimePlot " + name);
			String window = blank(plot.getTimeWindowExpression()) ? "100" : plot.getTimeWindowExpression();
			if (plot.getTimeWindowUnits() != null && plot.getTimeWindowUnits() != TimeoutUnitEnum.MODEL_TIME_UNIT) {
				window = "toModelTime(" + window + ", TimeUnits." + plot.getTimeWindowUnits().name() + ")";
			}
			boolean fixed = plot.getVerScaleType() == ScaleTypeEnum.FIXED;
			creation.append("\t\t").append(name).append(" = new TimePlot(").append(frame).append(window)
					.append(", Chart.WINDOW_MOVES_WITH_TIME, null, Chart.SCALE_").append(fixed ? "FIXED, " : "AUTO, ")
					.append(fixed ? plot.getVerScaleFromExpression() + ", " + plot.getVerScaleToExpression() : "0, 0")
					.append(", Chart.GRID_DEFAULT, ").append(grid).append("null, null, null);\n");
			for (OMPlotExpression item : shown(plot.getDatasetExpressions())) {
				String data = dataSet(name, items, item, plot.getSamplesToKeep(), "time()");
				creation.append("\t\t").append(name).append(".addDataSet(").append(data).append(", \"").append(escape(item.getTitle()))
						.append("\", ").append(paint(item.getColor(), "BLUE")).append(", true, Chart.INTERPOLATION_LINEAR, ")
						.append(item.getLineWidth() > 0 ? item.getLineWidth() : 1).append(", Chart.POINT_")
						.append(item.getPointStyle() == null ? "NONE" : item.getPointStyle().name()).append(");\n");
				items.add(item.getTitle());
			}
		} else if (chart instanceof OMBarChart bars) {
			fields.add("BarChart " + name);
			boolean fixed = bars.getScaleType() == ScaleTypeEnum.FIXED;
			creation.append("\t\t").append(name).append(" = new BarChart(").append(frame).append("Chart.NORTH, Chart.SCALE_")
					.append(fixed ? "FIXED, " + bars.getScaleFromExpression() + ", " + bars.getScaleToExpression() : "AUTO, 0, 0")
					.append(", 0.8, ").append(grid).append("null, null, null);\n");
			dataItems(name, bars.getDataItems(), items);
		} else if (chart instanceof OMPieChart pie) {
			fields.add("PieChart " + name);
			creation.append("\t\t").append(name).append(" = new PieChart(this, true, ").append(chart.getX()).append(", ")
					.append(chart.getY()).append(", ").append(chart.getWidth()).append(", ").append(chart.getHeight()).append(", ")
					.append(paint(chart.getBackgroundColor(), "WHITE")).append(", ").append(paint(chart.getBorderColor(), "BLACK"))
					.append(", ").append(area.getXOffset()).append(", ").append(area.getYOffset()).append(", ")
					.append(chart.getWidth() - area.getXOffset() - areaWidth).append(", ")
					.append(chart.getHeight() - area.getYOffset() - areaHeight).append(", java.awt.Color.BLACK, ")
					.append(paint(area.getGridColor(), "GRAY")).append(", 10, Chart.").append(chart.isShowLegend() ? "SOUTH" : "NONE")
					.append(", null, null, null);\n");
			dataItems(name, pie.getDataItems(), items);
		} else if (!analysisChart(chart, frame, grid, items)) {
			return null;
		}
		if (chart.isAutoUpdate()) {
			OMRecurringEventProperties update = chart.getUpdateTimeProperties();
			starts.append(" new DynamicEvent(this, ").append(AgentTypeGenerator.modelTime(update.getOccurrenceTimeCode()))
					.append(") { @Override public void execute() { super.execute(); updateChart_xjal(").append(name).append(", ")
					.append(AgentTypeGenerator.modelTime(update.getRecurrenceCode())).append("); } };");
		}
		return name;
	}

	/**
	 * Adds the field and the creation of a plot (its data sets, or new ones that add the horizontal
	 * and vertical values of an item at each update), a histogram or 2D histogram (of the agent's
	 * histogram data the items name), a stack chart (a stack an expression), a time stack chart or
	 * a time colour chart (a data set an item, coloured by the chart's colour mappings).
	 *
	 * @return whether the chart is of one of these kinds
	 */
	private boolean analysisChart(OMAbstractChart chart, String frame, String grid, List<String> items) {
		String name = chart.getName();
		OMChartArea area = chart.getChartArea();
		String create = "\t\t" + name + " = new ";
		if (chart instanceof OMPlot plot) {
			fields.add("Plot " + name);
			creation.append(create).append("Plot(").append(frame).append(scale(plot.getHorScaleType(), plot.getHorScaleFromExpression(),
					plot.getHorScaleToExpression())).append(", ").append(scale(plot.getVerScaleType(), plot.getVerScaleFromExpression(),
							plot.getVerScaleToExpression())).append(", Chart.GRID_DEFAULT, ").append(grid).append("null, null, null);\n");
			for (OMPlotExpression item : shown(plot.getDatasetExpressions())) {
				String x = item.isUseValueExpression() ? value(name + "_" + items.size() + "_x", item, "HorizontalAxisValueExpression",
						item.getHorizontalAxisValueExpression()) : null;
				creation.append("\t\t").append(name).append(".addDataSet(").append(dataSet(name, items, item, plot.getSamplesToKeep(), x))
						.append(", \"").append(escape(item.getTitle())).append("\", ").append(paint(item.getColor(), "BLUE")).append(", ")
						.append(item.isDrawLine()).append(", Chart.INTERPOLATION_")
						.append(item.getInterpolation() == InterpolationEnum.STEP ? "STEP" : "LINEAR").append(", ")
						.append(item.getLineWidth() > 0 ? item.getLineWidth() : 1).append(", Chart.POINT_")
						.append(item.getPointStyle() == null ? "NONE" : item.getPointStyle().name()).append(");\n");
				items.add(item.getTitle());
			}
		} else if (chart instanceof OMHistogram histogram) {
			fields.add("Histogram " + name);
			creation.append(create).append("Histogram(").append(frame).append("Chart.GRID_DEFAULT, ").append(grid)
					.append(histogram.isShowPDF()).append(", ").append(histogram.isShowCDF()).append(", ").append(histogram.isShowMean())
					.append(", ").append(barWidth(histogram.getBars())).append(", null, null, null);\n");
			for (OMHistogramExpression item : shown(histogram.getHistogramDataExpressions())) {
				creation.append("\t\t").append(name).append(".addHistogram(").append(item.getExpression()).append(", \"")
						.append(escape(item.getTitle())).append("\", ").append(paint(item.getColorLowPercent(), "GRAY")).append(", ")
						.append(paint(item.getColorHighPercent(), "GRAY")).append(", ").append(paint(item.getColorPDF(), "BLUE")).append(", ")
						.append(paint(item.getColorCDF(), "RED")).append(", ").append(item.getLineWidth() > 0 ? item.getLineWidth() : 1)
						.append("f, ").append(paint(item.getColorMean(), "BLACK")).append(");\n");
				items.add(item.getTitle());
			}
		} else if (chart instanceof OMHistogram2D histogram) {
			fields.add("Histogram2D " + name);
			creation.append(create).append("Histogram2D(").append(frame).append("Chart.GRID_DEFAULT, ").append(grid)
					.append(histogram.getShowType() != ShowTypeEnum.SHOW_BINS).append(", null, null, null);\n");
			for (OMColoredExpression item : shown(histogram.getHistogramDataExpressions())) {
				creation.append("\t\t").append(name).append(".addHistogram2D(").append(item.getExpression()).append(", \"")
						.append(escape(item.getTitle())).append("\", ").append(paint(item.getColor(), "BLUE")).append(");\n");
				items.add(item.getTitle());
			}
		} else if (chart instanceof OMStackChart stack) {
			fields.add("StackChart " + name);
			DirectionEnum direction = stack.getBars() == null || stack.getBars().getDirection() == null ? DirectionEnum.UP
					: stack.getBars().getDirection();
			creation.append(create).append("StackChart(").append(frame).append("Chart.").append(switch (direction) {
			case RIGHT -> "EAST";
			case DOWN -> "SOUTH";
			case LEFT -> "WEST";
			default -> "NORTH";
			}).append(", ").append(stack.getScaleType() == ScaleTypeEnum.FIXED ? "Chart.SCALE_FIXED, " + code(stack.getScaleToExpression(), "100")
					: stack.getScaleType() == ScaleTypeEnum.HUNDRED_PERCENTS ? "Chart.SCALE_100_PERCENT, 100" : "Chart.SCALE_AUTO, 0")
					.append(", ").append(barWidth(stack.getBars())).append(", ").append(grid).append("null, null, null);\n");
			dataItems(name, stack.getDataItems(), items);
		} else if (chart instanceof OMAbstractTimeChart time) {
			String window = blank(time.getTimeWindowExpression()) ? "100" : time.getTimeWindowExpression();
			if (chart.getTimeWindowUnits() != null && chart.getTimeWindowUnits() != TimeoutUnitEnum.MODEL_TIME_UNIT) {
				window = "toModelTime(" + window + ", TimeUnits." + chart.getTimeWindowUnits().name() + ")";
			}
			if (time instanceof OMTimeStackChart stack) {
				fields.add("TimeStackChart " + name);
				creation.append(create).append("TimeStackChart(").append(frame).append(window)
						.append(", Chart.WINDOW_MOVES_WITH_TIME, null, ").append(stack.getVerScaleType() == ScaleTypeEnum.FIXED
								? "Chart.SCALE_FIXED, " + code(stack.getVerScaleToExpression(), "100") : "Chart.SCALE_AUTO, 0")
						.append(", Chart.GRID_DEFAULT, ").append(grid).append("null, null, null);\n");
			} else if (time instanceof OMTimeColorChart colors) {
				List<String> mappings = new ArrayList<>();
				for (OMColorMapping m : colors.getColorConditionExpressions()) {
					mappings.add("new ColorMapping(\"" + escape(m.getTitle()) + "\", ColorMappingOperator."
							+ (m.getCompareType() == null ? DoubleCompareTypeEnum.EQUALS : m.getCompareType()).name() + ", "
							+ code(m.getExpression() == null ? null : m.getExpression().getCode(), "0") + ", " + paint(m.getColor(), "BLUE") + ")");
				}
				fields.add("TimeColorChart " + name);
				creation.append(create).append("TimeColorChart(").append(frame).append(window)
						.append(", Chart.WINDOW_MOVES_WITH_TIME, null, ").append(barWidth(colors.getBars())).append(", Chart.GRID_DEFAULT, ")
						.append(paint(area.getGridColor(), "GRAY")).append(", java.awt.Color.BLACK, null, null, ")
						.append(paint(colors.getDefaultColor(), "LIGHT_GRAY")).append(", new ColorMapping[] { ")
						.append(String.join(", ", mappings)).append(" });\n");
			} else {
				return false;
			}
			for (OMDataSequenceExpression item : shown(time.getDatasetExpressions())) {
				creation.append("\t\t").append(name).append(".addDataSet(").append(dataSet(name, items, item, time.getSamplesToKeep(), "time()"))
						.append(", \"").append(escape(item.getTitle())).append(time instanceof OMTimeStackChart ? "\", " + paint(item.getColor(), "BLUE") : "\"")
						.append(");\n");
				items.add(item.getTitle());
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * @return the code of a chart's data set: the data set its item names, or a new one of the
	 *         chart's samples that adds the horizontal value and the item's value at each update
	 */
	private String dataSet(String name, List<String> items, OMDataSequenceExpression item, long samples, String x) {
		return item.isUseValueExpression() ? "new DataSet(" + (samples > 0 ? (int) samples : 100) + ", new DataUpdater_xjal() {\n"
				+ "\t\t\t@Override\n\t\t\tpublic void update(BasicDataSet data) {\n\t\t\t\tdata.add(" + x + ", "
				+ value(name, items.size(), item, item.getValueExpression(), "double") + ");\n\t\t\t}\n\t\t})" : item.getExpression();
	}

	/**
	 * @return the items of a chart that show something: their own values, or the data set or
	 *         histogram data they name (a new chart's item names none)
	 */
	private static <T extends OMExpression> List<T> shown(List<T> items) {
		return items.stream().filter(i -> i instanceof OMDataSequenceExpression d && d.isUseValueExpression() || !blank(i.getExpression()))
				.collect(Collectors.toList());
	}

	private static String scale(ScaleTypeEnum type, String from, String to) {
		return type == ScaleTypeEnum.FIXED ? "Chart.SCALE_FIXED, " + code(from, "0") + ", " + code(to, "100") : "Chart.SCALE_AUTO, 0, 0";
	}

	private static double barWidth(OMBars bars) {
		return bars != null && bars.getRelativeWidth() > 0 ? bars.getRelativeWidth() : 0.8;
	}

	/**
	 * Adds to a bar or pie chart its data items, each taking the value of its expression when the
	 * chart updates.
	 */
	private void dataItems(String name, List<? extends OMDataItem> dataItems, List<String> items) {
		for (OMDataItem item : dataItems) {
			creation.append("\t\t").append(name).append(".addDataItem(new DataItem() {\n\t\t\t@Override\n\t\t\tpublic void update() {\n")
					.append("\t\t\t\tsetValue(").append(value(name, items.size(), item, item.getExpression(), "double"))
					.append(");\n\t\t\t}\n\t\t}, \"").append(escape(item.getTitle())).append("\", ")
					.append(paint(item.getColor(), "BLUE")).append(");\n");
			items.add(item.getTitle());
		}
	}

	/**
	 * Adds the agent's method that gives the value of an item of a chart or a control.
	 *
	 * @return the call of the method
	 */
	private String value(String chart, int index, OMAbstractModelElement item, String expression, String type) {
		return value(chart + "_" + index, item, "Item Expression", expression, type);
	}

	private String value(String key, OMAbstractModelElement item, String property, String expression) {
		return value(key, item, property, expression, "double");
	}

	private String value(String key, OMAbstractModelElement item, String property, String expression, String type) {
		String method = "value_" + key + "_xjal";
		methods.add(() -> {
			out.text("\tprivate " + type + " " + method + "() {\n\t\treturn ");
			out.expression(item, property, expression, "0");
			out.line(";");
			out.line("\t}");
			out.line("");
		});
		return owner + ".this." + method + "()";
	}

	/**
	 * Adds the field and the creation of a control (a button, slider, check box, edit box, combo box,
	 * list box, radio buttons or file chooser): a control linked to a variable starts at its value and sets it when
	 * the user changes the control, then runs the control's action, where <code>value</code> is the
	 * control's value. A progress bar takes its value (and whether it is determinate, and its text)
	 * from its code when the animation updates it.
	 *
	 * @return the name of the control, or null for a control of a kind not generated
	 */
	private String control(OMControl control) {
		String name = control.getName(), type, arguments, value = null, valueType = null, link = null, linkType = null;
		String bounds = "this, true, " + control.getX() + ", " + control.getY() + ", " + control.getWidth() + ", " + control.getHeight();
		if (control instanceof OMProgressBar bar) {
			List<String[]> dynamic = new ArrayList<>();
			dynamic.add(new String[] { "setValue", "ValueCode", bar.getValueCode() });
			dynamic.add(new String[] { "setDeterminate", "DeterminateCode", bar.getDeterminateCode() });
			dynamic.add(new String[] { "setProgressString", "ProgressStringCode", bar.isShowProgressString() ? bar.getProgressStringCode() : null });
			dynamic.removeIf(d -> blank(d[2]));
			fields.add("ShapeProgressBar " + name);
			creation.append("\t\t").append(name).append(" = new ShapeProgressBar(").append(bounds).append(", ").append(bar.isVertical())
					.append(", ").append(code(bar.getMinValue(), "0")).append(", ").append(code(bar.getMaxValue(), "100")).append(")");
			if (!dynamic.isEmpty()) {
				creation.append(" {\n");
				updates(bar, name, "ShapeProgressBar", dynamic);
				creation.append("\t\t}");
			}
			creation.append(";\n");
			return name;
		}
		if (control instanceof IVariableLinkable linkable && linkable.isLinkTo() && linkable.getLink() != null) {
			link = linkable.getLink().getCompoundName();
			OMVariable variable = linkable.getLink().getVariable();
			linkType = variable instanceof OMParameter p ? p.getType() : variable instanceof OMPlainVariable v ? v.getType() : "double";
		}
		if (control instanceof OMButton button) {
			type = "ShapeButton";
			arguments = bounds + ", " + paint(button.getTextColor(), "BLACK") + ", " + control.isEnabled() + ", " + font(button.getFont())
					+ ", \"" + escape(button.getLabelText()) + "\"";
		} else if (control instanceof OMSlider slider) {
			type = "ShapeSlider";
			boolean integer = "int".equals(linkType);
			arguments = bounds + ", " + control.isEnabled() + ", " + slider.isVertical() + ", " + code(slider.getMinValue(), "0") + ", "
					+ code(slider.getMaxValue(), "100") + ", " + code(slider.getStep(), "0") + ", ShapeControl." + (integer ? "TYPE_INT" : "TYPE_DOUBLE");
			valueType = integer ? "int" : "double";
			value = integer ? "self.getIntValue()" : "self.getValue()";
		} else if (control instanceof OMCheckBox box) {
			type = "ShapeCheckBox";
			arguments = bounds + ", " + paint(box.getTextColor(), "BLACK") + ", " + control.isEnabled() + ", " + font(box.getFont()) + ", \""
					+ escape(box.getLabelText()) + "\"";
			valueType = "boolean";
			value = "self.isSelected()";
		} else if (control instanceof OMEditBox edit) {
			type = "ShapeTextField";
			String kind = "int".equals(linkType) ? "INT" : "double".equals(linkType) ? "DOUBLE" : "STRING";
			arguments = bounds + ", " + paint(edit.getTextColor(), "BLACK") + ", " + paint(edit.getFillColor(), "WHITE") + ", "
					+ control.isEnabled() + ", " + font(edit.getFont()) + ", ShapeControl.TYPE_" + kind + ", "
					+ code(edit.getMinValue(), "Double.NEGATIVE_INFINITY") + ", " + code(edit.getMaxValue(), "Double.POSITIVE_INFINITY");
			valueType = kind.equals("INT") ? "int" : kind.equals("DOUBLE") ? "double" : "String";
			value = kind.equals("INT") ? "self.getIntValue()" : kind.equals("DOUBLE") ? "self.getDoubleValue()" : "self.getText()";
		} else if (control instanceof OMComboBox box) {
			type = "ShapeComboBox";
			String kind = "int".equals(linkType) ? "INT" : "double".equals(linkType) ? "DOUBLE" : "STRING";
			arguments = bounds + ", " + paint(box.getTextColor(), "BLACK") + ", " + paint(box.getFillColor(), "WHITE") + ", "
					+ control.isEnabled() + ", " + font(box.getFont()) + ", " + items(box.getValues()) + ", " + box.isEditable()
					+ ", ShapeControl.TYPE_" + kind;
			valueType = kind.equals("INT") ? "int" : kind.equals("DOUBLE") ? "double" : "String";
			value = kind.equals("INT") ? "self.getIntValue()" : kind.equals("DOUBLE") ? "self.getDoubleValue()" : "self.getValue()";
		} else if (control instanceof OMListBox list) {
			type = "ShapeListBox";
			arguments = bounds + ", " + paint(list.getTextColor(), "BLACK") + ", " + paint(list.getFillColor(), "WHITE") + ", "
					+ control.isEnabled() + ", " + font(list.getFont()) + ", " + items(list.getValues()) + ", " + list.isMultipleSelection();
			valueType = "String";
			value = "self.getValue()";
		} else if (control instanceof OMRadioButtons radio) {
			type = "ShapeRadioButtonGroup";
			arguments = bounds + ", " + paint(radio.getTextColor(), "BLACK") + ", " + control.isEnabled() + ", " + font(radio.getFont())
					+ ", " + radio.isVertical() + ", " + items(radio.getValues());
			valueType = "int";
			value = "self.getValue()";
		} else if (control instanceof OMFileChooser chooser) {
			type = "ShapeFileChooser";
			arguments = bounds + ", " + paint(chooser.getTextColor(), "BLACK") + ", " + paint(chooser.getFillColor(), "WHITE") + ", "
					+ control.isEnabled() + ", " + font(chooser.getFont()) + ", \"" + escape(chooser.getTitle()) + "\", ShapeFileChooser.TYPE_"
					+ (chooser.getType() == FileChooserTypeEnum.DOWNLOAD ? "DOWNLOAD" : "UPLOAD") + ", \"" + escape(chooser.getFilters())
					+ "\", " + (blank(chooser.getFileName()) ? "null" : "\"" + escape(chooser.getFileName()) + "\"");
			valueType = "String";
			value = "self.getValue()";
		} else {
			return null;
		}
		fields.add(type + " " + name);
		creation.append("\t\t").append(name).append(" = new ").append(type).append("(").append(arguments).append(") {\n")
				.append("\t\t\t@Override\n\t\t\tpublic void action() {\n\t\t\t\t").append(owner).append(".this.action_")
				.append(name).append("_xjal(this);\n\t\t\t}\n\t\t};\n");
		String initial = link != null ? link : control instanceof IDefaultValueCode d && !blank(d.getDefaultValueCode()) ? d.getDefaultValueCode() : null;
		if (initial != null && value != null) {
			String setter = control instanceof OMCheckBox ? "setSelected" : control instanceof OMEditBox ? "setText" : "setValue";
			creation.append("\t\t").append(name).append(".").append(setter).append("(").append(initial).append(");\n");
		}
		String declaration = value == null ? null : valueType + " value = " + value + ";", assignment = link == null ? null : link + " = value;";
		methods.add(() -> {
			out.line("\tprivate void action_" + name + "_xjal(" + type + " self) {");
			if (declaration != null) {
				out.line("\t\t" + declaration);
			}
			if (assignment != null) {
				out.line("\t\t" + assignment);
			}
			out.field(control, "ActionCode", control.getActionCode());
			out.line("\t}");
			out.line("");
		});
		return name;
	}

	/**
	 * @return the code of an array of a coordinate of the line's points; a line drawn in the
	 *         editor holds plane points
	 */
	private static String coordinates(OMPolyline line, ToDoubleFunction<OMPoint> coordinate) {
		List<String> values = new ArrayList<>();
		for (Object point : (Iterable<?>) line.getPointList()) {
			values.add(String.valueOf(coordinate.applyAsDouble((OMPoint) point)));
		}
		return "new double[] { " + String.join(", ", values) + " }";
	}

	private static String items(String[] values) {
		List<String> items = new ArrayList<>();
		for (String v : values == null ? new String[0] : values) {
			items.add("\"" + escape(v) + "\"");
		}
		return "new String[] { " + String.join(", ", items) + " }";
	}

	private static String code(String code, String empty) {
		return blank(code) ? empty : "(" + code + ")";
	}

	private static boolean blank(String code) {
		return code == null || code.isBlank();
	}

	private static String font(OMFont font) {
		return font == null ? "new java.awt.Font(\"SansSerif\", 0, 11)"
				: "new java.awt.Font(\"" + font.getName() + "\", " + font.getStyle() + ", " + font.getSize() + ")";
	}

	/**
	 * @return the code of a colour given as ARGB, or of the named colour for none
	 */
	private static String paint(Integer argb, String otherwise) {
		return argb == null ? "java.awt.Color." + otherwise : color(argb);
	}

	static String lineStyle(EnumLineStyle style) {
		return "LineStyle.LINE_STYLE_" + (style == null ? EnumLineStyle.SOLID : style).name();
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private static String rectangle(OMAbstractRectangleMarkup r) {
		return r.getX() + ", " + r.getY() + ", " + r.getZ() + ", " + r.getWidth() + ", " + r.getHeight() + ", "
				+ Math.toRadians(r.getRotation());
	}

	/**
	 * @return the code of the segments of a path or wall, read from the element descriptors
	 */
	private static String segments(OMAbstractModelElement e) {
		return "convertMarkupSegmentDescriptors_xjal(getElementProperty(\"" + e.getName() + "\", \"segments\"))";
	}

	/**
	 * @return the end of a path: the node there, or null
	 */
	private static String node(Object end) {
		return end instanceof OMPointNode || end instanceof OMRectangleNode<?> || end instanceof OMPolygonNode<?>
				|| end instanceof OMAbstractConveyorNode && !(end instanceof OMConveyorSpur)
				? ((OMAbstractModelElement) end).getName() : "null";
	}

	private static String roadLine(RoadLineStyleEnum style) {
		return "RoadLineStyle.ROAD_LINE_" + (style == null ? RoadLineStyleEnum.SINGLE : style).name();
	}

	private static String pathType(OMPath path) {
		return switch (path.getPathType() == null ? com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum.line
				: path.getPathType()) {
		case dashedLine -> "DASHEDLINE";
		case road -> "ROAD";
		case railroad -> "RAILROAD";
		case conveyor -> "CONVEYOR";
		default -> "LINE";
		};
	}

	private static String filling(OMAbstractWall wall) {
		return "WallFillingType.WALL_FILL_" + (wall.getFillingType() == WallFillingTypeEnum.SOLID_FILL ? "SOLID"
				: wall.getFillingType() == WallFillingTypeEnum.HATCHED_AREA ? "HATCHING" : "NONE");
	}

	/**
	 * @return the length in pixels at the scale of the element's agent type
	 */
	private static double px(OMAbstractModelElement e, IUnitValue<Double, LengthUnits> length) {
		return ScaleUtilities.toPixels(e, length);
	}

	/**
	 * @return the code of a colour given as ARGB, or null for none
	 */
	static String color(Integer argb) {
		return argb == null ? "null" : String.format("new java.awt.Color(0x%08X, true)", argb);
	}
}
