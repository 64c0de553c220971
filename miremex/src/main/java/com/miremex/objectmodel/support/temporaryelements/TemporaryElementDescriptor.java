package com.miremex.objectmodel.support.temporaryelements;

/**
 * Describes a kind of temporary element that a set offers besides its own elements.
 */
public interface TemporaryElementDescriptor {
}
