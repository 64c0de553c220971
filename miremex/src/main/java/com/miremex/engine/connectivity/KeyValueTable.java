package com.miremex.engine.connectivity;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A key-value table in the relational database. For a given table and pair of columns (key and
 * value columns), this class provides access to the data in similar way as java.util.Map.
 * 
 * To use the class, it is expected to create an instance of KeyValueTable with the constructor,
 * and call the {@link #execute()} method. The method executes a simple SELECT statement on the
 * table and populates internal (in-memory) cache (HashMap). Later the data in the cache can be
 * accessed with the {@link #get(Object)} and other methods as for the normal map.
 * 
 * The map has simple linear structure (flat), so the value of the key column should be unique,
 * otherwise it will contain only one value among values possible for this key.
 * 
 */
@Deprecated
public final class KeyValueTable<K, V> extends DatabaseAccessor {

  private static final long serialVersionUID = 2334475410314343522L;
  
  private final String tableName;
  private final String keyColumn;
  private final String valueColumn;
  
  private transient Map<K, V> cache = null;

  /**
   * Creates new instance of key-value table accessor.
   * 
   * @param dbms Database that contains the created table
   * @param table name of the table
   * @param key name of the column to be used as keys
   * @param value name of the column to be used as values
   */
  public KeyValueTable(String name, Database dbms, String table, String key, String value) {
    super(name, dbms, false);
    checkAccess();
    
    if (table == null || table.length() == 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.KEY_VALUE_TABLE_NAME_EMPTY, name));
    }
    if (key == null || key.length() == 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.KEY_COLUMN_NAME_EMPTY, name));
    }
    if (value == null || value.length() == 0) {
      throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.VALUE_COLUMN_NAME_EMPTY, name));
    }

    this.tableName = table;
    this.keyColumn = key;
    this.valueColumn = value;
  }

  /**
   * Fills the cache with data, replacing any previously loaded data.
   */
  public void execute() {
    checkNotDestroyed();

    // Rows load into a fresh map that replaces the field only after the whole read succeeds. A
    // failed read leaves the previous cache in place.
    Map<K, V> map = new HashMap<K, V>();
    Connection con = database.openConnection();
    java.sql.Statement stmt = null;
    try {
      stmt = con.createStatement();
      // Key and value columns are quoted with the database's prefix and suffix, but the table name
      // is appended as given.
      java.sql.ResultSet rs = stmt.executeQuery("SELECT " + database.quotePrefix + keyColumn + database.quoteSuffix
              + ", " + database.quotePrefix + valueColumn + database.quoteSuffix + " FROM " + tableName);
      while (rs.next()) {
        @SuppressWarnings("unchecked")
        K key = (K) rs.getObject(1);
        @SuppressWarnings("unchecked")
        V value = (V) rs.getObject(2);
        // On duplicate keys the last row wins. A warning is printed only when the replaced value
        // was non-null, so overwriting a null value is silent.
        V oldValue = map.put(key, value);
        if (oldValue != null) {
          System.err.println(SharedUtils.formatSafe(ErrorMessages.DUPLICATE_KEY, String.valueOf(key),
                  String.valueOf(oldValue), String.valueOf(value)));
        }
      }
      rs.close();
      stmt.close();
    } catch (SQLException exc) {
      throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CANNOT_READ_TABLE, tableName), exc);
    } finally {
      // Closing the statement also closes its result set; closing an already closed one is a no-op.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (SQLException ignored) {
          // nothing more can be done here
        }
      }
    }
    // Publishing under the same monitor as the accessors means they never see a half-built map.
    synchronized (this) {
      cache = map;
    }
  }
  
  /**
   * Called only from synchronized accessors, so the lock is already held and the inner block just
   * re-enters it. execute runs only on the first access after construction or destroy.
   */
  private void ensureLoaded() {
    if(cache == null) {
      synchronized (this) {
        if(cache == null) {
          execute();
        }
      }
    }
  }
  
  /**
   * Access to the cache is synchronized.
   * This method returns the value to which the specified key is mapped, or null if this map contains no mapping for the key.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @param key the key whose associated value is to be returned.
   * @return the value to which the specified key is mapped, or null if this map contains no mapping for the key.
   */
  public synchronized V get(K key) {
    ensureLoaded();
    return cache.get(key);
  }
  
  /**
   * Access to the cache is synchronized.
   * Returns an unmodifiable Set view of the keys contained in this map.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @return an unmodifiable set view of the keys contained in this map
   */
  public synchronized Set<K> keySet() {
    ensureLoaded();
    // The view is unmodifiable but backed by the map current at call time. A later execute swaps
    // in a new map, so views taken earlier keep the old data.
    return Collections.unmodifiableSet(cache.keySet());
  }

  /**
   * Access to the cache is synchronized.
   * Returns true if this map contains a mapping for the specified key.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @param key key whose presence in this map is to be tested
   * @return true if this map contains a mapping for the specified key.
   */
  public synchronized boolean containsKey(Object key) {
    ensureLoaded();
    return cache.containsKey(key);
  }

  /**
   * Access to the cache is synchronized.
   * Returns true if this map maps one or more keys to the specified value.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @param value value whose presence in this map is to be tested
   * @return true if this map contains a mapping for the specified value.
   */
  public synchronized boolean containsValue(Object value) {
    ensureLoaded();
    return cache.containsValue(value);
  }

  /**
   * Access to the cache is synchronized.
   * Returns true if this map contains no key-value mappings.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @return true if this map contains no key-value mappings
   */
  public synchronized boolean isEmpty() {
    ensureLoaded();
    return cache.isEmpty();
  }

  /**
   * Access to the cache is synchronized.
   * Returns the number of key-value mappings in this map.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @return the number of key-value mappings in this map.
   */
  public synchronized int size() {
    ensureLoaded();
    return cache.size();
  }

  /**
   * Access to the cache is synchronized.
   * Returns an unmodifiable collection view of the values contained in this map.
   * Cache is loaded via execute() method if not yet loaded before hitting it for the first time.
   * @return an unmodifiable collection view of the values contained in this map
   */
  public synchronized Collection<V> values() {
    ensureLoaded();
    return Collections.unmodifiableCollection(cache.values());
  }

  @Override
  protected String describeState() {
    return "KeyValueTable";
  }

  @Override
  protected void onDestroy() {
    // After destroy the cache is null, so the next accessor goes through ensureLoaded and execute,
    // which first calls checkNotDestroyed.
    if (cache != null) {
      cache.clear();
    }
    cache = null;
    super.onDestroy();
  }

}
