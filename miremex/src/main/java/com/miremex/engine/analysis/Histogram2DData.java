/*
 * Counts (x, y) observations on a fixed grid of xIntervals by yIntervals equal cells over [xMin,
 * xMax) × [yMin, yMax), treating each x column as its own distribution of y. Points whose x lies
 * outside the x range are ignored, while y values below yMin or at or above yMax go to per-column
 * outside counters instead of cells. Each add updates one counter, the column's maximum and total,
 * and marks the column dirty, so cumulative counts are rebuilt lazily per column only when a CDF
 * is read. Each change bumps the inherited version counter, and text and table output list only
 * in-range cell counts.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Histogram2DData extends ChartItem {
    private static final long serialVersionUID = 1743352455808815873L;

    private final int xIntervals;
    private final int yIntervals;
    private final double xMin;
    private final double xMax;
    private final double yMin;
    private final double yMax;
    /**
     * Probability levels kept for the chart; the constructor leaves these three defaults in place
     * when it is given null.
     */
    double[] envelopes = {0.4, 0.6, 0.8};

    // two-dimensional array of counters for each interval
    int[][] cellCounts;
    /**
     * Largest single counter seen in each x column, taken over its cells and both outside
     * counters; only add and reset change it.
     */
    int[] maxCounts;
    /**
     * Per-column running sums: cdfCounts[x][i] is outsideLowCounts[x] plus cells 0..i, so values
     * below yMin count toward every CDF value; an entry is current only while dirty[x] is false.
     */
    private int[][] cdfCounts;
    private boolean[] dirty; // to recompute CDF
    // counters for values less than yMin
    private int[] outsideLowCounts;
    // counters for values greater or equal than yMax
    private int[] outsideHighCounts;
    // total number of observations per X interval
    private int[] countsPerX;

    /**
     * Receives update calls; a null constructor argument and destroyUpdater_xjal both fall back to
     * DataUpdater_xjal.DEFAULT.
     */
    private DataUpdater_xjal updater;

    public Histogram2DData(int xIntervalsNumber, double xMin, double xMax, int yIntervalsNumber, double yMin, double yMax, double[] envelopes) {
        this(xIntervalsNumber, xMin, xMax, yIntervalsNumber, yMin, yMax, envelopes, null);
    }

    /**
     * Rejects empty or inverted ranges before allocating anything; every per-column array is sized
     * by xIntervalsNumber and every column by yIntervalsNumber, and these sizes never change
     * afterwards.
     */
    public Histogram2DData(int xIntervalsNumber, double xMin, double xMax, int yIntervalsNumber, double yMin, double yMax, double[] envelopes, DataUpdater_xjal updater) {
        if (xMin >= xMax)
            throw UtilitiesError.error(EngineTexts.EMPTY_X_RANGE);
        if (yMin >= yMax)
            throw UtilitiesError.error(EngineTexts.EMPTY_Y_RANGE);
        this.xIntervals = xIntervalsNumber;
        this.yIntervals = yIntervalsNumber;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;

        cellCounts = new int[xIntervalsNumber][yIntervalsNumber];
        cdfCounts = new int[xIntervalsNumber][yIntervalsNumber];
        dirty = new boolean[xIntervalsNumber];
        maxCounts = new int[xIntervalsNumber];
        outsideLowCounts = new int[xIntervalsNumber];
        outsideHighCounts = new int[xIntervalsNumber];
        countsPerX = new int[xIntervalsNumber];

        if (envelopes != null)
            setEnvelopes(envelopes);

        this.updater = updater != null ? updater : DataUpdater_xjal.DEFAULT;
    }

    @MireMexInternalCodegenAPI
    public void destroyUpdater_xjal() {
        this.updater = DataUpdater_xjal.DEFAULT;
    }

    /**
     * Clears every counter but keeps ranges, envelopes and updater; clearing dirty is consistent
     * because the zeroed cdfCounts already match the zeroed cells.
     */
    public synchronized void reset() {
        for (int i = 0; i < xIntervals; i++) {
            Arrays.fill(cellCounts[i], 0);
            Arrays.fill(cdfCounts[i], 0);
        }
        Arrays.fill(dirty, false);
        Arrays.fill(maxCounts, 0);
        Arrays.fill(outsideLowCounts, 0);
        Arrays.fill(outsideHighCounts, 0);
        Arrays.fill(countsPerX, 0);

        version++;
    }

    public synchronized void add(double xVal, double yVal) {
        // The negated form also drops NaN x values, since every comparison with NaN is false;
        // ignored points return before version is bumped.
        if (!(xVal >= xMin && xVal < xMax))
            return;

        // Scales x to a column index by truncation, e.g. xMin 0, xMax 10, 5 columns and x 7.3 give
        // (int)(5 * 7.3 / 10) = (int)3.65 = 3.
        int xIdx = (int) (xIntervals * (xVal - xMin) / (xMax - xMin));
        int xIvalCount;
        // Out-of-range y values are counted per column but never in a cell; a NaN y passes neither
        // test and falls through to the NaN check, so it is rejected instead of being used as an
        // index.
        if (yVal < yMin) {
            outsideLowCounts[xIdx]++;
            xIvalCount = outsideLowCounts[xIdx];
        } else if (yMax <= yVal) {
            outsideHighCounts[xIdx]++;
            xIvalCount = outsideHighCounts[xIdx];
        } else {
            // special check for NaN values
            if (Double.isNaN(yVal)){
                String msg = UtilitiesError.formatSafe(EngineTexts.NOT_A_NUMBER, yVal);
                RuntimeException e = new RuntimeException(msg);
                throw e;
            }

            // Same truncation on the y axis with yVal known to lie in [yMin, yMax), e.g. yMin 0,
            // yMax 1, 4 rows and y 0.6 give row (int)2.4 = 2.
            int yIdx = (int) (yIntervals * (yVal - yMin) / (yMax - yMin));
            cellCounts[xIdx][yIdx]++;
            xIvalCount = cellCounts[xIdx][yIdx];
        }

        // Compares the counter just incremented, so maxCounts tracks outside counters as well as
        // cells.
        if (xIvalCount > maxCounts[xIdx])
            maxCounts[xIdx] = xIvalCount;

        // The column total includes outside values, so a column's cell PDFs plus its two outside
        // PDFs add up to 1.
        countsPerX[xIdx]++;
        // Only this column's running sums need rebuilding.
        dirty[xIdx] = true;

        version++;
    }

    /**
     * Rebuilds one column's running sums only when add has touched it since the last rebuild,
     * starting from the column's below-range count; e.g. outsideLow 2 and cells {1, 3, 0} give {3,
     * 6, 6}.
     */
    private void refreshCdf(int ivalX) {
        if (dirty[ivalX]) {
            for (int i = 0; i < yIntervals; i++) {
                int prev = (i == 0) ? outsideLowCounts[ivalX] : cdfCounts[ivalX][i - 1];
                cdfCounts[ivalX][i] = prev + cellCounts[ivalX][i];
            }
            dirty[ivalX] = false;
        }
    }

    /**
     * Returns the raw cumulative count, not a fraction, after bringing the column up to date.
     */
    int getCdfCount(int ivalX, int ivalY) {
        refreshCdf(ivalX);
        return cdfCounts[ivalX][ivalY];
    }

    /**
     * The lock is held across the whole batch, so other synchronized readers see none or all of
     * these points; each nested add re-enters the same lock.
     */
    public synchronized void add(BasicDataSet set) {
        for (int i = 0; i < set.size(); i ++) {
            this.add(set.getX(i), set.getY(i));
        }
    }

    @Override
    public void update() {
        // Delegates to the current updater, which is DEFAULT unless one was passed to the
        // constructor.
        updater.update(this);
    }

    /**
     * Requires the first level to be at least 0, each later one strictly greater than the one
     * before, and none above 1; e.g. {0.4, 0.6, 0.8} passes while {0.5, 0.5} fails. The caller's
     * array itself is stored.
     */
    public void setEnvelopes(double[] envelopes) {
        if (envelopes.length == 0)
            throw UtilitiesError.error(EngineTexts.NO_ENVELOPES);

        for (int i = 0; i < envelopes.length; i++) {
            if (i == 0 && envelopes[i] < 0 || i > 0 && envelopes[i] <= envelopes[i - 1] || envelopes[i] > 1)
                throw UtilitiesError.error(EngineTexts.ENVELOPES_NOT_INCREASING);
        }

        this.envelopes = envelopes;
        version++;
    }

    public int getNumberOfXIntervals() {
        return xIntervals;
    }

    public int getNumberOfYIntervals() {
        return yIntervals;
    }

    /**
     * Returns the probability density function (PDF) for the given intervals
     */
    public synchronized double getPDF(int xIndex, int yIndex) {
        // A column with no observations reports 0 rather than dividing by zero.
        if (countsPerX[xIndex] == 0)
            return 0;
        return cellCounts[xIndex][yIndex] / (double) countsPerX[xIndex];
    }

    /**
     * Returns the Cumulative Distribution Function (CDF) for the given intervals.
     */
    public synchronized double getCDF(int xIndex, int yIndex) {
        // The result includes values below yMin, so the top row's CDF equals 1 minus the column's
        // above-range share.
        if (countsPerX[xIndex] == 0)
            return 0;
        refreshCdf(xIndex);
        return cdfCounts[xIndex][yIndex] / (double) countsPerX[xIndex];
    }

    /**
     * Returns the probability density function (PDF) of values that are
     * smaller than minimal histogram value. If there were no observations,
     * zero is returned.
     **/
    public double getPDFOutsideLow(int xIndex) {
        if (countsPerX[xIndex] == 0)
            return 0;
        return outsideLowCounts[xIndex] / (double) countsPerX[xIndex];
    }

    /**
     * Returns the probability density function (PDF) of values that are
     * greater or equal than maximal histogram value. If there were no
     * observations, zero is returned.
     **/
    public double getPDFOutsideHigh(int xIndex) {
        if (countsPerX[xIndex] == 0)
            return 0;
        return outsideHighCounts[xIndex] / (double) countsPerX[xIndex];
    }

    /**
     * Returns total amount of observations for a given X interval
     **/
    public int count(int xIndex) {
        return countsPerX[xIndex];
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMin() {
        return yMin;
    }

    public double getYMax() {
        return yMax;
    }

    @Override
    public synchronized String toString() {
        // Builds a tab-separated grid: the first line holds each column's lower x edge, the second
        // its upper x edge, then one line per y row from top to bottom with its lower and upper y
        // bounds and each column's cell count.
        double xIntervalLength = (getXMax() - getXMin()) / xIntervals;

        StringBuilder sb = new StringBuilder();
        sb.append('\t').append(EngineTexts.INTERVAL_HEADING).append('\t');
        for (int i = 0; i < xIntervals; i++) {
            sb.append(UtilitiesString.format(getXMin() + i * xIntervalLength)).append('\t');
        }
        sb.append(TextFormats.LINE_SEPARATOR);

        sb.append(EngineTexts.INTERVAL_HEADING).append('\t').append(EngineTexts.COUNT_HEADING).append('\t');
        for (int i = 0; i < xIntervals; i++) {
            sb.append(UtilitiesString.format(getXMin() + (i + 1) * xIntervalLength)).append('\t');
        }
        sb.append(TextFormats.LINE_SEPARATOR);

        double rowUp;
        double rowDown = getYMax();
        double yIntervalLength = (getYMax() - getYMin()) / yIntervals;
        // Each lower bound is computed from yMin rather than by repeated subtraction, so the last
        // row starts exactly at yMin; e.g. yMin 0, yMax 10 and 2 rows give [5, 10] then [0, 5],
        // each upper bound being the previous row's lower one.
        for (int i = yIntervals - 1; i >= 0; i--) {
            rowUp = rowDown;
            rowDown = getYMin() + i * yIntervalLength;
            sb.append(UtilitiesString.format(rowDown)).append('\t');
            sb.append(UtilitiesString.format(rowUp)).append('\t');
            for (int j = 0; j < xIntervals; j++) {
                sb.append(cellCounts[j][i]).append('\t');
            }
            sb.append(TextFormats.LINE_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * Same layout as toString, but cells keep their Double or Integer values and the top-left cell
     * is an empty string.
     */
    @MireMexInternalAPI
    @Override
    public synchronized List<List<Object>> getPlainDataTable() {
        List<List<Object>> dataTable = new ArrayList<List<Object>>();
        double xIntervalLength = (getXMax() - getXMin()) / xIntervals;
        {
            List<Object> row = new ArrayList<Object>();
            dataTable.add(row);
            row.add("");
            row.add(EngineTexts.INTERVAL_HEADING);
            for (int i = 0; i < xIntervals; i++) {
                row.add(getXMin() + i * xIntervalLength);
            }
        }
        {
            List<Object> row = new ArrayList<Object>();
            dataTable.add(row);
            row.add(EngineTexts.INTERVAL_HEADING);
            row.add(EngineTexts.COUNT_HEADING);
            for (int i = 0; i < xIntervals; i++) {
                row.add(getXMin() + (i + 1) * xIntervalLength);
            }
        }
        double rowUp;
        double rowDown = getYMax();
        double yIntervalLength = (getYMax() - getYMin()) / yIntervals;
        for (int i = yIntervals - 1; i >= 0; i--) {
            rowUp = rowDown;
            rowDown = getYMin() + i * yIntervalLength;
            List<Object> row = new ArrayList<Object>();
            dataTable.add(row);
            row.add(rowDown);
            row.add(rowUp);
            for (int j = 0; j < xIntervals; j++) {
                row.add(cellCounts[j][i]);
            }
        }
        return dataTable;
    }
}
