/*
 * Primitive-double counterpart of GISResult, with the same DATA, EMPTY and ERROR states and shared
 * empty and error instances.
 */
package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.util.NoSuchElementException;

@MireMexInternalAPI
public class GISResultDouble extends AbstractGISResult {
  private final double value;

  /**
   * The NaN in these never reaches callers, because getAsDouble throws and orElse returns the
   * fallback.
   */
  private static final GISResultDouble EMPTY_INSTANCE
      = new GISResultDouble(Type.EMPTY, Double.NaN);
  private static final GISResultDouble ERROR_INSTANCE
      = new GISResultDouble(Type.ERROR, Double.NaN);

  public static GISResultDouble of(double value) {
    // NaN is accepted too, so state must be judged by type, not by the value.
    return new GISResultDouble(Type.DATA, value);
  }

  public static GISResultDouble empty() {
    return EMPTY_INSTANCE;
  }

  public static GISResultDouble error() {
    return ERROR_INSTANCE;
  }

  private GISResultDouble(Type type, double value) {
    super(type);
    this.value = value;
  }

  public double getAsDouble() {
    if(type == Type.DATA) {
      return value;
    }
    throw new NoSuchElementException("No value present");
  }

  public double orElse(double other) {
    return type == Type.DATA ? value : other;
  }
}
