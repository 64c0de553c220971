package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.function.DoublePredicate;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Utility methods for arrays.
 */
public final class UtilitiesArray {

  /**
   * Returns the smallest of given values.
   * @throws IllegalArgumentException if array is {@code null} or empty
   */
  public static int min(int[] array) {
    // Null and empty input fail the same way, so an empty array never yields a value.
    if (array == null || array.length == 0) throw new IllegalArgumentException(EngineTexts.EMPTY_ARRAY);
    // Starting at MAX_VALUE is sound because the array has at least one element, and an array
    // holding only MAX_VALUE still returns MAX_VALUE.
    int min = Integer.MAX_VALUE;
    for (int value : array) {
      if (value < min) min = value;
    }
    return min;
  }

  /**
   * Returns the smallest of given values.
   * NaN values are ignored; if all values are NaN, returns NaN.
   * @throws IllegalArgumentException if array is {@code null} or empty
   */
  public static double min(double[] array) {
    if (array == null || array.length == 0) throw new IllegalArgumentException(EngineTexts.EMPTY_ARRAY);
    double min = Double.POSITIVE_INFINITY;
    boolean defined = false;
    for (double value : array) {
      // NaN fails every comparison, so it is skipped. The non-strict test lets an array holding
      // only positive infinity count as defined: {+Inf} returns +Inf, {NaN, 3} returns 3, and
      // {NaN, NaN} leaves defined false and returns NaN.
      if (value <= min) {
        min = value;
        defined = true;
      }
    }
    return defined ? min : Double.NaN;
  }

  /**
   * Returns the largest of given values.
   * @throws IllegalArgumentException if array is {@code null} or empty
   */
  public static int max(int[] array) {
    if (array == null || array.length == 0) throw new IllegalArgumentException(EngineTexts.EMPTY_ARRAY);
    int max = Integer.MIN_VALUE;
    for (int value : array) {
      if (value > max) max = value;
    }
    return max;
  }

  /**
   * Returns the largest of given values.
   * NaN values are ignored; if all values are NaN, returns NaN.
   * @throws IllegalArgumentException if array is {@code null} or empty
   */
  public static double max(double[] array) {
    if (array == null || array.length == 0) throw new IllegalArgumentException(EngineTexts.EMPTY_ARRAY);
    double max = Double.NEGATIVE_INFINITY;
    boolean defined = false;
    for (double value : array) {
      // Mirror of min: negative infinity matches through >=, and NaN never matches, so {NaN, -Inf}
      // returns -Inf.
      if (value >= max) {
        max = value;
        defined = true;
      }
    }
    return defined ? max : Double.NaN;
  }

  /**
   * Returns index of smallest value in given array.
   * If the array is {@code null} or empty, returns -1.
   * @see #min(int[])
   */
  public static int indexOfMin(int[] array) {
    if (array == null || array.length == 0) return -1;
    // Index 0 is a valid default because the array is non-empty. The strict test keeps the first
    // of equal minimums: {3, 1, 1} gives 1.
    int index = 0;
    int min = Integer.MAX_VALUE;
    for (int i = 0; i < array.length; i++) {
      if (array[i] < min) {
        min = array[i];
        index = i;
      }
    }
    return index;
  }

  /**
   * Returns index of smallest value in given array.
   * NaN values are ignored; if all values are NaN, returns -1.
   * If the array is {@code null} or empty, returns -1.
   * @see #min(double[])
   */
  public static int indexOfMin(double[] array) {
    if (array == null || array.length == 0) return -1;
    int index = -1;
    double min = Double.POSITIVE_INFINITY;
    // Scanning from the end with a non-strict test makes the lowest index win among equal values,
    // as in the int version: {2, 1, 1} gives 1. The index stays -1 only when every element is NaN.
    for (int i = array.length-1; i >= 0; i--) {
      if (array[i] <= min) {
        min = array[i];
        index = i;
      }
    }
    return index;
  }

  /**
   * Returns index of largest value in given array.
   * If the array is {@code null} or empty, returns -1.
   * @see #max(int[])
   */
  public static int indexOfMax(int[] array) {
    if (array == null || array.length == 0) return -1;
    // Same tie rule as indexOfMin(int[]): {1, 5, 5} gives 1.
    int index = 0;
    int max = Integer.MIN_VALUE;
    for (int i = 0; i < array.length; i++) {
      if (array[i] > max) {
        max = array[i];
        index = i;
      }
    }
    return index;
  }

  /**
   * Returns index of largest value in given array.
   * NaN values are ignored; if all values are NaN, returns -1.
   * If the array is {@code null} or empty, returns -1.
   * @see #max(double[])
   */
  public static int indexOfMax(double[] array) {
    if (array == null || array.length == 0) return -1;
    int index = -1;
    double max = Double.NEGATIVE_INFINITY;
    // The backward scan with >= again picks the lowest index among equal maximums and skips NaN.
    for (int i = array.length-1; i >= 0; i--) {
      if (array[i] >= max) {
        max = array[i];
        index = i;
      }
    }
    return index;
  }

  /**
   * Returns index of first occurrence of given element in given array,
   * or -1 if given array is {@code null} or does not contain the specified value.
   */
  public static int indexOf(int[] array, int value) {
    if (array == null) return -1;
    for (int i = 0; i < array.length; i++) {
      if (value == array[i]) return i;
    }
    return -1;
  }

  /**
   * Returns index of first element in given array that matches given predicate,
   * or -1 if given array is {@code null} or does not contain a matching element.
   */
  public static int indexOf(int[] array, IntPredicate test) {
    if (array == null) return -1;
    // The null-array check runs first, so a null predicate is rejected only when an array is
    // given.
    Objects.requireNonNull(test, "Predicate 'test' should be not null");
    for (int i = 0; i < array.length; i++) {
      if (test.test(array[i])) return i;
    }
    return -1;
  }

  /**
   * Returns index of first occurrence of given element in given array,
   * or -1 if given array is {@code null} or does not contain the specified value.
   */
  public static int indexOf(double[] array, double value) {
    if (array == null) return -1;
    for (int i = 0; i < array.length; i++) {
      // Primitive == means NaN is never found and -0.0 matches 0.0.
      if (value == array[i]) return i;
    }
    return -1;
  }

  /**
   * Returns index of first element in given array that matches given predicate,
   * or -1 if given array is {@code null} or does not contain a matching element.
   */
  public static int indexOf(double[] array, DoublePredicate test) {
    if (array == null) return -1;
    Objects.requireNonNull(test, "Predicate 'test' should be not null");
    for (int i = 0; i < array.length; i++) {
      if (test.test(array[i])) return i;
    }
    return -1;
  }

  /**
   * Returns index of first occurrence of given element in given array,
   * or -1 if given array is {@code null} or does not contain the specified value.
   * (Works like {@code java.util.List.indexOf}).
   */
  public static int indexOf(Object[] array, Object value) {
    // For a non-null value, equals is called on the argument, not on the elements, so null
    // elements do no harm. A null value matches only null elements.
    return indexOf(array, value != null ? value::equals : Objects::isNull);
  }

  /**
   * Returns index of first element in given array that matches given predicate,
   * or -1 if given array is {@code null} or does not contain a matching element.
   */
  public static <T> int indexOf(T[] array, Predicate<? super T> test) {
    if (array == null) return -1;
    if (test == null) test = Objects::isNull;  // a null predicate matches null elements
    for (int i = 0; i < array.length; i++) {
      if (test.test(array[i])) return i;
    }
    return -1;
  }

  /**
   * Returns {@code true} if given array contains given element.
   * Works like {@code java.util.List.contains}.
   */
  public static boolean arrayContains(int[] array, int value) {
    return indexOf(array, value) >= 0;
  }

  /**
   * Returns {@code true} if given array contains given element.
   * Works like {@code java.util.List.contains}.
   */
  public static boolean arrayContains(double[] array, double value) {
    return indexOf(array, value) >= 0;
  }

  /**
   * Returns {@code true} if given array contains given element.
   * Works like {@code java.util.List.contains}.
   */
  public static boolean arrayContains(Object[] array, Object value) {
    return indexOf(array, value) >= 0;
  }

  /**
   * Adds elements from given collection to the end of given array and returns the resulting array.
   */
  public static <T> T[] concatenateArrays(T[] array, Collection<? extends T> elements) {
    int offset = array.length;
    // Both arguments must be non-null. The result keeps the runtime component type of array, so
    // storing an element of another type fails with ArrayStoreException.
    T[] result = Arrays.copyOf(array, offset + elements.size());
    int i = offset;
    for (T element : elements) {
      result[i++] = element;
    }
    return result;
  }

  /**
   * Adds given elements to the end of given array and returns the resulting array.
   */
  @SafeVarargs // safe
  public static <T> T[] concatenateArrays(T[] array, T... elements) {
    int offset = array.length;
    T[] result = Arrays.copyOf(array, offset + elements.length);
    System.arraycopy(elements, 0, result, offset, elements.length);
    return result;
  }

  /**
   * Adds elements from given arrays to the end of given array and returns the resulting array.
   * @see #concatenateArrays(Object[], Collection)
   */
  @SafeVarargs // safe
  public static <T> T[] concatenateArrays(T[] array, T[]... arrays) {
    // The total length is computed first so that the result is allocated once. Every array in
    // arrays must be non-null.
    int len = array.length;
    for (T[] ee : arrays) {
      len += ee.length;
    }
    T[] result = Arrays.copyOf(array, len);
    int offset = array.length;
    for (T[] ee : arrays) {
      System.arraycopy(ee, 0, result, offset, ee.length);
      offset += ee.length;
    }
    return result;
  }

  /**
   * Creates array that includes all specified elements.
   */
  @SafeVarargs // safe
  public static <T> T[] toArray(T first, T... rest) {
    // The element type comes from the varargs array's runtime type, so first must fit that type.
    // With no extra arguments the result has length 1.
    T[] result = (T[]) java.lang.reflect.Array.newInstance(rest.getClass().getComponentType(), rest.length + 1);
    result[0] = first;
    System.arraycopy(rest, 0, result, 1, rest.length);
    return result;
  }

  private UtilitiesArray() {
    // Throwing here also blocks instantiation through reflection.
    throw new UnsupportedOperationException();
  }
}
