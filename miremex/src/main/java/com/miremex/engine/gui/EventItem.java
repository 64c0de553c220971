/*
 * Mutable record of one profiled entry: a sequence index, its profiler event type, a name and a
 * time, all set together by the four-argument constructor.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.EventProfiler;

@MireMexInternalAPI
public class EventItem {
    public long index;
    public EventProfiler.EventType type;
    public String name;
    public double time;

    public EventItem() {
    }

    public EventItem(long index, EventProfiler.EventType type, String name, double time) {
        this.index = index;
        this.type = type;
        this.name = name;
        this.time = time;
    }
}
