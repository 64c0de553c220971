package com.miremex.engine;

import com.miremex.engine.internal.AgentCursor;
import com.miremex.engine.internal.CursorArrayList;
import com.miremex.engine.internal.ErrorMessages;

import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Ordered list of agents, similar to ArrayList.
 * The items in the list must be Agents (null is not allowed).
 */
public class AgentArrayList<E extends Agent> extends AgentList<E> {

    private static final long serialVersionUID =-2133625258338586328L;

    private final CursorArrayList<E> items;
    /**
     * cachedIndex is meaningful only while cachedObject is non-null; a value of -1 records that
     * the cached object was not in the list.
     */
    private transient Object cachedObject = null; //the last object for which getIndex was queried
    private transient int cachedIndex; //the index of last object in cache

    /**
     * Constructor.
     *
     * @param owner the owner's agent object.
     */
    public AgentArrayList(Agent owner) {
        super(owner);
        items = new CursorArrayList<E>();
    }

    /**
     * Adds a agent to this list.
     *
     * @param item the item to add.
     * @throws java.lang.IllegalArgumentException if item is null
     */
    @Override
    @MireMexInternalCodegenAPI
    public void _add(final E item) {
        if (item == null) {
            throw new IllegalArgumentException(ErrorMessages.NULL_AGENT);
        }
        items.add(item);

        // If the last lookup for this item missed, the cache holds -1. Appending the item puts it
        // at the last index, so the cache is corrected rather than dropped.
        if (cachedObject == item && cachedIndex == -1) {
            cachedIndex = items.size() - 1;
        }
    }

    
    /**
     * Deletes an item from a list.
     *
     * @return <code>true</code> if this collection contained the specified element.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean _remove(final Agent item) {
        int index = indexOf(item);
        if (index < 0) return false;
        // Removing an element at or before the cached position shifts or deletes the cached entry,
        // so the cache is dropped. A removal after that position leaves the cached index valid.
        if (index <= cachedIndex) {
            cachedObject = null;
        }
        items.remove(index);
        return true;
    }

    @Override
    Agent[] toArray() {
        return items.toArray(new Agent[items.size()]);
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     * @throws IndexOutOfBoundsException if the index is out of range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     */
    @Override
    public E get(final int index) {
        return items.get(index);
    }

    /**
     * Returns <code>true</code> if this collection contains the specified element.
     *
     * @param item elements whose presence in this collection is to be tested.
     * @return <code>true</code> if this collection contains the specified element.
     *
     */
    @Override
    public boolean contains(Object item) {
        return items.contains(item);
    }

    /**
     * Returns <code>true</code> if this collection contains no elements.
     *
     * @return <code>true</code> if this collection contains no elements.
     */
    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns an iterator over the elements in this collection.
     *
     * @return an <tt>Iterator</tt> over the elements in this collection
     */
    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }

    /**
     * Creates a Stream with this collection as its source.
     */
    @Override
    public Stream<E> stream() {
        return items.stream();
    }

    /**
     * Obtains a cursor for this agent list/set.
     *
     * @return the cursor associated with this agent list/set.
     */
    @Override
    AgentCursor<E> cursor() {
        return items.cursor();
    }

    /**
     * Returns the number of elements in this collection.  
     *
     * @return the number of elements in this collection (its cardinality).
     */
    @Override
    public int size() {
        return items.size();
    }

    @Override
    int indexOf(Object item) {
        // Probing the neighbours makes sequential lookups cheap: after index 4, a query for the
        // element at 5 costs one comparison instead of a scan. A miss caches -1 for the queried
        // object.
        if (useObjectIndexCache) {
            if (cachedObject == null) {
                cachedObject = item;
                cachedIndex = items.indexOf(item);
            } else if (cachedObject != item) {
                // first, probe for next and previous indexes
                if (cachedIndex + 1 < items.size() && items.get(cachedIndex + 1) == item) {
                    cachedIndex = cachedIndex + 1;
                } else if (cachedIndex > 0 && items.get(cachedIndex - 1) == item) {
                    cachedIndex = cachedIndex - 1;
                } else {
                    cachedIndex = items.indexOf(item);
                }
                cachedObject = item;
            } // else return cachedIndex
            return cachedIndex;
        }
        return items.indexOf(item);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
