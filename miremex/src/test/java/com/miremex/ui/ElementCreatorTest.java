package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * The element a creation tool asks for: made by its OM interface, a child of the container by
 * parent only, named apart from the container's children.
 */
class ElementCreatorTest {

	@Test
	void createsANamedChildThatTheCommandAdds() {
		Model model = new Model("Shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Rectangle existing = ElementCreator.create(Rectangle.class, main);
		assertEquals("rectangle", existing.getName());
		main.addModelElement(existing);

		OMRectangle created = ElementCreator.create(OMRectangle.class, main);
		assertInstanceOf(Rectangle.class, created);
		assertSame(main, created.getParent());
		assertEquals("rectangle1", created.getName());
		assertFalse(main.getChildren().contains(created));

		// a copy keeps its name's stem and is numbered apart from the target's children
		Rectangle copy = new Rectangle();
		copy.setName("rectangle");
		assertEquals("rectangle1", ElementCreator.getUniqueNameInContainer(copy, main));
		main.addModelElement(created);
		assertEquals("rectangle2", ElementCreator.getUniqueNameInContainer(copy, main));
	}
}
