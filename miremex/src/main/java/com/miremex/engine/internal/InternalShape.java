package com.miremex.engine.internal;

/**
 * Marks a shape that the engine creates for its own presentation (agent groups, 3D objects) rather
 * than one the model draws.
 */
public interface InternalShape {
}
