/*
 * Checks that shapes, groups, view areas, 3D and map elements written by PresentationGenerator in
 * alp mode read back as the same kinds with the same properties. Each test fills the per-instance
 * agent, writes it with write() and parses the result with read(), which runs the
 * presentable-element reader and then the area reader into one list in written order. Further
 * tests fix writer rules: empty codes are left out, a null colour is written as an empty element,
 * no Areas section appears without a view area, an empty agent type gives an empty Presentation
 * section, and an element no writer handles fails with its class name.
 */
package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Pixel;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * An agent type's presentation written into the model file and read back as the reader reads an
 * agent type's Presentation and Areas sections; then the rules the writer rests on.
 */
class PresentationGeneratorTest {

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so every test
	 * starts with an empty agent.
	 */
	private final ActiveObjectClass agent = new ActiveObjectClass("Main");

	private String write() {
		PresentationGenerator generator = PresentationGenerator.create("\n");
		// Alp mode is switched on through the field before writing; all tests here rely on output
		// written in that mode.
		generator.alpMode = true;
		return generator.processPresentableElements(agent);
	}

	/** The agent type's elements as the reader gives them from the written sections. */
	private static List<AbstractModelElement> read(String sections) throws Exception {
		Element agentElement = new SAXBuilder()
				.build(new StringReader("<ActiveObjectClass>" + sections + "</ActiveObjectClass>")).getRootElement();
		List<AbstractModelElement> elements = new ArrayList<>();
		// No reference-resolving step runs here; the shapes tested carry no connections.
		ActiveObjectClassSerializationUtil.processPresentableElements(agentElement, elements, new HashMap<>(),
				new HashMap<>(), "Main", new AtomicBoolean(true), new ArrayList<>(), null, null);
		// Area elements are read by a separate call and appended to the same list after the
		// presentable elements, which is why the view area comes last.
		ActiveObjectClassSerializationUtil.processAreaElements(agentElement, elements);
		return elements;
	}

	/**
	 * Helper with a fixed width of 30 and a fractional height of 40.5, so non-integer values are
	 * checked too, plus set line and fill colours.
	 */
	private static Rectangle rectangle(String name, double x, double y) {
		Rectangle rectangle = new Rectangle(name);
		rectangle.setX(x);
		rectangle.setY(y);
		rectangle.setWidth(30);
		rectangle.setHeight(40.5);
		rectangle.setLineColor(0xFF0000FF);
		rectangle.setFillColor(0xFF00FF00);
		return rectangle;
	}

	@Test
	void agentTypePresentationReadsBackAsWritten() throws Exception {
		agent.addModelElement(rectangle("box", 10, 20));
		Oval oval = new Oval("ball");
		oval.setX(50);
		oval.setY(60);
		oval.setRadiusX(7);
		oval.setRadiusY(3.5);
		oval.setFillColor(0xFFFF0000);
		oval.setLineColor(0xFF0000FF);
		agent.addModelElement(oval);
		Line line = new Line("edge");
		line.setX(1);
		line.setY(2);
		// The negative DY checks that signs are kept.
		line.setDX(100);
		line.setDY(-25);
		line.setLineColor(0xFF123456);
		agent.addModelElement(line);
		Polyline path = new Polyline("path");
		GPointList3D points = new GPointList3D();
		points.addPoint(0, 0, 0);
		points.addPoint(40, 0, 0);
		points.addPoint(40, 30.5, 0);
		path.setPointList(points);
		path.setClosed(true);
		agent.addModelElement(path);
		Text label = new Text("title");
		label.setX(5);
		label.setY(6);
		// The text holds <, > and &, which must be escaped in the XML; otherwise SAX parsing in
		// read would fail or change the text.
		label.setText("Queue <1> & more");
		label.setColor(0xFF000080);
		// Name, size and style are compared separately after reading, the style as its plain
		// number.
		label.setFont(new Font("Dialog", 14, 1));
		agent.addModelElement(label);
		Group group = new Group("pair");
		group.setX(200);
		group.setY(300);
		group.addModelElement(rectangle("inner", 1, 2));
		Oval dot = new Oval("dot");
		dot.setRadiusX(2);
		dot.setRadiusY(2);
		group.addModelElement(dot);
		agent.addModelElement(group);
		ViewArea area = new ViewArea();
		area.setName("overview");
		area.setTitle("Overview");
		// A negative x checks that signs are kept for view areas too.
		area.setX(-10);
		area.setY(0);
		area.setWidth(800);
		area.setHeight(600);
		agent.addModelElement(area);

		List<AbstractModelElement> read = read(write());

		// Seven top-level elements: five shapes, the group and the view area; the group's two
		// children are not counted here.
		assertEquals(7, read.size());
		Rectangle box = assertInstanceOf(Rectangle.class, read.get(0));
		assertEquals("box", box.getName());
		assertEquals(agent.getAnimationLayerElements().get(0).getId(), box.getId());
		assertEquals(List.of(10.0, 20.0, 30.0, 40.5), List.of(box.getX(), box.getY(), box.getWidth(), box.getHeight()));
		assertEquals(0xFF0000FF, box.getLineColor());
		assertEquals(0xFF00FF00, box.getFillColor());
		Oval ball = assertInstanceOf(Oval.class, read.get(1));
		assertEquals(List.of("ball", 50.0, 60.0, 7.0, 3.5), List.of(ball.getName(), ball.getX(), ball.getY(), ball.getRadiusX(), ball.getRadiusY()));
		assertEquals(0xFFFF0000, ball.getFillColor());
		assertEquals(0xFF0000FF, ball.getLineColor());
		Line edge = assertInstanceOf(Line.class, read.get(2));
		assertEquals(List.of("edge", 1.0, 2.0, 100.0, -25.0), List.of(edge.getName(), edge.getX(), edge.getY(), edge.getDX(), edge.getDY()));
		assertEquals(0xFF123456, edge.getLineColor());
		Polyline readPath = assertInstanceOf(Polyline.class, read.get(3));
		List<List<Double>> readPoints = new ArrayList<>();
		// Points come back as plain objects and are cast to OMPoint2D; only x and y are compared,
		// as every z was 0.
		for (Object point : readPath.getPointList()) {
			readPoints.add(List.of(((OMPoint2D) point).getX(), ((OMPoint2D) point).getY()));
		}
		assertEquals(List.of(List.of(0.0, 0.0), List.of(40.0, 0.0), List.of(40.0, 30.5)), readPoints);
		assertTrue(readPath.isClosed());
		Text readLabel = assertInstanceOf(Text.class, read.get(4));
		assertEquals(List.of("title", 5.0, 6.0, "Queue <1> & more"), List.of(readLabel.getName(), readLabel.getX(), readLabel.getY(), readLabel.getText()));
		assertEquals(0xFF000080, readLabel.getColor());
		assertEquals(List.of("Dialog", 14, 1), List.of(readLabel.getFont().getName(), readLabel.getFont().getSize(), readLabel.getFont().getStyle()));
		Group pair = assertInstanceOf(Group.class, read.get(5));
		assertEquals(List.of("pair", 200.0, 300.0), List.of(pair.getName(), pair.getX(), pair.getY()));
		assertEquals(2, pair.getAnimationLayerElements().size());
		Rectangle inner = assertInstanceOf(Rectangle.class, pair.getAnimationLayerElements().get(0));
		assertEquals(List.of("inner", 1.0, 2.0, 30.0), List.of(inner.getName(), inner.getX(), inner.getY(), inner.getWidth()));
		assertEquals(2.0, assertInstanceOf(Oval.class, pair.getAnimationLayerElements().get(1)).getRadiusX());
		ViewArea readArea = assertInstanceOf(ViewArea.class, read.get(6));
		assertEquals(List.of("overview", "Overview", -10.0, 800.0, 600.0),
				List.of(readArea.getName(), readArea.getTitle(), readArea.getX(), readArea.getWidth(), readArea.getHeight()));
	}

	@Test
	void eachShapeKindReadsBackAsItsOwnKind() throws Exception {
		RoundRectangle rounded = new RoundRectangle("rounded");
		rounded.setArcRadius(4);
		agent.addModelElement(rounded);
		Curve curve = new Curve("curve");
		curve.setControlPoints(true);
		GPointList3D points = new GPointList3D();
		points.addPoint(0, 0, 0);
		points.addPoint(10, 5, 0);
		curve.setPointList(points);
		agent.addModelElement(curve);
		Arc arc = new Arc("arc");
		arc.setRadiusX(9);
		arc.setRadiusY(6);
		arc.setAngle(90);
		agent.addModelElement(arc);
		Canvas canvas = new Canvas();
		canvas.setWidth(64);
		agent.addModelElement(canvas);
		Image image = new Image();
		image.setHeight(48);
		agent.addModelElement(image);
		Object3D figure = new Object3D();
		figure.setZ(12);
		agent.addModelElement(figure);
		Light3D light = new Light3D();
		light.setCutOffAngle(30);
		light.setDropOffRate(2);
		agent.addModelElement(light);
		Camera3D camera = new Camera3D();
		camera.setRotationX(1.5f);
		agent.addModelElement(camera);
		EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
		presentation.setLatitude(52.5);
		agent.addModelElement(presentation);
		GISMap map = new GISMap();
		map.setScale(25000);
		agent.addModelElement(map);

		List<AbstractModelElement> read = read(write());

		// The read order follows the add order, so index i here is the i-th element added above.
		assertEquals(4.0, assertInstanceOf(RoundRectangle.class, read.get(0)).getArcRadius());
		Curve readCurve = assertInstanceOf(Curve.class, read.get(1));
		assertTrue(readCurve.isControlPoints());
		assertEquals(2, readCurve.getPointsCount());
		Arc readArc = assertInstanceOf(Arc.class, read.get(2));
		assertEquals(List.of(9.0, 6.0, 90.0), List.of(readArc.getRadiusX(), readArc.getRadiusY(), readArc.getAngle()));
		assertEquals(64.0, assertInstanceOf(Canvas.class, read.get(3)).getWidth());
		assertEquals(48.0, assertInstanceOf(Image.class, read.get(4)).getHeight());
		assertEquals(12.0, assertInstanceOf(Object3D.class, read.get(5)).getZ());
		Light3D readLight = assertInstanceOf(Light3D.class, read.get(6));
		assertEquals(List.of(30f, 2f), List.of(readLight.getCutOffAngle(), readLight.getDropOffRate()));
		assertEquals(1.5f, assertInstanceOf(Camera3D.class, read.get(7)).getRotationX());
		assertEquals(52.5, assertInstanceOf(EmbeddedObjectPresentation.class, read.get(8)).getLatitude());
		assertEquals(25000, assertInstanceOf(GISMap.class, read.get(9)).getScale());
	}

	@Test
	void codesAndColoursAreLeftOutWhenEmptyAndKeptWhenSet() throws Exception {
		Rectangle plain = rectangle("plain", 0, 0);
		plain.setLineColor(null);
		agent.addModelElement(plain);
		Rectangle moving = rectangle("moving", 0, 0);
		// The code contains <, * and &&, so it also checks escaping of code text.
		moving.setXCode("time() * 2 < 5 && true");
		agent.addModelElement(moving);

		String written = write();

		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
		// occurrences: "a<XCode>b" gives 2 pieces, 1 occurrence; exactly one means the rectangle
		// with no code wrote none.
		assertEquals(1, written.split("<XCode>", -1).length - 1);
		// A null line colour is written as an empty element and reads back null.
		assertTrue(written.contains("<LineColor/>"));
		// No view area was added, so no Areas section is written.
		assertFalse(written.contains("<Areas>"));
		List<AbstractModelElement> read = read(written);
		assertNull(((Rectangle) read.get(0)).getLineColor());
		assertEquals("time() * 2 < 5 && true", ((Rectangle) read.get(1)).getXCode());
	}

	@Test
	void groupsNestedInGroupsKeepTheirChildren() throws Exception {
		Group outer = new Group("outer");
		Group middle = new Group("middle");
		middle.addModelElement(rectangle("deep", 3, 4));
		outer.addModelElement(middle);
		agent.addModelElement(outer);

		List<AbstractModelElement> read = read(write());

		Group readOuter = (Group) read.get(0);
		Group readMiddle = assertInstanceOf(Group.class, readOuter.getAnimationLayerElements().get(0));
		assertEquals("middle", readMiddle.getName());
		assertEquals("deep", readMiddle.getAnimationLayerElements().get(0).getName());
	}

	@Test
	void anEmptyAgentTypeWritesAnEmptyPresentation() throws Exception {
		String written = write();

		// The exact text: a newline, then opening and closing tags each indented by three tabs and
		// followed by a newline.
		assertEquals("\n\t\t\t<Presentation>\n\t\t\t</Presentation>\n", written);
		assertTrue(read(written).isEmpty());
	}

	@Test
	void anElementThatNoWriterTakesFailsWithItsClassNamed() {
		agent.addModelElement(new Pixel());

		// this::write is passed as the Executable, so the failure is caught while the generator
		// processes the element.
		UnsupportedOperationException failure = assertThrows(UnsupportedOperationException.class, this::write);
		assertTrue(failure.getMessage().contains(Pixel.class.getName()));
	}
}
