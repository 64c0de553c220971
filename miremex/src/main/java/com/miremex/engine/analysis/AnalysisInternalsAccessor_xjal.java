/*
 * Exposes package-level data and methods of the analysis chart items to callers outside this
 * package through static pass-throughs. Each method reads a field, indexes an array or delegates
 * one call, adding no checks of its own, so argument rules are those of the target.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class AnalysisInternalsAccessor_xjal {
    /**
     * The private constructor keeps the class from being instantiated, since it holds static
     * methods only.
     */
    private AnalysisInternalsAccessor_xjal() {
    }

    @MireMexInternalAPI
    public static List<List<Object>> getPlainDataTable(ChartItem item) {
        return item.getPlainDataTable();
    }

    @MireMexInternalAPI
    public static int ilowpercent(HistogramData x) {
        return x.percentLowIndex;
    }

    @MireMexInternalAPI
    public static int ihighpercent(HistogramData x) {
        return x.percentHighIndex;
    }

    @MireMexInternalAPI
    public static double[] envelopes(Histogram2DData x) {
        // Returns the field's array itself, so writes by the caller reach the Histogram2DData.
        return x.envelopes;
    }

    @MireMexInternalAPI
    public static int cdfRaw(Histogram2DData x, int k, int n) {
        return x.getCdfCount(k, n);
    }

    @MireMexInternalAPI
    public static int pdfRaw(Histogram2DData x, int k, int n) {
        // Direct array access with no bounds check.
        return x.cellCounts[k][n];
    }

    @MireMexInternalAPI
    public static double pdfmax(Histogram2DData x, int k) {
        // Indexes maxCounts directly, so an out-of-range k throws ArrayIndexOutOfBoundsException.
        return x.maxCounts[k];
    }

    @MireMexInternalAPI
    public static int noOfIntervalsToDraw(HistogramData x) {
        return x.intervalCount();
    }

    @MireMexInternalAPI
    public static int firstIntervalToDraw(HistogramData x) {
        return x.firstIndex();
    }

    @MireMexInternalAPI
    public static void ensureHasCDF(HistogramData x) {
        // Called for its side effect only; the result is discarded.
        x.refresh();
    }
}
