package com.miremex.engine;

import java.io.Serializable;

/**
 * One entry of the {@link EventQueue}: the event (originator) that occurs at the given time.
 * <p>
 * The entries of equal time form one list, a ring linked through {@link #next} and
 * {@link #prev} in the order they were scheduled. The first entry of each list (its head) also
 * links the lists in the order of time through {@link #nextList} and {@link #prevList}.
 * Out of the queue, {@link #next} links the engine's pool of free entries.
 */
final class EventNode implements Serializable {

	private static final long serialVersionUID = 2617430581893526401L;

	EventOriginator originator;
	double time;

	EventNode next;
	EventNode prev;

	/** Head entries only: the lists of the next and the previous time */
	EventNode nextList;
	EventNode prevList;

	/** True while the entry is in the queue */
	boolean queued;

	EventNode(EventOriginator originator, double time) {
		this.originator = originator;
		this.time = time;
	}

	@Override
	public String toString() {
		return (originator != null ? originator.getFullName() : "null") + " @ " + time;
	}
}
