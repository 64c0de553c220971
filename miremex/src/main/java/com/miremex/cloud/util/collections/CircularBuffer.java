/*
 * Keeps only the most recent `capacity` items, in insertion order. Each `push` first drops the
 * oldest item when the buffer is full, so iteration runs from oldest to newest.
 */
package com.miremex.cloud.util.collections;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public final class CircularBuffer<T> implements Iterable<T> {

    private final int capacity;
    private final Queue<T> items;

    public CircularBuffer(int capacity) {
        // A capacity of zero or less becomes 1, so `push` always keeps at least the newest item.
        this.capacity = Math.max(1, capacity);
        this.items = new LinkedList<>();
    }

    public void push(T item) {
        if (items.size() == capacity) {
            items.remove();
        }
        items.add(item);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
