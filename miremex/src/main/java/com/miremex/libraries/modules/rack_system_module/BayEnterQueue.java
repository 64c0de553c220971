/*
 * Queues agents waiting to enter one bay and tracks whether the bay is currently seized. Store
 * requests go into a first-come list, and retrieve requests go into a set sorted by an
 * EntryComparator. Both collections stay null until the first enqueue of their type, so contains,
 * remove and iterator check for null first. A caller walks iterator(), which yields retrieve
 * entries before store entries, and passes the chosen entry to seize. seize marks the bay taken,
 * notifies the entry's listener and drops the entry from its queue; release frees the bay again.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.libraries.modules.core.CompoundIterator;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

class BayEnterQueue implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<QueueEntry> storeQueue;
	private TreeSet<QueueEntry> retrieveQueue;
	/**
	 * Set to false by seize and back to true by release.
	 */
	private boolean free = true;
	private final BayPointer bay;
	@MireMexCustomSerialization
	private transient Agent seizingAgent;
	private final int index;

	BayEnterQueue(BayPointer bay, int index) {
		this.bay = bay;
		this.index = index;
	}

	private void initStoreQueue() {
		storeQueue = new LinkedList<>();
	}

	private void initRetrieveQueue() {
		// The comparator is obtained from RackModuleHelper for this bay's storage, so retrieve
		// ordering follows that storage's policy.
		EntryComparator comparator = RackModuleHelper.getBayEnterQueue(bay.getStorage());
		retrieveQueue = new TreeSet<>(comparator);
	}

	boolean isFree() {
		return free;
	}

	void release() {
		free = true;
		if (seizingAgent == null) {
			return;
		}

		seizingAgent = null;
	}

	boolean contains(Agent agent) {
		boolean result = false;
		if (storeQueue != null) {
			// Entries are matched by reference identity of the agent, not by equals.
			result = storeQueue.stream().anyMatch(entry -> entry.agent == agent);
		}
		if (!result && retrieveQueue != null) {
			result = retrieveQueue.stream().anyMatch(entry -> entry.agent == agent);
		}
		return result;
	}

	void enqueue(EntryType queueType, Agent agent, IBayQueueListener listener) {
		switch (queueType) {
		case STORE: {
			enqueueStore(agent, listener);
			break;
		}
		case RETRIEVE: {
			enqueueRetrieve(agent, listener);
			break;
		}
		default:
			throw new RuntimeException("Internal error: invalid queue type");
		}
	}

	private void enqueueStore(Agent agent, IBayQueueListener listener) {
		if (storeQueue == null) {
			initStoreQueue();
		}
		storeQueue.add(new QueueEntry(agent, listener, EntryType.STORE));
	}

	private void enqueueRetrieve(Agent agent, IBayQueueListener listener) {
		if (retrieveQueue == null) {
			initRetrieveQueue();
		}

		retrieveQueue.add(new QueueEntry(agent, listener, EntryType.RETRIEVE));
	}

	boolean remove(Agent agent) {
		boolean result = false;
		if (storeQueue != null) {
			// removeIf drops every store entry for this agent. The retrieve set is searched only
			// when nothing was removed from the store list, so the result reports whether anything
			// was removed at all.
			result = storeQueue.removeIf(entry -> entry.agent == agent);
		}
		if (!result && retrieveQueue != null) {
			result = retrieveQueue.removeIf(entry -> entry.agent == agent);
		}
		return result;
	}

	Iterator<QueueEntry> iterator() {
		if (storeQueue != null && retrieveQueue != null) {
			// The retrieve iterator is passed first, so a caller scanning in order meets retrieve
			// entries before any store entry.
			return new CompoundIterator(new Iterator[] { retrieveQueue.iterator(), storeQueue.iterator() });
		} else if (storeQueue == null && retrieveQueue != null) {
			return retrieveQueue.iterator();
		} else if (storeQueue != null && retrieveQueue == null) {
			return storeQueue.iterator();
		} else {
			return Collections.emptyIterator();
		}
	}

	int getBay() {
		return bay.getBay();
	}

	void seize(QueueEntry entry) {
		seizingAgent = entry.agent;
		free = false;
		// The listener is notified before the entry leaves its queue. The queue matching the entry
		// type must already exist, which holds for entries obtained through iterator().
		entry.listener.onBaySeize(entry.agent, bay);

		switch (entry.type) {
		case STORE: {
			storeQueue.remove(entry);
			break;
		}
		case RETRIEVE: {
			retrieveQueue.remove(entry);
			break;
		}
		default:
			throw new RuntimeException("Internal error: invalid queue type");

		}
	}

	static class QueueEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		@MireMexCustomSerialization
		private final transient Agent agent;

		@MireMexCustomSerialization
		private final transient IBayQueueListener listener;

		/**
		 * Engine time when the entry was created; retrieve entries are ordered by it, earliest
		 * first.
		 */
		private final double time;

		private final EntryType type;

		private QueueEntry(Agent agent, IBayQueueListener listener, EntryType type) {
			this.agent = agent;
			this.listener = listener;
			// Needs a non-null agent with an engine, since the creation time is read here.
			time = agent.getEngine().time();
			this.type = type;
		}

		Agent getAgent() {
			return agent;
		}

		IBayQueueListener getListener() {
			return listener;
		}

		boolean isBlocked() {
			// An entry counts as blocked while its listener reports the agent as not ready.
			return !listener.isReady(agent);
		}

		boolean isRetrieve() {
			return type == EntryType.RETRIEVE;
		}

		@Override
		public String toString() {
			return new StringBuilder("queue entry: ").append(agent).append(", type: ").append(type)
					.toString();
		}
	}

	static class EntryComparator implements Serializable, Comparator {

		private static final long serialVersionUID = 1L;
		private IStoragePolicy storagePolicy;

		EntryComparator(IStoragePolicy storagePolicy) {
			this.storagePolicy = storagePolicy;
		}

		public int compareEntries(QueueEntry first, QueueEntry second) {
			// Only retrieve entries may be compared; a store entry here throws.
			if (!first.isRetrieve() || !second.isRetrieve()) {
				throw new RuntimeException("Internal error: invalid state");
			}

			int result = Double.compare(first.time, second.time);
			if (result == 0) {
				// time is equal, so we give an order based on storage policy
				CellPointer firstCell = RackItemExtension.ext(first.getAgent()).getReservedCell();
				CellPointer secondCell = RackItemExtension.ext(second.getAgent()).getReservedCell();
				if (firstCell == null || secondCell == null) {
					throw new RuntimeException("Internal error: invalid state");
				}

				// On equal times, the storage policy's retrieve index of each agent's reserved
				// cell decides, lower index first. For example, two entries at time 5.0 with
				// indices 2 and 7 order as 2 then 7. Both agents must already hold a reserved
				// cell. If the indices also tie, compare returns 0 and the TreeSet keeps only the
				// entry added first.
				result = Integer.compare(storagePolicy.getRetrieveIndex(firstCell),
						storagePolicy.getRetrieveIndex(secondCell));
			}
			return result;
		}

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareEntries((QueueEntry)arg0, (QueueEntry)arg1);
		}
	}

	enum EntryType {
		STORE,
		RETRIEVE;

		static EntryType of(boolean isStore) {
			// true maps to STORE, false to RETRIEVE.
			return isStore ? STORE : RETRIEVE;
		}
	}
}
