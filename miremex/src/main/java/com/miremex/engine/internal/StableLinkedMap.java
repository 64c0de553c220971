/*
 * Keeps key-value pairs in insertion order, with a LinkedHashMap from each key to a node of a
 * doubly linked list that ends in an empty sentinel tail. put reuses the current sentinel as the
 * new entry's node and appends a fresh sentinel. remove marks the node unlinked and clears its
 * value but keeps its next pointer, so a keyIterator sitting on a removed node can still walk
 * forward to live entries. Serialization writes the node chain after the default fields and
 * relinks it on read, using the helpers in StableLinkedSet.
 */
package com.miremex.engine.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class StableLinkedMap<K, V> implements Serializable {

  private static final long serialVersionUID = -3966323445548401l;

  /**
   * The pair held by each list node; setValue swaps the value in place, so the node and its list
   * position stay the same.
   */
  static class Entry<K, V> implements Serializable, Map.Entry<K, V> {

    private static final long serialVersionUID = -3966323445548402l;

    private K key;
    private V value;

    public Entry(K key, V value) {
      this.key = key;
      this.value = value;
    }

    public K getKey() {
      return key;
    }

    public V getValue() {
      return value;
    }

    public V setValue(V value) {
      V old = this.value;
      this.value = value;
      return old;
    }
  }

  /**
   * As a LinkedHashMap its order matches the list order, since put and remove change both
   * together; keySet, values and forEachValue iterate in that order.
   */
  private Map<K, StableLinkedSet.Node2<Entry<K, V>>> map = new LinkedHashMap<>();
  /**
   * tail is always an empty, unlinked sentinel; head is the first entry node, or the sentinel
   * itself when the map is empty.
   */
  private StableLinkedSet.Node2<Entry<K, V>> tail = new StableLinkedSet.Node2<>();
  private StableLinkedSet.Node2<Entry<K, V>> head = tail;

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {

    in.defaultReadObject();
    // head, tail and map come back through default reading; because Node2 links are transient,
    // readNodes rebuilds them. Serialization keeps object identity within one stream, so the
    // relinked nodes are the same objects that head, tail and map refer to.
    StableLinkedSet.readNodes(in);
  }

  private void writeObject(ObjectOutputStream os) throws IOException {

    os.defaultWriteObject();
    StableLinkedSet.writeNodes(os, head);
  }

  public boolean isEmpty() {
    return head == tail;
  }

  public boolean containsKey(Object key) {
    return map.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return map.values().stream().anyMatch(e -> Objects.equals(e.value.value, value));
  }

  public V get(Object key) {
    StableLinkedSet.Node2<Entry<K, V>> e = map.get(key);
    return e == null ? null : e.value.getValue();
  }

  public V put(K key, V value) {
    // For a new key, the current sentinel becomes the key's node and is filled in below while a
    // fresh sentinel is appended.
    StableLinkedSet.Node2<Entry<K, V>> prev = map.putIfAbsent(key, tail);
    if (prev != null) {
      // already contained
      V res = prev.value.getValue();
      // An existing key keeps its node and position; only the value is swapped and the old one
      // returned.
      prev.value.setValue(value);
      return res;
    }
    // append a new node at tail
    StableLinkedSet.Node2<Entry<K, V>> last = tail;
    last.linked = true;
    last.value = new Entry<>(key, value);
    tail = new StableLinkedSet.Node2<>();
    tail.prev = last;
    last.next = tail;
    return null;
  }

  public int size() {
    return map.size();
  }

  public V remove(Object key) {
    StableLinkedSet.Node2<Entry<K, V>> prev = map.remove(key);
    if (prev == null || prev.value == null) {
      return null;
    }
    V value = prev.value.getValue();
    unlink(prev);
    return value;
  }

  public void clear() {
    map.clear();
    // Both ends point at one new sentinel, which isEmpty reads as empty.
    head = tail = new StableLinkedSet.Node2<>();
  }

  public Iterable<K> keySet() {
    return map.keySet();
  }

  public Stream<V> values() {
    return map.values().stream().map(x -> x.value.getValue());
  }

  public Iterator<K> keyIterator() {
    // Walks the linked list from head rather than the map; the iterator's remove goes through
    // remove(key), so the map and the list both drop the entry.
    return new StableLinkedSet.NodeIterator<K, Entry<K, V>>(head, x -> x.key, x -> this.remove(x.getKey()) != null);
  }

  private void unlink(StableLinkedSet.Node2<Entry<K, V>> node) {

    // linked=false makes iterators skip the node, while its next pointer is kept so an iterator
    // positioned on it can still advance.
    node.linked = false;
    node.value = null;

    node.next.prev = node.prev;
    // A node without prev is the head, so head moves to its successor; removing the only entry
    // makes head the sentinel again. Only entry nodes are in map, never the sentinel, so node.next
    // is not null here.
    if (node.prev != null) {
      node.prev.next = node.next;
      node.prev = null;
    } else {
      head = node.next;
    }
  }

  public void forEachValue(Consumer<? super V> consumer) {
    map.values().forEach(x-> consumer.accept(x.value.getValue()));
  }

}
