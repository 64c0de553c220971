/*
 * Checks that converting an action chart yields a function with the same name, position, return
 * kind, return type and arguments. The chart's blocks, followed from its first block, become the
 * function's body.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Return;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ActionChartConverterTest {

	@Test
	void functionTakesTheChartsSignatureAndItsCodeAsBody() {
		// The chart sits at (100, 50), takes one int argument and returns a double. Its flow runs
		// from a Code block to a Return block.
		ActionChart chart = new ActionChart("price");
		chart.setX(100);
		chart.setY(50);
		chart.setArguments(new ArrayList<>(List.of(new MethodArgument("qty", "int"))));
		chart.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
		chart.setReturnType("double");
		Code code = new Code();
		code.setActionCode("double p = qty * 2;");
		Return result = new Return();
		result.setReturnCode("p");
		// The next links fix the order of the body: first the code text, then the return.
		chart.setNext(code);
		code.setNext(result);

		Function function = new ActionChartConverter().convert(new ActiveObjectClass("Main"), chart);

		assertEquals("price", function.getName());
		assertEquals(100, function.getX());
		assertEquals(50, function.getY());
		assertEquals(ReturnModificatorEnum.RETURNS_VALUE, function.getReturnModificator());
		assertEquals("double", function.getReturnType());
		assertEquals(1, function.getArguments().size());
		// The argument is copied rather than shared, so editing the function's arguments leaves
		// the chart untouched.
		assertNotSame(chart.getArguments().get(0), function.getArguments().get(0));
		assertEquals("qty", function.getArguments().get(0).getName());
		assertEquals("int", function.getArguments().get(0).getType());
		// The Return block's code "p" becomes "return p;" on the line after the Code block's text.
		// strip ignores surrounding blank lines.
		assertEquals("double p = qty * 2;\nreturn p;", function.getBody().strip());
	}
}
