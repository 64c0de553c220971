/*
 * Checks how ScaleUtilities finds the scale of an element's agent type and converts lengths
 * between units and pixels with it. When the agent type has no scale, a default is used.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.RulerScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.references.OMClassReference;

class ScaleUtilitiesTest {

	@Test
	void aLengthIsConvertedToPixelsThroughTheScaleOfItsAgentTypeAndBack() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		Scale scale = new Scale("scale");
		// 100 pixels stand for a model length of 5, which is 20 px a metre, as the numbers below
		// bear out.
		scale.setLength(100);
		scale.setModelLength(5);
		main.addModelElement(scale);
		Turntable turntable = new Turntable("turntable");
		main.addModelElement(turntable);
		turntable.setDiameter(new UnitValue<>(2.0, LengthUnits.METER));

		assertSame(scale, ScaleUtilities.getScale(turntable));
		// At 20 px a metre, 2 m gives 40 px; going back, 40 / 20 = 2 m, which is returned in
		// centimetres as 200.
		assertEquals(40, ScaleUtilities.toPixels(turntable, turntable.getDiameter()), 1e-9);
		IUnitValue<Double, LengthUnits> back = ScaleUtilities.toUnits(40, turntable, LengthUnits.CENTIMETER);
		assertEquals(LengthUnits.CENTIMETER, back.getUnit());
		assertEquals(200, back.getValue(), 1e-9);
		// When given a value instead of a unit, toUnits takes that value's unit.
		assertEquals(LengthUnits.METER, ScaleUtilities.toUnits(10, turntable, turntable.getDiameter()).getUnit());
	}

	@Test
	void withoutAScaleTheDefaultTenPixelsAMetreApply() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		Turntable turntable = new Turntable("turntable");
		main.addModelElement(turntable);

		assertNull(ScaleUtilities.getScale(turntable));
		// With no scale, 2.5 m at 10 px a metre gives 25 px.
		assertEquals(25, ScaleUtilities.toPixels(turntable, 2.5, LengthUnits.METER), 1e-9);
	}

	@Test
	void anExplicitScaleInFeetGivesPixelsAFootAndMetresAFoot() {
		Scale scale = new Scale("scale");
		scale.setScaleType(RulerScaleTypeEnum.EXPLICITLY_DEFINED);
		scale.setLengthUnits(LengthUnits.FOOT);
		scale.setScale(10);

		// The explicit scale counts pixels per foot and the metric coefficient is metres per foot,
		// so one metre is 10 / 0.3048, about 32.8 px.
		assertEquals(10, ScaleUtilities.getRulerScale(scale), 1e-9);
		assertEquals(0.3048, ScaleUtilities.getMetricCoef(scale), 1e-9);
		assertEquals(10 / 0.3048, ScaleUtilities.toPixels(scale, 1, LengthUnits.METER), 1e-9);
	}

	@Test
	void aScaleInheritedFromTheParentAgentTypeGivesWayToTheParentsScale() {
		ActiveObjectClass person = new ActiveObjectClass("Person");
		Scale parentScale = new Scale("scale");
		parentScale.setModelLength(20);
		person.addModelElement(parentScale);
		ActiveObjectClass client = new ActiveObjectClass("Client");
		client.setExtendsReference((OMClassReference<?>) OM8.newReference(person));
		Scale ownScale = new Scale("scale");
		client.addModelElement(ownScale);
		Turntable turntable = new Turntable("turntable");
		client.addModelElement(turntable);

		// Client's own scale with its default settings first gives 10 px a metre; once flagged as
		// inherited, it yields to Person's scale of model length 20, which gives 5.
		assertEquals(10, ScaleUtilities.toPixels(turntable, 1, LengthUnits.METER), 1e-9);
		ownScale.setInheritedFromParentAgentType(true);
		assertSame(parentScale, ScaleUtilities.getScale(turntable));
		assertEquals(5, ScaleUtilities.toPixels(turntable, 1, LengthUnits.METER), 1e-9);
	}
}
