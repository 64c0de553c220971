package com.miremex.engine;

import com.miremex.engine.internal.AgentCursor;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.UnmodifiableIterator;
import com.miremex.engine.internal.LongArrayStringDecoder;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

/**
 * An  ordered accumulator without duplicates based on LinkedHashSet.
 *
 */
public class AgentLinkedHashSet<E extends com.miremex.engine.Agent> extends AgentList<E> {

    private static final long serialVersionUID = 2842716364488022989L;

    private final Set<E> elements;

    /**
     * Cursors register here so that additions and removals can resynchronize them. The set is
     * created with the first cursor.
     */
    private transient Set<Cursor> cursors;
    /**
     * The get cache: cachedIterator has just returned cachedElement, which is at index
     * cachedPosition. A cachedPosition of -1 means there is no cache.
     */
    private transient Iterator<E> cachedIterator;
    private transient int cachedPosition = -1;
    private transient E cachedElement;

    /**
     * This memo serves indexOf; a repeated query for the same object returns cachedResult
     * without scanning.
     */
    private transient Object /*E*/ lastQueried = null;
    private transient int cachedResult;

    /**
     * This is the message template for every ConcurrentModificationException thrown by cursors;
     * each throw site supplies its own detail.
     */
    private static final String concurrentModificationMessage = new LongArrayStringDecoder(new long[]{
            -5362159816552458456L,
            6742985959419997346L,
            3073800010397631357L,
            2863774643726713315L,
            -456995097733749672L,
            6177086654563977480L,
            3067619971679870574L,
            1363491207712017846L,
            -767942772708431866L,
    }).toString();

    /**
     * Constructor.
     *
     * @param owner the owner's agent object.
     */
    public AgentLinkedHashSet(com.miremex.engine.Agent owner) {
        super(owner);
        elements = new LinkedHashSet<E>();
    }

    /**
     * Returns <code>true</code> if this collection contains the specified element.
     *
     * @param element elements whose presence in this collection is to be tested.
     * @return <code>true</code> if this collection contains the specified element.
     */
    @Override
    public boolean contains(Object element) {
        return elements.contains(element);
    }

    /**
     * Returns <code>true</code> if this collection contains no elements.
     *
     * @return <code>true</code> if this collection contains no elements.
     */
    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * Returns an iterator over the elements in this collection.
     *
     * @return an <tt>Iterator</tt> over the elements in this collection
     */
    @Override
    public Iterator<E> iterator() {
        return new UnmodifiableIterator<E>(elements.iterator());
    }

    /**
     * Creates a Stream with this collection as its source.
     */
    @Override
    public Stream<E> stream() {
        return elements.stream();
    }

    /**
     * Obtains a cursor for this agent list/set.
     *
     * @return the cursor associated with this agent list/set.
     */
    @Override
    AgentCursor<E> cursor() {
        return new Cursor();
    }

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     */
    @Override
    public int size() {
        return elements.size();
    }

    /**
     * Returns element at given position.
     * <p/>
     * <i>Implementation note</i> this method caches the last accessed position and its iterator, so that
     * access with non-decreasing indices continues from the cached position.
     *
     * @param index index of element to return.
     * @return element at given position.
     * @throws IndexOutOfBoundsException if given position is out of range.
     */
    @Override
    public E get(final int index) {
        // An explicit check is needed because the iterator walk below would otherwise fail with
        // NoSuchElementException.
        if (index < 0 || index >= elements.size()) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + elements.size());

        // Only forward moves reuse the cached iterator. For example, from cached index 3, get(5)
        // advances twice, while get(2) restarts from the head.
        int startPosition = cachedPosition;
        if (startPosition != -1 && index >= startPosition) {
            Iterator/*<E>*/ cachedIter = cachedIterator;
            E cached = cachedElement;
            if (cachedIter != null && cached != null) {
                for (int i = startPosition; i < index; i++) {
                    cached = (E)cachedIter.next();
                }

                if (startPosition == cachedPosition) {
                    cachedPosition = index;
                    cachedElement = cached;
                    return cached;
                }
                // cache already changed meanwhile: rebuild it below
            }
        }

        cachedPosition = -1; //clear the cache first, in case exception gets thrown

        Iterator/*<E>*/ cachedIter = elements.iterator();
        // This is a linear walk from the head, costing O(index).
        for (int i = 0; i < index; i++) {
            cachedIter.next();
        }

        E cached = (E)cachedIter.next();

        cachedElement = cached;
        cachedIterator = cachedIter;
        cachedPosition = index;

        return cached;
    }

    @Override
    int indexOf(Object element) {
        if (!useObjectIndexCache) {
            return indexOfElement(element);
        }

        int position = -1;
        if (element != lastQueried) {
            // The element last returned by get sits at cachedPosition, so its index is known
            // without a scan.
            if (element == cachedElement) {
                position = cachedPosition;
            } else {
                if (position == -1) {
                    position = indexOfElement(element);
                }
            }
            lastQueried = element;
            cachedResult = position;
        } else {
            position = cachedResult;
        }
        return position;
    }

    private int indexOfElement(Object element) {
        int position = 0;
        for (E el : elements) {
            // Compares by identity. Cost is linear in the position; returns -1 when the element is
            // absent.
            if (el == element) {
                return position;
            }
            ++position;
        }
        return -1;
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
        // The cached iterator must be discarded before the set is mutated, because a LinkedHashSet
        // iterator fails with ConcurrentModificationException after any structural change.
        cachedPosition = -1;
        cachedElement = null;
        cachedIterator = null;
        // Cursors are reset only if the set actually changed; adding a duplicate leaves their
        // iterators intact.
        if (elements.add(item)) {
            lastQueried = null;
            Set<Cursor> cursorsLocal = cursors;
            if (cursorsLocal != null) {
                for (Cursor c : cursorsLocal) {
                    c.reset();
                }
            }
        }
        cachedPosition = -1;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean _remove(final Agent item) {
        cachedPosition = -1;
        cachedElement = null;
        cachedIterator = null;
        boolean wasRemoved = elements.remove(item);
        if (wasRemoved) {
            // _remove clears the indexOf memo, so a query for a removed element is not answered
            // from it.
            lastQueried = null;
            Set<Cursor> cursorsLocal = cursors;
            if (cursorsLocal != null) {
                for (Cursor c : cursorsLocal) {
                    // Each cursor repositions itself, stepping past the removed element if that
                    // element was its current or previous one.
                    c.onElementRemoved(item);
                }
            }
        }
        cachedPosition = -1;
        return wasRemoved;
    }

    @Override
    Agent[] toArray() {
        return elements.toArray(new Agent[elements.size()]);
    }

    /**
     * Cursor which keeps its position when elements are added to or removed from the set:
     * on such changes its iterator is reset and recreated at the remembered position.
     */
    private class Cursor implements AgentCursor<E> {

        private Iterator<E> iterator = null;
        
        // both point to the cursor itself while the cursor is at the very beginning
        Object current = this;
        Object previous = this;

        /**
         * A cursor stays registered, and keeps being notified of changes, until close() is called.
         */
        public Cursor() {
            if (cursors == null) {
                cursors = new HashSet<Cursor>();
            }
            cursors.add(this);
        }

        @Override
        public void close() {
            cursors.remove(this);
        }

        @Override
        public boolean hasNext() {
            prepare();
            return iterator.hasNext();
        }

        public E nextElement() {
            prepare();
            E t = iterator.next();
            // previous is kept so that the position can still be recovered if current is removed.
            previous = current;
            current = t;
            return t;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException(ErrorMessages.REMOVE_NOT_SUPPORTED);
        }

        public void reset() {
            iterator = null;
        }

        public void onElementRemoved(final Agent element) {
            iterator = null;
            // The remaining one of current and previous becomes the anchor. prepare runs right
            // away, while that anchor is still in the set.
            if (element == current) {
                current = previous == this ? this : null;
                prepare();
            } else if (element == previous) {
                previous = null;
                prepare();
            }
        }

        /**
         * Recreates the iterator, if it was reset, and moves it to the remembered position.
         */
        private void prepare() {
            if (iterator != null) {
                return;
            }
            iterator = elements.iterator();

            // Nothing has been returned yet, so a fresh iterator is already at the right position.
            if (current == this) {
                return;
            }

            // Exactly one element has been returned, so it must still be the first element of the
            // set.
            if (previous == this) {
                if (!iterator.hasNext() || iterator.next() != current) {
                    throwConcurrentModification(new LongArrayStringDecoder(new long[]{
                            -4561652237195167289L, -7538982730335140154L,
                            6028465769436823777L, 7652877093007475813L,
                            -7501382995243382563L, -5758686200014723286L
                    }).toString());
                }
                return;
            }

            Object/*E*/ currentBackup;

            // For example, in A,B,C with current B removed, the walk below stops at A, and the
            // next element returned is C.
            if (current != null) {
                currentBackup = current;
            } else {
                currentBackup = previous;
            }

            // Both anchors have been removed, so the position cannot be recovered.
            if (currentBackup == null) {
                throwConcurrentModification(new LongArrayStringDecoder(new long[]{
                        5728045479056939680L, -4469294360417118281L,
                        3137645258101502041L, 1762061312597867729L,
                        -1240472313019340912L, -3817567865975507702L
                }).toString());
            }

            // Replays the walk from the start until the anchor has just been returned, which
            // restores both current and previous.
            current = this;
            previous = this;

            Object/*E*/ iteratorHead;

            do {
                // The anchor is no longer in the set.
                if (!iterator.hasNext()) {
                    throwConcurrentModification(new LongArrayStringDecoder(new long[]{
                            -2393270047557898860L,
                            461756254138224006L,
                            1752798840255805976L,
                            8806906067707322525L
                    }).toString());
                }
                iteratorHead = iterator.next();
                previous = current;
                current = (E)iteratorHead;
            }
            while (iteratorHead != currentBackup);
        }

        private void throwConcurrentModification(String details) {
            throw new ConcurrentModificationException(SharedUtils.formatSafe(concurrentModificationMessage, details));
        }

        @Override
        public E next() {
            return nextElement();
        }
    }

    @Override
    public String toString() {
        return elements.toString();
    }

    private void readObject(java.io.ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Transient fields come back with default values. A cachedPosition of 0 would look like a
        // valid cache, so it is reset to -1.
        cachedPosition = -1;
    }
}
