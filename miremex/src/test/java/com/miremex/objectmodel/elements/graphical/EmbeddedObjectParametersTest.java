/*
 * Checks that an embedded object accepts one parameter value per parameter and refuses a second
 * value or an unrelated child. Also checks that its presentation setters reach its presentation
 * and that removing a value clears its lookup. Separately checks that a parameter becomes a unit
 * parameter once given a unit type and rejects units of another type.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;

import org.junit.jupiter.api.Test;

/**
 * An agent type embedded in another: the values its parameters get there and where it is drawn.
 */
class EmbeddedObjectParametersTest {

	@Test
	void embeddedAgentGetsOneValueAParameterAndAPresentation() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		Parameter speed = new Parameter("serviceTime");
		speed.setUnitType(UnitType.TIME);
		speed.setUnitOfValue(TimeUnits.MINUTE);
		EmbeddedObject server = new EmbeddedObject("server");
		main.addModelElement(server);

		ParamValue value = new ParamValue();
		value.setParameter(speed);
		value.setValue(new CodeValue("5"));
		// The value becomes a child of server and is then found by its parameter.
		server.addModelElement(value);
		assertSame(value, server.getParamValue(speed));
		ParamValue second = new ParamValue();
		second.setParameter(speed);
		// A second value for the same parameter, and a label, are both refused.
		assertThrows(IllegalArgumentException.class, () -> server.addModelElement(second));
		assertThrows(IllegalArgumentException.class, () -> server.addModelElement(new Label()));

		// Presentation settings made on the object show on its presentation, whose owner is the
		// object.
		server.setPresentationX(120);
		server.setPresentationRotation(1.5f);
		assertSame(server, server.getPresentation().getOwner());
		assertEquals(120, server.getPresentation().getX());
		assertEquals(1.5f, server.getPresentationRotation());

		// Once removed, the value can no longer be looked up by its parameter.
		assertTrue(server.removeModelElement(value));
		assertEquals(null, server.getParamValue(speed));
	}

	@Test
	void unitParameterTakesOnlyUnitsOfItsType() {
		Parameter parameter = new Parameter("delay");
		assertEquals(false, parameter.isUnitParameter());
		parameter.setUnitType(UnitType.TIME);
		assertTrue(parameter.isUnitParameter());
		// Metres are a length unit, so a time parameter refuses them.
		assertThrows(IllegalArgumentException.class, () -> parameter.setUnitOfValue(LengthUnits.METER));
		assertSame(parameter, parameter.getParamEditor().getParent());
	}
}
