/*
 * Builds an agent type holding a dashed rectangle and a three-vertex wall, starts a preview server
 * on its converted DTOs, and reads the server's updates back as JSON to find the commands that
 * create each shape. Helpers pull attribute values out of a command's parallel att and val arrays
 * and pick the last creating command for a tag. Further tests check enum conversion between editor
 * and engine, constant-expression parsing and segment descriptor generation.
 */
package com.miremex.preview3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.codegen.ElementDescriptorsGenerator;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.preview3d.dto.ex.OMConverterEx;
import com.miremex.preview3d.server.ServerImpl;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The 3D preview of an agent type: its elements converted to DTOs, the preview's scene built from
 * them and its frames written as the preview server's frame requests answer them (JSON); then the
 * rules the converters rest on.
 */
class AgentPreviewTest {

	/**
	 * Shared by every test; it both serializes server objects and parses the text back.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Model model = new Model("Shop");
	private final ActiveObjectClass main = new ActiveObjectClass("Main");
	private final Rectangle box = new Rectangle("box");
	private final Wall wall = new Wall("wall");
	/**
	 * Ids that the server's element-selection callback receives, in the order received.
	 */
	private final List<Long> selected = new ArrayList<>();

	/**
	 * The rectangle sits at 10,20 with size 30 by 40; the wall runs from 0,0 to 100,0 to 100,50.
	 */
	AgentPreviewTest() {
		model.addModelElement(main);
		box.setX(10);
		box.setY(20);
		box.setWidth(30);
		box.setHeight(40);
		box.setLineStyle(EnumLineStyle.DASHED);
		main.addModelElement(box);
		GPointList3D points = new GPointList3D();
		vertex(points, 0, 0, 0);
		vertex(points, 100, 0, 0);
		vertex(points, 100, 50, 0);
		wall.setPointList(points);
		main.addModelElement(wall);
	}

	/** Adds a vertex with its incoming and outgoing control points at it, as the editor does. */
	private static void vertex(GPointList3D points, double x, double y, double z) {
		// Three equal points per vertex, so the wall's three vertices make a list of nine points.
		for (int i = 0; i < 3; i++) {
			points.addPoint(x, y, z);
		}
	}

	/**
	 * Each call converts Main afresh and starts a new server, which each test disposes in finally.
	 */
	private ServerImpl start() {
		OMConverterEx converter = new OMConverterEx();
		ServerImpl.PreviewLaunchConfiguration configuration = new ServerImpl.PreviewLaunchConfiguration();
		configuration.modelName = model.getName();
		configuration.agentName = main.getName();
		// The subclass records each selected id, so a test can compare the ids with element ids.
		return new ServerImpl(converter.convertAOC(main), converter.getCache(), configuration) {
			@Override
			public void onElementSelected(long id, boolean value) {
				selected.add(id);
			}
		};
	}

	/** The commands of the frames of an update, in turn, as JSON read back. */
	private static List<JsonNode> commands(ServerImpl server, boolean full) throws Exception {
		List<JsonNode> result = new ArrayList<>();
		// Writing the update to a string and parsing it again checks the JSON form, not the Java
		// objects; the commands of all frames are flattened in frame order.
		for (JsonNode frame : MAPPER.readTree(MAPPER.writeValueAsString(server.getUpdate(full))).get("frames")) {
			frame.get("commands").forEach(result::add);
		}
		return result;
	}

	private static String value(JsonNode command, String attribute) {
		// att holds attribute names and val holds the values at the same indexes; a missing
		// attribute gives null.
		for (int i = 0; i < command.get("att").size(); i++) {
			if (command.get("att").get(i).asText().equals(attribute)) {
				return command.get("val").get(i).asText();
			}
		}
		return null;
	}

	private static JsonNode created(List<JsonNode> commands, String tag) {
		// Keeps the last matching create command, since a later frame may create the same shape
		// again with a new id; if none matches, the test fails and the message lists the commands.
		return commands.stream().filter(c -> c.get("cmd").asText().equals("C") && tag.equals(value(c, "tag")))
				.reduce((first, second) -> second).orElseThrow(() -> new AssertionError("no " + tag + " in " + commands));
	}

	@Test
	void anAgentTypesShapesAndMarkupAreServedInItsFrames() throws Exception {
		ServerImpl server = start();
		try {
			assertEquals("Main", MAPPER.readTree(MAPPER.writeValueAsString(server.getConfiguration())).get("agentName").asText());
			List<JsonNode> commands = commands(server, true);
			JsonNode rect = created(commands, "rect");
			assertEquals("10", value(rect, "x"));
			assertEquals("20", value(rect, "y"));
			assertEquals("30", value(rect, "width"));
			assertEquals("40", value(rect, "height"));
			// The rectangle is sent with the 3D draw mode.
			assertEquals("SHAPE_DRAW_3D", value(rect, "draw-mode"));
			JsonNode wallPath = created(commands, "MarkupPathWall");
			// Nine points give only three path points, one per vertex; strip drops any spaces
			// around the path text.
			assertEquals("M0 0 L 100 0 L 100 50", value(wallPath, "d").strip());
		} finally {
			server.dispose();
		}
	}

	@Test
	void aShapePickedInThePreviewIsTranslatedToItsElement() throws Exception {
		ServerImpl server = start();
		try {
			// frames are made ahead and handed out in turn, and a full frame numbers the shapes anew:
			// the rectangle's id is the one of the last frame that created it
			String rectId = created(commands(server, true), "rect").get("id").asText();
			// Three non-full updates follow; any rect creation in them replaces the id taken from
			// the full update.
			for (int i = 0; i < 3; i++) {
				for (JsonNode command : commands(server, false)) {
					if (command.get("cmd").asText().equals("C") && "rect".equals(value(command, "tag"))) {
						rectId = command.get("id").asText();
					}
				}
			}
			// The rect's preview id comes back as the box's element id, and id 0 is passed on as
			// 0.
			server.executeUserAction(Long.parseLong(rectId), "selectobject,true");
			server.executeUserAction(0, "selectobject,true");
			assertEquals(List.of(box.getId(), 0L), selected);
		} finally {
			server.dispose();
		}
	}

	@Test
	void editorConstantsBecomeTheEnginesAndOnesItLacksAreRefused() {
		assertEquals(LineStyle.LINE_STYLE_DASHED, OM2SvgUtilities.convertEnum(EnumLineStyle.DASHED, LineStyle.class));
		// Names need not match: PUSH_BACK becomes RACK_TYPE_LIFO_FLOW.
		assertEquals(RackType.RACK_TYPE_LIFO_FLOW, OM2SvgUtilities.convertEnum(RackTypeEnum.PUSH_BACK, RackType.class));
		// CUSTOM has no engine counterpart, so the call throws.
		assertThrows(IllegalArgumentException.class, () -> OM2SvgUtilities.convertEnum(RackTypeEnum.CUSTOM, RackType.class));
	}

	@Test
	void codeValuesAreComputedWhereTheyAreConstantAndElseGiveTheDefault() {
		// Java precedence and remainder sign apply: 2 * (3 + 4) = 14, -1 % 2 = -1, and 14 - (-1) =
		// 15.
		assertEquals(15, OM2SvgUtilities.parseValue("2 * (3 + 4) - -1 % 2"));
		// Scientific notation is read: -1.5 × 10³ = -1500.
		assertEquals(-1500, OM2SvgUtilities.parseValue("-1.5e3"));
		// Blank text, a name that is not constant and an unclosed parenthesis all give the default
		// 7.
		assertEquals(7, OM2SvgUtilities.parseValue(" ", 7));
		assertEquals(7, OM2SvgUtilities.parseValue("speed * 2", 7));
		assertEquals(7, OM2SvgUtilities.parseValue("(1 + 2", 7));
		// A trailing d, as in a Java double literal, still counts as numeric.
		assertTrue(OM2SvgUtilities.isNumeric("90d"));
	}

	@Test
	void segmentsLieAtThePointsHeightsAndAClosedOutlineReturnsToItsStart() {
		GPointList3D points = new GPointList3D();
		vertex(points, 0, 0, 0);
		vertex(points, 10, 0, 5);
		vertex(points, 10, 10, 5);
		// Three vertices give two open segments; with offsets 100, 200 and 1, the first segment
		// ends at x 10 + 100 = 110 and z 5 + 1 = 6.
		MarkupSegmentDescriptor[] open = ElementDescriptorsGenerator.generateSegmentDescriptors(100, 200, 1,
				SegmentModelImpl.segmentsOf(points), points, false, true);
		assertEquals(2, open.length);
		assertEquals(110, open[0].ex);
		assertEquals(6, open[0].ez);
		// Closed adds a third segment back to the first point; with the last flag false, the
		// second segment's end z is 0 although its point's z is 5.
		MarkupSegmentDescriptor[] closed = ElementDescriptorsGenerator.generateSegmentDescriptors(0, 0, 0,
				SegmentModelImpl.segmentsOf(points), points, true, false);
		assertEquals(3, closed.length);
		assertEquals(0, closed[2].ex);
		assertEquals(0, closed[2].ey);
		assertEquals(0, closed[1].ez);
	}
}
