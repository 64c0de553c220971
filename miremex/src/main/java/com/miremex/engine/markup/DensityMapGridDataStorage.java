/*
 * Keeps a rows-by-columns grid of density cells over an area anchored at originX/originY, and maps
 * world coordinates to a cell by truncating the offset divided by cellSize. Callers push new
 * densities into cells through setDensity and read a figure back through getValue or the
 * coordinate lookups. That figure is the peak or a time-weighted mean, chosen by displayedValue
 * and by the attenuation mode. In LINEAR mode a self-rescheduling timed event lowers peaks every
 * updatePeriod seconds. In WINDOW mode each cell keeps a list of timed samples trimmed to
 * windowSize, and the figure is computed from that list; all times are the agent's clock in
 * seconds.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Grid-based density storage for the density map.
 */
@MireMexInternalAPI
public class DensityMapGridDataStorage implements DensityMapDataStorage {
    private static final long serialVersionUID = 1403302628367720123L;
    /**
     * Indexed as [x index][y index], which matches xIndex and yIndex and the bounds used in
     * isOutside.
     */
    private DensityCell[][] cells;
    int rows;
    int columns;
    private double originX;
    private double originY;
    private double cellSize;
    private Agent agent;
    /**
     * Peak drop per second in LINEAR mode, so one 5-second period removes 0.0002 × 5 = 0.001.
     */
    private double decayRate = 0.0002;
    private static double updatePeriod = 5.0;
    /**
     * Only the event held here acts; an earlier event that finds it has been replaced returns
     * without decaying or rescheduling.
     */
    private DynamicEvent decayEvent;
    /**
     * Start of the interval that the next applyDecay measures; reset each time an event is
     * scheduled.
     */
    private double lastUpdateTime;
    private DensityMapDisplayedValue displayedValue;
    private AttenuationType attenuationType;
    private double windowSize;
    private double meanWindowSize;

    DensityMapGridDataStorage(Agent agent, int rows, int columns, double originX, double originY, double cellSize, DensityMapDisplayedValue displayedValue, AttenuationType attenuationType, double windowSize, double meanWindowSize) {
        this.rows = rows;
        this.columns = columns;
        this.originX = originX;
        this.originY = originY;
        this.cellSize = cellSize;
        this.agent = agent;
        this.meanWindowSize = meanWindowSize;
        this.displayedValue = displayedValue;
        this.attenuationType = attenuationType;
        this.windowSize = windowSize;
        this.cells = new DensityCell[rows][columns];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < columns; j++)
                this.cells[i][j] = new DensityCell();
        // Only LINEAR starts the timer here; in WINDOW mode the cells get a history only from
        // initializeDensity or setAttenuationType.
        if (attenuationType == AttenuationType.LINEAR)
            scheduleDecayEvent();
    }

    private void scheduleDecayEvent() {
        lastUpdateTime = agent.time(TimeUnits.SECOND);
        decayEvent = new DynamicEvent(agent, updatePeriod, TimeUnits.SECOND) {
            private static final long serialVersionUID = -168990688576733536L;

            @Override
            public void execute() {
                super.execute();
                if (decayEvent != this)
                    return;
                // Decay runs before rescheduling because scheduleDecayEvent overwrites
                // lastUpdateTime; in the other order dt would be zero.
                applyDecay(agent.time(TimeUnits.SECOND));
                scheduleDecayEvent();
            }
        };
    }

    @Override
    public void setAttenuationType(AttenuationType newType) {
        if (attenuationType == newType)
            return;
        // Storing a new event in decayEvent makes any pending older one inert, so two timers never
        // decay the same interval.
        if (newType == AttenuationType.LINEAR)
            scheduleDecayEvent();
        // Each cell starts a history holding its current value, because windowValue and trimWindow
        // both read that list.
        if (newType == AttenuationType.WINDOW) {
            double time = agent.time(TimeUnits.SECOND);
            for (int i = 0; i < rows; i++)
                for (int j = 0; j < columns; j++)
                    cells[i][j].startHistory(time);
        }
        attenuationType = newType;
    }

    public double getValue(int i, int j) {
        return cellValue(this.cells[i][j]);
    }

    private void applyDecay(double curTime) {
        if (attenuationType != AttenuationType.LINEAR)
            return;
        // Decay only lowers peaks, so it is skipped unless the peak is the displayed figure.
        if (displayedValue != DensityMapDisplayedValue.DENSITY_VALUE_MAX)
            return;
        // apply decay on time up to now
        double dt = curTime - lastUpdateTime;
        double dDt = decayRate * dt;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                cells[i][j].applyDecay(dDt);
            }
        }
        return;
    }


    /**
     * Callers must check isOutside first, or the computed index can fall outside the array. This
     * method ignores the attenuation mode, and any type other than MAX or MEAN gives 0.
     */
    double valueAt(double x, double y, DensityMapDisplayedValue type) {
        int i = xIndex(x);
        int j = yIndex(y);
        if (type == DensityMapDisplayedValue.DENSITY_VALUE_MAX)
            return cells[i][j].getPeak();
        if (type == DensityMapDisplayedValue.DENSITY_VALUE_MEAN)
            return cells[i][j].meanValue(agent, meanWindowSize);
        return 0;
    }

    /**
     * Needs the cell's history, which exists only after a WINDOW-mode initialization or a switch
     * into WINDOW mode.
     */
    double windowedValueAt(double x, double y, DensityMapDisplayedValue type) {
        int i = xIndex(x);
        int j = yIndex(y);
        return DensityCell.windowValue(cells[i][j], type, windowSize, agent);
    }

    double densityAt(double x, double y) {
        int i = xIndex(x);
        int j = yIndex(y);
        return cells[i][j].getCurrent();
    }

    void setWindowSize(double size) {
        windowSize = size;
    }

    public void initializeDensity(int i, int j, double density) {
        cells[i][j].initialize(density, attenuationType == AttenuationType.WINDOW, agent.time(TimeUnits.SECOND));
    }

    private int xIndex(double x) {
        // Truncates toward zero, so with originX 0 and cellSize 2, x = 5 gives index 2.
        return (int) ((x - originX) / cellSize);
    }

    private int yIndex(double y) {
        return (int) ((y - originY) / cellSize);
    }

    boolean isOutside(double x, double y) {
        // The x range is bounded by rows because xIndex selects the first array index. The upper
        // edge is excluded, which keeps the index at or below rows − 1.
        if (x < originX || x >= originX + cellSize * rows)
            return true;
        if (y < originY || y >= originY + cellSize * columns)
            return true;
        return false;
    }

    public void setDensity(int i, int j, double density) {
        DensityCell cell = cells[i][j];
        // An unchanged value is dropped entirely: the average is not updated and no window sample
        // is added.
        if (cell.getCurrent() == density)
            return;
        DensityCell.update(cell, density, agent, meanWindowSize);
        if (attenuationType == AttenuationType.WINDOW)
            DensityCell.trimWindow(cell, agent, density, windowSize);
    }

    @Override
    public void reset() {
        double time = agent.time(TimeUnits.SECOND);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Peaks and averages restart from each cell's current value, and histories are cut
                // to their last sample.
                cells[i][j].reset3(time);
            }
        }
    }

    private double cellValue(DensityCell cell) {
        if (attenuationType == AttenuationType.WINDOW)
            return DensityCell.windowValue(cell, displayedValue, windowSize, agent);
        if (displayedValue == DensityMapDisplayedValue.DENSITY_VALUE_MAX)
            return cell.getPeak();
        if (displayedValue == DensityMapDisplayedValue.DENSITY_VALUE_MEAN)
            return cell.meanValue(agent, meanWindowSize);
        else
            return 0;

    }

    private static class DensityCell implements Serializable {
        private static final long serialVersionUID = -1774357567046920586L;
        double peak;
        double average;
        double current;
        /**
         * Acts both as the weight of average and as the time offset that elapsedSince subtracts.
         */
        double elapsedTime;
        List<TimedSample> history;

        void initialize(double value, boolean hasWindowAttenuation, double time) {
            peak = value;
            current = value;
            average = value;
            elapsedTime = 0;
            if (hasWindowAttenuation) {
                history = new ArrayList<TimedSample>();
                history.add(new TimedSample(time, value));
            }
        }

        private void startHistory(double time) {
            history = new ArrayList<TimedSample>();
            history.add(new TimedSample(time, current));
        }

        double getCurrent() {
            return current;
        }

        double getPeak() {
            return peak;
        }

        double meanValue(Agent agent, double meanWindowSize) {
            // Folds current into the average as if it had been held for dt, without storing the
            // result. With average 2, elapsedTime 10, current 4 and dt 5, this gives (20 + 20) /
            // 15 ≈ 2.67.
            double dt = elapsedSince(agent, meanWindowSize, this);
            return weightedAverage(average, elapsedTime, current, dt);
        }

        void applyDecay(double dDt) {
            double newPeak = peak - dDt;
            // The peak never decays below the value the cell currently holds.
            if (newPeak < current)
                newPeak = current;
            peak = newPeak;
        }

        void reset3(double time) {
            peak = current;
            average = current;
            trimHistory(time);
            return;
        }

        /**
         * Keep only one history sample (the last one)
         *
         * @param time
         */
        private void trimHistory(double time) {
            if (history == null)
                return;
            TimedSample lastSample;
            if (history.isEmpty())
                lastSample = new TimedSample(time, current);
            else
                lastSample = history.get(history.size() - 1);

            history.clear();
            history.add(lastSample);
        }

        private static double weightedAverage(double avg, double interval, double second, double dt) {
            // If interval and dt are both zero, the double division yields NaN.
            return (avg * interval + second * dt) / (interval + dt);
        }

        private static double elapsedSince(Agent agent, double meanWindowSize, DensityCell cell) {
            // With time 20, elapsedTime 10 and meanWindowSize 3, this returns 7.
            return agent.time(TimeUnits.SECOND) - (cell.elapsedTime + meanWindowSize);
        }

        static void update(DensityCell cell, double newValue, Agent animation,
                           double gaugeUpperBound) {
            // setDensity passes meanWindowSize here.
            double dt = elapsedSince(animation, gaugeUpperBound, cell);
            cell.average = weightedAverage(cell.average, cell.elapsedTime, cell
                    .getCurrent(), dt);
            // Afterwards elapsedTime equals now minus the offset, so the next elapsedSince
            // measures only the time since this update.
            cell.elapsedTime += dt;
            cell.current = newValue;
            if (cell.peak < newValue)
                cell.peak = newValue;
        }

        /**
         * Appends the new sample, then walks back until the window is covered and drops everything
         * older. With a period of 10, samples at times 0, 4 and 8, and a new sample at 15, the
         * walk adds 7 and then 4. It stops at 11, keeping times 4, 8 and 15 and removing 0.
         */
        static void trimWindow(DensityCell cell, Agent agent, double newSample, double collectionPeriod) {
            double t = agent.time(TimeUnits.SECOND);
            double elapsedTime = 0;
            List<TimedSample> samples = cell.history;
            samples.add(new TimedSample(t, newSample));
            ListIterator<TimedSample> i = samples
                    .listIterator(samples.size() - 1);
            while (i.hasPrevious() && elapsedTime < collectionPeriod) {
                TimedSample curSample = i.previous();
                elapsedTime += t - curSample.time;
                t = curSample.time;
            }
            while (i.hasPrevious()) {
                i.previous();
                i.remove();
            }
        }

        /**
         * Weights each sample, newest first, by how long it held before the next one or before
         * now, capped by what remains of the window. At time 15 with period 10 and samples (4, 1),
         * (8, 3), (15, 2), the weights are 0, 7 and 3. The mean is 24 / 10 = 2.4, and the peak is
         * 3.
         */
        static double windowValue(DensityCell cell, DensityMapDisplayedValue type, double collectionPeriod, Agent agent) {
            List<TimedSample> samples = cell.history;
            ListIterator<TimedSample> i = samples.listIterator(samples
                    .size());
            double peak = cell.current;
            double sum = 0;
            double duration = 0;
            double t = agent.time(TimeUnits.SECOND);
            while (i.hasPrevious() && duration < collectionPeriod) {
                TimedSample curSample = i.previous();
                peak = Math.max(peak, curSample.value);
                double validInterval = Math.min(collectionPeriod - duration,
                        t - curSample.time);
                sum += validInterval * curSample.value;
                duration += validInterval;
                t = curSample.time;
            }
            // When no time is covered, for example with only a sample taken now, this is 0 / 0 and
            // the mean is NaN.
            double avg = sum / duration;
            if (type == DensityMapDisplayedValue.DENSITY_VALUE_MAX)
                return peak;
            else if (type == DensityMapDisplayedValue.DENSITY_VALUE_MEAN)
                return avg;
            return 0;
        }

        /**
         * Value a cell held from its time until the next sample.
         */
        private static class TimedSample implements Serializable {
            private static final long serialVersionUID = -8277974560115814883L;
            private double time;
            private double value;

            public TimedSample(double time, double value) {
                this.time = time;
                this.value = value;
            }
        }
    }

    ;

    /**
     * NONE neither decays nor windows, so peaks persist until reset.
     */
    enum AttenuationType {
        NONE, LINEAR, WINDOW
    }

    ;

}
