package com.miremex.objectmodel.elements.fake;

/**
 * The palette entry of a transporter density map.
 */
public abstract class TransporterFakeDensityMap extends AbstactFakeDensityMap {
}
