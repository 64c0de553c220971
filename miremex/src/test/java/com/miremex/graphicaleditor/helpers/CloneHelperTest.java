package com.miremex.graphicaleditor.helpers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Copying a selection: a part of a markup element that is copied too comes with its holder and
 * is not copied on its own; a shape in a group is, since a group is no markup holder.
 */
class CloneHelperTest {

	@Test
	void aServicePointComesWithItsSelectedServicesAndAGroupedShapeOnItsOwn() {
		Model model = new Model("Bank");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		ServiceWithLine services = new ServiceWithLine("teller");
		main.addModelElement(services);
		ServicePoint point = new ServicePoint("point");
		services.addModelElement(point);
		Group group = new Group("group");
		main.addModelElement(group);
		Rectangle rectangle = new Rectangle("rectangle");
		group.addModelElement(rectangle);

		assertFalse(CloneHelper.acceptForAdding(point, List.of(services, point)));
		assertTrue(CloneHelper.acceptForAdding(point, List.of(point)));
		assertTrue(CloneHelper.acceptForAdding(services, List.of(services, point)));
		assertTrue(CloneHelper.acceptForAdding(rectangle, List.of(group, rectangle)));
	}
}
