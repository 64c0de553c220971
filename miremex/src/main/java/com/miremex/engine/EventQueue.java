package com.miremex.engine;

import com.miremex.engine.Engine.EventSelectionMode;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's pending events, ordered by time. Events of equal time are taken in the order
 * that the selection mode gives: first scheduled first (FIFO), last scheduled first (LIFO) or
 * at random, with the engine's default random number generator.
 */
final class EventQueue implements Serializable {

	private static final long serialVersionUID = -4016547512356409711L;

	private final Engine engine;

	/** Head entry of the list of each time */
	private final TreeMap<Double, EventNode> lists = new TreeMap<>();

	EventSelectionMode selectionMode = EventSelectionMode.EVENT_SELECTION_FIFO;

	private int size;
	private long executedCount;
	private long modificationCount;

	EventQueue(Engine engine) {
		this.engine = engine;
	}

	void setSelectionMode(EventSelectionMode mode) {
		selectionMode = mode;
		modificationCount++;
	}

	boolean isEmpty() {
		return size == 0;
	}

	int size() {
		return size;
	}

	/**
	 * @return the time of the first event, or +infinity when there is none
	 */
	double getNextTime() {
		return lists.isEmpty() ? Double.POSITIVE_INFINITY : lists.firstKey();
	}

	/**
	 * @return the number of events taken from the queue
	 */
	long getExecutedCount() {
		return executedCount;
	}

	/**
	 * @return a number that changes each time the queue changes
	 */
	long getModificationCount() {
		return modificationCount;
	}

	/**
	 * @return the head entry of the earliest list, or null
	 */
	EventNode firstList() {
		return lists.isEmpty() ? null : lists.firstEntry().getValue();
	}

	/**
	 * @return the head entry of the list that follows the given one in time, or null
	 */
	static EventNode nextList(EventNode list) {
		return list.nextList;
	}

	void add(EventNode node) {
		EventNode head = lists.get(node.time);
		if (head == null) {
			node.next = node.prev = node;
			Map.Entry<Double, EventNode> before = lists.lowerEntry(node.time);
			Map.Entry<Double, EventNode> after = lists.higherEntry(node.time);
			node.prevList = before != null ? before.getValue() : null;
			node.nextList = after != null ? after.getValue() : null;
			if (node.prevList != null)
				node.prevList.nextList = node;
			if (node.nextList != null)
				node.nextList.prevList = node;
			lists.put(node.time, node);
		} else {
			// appended at the end of the ring, i.e. before the head
			node.prevList = node.nextList = null;
			node.next = head;
			node.prev = head.prev;
			head.prev.next = node;
			head.prev = node;
		}
		node.queued = true;
		size++;
		modificationCount++;
	}

	/**
	 * Takes the event that occurs first
	 */
	EventNode pollFirst() {
		EventNode head = firstList();
		if (head == null)
			return null;
		EventNode node;
		switch (selectionMode) {
		case EVENT_SELECTION_LIFO:
			node = head.prev;
			break;
		case EVENT_SELECTION_RANDOM:
			node = head;
			for (int i = engine.getDefaultRandomGenerator().nextInt(listSize(head)); i > 0; i--)
				node = node.next;
			break;
		default:
			node = head;
			break;
		}
		remove(node);
		executedCount++;
		return node;
	}

	private static int listSize(EventNode head) {
		int n = 1;
		for (EventNode e = head.next; e != head; e = e.next)
			n++;
		return n;
	}

	/**
	 * Removes the entry; nothing happens if it is not in the queue
	 */
	void remove(EventNode node) {
		if (!node.queued)
			return;
		EventNode head = lists.get(node.time);
		if (node.next == node) {
			// the only entry of its list: the list goes
			lists.remove(node.time);
			if (node.prevList != null)
				node.prevList.nextList = node.nextList;
			if (node.nextList != null)
				node.nextList.prevList = node.prevList;
		} else {
			if (node == head) {
				// the next entry becomes the head of the list
				EventNode newHead = node.next;
				newHead.prevList = node.prevList;
				newHead.nextList = node.nextList;
				if (newHead.prevList != null)
					newHead.prevList.nextList = newHead;
				if (newHead.nextList != null)
					newHead.nextList.prevList = newHead;
				lists.put(node.time, newHead);
			}
			node.prev.next = node.next;
			node.next.prev = node.prev;
		}
		node.next = node.prev = node.nextList = node.prevList = null;
		node.queued = false;
		size--;
		modificationCount++;
	}

	void clear() {
		for (EventNode list = firstList(); list != null; list = list.nextList) {
			EventNode e = list;
			do {
				e.queued = false;
				e = e.next;
			} while (e != list);
		}
		lists.clear();
		size = 0;
		modificationCount++;
	}
}
