package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's presentation shapes are generated, compile against the engine and draw what their
 * dynamic properties give when the animation updates them.
 */
class ShapeGeneratorTest {

	/**
	 * The amount grows by one a second, to 7 at 7 s: a bar 10 wide a unit is 70 wide and red (over
	 * 5), a text reads "amount 7", a lamp shown at even amounts is hidden, a gauge's arc 5 wide a
	 * unit is 35 wide, and a click on the bar counts.
	 */
	@Test
	void shapesDrawWhatTheirDynamicPropertiesGiveWhenTheAnimationUpdatesThem(@TempDir Path dir) throws Exception {
		Model model = new Model("Tank");
		model.setJavaPackageName("tank");
		ActiveObjectClass tank = new ActiveObjectClass("Tank");
		model.addModelElement(tank);
		GeneratedModel.variable(tank, "int", "amount", "0");
		GeneratedModel.variable(tank, "int", "clicks", "0");
		GeneratedModel.event(tank, "tick", EventTimeoutModeEnum.cyclic, "1", "amount++;");
		Level level = new Level("level");
		tank.addModelElement(level);
		Rectangle bar = new Rectangle("bar");
		bar.setX(10);
		bar.setY(20);
		bar.setWidthCode("amount * 10");
		bar.setFillColorCode("amount > 5 ? ColorConstants.red : ColorConstants.green");
		bar.setOnClickCode("clicks++;");
		level.addModelElement(bar);
		Group panel = new Group("panel");
		panel.setY(50);
		level.addModelElement(panel);
		Text label = new Text("label");
		label.setTextCode("\"amount \" + amount");
		panel.addModelElement(label);
		Oval lamp = new Oval("lamp");
		lamp.setX(100);
		lamp.setVisibleCode("amount % 2 == 0");
		panel.addModelElement(lamp);
		panel.addModelElement(new Line("underline"));
		Arc gauge = new Arc("gauge");
		gauge.setRadiusXCode("amount * 5");
		level.addModelElement(gauge);

		Engine engine = GeneratedModel.run(dir, model, tank, 7);
		Agent root = engine.getRoot();
		root.updateShapeDynamicProperties(true);
		ShapeRectangle drawnBar = (ShapeRectangle) GeneratedModel.get(root, "bar");
		assertEquals(70, drawnBar.getWidth(), 1e-9);
		assertEquals(new Color(0xFF0000), drawnBar.getFillColor());
		assertEquals("amount 7", ((ShapeText) GeneratedModel.get(root, "label")).getText());
		assertFalse(((ShapeOval) GeneratedModel.get(root, "lamp")).isVisible());
		assertEquals(35, ((ShapeArc) GeneratedModel.get(root, "gauge")).getRadiusX(), 1e-9);
		drawnBar.onClick(20, 30);
		assertEquals(1, GeneratedModel.get(root, "clicks"));
	}

	/**
	 * A rounded rectangle is the engine's, with its corner radius (6, not the engine's default 10);
	 * one whose radius is code grows it with the amount, to 7 at 7 s.
	 */
	@Test
	void aRoundedRectangleIsDrawnWithItsCornerRadius(@TempDir Path dir) throws Exception {
		Model model = new Model("Tank");
		model.setJavaPackageName("tank");
		ActiveObjectClass tank = new ActiveObjectClass("Tank");
		model.addModelElement(tank);
		GeneratedModel.variable(tank, "int", "amount", "0");
		GeneratedModel.event(tank, "tick", EventTimeoutModeEnum.cyclic, "1", "amount++;");
		Level level = new Level("level");
		tank.addModelElement(level);
		RoundRectangle card = new RoundRectangle("card");
		card.setWidth(80);
		card.setArcRadius(6);
		level.addModelElement(card);
		RoundRectangle badge = new RoundRectangle("badge");
		badge.setRadiusCode("amount");
		level.addModelElement(badge);

		Agent root = GeneratedModel.run(dir, model, tank, 7).getRoot();
		root.updateShapeDynamicProperties(true);
		ShapeRoundedRectangle drawnCard = (ShapeRoundedRectangle) GeneratedModel.get(root, "card");
		assertEquals(6, drawnCard.getRadius(), 1e-9);
		assertEquals(80, drawnCard.getWidth(), 1e-9);
		assertEquals(7, ((ShapeRoundedRectangle) GeneratedModel.get(root, "badge")).getRadius(), 1e-9);
	}

	/**
	 * Person is drawn as an oval; Main holds a population of 3 and one more Person, visitor, whose
	 * presentation stands at (200, 150), as the canvas's drop makes them: once the run has started,
	 * Main's animation holds the visitor's presentation there, drawing the visitor's oval, and the
	 * population's group, drawing each of its agents' ovals.
	 */
	@Test
	void embeddedAgentsAreDrawnInTheirOwnersAnimation(@TempDir Path dir) throws Exception {
		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass person = new ActiveObjectClass("Person");
		model.addModelElement(person);
		person.addModelElement(new Oval("body"));
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject people = new EmbeddedObject("people", person);
		people.setReplicatedFlag(true);
		people.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
		people.setReplicationCode(new CodeValue("3"));
		main.addModelElement(people);
		EmbeddedObject visitor = new EmbeddedObject("visitor", person);
		main.addModelElement(visitor);
		for (EmbeddedObject object : new EmbeddedObject[] { people, visitor }) {
			EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
			presentation.setName(object.getName() + "_presentation");
			presentation.setX(200);
			presentation.setY(150);
			object.setPresentation(presentation);
			main.addModelElement(presentation);
		}

		Agent root = GeneratedModel.run(dir, model, main, 1).getRoot();
		root.updateShapeDynamicProperties(true);
		List<Object> animation = root.getPresentationShape().getShapes();
		ShapeEmbeddedObjectPresentation drawnVisitor = (ShapeEmbeddedObjectPresentation) GeneratedModel.get(root, "visitor_presentation");
		assertTrue(animation.contains(drawnVisitor));
		assertEquals(200, drawnVisitor.getX(), 1e-9);
		assertEquals(150, drawnVisitor.getY(), 1e-9);
		assertDraws(drawnVisitor, (Agent) GeneratedModel.get(root, "visitor"));
		ShapeAgentPopulationGroup drawnPeople = (ShapeAgentPopulationGroup) GeneratedModel.get(root, "people_presentation");
		assertTrue(animation.contains(drawnPeople));
		AgentList<?> agents = (AgentList<?>) GeneratedModel.get(root, "people");
		assertEquals(3, drawnPeople.size());
		for (Agent agent : agents) {
			assertDraws(drawnPeople.get(agent), agent);
		}
	}

	/** Asserts that the shape draws the agent's own presentation, which holds the agent's oval. */
	private static void assertDraws(ShapeEmbeddedObjectPresentation shape, Agent agent) {
		assertSame(agent, shape.getEmbeddedObject());
		assertSame(shape, agent.getPresentationShape().getOwner());
		assertTrue(agent.getPresentationShape().getShapes().stream().anyMatch(ShapeOval.class::isInstance));
	}
}
