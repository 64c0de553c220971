/*
 * Checks that an embedded object's parameter values stay bound to the parameters of its agent type
 * through the one resolver taken from the object. Values given by name are matched to the type's
 * parameters on resolution. Later calls on the same resolver then rename, reorder, remove and
 * insert parameters, and a final one resolves against no type. Each step is checked against the
 * value list the object then holds, so every step depends on the state the steps before it left.
 */
package com.miremex.objectmodel.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The parameter value store the parameter value store manager keeps in step with an agent type:
 * values bound by name, following renames, moves, removals and additions of parameters.
 */
class ParamsResolverTest {

	/**
	 * Maps the object's current value list to the parameters those values are bound to, so order
	 * and membership can be compared with the type's parameters.
	 */
	private static List<OMParameter> boundParameters(EmbeddedObject object) {
		return object.getParamValues().stream().map(OMParamValue::getParameter).collect(Collectors.toList());
	}

	@Test
	void valuesOfAnEmbeddedObjectFollowTheParametersOfItsAgentType() {
		ActiveObjectClass truck = new ActiveObjectClass("Truck");
		Parameter speed = new Parameter("speed");
		Parameter load = new Parameter("load");
		truck.addModelElement(speed);
		truck.addModelElement(load);
		EmbeddedObject truck1 = new EmbeddedObject("truck1");
		// The "colour" entry names no parameter of Truck, and the assertion after resolution shows
		// it gets no value: only speed and load are bound.
		truck1.setParamNameValues(List.of(new ParamNameValue("load", new CodeValue("5"), null),
				new ParamNameValue("colour", new CodeValue("red"), null)));
		ParamsResolver store = truck1.getParamsResolver();

		store.resolveParameters(truck);
		assertEquals(List.of(speed, load), boundParameters(truck1), "one value a parameter, in the type's order");
		assertNull(truck1.getParamValue(speed).getValue(), "a parameter given no value by name has none");
		assertEquals("5", truck1.getParamValue(load).getValue().getCode(), "the value given by name is bound");
		assertSame(truck1, truck1.getParamValue(load).getParent());

		OMParamValue loadValue = truck1.getParamValue(load);
		// A second resolution against the unchanged type must keep the existing value objects
		// rather than build new ones, which assertSame checks.
		store.resolveParameters(truck);
		assertSame(loadValue, truck1.getParamValue(load), "resolving again keeps the bound values");

		store.onParameterRenamed("load", "cargo");
		assertEquals("cargo", truck1.getParamNameValues().get(0).getName());

		// Moving index 0 to 1 swaps the two values, so speed, load becomes load, speed.
		store.changeOrder(0, 1);
		assertEquals(List.of(load, speed), boundParameters(truck1));

		store.removeParameter(speed);
		assertEquals(List.of(load), boundParameters(truck1));

		Parameter weight = new Parameter("weight");
		truck.addModelElement(weight);
		// weight is added to the type first and then inserted into the store, where it lands after
		// load.
		store.insertAccordingAOCInheritance(truck, weight);
		assertEquals(List.of(load, weight), boundParameters(truck1));

		// Passing null as the type empties the value list.
		store.resolveParameters(null);
		assertTrue(truck1.getParamValues().isEmpty(), "without an agent type no value is bound");
	}
}
