/*
 * Cache backed by a MapDB HTreeMap that commits after each change and never lets a storage failure
 * escape to the caller. A read-only instance still answers lookups but ignores writes and
 * removals.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.gis.Cache;

import org.mapdb.HTreeMap;

/**
 *  MapDBs based cache implementation using HTreeMap
 * @param <K> - key type
 * @param <V> - value type
 */
@MireMexInternalAPI
public class MapDBCache<K, V> implements Cache<K, V> {

    private final HTreeMap<K, V> map;
    private final boolean readOnly;
    private final MireMexMapDB.Committable committer;

    public MapDBCache(HTreeMap<K, V> map, boolean readOnly, MireMexMapDB.Committable committer) {
        this.map = map;
        this.readOnly = readOnly;
        this.committer = committer;
    }

    @Override
    public void put(K key, V value) {
        // Read-only mode drops the write silently; the caller gets no signal.
        if(readOnly){
            return;
        }
        try {
            map.put(key, value);
            // Any Throwable from the map or the commit is swallowed, so a failed put looks the
            // same as a successful one.
            committer.commit();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public V get(K key) {
        V result = null;
        try {
            // A lookup failure returns null, exactly like a missing key.
            result = map.getPeek(key);
        } catch (Throwable ignored) {

        }
        return result;
    }

    @Override
    public V remove(K key) {
        if(readOnly){
            return null;
        }
        try {
            V result = map.remove(key);
            // Commits only when a value was actually removed. Read-only mode, a missing key and
            // any failure all return null.
            if(result != null){
                committer.commit();
            }
            return result;
        } catch (Throwable ignored) {

        }
        return null;
    }

    int size(){
        return map.size();
    }

}
