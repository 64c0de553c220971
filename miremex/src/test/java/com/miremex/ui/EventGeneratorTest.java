package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.units.RateUnits;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rate and condition events of an agent type are generated, compile against the engine and occur
 * at their rate or when their condition comes to hold.
 */
class EventGeneratorTest {

	/**
	 * Customers arrive at 120 a minute until, at 500 s, the rate is set to 0; the stock grows by one
	 * a second and is reordered (set to 0) once it reaches 7, at 7 s: a condition event occurs once.
	 */
	@Test
	void rateAndConditionEventsOccurAtTheirRateAndWhenTheirConditionHolds(@TempDir Path dir) throws Exception {
		Model model = new Model("Shop");
		model.setJavaPackageName("shop");
		ActiveObjectClass shop = new ActiveObjectClass("Shop");
		model.addModelElement(shop);
		GeneratedModel.variable(shop, "double", "rate", "120");
		GeneratedModel.variable(shop, "int", "customers", "0");
		GeneratedModel.variable(shop, "int", "customersAt500", "0");
		GeneratedModel.variable(shop, "int", "stock", "0");
		GeneratedModel.variable(shop, "double", "reorderedAt", "-1");
		Event arrivals = event(shop, "arrivals", EventTriggerTypeEnum.rate, "customers++;");
		arrivals.setRate(new CodeUnitValue<>("rate", RateUnits.PER_MINUTE));
		Event reorder = event(shop, "reorder", EventTriggerTypeEnum.condition, "reorderedAt = time(); stock = 0;");
		reorder.setCondition("stock >= 7");
		GeneratedModel.event(shop, "tick", EventTimeoutModeEnum.cyclic, "1", "stock++;");
		GeneratedModel.event(shop, "close", EventTimeoutModeEnum.occuresOnce, "500", "rate = 0; customersAt500 = customers;");

		Engine engine = GeneratedModel.run(dir, model, shop, 1000);
		Object root = engine.getRoot();
		assertEquals(7.0, GeneratedModel.get(root, "reorderedAt"));
		// ticks from 8 to 1000 after the one reorder
		assertEquals(993, GeneratedModel.get(root, "stock"));
		// 2 a second for 500 s: 1000, whose standard deviation is about 32; none after the rate is 0
		int customers = (Integer) GeneratedModel.get(root, "customers");
		assertTrue(Math.abs(customers - 1000) < 160, "customers: " + customers);
		assertEquals(customers, GeneratedModel.get(root, "customersAt500"));
	}

	private static Event event(ActiveObjectClass owner, String name, EventTriggerTypeEnum trigger, String action) {
		Event e = new Event();
		e.setName(name);
		e.setTriggerType(trigger);
		e.setAction(action);
		owner.addModelElement(e);
		return e;
	}
}
