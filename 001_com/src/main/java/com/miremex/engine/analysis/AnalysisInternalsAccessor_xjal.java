package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.List;

@MireMexInternalAPI
public class AnalysisInternalsAccessor_xjal {
    private AnalysisInternalsAccessor_xjal() {
    }

    @MireMexInternalAPI
    public static List<List<Object>> getPlainDataTable(ChartItem item) {
        return item.getPlainDataTable();
    }

    @MireMexInternalAPI
    public static int ilowpercent(HistogramData x) {
        return x.i;
    }

    @MireMexInternalAPI
    public static int ihighpercent(HistogramData x) {
        return x.h;
    }

    @MireMexInternalAPI
    public static double[] envelopes(Histogram2DData x) {
        return x.c;
    }

    @MireMexInternalAPI
    public static int cdfRaw(Histogram2DData x, int k, int n) {
        return x.j(k, n);
    }

    @MireMexInternalAPI
    public static int pdfRaw(Histogram2DData x, int k, int n) {
        // Direct array access with no bounds check.
        return x.e[k][n];
    }

    @MireMexInternalAPI
    public static double pdfmax(Histogram2DData x, int k) {
        return x.d[k];
    }

    @MireMexInternalAPI
    public static int noOfIntervalsToDraw(HistogramData x) {
        return x.m();
    }

    @MireMexInternalAPI
    public static int firstIntervalToDraw(HistogramData x) {
        return x.d();
    }

    @MireMexInternalAPI
    public static void ensureHasCDF(HistogramData x) {
        // Called for its side effect only; the result is discarded.
        x.j();
    }
}
