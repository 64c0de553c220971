/*
 * Round-trip tests for the presentation writer on space markup, controls, road networks and
 * charts. Each test builds an agent type in memory, writes its presentation with
 * PresentationGenerator, parses the text back with ActiveObjectClassSerializationUtil, and
 * compares the read elements with the originals by value and, for connections, by identity.
 * writeAndRead wraps the written sections in an ActiveObjectClass root so the reader sees them as
 * it would in a model file. It then runs the private reference-resolving step by reflection, so
 * sources, targets and junctions point at read objects. The format version is static state of the
 * util: it is set once before all tests, and the road test clears it briefly and restores it in a
 * finally block.
 */
package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.LabelsPositionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.references.VariableReference;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PresentationGeneratorMarkupTest {

	/**
	 * Runs once before any test in the class; every read below depends on this static version
	 * setting, because the util keeps it for all later calls.
	 */
	@BeforeAll
	static void currentVersion() {
		ActiveObjectClassSerializationUtil.setAlpVersion(ALPVersion.CURRENT_ALP_VERSION);
	}

	/**
	 * Writes the agent type's presentation, reads it back with the model reader and resolves the
	 * connections as the reader does for a whole agent type.
	 */
	private static List<AbstractModelElement> writeAndRead(ActiveObjectClass agent) throws Exception {
		// The generator returns only the presentation sections, not a whole document, so the next
		// line wraps them in an ActiveObjectClass root before SAX parsing.
		String text = PresentationGenerator.create("\n").processPresentableElements(agent);
		Element root = new SAXBuilder().build(new StringReader("<ActiveObjectClass>" + text + "</ActiveObjectClass>"))
				.getRootElement();
		List<AbstractModelElement> result = new ArrayList<>();
		List<Pair<Element, AbstractModelElement>> read = new ArrayList<>();
		// The maps and flag are fresh for each call, so no read state carries over between tests;
		// the read list collects each XML element with the object made from it, which the
		// reference step below consumes.
		ActiveObjectClassSerializationUtil.processPresentableElements(root, result, new HashMap<>(), new HashMap<>(),
				"model", new AtomicBoolean(true), read, null, null);
		// parseElementReferences is private and static, hence getDeclaredMethod, setAccessible and
		// invoke with a null target; the assertSame checks on sources, targets and junctions rely
		// on this step having linked the read objects.
		Method references = ActiveObjectClassSerializationUtil.class.getDeclaredMethod("parseElementReferences",
				Element.class, ActiveObjectClass.class, List.class);
		references.setAccessible(true);
		references.invoke(null, root, new ActiveObjectClass(), read);
		return result;
	}

	/**
	 * The point lists are different objects, so they are compared coordinate by coordinate with
	 * exact equality; the size check comes first so that get(i) on the actual list stays in range.
	 */
	private static void assertPoints(OMPointList<? extends OMPoint3D> expected, OMPointList<? extends OMPoint3D> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getX(), actual.get(i).getX());
			assertEquals(expected.get(i).getY(), actual.get(i).getY());
			assertEquals(expected.get(i).getZ(), actual.get(i).getZ());
		}
	}

	/**
	 * One agent type holds a level with nodes, a path and a wall, plus a button, a slider and a
	 * time plot, so several writers run in one pass.
	 */
	@Test
	void spaceMarkupAndControlsComeBackFromTheModelFile() throws Exception {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		Level level = new Level("level");
		level.setZ(30);
		PointNode start = new PointNode("start");
		start.setX(10);
		start.setRadius(7);
		PointNode end = new PointNode("end");
		end.setX(110);
		Path path = new Path("path");
		// The flat array holds x, y, z triples: three points (10,0,0), (60,20,0) and (110,0,5);
		// the non-zero z on the last point checks that z survives the round trip.
		path.setPointList(new GPointList3D(new double[] { 10, 0, 0, 60, 20, 0, 110, 0, 5 }));
		path.setSource(start);
		path.setTarget(end);
		path.setBidirectional(false);
		// Picks the last enum constant, and the later assertion compares against
		// path.getPathType() rather than a literal, so the test does not depend on any constant's
		// name.
		path.setPathType(PathTypeEnum.values()[PathTypeEnum.values().length - 1]);
		path.setLineColorCode("blue");
		Wall wall = new Wall("wall");
		wall.setPointList(new GPointList3D(new double[] { 0, 50, 0, 200, 50, 0, 200, 90, 0 }));
		wall.setClosed(true);
		level.addModelElement(start);
		level.addModelElement(end);
		level.addModelElement(path);
		level.addModelElement(wall);
		agent.addModelElement(level);
		Button button = new Button();
		button.setName("go");
		button.setX(300);
		button.setY(40);
		button.setWidth(80);
		button.setHeight(25);
		button.setLabelText("Go");
		button.setActionCode("start();");
		Slider slider = new Slider();
		slider.setName("speed");
		slider.setOrientation(OrientationEnum.VERTICAL);
		slider.setMinValue("0");
		slider.setMaxValue("10");
		slider.setStep("0.5");
		slider.setLinkTo(true);
		slider.setLink(new VariableReference("velocity"));
		agent.addModelElement(button);
		agent.addModelElement(slider);
		TimePlot plot = new TimePlot();
		plot.setName("queueLength");
		plot.setX(400);
		plot.setWidth(300);
		plot.setTimeWindowExpression("100");
		plot.getUpdateTimeProperties().setOccurrenceDate(new Date(0));
		PlotExpression data = new PlotExpression();
		data.setTitle("queue");
		data.setExpression("queue.size()");
		plot.addDatasetExpression(data);
		agent.addModelElement(plot);

		List<AbstractModelElement> read = writeAndRead(agent);

		// Four top-level elements come back in the order they were added: level, button, slider,
		// plot; the level's four children are counted separately at the next check.
		assertEquals(4, read.size());
		Level readLevel = assertInstanceOf(Level.class, read.get(0));
		assertEquals("level", readLevel.getName());
		// The id is kept, not regenerated, so references to the level by id still match after
		// reading.
		assertEquals(level.getId(), readLevel.getId());
		assertEquals(30, readLevel.getZ());
		assertEquals(4, readLevel.getAnimationLayerElements().size());
		PointNode readStart = assertInstanceOf(PointNode.class, readLevel.getAnimationLayerElements().get(0));
		PointNode readEnd = assertInstanceOf(PointNode.class, readLevel.getAnimationLayerElements().get(1));
		assertEquals(10, readStart.getX());
		assertEquals(7, readStart.getRadius());
		assertEquals(110, readEnd.getX());
		Path readPath = assertInstanceOf(Path.class, readLevel.getAnimationLayerElements().get(2));
		assertEquals("path", readPath.getName());
		// assertSame, not assertEquals: the reference step must link the path to the very node
		// objects read from the file; the next check proves the node's outgoing list was updated
		// too.
		assertSame(readStart, readPath.getSource());
		assertSame(readEnd, readPath.getTarget());
		assertTrue(readStart.getOutgoingConnections().contains(readPath));
		assertFalse(readPath.isBidirectional());
		assertEquals(path.getPathType(), readPath.getPathType());
		assertEquals("blue", readPath.getLineColorCode());
		// The width was never set, so this compares the default as written against the value read
		// back.
		assertEquals(path.getWidth().getValue(), readPath.getWidth().getValue());
		assertPoints(path.getPointList(), readPath.getPointList());
		Wall readWall = assertInstanceOf(Wall.class, readLevel.getAnimationLayerElements().get(3));
		assertTrue(readWall.isClosed());
		assertPoints(wall.getPointList(), readWall.getPointList());

		Button readButton = assertInstanceOf(Button.class, read.get(1));
		assertEquals("go", readButton.getName());
		assertEquals(300, readButton.getX());
		assertEquals(40, readButton.getY());
		assertEquals(80, readButton.getWidth());
		assertEquals(25, readButton.getHeight());
		assertEquals("Go", readButton.getLabelText());
		assertEquals("start();", readButton.getActionCode());
		Slider readSlider = assertInstanceOf(Slider.class, read.get(2));
		assertEquals(OrientationEnum.VERTICAL, readSlider.getOrientation());
		assertEquals("0", readSlider.getMinValue());
		assertEquals("10", readSlider.getMaxValue());
		assertEquals("0.5", readSlider.getStep());
		assertTrue(readSlider.isLinkTo());
		assertEquals("velocity", readSlider.getLink().getCompoundName());
		TimePlot readPlot = assertInstanceOf(TimePlot.class, read.get(3));
		assertEquals("queueLength", readPlot.getName());
		assertEquals(400, readPlot.getX());
		assertEquals(300, readPlot.getWidth());
		assertEquals("100", readPlot.getTimeWindowExpression());
		assertEquals(1, readPlot.getDatasetExpressions().size());
		PlotExpression readData = (PlotExpression) readPlot.getDatasetExpressions().get(0);
		assertEquals("queue", readData.getTitle());
		assertEquals("queue.size()", readData.getExpression());
	}

	/**
	 * A network holds a point node, a rectangle node with one attractor, a path joining the two,
	 * and a path with only a source.
	 */
	@Test
	void markupContainersKeepTheirChildrenAndConnections() throws Exception {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		Network network = new Network("network");
		PointNode node = new PointNode("node");
		RectangleNode area = new RectangleNode("area");
		area.setWidth(40);
		area.setHeight(20);
		area.setRotation(0.5f);
		Attractor attractor = new Attractor("attractor");
		attractor.setX(5);
		area.addAttractor(attractor);
		Path open = new Path("open");
		open.setSource(node);
		open.setTarget(area);
		// This path is given no target, so the test covers a connection with a missing end, which
		// must read back as null rather than fail.
		Path dangling = new Path("dangling");
		dangling.setSource(area);
		network.addModelElement(node);
		network.addModelElement(area);
		network.addModelElement(open);
		network.addModelElement(dangling);
		agent.addModelElement(network);

		List<AbstractModelElement> read = writeAndRead(agent);

		Network readNetwork = assertInstanceOf(Network.class, read.get(0));
		assertEquals(4, readNetwork.getAnimationLayerElements().size());
		PointNode readNode = assertInstanceOf(PointNode.class, readNetwork.getAnimationLayerElements().get(0));
		RectangleNode readArea = assertInstanceOf(RectangleNode.class, readNetwork.getAnimationLayerElements().get(1));
		assertEquals(40, readArea.getWidth());
		assertEquals(20, readArea.getHeight());
		assertEquals(0.5f, readArea.getRotation());
		assertEquals(1, readArea.getAttractors().size());
		// The attractors come back as a collection without index access, so the single attractor
		// is taken through its iterator.
		assertEquals(5, ((Attractor) readArea.getAttractors().iterator().next()).getX());
		Path readOpen = (Path) readNetwork.getAnimationLayerElements().get(2);
		assertSame(readNode, readOpen.getSource());
		assertSame(readArea, readOpen.getTarget());
		Path readDangling = (Path) readNetwork.getAnimationLayerElements().get(3);
		assertSame(readArea, readDangling.getSource());
		assertNull(readDangling.getTarget());
	}

	/**
	 * A road network with one junction and one two-point road that ends at the junction and
	 * carries a stop line tied to it.
	 */
	@Test
	void roadsKeepTheirLanesStopLinesAndJunctions() throws Exception {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		RoadNetwork network = new RoadNetwork("roads");
		RoadJunction junction = new RoadJunction("junction");
		Road road = new Road("road");
		// Two points, (0,0,0) and (200,0,0), so the road is a straight segment along x.
		road.setPointList(new GPointList3D(new double[] { 0, 0, 0, 200, 0, 0 }));
		road.setForwardLanesCount(2);
		road.setBackwardLanesCount(1);
		road.setTarget(junction);
		RoadStopline stopline = new RoadStopline("stop");
		stopline.setLeftLane(1);
		stopline.setYieldSign(true);
		stopline.setJunction(junction);
		// The stop line is a child of the road, not of the network, so it reads back through
		// getStopLines and the network keeps only two direct children.
		road.addModelElement(stopline);
		network.addModelElement(junction);
		network.addModelElement(road);
		agent.addModelElement(network);

		List<AbstractModelElement> read = writeAndRead(agent);
		// a file read with no version set is read in the current format
		ActiveObjectClassSerializationUtil.setAlpVersion(null);
		// The version is static, so the finally block restores it even when the assertion fails;
		// otherwise later tests would read with no version set.
		try {
			// The second round trip checks only that both network children, junction and road, are
			// read.
			assertEquals(2, assertInstanceOf(RoadNetwork.class, writeAndRead(agent).get(0)).getAnimationLayerElements().size());
		} finally {
			currentVersion();
		}

		// These checks use the first read, made under the current version before the temporary
		// change.
		RoadNetwork readNetwork = assertInstanceOf(RoadNetwork.class, read.get(0));
		RoadJunction readJunction = assertInstanceOf(RoadJunction.class, readNetwork.getAnimationLayerElements().get(0));
		Road readRoad = assertInstanceOf(Road.class, readNetwork.getAnimationLayerElements().get(1));
		assertEquals(2, readRoad.getForwardLanesCount());
		assertEquals(1, readRoad.getBackwardLanesCount());
		assertPoints(road.getPointList(), readRoad.getPointList());
		// The road's source was never set, so it reads back null while its target resolves to the
		// read junction.
		assertNull(readRoad.getSource());
		assertSame(readJunction, readRoad.getTarget());
		assertEquals(1, readRoad.getStopLines().size());
		RoadStopline readStopline = (RoadStopline) readRoad.getStopLines().get(0);
		assertEquals(1, readStopline.getLeftLane());
		assertTrue(readStopline.isYieldSign());
		assertSame(readJunction, readStopline.getJunction());
	}

	/**
	 * One element of each remaining control kind, each with the properties specific to it, to show
	 * each reader maps back to its own class.
	 */
	@Test
	void eachControlKindReadsBackItsOwnProperties() throws Exception {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		CheckBox checkBox = new CheckBox();
		checkBox.setName("check");
		checkBox.setLabelText("Fast");
		checkBox.setXCode("x0");
		RadioButtons radio = new RadioButtons();
		radio.setName("radio");
		// The array order must survive, since assertArrayEquals compares position by position.
		radio.setValues(new String[] { "low", "mid", "high" });
		radio.setDefaultValueCode("1");
		ComboBox combo = new ComboBox();
		combo.setName("combo");
		combo.setEditable(true);
		combo.setValues(new String[] { "a", "b" });
		EditBox edit = new EditBox();
		edit.setName("edit");
		edit.setMinValue("1");
		edit.setMaxValue("9");
		edit.setLinkTo(true);
		edit.setLink(new VariableReference("count"));
		agent.addModelElement(checkBox);
		agent.addModelElement(radio);
		agent.addModelElement(combo);
		agent.addModelElement(edit);

		List<AbstractModelElement> read = writeAndRead(agent);

		CheckBox readCheckBox = assertInstanceOf(CheckBox.class, read.get(0));
		assertEquals("Fast", readCheckBox.getLabelText());
		assertEquals("x0", readCheckBox.getXCode());
		// The y code was never set, so the default written is compared with the default read.
		assertEquals(checkBox.getYCode(), readCheckBox.getYCode());
		// No link was set on the check box, so the flag reads back false and the link null.
		assertFalse(readCheckBox.isLinkTo());
		assertNull(readCheckBox.getLink());
		RadioButtons readRadio = assertInstanceOf(RadioButtons.class, read.get(1));
		assertArrayEquals(new String[] { "low", "mid", "high" }, readRadio.getValues());
		assertEquals("1", readRadio.getDefaultValueCode());
		ComboBox readCombo = assertInstanceOf(ComboBox.class, read.get(2));
		assertTrue(readCombo.isEditable());
		assertArrayEquals(new String[] { "a", "b" }, readCombo.getValues());
		EditBox readEdit = assertInstanceOf(EditBox.class, read.get(3));
		assertEquals("1", readEdit.getMinValue());
		assertEquals("9", readEdit.getMaxValue());
		assertEquals("count", readEdit.getLink().getCompoundName());
	}

	/**
	 * A bar chart and a histogram with one data item each; several chart options are left unset to
	 * check they read back at their defaults.
	 */
	@Test
	void chartsKeepTheirItemsAndTheDefaultsOfTheChoicesNotMade() throws Exception {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		BarChart bars = new BarChart();
		bars.setName("bars");
		bars.getUpdateTimeProperties().setOccurrenceDate(new Date(0));
		// Takes the first constant of each enum, so the test does not depend on constant names.
		bars.getBars().setDirection(DirectionEnum.values()[0]);
		bars.getBars().setRelativeWidth(0.8);
		bars.getLegend().setPlace(PlaceEnum.values()[0]);
		bars.getLegend().setSize(12);
		DataItem item = new DataItem();
		item.setTitle("served");
		item.setExpression("sink.count()");
		item.setExpression2("source.count()");
		// The boolean overload sets a flag separate from the string set on the line above; both
		// are checked after reading, with isExpression2 for the flag.
		item.setExpression2(true);
		bars.addDataItem(item);
		Histogram histogram = new Histogram();
		histogram.setName("histogram");
		histogram.getUpdateTimeProperties().setOccurrenceDate(new Date(0));
		histogram.setShowCDF(true);
		HistogramExpression data = new HistogramExpression();
		data.setTitle("waiting");
		data.setExpression("waitingTime");
		histogram.addHistogramDataExpression(data);
		agent.addModelElement(bars);
		agent.addModelElement(histogram);

		List<AbstractModelElement> read = writeAndRead(agent);

		BarChart readBars = assertInstanceOf(BarChart.class, read.get(0));
		assertEquals(DirectionEnum.values()[0], readBars.getBars().getDirection());
		assertEquals(0.8, readBars.getBars().getRelativeWidth());
		assertEquals(PlaceEnum.values()[0], readBars.getLegend().getPlace());
		assertEquals(12, readBars.getLegend().getSize());
		// Scale type and horizontal label position were never set, so they must read back as AUTO
		// and DEFAULT.
		assertEquals(ScaleTypeEnum.AUTO, readBars.getScaleType());
		assertEquals(LabelsPositionEnum.DEFAULT, readBars.getLabels().getHorLabelsPosition());
		assertEquals(1, readBars.getDataItems().size());
		assertEquals("served", readBars.getDataItems().get(0).getTitle());
		assertEquals("sink.count()", ((DataItem) readBars.getDataItems().get(0)).getExpression());
		assertEquals("source.count()", ((DataItem) readBars.getDataItems().get(0)).getExpression2());
		assertTrue(((DataItem) readBars.getDataItems().get(0)).isExpression2());
		Histogram readHistogram = assertInstanceOf(Histogram.class, read.get(1));
		assertTrue(readHistogram.isShowCDF());
		// The histogram's bar direction was never set, so it must read back as UP.
		assertEquals(DirectionEnum.UP, readHistogram.getBars().getDirection());
		assertEquals(1, readHistogram.getHistogramDataExpressions().size());
		HistogramExpression readData = (HistogramExpression) readHistogram.getHistogramDataExpressions().get(0);
		assertEquals("waiting", readData.getTitle());
		assertEquals("waitingTime", readData.getExpression());
	}
}
