/*
 * An insertion-ordered set built from a HashMap of element to node plus a doubly linked node list
 * that ends in an empty sentinel, using the same append, unlink and iteration scheme as
 * StableLinkedMap. Node2, NodeIterator and the readNodes/writeNodes pair are public helpers that
 * StableLinkedMap also uses. Unlinked nodes keep their next pointer and iterators skip them, so
 * elements removed during iteration do not strand a live iterator. Node links are transient; after
 * the default fields they are written as a null-terminated sequence of nodes and relinked on read.
 */
package com.miremex.engine.internal;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.function.Predicate;

public class StableLinkedSet<E> extends AbstractSet<E> implements Serializable {

  private static final long serialVersionUID = -3966323445548403l;

  /**
   * A node with linked=false is either the sentinel tail, whose next is null, or a removed node.
   * prev and next are transient so default serialization does not follow the chain; writeNodes and
   * readNodes carry the order instead.
   */
  public static class Node2<E>
      implements Serializable {

    private static final long serialVersionUID = -3966323445548404l;

    E value;
    boolean linked;
    transient Node2<E> prev;
    transient Node2<E> next;

  }

  /**
   * Walks nodes from a head and returns mapper applied to each linked node's value; filter is
   * invoked by remove and performs the actual removal from the owning collection.
   */
  public static class NodeIterator<K, E> implements Iterator<K> {

    private Node2<E> next;
    private Node2<E> last;

    private Predicate<E> filter;
    private Function<E, K> mapper;

    public NodeIterator(Node2<E> head, Function<E, K> mapper, Predicate<E> filter) {
      this.next = head;
      this.filter = filter;
      this.mapper = mapper;
    }

    /**
     * Skips unlinked nodes until it reaches a linked node or the sentinel, whose next is null, so
     * it never walks off the chain; storing the position spares later calls a rescan.
     */
    Node2<E> advance() {
      Node2<E> node = next;
      while (!node.linked && node.next != null) {
        node = node.next;
        next = node; // also skipping unlinked nodes
      }
      return node;
    }

    public boolean hasNext() {
      // Stopping at the sentinel rather than a linked node means the end.
      return advance().linked;
    }

    public K next() {
      Node2<E> node = advance();
      if (node.linked) {
        last = node;
        // next moves on at once, so removing the returned element afterwards unlinks last while
        // the iterator already holds its successor.
        next = node.next;
        return mapper.apply(node.value);
      } else {
        throw new NoSuchElementException();
      }

    }

    public void remove() {
      if (last == null) {
        throw new IllegalStateException();
      }
      filter.test(last.value);
    }

  }

  /**
   * Each element maps to its node, so contains, add and remove are hash lookups, while the list
   * gives the order.
   */
  private Map<E, Node2<E>> map = new HashMap<>();
  private Node2<E> tail = new Node2<>();
  private Node2<E> head = tail;

  private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException {

    in.defaultReadObject();
    StableLinkedSet.readNodes(in);
  }

  public static <T> void readNodes(ObjectInputStream in)
      throws IOException, ClassNotFoundException {

    // relink nodes in the order they were written
    Node2<T> prevFromStream = null;
    Node2<T> lastLoaded;
    // Each object read is cast to Node2 until the null that writeNodes puts after the last node;
    // the first node gets no prev, matching head.
    while ((lastLoaded = (StableLinkedSet.Node2<T>) in.readObject()) != null) {
      if (prevFromStream != null) {
        prevFromStream.next = lastLoaded;
        lastLoaded.prev = prevFromStream;
      }
      prevFromStream = lastLoaded;
    }
  }

  private void writeObject(ObjectOutputStream os)
      throws IOException {

    os.defaultWriteObject();
    StableLinkedSet.writeNodes(os, head);
  }

  public static <T> void writeNodes(ObjectOutputStream os, Node2<T> head)
      throws IOException {

    // Following next from head reaches only linked nodes and ends with the sentinel; unlink has
    // already bypassed removed nodes, so they are not written.
    for (Node2<T> node = head; node != null; node = node.next) {
      os.writeObject(node);
    }
    // terminate marking tail
    os.writeObject(null);
  }

  public boolean isEmpty() {
    return head == tail;
  }

  @Override
  public int size() {
    return map.size();
  }

  @Override
  public boolean contains(Object o) {
    return map.containsKey(o);
  }

  @Override
  public boolean add(E element) {
    // For a new element the current sentinel is stored as its node and filled in below.
    Node2<E> prev = map.putIfAbsent(element, tail);
    if (prev != null) {
      // already contained
      return false;
    }
    // append a new node at tail
    Node2<E> last = tail;
    last.linked = true;
    last.value = element;
    // The filled node becomes the last real one and a fresh empty sentinel follows it; adding a
    // then b gives a ⇄ b ⇄ sentinel.
    tail = new Node2<>();
    tail.prev = last;
    last.next = tail;
    return true;
  }

  @Override
  public boolean remove(Object o) {
    Node2<E> prev = map.remove(o);
    if (prev == null) {
      return false;
    }
    unlink(prev);
    return true;
  }

  private void unlink(Node2<E> node) {

    // Same steps as in StableLinkedMap: the flag and value are cleared, next is kept for
    // iterators, and head moves when the node had no prev.
    node.linked = false;
    node.value = null;

    node.next.prev = node.prev;
    if (node.prev != null) {
      node.prev.next = node.next;
      node.prev = null;
    } else {
      head = node.next;
    }
  }

  @Override
  public Iterator<E> iterator() {
    // The iterator's remove calls remove(Object) with the current element, which drops it from the
    // map and unlinks its node.
    return new StableLinkedSet.NodeIterator<E, E>(head, x -> x, this::remove);
  }

}
