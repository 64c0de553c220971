/*
 * Mutable holder for two arrays of event items, one of events and one of predicates, each with its
 * own count kept in a separate long field; SVGFrameCollector attaches one to a frame through its
 * profiler.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class EventInfo {
    public EventItem[] events;
    public EventItem[] predicates;
    public long eventCount;
    public long predicatesCount;

    public EventInfo() {
    }

    public EventInfo(EventItem[] events, EventItem[] predicates, long eventCount, long predicatesCount) {
        this.events = events;
        this.predicates = predicates;
        this.eventCount = eventCount;
        this.predicatesCount = predicatesCount;
    }
}
