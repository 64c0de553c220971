package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The items on one path, from the path's end to its start: an item's previous one stands further
 * along the path (greater offset), its next one nearer the start. Each item is linked to both.
 */
class PathItemList<T extends PathItem<T>> implements Iterable<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final List<T> items = new ArrayList<>();

	/**
	 * Inserts the item by its offset and links it to its neighbours.
	 */
	void add(T item) {
		int index = 0;
		while (index < items.size() && items.get(index).getPosition() > item.getPosition()) {
			index++;
		}
		items.add(index, item);
		link(index);
	}

	void remove(T item) {
		int index = items.indexOf(item);
		if (index < 0) {
			return;
		}
		items.remove(index);
		T previous = item.getPrevious();
		T next = item.getNext();
		if (previous != null) {
			previous.setNext(next);
		}
		if (next != null) {
			next.setPrevious(previous);
		}
		item.setPrevious(null);
		item.setNext(null);
	}

	private void link(int index) {
		T item = items.get(index);
		T previous = index > 0 ? items.get(index - 1) : null;
		T next = index + 1 < items.size() ? items.get(index + 1) : null;
		item.setPrevious(previous);
		item.setNext(next);
		if (previous != null) {
			previous.setNext(item);
		}
		if (next != null) {
			next.setPrevious(item);
		}
	}

	int size() {
		return items.size();
	}

	/**
	 * Whether no item's body (from its offset back by its length) reaches into the stretch of the
	 * given length that ends at endOffset.
	 */
	boolean hasSpace(double endOffset, double length) {
		double startOffset = endOffset - length;
		for (T item : items) {
			double head = item.getPosition();
			double tail = head - item.getLength();
			if (tail < endOffset && head > startOffset) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	<A extends Agent> List<A> getAgents() {
		List<A> agents = new ArrayList<>(items.size());
		for (T item : items) {
			agents.add((A) item.getAgent());
		}
		return agents;
	}

	@SuppressWarnings("unchecked")
	<A extends Agent> A getAgent(int index) {
		return (A) items.get(index).getAgent();
	}

	@Override
	public Iterator<T> iterator() {
		return new ArrayList<>(items).iterator();
	}
}
