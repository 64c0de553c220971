package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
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

	@BeforeAll
	static void currentVersion() {
		ActiveObjectClassSerializationUtil.setAlpVersion(ALPVersion.CURRENT_ALP_VERSION);
	}

	/**
	 * Writes the agent type's presentation, reads it back with the model reader and resolves the
	 * connections as the reader does for a whole agent type.
	 */
	private static List<AbstractModelElement> writeAndRead(ActiveObjectClass agent) throws Exception {
		String text = PresentationGenerator.create("\n").processPresentableElements(agent);
		Element root = new SAXBuilder().build(new StringReader("<ActiveObjectClass>" + text + "</ActiveObjectClass>"))
				.getRootElement();
		List<AbstractModelElement> result = new ArrayList<>();
		List<Pair<Element, AbstractModelElement>> read = new ArrayList<>();
		ActiveObjectClassSerializationUtil.processPresentableElements(root, result, new HashMap<>(), new HashMap<>(),
				"model", new AtomicBoolean(true), read, null, null);
		Method references = ActiveObjectClassSerializationUtil.class.getDeclaredMethod("parseElementReferences",
				Element.class, ActiveObjectClass.class, List.class);
		references.setAccessible(true);
		references.invoke(null, root, new ActiveObjectClass(), read);
		return result;
	}

	private static void assertPoints(OMPointList<? extends OMPoint3D> expected, OMPointList<? extends OMPoint3D> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).getX(), actual.get(i).getX());
			assertEquals(expected.get(i).getY(), actual.get(i).getY());
			assertEquals(expected.get(i).getZ(), actual.get(i).getZ());
		}
	}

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
		path.setPointList(new GPointList3D(new double[] { 10, 0, 0, 60, 20, 0, 110, 0, 5 }));
		path.setSource(start);
		path.setTarget(end);
		path.setBidirectional(false);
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

		assertEquals(4, read.size());
		Level readLevel = assertInstanceOf(Level.class, read.get(0));
		assertEquals("level", readLevel.getName());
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
		assertSame(readStart, readPath.getSource());
		assertSame(readEnd, readPath.getTarget());
		assertTrue(readStart.getOutgoingConnections().contains(readPath));
		assertFalse(readPath.isBidirectional());
		assertEquals(path.getPathType(), readPath.getPathType());
		assertEquals("blue", readPath.getLineColorCode());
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
}
