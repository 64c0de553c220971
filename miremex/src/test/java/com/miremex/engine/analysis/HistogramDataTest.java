package com.miremex.engine.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The data a histogram chart shows: counts per interval, their shares and cumulative shares, and
 * the table of intervals a chart exports.
 */
class HistogramDataTest {

	@Test
	void histogramCountsValuesPerIntervalAndCumulates() {
		HistogramSimpleData h = new HistogramSimpleData(4, 0, 4, true, false, 0.1, 0.1);
		for (double v : new double[] { -1, 0.5, 1.5, 1.7, 4, 9 }) {
			h.add(v);
		}
		assertEquals(6, h.count());
		assertEquals(2 / 6.0, h.getPDF(1), 1e-12);
		// the upper bound itself falls into the last interval
		assertEquals(1 / 6.0, h.getPDF(3), 1e-12);
		assertEquals(1 / 6.0, h.getPDFOutsideLow(), 1e-12);
		assertEquals(1 / 6.0, h.getPDFOutsideHigh(), 1e-12);
		// cumulative from below the lowest interval: -1, 0.5, 1.5, 1.7
		assertEquals(4 / 6.0, h.getCDF(1), 1e-12);
		assertEquals(15.7 / 6, h.mean(), 1e-12);

		List<List<Object>> rows = h.buildRows();
		// below the range, the four intervals, above the range
		assertEquals(6, rows.size());
		assertEquals(List.of("", 0.0, 1, "", 1), rows.get(0));
		assertEquals(List.of(1.0, 2.0, 2, "", 4), rows.get(2));
		assertEquals(4, AnalysisInternalsAccessor_xjal.noOfIntervalsToDraw(h));
	}

	@Test
	void exportedTableHasHeaderAndCurrentBelowRangeCount() {
		HistogramSimpleData h = new HistogramSimpleData(4, 0, 4, true, false, 0.1, 0.1);
		h.add(-1);
		h.add(0.5);
		List<List<Object>> table = h.getPlainDataTable();
		// the header, the row below the range, the four intervals
		assertEquals(6, table.size());
		assertEquals(List.of("", 0.0, 1, "", 1), table.get(1));
	}

	@Test
	void smallSampleConfidenceUsesStudentT() {
		HistogramSimpleData h = new HistogramSimpleData(4, 0, 4, true, false, 0.1, 0.1);
		for (double v : new double[] { 1, 2, 3 }) {
			h.add(v);
		}
		// two degrees of freedom give t = 4.303; the deviation is 1
		assertEquals(4.303 / Math.sqrt(3), h.meanConfidence(), 1e-9);
	}
}
