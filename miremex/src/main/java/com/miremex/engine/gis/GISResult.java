/*
 * Result holder with three states, DATA, EMPTY and ERROR, carrying an object value only in DATA.
 * The shared empty and error instances hold null and serve every type parameter. The mapping
 * methods keep the EMPTY or ERROR state when converting to GISResultDouble.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

@MireMexInternalAPI
public class GISResult<T> extends AbstractGISResult {
  private final T value;

  private static final GISResult<?> EMPTY_INSTANCE = new GISResult<>(Type.EMPTY, null);
  private static final GISResult<?> ERROR_INSTANCE = new GISResult<>(Type.ERROR, null);

  public static <T> GISResult<T> of(T value) {
    // Rejects null, so a DATA result always holds a value.
    return new GISResult<>(Type.DATA, Objects.requireNonNull(value));
  }

  @SuppressWarnings("unchecked")
  public static <T> GISResult<T> empty() {
    return (GISResult<T>)EMPTY_INSTANCE;
  }

  @SuppressWarnings("unchecked")
  public static <T> GISResult<T> error() {
    return (GISResult<T>)ERROR_INSTANCE;
  }

  private GISResult(Type type, T value) {
    super(type);
    this.value = value;
  }

  public T get() {
    if(type == Type.DATA) {
      return value;
    }
    // Reached for both EMPTY and ERROR.
    throw new NoSuchElementException("No value present");
  }

  public T orElse(T other) {
    return type == Type.DATA ? value : other;
  }

  public GISResultDouble mapToDouble(ToDoubleFunction<T> mapping) {
    switch(type) {
      case DATA:
        return GISResultDouble.of(mapping.applyAsDouble(value));
      case EMPTY:
        return GISResultDouble.empty();
      case ERROR:
        return GISResultDouble.error();
    }
    // Reached only if type holds a constant other than the three handled.
    throw new IllegalStateException();
  }

  public GISResultDouble flatMapToDouble(Function<T, GISResultDouble> mapping) {
    switch(type) {
      case DATA:
        // Unlike mapToDouble, here the mapping decides the state, so a DATA input may yield empty
        // or error.
        return mapping.apply(value);
      case EMPTY:
        return GISResultDouble.empty();
      case ERROR:
        return GISResultDouble.error();
    }
    throw new IllegalStateException();
  }
}
