/*
 * Supplies a display title; GISMultiRegion implements it with its settable title.
 */
package com.miremex.engine.gis;

public interface IGeographicSearchEntry {

    String getTitle();
}
