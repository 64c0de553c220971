/*
 * Each test builds agent types in memory and drives the editor's helpers and commands directly.
 * ObjModelUtils.addToTargetContainer places elements, ElementCreator names them,
 * ChangeLevelCommand and DropCommand move them, and ModelUtilities.setPropertyValue writes
 * properties by event name. Placement follows the agent's current level, so setCurrentLevel is
 * called before any shape is added.
 */
package com.miremex.graphicaleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.graphicaleditor.commands.DropCommand;
import com.miremex.objectmodel.commands.ChangeLevelCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules the editor's tools and actions rest on: where a new element goes in an agent type with
 * levels and which name it gets, and the properties the editor's commands write by their event
 * names.
 */
class EditingRulesTest {

	@Test
	void aShapeGoesIntoTheCurrentLevelWithANameUniqueInTheAgentTypeAndALevelStaysInTheAgentType() {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		Level ground = new Level();
		ObjModelUtils.addToTargetContainer(agent, ground);
		// From here on, shapes added to the agent type go into ground.
		agent.setCurrentLevel(ground);
		Rectangle first = ElementCreator.create(Rectangle.class, agent);
		ObjModelUtils.addToTargetContainer(agent, first);
		// The first rectangle is added before the second is created, so the second's name is
		// chosen with the first already present: rectangle, then rectangle1.
		Rectangle second = ElementCreator.create(Rectangle.class, agent);
		ObjModelUtils.addToTargetContainer(agent, second);
		Level upper = new Level();
		// A level is not put into the current level; it stays directly in the agent type.
		ObjModelUtils.addToTargetContainer(agent, upper);

		assertEquals(List.of(first, second), ground.getChildren());
		assertEquals(List.of("rectangle", "rectangle1"), List.of(first.getName(), second.getName()));
		assertSame(agent, upper.getParent());
		// unlock all and the other whole-canvas actions see the shapes of the levels
		assertTrue(ObjModelUtils.getAnimationLayerElements(agent).containsAll(List.of(first, second)));
	}

	/**
	 * Shapes moved to another level, as Create ground moves them, go back on Undo each to its old
	 * place in its old level, two neighbours included.
	 */
	@Test
	void shapesMovedToAnotherLevelReturnToTheirOldPlacesOnUndo() {
		ActiveObjectClass agent = new ActiveObjectClass("Main");
		Level ground = new Level();
		ObjModelUtils.addToTargetContainer(agent, ground);
		agent.setCurrentLevel(ground);
		List<Rectangle> shapes = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			shapes.add(ElementCreator.create(Rectangle.class, agent));
			ObjModelUtils.addToTargetContainer(agent, shapes.get(i));
		}
		Level upper = new Level();
		ObjModelUtils.addToTargetContainer(agent, upper);
		// Moves shapes 0 and 1 to upper and leaves shape 2 in ground, so undo has to put them back
		// in front of it.
		ChangeLevelCommand command = new ChangeLevelCommand(new ArrayList<ILevelElement>(shapes.subList(0, 2)), agent, upper);
		command.execute();
		assertEquals(shapes.subList(0, 2), upper.getChildren());
		command.undo();
		// All three are back in ground in creation order, not appended after the one that stayed.
		assertEquals(shapes, ground.getChildren());
	}

	@Test
	void aShapeMovedOntoAnotherAgentTypeLeavesItsOldOne() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		ActiveObjectClass worker = new ActiveObjectClass("Worker");
		Rectangle rectangle = ElementCreator.create(Rectangle.class, main);
		ObjModelUtils.addToTargetContainer(main, rectangle);
		// The rectangle starts in main. After the drop, both agent types and the rectangle's
		// parent agree on a single owner.
		new DropCommand(worker, new ArrayList<>(List.of(rectangle)), null, true).execute();
		assertEquals(List.of(rectangle), worker.getChildren());
		assertTrue(main.getChildren().isEmpty());
		assertSame(worker, rectangle.getParent());
	}

	@Test
	void theEditorsCommandsWriteTheLockAndAConnectionsEndsByTheirEventNames() {
		Rectangle rectangle = new Rectangle("rectangle");
		List<String> events = new ArrayList<>();
		// Records event names, so each write can be checked to fire one event named after the
		// property.
		rectangle.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		ModelUtilities.setPropertyValue(rectangle, "Lock Shape", true);
		assertTrue(rectangle.isLock());
		assertEquals(List.of("Lock Shape"), events);

		State idle = new State("idle");
		State busy = new State("busy");
		Transition transition = new Transition("transition");
		// The same call sets a transition's ends, each taking a State as its value.
		ModelUtilities.setPropertyValue(transition, "Connection Source", idle);
		ModelUtilities.setPropertyValue(transition, "Connection Target", busy);
		assertSame(idle, transition.getSource());
		assertSame(busy, transition.getTarget());
	}

	@Test
	void aChildAddedOrRemovedSetsNothingWhileAnUnknownPropertyIsRefused() {
		Group group = new Group("group");
		Rectangle rectangle = new Rectangle("rectangle");
		group.addModelElement(rectangle);
		// "Child removed" is accepted as an event name but changes nothing: the rectangle stays in
		// the group.
		ModelUtilities.setPropertyValue(group, "Child removed", rectangle);
		assertEquals(List.of(rectangle), group.getChildren());
		// A name the element has no property for throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ModelUtilities.setPropertyValue(group, "Colour of the moon", 1));
	}
}
