package com.miremex.engine;

import com.miremex.engine.gui.EventInfo;
import com.miremex.engine.gui.EventItem;
import com.miremex.engine.gui.IExperimentHost;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Service class to collect information about events.
 * It can be used to get the current events scheduled in the model.
 */
public class EventProfiler implements Serializable
{
	private static final long serialVersionUID = 648685807796900667L;

	private IExperimentHost host;

	/**
	 * Reused scratch items; copyItems returns new objects, so results are not changed by later
	 * calls.
	 */
	private ArrayList<EventItem> items;

	private long lastEventToken = -1;
	private long lastStamp = -1;


	public EventProfiler(IExperimentHost host)
	{
		this.host = host;
		items = new ArrayList<>();
	}


	/**
	 * Get the information about current model events.
	 *
	 * @param maxEvents the maximum number of events to return
	 * @param forced the flag to provide information about events right now.
	 * If the value of flag is false and nothing has changed in the model since last check, the method will return null
	 * @return the object with the current event information. If param "forced" has false value, it
	 * can return null when events have not changed yet.
	 */
	public EventInfo getEventInfo(int maxEvents, boolean forced)
	{
		Engine engine = host.getExperiment().getEngine();

		// Unless forced, returns null when the queue modification count and the originator change
		// count both match the last call.
		if (!forced && engine.eventQueue.getModificationCount() == lastEventToken && engine.originatorChangeCount == lastStamp)
		{
			return null;
		}

		EventItem[] events = getEvents(0, maxEvents);
		EventItem[] predicates = getPredicates(0, maxEvents);

		long fullEventCount = engine.getEventCount();
		long fullPredicateCount = engine.activeOriginators.size();

		// Stamps are taken after reading, so the next unforced call compares against this
		// snapshot.
		lastEventToken = engine.eventQueue.getModificationCount();
		lastStamp = engine.originatorChangeCount;
		return  new EventInfo(events, predicates, fullEventCount, fullPredicateCount);
	}


	public EventItem[] getEvents(int start, int maxEvents)
	{
		Engine engine = host.getExperiment().getEngine();

		ensureItems(maxEvents);

		// Each list holds a circular run of nodes; non-LIFO lists are walked forward from the
		// head.
		boolean isWatingList = engine.eventQueue.selectionMode != Engine.EVENT_SELECTION_LIFO;

		int count = 0;
		int index = 0;

		for (EventNode list = engine.eventQueue.firstList(); list != null; list = EventQueue.nextList(list))
		{
			// LIFO lists are walked backwards from their last node
			EventNode first = isWatingList ? list : list.prev;
			EventNode node = first;

			do
			{
				// Entries before start are counted but not stored; stored slots run from 0 to
				// maxEvents - 1.
				if (index >= start)
				{
					EventItem info = items.get(index-start);

					info.index = index;
					info.type = typeOf(node.originator);
					info.name = node.originator.getFullName();
					info.time = node.time;

					count++;
				}

				index++;
				// With start 10 and maxEvents 5, entries 10 to 14 are returned.
				if (index >= start+maxEvents)
				{
					return copyItems(count);
				}

				node = isWatingList ? node.next : node.prev;
			}
			while (node != first);
		}

		return copyItems(count);
	}

	public EventItem[] getPredicates(int start, int maxEvents)
	{
		Engine engine = host.getExperiment().getEngine();

		ensureItems(maxEvents);

		int count = 0;
		int index = 0;

		for (EventOriginator event : engine.activeOriginators)
		{
			if (index >= start)
			{
				EventItem info = items.get(index-start);

				info.index = index;
				info.type = typeOf(event);
				info.name = event.getFullName();
				count++;
			}

			index++;
			if (index >= start+maxEvents)
			{
				break;
			}
		}

		return copyItems(count);
	}


	private EventType typeOf(EventOriginator o)
	{
		if (o instanceof DynamicEvent) return EventType.EVENT_DYNAMIC;
		if (o instanceof EventCondition) return EventType.EVENT_CONDITION;
		if (o instanceof EventRate) return EventType.EVENT_RATE;
		if (o instanceof EventTimeout) return EventType.EVENT_TIMEOUT;

		if (o instanceof TransitionCondition) return EventType.TRANSITION_CONDITION;
		if (o instanceof TransitionRate) return EventType.TRANSITION_RATE;
		if (o instanceof TransitionTimeout) return EventType.TRANSITION_TIMEOUT;
		if (o instanceof TransitionMessage) return EventType.TRANSITION_MESSAGE;

		// Originators matching none of the listed classes are reported as OTHER.
		return EventType.OTHER;
	}


	private void ensureItems(int maxEvents)
	{
		// The list only grows; it never shrinks.
		while (items.size() < maxEvents)
		{
			items.add(new EventItem());
		}
	}


	/**
	 * Copies first <code>count</code> items to an array.
	 */
	private EventItem[] copyItems(int count)
	{
		EventItem[] copy = new EventItem[count];

		for (int i=0; i<count; i++)
		{
			EventItem info = items.get(i);
			copy[i] = new EventItem(info.index, info.type, info.name, info.time);
		}

		return copy;
	}


	// ---------------------------------------------


	/**
	 * Type of event.
	 */
	public enum EventType
	{
		EVENT_DYNAMIC,
		EVENT_CONDITION,
		EVENT_RATE,
		EVENT_TIMEOUT,
		TRANSITION_CONDITION,
		TRANSITION_RATE,
		TRANSITION_TIMEOUT,
		TRANSITION_MESSAGE,
		OTHER
	}


}
