package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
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
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the presentation of an agent type as the engine draws and uses it: its scale (pixels a
 * metre) and its levels, each with the space markup it holds: networks of point and rectangular
 * nodes and the paths between them, and walls (polylines, rectangles). Paths and polyline walls take
 * their segments from the element descriptors stored with the class. The agent creates its levels
 * when it is created; agents move along the networks' paths.
 */
class PresentationGenerator {

	private static final String DRAW = "ShapeDrawMode.SHAPE_DRAW_2D3D";

	private final if_ out;

	PresentationGenerator(if_ out) {
		this.out = out;
	}

	/**
	 * @return the statement that creates the agent's levels when it is created, or none
	 */
	String creation(OMActiveObjectClass aoc) {
		return aoc.getLevels().isEmpty() ? "" : " createLevels_xjal();";
	}

	/**
	 * Writes the agent type's scale, its levels with their elements, and their creation.
	 */
	void write(OMActiveObjectClass aoc) {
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
		List<String> fields = new ArrayList<>();
		StringBuilder creation = new StringBuilder();
		List<String> levels = new ArrayList<>();
		for (OMLevel level : aoc.getLevels()) {
			List<String> elements = new ArrayList<>();
			for (OMAbstractModelElement e : level.getChildren()) {
				String element = element(e, fields, creation);
				if (element != null) {
					elements.add(element);
				}
			}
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
		out.line("");
		out.line("\t@Override");
		out.line("\tpublic Level[] getLevels() {");
		out.line("\t\treturn levels_xjal;");
		out.line("\t}");
		out.line("");
		out.line("\tprivate void createLevels_xjal() {");
		out.text(creation.toString());
		out.line("\t\tlevels_xjal = new Level[] { " + String.join(", ", levels) + " };");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Adds the field and the creation of an element of a level (or a network) and its parts.
	 *
	 * @return the name of the element, or null for an element of a kind not generated
	 */
	private String element(OMAbstractModelElement e, List<String> fields, StringBuilder creation) {
		String name = e.getName(), create;
		if (e instanceof OMNetwork network) {
			List<String> elements = new ArrayList<>();
			List<OMPath> paths = new ArrayList<>();
			for (OMAbstractModelElement child : network.getChildren()) {
				if (child instanceof OMPath path) {
					paths.add(path);
				} else {
					String element = element(child, fields, creation);
					if (element != null) {
						elements.add(element);
					}
				}
			}
			for (OMPath path : paths) {
				elements.add(element(path, fields, creation));
			}
			fields.add("Network " + name);
			creation.append("\t\t").append(name).append(" = new Network(this, \"").append(name).append("\");\n");
			if (!elements.isEmpty()) {
				creation.append("\t\t").append(name).append(".addAll(").append(String.join(", ", elements)).append(");\n");
			}
			return name;
		} else if (e instanceof OMPointNode node) {
			fields.add("PointNode " + name);
			create = "new PointNode(this, " + DRAW + ", true, " + node.getX() + ", " + node.getY() + ", " + node.getZ() + ", "
					+ node.getRadius() + ", " + color(node.getColor()) + ")";
		} else if (e instanceof OMRectangleNode<?> node) {
			fields.add("RectangularNode<?> " + name);
			create = "new RectangularNode<>(this, " + DRAW + ", true, null, " + rectangle(node) + ", null, "
					+ color(node.getFillColor()) + ", " + color(node.getLineColor()) + ", " + node.getLineWidth() + ", "
					+ "LineStyle.LINE_STYLE_" + (node.getLineStyle() == null ? EnumLineStyle.SOLID : node.getLineStyle()).name()
					+ ", PositionChoiceMode.POSITION_CHOICE_" + (node.getAttractorsLayout() == AttractorsLayoutEnum.arranged
							? "ARRANGED" : "RANDOM") + ", new PathEnd[0])";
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
		return end instanceof OMPointNode || end instanceof OMRectangleNode<?> ? ((OMAbstractModelElement) end).getName() : "null";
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
