package com.miremex.engine.optimization;

/**
 * Public interface for optimization preconstraint.
 */
public interface IPreConstraint {
}
