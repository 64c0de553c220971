package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.TableFunction;
import com.miremex.engine.presentation.SVGUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Represents a set of (X,Y) values
 *
 * @see Chart
 */
public class DataSet extends BasicDataSet {
    private static final long serialVersionUID = 1891303270831828469L;
    private Collection<SvgSynchronizationHandler> handlers = new LinkedList<>();
    private int pendingCount;
    private boolean allowDuplicateX = true;
    private boolean allowDuplicateY = true;
    private double[] xValues;
    private double[] yValues;
    private int startIndex;
    private boolean modified;
    private boolean dirty = false;
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private DataUpdater_xjal updater;

    public DataSet(int initialCapacity) {
        super(initialCapacity);
    }

    public DataSet(int initialCapacity, DataUpdater_xjal updater) {
        super(initialCapacity, updater);
    }

    public synchronized void add(double x, IStatechartState<?, ?> state) {
        // The state's ordinal is stored as the Y value.
        add(x, state.ordinal());
    }

    @Override
    public synchronized void fillFrom(TableFunction tableFunction) {
        super.fillFrom(tableFunction);
        resetHandlers();
    }

    @Override
    public synchronized void reset() {
        super.reset();
        resetHandlers();
    }

    @Override
    public synchronized void setCapacity(int capacity) {
        int oldSize = size();
        super.setCapacity(capacity);
        if (capacity < oldSize) {
            // Shrinking drops the overflow, so capacity 60 over 100 points reports 40.
            int delta = oldSize - capacity;
            notifyPointsDropped(delta);
        }
    }

    @Override
    public synchronized void add(double x, double y) {
        int size = size();
        // A point that repeats the last X or Y while such duplicates are disallowed counts as
        // replacing the last point. Handlers then lower their pending count instead of seeing a
        // drop.
        boolean replacePending = size > 0 &&
                ((!duplicateXAllowed() && x == getX(size - 1)) ||
                (!duplicateYAllowed() && y == getY(size - 1)));
        super.add(x, y);
        if (replacePending) {
            notifyPointReplaced();
        } else {
            // Once the buffer is at capacity, every appended point is reported to handlers as one
            // dropped point.
            if (size == getCapacity()) {
                notifyPointsDropped(1);
            }
        }
    }

    @Override
    public synchronized void fillFrom(BasicDataSet basicDataSet) {
        super.fillFrom(basicDataSet);
        resetHandlers();
    }

    private void resetHandlers() {
        if (handlers != null) {
            handlers.forEach(h -> h.resetCounters());
        }
    }

    private void notifyPointReplaced() {
        handlers.forEach(h -> h.decrementPending());
    }

    private void notifyPointsDropped(int count) {
        handlers.forEach(h -> h.consume(count));
    }

    private synchronized void addHandler(SvgSynchronizationHandler handler) {
        handlers.add(handler);
    }

    synchronized void removeHandler(SvgSynchronizationHandler handler) {
        handlers.remove(handler);
    }

    private String serializeChanges(int offset, int pendingCount) {
        StringBuilder sb = new StringBuilder();
        // The format is offset#pendingCount# followed by either empty, or the first new point as
        // refX/refY/ and then each new point as dx:dy| relative to it. The first delta is
        // therefore always zero. New points start at index pendingCount.
        sb.append(offset + "#" + pendingCount + "#");
        int size = size();
        if (size == pendingCount) {
            sb.append("empty");
        } else {
            double refX = getX(pendingCount);
            double refY = getY(pendingCount);
            sb.append(refX + "/" + refY + "/");
            for (int i = pendingCount; i < size; i++) {
                sb.append(SVGUtils.svgNumberFormat(getX(i) - refX) + ":" +
                        SVGUtils.svgNumberFormat(getY(i) - refY) + "|");
            }
        }
        return sb.toString();
    }

    /**
     * <b>Part of the internal MireMex API.</b>
     * This is for internal use in MireMex only.
     * You should not create instances of this class explicitly.
     * You should not create classes extending this class.
     */
    @MireMexInternalAPI
    public SvgSynchronizationHandler createSvgSyncHandler() {
        return new SvgSynchronizationHandler(this);
    }

    /**
     * <b>Part of the internal MireMex API.</b>
     * This is for internal use in MireMex only.
     * You should not create instances of this class explicitly.
     * You should not create classes extending this class.
     *
     */
    @MireMexInternalAPI
    public static class SvgSynchronizationHandler implements Serializable {
        private static final long serialVersionUID = -7086789404218034130L;

        private DataSet owner;
        private int readOffset;
        private int pendingCount;

        /**
         * <b>Part of the internal MireMex API.</b>
         * This is for internal use in MireMex only.
         * You should not create instances of this class explicitly.
         * You should not create classes extending this class.
         *
         * @param owner data set this handler is registered with
         */
        private SvgSynchronizationHandler(DataSet owner) {
            this.owner = owner;
            // Registration happens in the constructor. dispose must be called, or the data set
            // keeps notifying this handler.
            this.owner.addHandler(this);
        }

        public void dispose() {
            this.owner.removeHandler(this);
        }


        /**
         * <b>Part of the internal MireMex API.</b>
         * This is for internal use in MireMex only.
         * You should not create instances of this class explicitly.
         * You should not create classes extending this class.
         *
         */
        private void resetCounters() {
            this.readOffset = 0;
            this.pendingCount = 0;
        }

        private void decrementPending() {
            if (pendingCount > 0) {
                this.pendingCount--;
            }
        }

        private void consume(int count) {
            if (pendingCount > 0){
                // Dropped points are taken from those already sent, capped at pendingCount. With 5
                // pending and 8 dropped, readOffset grows by 5 and pendingCount becomes 0.
                int minCount = Math.min (count, pendingCount);
                this.readOffset += minCount;
                this.pendingCount -=  minCount;
            }
        }

        /**
         * <b>Part of the internal MireMex API.</b>
         * This is for internal use in MireMex only.
         * You should not create instances of this class explicitly.
         * You should not create classes extending this class.
         *
         * @param reset {@code true} to scrap accumulated changes after last pull
         */
        public String pullSVGString(boolean reset) {
            if (reset) resetCounters();
            String result = this.owner.serializeChanges(readOffset, pendingCount);
            this.readOffset = 0;
            // After a pull every current point counts as sent, so the next pull starts at the
            // current size.
            this.pendingCount = this.owner.size();
            return result;
        }
    }
}
