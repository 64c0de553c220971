/*
 * Fixed-range histogram that splits [from, to] into equal intervals and counts values below from
 * and above to in two separate bins. Every non-NaN observation, in range or not, goes into
 * statistics, so each PDF is a share of all observations. computeCdf builds cumulative counts
 * starting from the below-range count and locates the percentile positions, which may fall in
 * either outside bin. Text and table output wrap the base rows with a leading below-range row and
 * a trailing above-range row, each shown only when it holds observations.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.util.ArrayList;
import java.util.List;

public class HistogramSimpleData extends HistogramData {

    private static final long serialVersionUID = 7264565415984050893L;

    private double lowerBound;
    private double upperBound;

    /**
     * lowCount and highCount hold values strictly below lowerBound and strictly above upperBound;
     * the cumulative versions are set only by computeCdf.
     */
    private int lowCount = 0;
    private int highCount = 0;
    private int cumulativeLowCount = 0;
    private int cumulativeHighCount = 0;

    public HistogramSimpleData(int numberOfIntervals, double from, double to, boolean cdfEnabled, boolean percentialesEnabled, double percentLow, double percentHigh) {
        this(numberOfIntervals, from, to, cdfEnabled, percentialesEnabled, percentLow, percentHigh, null);
    }

    public HistogramSimpleData(int numberOfIntervals, double from, double to, boolean cdfEnabled, boolean percentialesEnabled, double percentLow, double percentHigh, DataUpdater_xjal updater) {
        super(numberOfIntervals, cdfEnabled, percentialesEnabled, percentLow, percentHigh, updater);
        if (from >= to)
            throw UtilitiesError.error(EngineTexts.EMPTY_RANGE);

        // E.g. from 0, to 10 and 5 intervals give width 2.
        intervalWidth = (to - from) / numberOfIntervals;
        lowerBound = from;
        upperBound = to;
    }

    public synchronized void setMinMax(double from, double to) {
        // reset runs first, so no counts gathered under the old bounds stay mapped to the new
        // intervals.
        reset();
        intervalWidth = (to - from) / numIntervals;
        lowerBound = from;
        upperBound = to;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        lowCount = 0;
        highCount = 0;
        cumulativeLowCount = 0;
        cumulativeHighCount = 0;
    }

    /**
     * Submits an observation to be placed into a certain interval of histogram
     * based on the given value, updates the descriptive statistics of the collected data.
     */
    @Override
    public synchronized void add(double val) {
        int ivalCount;
        // A NaN value fails both comparisons and falls through to the NaN check; a value equal to
        // upperBound stays in range.
        if (val < lowerBound) {
            lowCount++;
            ivalCount = lowCount;
        } else if (upperBound < val) {
            highCount++;
            ivalCount = highCount;
        } else {
            // special check for NaN values
            if (Double.isNaN(val)){
                String msg = UtilitiesError.formatSafe(EngineTexts.NOT_A_NUMBER, val);
                RuntimeException e = new RuntimeException(msg);
                throw e;
            }
            // Truncates the offset in widths; only val == upperBound can reach numIntervals, and
            // it is folded into the last interval. E.g. from 0, to 10, 5 intervals: 3.9 gives 1,
            // and 10 gives 5, moved to 4.
            int ival = (int) ((val - lowerBound) / intervalWidth);
            if (ival == numIntervals)
                ival--;
            intervalCounts[ival]++;
            ivalCount = intervalCounts[ival];
        }

        // Outside counters compete with interval counters here, so getMaxPDF can reflect an
        // outside bin.
        if (ivalCount > maxIntervalCount)
            maxIntervalCount = ivalCount;

        // Counted in statistics even when out of range.
        statistics.add(val);
        dirty = true;

        version++;
    }


    /**
     * The below-range row reads '---' to getXMin with lowCount as both count and cumulative count;
     * the above-range row, from getXMax to '---', shows cumulativeHighCount, which
     * super.appendRows has just refreshed.
     */
    @Override
    void appendRows(StringBuilder b) {

        if( lowCount > 0) {
            b.append("---\t");
            b.append(UtilitiesString.format(getXMin())).append('\t')
                .append(UtilitiesString.format(lowCount));

            if( cdfEnabled )
                b.append("\t\t").append(UtilitiesString.format(lowCount));

            b.append(TextFormats.LINE_SEPARATOR);
        }

        super.appendRows(b);

        if( highCount > 0 ) {
            b.append(UtilitiesString.format(getXMax()))
                .append("\t---\t")
                .append(UtilitiesString.format(highCount));

            if( cdfEnabled )
                b.append("\t\t").append(UtilitiesString.format(cumulativeHighCount));

            b.append(TextFormats.LINE_SEPARATOR);
        }
    }

    /**
     * Built in the same order as appendRows, so cumulativeHighCount is read after super.buildRows
     * has called refresh; empty strings stand for open bounds and the blank PDF cell.
     */
    @MireMexInternalAPI
    @Override
    protected List<List<Object>> buildRows() {
        List<List<Object>> rows = new ArrayList<List<Object>>();

        if( lowCount > 0 ) {
            List<Object> row = new ArrayList<Object>();
            rows.add(row);

            row.add("");// from
            row.add(getXMin());//to
            row.add(lowCount);
            if (cdfEnabled) {
                row.add("");
                row.add(lowCount);
            }
        }

        rows.addAll(super.buildRows());

        if( highCount > 0 ) {
            List<Object> row = new ArrayList<Object>();
            rows.add(row);
            row.add(getXMax());//from
            row.add("");//to
            row.add(highCount);
            if (cdfEnabled) {
                row.add("");
                row.add(cumulativeHighCount);
            }
        }
        return rows;
    }

    @Override
    protected void computeCdf() {

        int intervals = intervalCounts.length;
        double cnt = statistics.count();

        percentLowIndex = -2;
        percentHighIndex = intervals + 1;

        cumulativeLowCount = lowCount ;

        if (percentilesEnabled) {
            double ratio = cumulativeLowCount / cnt;
            if (percentLow > 0 && ratio >= percentLow) {
                percentLowIndex = -1;
            }
            if (percentHigh > 0 && ratio >= 1 - percentHigh) {
                percentHighIndex = -1;
            }
        }

        // Each step adds one interval to the previous total and records the first index whose
        // ratio reaches a threshold; e.g. 100 observations, lowCount 5 and counts 3 and 10 give 8
        // and 18, so percentLow 0.1 is first reached at index 1.
        for (int i = 0; i < intervals; i++) {
            int prev = i == 0 ? cumulativeLowCount : cdfCounts[i - 1];
            cdfCounts[i] = prev + intervalCounts[i];

            if (percentilesEnabled) {
                double ratio = cdfCounts[i] / cnt;
                if (percentLowIndex == -2 && percentLow > 0 && ratio >= percentLow) {
                    percentLowIndex = i;
                }
                if (percentHighIndex == intervals + 1 && percentHigh > 0 && ratio >= 1 - percentHigh) {
                    percentHighIndex = i;
                }
            }
        }

        // Adding the above-range count brings the total to every observation recorded.
        cumulativeHighCount = cdfCounts[intervals - 1] + highCount;

        if (percentilesEnabled) {
            double ratio = cumulativeHighCount / cnt;
            if (percentLowIndex == -2 && percentLow > 0 && ratio >= percentLow) {
                percentLowIndex = intervals;
            }
            if (percentHighIndex == intervals + 1 && percentHigh > 0 && ratio >= 1 - percentHigh) {
                percentHighIndex = intervals;
            }
        }
    }

    /**
     * Returns the probability density function (PDF) of values that are
     * smaller than minimal histogram value. If there were no observations,
     * zero is returned.
     **/
    public double getPDFOutsideLow() {
        if (statistics.count() == 0)
            return 0;
        return lowCount / (double) statistics.count();
    }

    /**
     * Returns the probability density function (PDF) of values that are
     * greater than maximal histogram value. If there were no
     * observations, zero is returned.
     **/
    public double getPDFOutsideHigh() {
        if (statistics.count() == 0)
            return 0;
        return highCount / (double) statistics.count();
    }

    @Override
    public double getXMin() {
        return lowerBound;
    }

    @Override
    public double getXMax() {
        return upperBound;
    }
}
