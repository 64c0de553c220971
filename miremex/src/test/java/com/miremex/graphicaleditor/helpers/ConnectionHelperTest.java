package com.miremex.graphicaleditor.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * Where a connection drawn in the editor ends on what it connects.
 */
class ConnectionHelperTest {

	/**
	 * A connector's end on a port of an embedded object lies where the object shows the port: the
	 * object stands at the top left corner of its agent type's icon, and the port at its place in it.
	 */
	@Test
	void anEndOnAPortOfAnEmbeddedObjectLiesWhereTheObjectShowsThePort() {
		Model model = new Model("Shop");
		ActiveObjectClass block = new ActiveObjectClass("Block");
		model.addModelElement(block);
		Rectangle icon = new Rectangle("icon");
		icon.setY(-10);
		icon.setWidth(40);
		icon.setHeight(20);
		icon.setEmbeddedIcon(true);
		block.addModelElement(icon);
		Port out = new Port();
		out.setName("out");
		out.setX(40);
		out.setEmbeddedIcon(true);
		block.addModelElement(out);
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject object = new EmbeddedObject("block", block);
		object.setX(200);
		object.setY(100);
		main.addModelElement(object);

		GPoint end = new GPrecisionPoint();
		ConnectionHelper.findConnectablePoint(new EmbeddedConnectableReference<>(object, out), end);

		assertEquals(240, end.preciseX());
		assertEquals(110, end.preciseY());
	}
}
