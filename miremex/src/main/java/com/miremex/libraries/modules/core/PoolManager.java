/*
 * Hands out pooled objects per class and per thread. Factories are registered once in a single map
 * shared by all threads. Each thread builds its own pool for a class lazily on first use, so
 * addFactory must come before the first getPool or getObject for that class, otherwise it throws.
 * freeObject silently drops objects whose class has no pool in the calling thread yet.
 */
package com.miremex.libraries.modules.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for managing pools of objects
 */
public class PoolManager {

    private final Map<Class<?>, IPoolFactory<?>> factories = new HashMap<>();
    /**
     * Each thread sees its own map, so an object freed on a thread other than the one it came from
     * goes to that thread's pool, or is dropped if that thread has none.
     */
    private final ThreadLocal<Map<Class<?>, IPool<?>>> pools = ThreadLocal.withInitial(HashMap::new);

    public <T> void addFactory(Class<T> cls, IPoolFactory<T> factory) {
        // Registering the same class twice throws, and the original factory stays in the map.
        if (factories.putIfAbsent(cls, factory) != null)
            throw new RuntimeException(String.format("PoolFactory for '%s' already exists", cls.getSimpleName()));
    }


    public <T> IPoolFactory<T> getFactory(Class<T> cls) {
        return (IPoolFactory<T>) factories.get(cls);
    }

    public <T> IPool<T> getPool(Class<T> cls) {
        return getOrCreatePool(cls, pools.get());
    }

    public <T> T getObject(Class<T> cls) {
        return getPool(cls).get();
    }

    public <T> void freeObject(Class<T> cls, T obj) {
        Map<Class<?>, IPool<?>> pools = this.pools.get();
        if (pools == null) {
            return;
        }
        IPool<T> pool = (IPool<T>) pools.get(cls);
        if (pool != null) {
            pool.free(obj);
        }
    }

    /**
     * Runs at most once per class per thread: later calls return the cached pool without touching
     * the factory.
     */
    private <T> IPool<T> getOrCreatePool(Class<T> cls, Map<Class<?>, IPool<?>> pools) {
        IPool<T> pool = (IPool<T>) pools.get(cls);
        if (pool != null) {
            return pool;
        }
        IPoolFactory<T> factory = getFactory(cls);
        if (factory == null) {
            throw new RuntimeException(String.format("PoolFactory for '%s' not found", cls.getSimpleName()));
        }
        pool = factory.create(cls);
        pools.put(cls, pool);
        return pool;
    }
}
