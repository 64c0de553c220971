/*
 * Checks where a LinkHandle sits for a straight link between two variables on a canvas zoomed by
 * 2.
 */
package com.miremex.graphicaleditor.handles;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

import org.eclipse.draw2d.geometry.Point;
import org.junit.jupiter.api.Test;

/**
 * The handle that bends a link stands half way between what the link joins.
 */
class LinkHandleTest {

	@Test
	void theHandleOfAStraightLinkStandsAtItsMiddleOnTheZoomedCanvas() {
		PlainVariable a = new PlainVariable("a"), b = new PlainVariable("b");
		a.setX(100);
		a.setY(50);
		b.setX(300);
		b.setY(150);
		Link link = new Link();
		link.setSource(a);
		link.setTarget(b);
		LinkHandle handle = new LinkHandle(new EditableLink(link));
		handle.setScale(2);

		Point position = handle.getPosition();
		// The middle of (100, 50) and (300, 150) is (200, 100), and scale 2 puts it at (400, 200).
		assertEquals(400, position.x);
		assertEquals(200, position.y);
	}
}
