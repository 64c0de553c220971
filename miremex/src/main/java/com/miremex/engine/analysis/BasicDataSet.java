/*
 * Stores (x, y) points in a fixed-capacity ring buffer: once it is full, each add overwrites the
 * oldest point, and getX/getY index from the oldest point (0) to the newest. The minimum and
 * maximum of each coordinate are cached and widened on every add. When a replaced or overwritten
 * value may have been an extreme, the cache is flagged stale and rebuilt on the next min/max read.
 * Each change bumps the version inherited from ChartItem, and the updater supplies the x for
 * add(y) and carries out update().
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.TableFunction;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;
import com.miremex.engine.internal.TextFormats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicDataSet extends ChartItem {
    private static final long serialVersionUID = 7429848024775476413L;
    private int capacity;
    private boolean allowDuplicateX;
    private boolean allowDuplicateY;
    private double[] xs;
    private double[] ys;
    /**
     * Slot of the newest point, or -1 when the set is empty; the next point goes to (lastIndex +
     * 1) % capacity.
     */
    private int lastIndex;
    /**
     * Set once the write position has wrapped; from then on size() equals capacity and the oldest
     * point sits just after lastIndex.
     */
    private boolean full;
    /**
     * True when a cached extreme may belong to a value that is no longer stored; the min/max
     * getters then rescan.
     */
    private boolean extremaStale;
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    /**
     * Never null: the constructors and destroyUpdater_xjal fall back to DataUpdater_xjal.DEFAULT.
     */
    private DataUpdater_xjal updater;

    public BasicDataSet(int capacity) {
        this(capacity, null);
    }

    public BasicDataSet(int capacity, DataUpdater_xjal updater) {
        this.allowDuplicateX = true;
        this.allowDuplicateY = true;
        this.extremaStale = false;
        // Capacity is validated before the arrays are allocated; zero or a negative value throws.
        if (capacity <= 0) {
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.CAPACITY_NOT_POSITIVE, Integer.valueOf(capacity)));
        }
        this.capacity = capacity;
        this.xs = new double[capacity];
        this.ys = new double[capacity];
        this.updater = updater != null ? updater : DataUpdater_xjal.DEFAULT;
        // reset also bumps version, so a new set starts at version 1.
        reset();
    }

    @MireMexInternalCodegenAPI
    public void destroyUpdater_xjal() {
        this.updater = DataUpdater_xjal.DEFAULT;
    }

    public synchronized void fillFrom(TableFunction tf) {
        // reset comes first so that setCapacity carries over none of the old content; a table with
        // no arguments makes setCapacity throw.
        reset();
        double[] tf_args = tf.getArguments();
        double[] tf_values = tf.getValues();
        setCapacity(tf_args.length);
        for (int i = 0; i < tf_args.length; i++) {
            add(tf_args[i], tf_values[i]);
        }
        this.version++;
    }

    public synchronized void reset() {
        // Empties the set logically: the arrays keep their old numbers, but lastIndex -1 and full
        // false make size() 0, and the extrema go back to the empty sentinels.
        this.xMin = Double.POSITIVE_INFINITY;
        this.xMax = Double.NEGATIVE_INFINITY;
        this.yMin = Double.POSITIVE_INFINITY;
        this.yMax = Double.NEGATIVE_INFINITY;
        this.extremaStale = false;
        this.lastIndex = -1;
        this.full = false;
        this.version++;
    }

    public synchronized void setCapacity(int capacity) {
        if (capacity <= 0) {
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.CAPACITY_NOT_POSITIVE, Integer.valueOf(capacity)));
        }
        double[] tmpXs = new double[capacity];
        double[] tmpYs = new double[capacity];
        // Keeps the newest min(size, capacity) points, walking back from lastIndex so the buffer
        // is unrolled with the oldest point in slot 0. Shrinking from 5 points to capacity 3 keeps
        // the last 3. Extrema are rebuilt from the kept points, so the cache is not stale
        // afterwards.
        int size = Math.min(size(), capacity);
        this.xMin = Double.POSITIVE_INFINITY;
        this.xMax = Double.NEGATIVE_INFINITY;
        this.yMin = Double.POSITIVE_INFINITY;
        this.yMax = Double.NEGATIVE_INFINITY;
        int idx = this.lastIndex;
        for (int i = size - 1; i >= 0; i--) {
            double x = this.xs[idx];
            tmpXs[i] = x;
            if (x < this.xMin) {
                this.xMin = x;
            }
            if (this.xMax < x) {
                this.xMax = x;
            }
            double y = this.ys[idx];
            tmpYs[i] = y;
            if (y < this.yMin) {
                this.yMin = y;
            }
            if (this.yMax < y) {
                this.yMax = y;
            }
            // Steps one slot back with wraparound; adding the old capacity keeps the operand
            // non-negative, so slot 0 steps back to capacity - 1.
            idx = (this.capacity + idx - 1) % this.capacity;
        }
        this.extremaStale = false;
        this.capacity = capacity;
        this.xs = tmpXs;
        this.ys = tmpYs;
        this.lastIndex = size - 1;
        // lastIndex = size - 1 matches the unrolled layout, and is -1 when nothing was kept.
        this.full = size == capacity;
        this.version++;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public void allowDuplicateY(boolean allow) {
        this.allowDuplicateY = allow;
    }

    public boolean duplicateYAllowed() {
        return this.allowDuplicateY;
    }

    public void allowDuplicateX(boolean allow) {
        this.allowDuplicateX = allow;
    }

    public boolean duplicateXAllowed() {
        return this.allowDuplicateX;
    }

    public synchronized void add(double x, double y) {
        // x + y is NaN when either coordinate is NaN or when the two are infinities of opposite
        // sign; such points throw before any state changes.
        if (Double.isNaN(x + y)) {
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NOT_A_NUMBER, Double.valueOf(x + y)));
        }
        this.version++;
        boolean hadDuplicate = false;
        // With duplicate x barred, a point whose x equals the newest stored x replaces that
        // point's y instead of being appended. The cache is flagged stale when the old y sat at or
        // beyond a cached extreme.
        if (!this.allowDuplicateX && this.lastIndex >= 0 && x == this.xs[this.lastIndex]) {
            double oldY = this.ys[this.lastIndex];
            this.extremaStale |= oldY <= this.yMin || this.yMax <= oldY;
            this.ys[this.lastIndex] = y;
            hadDuplicate = true;
        }
        // The duplicate-y rule works the same way but replaces the newest x; both rules can fire
        // on one call.
        if (!this.allowDuplicateY && this.lastIndex >= 0 && y == this.ys[this.lastIndex]) {
            double oldX = this.xs[this.lastIndex];
            this.extremaStale |= oldX <= this.xMin || this.xMax <= oldX;
            this.xs[this.lastIndex] = x;
            hadDuplicate = true;
        }
        // Extrema widen with the new point in every case, including a replacement.
        if (x < this.xMin) {
            this.xMin = x;
        }
        if (x > this.xMax) {
            this.xMax = x;
        }
        if (y < this.yMin) {
            this.yMin = y;
        }
        if (y > this.yMax) {
            this.yMax = y;
        }
        // A replacement leaves size and lastIndex unchanged.
        if (hadDuplicate) {
            return;
        }
        // full turns true on the add that wraps: with capacity 3 and lastIndex 2, the fourth point
        // goes to slot 0 and overwrites the oldest point.
        if (!this.full && this.lastIndex + 1 == this.capacity) {
            this.full = true;
        }
        this.lastIndex = (this.lastIndex + 1) % this.capacity;
        if (this.full) {
            double oldX = this.xs[this.lastIndex];
            double oldY = this.ys[this.lastIndex];
            // overwriting an extreme value makes the cached extrema unreliable
            this.extremaStale |= oldX <= this.xMin || this.xMax <= oldX || oldY <= this.yMin || this.yMax <= oldY;
        }
        this.xs[this.lastIndex] = x;
        this.ys[this.lastIndex] = y;
    }

    private void recomputeExtrema() {
        // Skipped unless the cache is flagged stale.
        if (!this.extremaStale) {
            return;
        }
        this.xMin = Double.POSITIVE_INFINITY;
        this.xMax = Double.NEGATIVE_INFINITY;
        this.yMin = Double.POSITIVE_INFINITY;
        this.yMax = Double.NEGATIVE_INFINITY;
        // Scans the first size() slots, which hold every stored point whether or not the buffer
        // is full.
        for (int i = 0; i < size(); i++) {
            double x = this.xs[i];
            double y = this.ys[i];
            if (x < this.xMin) {
                this.xMin = x;
            }
            if (x > this.xMax) {
                this.xMax = x;
            }
            if (y < this.yMin) {
                this.yMin = y;
            }
            if (y > this.yMax) {
                this.yMax = y;
            }
        }
        this.extremaStale = false;
    }

    public synchronized void add(double y) {
        // x comes from the updater; with the default updater this throws
        // UnsupportedOperationException.
        add(this.updater.getDataXValue(), y);
    }

    public synchronized void fillFrom(BasicDataSet other) {
        // Copies the other set's buffer, write position and extrema cache; this set keeps its own
        // duplicate flags and updater.
        this.capacity = other.capacity;
        this.xs = new double[other.xs.length];
        this.ys = new double[other.ys.length];
        System.arraycopy(other.xs, 0, this.xs, 0, other.xs.length);
        System.arraycopy(other.ys, 0, this.ys, 0, other.ys.length);
        this.lastIndex = other.lastIndex;
        this.full = other.full;
        this.xMin = other.xMin;
        this.xMax = other.xMax;
        this.yMin = other.yMin;
        this.yMax = other.yMax;
        this.extremaStale = other.extremaStale;
        this.version++;
    }

    @Override // com.miremex.engine.analysis.ChartItem
    public void update() {
        // Delegates to the updater; the default updater does nothing here.
        this.updater.update(this);
    }

    public synchronized double getXMin() {
        recomputeExtrema();
        return this.xMin;
    }

    public synchronized double getXMax() {
        recomputeExtrema();
        return this.xMax;
    }

    public double getXMean() {
        // Mean and median read the first size() slots directly; slot order does not matter to
        // either, so the ring layout needs no unrolling.
        return mean(this.xs, size());
    }

    public double getXMedian() {
        return median(this.xs, size());
    }

    public synchronized double getYMin() {
        recomputeExtrema();
        return this.yMin;
    }

    public synchronized double getYMax() {
        recomputeExtrema();
        return this.yMax;
    }

    public double getYMean() {
        return mean(this.ys, size());
    }

    public double getYMedian() {
        return median(this.ys, size());
    }

    public synchronized int size() {
        return this.full ? this.capacity : this.lastIndex + 1;
    }

    public synchronized double getX(int i) {
        // Valid i runs from 0 to size() - 1; anything else throws.
        if (i < 0 || size() <= i) {
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.INDEX_OUT_OF_RANGE, Integer.valueOf(i)));
        }
        // When the buffer is full, the oldest point sits just after lastIndex. With capacity 3,
        // lastIndex 0 and full set, start is 1, so getX(0) reads slot 1 and getX(2) reads slot 0.
        int start = this.full ? (this.lastIndex + 1) % this.capacity : 0;
        return this.xs[(start + i) % this.capacity];
    }

    public synchronized double getY(int i) {
        if (i < 0 || size() <= i) {
            throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.INDEX_OUT_OF_RANGE, Integer.valueOf(i)));
        }
        int start = this.full ? (this.lastIndex + 1) % this.capacity : 0;
        return this.ys[(start + i) % this.capacity];
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        // At most 1000 rows are written, and a trailer line reports how many points were left out.
        int count = Math.min(size(), 1000);
        for (int i = 0; i < count; i++) {
            sb.append(UtilitiesString.format(getX(i))).append('\t').append(UtilitiesString.format(getY(i))).append(TextFormats.LINE_SEPARATOR);
        }
        if (size() > count) {
            sb.append(UtilitiesError.formatSafe(EngineTexts.MORE_ITEMS, Integer.valueOf(size() - count)));
        }
        return sb.toString();
    }

    @Override // com.miremex.engine.analysis.ChartItem
    @MireMexInternalAPI
    public synchronized List<List<Object>> getPlainDataTable() {
        // Same 1000-row cap as toString, with the trailer added as a one-cell row.
        int count = Math.min(size(), 1000);
        List<List<Object>> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            List<Object> data = new ArrayList<>();
            data.add(Double.valueOf(getX(i)));
            data.add(Double.valueOf(getY(i)));
            list.add(data);
        }
        if (size() > count) {
            List<Object> data2 = new ArrayList<>();
            data2.add(UtilitiesError.formatSafe(EngineTexts.MORE_ITEMS, Integer.valueOf(size() - count)));
            list.add(data2);
        }
        return list;
    }

    static double mean(double[] array, int count) {
        // Empty input gives 0 rather than NaN.
        if (count == 0) {
            return 0.0d;
        }
        double result = 0.0d;
        for (int i = 0; i < count; i++) {
            result += array[i];
        }
        return result / count;
    }

    static double median(double[] array, int count) {
        if (count == 0) {
            return 0.0d;
        }
        // Sorts a copy so that the stored buffer keeps its order.
        double[] temp = Arrays.copyOf(array, count);
        Arrays.sort(temp);
        int half = count / 2;
        // An even count averages the two middle values: for sorted {1, 2, 4, 9}, half = 2 and the
        // result is (4 + 2) / 2 = 3. An odd count takes temp[half].
        double result = count == half * 2 ? 0.5d * (temp[half] + temp[half - 1]) : temp[half];
        return result;
    }
}
