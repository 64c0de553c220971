/*
 * Tests DimensionUtils.replaceItems. It gives a copied sub-dimension items of its own in place of
 * the items it referenced from its super-dimension.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Dimensions copied without the dimension they extend.
 */
class DimensionUtilsTest {

	@Test
	void aCopiedSubDimensionOwnsTheItemsItInherited() {
		Dimension colors = new Dimension("Colors");
		DimensionItem red = new DimensionItem("red");
		red.setValue(1);
		colors.setItems(new ArrayList<>(List.of(red)));
		Dimension warm = new Dimension("Warm");
		Dimension copy = new Dimension("Warm");
		// Original and copy are set up alike: both extend Colors and reference its item red.
		for (Dimension dimension : List.of(warm, copy)) {
			dimension.setSuperDimensionReference(new DimensionReference(colors));
			dimension.setSuperDimensionItemReferences(new ArrayList<OMDimensionItemReference>(List.of(new DimensionItemReference(red))));
		}

		// The map goes from original to copy, and only the copy changes. It ends with one item
		// named red with value 1, parented to the copy, and with no item references left.
		DimensionUtils.replaceItems(Map.of(warm, copy));

		assertEquals(1, copy.getItems().size());
		OMDimensionItem owned = copy.getItems().get(0);
		assertEquals("red", owned.getName());
		assertEquals(1, owned.getValue());
		assertSame(copy, owned.getParent());
		assertTrue(copy.getSuperDimensionItemReferences().isEmpty());
	}
}
