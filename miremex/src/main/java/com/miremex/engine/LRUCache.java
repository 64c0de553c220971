package com.miremex.engine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Linked hash map that can be used as cache with <a href ="http://en.wikipedia.org/wiki/Cache_algorithms">LRU</a>
 * replacement policy. Implements {@link java.util.Map}.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
@MireMexInternalAPI
public class LRUCache<K, V> extends LinkedHashMap<K, V> {

   private static final long serialVersionUID = -9034931629652579411L;

   /**
    * The default initial capacity of the map
    */
   public static final int DEFAULT_INITITAL_CAPACITY = 16;

   /**
    * The default load factor of the map
    */
   public static final float DEFAULT_LOAD_FACTOR = 0.75f;

   /**
    * The default access order of the map
    */
   public static final boolean DEFAULT_ACCESS_ORDER = true;

   private final int maxSize;

   /**
    * Constructs an empty <tt>LRUCache</tt> with the specified maximum size,
    * the default initial capacity (16), the default load factor (0.75)
    * and access-order (<tt>true</tt> means from least to most recently accessed).
    *
    * @param maxSize the maximum size of the cache
    */
   public LRUCache(int maxSize) {
      // Uses initial capacity 16 and access order, so a get refreshes an entry's age.
      this(maxSize, DEFAULT_LOAD_FACTOR, DEFAULT_ACCESS_ORDER);
   }

   /**
    * Constructs an empty <tt>LRUCache</tt> with the specified maximum size,
    * load factor and access-order, and the default initial capacity.
    *
    * @param maxSize the maximum size of the cache
    * @param loadFactor the load factor
    * @param accessOrder the ordering mode - <tt>true</tt> for access-order,
    *        <tt>false</tt> for insertion-order
    * @throws IllegalArgumentException if the load factor is non-positive
    */
   public LRUCache(int maxSize, float loadFactor, boolean accessOrder) {
      // With accessOrder false, eviction follows insertion order, and reads do not protect an
      // entry.
      super(DEFAULT_INITITAL_CAPACITY, loadFactor, accessOrder);
      this.maxSize = maxSize;
   }

   @Override
   protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
      // LinkedHashMap calls this after each insertion and removes at most one entry, so size
      // returns to maxSize. If maxSize is 0 or less, every new entry is removed at once.
      if (super.size() > maxSize)
         return true;
      return false;
   }
}
