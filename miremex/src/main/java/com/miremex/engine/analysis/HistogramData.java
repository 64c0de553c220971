/*
 * Holds the shared counters and the reporting for one-dimensional histograms whose subclasses
 * decide how a value maps to an interval. A subclass add updates intervalCounts, maxIntervalCount
 * and statistics and sets dirty; CDF readers call refresh, which runs the subclass computeCdf only
 * when dirty is set and CDF evaluation is enabled. Probabilities divide by statistics.count(), so
 * they depend on what each subclass feeds into statistics. Text and table output walk the interval
 * window given by firstIndex and intervalCount, which subclasses may narrow, and every setter and
 * reset bumps the inherited version counter.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class HistogramData extends ChartItem {

    private static final long serialVersionUID = -3476562413821055783L;

    protected final int numIntervals;

    protected final int[] intervalCounts; // counters per interval
    /**
     * Running counts filled by the subclass computeCdf; readers call refresh before using them.
     */
    protected final int[] cdfCounts;

    /**
     * Set by subclass add and cleared in reset and in refresh after computeCdf; while CDF
     * evaluation is disabled it stays set, so re-enabling recomputes on the next read.
     */
    protected boolean dirty;

    /**
     * Width of one interval, assigned by subclasses; every row bound in the output is derived from
     * it.
     */
    protected double intervalWidth;
    /**
     * Percentile positions written by subclass computeCdf; each subclass uses its own marker
     * values for a percentile not reached.
     */
    protected int percentLowIndex = 0;
    protected int percentHighIndex = 0;
    /**
     * Largest single counter recorded so far; getMaxPDF divides it by the observation count.
     */
    protected int maxIntervalCount = 0;

    protected boolean percentilesEnabled = true;
    /**
     * The constructor always overwrites these defaults; computeCdf compares cumulative ratios with
     * percentLow and with 1 - percentHigh.
     */
    protected double percentLow = 0.1;
    protected double percentHigh = 0.1;
    protected boolean cdfEnabled = true;

    protected final StatisticsDiscrete statistics = new StatisticsDiscrete();

    private DataUpdater_xjal updater;

    /**
     * Clears counts, CDF, percentile positions and statistics but keeps the interval count, the
     * flags and the percent settings; subclasses extend it to clear their own state.
     */
    public synchronized void reset() {
        Arrays.fill(intervalCounts, 0);
        Arrays.fill(cdfCounts, 0);

        dirty = false;
        percentLowIndex = 0;
        percentHighIndex = 0;
        maxIntervalCount = 0;
        statistics.reset();

        version++;
    }

    public abstract void add(double val);

    @Override
    public void update() {
        updater.update(this);
    }

    public int getNumberOfIntervals() {
        return numIntervals;
    }

    public synchronized double getPDF(int interval) {
        // Zero observations yield 0 instead of a division by zero.
        if (statistics.count() == 0)
            return 0;
        return intervalCounts[interval] / (double) statistics.count();
    }


    /**
     * returns the probability density function (PDF) of the most frequent histogram interval.
     * If there were no observations zero is returned.
     */
    public synchronized double getMaxPDF() {
        if (statistics.count() == 0)
            return 0;
        return maxIntervalCount / (double) statistics.count();
    }

    /**
     * Returns the Cumulative Distribution Function (CDF) for the given
     * interval.
     * <p/>
     * If there were no data points zero is returned.
     */
    public synchronized double getCDF(int interval) {
        if (statistics.count() == 0)
            return 0;
        // Brings cdfCounts up to date first; the result is the stored cumulative count over the
        // total count.
        refresh();
        return cdfCounts[interval] / (double) statistics.count();
    }


    /**
     * Runs computeCdf at most once per batch of adds, since dirty is cleared right after it.
     */
    void refresh() {
        if( !cdfEnabled )
            return;

        if (dirty) {
            computeCdf();
            dirty = false;
        }
    }

    protected abstract void computeCdf();

    public StatisticsDiscrete getStatistics() {
        return statistics;
    }

    public int count() {
        return statistics.count();
    }

    public double mean() {
        return statistics.mean();
    }

    /**
     * returns the smallest value of the observations recorded.
     */
    public double min() {
        return statistics.min();
    }

    /**
     * returns largest value of the observations recorded.
     */
    public double max() {
        return statistics.max();
    }

    public double deviation() {
        return statistics.deviation();
    }

    public double meanConfidence() {
        return statistics.meanConfidence();
    }

    /**
     * Enable or disable cumulative distribution function evaluation.
     */
    public void setCDFEnabled(boolean cdfEnabled) {
        this.cdfEnabled = cdfEnabled;
        version++;
    }

    /**
     * Returns true if the cumulative distribution function is
     * evaluated, false otherwise.
     */
    public boolean isCDFEnabled() {
        return cdfEnabled;
    }

    /**
     * Enable or disable percentile evaluation.
     */
    public void setPercentilesEnabled(boolean percentialesEnabled) {
        this.percentilesEnabled = percentialesEnabled;
        version++;
    }

    /**
     * Returns true if the percentiles are
     * evaluated, false otherwise.
     */
    public boolean arePercentilesEnabled() {
        return percentilesEnabled;
    }

    /**
     * Sets percentiles to calculate
     *
     * @param percentLow  percentile for left edges calculation
     * @param percentHigh percentile for right edges calculation
     */
    public void setPercents(double percentLow, double percentHigh) {
        // Stored as given; computeCdf reads them the next time it runs.
        this.percentLow = percentLow;
        this.percentHigh = percentHigh;
        version++;
    }

    public double getPercentLow() {
        return percentLow;
    }

    public double getPercentHigh() {
        return percentHigh;
    }

    public abstract double getXMin();

    public abstract double getXMax();

    public double getIntervalWidth() {
        return intervalWidth;
    }

    @Override
    public synchronized String toString() {
        // Starts with the statistics text, then a header line whose CDF column appears only when
        // CDF evaluation is on.
        StringBuilder b = new StringBuilder(statistics.toString());

        b.append(EngineTexts.INTERVAL_HEADING).append('\t').append(EngineTexts.COUNT_HEADING).append('\t')
                .append(EngineTexts.PDF_HEADING);
        if (cdfEnabled)
            b.append('\t').append(EngineTexts.CDF_HEADING);
        b.append(TextFormats.LINE_SEPARATOR);

        appendRows(b);

        return b.toString();
    }

    /**
     * Calls refresh before reading cdfCounts, walks firstIndex() up to firstIndex() +
     * intervalCount() - 1, and derives each upper bound as getXMin() + count * intervalWidth; e.g.
     * getXMin 2, width 0.5 and three intervals give rows [2, 2.5], [2.5, 3], [3, 3.5].
     */
    void appendRows(StringBuilder b) {

        refresh();
        int firstIdx = firstIndex();
        int lastIdx = firstIdx + intervalCount();
        double intervalMin = getXMin();
        for( int i = firstIdx, count = 1; i < lastIdx; i++, count++ ) {

            b.append(UtilitiesString.format(intervalMin)).append('\t');
            intervalMin = getXMin() + count * intervalWidth;
            b.append(UtilitiesString.format(intervalMin)).append('\t')
                .append(UtilitiesString.format(intervalCounts[i]));

            // The doubled tab leaves the PDF column blank, so the raw cumulative count lines up
            // under the CDF header.
            if( cdfEnabled )
                b.append("\t\t").append(UtilitiesString.format(cdfCounts[i]));

            b.append(TextFormats.LINE_SEPARATOR);
        }
    }

    @MireMexInternalAPI
    @Override
    public synchronized List<List<Object>> getPlainDataTable() {
        // The header row mirrors toString; data rows come from buildRows, which subclasses extend
        // with extra rows.
        List<List<Object>> dataTable = new ArrayList<List<Object>>();

        List<Object> headerRow = new ArrayList<Object>();
        headerRow.add(EngineTexts.INTERVAL_HEADING);
        headerRow.add(EngineTexts.COUNT_HEADING);
        headerRow.add(EngineTexts.PDF_HEADING);
        if (cdfEnabled)
            headerRow.add(EngineTexts.CDF_HEADING);

        dataTable.add(headerRow);
        List<List<Object>> rows = buildRows();
        dataTable.addAll(rows);
        return dataTable;
    }

    @MireMexInternalAPI
    protected List<List<Object>> buildRows() {
        // Same window and bounds as appendRows; each row holds lower bound, upper bound and count,
        // plus an empty PDF cell and the cumulative count when CDF evaluation is on.
        refresh();
        List<List<Object>> rows = new ArrayList<List<Object>>();
        int firstIdx = firstIndex();
        int lastIdx = firstIdx + intervalCount();
        double intervalMin = getXMin();
        for( int i = firstIdx, count = 1; i < lastIdx; i++, count++ ) {
            List<Object> row = new ArrayList<Object>();
            rows.add(row);
            row.add(intervalMin);
            intervalMin = getXMin() + count * intervalWidth;
            row.add(intervalMin);
            row.add(intervalCounts[i]);

            if (cdfEnabled) {
                row.add("");
                row.add(cdfCounts[i]);
            }
        }
        return rows;
    }

    /// Index of first interval to be displayed.
    int firstIndex() {
        return 0;
    }

    /// Number of intervals to be displayed.
    int intervalCount() {
        return numIntervals;
    }

    /**
     * numIntervals fixes the array sizes for the object's lifetime. A null updater falls back to
     * DataUpdater_xjal.DEFAULT.
     */
    protected HistogramData(int numIntervals, boolean cdfEnabled, boolean percentilesEnabled, double percentLow, double percentHigh, DataUpdater_xjal updater) {
        this.numIntervals = numIntervals;
        this.cdfEnabled = cdfEnabled;
        this.percentilesEnabled = percentilesEnabled;
        this.percentLow = percentLow;
        this.percentHigh = percentHigh;

        // Both arrays are final and sized here, so subclasses can change widths and bounds but
        // never the number of intervals.
        intervalCounts = new int[numIntervals];
        cdfCounts = new int[numIntervals];

        // Nothing needs computing before the first add.
        dirty = false;

        this.updater = updater != null ? updater : DataUpdater_xjal.DEFAULT;
    }

    @MireMexInternalCodegenAPI
    public void destroyUpdater_xjal() {
        this.updater = DataUpdater_xjal.DEFAULT;
    }
}
