package com.miremex.objectmodel.elements.fake;

/**
 * The palette entry of a pedestrian density map.
 */
public abstract class PedFakeDensityMap extends AbstactFakeDensityMap {
}
