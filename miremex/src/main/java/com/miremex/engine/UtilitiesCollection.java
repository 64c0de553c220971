package com.miremex.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Utility methods for Java collections.
 */
public final class UtilitiesCollection extends UtilitiesStream {

  /**
   * Returns a list consisting only of elements that match the given predicate.
   */
  public static <T> List<T> filter(Iterable<T> iterable, Predicate<? super T> predicate) {
    // The result is always a new list, even when nothing matches.
    List<T> list = createListFor(iterable);
    for (T a : iterable) {
      if (predicate.test(a)) {
        list.add(a);
      }
    }
    return list;
  }

  /**
   * Returns a list containing only elements matching the given predicate.
   */
  public static <T> List<T> filter(T[] iterable, Predicate<? super T> predicate) {
    // Capacity equals the array length, the most elements that can match.
    List<T> list = newList(iterable.length);
    for (T a : iterable) {
      if (predicate.test(a)) {
        list.add(a);
      }
    }
    return list;
  }

  /**
   * Returns a list consisting only of elements that match the given predicate.
   * @see #filter(Iterable, Predicate)
   */
  public static <T> List<T> findAll(Iterable<T> iterable, Predicate<? super T> predicate) {
    return filter(iterable, predicate);
  }

  /**
   * Returns a list containing only elements matching the given predicate.
   * @see #filter(Object[], Predicate)
   */
  public static <T> List<T> findAll(T[] iterable, Predicate<? super T> predicate) {
    return filter(iterable, predicate);
  }

  /**
   * Returns the first element of iterable that matches the predicate,
   * or {@code null} if there is no such element.
   */
  public static <T> T findFirst(Iterable<T> iterable, Predicate<? super T> predicate) {
    // A null return cannot be told apart from a matching element that is itself null.
    for (T a : iterable) {
      if (predicate.test(a)) {
        return a;
      }
    }
    return null;
  }

  /**
   * Returns the first element of array that matches the predicate,
   * or {@code null} if there is no such element.
   */
  public static <T> T findFirst(T[] iterable, Predicate<? super T> predicate) {
    for (T a : iterable) {
      if (predicate.test(a)) {
        return a;
      }
    }
    return null;
  }

  /**
   * Returns index of the first element that satisfies a given predicate, or -1 if there is none.
   * @see #findFirst(Iterable, Predicate)
   */
  public static <T> int indexOfFirst(Iterable<T> iterable, Predicate<? super T> predicate) {
    // index counts the elements that failed the test, so on a match it equals the element's
    // position in iteration order.
    int index = 0;
    for (T element : iterable ) {
      if ( !predicate.test( element ) ) {
        index++;
      } else {
        return index;
      }
    }
    return -1;
  }

  /**
   * Returns index of the first element that satisfies a given predicate, or -1 if there is none.
   * @see #findFirst(Object[], Predicate)
   */
  public static <T> int indexOfFirst(T[] iterable, Predicate<? super T> predicate) {
    int index = 0;
    for (T element : iterable ) {
      if ( !predicate.test( element ) ) {
        index++;
      } else {
        return index;
      }
    }
    return -1;
  }

  /**
   * Returns the number of elements in the given iterable that match the given predicate.
   */
  public static <T> int count(Iterable<T> iterable, Predicate<? super T> predicate) {
    int count = 0;
    for (T a : iterable) {
      if (predicate.test(a)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns the maximum value of a given iterable.
   * If the iterable has no elements, returns {@link Double#NEGATIVE_INFINITY}.
   * If the iterable contains {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * @see #findMin(Iterable)
   * @see #findMin(Iterable, ToDoubleFunction)
   */
  public static double max(Iterable<? extends Number> iterable) {
    return max(iterable, Number::doubleValue);
  }

  /**
   * Returns the maximum of the keys returned by the given {@code keySelector} function applied to each element.
   * If the iterable has no elements, returns {@link Double#NEGATIVE_INFINITY}.
   * If any key is {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * <p>
   * This method is related to {@link #findMax(Iterable, ToDoubleFunction)},
   * which returns the element itself rather than the max key value.
   * @see #findMin(Iterable)
   * @see #findMin(Iterable, ToDoubleFunction)
   */
  public static <T> double max(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    double max = Double.NEGATIVE_INFINITY;
    for (T a : iterable) {
      // Math.max returns NaN if either argument is NaN, so one NaN key makes every later result
      // NaN. It also ranks 0.0 above -0.0. An empty iterable leaves the -Inf start value.
      max = Math.max(max, keySelector.applyAsDouble(a));
    }
    return max;
  }

  /**
   * Returns the maximum of the keys returned by the given {@code keySelector} function
   * applied to each element matching given {@code predicate}.
   * If the iterable has no elements, or it has no elements matching given {@code predicate},
   * returns {@link Double#NEGATIVE_INFINITY}.
   * If any key is {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * @see #findMin(Iterable)
   * @see #findMin(Iterable, ToDoubleFunction)
   */
  public static <T> double maxWhere(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector, Predicate<? super T> predicate) {
    double max = Double.NEGATIVE_INFINITY;
    for (T a : iterable) {
      if (predicate.test(a)) {
        // Keys are computed only for elements that pass the predicate.
        max = Math.max(max, keySelector.applyAsDouble(a));
      }
    }
    return max;
  }

  /**
   * Returns the minimum value of a given iterable.
   * If the iterable has no elements, returns {@link Double#POSITIVE_INFINITY}.
   * If the iterable contains {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * @see #findMin(Iterable)
   * @see #findMin(Iterable, ToDoubleFunction)
   */
  public static double min(Iterable<? extends Number> iterable) {
    return min(iterable, Number::doubleValue);
  }

  /**
   * Returns the minimum of the keys returned by the given {@code keySelector} function applied to each element.
   * If the iterable has no elements, returns {@link Double#POSITIVE_INFINITY}.
   * If any key is {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * <p>
   * This method is related to {@link #findMin(Iterable, ToDoubleFunction)},
   * which returns the element itself rather than the min key value.
   * @see #findMin(Iterable)
   * @see #findMin(Iterable, ToDoubleFunction)
   */
  public static <T> double min(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    double min = Double.POSITIVE_INFINITY;
    for (T a : iterable) {
      // Math.min propagates NaN the same way and ranks -0.0 below 0.0. An empty iterable returns
      // +Inf.
      min = Math.min(min, keySelector.applyAsDouble(a));
    }
    return min;
  }

  /**
   * Returns the minimum of the keys returned by the given {@code keySelector} function
   * applied to each element matching given {@code predicate}.
   * If the iterable has no elements, or it has no elements matching given {@code predicate},
   * returns {@link Double#POSITIVE_INFINITY}.
   * If any key is {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * @see #findMin(Iterable)
   * @see #findMin(Iterable, ToDoubleFunction)
   */
  public static <T> double minWhere(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector, Predicate<? super T> predicate) {
    double min = Double.POSITIVE_INFINITY;
    for (T a : iterable) {
      if (predicate.test(a)) {
        min = Math.min(min, keySelector.applyAsDouble(a));
      }
    }
    return min;
  }

  /**
   * Returns the sum of all elements in the given iterable.
   */
  public static double sum(Iterable<? extends Number> iterable) {
    return sum(iterable, number -> number.doubleValue());
  }

  /**
   * Returns the sum of values derived from each element using the given {@code keySelector} function.
   */
  public static <T> double sum(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    double sum = 0;
    for (T a : iterable) {
      // NaN and infinite keys are not skipped, and an empty iterable gives 0.
      sum += keySelector.applyAsDouble(a);
    }
    return sum;
  }

  /**
   * Returns the sum of values derived from each element using the given {@code keySelector} function
   * and satisfying a given {@code predicate}, or {@code 0} if the iterable is empty or if all elements are filtered out.
   * @see #sum(Iterable, ToDoubleFunction)
   */
  public static <T> double sumWhere(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector, Predicate<? super T> predicate) {
    double sum = 0;
    for (T a : iterable) {
      if (predicate.test(a)) {
        sum += keySelector.applyAsDouble(a);
      }
    }
    return sum;
  }

  /**
   * Returns the average of all elements in the given iterable.
   * If the iterable does not contain elements, average is {@code NaN}.
   * If the iterable contains {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   */
  public static double average(Iterable<? extends Number> iterable) {
    return average(iterable, number -> number.doubleValue());
  }

  /**
   * Returns the average of values derived from each element using the given {@code keySelector} function.
   * If the iterable does not contain elements, average is {@code NaN}.
   * If the iterable contains {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   * @see #average(Iterable)
   */
  public static <T> double average(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    double sum = 0;
    int count = 0;
    for (T a : iterable) {
      sum += keySelector.applyAsDouble(a);
      count++;
    }
    // With count 0 this is 0.0 / 0, which yields NaN rather than throwing. Example: keys 2 and 4
    // give 6 / 2 = 3.
    return sum / count;
  }

  /**
   * Returns the average of values derived from each element using the given {@code keySelector} function
   * and satisfying a given {@code predicate}.
   * If the iterable does not contain elements, or it has no elements matching given {@code predicate},
   * average is {@code NaN}.
   * If the iterable contains {@link Double#NaN NaN}, returns {@link Double#NaN NaN}.
   */
  public static <T> double averageWhere(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector, Predicate<? super T> predicate) {
    double sum = 0;
    int count = 0;
    for (T a : iterable) {
      if (predicate.test(a)) {
        sum += keySelector.applyAsDouble(a);
        count++;
      }
    }
    // Only matching elements are counted, so no matches give 0.0 / 0 = NaN.
    return sum / count;
  }

  /**
   * Returns the first element having the smallest value according to the provided {@code keySelector}.
   * If all elements have value NaN, then returns the first of them.
   * If there are multiple minimums (having equal values), picks the first one.
   * Returns {@code null} if there are no elements.
   */
  public static <T> T findMin(Iterable<T> data, ToDoubleFunction<? super T> keySelector) {
    Iterator<T> iterator = data.iterator();
    if (!iterator.hasNext()) return null;
    T min = iterator.next();
    // The first element's key seeds the threshold. A NaN seed makes every later < test false, so
    // keys {NaN, 1} return the first element. Later NaN keys are simply skipped.
    double threshold = keySelector.applyAsDouble(min);
    while (iterator.hasNext()) {
      T next = iterator.next();
      double value = keySelector.applyAsDouble(next);
      // Strict comparison keeps the earliest of equal minimums.
      if (value < threshold) {
        threshold = value;
        min = next;
      }
    }
    return min;
  }

  /**
   * Returns the first element having the largest value according to the provided {@code keySelector}.
   * If all elements have value NaN, then returns the first of them.
   * If there are multiple maximums (having equal values), picks the first one.
   * Returns {@code null} if there are no elements.
   */
  public static <T> T findMax(Iterable<T> data, ToDoubleFunction<? super T> keySelector) {
    Iterator<T> iterator = data.iterator();
    if (!iterator.hasNext()) return null;
    T max = iterator.next();
    double threshold = keySelector.applyAsDouble(max);
    while (iterator.hasNext()) {
      T next = iterator.next();
      double value = keySelector.applyAsDouble(next);
      // Strict > keeps the earliest of equal maximums, and a NaN first key wins here as well.
      if (value > threshold) {
        threshold = value;
        max = next;
      }
    }
    return max;
  }

  /**
   * Returns the first element having the smallest value according to Comparable.compareTo<br>
   *  If there are multiple minimums (having equal values), picks the first one.
   */
  public static <T extends Comparable<? super T>> T findMin(Iterable<T> elements) {
    Iterator<T> iterator = elements.iterator();
    if (!iterator.hasNext()) return null;
    T min = iterator.next();
    while (iterator.hasNext()) {
      T curr = iterator.next();
      // The strict test keeps the earliest of equal elements. A null element after the first fails
      // at curr.compareTo.
      if (curr.compareTo(min) < 0) {
        min = curr;
      }
    }
    return min;
  }

  /**
   * Returns the first element having the largest value according to Comparable.compareTo<br>
   * If there are multiple maximums (having equal values), picks the first one.
   */
  public static <T extends Comparable<? super T>> T findMax(Iterable<T> elements) {
    Iterator<T> iterator = elements.iterator();
    if (!iterator.hasNext()) return null;
    T max = iterator.next();
    while (iterator.hasNext()) {
      T curr = iterator.next();
      if (curr.compareTo(max) > 0) {
        max = curr;
      }
    }
    return max;
  }

  /**
   * Returns the first element having the largest value according to the provided {@code keySelector}.
   * If all elements have value NaN, then returns the first of them.
   * If there are multiple maximums (having equal values), picks the first one.
   * Deprecated, use findMax() instead.
   */
  @MireMexLegacyAPI
  @Deprecated(forRemoval = false)
  public static <T> T top(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    return findMax(iterable, keySelector);
  }

  /**
   * Sorts a list of Comparable elements in natural ascending order using Java ordering.
   * In-place sorting, acts on the provided list.
   * @see #sorted(Iterable)
   */
  public static <T extends Comparable<? super T>> void sortAscending(List<T> list) {
    // A null comparator means natural ordering. The list is reordered in place, so an unmodifiable
    // list fails here.
    list.sort(null);
  }

  /**
   * Sorts a list of Comparable elements in natural descending order using Java ordering.
   * In-place sorting, acts on the provided list.
   * @see #sortedDescending(Iterable)
   */
  public static <T extends Comparable<? super T>> void sortDescending(List<T> list) {
    list.sort(Comparator.reverseOrder());
  }

  /**
   * Returns a sorted copy of the given iterable containing Comparable elements.
   * Uses natural ascending order of elements.
   * @return a {@code List} of all elements, sorted by natural ascending order
   */
  public static <T extends Comparable<? super T>> List<T> sorted(Iterable<T> iterable) {
    return copyAndSort(iterable, null);
  }

  /**
   * Returns a sorted copy of the given iterable.
   * Uses natural ascending ordering of the keys returned by the given {@code keySelector} function applied to each element.
   * @return a {@code List} of all elements, sorted by values of natural ascending ordering of {@code keySelector} function
   */
  public static <T> List<T> sorted(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    // comparingDouble uses Double.compare, so NaN keys sort after all numbers and -0.0 sorts
    // before 0.0. List.sort is stable, so elements with equal keys keep their input order.
    return copyAndSort(iterable, Comparator.comparingDouble(keySelector));
  }

  /**
   * Returns a sorted copy of the given iterable containing Comparable elements.
   * Uses natural descending order of elements.
   * Equivalent to {@link #sorted(Iterable)} but uses reversed order.
   * @return a {@code List} of all elements, sorted by natural descending order
   */
  public static <T extends Comparable<? super T>> List<T> sortedDescending(Iterable<T> iterable) {
    return copyAndSort(iterable, Comparator.reverseOrder());
  }

  /**
   * Returns a sorted copy of the given iterable.
   * Uses natural descending ordering of the keys returned by the given {@code keySelector} function applied to each element.
   * Equivalent to {@link #sorted(Iterable, ToDoubleFunction)} but uses reversed order.
   * @return a {@code List} of all elements, sorted by values of natural descending ordering of {@code keySelector} function
   */
  public static <T> List<T> sortedDescending(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    // Reversing the whole comparator puts NaN keys first. Equal keys still keep their input order,
    // because only the comparison is reversed.
    return copyAndSort(iterable, Comparator.comparingDouble(keySelector).reversed());
  }

  private static <T> List<T> copyAndSort(Iterable<T> iterable, Comparator<? super T> comparator) {
    List<T> list;
    // Collections are copied in one step, and other iterables are added one by one into a presized
    // list. Either way the caller's iterable is never reordered.
    if (!(iterable instanceof Collection)) {
      list = createListFor(iterable);
      for (T e : iterable) {
        list.add(e);
      }
    } else {
      list = new ArrayList<>(((Collection<T>) iterable));
    }
    list.sort(comparator);
    return list;
  }

  /**
   * Sorts a collection of elements in natural ascending order of the keys
   * returned by the given {@code keySelector} function applied to each element, and
   * returns the list of sorted elements.
   * <p>
   * Works the same as {@link #sorted(Iterable, ToDoubleFunction)}.
   * @see #sorted
   */
  @MireMexLegacyAPI
  @Deprecated(forRemoval = false)
  public static <T> List<T> sortAscending(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    return sorted(iterable, keySelector);
  }

  /**
   * Sorts a collection of elements in natural descending order of the keys
   * returned by the given {@code keySelector} function applied to each element, and
   * returns the list of sorted elements.
   * <p>
   * Works the same as {@link #sortedDescending(Iterable, ToDoubleFunction)}.
   * @see #sortedDescending
   */
  @MireMexLegacyAPI
  @Deprecated(forRemoval = false)
  public static <T> List<T> sortDescending(Iterable<T> iterable, ToDoubleFunction<? super T> keySelector) {
    return sortedDescending(iterable, keySelector);
  }

  /**
   * Adds elements (possibly only few) to a collection.
   * This method is similar to Collection method addAll() but allows to specify elements as array rather than another collection.
   * Works similar to {@link java.util.Collections#addAll(Collection, Object[])}.
   * @return {@code true} if this collection changed as a result of the call
   */
  @SafeVarargs // safe
  public static <T> boolean addAll(Collection<? super T> collection, T... elements) {
    // The result is true if any single add changed the collection.
    return Collections.addAll(collection, elements);
  }

  /**
   * Adds all of the elements from another collection into this collection.
   * @return {@code true} if this collection changed as a result of the call
   */
  public static <T> boolean addAll(Collection<? super T> collection, Collection<T> from) {
    return collection.addAll(from);
  }

  /** Private constructor, prevents object instantiation from Java code. */
  private UtilitiesCollection() {
    // Throwing here also blocks instantiation through reflection.
    throw new UnsupportedOperationException();
  }

  /** Creates list suited for collection. */
  private static <T> List<T> createListFor(Iterable<T> iterable) {
    int size;
    // The size is only an initial capacity. 10 is used when the size is unknown, and the list
    // grows past it as needed.
    if (iterable instanceof Collection) {
      size = ((Collection<T>) iterable).size();
    } else if (iterable instanceof IterableWithSize) {
      size = ((IterableWithSize) iterable).size();
    } else {
      size = 10;
    }
    return newList(size);
  }

  /** Creates a list. */
  private static <T> List<T> newList(int size) {
    return new ArrayList<>(size);
  }

  static int sizeOf(Iterable<?> iterable) {
    // The fallback walks the whole iterable, so it costs linear time and consumes an iterable that
    // can be traversed only once.
    if (iterable instanceof Collection) {
      return ((Collection) iterable).size();
    } else if (iterable instanceof IterableWithSize) {
      return ((IterableWithSize) iterable).size();
    } else {
      int size = 0;
      for (Object element : iterable) {
        size++;
      }
      return size;
    }
  }

  static boolean isEmptyIterable(Iterable<?> iterable) {
    // Unknown iterables report false without being traversed, so false means "not known to be
    // empty", not "has elements".
    if (iterable instanceof Collection) {
      return ((Collection) iterable).isEmpty();
    } else if (iterable instanceof IterableWithSize) {
      return ((IterableWithSize) iterable).isEmpty();
    } else {
      return false;
    }
  }

}
