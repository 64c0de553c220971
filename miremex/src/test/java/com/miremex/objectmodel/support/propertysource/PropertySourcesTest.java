/*
 * Checks that property sources get and set element properties by their display names: an agent
 * type's source reports its object type name, and a lift's "Fill Color" accepts either a material
 * or a color integer, the two replacing each other.
 */
package com.miremex.objectmodel.support.propertysource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.support.propertysource.markup.LiftMarkupPropertySource;

import org.junit.jupiter.api.Test;

/**
 * The property sheet reads and writes an element's properties by name through its property
 * source.
 */
class PropertySourcesTest {

	@Test
	void propertiesAreReadAndWrittenByName() {
		ActiveObjectClass customer = new ActiveObjectClass("Customer");
		AbstractModelElementPropertySource<ActiveObjectClass> source = new AbstractModelElementPropertySource<>(customer);
		assertEquals("ActiveObjectClass", source.getPropertyValue("Object Type Name"));

		Lift lift = new Lift("lift");
		LiftMarkupPropertySource liftSource = new LiftMarkupPropertySource(lift);
		// Takes whichever material comes first, so the check holds for any material list that is
		// not empty.
		MaterialEnum material = MaterialEnum.values()[0];
		liftSource.setPropertyValue("Fill Color", material);
		assertSame(material, lift.getFillMaterial());
		// An integer color written after a material leaves the material null, as the next two
		// asserts show.
		liftSource.setPropertyValue("Fill Color", 0xFF00FF00);
		assertEquals(0xFF00FF00, lift.getFillColor());
		assertNull(lift.getFillMaterial());
	}
}
