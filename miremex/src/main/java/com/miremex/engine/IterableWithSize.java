package com.miremex.engine;

/**
 * Iterable with the ability to determine the size of it.
 * Supports getting an object by index.
 */
@MireMexInternalAPI
public interface IterableWithSize<T> extends Iterable<T> {
   /**
    * Returns the size of this iterable object.
    * @return the number of elements in this object
    */
   int size();

   /**
    * Checks if the iterable object is empty
    * @return - true if the object contains no elements
    */
   boolean isEmpty();

   /**
    * Gets element of this object by specified index.
    * @param index index of the element
    * @return element at position <code>index</code>
    * @exception IndexOutOfBoundsException if the index is out of range
    */
   T get(int index);
}
