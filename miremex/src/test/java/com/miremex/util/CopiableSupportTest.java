/*
 * Tests CopiableSupport copies of code values and of ICopiable objects. A deep copy gives the copy
 * its own code values and lists, while a shallow copy shares them with the original.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Copies of the values that elements hold, as the property sources and tables make them.
 */
class CopiableSupportTest {

	/**
	 * Holds a single code value and a list of code values, the two kinds of field whose copying
	 * the tests check.
	 */
	static class Row implements ICopiable {
		CodeValue start = new CodeValue("0");
		List<CodeValue> values = new ArrayList<>();
	}

	@Test
	void copiesKeepTheValueButShareNoCopiablePart() {
		CodeUnitValue<TimeUnits> delay = new CodeValue("5").toUnitValue(TimeUnits.MINUTE);
		// With true the copy is a new object keeping the code "5" and the same MINUTE unit
		// constant.
		CodeUnitValue<TimeUnits> copied = CopiableSupport.copyCodeValue(delay, true);
		assertNotSame(delay, copied);
		assertEquals("5", copied.getCode());
		assertSame(TimeUnits.MINUTE, copied.getUnit());

		Row row = new Row();
		row.values.add(new CodeValue("7"));
		Row deep = CopiableSupport.copyListOfCopiable(List.of(row)).get(0);
		assertNotSame(row.start, deep.start);
		assertNotSame(row.values, deep.values);
		assertEquals("7", deep.values.get(0).getCode());
		// With false the list is the original list object.
		Row shallow = CopiableSupport.copy(row, false);
		assertSame(row.values, shallow.values);
	}

	@Test
	void aDeepCopyOfAnEmptyListGetsItsOwnList() {
		Row row = new Row();
		assertNotSame(row.values, CopiableSupport.copy(row, true).values);
	}
}
