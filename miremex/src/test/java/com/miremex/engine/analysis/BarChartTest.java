/*
 * Builds bar charts through one helper that varies only the scale type and its bounds, with a null
 * owner and empty item lists. It then adds data items and checks the legend titles and the
 * attribute names and values posted for the web view. A fixed scale whose range leaves out zero is
 * refused, both by the constructor and by setFixedScale.
 */
package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Bar charts read the scale and legend settings their constructor stores.
 */
class BarChartTest {

	private static BarChart chart(Chart.ScaleType scale, double min, double max) {
		return new BarChart(null, true, 0, 0, 300, 200, Color.WHITE, Color.BLACK, 50, 10, 200, 120, Color.WHITE,
				Color.BLACK, Color.BLACK, 40, Chart.SOUTH, Chart.NORTH, scale, min, max, 0.6, Chart.GRID_DEFAULT,
				Color.GRAY, Color.BLACK, new ArrayList<DataItem>(), new ArrayList<String>(), new ArrayList<Color>());
	}

	private static DataItem item(double value) {
		DataItem item = new DataItem();
		item.setValue(value);
		return item;
	}

	@Test
	void hundredPercentScaleGivesEachLegendItemItsShare() {
		BarChart chart = chart(Chart.SCALE_100_PERCENT, 0, 100);
		chart.addDataItem(item(1), "a", Color.RED);
		chart.addDataItem(item(3), "b", Color.BLUE);
		chart.refresh();
		// Values 1 and 3 sum to 4, so the shares are 1/4 = 25.0% and 3/4 = 75.0%.
		assertEquals("a: 1 (25.0%)", chart.getItemTitle(0));
		assertEquals("b: 3 (75.0%)", chart.getItemTitle(1));

		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		chart.postSVGShapeSpecificAttributes(names, values, true);
		assertEquals("NORTH", values.get(names.indexOf("bar-dir")));
		assertEquals("SCALE_100_PERCENT", values.get(names.indexOf("scale-type-y")));
		// Under the 100 percent scale no minimum is posted.
		assertEquals(-1, names.indexOf("scale-min-y"));
	}

	@Test
	void fixedScaleMustIncludeZero() {
		// The range 10..50 leaves zero out, so the constructor throws; -5..50 holds zero and is
		// accepted.
		assertThrows(RuntimeException.class, () -> chart(Chart.SCALE_FIXED, 10, 50));
		BarChart chart = chart(Chart.SCALE_FIXED, -5, 50);
		List<String> names = new ArrayList<>();
		List<String> values = new ArrayList<>();
		chart.postSVGShapeSpecificAttributes(names, values, true);
		assertEquals("-5", values.get(names.indexOf("scale-min-y")));
		assertEquals("50", values.get(names.indexOf("scale-max-y")));
		assertThrows(RuntimeException.class, () -> chart.setFixedScale(1, 2));
	}
}
