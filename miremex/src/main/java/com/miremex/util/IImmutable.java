package com.miremex.util;

/**
 * Marker interface for immutable classes.
 */
public interface IImmutable {
}
