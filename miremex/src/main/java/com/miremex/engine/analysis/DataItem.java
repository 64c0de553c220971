/*
 * Holds one finite double for display and bumps the version only when the value actually changes.
 * update does nothing, and the plain table is a single one-cell row.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.UtilitiesString;
import com.miremex.engine.internal.EngineTexts;

import java.util.ArrayList;
import java.util.List;

public class DataItem extends ChartItem {
    private static final long serialVersionUID = 3218494690348778002L;
    private double value = 0.0d;

    public void setValue(double value) {
        // Setting the current value again is a no-op, so version stays the same.
        if (value == this.value) {
            return;
        }
        // Infinities fail the range check, and NaN fails both comparisons as well as the equality
        // above, so all three throw.
        if (value > Double.NEGATIVE_INFINITY && value < Double.POSITIVE_INFINITY) {
            this.value = value;
            this.version++;
            return;
        }
        throw new RuntimeException(UtilitiesError.formatSafe(EngineTexts.NOT_A_NUMBER, Double.valueOf(value)));
    }

    public final double getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return UtilitiesString.format(this.value);
    }

    @Override // com.miremex.engine.analysis.ChartItem
    @MireMexInternalAPI
    public List<List<Object>> getPlainDataTable() {
        List<Object> data = new ArrayList<>();
        List<List<Object>> list = new ArrayList<>();
        list.add(data);
        data.add(Double.valueOf(this.value));
        return list;
    }

    @Override // com.miremex.engine.analysis.ChartItem
    public void update() {
    }
}
