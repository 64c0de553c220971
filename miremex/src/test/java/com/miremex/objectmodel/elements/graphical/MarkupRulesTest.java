/*
 * Checks two pedestrian markup rules: an escalator group derives its rise from its angle, or its
 * angle from its rise, over a fixed length, and holds escalators but refuses other markup. An area
 * keeps its attractors in an order that can be changed, and a slope set on the area points back to
 * that area and to the area's level.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorSlopeTypeEnum;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of pedestrian markup: an escalator's incline, an area's attractors and slope.
 */
class MarkupRulesTest {

	@Test
	void escalatorInclineFollowsFromAngleOrRise() {
		EscalatorGroup group = new EscalatorGroup();
		group.setLength(40);
		// With length 40 and tan(angle) = 0.75, the rise is 40 * 0.75 = 30.
		group.setAngle(Math.atan(0.75));
		assertEquals(30, group.getRise(), 1e-9);

		// Switching the slope type to RISE keeps the rise at 30. Setting the rise to 40 over
		// length 40 gives atan(1) = π/4.
		group.setSlopeType(EscalatorSlopeTypeEnum.RISE);
		assertEquals(30, group.getRise(), 1e-9);
		group.setRise(40);
		assertEquals(Math.PI / 4, group.getAngle(), 1e-9);

		Escalator up = new Escalator(), down = new Escalator();
		group.addModelElement(up);
		group.addModelElement(down);
		assertEquals(2, group.getNumberOfEscalators());
		// The group takes escalators only; a point node is refused.
		assertThrows(IllegalArgumentException.class, () -> group.addModelElement(new PointNode()));
	}

	@Test
	void areaHoldsAttractorsAndItsSlope() {
		Level level = new Level();
		AbstractAreaMarkup area = new AbstractAreaMarkup("hall") {
		};
		level.addModelElement(area);
		Attractor a = new Attractor(), b = new Attractor();
		area.addAttractor(a);
		area.addAttractor(b);
		// moveBefore(b, a) puts b ahead of a, so the order goes from [a, b] to [b, a].
		area.moveBefore(b, a);
		assertEquals(List.of(b, a), area.getAnimationLayerElements());
		// The area refuses a point node in its attractor list.
		assertThrows(IllegalArgumentException.class, () -> area.insertBefore(new PointNode(), null));

		Slope slope = new Slope();
		area.setSlope(slope);
		// The slope's level is the one the area was added to above.
		assertSame(area, slope.getArea());
		assertSame(level, slope.getLevel());
	}
}
