package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * The items on one conveyor path, ordered from the highest offset to the lowest. The list keeps
 * the items' previous and next links: an item's previous item is the one before it in the list
 * (higher offset), its next item the one after it (lower offset). An item spans
 * [offset - length, offset] in nanometers, its offset being {@link ConveyorItem#getCurrentOffset()}.
 */
final class ItemList implements Iterable<ConveyorItem>, Serializable {

	private static final long serialVersionUID = 1L;

	private final LinkedList<ConveyorItem> items = new LinkedList<>();

	boolean isEmpty() {
		return items.isEmpty();
	}

	int size() {
		return items.size();
	}

	/** The item with the highest offset, or null. */
	ConveyorItem first() {
		return items.peekFirst();
	}

	/** The item with the lowest offset, or null. */
	ConveyorItem last() {
		return items.peekLast();
	}

	void add(ConveyorItem item) {
		long offset = item.getCurrentOffset();
		ListIterator<ConveyorItem> iterator = items.listIterator();
		while (iterator.hasNext()) {
			if (iterator.next().getCurrentOffset() < offset) {
				iterator.previous();
				break;
			}
		}
		iterator.add(item);
		int index = iterator.previousIndex();
		ConveyorItem previous = index > 0 ? items.get(index - 1) : null;
		ConveyorItem next = index + 1 < items.size() ? items.get(index + 1) : null;
		item.setPrev(previous);
		item.setNext(next);
		if (previous != null) {
			previous.setNext(item);
		}
		if (next != null) {
			next.setPrev(item);
		}
	}

	void remove(ConveyorItem item) {
		if (!items.remove(item)) {
			return;
		}
		ConveyorItem previous = item.previousItem();
		ConveyorItem next = item.nextItem();
		if (previous != null) {
			previous.setNext(next);
		}
		if (next != null) {
			next.setPrev(previous);
		}
		item.setPrev(null);
		item.setNext(null);
	}

	ConveyorItem findByAgent(Agent agent) {
		for (ConveyorItem item : items) {
			if (item.getAgent() == agent) {
				return item;
			}
		}
		return null;
	}

	/** The items overlapping the range [offset - length, offset]; touching is no overlap. */
	List<ConveyorItem> findInRange(long offset, long length) {
		List<ConveyorItem> result = new ArrayList<>();
		for (ConveyorItem item : items) {
			long high = item.getCurrentOffset();
			long low = high - item.getLengthNm();
			if (low < offset && high > offset - length) {
				result.add(item);
			}
		}
		return result;
	}

	boolean isRangeFree(long offset, long length) {
		return findInRange(offset, length).isEmpty();
	}

	/** The agent whose item covers the position, or null. */
	Agent agentAt(long position) {
		for (ConveyorItem item : items) {
			long high = item.getCurrentOffset();
			if (position <= high && position >= high - item.getLengthNm()) {
				return item.getAgent();
			}
		}
		return null;
	}

	/** The agents whose items overlap [begin, end], from the highest offset down. */
	List<Agent> agentsBetween(long begin, long end) {
		List<Agent> result = new ArrayList<>();
		for (ConveyorItem item : findInRange(Math.max(begin, end), Math.abs(end - begin))) {
			result.add(item.getAgent());
		}
		return result;
	}

	@Override
	public Iterator<ConveyorItem> iterator() {
		return items.iterator();
	}

	/** From the lowest offset up. */
	Iterator<ConveyorItem> reverseIterator() {
		return items.descendingIterator();
	}
}
