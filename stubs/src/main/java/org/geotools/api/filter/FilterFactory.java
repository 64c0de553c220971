/*
 * Stand-in for GeoTools' org.geotools.api.filter.FilterFactory (GeoTools is not served by a
 * registry): handed to the program's filter builders; they may also build a Filter directly.
 */
package org.geotools.api.filter;

public interface FilterFactory {
}
