package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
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
}
