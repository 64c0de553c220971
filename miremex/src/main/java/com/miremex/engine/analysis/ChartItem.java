/*
 * Base for chart data: subclasses bump version on each change so readers can detect new data by
 * comparing getVersion. Here update does nothing and getPlainDataTable returns an empty table.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartItem implements Serializable {
    private static final long serialVersionUID = -6143680076835645392L;
    protected long version = 0;

    public void update() {
    }

    public long getVersion() {
        return this.version;
    }

    @MireMexInternalAPI
    protected List<List<Object>> getPlainDataTable() {
        return new ArrayList<>();
    }
}
