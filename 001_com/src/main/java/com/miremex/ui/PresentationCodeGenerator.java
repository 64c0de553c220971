package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.OMFont;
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
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMPolyline;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Generates the presentation of an agent type as the engine draws and uses it: its scale (pixels a
 * metre) and its levels, each with the space markup it holds: networks of point and rectangular
 * nodes and the paths between them, and walls (polylines, rectangles). Paths and polyline walls take
 * their segments from the element descriptors stored with the class. The agent creates its levels
 * when it is created; agents move along the networks' paths.
 */
class PresentationCodeGenerator {

	private static final String DRAW = "ShapeDrawMode.SHAPE_DRAW_2D3D";

	private final if_ out;

	/** The agent type's name, the fields and creation of its levels' elements, and the methods of their dynamic properties. */
	private String owner;
	private List<String> fields;
	private StringBuilder creation;
	private List<Runnable> methods;

	PresentationCodeGenerator(if_ out) {
		this.out = out;
	}

	/**
	 * @return the statement that creates the agent's levels when it is created, or none
	 */
	String creation(OMActiveObjectClass aoc) {
		return aoc.getLevels().isEmpty() ? "" : " createPresentation_xjal();";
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
		ordered.sort(Comparator.comparing(e -> e instanceof OMPath));
		for (OMAbstractModelElement e : ordered) {
			String name = element(e);
			if (name != null) {
				names.add(name);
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
			List<String> elements = elements(network.getChildren());
			fields.add("Network " + name);
			creation.append("\t\t").append(name).append(" = new Network(this, \"").append(name).append("\");\n");
			if (!elements.isEmpty()) {
				creation.append("\t\t").append(name).append(".addAll(").append(String.join(", ", elements)).append(");\n");
			}
			return name;
		} else if (e instanceof OMAbstractShape shape) {
			return shape(shape);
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
				creation.append("\t\t\t@Override\n\t\t\tpublic void updateDynamicProperties() {\n\t\t\t\t").append(owner)
						.append(".this.update_").append(name).append("_xjal(this);\n\t\t\t\tsuper.updateDynamicProperties();\n\t\t\t}\n");
				methods.add(() -> {
					out.line("\tprivate void update_" + name + "_xjal(" + type + " self) {");
					for (String[] d : dynamic) {
						out.text("\t\tself." + d[0] + "(");
						out.expression(shape, d[1], d[2], "");
						out.line(");");
					}
					out.line("\t}");
					out.line("");
				});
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

	private static String lineStyle(EnumLineStyle style) {
		return "LineStyle.LINE_STYLE_" + (style == null ? EnumLineStyle.SOLID : style).name();
	}

	private static String escape(String text) {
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
