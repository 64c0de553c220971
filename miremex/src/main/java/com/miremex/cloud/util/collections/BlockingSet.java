/*
 * Keeps a set of distinct elements and limits how many it may hold, using a semaphore that starts
 * with `capacity` permits, one permit per element held. Adding blocks until permits are free, and
 * removing or clearing gives back one permit per element that actually left the set. Every read or
 * write of the set happens while holding the set's monitor. Permits are acquired before that
 * monitor is taken, so a thread blocked waiting for room never holds the lock that removers need.
 */
package com.miremex.cloud.util.collections;

import com.miremex.cloud.util.CollectionUtils;
import com.miremex.cloud.util.ExceptionUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.function.IntFunction;

public class BlockingSet<T> {

    private final Semaphore semaphore;
    private final Set<T> set = new HashSet<>();

    public BlockingSet(int capacity) {
        this.semaphore = new Semaphore(capacity);
    }

    /**
     * Takes the permit first; if the element was already present, the permit goes back before the
     * exception, so the permit count keeps matching the set size.
     */
    public void add(T element) throws InterruptedException {
        this.semaphore.acquire(1);
        synchronized (set) {
            if (!set.add(element)) {
                this.semaphore.release(1);
                throw ExceptionUtils.create(IllegalAccessError::new, "Set already contained the element %s", element);
            }
        }
    }

    /**
     * Blocks until permits for the whole collection are free at once. If any element was a
     * duplicate, only the surplus permits are returned: for n=3 and a 4-element c with one element
     * already present, the size becomes 6 and 3+4-6=1 permit is released. The new elements stay in
     * the set, and the call still throws.
     */
    public boolean addAll(Collection<? extends T> c) throws InterruptedException {
        this.semaphore.acquire(c.size());
        synchronized (set) {
            int n = set.size();
            boolean added = set.addAll(c);
            if (set.size() != n + c.size()) {
                this.semaphore.release(n + c.size() - set.size());
                throw ExceptionUtils.create(IllegalAccessError::new, "Set already contained some of the elements: sizes: %d != %d + %d", set.size(), n, c.size());
            }
            return added;
        }
    }

    public boolean remove(T element) {
        boolean removed;
        synchronized (set) {
            removed = set.remove(element);
        }
        if (removed) {
            this.semaphore.release(1);
        }
        return removed;
    }

    /**
     * `n` ends as the number of elements actually removed, for example 5 before and 2 after gives
     * 3, so only that many permits are released. This happens outside the lock.
     */
    public boolean removeAll(Collection<?> c) {
        int n;
        boolean removed;
        synchronized (set) {
            n = set.size();
            removed = set.removeAll(c);
            n -= set.size();
        }
        this.semaphore.release(n);
        return removed;
    }

    /**
     * Copies the elements into the caller's collection under the lock, so the returned size
     * matches what was copied.
     */
    public int getAll(Collection c) {
        synchronized (set) {
            c.addAll(set);
            return set.size();
        }
    }

    public T[] toArray(IntFunction<T[]> arrayConstructor) {
        synchronized (set) {
            return CollectionUtils.toArray(set, arrayConstructor);
        }
    }

    public T[] clear(IntFunction<T[]> arrayConstructor) {
        T[] result;
        synchronized (set) {
            // `toArray` takes the same monitor again, which Java allows for the thread already
            // holding it. Snapshotting and clearing under one lock means the array length equals
            // the number of elements removed.
            result = toArray(arrayConstructor);
            set.clear();
        }
        this.semaphore.release(result.length);
        return result;
    }
}
