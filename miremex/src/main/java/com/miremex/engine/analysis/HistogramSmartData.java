/*
 * Keeps a fixed number of equal intervals that slide and widen so every observation lands in an
 * interval, with no outside bins. The first value centres the window; a later value above it first
 * slides the window up past empty low intervals and then, if needed, merges neighbouring intervals
 * to multiply the width, while a value below slides the window down and merges toward the left.
 * After each add, firstIndex and activeCount mark the span from the smallest to the largest
 * observation, which computeCdf and the base class output use as their window.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.EngineTexts;

/**
 * 1d, equi-sized histogram data
 */
public class HistogramSmartData extends HistogramData {

    private static final long serialVersionUID = 2312395612428666557L;

    /**
     * Width restored by reset; intervalWidth only grows from it, by integer factors, until the
     * next reset.
     */
    private final double initialIntervalWidth;
    private double lowerBound;

    /**
     * Span of intervals holding observations, recomputed from statistics min and max after every
     * add.
     */
    private int firstIndex = 0;
    private int activeCount = 0;

    public HistogramSmartData(int numberOfIntervals, double initialIntervalWidth, boolean cdfEnabled, boolean percentialesEnabled, double percentLow, double percentHigh) {
        this(numberOfIntervals, initialIntervalWidth, cdfEnabled, percentialesEnabled, percentLow, percentHigh, null);
    }

    public HistogramSmartData(int numberOfIntervals, double initialIntervalWidth, boolean cdfEnabled, boolean percentialesEnabled, double percentLow, double percentHigh, DataUpdater_xjal updater) {
        super(numberOfIntervals, cdfEnabled, percentialesEnabled, percentLow, percentHigh, updater);

        this.initialIntervalWidth = initialIntervalWidth;
        this.intervalWidth = initialIntervalWidth;
    }

    @Override
    public synchronized void reset() {
        super.reset();

        // lowerBound 0 is a placeholder: statistics was just reset, so the next add recentres the
        // window.
        intervalWidth = initialIntervalWidth;
        lowerBound = 0.0;

        firstIndex = 0;
        activeCount = 0;
    }

    /**
     * Submits an observation to be placed into a certain interval of histogram
     * based on the given value, updates the descriptive statistics of the collected data.
     */
    @Override
    public synchronized void add(double val) {
        int intervals = intervalCounts.length;

        // The first value aligns lowerBound to a width multiple and sits near the middle; e.g. 10
        // intervals, width 1 and 7.3 give lowerBound (7 - 5) * 1 = 2, range [2, 12).
        if (statistics.count() == 0) {
            // first time
            lowerBound = (Math.floor(val / intervalWidth) - intervals / 2) * intervalWidth;
        } else {
            // Distance in widths; it must fit the int range for the index and merge arithmetic
            // below.
            double times = (val - lowerBound) / intervalWidth;
            // The negated test also rejects NaN. Values farther out in either direction would need
            // a merge factor or index beyond int range.
            if( !(Math.abs(times) <= Integer.MAX_VALUE)) {
                String msg = UtilitiesError.formatSafe(EngineTexts.VALUE_TOO_FAR_FROM_RANGE, val);
                RuntimeException e = new RuntimeException(msg);
                throw e;
            }
        }

        // Computed before any shift; length stays valid after a slide because sliding keeps the
        // width.
        double upperBound = lowerBound + intervals * intervalWidth;
        double length = upperBound - lowerBound;
        int idx = (int) Math.floor((val - lowerBound) / intervalWidth);

        // Above the range: dropLowIntervals moves the interval holding the smallest observation to
        // index 0, freeing empty intervals at the top.
        if (idx >= intervals || val >= upperBound) {
            int minIdx = (int)((statistics.min() - lowerBound) / intervalWidth);
            dropLowIntervals(minIdx);

            // Still out of range: the factor is how many current spans reach val, plus one when it
            // would still not fit; e.g. lowerBound 2, width 1, 10 intervals and val 25 give
            // ceil(23 / 10) = 3 with 23 / 3 < 10, so width 3 and range [2, 32).
            if ((val - lowerBound)/ intervalWidth >= intervals) {
                double times = Math.ceil((val - lowerBound) / length);
                if ((val - lowerBound) / (intervalWidth * times) >= intervals) {
                    times++;
                }
                mergeIntervalsForward((int) times);
            }

        } else if (idx < 0) {
            // Below the range: shift right by the number of empty intervals above the largest
            // observation so that it lands in the last interval.
            int maxIdx = Math.min(intervals - 1, (int) ((statistics.max() - lowerBound) / intervalWidth));
            addLowIntervals(intervals - 1 - maxIdx);
            // idx moved by that shift is still negative, so merge toward the left; lowerBound is
            // already lowered here, so lowerBound + length is the upper edge, which stays fixed.
            if (idx + intervals - 1 - maxIdx < 0) {
                double times = Math.ceil((lowerBound + length - val) / length);// number of steps back
                if (val - (lowerBound - intervals * intervalWidth * (times - 1)) < 0) {
                    times++;// need one more interval to the left
                }
                mergeIntervalsBackward((int) times);
            }
        }

        if ((val - lowerBound) / intervalWidth >= intervals && idx == intervalCounts.length - 1) {
            // just in case
            System.err.println("HistogramSmartData.add(): ival == pdf.length - 1 && val >= (low + n * intervalWidth)");
        }

        // Recomputed because shifting and merging may have changed lowerBound and width, leaving
        // idx stale.
        int ival = (int) ((val - lowerBound) / intervalWidth);
        intervalCounts[ival]++;
        if (intervalCounts[ival] > maxIntervalCount)
            maxIntervalCount = intervalCounts[ival];

        statistics.add(val);

        // E.g. lowerBound 2, width 1, min 4.5 and max 8.2 give firstIndex 2 and activeCount 5, so
        // getXMin is 4 and getXMax is 9.
        firstIndex = (int)((statistics.min() - lowerBound) / intervalWidth);
        activeCount = Math.min(intervals-1, (int) ((statistics.max()-lowerBound)/intervalWidth))+1 - firstIndex;
        dirty = true;

        version++;
    }

    /**
     * Accumulates only over the active span, starting at zero at firstIndex, so the last entry
     * equals the total count; -1 and len mark percentiles not reached.
     */
    @Override
    protected void computeCdf() {
        final int len = intervalCounts.length;
        final double cnt = statistics.count();
        percentLowIndex = -1;
        percentHighIndex = len;

        for (int i = firstIndex; i < firstIndex + activeCount; i++) {
            if( i == firstIndex )
                cdfCounts[ i ] = intervalCounts[i] ;
            else
                cdfCounts[i] = cdfCounts[ i - 1 ] + intervalCounts[i];

            if (percentilesEnabled) {
                double ratio = cdfCounts[i] / cnt;
                if (percentLowIndex == -1 && percentLow > 0 && ratio >= percentLow) {
                    percentLowIndex = i;
                }
                if (percentHighIndex == len && percentHigh > 0 && ratio >= 1 - percentHigh) {
                    percentHighIndex = i;
                }
            }
        }
    }

    @Override
    public double getIntervalWidth() {
        return super.getIntervalWidth();
    }

    public double getLowerBound() {
        return lowerBound;
    }

    @Override
    public double getXMin() {
        return lowerBound + firstIndex * intervalWidth;
    }

    @Override
    public double getXMax() {
        return lowerBound + (firstIndex + activeCount) * intervalWidth;
    }



    /// Index of first interval to be displayed.
    @Override
    protected int firstIndex() {
        return firstIndex;
    }

    /// Number of intervals to be displayed.
    @Override
    protected int intervalCount() {
        return activeCount;
    }

    /**
     * Merges interval values to bars of width <code>intervalWidth * times</code> starting with 0
     */
    private void mergeIntervalsForward(int times) {
        if (times == 1)
            return;

        final int len = intervalCounts.length;
        int idx = 0;
        // The group starting at i goes to slot i / times; e.g. 10 intervals with times 3 fill
        // slots 0..3 from {0,1,2}, {3,4,5}, {6,7,8}, {9} and clear slots 4..9, while lowerBound
        // stays and the upper edge grows.
        for (int i = 0; i < len; i += times) {
            int m = 0;
            for (int j = i; j < i + times && j < len; j++) {
                m += intervalCounts[j];
            }
            idx = i / times;
            intervalCounts[idx] = m;
            if (intervalCounts[idx] > maxIntervalCount)
                maxIntervalCount = intervalCounts[idx];
        }

        for (int i = idx + 1; i < len; i++) {
            intervalCounts[i] = 0;
        }

        intervalWidth *= times;
    }

    /**
     * Mirror of mergeIntervalsForward that groups from the right and keeps the upper edge fixed:
     * 10 intervals with times 3 put {9,8,7}, {6,5,4}, {3,2,1}, {0} into slots 9, 8, 7, 6, clear
     * slots 5..0, and lower lowerBound by 10 * width * 2.
     */
    private void mergeIntervalsBackward(int times) {
        if (times == 1)
            return;

        int len = intervalCounts.length;
        int idx = 0;
        for (int i = len - 1; i > -1; i -= times) {
            int m = 0;
            for (int j = i; j > i - times && j > -1; j--) {
                m += intervalCounts[j];
            }
            idx = ((times - 1) * (len - 1) + i)/times;
            intervalCounts[idx] = m;
            if (intervalCounts[idx] > maxIntervalCount)
                maxIntervalCount = intervalCounts[idx];
        }

        for (int i = idx - 1; i > -1; i--) {
            intervalCounts[i] = 0;
        }

        lowerBound -= len * intervalWidth * (times - 1);
        intervalWidth *= times;
    }


    /**
     * Shifts interval counters <code>n</code> positions to the left, dropping
     * the first <code>n</code> intervals, and raises the lower bound accordingly.
     *
     * @param n - number of intervals to be dropped from the left
     */
    private void dropLowIntervals(int n) {
        if (n == 0)
            return;

        final int intervals = intervalCounts.length;
        // Called with the index of the smallest observation, so the intervals shifted out at the
        // bottom hold no counts.
        for (int i = 0; i + n < intervals; i++) {
            intervalCounts[i] = intervalCounts[i + n];
        }
        for (int i = intervals-n; i < intervals; i++) {
            intervalCounts[i] = 0;
        }
        lowerBound += n * intervalWidth;
    }


    /**
     * Shifts interval counters <code>n</code> positions to the right, adding
     * <code>n</code> empty intervals on the left, and lowers the lower bound accordingly.
     *
     * @param n number of intervals to be moved to the right
     */
    private void addLowIntervals(int n) {
        if (n == 0)
            return;

        final int intervals = intervalCounts.length;
        // Called with the number of empty intervals above the largest observation, so the counts
        // shifted out at the top are zero.
        for (int i = intervals - 1; i > n - 1; i--) {
            intervalCounts[i] = intervalCounts[i - n];
        }
        for (int i = n - 1; i > -1; i--) {
            intervalCounts[i] = 0;
        }

        lowerBound -= n * intervalWidth;
    }

}
