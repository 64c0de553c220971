/*
 * Default updater: every update overload does nothing, and getDataXValue throws, so a BasicDataSet
 * using it cannot accept add(y) without an explicit x.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.EngineTexts;

import java.io.Serializable;

@MireMexInternalCodegenAPI
public class DataUpdater_xjal implements Serializable {
    private static final long serialVersionUID = 2877190654801130229L;
    /**
     * Shared instance that BasicDataSet falls back to when no updater is given.
     */
    static final DataUpdater_xjal DEFAULT = new DataUpdater_xjal();

    public void update(BasicDataSet dataSet) {
    }

    public double getDataXValue() {
        throw new UnsupportedOperationException(EngineTexts.NO_DEFAULT_X);
    }

    public void update(HistogramData dataSet) {
    }

    public void update(Histogram2DData dataSet) {
    }

    public void update(StatisticsContinuous data) {
    }

    public void update(StatisticsDiscrete data) {
    }
}
