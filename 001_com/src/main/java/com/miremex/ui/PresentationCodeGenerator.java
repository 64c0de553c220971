package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.OMFont;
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
import com.miremex.objectmodel.elements.graphical.controls.IDefaultValueCode;
import com.miremex.objectmodel.elements.graphical.controls.IVariableLinkable;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMCheckBox;
import com.miremex.objectmodel.elements.graphical.controls.OMComboBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMRadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.OMRectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailwaySwitchType;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMArc;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.preview3d.dto.generated.OMConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates the presentation of an agent type as the engine draws and uses it: its scale (pixels a
 * metre) and its levels, each with the space markup it holds: networks of point and rectangular
 * nodes and the paths between them, conveyor networks, road networks (roads with their stop lines,
 * intersections with their lane connectors), rail yards (tracks and switches), and walls (polylines,
 * rectangles). Paths, conveyors, roads, tracks and polyline walls take their segments from the
 * element descriptors stored with the class. The agent creates its levels when it is created;
 * agents move along the networks' paths and the library blocks move them along conveyors, roads
 * and tracks.
 */
class PresentationCodeGenerator {

	private static final String DRAW = "ShapeDrawMode.SHAPE_DRAW_2D3D";

	private final ad out;

	/** The agent type's name, the fields and creation of its levels' elements, and the methods of their dynamic properties. */
	private String owner;
	private List<String> fields;
	private StringBuilder creation;
	private List<Runnable> methods;
	private StringBuilder starts;

	PresentationCodeGenerator(ad out) {
		this.out = out;
	}

	/**
	 * @return the statement that creates the agent's levels when it is created, or none
	 */
	String creation(OMActiveObjectClass aoc) {
		return aoc.getLevels().isEmpty() ? "" : " createPresentation_xjal();";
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
	void write(OMActiveObjectClass aoc) {
		starts = new StringBuilder();
		if (ScaleUtilities.getScale(aoc) != null) {
			out.line("\tprivate static final Scale scale_xjal = new Scale(" + ScaleUtilities.toPixels(aoc, 1, LengthUnits.METER) + ");");
			out.line("");
			out.line("\t@Override");
			out.line("\tpublic Scale getScale() {");
			out.line("\t\treturn scale_xjal;");
			out.line("\t}");
			out.line("");
		}
		if (aoc.getLevels().isEmpty()) {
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
		List<String> levels = new ArrayList<>();
		for (OMLevel level : aoc.getLevels()) {
			List<String> elements = elements(level.getChildren());
			fields.add("Level " + level.getName());
			creation.append("\t\t").append(level.getName()).append(" = new Level(this, \"").append(level.getName()).append("\", ")
					.append(DRAW).append(", ").append(level.getZ()).append(", true, true);\n");
			if (!elements.isEmpty()) {
				creation.append("\t\t").append(level.getName()).append(".addAll(").append(String.join(", ", elements)).append(");\n");
			}
			creation.append("\t\t").append(level.getName()).append(".initialize();\n");
			levels.add(level.getName());
		}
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
		out.text(creation.toString());
		out.line("\t\tlevels_xjal = new Level[] { " + String.join(", ", levels) + " };");
		out.line("\t\tpresentation_xjal = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, (Object[]) levels_xjal);");
		out.line("\t}");
		out.line("");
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
		ordered.sort(Comparator.comparing(e -> e instanceof OMRoadJunction || e instanceof OMRailroadSwitch ? 2
				: e instanceof OMPath || e instanceof OMConveyor || e instanceof OMRoad ? 1 : 0));
		for (OMAbstractModelElement e : ordered) {
			String name = element(e);
			if (name != null) {
				names.add(name);
			}
			if (e instanceof OMRoad road) {
				names.addAll(elements(road.getStopLines()));
			}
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
							? "ARRANGED" : "RANDOM") + ", new PathEnd[0])";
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
				connectors.append(", new RoadLanesConnector(").append(((OMRoad) c.getSource()).getName()).append(", ")
						.append(c.getSourceLane()).append(", ").append(((OMRoad) c.getTarget()).getName()).append(", ")
						.append(c.getTargetLane()).append(")");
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
		} else {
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
		OMLibraryElementController controller = markup.getLibraryController();
		if (controller == null || controller.getAocReference() == null) {
			return "com.miremex.engine.markup.material_handling." + factory + ".create(com.miremex.engine.markup.material_handling."
					+ descriptorInterface + ".class)";
		}
		String name = markup.getName(), descriptor = "_" + name + "_descriptor_xjal";
		creation.append("\t\t").append(ad.type(controller)).append(" ").append(descriptor).append(" = instantiate_").append(name)
				.append("_xjal();\n\t\tsetupParameters_").append(name).append("_xjal(").append(descriptor).append(", null);\n");
		methods.add(() -> out.factory(controller, name, ""));
		return descriptor;
	}

	/**
	 * Adds the field and the creation of a shape (a group with its shapes); a shape with dynamic
	 * properties or an action on click calls the agent's methods that give them.
	 *
	 * @return the name of the shape, or null for a shape of a kind not generated
	 */
	private String shape(OMAbstractShape shape) {
		String name = shape.getName(), type, arguments;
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
		} else if (shape instanceof OMPolyline p) {
			type = "ShapePolyLine";
			StringBuilder xs = new StringBuilder(), ys = new StringBuilder(), zs = new StringBuilder();
			for (OMPoint3D point : p.getPointList()) {
				xs.append(xs.length() == 0 ? "" : ", ").append(point.getX());
				ys.append(ys.length() == 0 ? "" : ", ").append(point.getY());
				zs.append(zs.length() == 0 ? "" : ", ").append(point.getZ());
			}
			arguments = shape.getX() + ", " + shape.getY() + ", " + p.getZ() + ", " + color(p.getLineColor()) + ", "
					+ color(p.getFillColor()) + ", " + p.getPointList().size() + ", new double[] { " + xs + " }, new double[] { " + ys
					+ " }, new double[] { " + zs + " }, " + p.isClosed() + ", " + p.getZHeight() + ", " + p.getLineWidth() + ", "
					+ lineStyle(p.getLineStyle());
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
			return null;
		}
		dynamic.removeIf(d -> d[2] == null || d[2].isBlank());
		String click = shape.getOnClickCode();
		boolean clickable = click != null && !click.isBlank();
		fields.add(type + " " + name);
		creation.append("\t\t").append(name).append(" = new ").append(type).append("(")
				.append(type.equals("ShapeGroup") ? "" : DRAW + ", true, ").append(arguments).append(")");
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
			for (OMPlotExpression item : plot.getDatasetExpressions()) {
				String data = dataSet(name, items, item, plot.getSamplesToKeep(), "time()");
				creation.append("\t\t").append(name).append(".addDataSet(").append(data).append(", \"").append(escape(item.getTitle()))
						.append("\", ").append(paint(item.getColor(), "BLUE")).append(", true, Chart.INTERPOLATION_LINEAR, ")
						.append(item.getLineWidth() > 0 ? item.getLineWidth() : 1).append(", Chart.POINT_NONE);\n");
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
			starts.append(" new DynamicEvent(this, ").append(ad.modelTime(update.getOccurrenceTimeCode()))
					.append(") { @Override public void execute() { super.execute(); updateChart_xjal(").append(name).append(", ")
					.append(ad.modelTime(update.getRecurrenceCode())).append("); } };");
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
			for (OMPlotExpression item : plot.getDatasetExpressions()) {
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
			for (OMHistogramExpression item : histogram.getHistogramDataExpressions()) {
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
			for (OMColoredExpression item : histogram.getHistogramDataExpressions()) {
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
			for (OMDataSequenceExpression item : time.getDatasetExpressions()) {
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
		return value(chart + "_" + index, item, "Expression", expression, type);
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
	 * list box or radio buttons): a control linked to a variable starts at its value and sets it when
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
		return end instanceof OMPointNode || end instanceof OMRectangleNode<?> || end instanceof OMConveyorPointNode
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
	 * @return the code of a colour given as ARGB, or null for none
	 */
	static String color(Integer argb) {
		return argb == null ? "null" : String.format("new java.awt.Color(0x%08X, true)", argb);
	}
}
