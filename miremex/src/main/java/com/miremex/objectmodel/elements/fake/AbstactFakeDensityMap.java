package com.miremex.objectmodel.elements.fake;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;

/**
 * A palette entry that stands for a density map of one type. The palette creates a real
 * {@link DensityMap} of that type in its place; no element of this class is ever made.
 */
public abstract class AbstactFakeDensityMap extends DensityMap {
}
