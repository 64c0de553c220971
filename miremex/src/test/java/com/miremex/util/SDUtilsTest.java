/*
 * Tests SDUtils on stock variables: which equation style a stock's expression implies, and which
 * identifiers an array stock with custom expressions uses.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

import org.junit.jupiter.api.Test;

class SDUtilsTest {

	/**
	 * The flow is not added to any container; the tests rely only on its source and target links
	 * to the stocks.
	 */
	private static Flow flow(String name, StockVariable source, StockVariable target) {
		Flow flow = new Flow();
		flow.setName(name);
		flow.setSource(source);
		flow.setTarget(target);
		return flow;
	}

	@Test
	void stockOfOldFileIsClassicOnlyWhenItsExpressionIsItsFlows() {
		StockVariable stock = new StockVariable();
		stock.setName("stock");
		StockVariable other = new StockVariable();
		flow("in1", other, stock);
		flow("in2", other, stock);
		flow("out", stock, other);

		// The stock has inflows in1 and in2 and the outflow out. The style is classic when the
		// expression is exactly the inflows added and the outflow subtracted, in any order and
		// spacing. Scaling a flow, leaving one out or adding the outflow gives custom.
		stock.setExpression("in2+ in1 -  out");
		assertEquals(EquationStyleEnum.classic, SDUtils.getEquationStyle(stock));
		stock.setExpression("in1 + in2 - out * 2");
		assertEquals(EquationStyleEnum.custom, SDUtils.getEquationStyle(stock));
		stock.setExpression("in1 - out");
		assertEquals(EquationStyleEnum.custom, SDUtils.getEquationStyle(stock));
		stock.setExpression("in1 + in2 + out");
		assertEquals(EquationStyleEnum.custom, SDUtils.getEquationStyle(stock));
	}

	@Test
	void customArrayStockNamesComeFromEachElementExpression() {
		StockVariable stock = new StockVariable();
		stock.setName("stock");
		stock.setArray(true);
		stock.setEquationStyle(EquationStyleEnum.custom);
		for (String code : List.of("a * 2", "b")) {
			CustomExpression item = new CustomExpression();
			item.setExpression(code);
			stock.getCustomExpressions().add(item);
		}
		assertEquals(Set.of("a", "b"), SDUtils.getIdentifiers(stock));
	}
}
