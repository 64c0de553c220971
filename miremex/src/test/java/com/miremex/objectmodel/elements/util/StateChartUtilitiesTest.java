/*
 * Checks the structural rules of statecharts that validation relies on, and the code placed in a
 * new function's body for each return kind and type.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules that the statechart indicators and the function commands rest on.
 */
class StateChartUtilitiesTest {

	@Test
	void initialPointerOfACompositeStateMustLeadDirectlyInside() {
		State busy = new State("Busy"), serving = new State("Serving"), paying = new State("Paying"), idle = new State("Idle");
		InitialStatePointer pointer = new InitialStatePointer("start");
		// The children lists and the parent links are both set by hand.
		busy.setChildElements(List.of(serving, pointer));
		serving.setParentState(busy);
		pointer.setParentState(busy);
		serving.setChildElements(List.of(paying));
		paying.setParentState(serving);

		// A state with children is composite, and one without children is not.
		assertTrue(StateChartUtilities.isComposite(busy));
		assertFalse(StateChartUtilities.isComposite(idle));
		assertSame(pointer, StateChartUtilities.getInternalISP(busy));
		// Serving has a child but no pointer among its children, so no pointer is found.
		assertNull(StateChartUtilities.getInternalISP(serving));

		pointer.setTarget(serving);
		// A target that is a direct child passes with no indicator, one nested deeper gives a
		// warning, and one outside the composite state gives an error.
		assertNull(StateChartUtilities.validateISP(pointer, busy));
		pointer.setTarget(paying);
		assertEquals(IndicatorTypeEnum.WARNING, StateChartUtilities.validateISP(pointer, busy));
		pointer.setTarget(idle);
		assertEquals(IndicatorTypeEnum.ERROR, StateChartUtilities.validateISP(pointer, busy));
	}

	@Test
	void newFunctionBodyReturnsTheDefaultOfItsType() {
		assertEquals("", ModelDefaultValues.getFunctionDefaultCode(ReturnModificatorEnum.VOID, "double"));
		// A value-returning body returns the type's default: 0 for double, false for boolean and
		// null for a reference type such as Agent; a void body is empty.
		assertEquals("return 0;", ModelDefaultValues.getFunctionDefaultCode(ReturnModificatorEnum.RETURNS_VALUE, "double"));
		assertEquals("return false;", ModelDefaultValues.getFunctionDefaultCode(ReturnModificatorEnum.RETURNS_VALUE, "boolean"));
		assertEquals("return null;", ModelDefaultValues.getFunctionDefaultCode(ReturnModificatorEnum.RETURNS_VALUE, "Agent"));
	}
}
