package com.miremex.util;

/**
 * Marker interface.
 */
public interface IAMEWithoutId {
}
